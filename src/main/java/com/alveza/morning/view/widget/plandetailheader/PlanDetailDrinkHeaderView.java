/*
 * Drink-plan variant of the plan header that allows several check-ins a day and shows progress as
 * water filling a cup image. The constructor counts today's stored drink check-ins and waits for
 * the first pre-draw to learn the cup height; the water view is then sized to a fraction of it.
 * Each tap is throttled and sends a check-in request, and its task id is kept. The matching
 * CheckInEvent raises the day count and either grows the water or, at the daily maximum, switches
 * to the checked state and hides the water. The result is then recorded through PlanController.
 */
package com.alveza.morning.view.widget.plandetailheader;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.provider.DrinkNotificationOptions;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class PlanDetailDrinkHeaderView extends PlanDetailHeaderView {


    /**
     * Also the number of equal steps the cup height is divided into in changeWaterView.
     */
    private static final int MAX_DAY_CHECK = 8; //一天最大的签到值
    private View mViewWater;
    /**
     * 水杯的高度
     */
    private int mCupHeight;
    /**
     * Id of the last check-in request. Replies with other ids are ignored.
     */
    private int mTaskId;
    private ImageView mIvCup;
    /**
     * Time of the last accepted tap in ms. It starts at 0, so the first tap passes the throttle.
     */
    private long lastCheckTime;
    /**
     * Today's check-in count. It is loaded from the local store at construction and incremented on
     * each successful matching reply.
     */
    private int mDayCheck;

    public PlanDetailDrinkHeaderView(Context context, long planId) {
        super(context, planId);

        mIvCup  = (ImageView) findViewById(R.id.btn_checkin);
        mViewWater=  findViewById(R.id.water);

        EventBus.getDefault().register(this);
        mDayCheck =  StoreController.getInstance().countCheckInByTime(Plan.PlanId.DRINK,DateUtils.getDayTimeInMillis());
        // The cup height is unknown until layout, so the water level is set from the pre-draw
        // listener and not here.
        measureCupHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getResourceId() {
        return R.layout.layout_plan_detail_header_drink;
    }

    @Override
    protected void onBtncheckinClick() {
        long curr =  System.currentTimeMillis();
        // A tap within 5 s of the last accepted one is refused with a toast and does not move the
        // window. With taps at t, t+3 s and t+6 s, the second is refused and the third passes. A
        // gap of exactly 5 s is still refused.
        if(curr- lastCheckTime <=5*1000){
            ToastUtils.showShort(getContext(),"签到过于频繁");
            return;
        }else{
            lastCheckTime = curr;
        }
        // Once the day count reaches MAX_DAY_CHECK, no request is sent.
        if (mDayCheck < MAX_DAY_CHECK) {
            mTaskId = HttpController.checkInPlan(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
        } else {
            ToastUtils.showShort(mContext, "您已经签到了");
        }
    }

    public void onEventMainThread(CheckInEvent event) {
        if (mTaskId == event.id) {
            CheckInDto checkInDto = event.data;
            if (checkInDto != null) {
                mDayCheck++;
                // Only the check-in that brings the count to exactly the maximum switches to the
                // checked state. Earlier ones just raise the water.
                if (mDayCheck == MAX_DAY_CHECK) {
                    isChecked = true;
                    setCheckinView(checkInDto.getSucscheckin(),checkInDto.getTotalcheckin(),isChecked);
                } else {
                    changeWaterView(mDayCheck);
                }
                PlanController.getInstance().checkInPlan(mPlanId,checkInDto.getSucscheckin(),checkInDto.getTotalcheckin());
            }
        }
    }

    @Override
    public void setCheckinView(int keepCheckinNum, int totalCheckinNum, boolean isChecked) {
        super.setCheckinView(keepCheckinNum,totalCheckinNum,isChecked);
        // The water is hidden whenever the checked state is shown, including when this is called
        // from outside the class.
        if(isChecked) mViewWater.setVisibility(View.GONE);
    }

    private void measureCupHeight() {
        ViewTreeObserver vto = mIvCup.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call, so the height is measured and applied once.
                mIvCup.getViewTreeObserver().removeOnPreDrawListener(this);
                mCupHeight = mIvCup.getMeasuredHeight();
                // At or above the maximum, the water level is left as inflated.
                if (mDayCheck< MAX_DAY_CHECK) {
                    changeWaterView(mDayCheck);
                }
                return true;
            }
        });
    }

    private void changeWaterView(int checkNum) {
        // The division happens first. A 200 px cup gives 25 px steps, so 3 check-ins give 75 px. A
        // 203 px cup also gives 25 px steps, so 8 steps reach 200, not 203.
        int height = checkNum * (mCupHeight / MAX_DAY_CHECK);
        height = height >= mCupHeight ? mCupHeight : height;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mViewWater.getLayoutParams();
        layoutParams.height  = height;
        mViewWater.setLayoutParams(layoutParams);
        // getCheckedDescs needs an entry at every count this is called with.
        mTvAlert.setText(DrinkNotificationOptions.getCheckedDescs().get(checkNum));
    }
}
