/*
 * Header for plans with a single check-in. A tap sends a check-in request unless the plan is
 * already checked. The CheckInEvent carrying that request's id marks the header checked, shows the
 * returned streak and total, and stores them through PlanController. The view registers on the
 * default EventBus at construction, unregisters on detach and registers again on attach.
 */
package com.alveza.morning.view.widget.plandetailheader;

import android.content.Context;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class PlanDetailNormalHeaderView extends PlanDetailHeaderView {
    /**
     * Id of the pending check-in request, 0 until the first tap. Replies with other ids are
     * ignored.
     */
    private int mTaskId;

    public PlanDetailNormalHeaderView(Context context, long planId) {
        super(context, planId);
        EventBus.getDefault().register(this);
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
        return R.layout.layout_plan_detail_header_normal;
    }

    @Override
    protected void onBtncheckinClick() {
        super.onBtncheckinClick();
        // isChecked stays false until the reply arrives, so a second tap before then sends another
        // request and replaces the task id.
        if (isChecked) {
            ToastUtils.showShort(mContext, "您已经签到了");
        } else {
            mTaskId = HttpController.checkInPlan(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
        }
    }

    public void onEventMainThread(CheckInEvent event) {
        if (mTaskId == event.id) {
            CheckInDto checkInDto = event.data;
            // A null payload leaves the header unchanged.
            if (checkInDto != null) {
                isChecked = true;
                setCheckinView(checkInDto.getSucscheckin(),checkInDto.getTotalcheckin(),isChecked);
                PlanController.getInstance().checkInPlan(mPlanId,checkInDto.getSucscheckin(),checkInDto.getTotalcheckin());
            }
        }
    }
}
