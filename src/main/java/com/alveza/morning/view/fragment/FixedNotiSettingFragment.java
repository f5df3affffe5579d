/*
 * Lets the user edit a plan whose reminders fire at fixed times. Each reminder passed in the
 * arguments becomes one switchable row under a master switch, and the rows' on/off states are
 * packed into the plan's period bits. getNotiOptions decodes the stored period into the rows when
 * the view is first built. The master switch and row callbacks keep the rows and the master in
 * step. getPlan re-encodes the rows through getPeriod into the Plan it returns.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alveza.morning.R;
import com.alveza.morning.pojo.NotificationOption;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.Remind;
import com.alveza.morning.utils.BinaryUtil;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.adapter.NotificationOptionListAdapter;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.CheckSwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
*固定点提示的设置界面
*/
public class FixedNotiSettingFragment extends BasePlanSettingFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, NotificationOptionListAdapter.OnItemCheckedChangeListener {
    private CheckSwitchButton mSwitch;
    private MyBaseAdapter mListAdapter;
    private ListView mListView;
    ArrayList<Remind> mReminds;
    /**
     * Set only while onItemCheckedChange turns the master switch on by itself, so the
     * onCheckedChanged call this triggers does not turn every row on; that call clears the flag
     * again.
     */
    private boolean isItemClicking = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Null when the arguments hold no "reminds" list; getNotiOptions then returns null.
            mReminds = getArguments().getParcelableArrayList("reminds");
            // mPlan comes from the base class; its id and name are copied for getPlan and the
            // navigation title.
            if (mPlan != null) {
                mPlanId = mPlan.getPlanId();
                mPlanName = mPlan.getPlanName();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; a recreated view reuses mView, so the header and rows are not
        // added a second time.
        if (mView == null) {
            // The base call must come first because getListView and the switch lookup below search
            // mView.
            super.onCreateView(inflater, container, savedInstanceState);
            View headerView = inflater.inflate(R.layout.drink_main_switch_layout, null);
            // The header with the master switch is added before setAdapter, which older ListView
            // versions require.
            getListView().addHeaderView(headerView);
            getListView().setAdapter(getListAdapter());
            getListAdapter().addItems(getNotiOptions());
            getListAdapter().notifyDataSetChanged();
            mSwitch = (CheckSwitchButton) mView.findViewById(R.id.switch_plan);
            mSwitch.setOnCheckedChangeListener(this);
        }
        return mView;
    }

    private List<NotificationOption> getNotiOptions() {
        List<NotificationOption> options = null;
        if (mReminds != null) {
            options = new ArrayList<>();
            for (Remind remind : mReminds) {
                // Hour and minute are zero-padded to two digits, so hour 7 and minute 5 give
                // "07:05"; every row starts switched on.
                String sHour = remind.getHour() >= 10 ? ("" + remind.getHour()) : ("0" + remind.getHour());
                String sTime = sHour + ":" + (remind.getMinute() >= 10 ? ("" + remind.getMinute()) : ("0" + remind.getMinute()));
                NotificationOption notificationOption = new NotificationOption(sTime, remind.getRemindMsg(), true);
                options.add(notificationOption);
            }
            if (mPlan != null) {
                int period = mPlan.getPeriod();
                // setting[i] is read for row i - 1, so index 0 is skipped; getPeriod writes the
                // bits with the same one-place offset.
                boolean[] setting = BinaryUtil.trans(period, mReminds.size() + 1);
                for (int i = 1; i < mReminds.size() + 1; i++) {
                    options.get(i - 1).setSwitchOn(setting[i]);
                }
            }
        }
        return options;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is the plan name followed by the word for settings; the right button's clicks
        // go to this fragment, and the left button is hidden.
        setNavigationTitle(mPlanName + "设置");
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mBtnLeft.setVisibility(View.GONE);
    }

    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
        }
        return mListView;
    }

    protected MyBaseAdapter getListAdapter() {
        if (mListAdapter == null) {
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
        Plan plan;
        if (tempPlan != null) {
            plan = tempPlan;
        } else {
            plan = new Plan();
        }
        int period = getPeriod();
        plan.setPlanId(mPlanId);
        plan.setPlanName(mPlanName);
        // Reads mSwitch, so this only works after onCreateView has run.
        plan.setEnable(mSwitch.isChecked());
        plan.setPlanType(Plan.PlanType.RECOM_ADDED);
        plan.setPeriod(period);
        // A join date already on tempPlan is kept; only a plan without one gets today's date.
        plan.setJoinDate(plan.getJoinDate() != null ? plan.getJoinDate() : DateUtils.getDate());
        return plan;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // When the user toggles the master switch, every row is set to the same state; a null
            // or empty row list leaves nothing to change.
            case R.id.switch_plan:
                if (isItemClicking) {
                    isItemClicking = false;
                } else {
                    List<NotificationOption> notificationOptionList = getListAdapter().getItems();
                    if (notificationOptionList != null && notificationOptionList.size() > 0) {
                        for (NotificationOption notificationOption : notificationOptionList) {
                            notificationOption.setSwitchOn(isChecked);
                        }
                        getListAdapter().notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemCheckedChange(CompoundButton checkSwitchButton, boolean isChecked, int position) {
        NotificationOption notificationOption = (NotificationOption) getListAdapter().getItem(position);
        notificationOption.setSwitchOn(isChecked);
        // Turning a row on while the master switch is off also turns the master on; turning a row
        // off never changes the master.
        if (!mSwitch.isChecked() && isChecked) {
            isItemClicking = true;
            mSwitch.setChecked(true);
        }
    }

    /**
     * Packs row states into an int with row k (0-based) at bit k + 1 and bit 0 always 0. For
     * example, rows on, off, on give temp {0,1,0,1} and period 0b1010 = 10.
     */
    private int getPeriod() {
        int period = 0;
        int[] temp = new int[getListAdapter().getCount() + 1];
        int i;
        for (i = 1; i <= getListAdapter().getCount(); i++) {
            temp[i] = ((NotificationOption) getListAdapter().getItem(i - 1)).isSwitchOn() ? 1 : 0;
        }
        for (i = 0; i < temp.length; i++) {
            period |= temp[i] << i;
        }
        return period;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
