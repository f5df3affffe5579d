/*
 * Sleep-plan variant of the plan detail screen: share uses the sleep-plan share, and the remind
 * action opens SleepSettingFragment with the base class's mPlan passed as its id, its name and the
 * whole plan as a Parcelable.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ShareUtils;

public class SleepDetailFragment extends BasePlanDetailFragment {

    @Override
    protected void share() {
        ShareUtils.shareSleepPlan(getActivity(), true);
    }

    @Override
    protected void onRemindClick() {
        Bundle bundle = new Bundle();
        bundle.putLong("plan_id", mPlan.getPlanId());
        bundle.putString("plan_name", mPlan.getPlanName());
        bundle.putParcelable("plan", mPlan);
        ActivityUtils.startFragment(getActivity(), SleepSettingFragment.class.getName(), bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("home_check_plans_sleep");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home_check_plans_sleep");
    }
}
