/*
 * Abstract base for the plan detail header. It inflates the layout named by getResourceId into
 * itself, binds the shared counters, alert text, check-in button and release button, and routes
 * their clicks. The checked state starts from PlanController and is redrawn through
 * setCheckinView, which subclasses extend. A check-in tap reaches onBtncheckinClick only when the
 * network is connected. The release button opens the publish screen, and both counter areas open
 * the statistics screen.
 */
package com.alveza.morning.view.widget.plandetailheader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.fragment.CheckinStatisticFragment;
import com.alveza.morning.view.fragment.PublishFragment;

public abstract class PlanDetailHeaderView extends RelativeLayout implements View.OnClickListener {

    protected Context mContext;
    protected TextView mTvKeepCheckin;
    protected TextView mTvTotalCheckin;
    /**
     * 签到状态 提示信息
     */
    protected TextView mTvAlert;
    protected View mCheckinBg;

    protected View mBtnRelease;

    protected long mPlanId;

    /**
     * Whether the plan is checked in. It is read from PlanController in the constructor and
     * overwritten by setCheckinView and by subclasses after a successful check-in.
     */
    protected boolean isChecked = false;
    public PlanDetailHeaderView(Context context, long planId) {
        super(context);
        mContext = context;
        mPlanId = planId;
        isChecked = PlanController.getInstance().isChecked(planId);
        // getResourceId is called from this constructor before subclass fields are initialised, so
        // overrides must return a constant and not read instance state.
        LayoutInflater.from(context).inflate(getResourceId(), this);
        // Each layout named by getResourceId must contain these ids, plus rl_total and rl_insist,
        // or the listener calls below fail.
        mTvKeepCheckin = (TextView) findViewById(R.id.tv_keep_checkin);
        mTvTotalCheckin = (TextView) findViewById(R.id.tv_total_checkin);
        mTvAlert = (TextView) findViewById(R.id.tv_checkin_alert);
        mCheckinBg = findViewById(R.id.btn_checkin);
        mBtnRelease = findViewById(R.id.btn_record_release);
        // The release button starts hidden. setCheckinView shows it once the plan is checked.
        mBtnRelease.setVisibility(View.GONE);
        mBtnRelease.setOnClickListener(this);
        mCheckinBg.setOnClickListener(this);
        findViewById(R.id.rl_total).setOnClickListener(this);
        findViewById(R.id.rl_insist).setOnClickListener(this);
    }



    /**
     * Writes both counters and the checked flag. Checked turns the counters and alert green and
     * shows the release button; unchecked turns them grey and hides it. The check-in background is
     * set only in the checked branch, so the unchecked branch leaves it as it was.
     */
    public void setCheckinView(int keepCheckinNum, int totalCheckinNum, boolean isChecked) {
        this.isChecked = isChecked;
        mTvKeepCheckin.setText(keepCheckinNum + "");
        mTvTotalCheckin.setText(totalCheckinNum + "");
        if (isChecked) {
            mBtnRelease.setVisibility(View.VISIBLE);
            mTvKeepCheckin.setTextColor(getResources().getColor(R.color.green_normal));
            mTvTotalCheckin.setTextColor(getResources().getColor(R.color.green_normal));
            mTvAlert.setTextColor(getResources().getColor(R.color.green_normal));
            mTvAlert.setText(mContext.getString(R.string.tip_checked));
            mCheckinBg.setBackgroundResource(R.drawable.selector_checkin_bg);
        } else {
            mBtnRelease.setVisibility(View.GONE);
            mTvKeepCheckin.setTextColor(getResources().getColor(R.color.grey_normal));
            mTvTotalCheckin.setTextColor(getResources().getColor(R.color.grey_normal));
            mTvAlert.setTextColor(getResources().getColor(R.color.grey_normal));
            mTvAlert.setText(mContext.getString(R.string.tip_check_in));
        }
    }

    /**
     * Layout that the base constructor inflates into this view.
     */
    protected abstract int getResourceId();


    /**
     * Hook for a check-in tap. The base version does nothing.
     */
    protected void onBtncheckinClick(){};
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkin :
                // Offline taps stop here with a toast, so subclasses never see them.
                if (!NetUtils.isConnected(mContext)) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.tips_check_net_setting));
                    return;
                }
                onBtncheckinClick();
                break;
            case R.id.btn_record_release:
                Bundle bundle = new Bundle();
                bundle.putInt("release_type", PublishFragment.RELEASE_TYPE_RECORD);
                bundle.putLong("plan_id", mPlanId);
                ActivityUtils.startFragment(mContext, PublishFragment.class.getName(), bundle);
                break;
            // Both counter areas share the statistics screen as their target.
            case R.id.rl_insist:
            case R.id.rl_total:
                bundle = new Bundle();
                bundle.putLong("plan_id", mPlanId);
                ActivityUtils.startFragment(mContext, CheckinStatisticFragment.class.getName(), bundle);
                break;
        }
    }

}
