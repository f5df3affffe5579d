/*
 * Sets a sleep reminder time: the hour picker offers only 20 to 23 and the minute picker 00 to 59,
 * the start value is 22:00, and hour and min follow the pickers as the user scrolls.
 */
package com.alveza.morning.view.fragment;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.view.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class SleepSettingFragment extends NotiSettingFragment {

    @Override
    protected void initTimeRange() {
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        int i = 0;
        // Both lists hold two-digit strings, so they match the "22" and "00" passed to setSelected
        // in initDefTime; a default outside these lists would not match any entry.
        for (i = 20; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : ("" + i));
        }
        for (i = 0; i < 60; i++) {
            mins.add(i < 10 ? "0" + i : ("" + i));
        }
        hourPicker.setData(hours);
        minPicker.setData(mins);
    }

    @Override
    protected void initDefTime() {
        hour = "22";
        min = "00";
        hourPicker.setSelected(hour);
        minPicker.setSelected(min);
    }

    @Override
    protected void initTimeListener() {
        hourPicker.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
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

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("check_plan_setalarm_sleep");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("check_plan_setalarm_sleep");
    }
}
