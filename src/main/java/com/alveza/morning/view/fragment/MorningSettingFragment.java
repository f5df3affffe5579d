/*
 * Morning variant of the alarm settings screen. Hours are limited to 05–09, minutes run 00–59, and
 * the default time is 07:00. Each picker's listener writes its selected text straight into the
 * inherited hour and min fields. Each onResume/onPause pair marks an analytics page view.
 */
package com.alveza.morning.view.fragment;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.view.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class MorningSettingFragment extends AlarmSettingFragment {
    @Override protected void initTimeRange() {
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        // The loop gives 05, 06, 07, 08 and 09; all are below 10, so each gets a leading zero.
        for(int i = 5; i < 10; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
        }

        for(int i = 0; i < 60; i++) {
            mins.add(i < 10 ? "0" + i : "" + i);
        }

        hourPicker.setData(hours);
        minPicker.setData(mins);
    }

    @Override protected void initDefTime() {
        // The defaults must match the zero-padded labels above, or setSelected would find no
        // matching entry.
        hour = "07";
        min = "00";
        hourPicker.setSelected(hour);
        minPicker.setSelected(min);
    }

    @Override protected void initTimePickerListener() {
        hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override public void onSelect(String text) {
                hour = text;
            }
        });

        minPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override public void onSelect(String text) {
                min = text;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("check_plan_setalarm_morning");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_setalarm_morning");
    }
}
