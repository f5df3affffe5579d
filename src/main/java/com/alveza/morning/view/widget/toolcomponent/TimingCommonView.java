/*
 * A clickable tile, titled by timer type, that opens a fragment for one plan. timingcat 1 opens
 * the stopwatch fragment and any other value opens the countdown fragment. The click passes the
 * plan id and type in a Bundle, with the fragment class name, to ActivityUtils.startFragment.
 */
package com.alveza.morning.view.widget.toolcomponent;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.fragment.CountTimerFragment;
import com.alveza.morning.view.fragment.SecondsCounterFragment;

/**
 * 计划详情工具栏中的计时工具：timingcat 0 为计时器（倒计时），1 为秒表
 */
public class TimingCommonView extends LinearLayout implements View.OnClickListener {

    public static final int TIMING_CAT_COUNT_TIMER = 0;
    public static final int TIMING_CAT_SECONDS_COUNTER = 1;

    private final long mPlanId;
    private final int mTimingCat;

    public TimingCommonView(Context context, long planId, int timingcat) {
        super(context);
        mPlanId = planId;
        mTimingCat = timingcat;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Weight 1 makes tiles in a LinearLayout row share the leftover space evenly.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        // Any value other than 1 counts as the countdown timer, which matches the choice made in
        // onClick.
        title.setText(timingcat == TIMING_CAT_SECONDS_COUNTER ? "秒表" : "计时器");
        title.setTextSize(15);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // These keys have to match the ones used where the opened fragment reads its arguments.
        args.putLong("plan_id", mPlanId);
        args.putInt("timingcat_type", mTimingCat);
        String clazz = mTimingCat == TIMING_CAT_SECONDS_COUNTER
                ? SecondsCounterFragment.class.getName() : CountTimerFragment.class.getName();
        ActivityUtils.startFragment(getContext(), clazz, args);
    }
}
