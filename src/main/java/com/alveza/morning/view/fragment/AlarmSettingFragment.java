/*
 * Builds an alarm-setting screen for one plan and turns what the user picks into a Plan with its
 * PlanMusic. onCreateView inflates the layout once, fills the hour and minute pickers, selects a
 * default time and wires the listeners. initData then loads a saved PlanModel into the widgets
 * when the plan was already added, and picks a voice. The hour, min and duration fields are kept
 * current by picker and radio callbacks, and mVoice is replaced by VoiceEvent. getPlan reads all
 * of that state into a PlanModel and copies it onto a Plan, which the base class uses when the
 * right button is pressed.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Voice;
import com.alveza.morning.controller.event.VoiceEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.activity.VoiceActivity;
import com.alveza.morning.view.viewmodel.PlanModel;
import com.alveza.morning.view.widget.CheckSwitchButton;
import com.alveza.morning.view.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class AlarmSettingFragment extends BasePlanSettingFragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener, View.OnTouchListener{
    private static final String TAG = AlarmSettingFragment.class.getSimpleName();

    /**
     * Never read or written in this class; the added state that is checked is the base class's
     * mAdded.
     */
    private boolean isAdded;
    private RelativeLayout parent;
    private CheckSwitchButton mSwitch;

    PickerView hourPicker;
    PickerView minPicker;
    private RadioGroup radioGroup;
    private RadioButton r1, r2, r3, r4, r5;
    private CheckBox sun, mon, tue, wen, thu, fri, sat;
    private TextView tvSwitchable;

    //data
    protected String hour, min;
    /**
     * Minutes of playback as picked by the radio group, 1 to 5; getPlan multiplies it by
     * PlanController's MIN before storing it.
     */
    private int duration = 1;  // default 1;

    // 声音相关
    protected TextView mTvVoiceName;
    /**
     * Voice that will be saved with the plan; getPlanModel and the voice button call its methods,
     * so it must be set by initData or a VoiceEvent first.
     */
    protected Voice mVoice;

    // 添加闹钟的声音相关
    private PlanMusic mPlanMusic;

    private PlanModel planModel;
    private ScrollView scrollView;
    private View mRlVoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored music is only looked up when the base class supplied a plan, so mPlanMusic
        // stays null for a new alarm.
        if( this.mPlan != null ){
            mPlanMusic = PlanController.getInstance().getPlanMusic(mPlanId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused, so returning to this fragment
        // keeps the widgets and their state.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_morning_setting_layout, null);
            parent = (RelativeLayout) mView.findViewById(R.id.ll_parent);

            mSwitch = (CheckSwitchButton) mView.findViewById(R.id.swith_plan);
            // A new alarm starts enabled; refreshView later overrides this with the saved value.
            mSwitch.setChecked(true);

            hourPicker = (PickerView) mView.findViewById(R.id.minute_pv);
            minPicker = (PickerView) mView.findViewById(R.id.second_pv);

            radioGroup = (RadioGroup) mView.findViewById(R.id.rg_plan_duration);

            r1 = (RadioButton) mView.findViewById(R.id.rb_plan_duration_1);
            r2 = (RadioButton) mView.findViewById(R.id.rb_plan_duration_2);
            r3 = (RadioButton) mView.findViewById(R.id.rb_plan_duration_3);
            r4 = (RadioButton) mView.findViewById(R.id.rb_plan_duration_4);
            r5 = (RadioButton) mView.findViewById(R.id.rb_plan_duration_5);

            sun = (CheckBox) mView.findViewById(R.id.cb_plan_period_0);
            mon = (CheckBox) mView.findViewById(R.id.cb_plan_period_1);
            tue = (CheckBox) mView.findViewById(R.id.cb_plan_period_2);
            wen = (CheckBox) mView.findViewById(R.id.cb_plan_period_3);
            thu = (CheckBox) mView.findViewById(R.id.cb_plan_period_4);
            fri = (CheckBox) mView.findViewById(R.id.cb_plan_period_5);
            sat = (CheckBox) mView.findViewById(R.id.cb_plan_period_6);

            mTvVoiceName = (TextView) mView.findViewById(R.id.tv_voicename_plan);
            mRlVoice = mView.findViewById(R.id.btn_voice_setting);
            scrollView = (ScrollView) mView.findViewById(R.id.scrollView_notification);
            tvSwitchable = (TextView) mView.findViewById(R.id.tv_name_notification);
            tvSwitchable.setText(getString(R.string.alarm_is_on));

            // The pickers must get their lists before initDefTime selects a value in them, so
            // these three calls keep this order.
            initTimeRange();
            initDefTime();
            initTimePickerListener();

            radioGroup.setOnCheckedChangeListener(this);
            mRlVoice.setOnClickListener(this);
            hourPicker.setOnTouchListener(this);
            minPicker.setOnTouchListener(this);

            // The base onCreateView runs only after every widget field is set.
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return mView;
    }

    /**
     * 初始化时间范围
     */
    protected void initTimeRange() {
        List<String> hours = new ArrayList<String>();
        List<String> mins = new ArrayList<String>();

        // Hours start at 05, so the hour picker offers 19 values, "05" to "23", and earlier times
        // cannot be chosen.
        for (int i = 5; i < 24; i++) {
            // Values are padded to two digits, for example 7 becomes "07", so they match the
            // strings that initDefTime and refreshView select.
            hours.add(i < 10 ? "0" + i : "" + i);
        }

        for (int i = 0; i < 60; i++) {
            mins.add(i < 10 ? "0" + i : "" + i);
        }

        hourPicker.setData(hours);
        minPicker.setData(mins);

    }

    /**
     * 初始化时间选择事件
     */
    protected void initTimePickerListener() {
        hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // hour and min change only through these callbacks, initDefTime or refreshView;
                // getPlanModel reads them as they are.
                hour = text;
            }
        });

        minPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min = text;
            }
        });
    }

    protected void initDefTime() {
        // The default "12" and "00" lie inside the ranges built by initTimeRange.
        hour = "12";
        min = "00";

        hourPicker.setSelected(hour);
        minPicker.setSelected(min);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(mPlanName + "闹钟设置");
        // The right button is handled by onClick, which passes it on to the base class.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);

        mBtnLeft.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // An already added plan is loaded back into the widgets; a new one only gets the default
        // voice.
        if (mAdded) {
            planModel = PlanController.getInstance().getPlanModel(mPlanId);
            refreshView(planModel);
            if( mPlanMusic != null ){
                // The saved music is kept only if the store still knows its file or it is the
                // random tag; otherwise the fixed default voice is used, and only when no voice
                // was set yet.
                if (StoreController.getInstance().getFileInfoByFileName(mPlanMusic.getName()) != null || mPlanMusic.getName().equals(getString(R.string.tag_random))) {
                    mVoice = new Voice(mPlanMusic.getName(), mPlanMusic.getType());
                    mTvVoiceName.setText(mPlanMusic.getName());
                } else {
                    if (mVoice == null) {
                        mVoice = new Voice("卡农", 0);
                        mTvVoiceName.setText(mVoice.getFileName());
                    }
                }
            }
        } else {
            // Not replacing an existing mVoice keeps a voice that was already chosen through a
            // VoiceEvent.
            if (mVoice == null) {
                mVoice = new Voice("卡农", 0);
                mTvVoiceName.setText(mVoice.getFileName());
            }
        }
    }

    private void refreshView(PlanModel model) {
        // A null model leaves the defaults from onCreateView on screen.
        if (model != null) {
            hour = model.getHour();
            min = model.getMin();
            mSwitch.setChecked(model.isEnable());
            hourPicker.setSelected(hour);
            minPicker.setSelected(min);
            // setRadioCheck also updates duration, since checking a button fires onCheckedChanged
            // once the group listener from onCreateView is registered.
            setRadioCheck(model.getDuration());

            sun.setChecked(model.isSun());
            mon.setChecked(model.isMon());
            tue.setChecked(model.isTue());
            wen.setChecked(model.isWen());
            thu.setChecked(model.isThu());
            fri.setChecked(model.isFri());
            sat.setChecked(model.isSat());
            parent.requestLayout();
        }
    }

    public void onEventMainThread(VoiceEvent event) {
        // Events with no voice or an empty file name are ignored, so the current voice stays.
        if (event.voice != null && !TextUtils.isEmpty(event.voice.getFileName())) {
            mVoice = event.voice;
            mTvVoiceName.setText(mVoice.getFileName());
        }
    }

    private PlanModel getPlanModel() {
        // Snapshot of the widgets and fields at call time, with the type fixed at 0; mVoice must
        // not be null here.
        return new PlanModel(
                mPlanName,
                0,
                mPlanId,
                mSwitch.isChecked(),
                hour,
                min,
                duration,
                sun.isChecked(),
                mon.isChecked(),
                tue.isChecked(),
                wen.isChecked(),
                thu.isChecked(),
                fri.isChecked(),
                sat.isChecked(),
                mVoice.getMusicType(),
                mVoice.getFileName()
        );
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_plan_duration_1:
                duration = 1;
                break;

            case R.id.rb_plan_duration_2:
                duration = 2;
                break;

            case R.id.rb_plan_duration_3:
                duration = 3;
                break;

            case R.id.rb_plan_duration_4:
                duration = 4;
                break;

            case R.id.rb_plan_duration_5:
                duration = 5;
                break;

            // Any other id leaves duration at its last value.
            default:
                break;
        }
    }

    private void setRadioCheck(int duration) {
        switch (duration) {
            case 1:
                r1.setChecked(true);
                break;

            case 2:
                r2.setChecked(true);
                break;

            case 3:
                r3.setChecked(true);
                break;

            case 4:
                r4.setChecked(true);
                break;

            case 5:
                r5.setChecked(true);
                break;

            // A saved duration outside 1 to 5 checks no button, and duration keeps its previous
            // value.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                super.onClick(v);
                break;
            case R.id.btn_voice_setting:
                // Passes the current file name so the voice screen can start from it; this needs
                // mVoice to be set.
                VoiceActivity.launch(getActivity(), mVoice.getFileName());
                break;
            default:
                break;
        }
    }

    @Override
    protected Plan getPlan() {
        PlanModel model = getPlanModel();
        return getPlan(model );
    }

    private Plan getPlan(PlanModel model ){
        // Reuses the base class's tempPlan when present, so its other fields and its join date are
        // kept; only a new plan gets today's date.
        Plan plan = tempPlan != null ? tempPlan : new Plan();
        plan.setPlanName(mPlanName);
        plan.setPlanId(mPlanId);
        plan.setEnable(model.isEnable());
        plan.setPlanType(model.getType());
        plan.setHour(model.getHour());
        plan.setMin(model.getMin());
        plan.setJoinDate(tempPlan != null ? tempPlan.getJoinDate() : DateUtils.getDate());

        plan.setPeriod(getPlanPeriod(model.isSun(),
                model.isMon(),
                model.isTue(),
                model.isWen(),
                model.isThu(),
                model.isFri(),
                model.isSat()
        ));

        // Editing a plan changes the PlanMusic loaded in onCreate in place, which assumes one was
        // found; a new plan gets a fresh record tied to the plan and the current account's user
        // id.
        if (mAdded) {
            mPlanMusic.setType(mVoice.getMusicType());
            mPlanMusic.setDuration(duration * PlanController.getInstance().MIN);
            mPlanMusic.setName(mVoice.getFileName());
        } else {
            mPlanMusic = new PlanMusic();
            mPlanMusic.setPlanId(mPlanId);
            mPlanMusic.setUserId(AccountManager.getInstance().getAccount().getUserId());
            mPlanMusic.setDuration(duration * PlanController.getInstance().MIN);
            mPlanMusic.setName(mVoice.getFileName());
            mPlanMusic.setType(mVoice.getMusicType());
        }

        plan.setPlanMusic(mPlanMusic);
        return plan;
    }

    /**
     * Packs the days into a bitmask: bit 0 stays clear, Sunday is bit 1 and so on up to Saturday
     * at bit 7. For example Monday and Friday give 4 | 64 = 68, Sunday alone gives 2, and every
     * day gives 254.
     */
    private int getPlanPeriod(boolean sun,
                              boolean mon,
                              boolean tue,
                              boolean wen,
                              boolean thu,
                              boolean fri,
                              boolean sat
    ) {
        int[] list = new int[8];

        list[0] = 0;
        list[1] = sun ? 1 : 0;
        list[2] = mon ? 1 : 0;
        list[3] = tue ? 1 : 0;
        list[4] = wen ? 1 : 0;
        list[5] = thu ? 1 : 0;
        list[6] = fri ? 1 : 0;
        list[7] = sat ? 1 : 0;

        int period = 0;
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i] << i;
            period |= list[i];
        }

        return period;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the ScrollView from taking over a drag that starts on a picker; returning false
        // still lets the picker handle the touch itself.
        scrollView.requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
