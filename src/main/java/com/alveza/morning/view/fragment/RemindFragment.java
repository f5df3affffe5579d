/*
 * Builds the screen for creating or editing a reminder: a title, a repeat mode and a
 * date/hour/minute picker. The reminder is saved through PlanController and announced with a
 * PlanChangeEvent. A plan_id argument of -1 means a new reminder; any other value loads the
 * existing Plan and PlanAlarm in initData. The picker state lives in mDate plus the split fields
 * mYear to mMinute, which the spinner listeners keep in step. handleFinishEvent turns those fields
 * into the values passed to addRemind.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.event.PlanChangeEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class RemindFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText etTitle;
    private NumberPicker mDateSpinner;
    private NumberPicker mHourSpinner;
    private NumberPicker mMinuteSpinner;
    private RadioGroup mRg;
    /**
     * -1 marks a reminder not yet stored; after saving it holds the id returned by addRemind.
     */
    private long planId;
    private RadioButton mRbNoRepeat;
    private RadioButton mRbMonth;
    private RadioButton mRbWeek;
    private RadioButton mRbDay;
    /**
     * Repeat code set by onCheckedChanged: 0 once, 4 daily, 3 weekly, 2 monthly. It also picks the
     * label format in updateDateControl.
     */
    private int mPeriodType = 0;//0,3,2,4
    /**
     * The date the date spinner is centred on; moving the spinner shifts it by whole days.
     */
    private Calendar mDate;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Day of week in Calendar numbering (Sunday = 1), recomputed from the chosen date when saving.
     */
    private int mWeekday;
    private long mSeqNo;//闹钟唯一ID，计划的提交时间戳
    /**
     * Labels for the seven date-spinner positions, reused on every refresh.
     */
    private String[] mDateDisplayValues = new String[7];
    /**
     * True when editing an existing plan. It becomes changeType 1 in the posted PlanChangeEvent,
     * and 0 for a new reminder.
     */
    private boolean isAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when no id is passed, which selects the create path.
        planId = getArguments().getLong("plan_id", -1);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept in mView, so returning to this fragment reuses
        // the same widgets and their state.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_remind_layout, null);
            etTitle = (EditText) mView.findViewById(R.id.et_planname_remind);
            mRg = (RadioGroup) mView.findViewById(R.id.rg_repeat);
            mRbNoRepeat = (RadioButton) mView.findViewById(R.id.rb_no_repeat);
            mRbDay = (RadioButton) mView.findViewById(R.id.rb_repeat_day);
            mRbWeek = (RadioButton) mView.findViewById(R.id.rb_repeat_week);
            mRbMonth = (RadioButton) mView.findViewById(R.id.rb_repeat_month);
            mDate = Calendar.getInstance();
            mHour = mDate.get(Calendar.HOUR_OF_DAY);
            mMinute = mDate.get(Calendar.MINUTE);
            mDateSpinner = (NumberPicker) mView.findViewById(R.id.np_date);
            // Seven positions, 0 to 6, with position 3 always standing for mDate itself.
            mDateSpinner.setMinValue(0);
            mDateSpinner.setMaxValue(6);
            updateDateControl(mPeriodType, mDate);
            mHourSpinner = (NumberPicker) mView.findViewById(R.id.np_hour);
            mHourSpinner.setMaxValue(23);
            mHourSpinner.setMinValue(0);
            mHourSpinner.setValue(mHour);
            mMinuteSpinner = (NumberPicker) mView.findViewById(R.id.np_minute);
            mMinuteSpinner.setMaxValue(59);
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setValue(mMinute);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(getString(R.string.noti_alarm));
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        mRg.setOnCheckedChangeListener(this);
        mDateSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Shifts mDate by the distance scrolled, then rebuilds the labels around the new
                // date and recentres the spinner on 3. For example, scrolling from 3 to 4 moves
                // mDate one day forward, and the spinner shows 3 again with every label moved on
                // by one day.
                mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                mYear = mDate.get(Calendar.YEAR);
                mMonth = mDate.get(Calendar.MONTH) + 1;
                mDay = mDate.get(Calendar.DAY_OF_MONTH);
                updateDateControl(mPeriodType, mDate);
            }
        });
        mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Only the cached field changes here; mDate keeps its earlier time of day.
                mHour = mHourSpinner.getValue();
            }
        });
        mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mMinute = mMinuteSpinner.getValue();
            }
        });
    }

    @Override
    public void initData() {
        if (planId != -1) {
            isAdded = true;
            // This path expects both the plan and its alarm to be found for planId. The plan
            // supplies the title and seqNo, and the alarm supplies the repeat type and the time.
            Plan mPlan = PlanController.getInstance().getPlanByPlanId(planId);
            PlanAlarm mPlanAlarm = StoreController.getInstance().getPlanAlarm(planId);
            mSeqNo = mPlan.getSeqNo();
            etTitle.setText(mPlan.getPlanName());
            mPeriodType = mPlanAlarm.getCycleType();
            // Reflects the loaded repeat type in the radio group; a code outside 0, 2, 3 and 4
            // leaves no button checked.
            switch (mPeriodType) {
                case 2:
                    mRbMonth.setChecked(true);
                    break;
                case 3:
                    mRbWeek.setChecked(true);
                    break;
                case 4:
                    mRbDay.setChecked(true);
                    break;
                case 0:
                    mRbNoRepeat.setChecked(true);
                    break;

            }
            //确认弹出的日期，小时，分钟
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mPlanAlarm.getTime());
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mWeekday = calendar.get(Calendar.DAY_OF_WEEK);
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            mDate.set(mYear, mMonth - 1, mDay, mHour, mMinute);
            updateDateControl(mPeriodType, mDate);
            mHourSpinner.setValue(mHour);
            mMinuteSpinner.setValue(mMinute);
        } else {
            // A new reminder takes the current time as its seqNo, while editing keeps the plan's
            // stored value, so the delete-and-re-add on save keeps the same seqNo.
            mSeqNo = System.currentTimeMillis();
            isAdded = false;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            mDate.set(mYear, mMonth - 1, mDay, mHour, mMinute);
            updateDateControl(mPeriodType, mDate);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                handleFinishEvent();
                MobclickAgent.onEvent(getActivity(), "home_add_alarm_confirm");
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_no_repeat:
                mPeriodType = 0;
                // No-repeat, weekly and monthly show all three pickers and relabel the dates in
                // their own format. Daily hides the date picker and leaves the old labels in
                // place.
                mDateSpinner.setVisibility(View.VISIBLE);
                mHourSpinner.setVisibility(View.VISIBLE);
                mMinuteSpinner.setVisibility(View.VISIBLE);
                updateDateControl(mPeriodType, mDate);
                break;
            case R.id.rb_repeat_day:
                mPeriodType = 4;
                mDateSpinner.setVisibility(View.GONE);
                mHourSpinner.setVisibility(View.VISIBLE);
                mMinuteSpinner.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_repeat_week:
                mPeriodType = 3;
                mDateSpinner.setVisibility(View.VISIBLE);
                mHourSpinner.setVisibility(View.VISIBLE);
                mMinuteSpinner.setVisibility(View.VISIBLE);
                updateDateControl(mPeriodType, mDate);
                break;
            case R.id.rb_repeat_month:
                mPeriodType = 2;
                mDateSpinner.setVisibility(View.VISIBLE);
                mHourSpinner.setVisibility(View.VISIBLE);
                mMinuteSpinner.setVisibility(View.VISIBLE);
                updateDateControl(mPeriodType, mDate);
                break;
        }
    }


    /**
     * Saves only when the trimmed title is non-empty. Weekly reminders first move the chosen date
     * to its next occurrence, and one-time reminders are rejected unless they lie in the future.
     * In both branches an existing plan is deleted and re-added with the same planId and seqNo,
     * then the change is posted and the activity closes.
     */
    private void handleFinishEvent() {
        if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
            if (mPeriodType == 3) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                calendar.set(Calendar.HOUR_OF_DAY, mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                // For a weekly reminder only the weekday of the picked date is used.
                int desWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
                Calendar today = Calendar.getInstance();
                int currWeekDay = today.get(Calendar.DAY_OF_WEEK);
                long futureTime = System.currentTimeMillis();
                // Finds the next date with that weekday, counting from today. For example, if
                // today is Wednesday (4), picking Friday (6) gives now + 2 days, while picking
                // Monday (2) gives now − 2 days + 1 week, the coming Monday. Picking the same
                // weekday gives today.
                if (desWeekDay >= currWeekDay) {
                    futureTime = futureTime + PlanController.getInstance().DAY * (desWeekDay - currWeekDay);
                } else {
                    futureTime = futureTime - PlanController.getInstance().DAY * (currWeekDay - desWeekDay);
                    futureTime = futureTime + PlanController.getInstance().WEEK;
                }
                Calendar futureDate = Calendar.getInstance();
                futureDate.setTimeInMillis(futureTime);
                // Only the date is replaced; mHour and mMinute stay as picked.
                mYear = futureDate.get(Calendar.YEAR);
                mMonth = futureDate.get(Calendar.MONTH) + 1;
                mDay = futureDate.get(Calendar.DAY_OF_MONTH);

                if (planId == -1) {
                    planId = PlanController.getInstance().addRemind(getActivity(), etTitle.getText().toString().trim(), mPeriodType, mYear, mMonth, mDay, desWeekDay, mHour, mMinute, planId, mSeqNo);

                } else {
                    // Editing is done as a delete followed by an add, with the old planId passed
                    // through to addRemind.
                    PlanController.getInstance().deletePlan(getActivity(), planId);
                    planId = PlanController.getInstance().addRemind(getActivity(), etTitle.getText().toString().trim(), mPeriodType, mYear, mMonth, mDay, desWeekDay, mHour, mMinute, planId, mSeqNo);
                }
                PlanChangeEvent mPlanChangeEvent = new PlanChangeEvent();
                mPlanChangeEvent.changeType = isAdded ? 1 : 0;
                mPlanChangeEvent.planId = planId;
                EventBus.getDefault().post(mPlanChangeEvent);
                getActivity().finish();
            } else {
                if (mPeriodType == 0) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() zeroes the seconds and milliseconds, so the check uses exactly the
                    // picked minute; picking the current minute therefore counts as past.
                    calendar.clear();
                    calendar.set(Calendar.YEAR, mYear);
                    calendar.set(Calendar.MONTH, mMonth - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, mDay);
                    calendar.set(Calendar.HOUR_OF_DAY, mHour);
                    calendar.set(Calendar.MINUTE, mMinute);
                    if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                        ToastUtils.showShort(getActivity(), R.string.count_down_past_time);
                        return;
                    }
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                // This calendar keeps the current time of day, but only DAY_OF_WEEK is read from
                // it.
                int desWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
                mWeekday = desWeekDay;
                if (planId == -1) {
                    planId = PlanController.getInstance().addRemind(getActivity(), etTitle.getText().toString().trim(), mPeriodType, mYear, mMonth, mDay, mWeekday, mHour, mMinute, planId, mSeqNo);
                } else {
                    PlanController.getInstance().deletePlan(getActivity(), planId);
                    planId = PlanController.getInstance().addRemind(getActivity(), etTitle.getText().toString().trim(), mPeriodType, mYear, mMonth, mDay, mWeekday, mHour, mMinute, planId, mSeqNo);
                }
                PlanChangeEvent mPlanChangeEvent = new PlanChangeEvent();
                mPlanChangeEvent.changeType = isAdded ? 1 : 0;
                mPlanChangeEvent.planId = planId;
                EventBus.getDefault().post(mPlanChangeEvent);
                getActivity().finish();
            }
        } else {
            // An empty or whitespace-only title stops the save.
            ToastUtils.showShort(getActivity(), R.string.remaind_name_null);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills the seven labels with the dates from three days before to three days after date, then
     * selects position 3 so that date sits in the middle. The copy starts four days back because
     * each loop step adds a day before formatting. For periodType 4 no branch matches, so the
     * previous labels are shown again.
     */
    private void updateDateControl(int periodType, Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTimeInMillis());
        cal.add(Calendar.DAY_OF_YEAR, -4);
        mDateSpinner.setDisplayedValues(null);
        if (periodType == 0) {
            for (int i = 0; i < 7; ++i) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                mDateDisplayValues[i] = (String) DateFormat.format("MM.dd EEEE", cal);
            }
        } else if (periodType == 3) {
            for (int i = 0; i < 7; ++i) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                mDateDisplayValues[i] = (String) DateFormat.format("EEEE", cal);
            }
        } else if (periodType == 2) {
            for (int i = 0; i < 7; ++i) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                mDateDisplayValues[i] = (String) DateFormat.format("dd日 EEEE", cal);
            }
        }
        mDateSpinner.setDisplayedValues(mDateDisplayValues);
        mDateSpinner.setValue(3);
        mDateSpinner.invalidate();// 刷新

    }

}
