/*
 * Saves a plan's settings from a settings screen. A click on the right button takes the edited
 * plan from the subclass's getPlan. Offline, an already added plan is written to the local store;
 * online, the plan goes to the server. Each server reply is matched against mTaskId. On success
 * the local store is updated or the plan is added, a PlanChangeEvent and a RemindTimeEvent are
 * posted so other screens refresh, and the screen closes. The join path re-sends the plan, so
 * mTaskId is replaced and only the reply to the newest request is accepted.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.PlanRecordDto;
import com.alveza.morning.controller.bean.UpPlanRespDto;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.JoinPlanEvent;
import com.alveza.morning.controller.event.PlanChangeEvent;
import com.alveza.morning.controller.event.PlanSettingEvent;
import com.alveza.morning.controller.event.RemindTimeEvent;
import com.alveza.morning.controller.event.UpPlanEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class BasePlanSettingFragment extends BaseFragment implements View.OnClickListener{
    /**
     * tempPlan is the plan passed in the arguments; mPlan starts as the locally stored copy and is
     * replaced by getPlan on save.
     */
    protected Plan tempPlan;
    protected long mPlanId;
    protected String mPlanName;
    protected boolean mAdded;
    protected Plan mPlan;

    private final String TAG = getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlanId = getArguments().getLong("plan_id");
        mPlanName = getArguments().getString("plan_name", "");
        tempPlan = getArguments().getParcelable("plan");
        mPlan = PlanController.getInstance().getPlanByPlanId(mPlanId);

        // mAdded records whether the plan already exists locally; it decides update or add, the
        // changeType value, and whether the screen goes back or finishes the activity.
        if(mPlan == null){
            mAdded = false;
        }else {
            mAdded = true;
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses must return the edited plan; the click handler uses the result directly, so the
     * base null would fail on the first field read.
     */
    protected Plan getPlan(){
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                mPlan = getPlan();

                //无网络时
                if(!NetUtils.isConnected(getActivity())) {
                    // Offline saving is only allowed for a plan that is already added; a new plan
                    // needs the server, so the screen closes with a network toast and nothing is
                    // stored.
                    if(mAdded) {        //已经添加，则只更新数据库
                        PlanController.getInstance().updatePlan(getActivity(), mPlan);

                        PlanChangeEvent changeEvent = new PlanChangeEvent();
                        // mAdded is always true in this branch, so changeType is 1 here.
                        changeEvent.changeType = mAdded ? 1 : 0;
                        changeEvent.planId = mPlanId;
                        EventBus.getDefault().post(changeEvent);

                        RemindTimeEvent remindTimeEvent = new RemindTimeEvent();
                        remindTimeEvent.remindType = mPlan.getRemindType();
                        remindTimeEvent.isEnable = mPlan.isEnable();
                        remindTimeEvent.period = mPlan.getPeriod();
                        remindTimeEvent.hour = mPlan.getHour();
                        remindTimeEvent.min = mPlan.getMin();
                        EventBus.getDefault().post(remindTimeEvent);

                        getActivity().onBackPressed();
                    } else{
                        getActivity().onBackPressed();
                        ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                    }
                } else {
                    // The returned id is kept so the reply handlers ignore events from other
                    // requests.
                    mTaskId = HttpController.updatePlanSetting(AccountManager.getInstance().getAccount().getUserId(),mPlan);
                }
                break;
        }
    }

    private int mTaskId;

    //更新计划返回数据
    public void onEventMainThread(UpPlanEvent event) {
        // Events from other tasks are ignored.
        if(event.id != mTaskId) {
            return;
        }
        switch (event.state) {
            case DataEvent.SUCC:
                // A newly added plan takes its join time and check-in counts from the response
                // before it is stored; an existing plan is only updated.
                if(!mAdded) {
                    UpPlanRespDto upPlanRespDto = event.data;
                    if(upPlanRespDto != null) {
                        long joinTime = upPlanRespDto.getJointime();
                        int totalCheckin = upPlanRespDto.getTotalcheckin();
                        long now = System.currentTimeMillis();
                        // A missing or non-positive join time falls back to now, so the stored
                        // join date is never derived from 0.
                        if(joinTime<=0){
                            joinTime = now;
                        }
                        String joinDate = DateUtils.getYearToDayTimeStr(joinTime);
                        mPlan.setTotalCheckin(totalCheckin);
                        mPlan.setJoinDate(joinDate);
                        mPlan.setTotalCheckin(upPlanRespDto.getTotalcheckin());
                        mPlan.setSucsCheckin(upPlanRespDto.getSucscheckin());
                    }

                    PlanController.getInstance().addPlan(getActivity(), mPlan);
                } else {
                    PlanController.getInstance().updatePlan(getActivity(), mPlan);
                }

                PlanChangeEvent changeEvent = new PlanChangeEvent();
                changeEvent.changeType = mAdded ? 1 : 0;
                changeEvent.planId = mPlanId;
                EventBus.getDefault().post(changeEvent);

                RemindTimeEvent remindTimeEvent = new RemindTimeEvent();
                remindTimeEvent.remindType = mPlan.getRemindType();
                remindTimeEvent.isEnable = mPlan.isEnable();
                remindTimeEvent.period = mPlan.getPeriod();
                remindTimeEvent.hour = mPlan.getHour();
                remindTimeEvent.min = mPlan.getMin();
                EventBus.getDefault().post(remindTimeEvent);

                // An existing plan returns to the previous screen; a new plan finishes the whole
                // activity.
                if(mAdded) {
                    getActivity().onBackPressed();
                } else {
                    getActivity().finish();
                }
                break;
            case DataEvent.FAIL:
                // On failure nothing is stored and the screen stays open, showing the server
                // message.
                ToastUtils.showShort(getActivity(), (String) event.msg);
                break;
        }
    }

    //增加计划返回数据
    public void onEventMainThread(JoinPlanEvent event) {
        if(event.id != mTaskId) {
            return;
        }
        PlanRecordDto planRecordDto = event.data;
        if(planRecordDto != null){
            long joinTime = planRecordDto.getJointime();
            int totalCheckin = planRecordDto.getTotalcheckin();
            long now = System.currentTimeMillis();
            if(joinTime<=0){
                joinTime = now;
            }
            String joinDate = DateUtils.getYearToDayTimeStr(joinTime);
            mPlan.setTotalCheckin(totalCheckin);
            mPlan.setJoinDate(joinDate);
            mPlan.setTotalCheckin(planRecordDto.getTotalcheckin());
            mPlan.setSucsCheckin(planRecordDto.getSucscheckin());
        }
        PlanController.getInstance().addPlan(getActivity(), mPlan);

        LogUtils.d(TAG, "update after join planid: " + mPlan.getPlanId());

        mTaskId = HttpController.updatePlan(mPlan,false);
    }

    //修改计划设置(成功/失败)返回状态
    public void onEventMainThread(PlanSettingEvent event) {
        // Events from other tasks are ignored.
        if(event.id != mTaskId) {
            return;
        }
        switch (event.state) {
            case DataEvent.SUCC:
                // The local store is written only after the server confirms the change.
                PlanController.getInstance().updatePlan(getActivity(), mPlan);
                PlanChangeEvent changeEvent = new PlanChangeEvent();
                changeEvent.changeType = mAdded ? 1 : 0;
                changeEvent.planId = mPlanId;
                EventBus.getDefault().post(changeEvent);

                RemindTimeEvent remindTimeEvent = new RemindTimeEvent();
                remindTimeEvent.remindType = mPlan.getRemindType();
                remindTimeEvent.isEnable = mPlan.isEnable();
                remindTimeEvent.period = mPlan.getPeriod();
                remindTimeEvent.hour = mPlan.getHour();
                remindTimeEvent.min = mPlan.getMin();
                EventBus.getDefault().post(remindTimeEvent);

                if(mAdded) {
                    getActivity().onBackPressed();
                } else {
                    getActivity().finish();
                }
                break;
            // Unlike the UpPlanEvent failure, this one closes the activity after the toast,
            // leaving the local plan unchanged.
            case DataEvent.FAIL:
                LogUtils.d(TAG, "update plan fail. msg: " + event.msg);
                ToastUtils.showShort(getActivity(), "修改计划设置失败");
                getActivity().finish();
                break;
        }
    }
}
