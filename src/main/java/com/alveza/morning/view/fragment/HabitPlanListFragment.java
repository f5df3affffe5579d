/*
 * Shows a list of plan templates requested from the server and opens a plan screen when one is
 * tapped. initData sends the request through HttpController, and the reply comes back as a
 * RemoteDefaultPlanEvent on the main thread. The fragment only receives it because getResourceId
 * registers it with EventBus, and onDestroyView unregisters it. initListener uses the adapter that
 * initUI creates, so initUI has to run first.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.RemoteDefaultPlans;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.RemoteDefaultPlanEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.view.adapter.RecommedPlanAdapter;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HabitPlanListFragment extends BaseFragment {
    private static final String TAG = HabitPlanListFragment.class.getSimpleName();

    private RecyclerView planRecylerView;
    private RecommedPlanAdapter recyclerAdapter;
    private List<Plan> plans;
    /**
     * Passed unchanged to getDefaultPlans; nothing in this class changes page, so the request
     * always asks for page 1 with a limit of 50.
     */
    private final int limit = 50;
    private int page = 1;

    public HabitPlanListFragment() {
    }

    public static HabitPlanListFragment launch() {
        return new HabitPlanListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(getString(R.string.title_habit_plan_list));
    }

    @Override
    public int getResourceId() {
        // Without this registration onEventMainThread would never be called; the matching
        // unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return R.layout.fragment_habit_plan_list_layout;
    }

    @Override
    public void initUI() {
        // The guard stops the view lookup and adapter from being rebuilt if initUI runs again. The
        // adapter starts empty and is filled when the remote reply arrives.
        if (null == planRecylerView) {
            planRecylerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
            planRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            recyclerAdapter = new RecommedPlanAdapter(new ArrayList<Plan>());
            planRecylerView.setAdapter(recyclerAdapter);
        }

    }

    @Override
    public void initListener() {
        recyclerAdapter.setOnItemClickLitener(new RecommedPlanAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, Plan plan) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("plan", plan);
                bundle.putLong("plan_id", plan.getPlanId());
                bundle.putString("plan_name", plan.getPlanName());

                // A null local lookup opens the intro screen. Otherwise the id picks a dedicated
                // detail screen for the morning, drink and early-sleep plans, with
                // CommonPlanDetailFragment for every other id. The same bundle is passed in each
                // case.
                Plan tempPlan = PlanController.getInstance().getPlanByPlanId(plan.getPlanId());
                if(tempPlan == null){
                    ActivityUtils.startFragment(getActivity(), HabitPlanIntroFragment.class.getName(), bundle);
                }else if(tempPlan.getPlanId()==Plan.PlanId.MORNING){
                    ActivityUtils.startFragment(getActivity(), MorningDetailFragment.class.getName(), bundle);
                }else if(tempPlan.getPlanId()==Plan.PlanId.DRINK){
                    ActivityUtils.startFragment(getActivity(), DrinkDetailFragment.class.getName(), bundle);
                }else if(tempPlan.getPlanId()==Plan.PlanId.EARLYSLEEP){
                    ActivityUtils.startFragment(getActivity(), SleepDetailFragment.class.getName(), bundle);
                } else{
                    ActivityUtils.startFragment(getActivity(), CommonPlanDetailFragment.class.getName(), bundle);
                }

            }
        });
    }

    @Override
    public void initData() {
        // isNet is true only when NetUtils reports a connection. The result is not returned here
        // but delivered later to onEventMainThread.
        boolean isNet = false;
        if (NetUtils.isConnected(getActivity())) {
            isNet = true;
        }
        HttpController.getDefaultPlans(isNet, limit, page);
    }

    /**
     * On SUCC, PlanController turns the response into Plan objects, the first one is logged if the
     * list is non-empty, and the list is handed to the adapter. On FAIL only an error is logged
     * and the list stays as it was.
     */
    public void onEventMainThread(RemoteDefaultPlanEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                RemoteDefaultPlans remoteDefaultPlans=event.data;
                plans = PlanController.getInstance().getIntroPlansByData(remoteDefaultPlans.getResponse());
                if (!plans.isEmpty()) {
                    LogUtils.e(TAG, "plans:" + plans.get(0).toString());
                }
                recyclerAdapter.addData(plans);
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, "获取计划模板失败");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so Umeng can pair the start and end of the
        // visit.
        MobclickAgent.onPageStart("home_add_planlist");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home_add_planlist");
    }
}
