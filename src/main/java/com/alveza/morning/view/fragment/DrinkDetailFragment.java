/*
 * Specializes the plan detail screen for the drink plan by supplying a drink header for mPlanId
 * and sharing through ShareUtils.shareDrinkPlan. The remind action opens DrinkSettingFragment with
 * the current plan's id, name and the plan itself as a Parcelable.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailDrinkHeaderView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailHeaderView;

public class DrinkDetailFragment extends BasePlanDetailFragment {
    @Override
    protected PlanDetailHeaderView getHeaderView() {
        return new PlanDetailDrinkHeaderView(getActivity(), mPlanId);
    }

    @Override
    protected void share() {
        ShareUtils.shareDrinkPlan(getActivity(),true);
    }

    @Override
    protected void onRemindClick() {
        Bundle bundle = new Bundle();
        // mPlan must already be loaded when the remind action fires, since its id and name are
        // read here.
        bundle.putLong("plan_id", mPlan.getPlanId());
        bundle.putString("plan_name", mPlan.getPlanName());
        bundle.putParcelable("plan",mPlan);
        ActivityUtils.startFragment(getActivity(), DrinkSettingFragment.class.getName(), bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("home_check_plan_drink");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home_check_plan_drink");
    }
}
