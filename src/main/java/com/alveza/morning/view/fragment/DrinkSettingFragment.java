/*
 * Edits drink reminders: a list of notification options from DrinkNotificationOptions sits under a
 * header that holds a master switch. The master switch and the option switches are kept in step.
 * Toggling the master sets every option, and turning an option on while the master is off turns
 * the master on without touching the other options. isItemClicking stops that second change from
 * cascading back. getPlan packs the option states into a bitmask period and builds the drink Plan
 * returned to BasePlanSettingFragment.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.pojo.NotificationOption;
import com.alveza.morning.provider.DrinkNotificationOptions;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.adapter.NotificationOptionListAdapter;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.CheckSwitchButton;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DrinkSettingFragment extends BasePlanSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NotificationOptionListAdapter.OnItemCheckedChangeListener {
    private ListView mListView;
    private MyBaseAdapter mListAdapter;
    private CheckSwitchButton mSwitch;
    /**
     * Set just before an option forces the master switch on, so the resulting onCheckedChanged
     * skips the loop that would overwrite every option. That callback then resets it.
     */
    private boolean isItemClicking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this value is the one in effect from here on.
        mPlanId = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The header must be added before setAdapter, which older ListView versions require.
            // It contains the master switch looked up below.
            View headerView = inflater.inflate(R.layout.drink_main_switch_layout, null);
            getListView().addHeaderView(headerView);
            getListView().setAdapter(getListAdapter());
            // Options are loaded only once, when the view is first built.
            getListAdapter().addItems(DrinkNotificationOptions.getDrinkNotificationOptions());
            getListAdapter().notifyDataSetChanged();
            mSwitch = (CheckSwitchButton) mView.findViewById(R.id.switch_plan);
            mSwitch.setOnCheckedChangeListener(this);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_drink_setting));
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mBtnLeft.setVisibility(View.GONE);
    }

    private ListView getListView() {
        if (null == mListView) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
        }
        return mListView;
    }
    private MyBaseAdapter getListAdapter() {
        if (null == mListAdapter) {
            mListAdapter = new NotificationOptionListAdapter(getActivity());
            ((NotificationOptionListAdapter) mListAdapter).setOnItemCheckedChangeListener(this);
        }
        return mListAdapter;
    }
    @Override
    public int getResourceId() {
        return R.layout.fragment_drink_setting_layout;
    }

    @Override
    protected Plan getPlan() {
        // Reuses tempPlan when present, so fields not set below keep their earlier values.
        Plan plan = (tempPlan != null) ? tempPlan : new Plan();
        int period = getPeriod();
        int maxCheckin = 8;
        plan.setPlanId(Plan.PlanId.DRINK);
        plan.setPlanName(getString(R.string.title_drink));
        plan.setEnable(mSwitch.isChecked());
        plan.setPlanType(Plan.PlanType.RECOM_ADDED);
        plan.setPeriod(period);
        plan.setMaxCheckin(maxCheckin);
        // The join date is reset to the current date each time the plan is built.
        plan.setJoinDate(DateUtils.getDate());
        plan.setRemindType(Plan.RemindTypeConst.NOTIFICATION_FIXED);
        return plan;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.switch_plan:
                if(!isItemClicking) {//排除在多选框点击事件引起的切换
                    // The user toggled the master switch, so every option follows it. Turning it
                    // off, for example, switches all options off.
                    List<NotificationOption> notificationOptionList = getListAdapter().getItems();
                    if(notificationOptionList != null && notificationOptionList.size() > 0) {
                        for(NotificationOption notificationOption : notificationOptionList) {
                            notificationOption.setSwitchOn(isChecked);
                        }
                        getListAdapter().notifyDataSetChanged();
                    }
                } else {
                    // This change came from onItemCheckedChange, so the flag is consumed and the
                    // options are left as they are.
                    isItemClicking = false;
                }
                break;
        }
    }

    @Override
    public void onItemCheckedChange(CompoundButton checkSwitchButton, boolean isChecked, int position) {
        // Turning an option off never turns the master switch off.
        NotificationOption notificationOption = (NotificationOption)getListAdapter().getItem(position);
        notificationOption.setSwitchOn(isChecked);
        // Only an option switched on while the master is off forces the master on.
        if(!mSwitch.isChecked() && isChecked) {
            isItemClicking = true;
            mSwitch.setChecked(true);
        }
    }

    //第i位(i>=1)表示第i个提醒选项是否开启，第0位不用
    private int getPeriod() {
        // Worked example with three options where the first and third are on: temp becomes
        // [0,1,0,1], so period = 2 | 8 = 10 (binary 1010). Bit 0 is always 0.
        int period = 0, temp[] = new int[getListAdapter().getCount() + 1];
        for (int i = 1; i <= getListAdapter().getCount(); i++) {
            temp[i] = ((NotificationOption) getListAdapter().getItem(i - 1)).isSwitchOn() ? 1 : 0;
        }
        for (int i = 0; i < temp.length; i++) {
            period |= temp[i] << i;
        }
        return period;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page in analytics.
        MobclickAgent.onPageStart("check_plan_setalarm_drink");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_setalarm_drink");
    }
}
