/*
 * Creates or edits a countdown plan with a title, a repeat mode and a date picked on three number
 * pickers. A plan id argument of -1 means a new plan; any other id makes initData load the plan
 * and its alarm into the radio buttons and the pickers. The picker listeners keep the year, month
 * and day fields in step and limit the last day to the length of the chosen month. The confirm
 * button checks the title, and for a plan that does not repeat it also checks that the date is in
 * the future. It then stores the plan through PlanController, posts a PlanChangeEvent and finishes
 * the activity.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.event.PlanChangeEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.viewmodel.CountDownModel;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class CountDownFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText title;
    private RadioGroup rg;
    private RadioButton noRepeat;
    private RadioButton perMonth;
    private RadioButton perYear;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    private TextView tvYear;
    private TextView tvMonth;
    private TextView tvDay;

    /**
     * month is 1-based, which matches the month picker range of 1 to 12.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Repeat mode: 0 for no repeat, 1 for the rb_countdown_2 button and 2 for rb_countdown_3,
     * following onCheckedChanged.
     */
    private int period = 0;


    /**
     * True when an existing plan is edited; it becomes changeType 1 in the posted event.
     */
    private boolean isAdded;
    /**
     * Taken from the existing plan when editing, or from the current time for a new plan, and set
     * on the saved model.
     */
    private long mSeqNo;
    private long planId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when no id is passed and marks a new plan.
        planId = getArguments().getLong("plan_id", -1);
        //防止键盘默认弹出
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.title_countdown));
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_countdown_layout;
    }

    @Override
    public void initUI() {
        title = (EditText) getActivity().findViewById(R.id.et_planname_countdown);
        rg = (RadioGroup) getActivity().findViewById(R.id.rg_repeatchoice_countdown);
        noRepeat = (RadioButton) getActivity().findViewById(R.id.rb_countdown_1);
        perYear = (RadioButton) getActivity().findViewById(R.id.rb_countdown_2);
        perMonth = (RadioButton) getActivity().findViewById(R.id.rb_countdown_3);

        yearPicker = (NumberPicker) getActivity().findViewById(R.id.np_year_countdown);
        monthPicker = (NumberPicker) getActivity().findViewById(R.id.np_month_countdown);
        dayPicker = (NumberPicker) getActivity().findViewById(R.id.np_day_countdown);

        tvYear = (TextView) getActivity().findViewById(R.id.tv_year);
        tvMonth = (TextView) getActivity().findViewById(R.id.tv_month);
        tvDay = (TextView) getActivity().findViewById(R.id.tv_day);


        // The year can be chosen from 2015 to 2115.
        yearPicker.setMinValue(2015);
        yearPicker.setMaxValue(2115);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

    }

    @Override
    public void initListener() {
        rg.setOnCheckedChangeListener(this);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                // NumberPicker clamps its value when the maximum shrinks, so reading it back
                // updates day; a day of 31 becomes 30 when the month has 30 days.
                dayPicker.setMaxValue(DateUtils.getDayNumOfMonth(year, month));
                day = dayPicker.getValue();
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                dayPicker.setMaxValue(DateUtils.getDayNumOfMonth(year, month));
                day = dayPicker.getValue();
            }
        });

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal;
            }
        });

        displayDate(year, month, day);
    }

    @Override
    public void initData() {
        if (planId != -1) {
            isAdded = true;
            Plan plan = PlanController.getInstance().getPlanByPlanId(planId);
            PlanAlarm planAlarm = StoreController.getInstance().getPlanAlarm(planId);
            mSeqNo = plan.getSeqNo();
            period = planAlarm.getCycleType();
            // Setting a button checked fires onCheckedChanged, which sets period again and shows
            // or hides the matching pickers.
            switch (period) {
                case 0:
                    noRepeat.setChecked(true);
                    break;
                case 1:
                    perYear.setChecked(true);
                    break;
                case 2:
                    perMonth.setChecked(true);
                    break;
            }

            Calendar calendar  = Calendar.getInstance();
            calendar.setTimeInMillis(planAlarm.getTime());

            year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added to match the picker.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);

            title.setText(plan.getPlanName());
            displayDate(year, month, day);
        } else {
            //if no plan added,then init time
            isAdded = false;
            mSeqNo = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            displayDate(year, month, day);
        }
    }

    private void displayDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        dayPicker.setValue(day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                handleFinishEvent();

                MobclickAgent.onEvent(getActivity(), "home_add_daysmatter_confirm");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // No repeat shows the year, month and day pickers, rb_countdown_2 hides the year picker,
        // and rb_countdown_3 leaves only the day picker.
        switch (checkedId) {
            case R.id.rb_countdown_1:
                period = 0;
                yearPicker.setVisibility(View.VISIBLE);
                monthPicker.setVisibility(View.VISIBLE);
                dayPicker.setVisibility(View.VISIBLE);
                tvYear.setVisibility(View.VISIBLE);
                tvMonth.setVisibility(View.VISIBLE);
                tvDay.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_countdown_2:
                period = 1;
                yearPicker.setVisibility(View.GONE);
                monthPicker.setVisibility(View.VISIBLE);
                dayPicker.setVisibility(View.VISIBLE);
                tvYear.setVisibility(View.GONE);
                tvMonth.setVisibility(View.VISIBLE);
                tvDay.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_countdown_3:
                period = 2;
                yearPicker.setVisibility(View.GONE);
                monthPicker.setVisibility(View.GONE);
                dayPicker.setVisibility(View.VISIBLE);
                tvYear.setVisibility(View.GONE);
                tvMonth.setVisibility(View.GONE);
                tvDay.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * handle title no null and time > currenttime
     */
    private void handleFinishEvent() {
        // A title that is empty after trimming only shows a toast, and nothing is saved.
        if (!TextUtils.isEmpty(title.getText().toString().trim())) {
            if (period == 0) {
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes the time fields, so the date is compared at midnight; picking
                // today is already in the past and is refused, and only a plan that does not
                // repeat is checked.
                calendar.clear();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);

                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    ToastUtils.showShort(getActivity(), R.string.count_down_past_time);
                    return;
                }
            }

            CountDownModel model = new CountDownModel(title.getText().toString().trim(),
                    period, year, month, day, 12, 0);

            model.setSeqNo(mSeqNo);
            if (planId == -1) {
                planId = PlanController.getInstance().addCountDown(getActivity(), model, planId);
            } else {
                // Editing deletes the old plan and adds a new one, and the id that addCountDown
                // returns is the one sent in the event.
                PlanController.getInstance().deletePlan(getActivity(), planId);
                planId = PlanController.getInstance().addCountDown(getActivity(), model, planId);
            }

            PlanChangeEvent planChangeEvent = new PlanChangeEvent();
            // changeType is 1 for an edited plan and 0 for a new one.
            planChangeEvent.changeType = isAdded ? 1 : 0;
            planChangeEvent.planId = planId;
            EventBus.getDefault().post(planChangeEvent);

            getActivity().finish();
        } else {
            ToastUtils.showShort(getActivity(), R.string.count_down_name_null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
