/*
 * Edits a plan's reminder: an on/off switch, an hour and minute chosen on two picker wheels, and
 * seven weekday check boxes. Picker selections are copied into the hour and min fields by
 * listeners, and the saved values are read from those fields rather than from the pickers.
 * initData loads a stored PlanModel from PlanController when mAdded is set and pushes it into the
 * widgets. getPlan reads the widgets back into a PlanModel and then into a Plan, reusing tempPlan
 * when present and packing the weekdays into a bit mask. Touches on the pickers keep the
 * surrounding ScrollView from taking over the drag.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.viewmodel.PlanModel;
import com.alveza.morning.view.widget.CheckSwitchButton;
import com.alveza.morning.view.widget.PickerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotiSettingFragment extends BasePlanSettingFragment implements View.OnClickListener ,View.OnTouchListener{
    private static final String TAG = NotiSettingFragment.class.getSimpleName();
    private CheckBox sun;
    private CheckBox mon;
    private CheckBox tue;
    private CheckBox wen;
    private CheckBox thu;
    private CheckBox fri;
    private CheckBox sat;

    PickerView hourPicker;
    PickerView minPicker;
    private ScrollView scrollView;
    /**
     * Hold the current selection as two-digit strings such as "07" and "45". They are updated by
     * the picker listeners and by refreshView, and read by getPlanModel.
     */
    protected String hour;
    protected String min;
    private CheckSwitchButton mSwitch;
    private RelativeLayout parent;


    private PlanModel planModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mView==null){
            mView = inflater.inflate(R.layout.fragment_early_sleep_setting_layout,null);
            parent = (RelativeLayout) mView.findViewById(R.id.rl_parent);
            mSwitch = (CheckSwitchButton) mView.findViewById(R.id.swith_plan);
            // The switch starts on; refreshView overwrites it when a stored plan is loaded.
            mSwitch.setChecked(true);
            // hourPicker is bound to R.id.minute_pv and minPicker to R.id.second_pv.
            hourPicker = (PickerView) mView.findViewById(R.id.minute_pv);
            minPicker = (PickerView) mView.findViewById(R.id.second_pv);
            sun = (CheckBox) mView.findViewById(R.id.cb_plan_period_0);
            mon = (CheckBox) mView.findViewById(R.id.cb_plan_period_1);
            tue = (CheckBox) mView.findViewById(R.id.cb_plan_period_2);
            wen = (CheckBox) mView.findViewById(R.id.cb_plan_period_3);
            thu = (CheckBox) mView.findViewById(R.id.cb_plan_period_4);
            fri = (CheckBox) mView.findViewById(R.id.cb_plan_period_5);
            sat = (CheckBox) mView.findViewById(R.id.cb_plan_period_6);
            scrollView = (ScrollView) mView.findViewById(R.id.sv_early_sleep_notification);

            TextView tvPlanName = (TextView) mView.findViewById(R.id.tv_name_notification);
            tvPlanName.setText(getString(R.string.alarm_is_on));

            // The ranges are filled before initDefTime selects "12" and "00", so those values
            // already exist among the picker items.
            initTimeRange();
            initDefTime();
            initTimeListener();

            hourPicker.setOnTouchListener(this);
            minPicker.setOnTouchListener(this);

            super.onCreateView(inflater,container,savedInstanceState);
        }
        return mView;
    }

    //初始化时间的范围
    protected void initTimeRange() {
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        int i=0;
        for (i=0;i<24;i++) {
            // Zero-padding turns 7 into "07", giving labels in the same two-character form as the
            // defaults and the stored values.
            hours.add(i<10?"0"+i:""+i);
        }
        for (i=0;i<60;i++)
            mins.add(i<10?"0"+i:""+i);
        hourPicker.setData(hours);
        minPicker.setData(mins);
    }

    //初始化时间默认值
    protected void initDefTime() {
        // Noon is what gets saved if no plan is loaded and the user never moves a picker.
        hour = "12";
        min = "00";
        hourPicker.setSelected(hour);
        minPicker.setSelected(min);
    }

    //用户选择后执行方法
    protected void initTimeListener(){
        hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // refreshView sets hour and min itself next to setSelected, so these fields stay
                // correct after a stored plan is loaded.
                hour = text;
            }
        });

        minPicker.setOnSelectListener(new PickerView.onSelectListener(){
            @Override
            public void onSelect(String text) {
                min = text;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(mPlanName + "提醒设置");
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        mBtnLeft.setVisibility(View.GONE);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_early_sleep_setting_layout;
    }

    @Override
    public void initData() {
        // The stored model is loaded only when mAdded is true; otherwise the widgets keep their
        // defaults.
        if(mAdded){
            planModel = PlanController.getInstance().getPlanModel(mPlanId);
            refreshView(planModel);
        }
    }

    private void refreshView(PlanModel planModel) {
        if(planModel!=null){
            mSwitch.setChecked(planModel.isEnable());
            hourPicker.setSelected(planModel.getHour());
            minPicker.setSelected(planModel.getMin());
            hour = planModel.getHour();
            min = planModel.getMin();
            sun.setChecked(planModel.isSun());
            mon.setChecked(planModel.isMon());
            tue.setChecked(planModel.isTue());
            wen.setChecked(planModel.isWen());
            thu.setChecked(planModel.isThu());
            fri.setChecked(planModel.isFri());
            sat.setChecked(planModel.isSat());
            // Re-lays out the parent after many of its children changed state at once.
            parent.requestLayout();
        }
    }

    private PlanModel getPlanModel() {
        // Time comes from the hour and min fields, not from the pickers. The arguments not edited
        // on this screen are filled with 0 or an empty string.
        return new PlanModel(mPlanName,0,mPlanId,mSwitch.isChecked(),hour,min,0,sun.isChecked(),mon.isChecked(),tue.isChecked(),wen.isChecked(),thu.isChecked(),fri.isChecked(),sat.isChecked(),0,"");
    }

    @Override
    protected Plan getPlan() {
        PlanModel planModel = getPlanModel();
        return getPlan(planModel);
    }

    private Plan getPlan(PlanModel planModel) {
        Plan plan;
        // Reusing tempPlan keeps any fields this method does not set. The join date is kept from
        // tempPlan, or set to today's date for a new plan.
        if (tempPlan != null) {
            plan = tempPlan;
        } else {
            plan = new Plan();
        }
        plan.setPlanName(mPlanName);
        plan.setPlanId(mPlanId);
        plan.setEnable(planModel.isEnable());
        plan.setPlanType(planModel.getType());
        plan.setHour(planModel.getHour());
        plan.setMin(planModel.getMin());
        plan.setJoinDate(tempPlan != null ? tempPlan.getJoinDate() : DateUtils.getDate());
        plan.setPeriod(getPlanPeriod(planModel.isSun(),planModel.isMon(),planModel.isTue(),planModel.isWen(),planModel.isThu(),planModel.isFri(),planModel.isSat()));
        return plan;
    }

    private int getPlanPeriod(boolean sun, boolean mon, boolean tue, boolean wen, boolean thu, boolean fri, boolean sat) {
        // Builds a bit mask where bit 0 is always 0 and bits 1 to 7 stand for Sunday through
        // Saturday. For example, Monday and Friday set bits 2 and 6, giving 4 + 64 = 68. All seven
        // days give 254.
        int [] list = new int[8];
        list[0] = 0;
        list[1] = sun?1:0;
        list[2] = mon?1:0;
        list[3] = tue?1:0;
        list[4] = wen?1:0;
        list[5] = thu?1:0;
        list[6] = fri?1:0;
        list[7] = sat?1:0;
        int period = 0;
        for(int i=0;i<list.length;i++){
            list[i]<<=i;
            period |=list[i];
        }
        return period;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Asks the scroll view and its ancestors not to intercept this gesture, so a vertical drag
        // turns the picker. Returning false still lets the picker handle the touch.
        scrollView.requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops event delivery to this fragment as its
        // views are torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
