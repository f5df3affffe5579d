/*
 * Shows a plan's name, a repeat label and the clock time of its stored alarm, which is fetched
 * through StoreController by plan id and read through a Calendar. The date label depends on the
 * alarm's cycle type, while the time line is formatted the same way for every type.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;

import java.util.Calendar;

/**
 * @desc 自定义提醒计划
 */
public class PlanCustomRemindViewHolder extends RecyclerView.ViewHolder {

    private final TextView mPlanName;
    private final TextView mDate;
    private final TextView mTime;
    private int periodType;

    public PlanCustomRemindViewHolder(View itemView, TextView planName, TextView date, TextView time) {
        super(itemView);
        mPlanName = planName;
        mDate = date;
        mTime = time;
    }

    public static PlanCustomRemindViewHolder newInstance(View parent) {
        TextView planName = (TextView)parent.findViewById(R.id.tv_plan_name);
        TextView date = (TextView)parent.findViewById(R.id.tv_date);
        TextView time = (TextView)parent.findViewById(R.id.tv_time);
        return new PlanCustomRemindViewHolder(parent,planName,date,time);
    }

    public void setItemContent(Plan plan) {
        long planId = plan.getPlanId();
        PlanAlarm alarm = StoreController.getInstance().getPlanAlarm(planId);
        int periodType = alarm.getCycleType();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTime());
        mPlanName.setText(plan.getPlanName());
        // 0: 不重复, 4: 每天, 3: 每周, 2: 每月
        if(periodType == 0){
            // A non-repeating alarm shows the string DateUtils builds from the alarm's millisecond
            // time.
            mDate.setText(DateUtils.getYearToDayTimeStr(alarm.getTime()));
        } else if(periodType == 4){
            mDate.setText("每天");
        } else if(periodType == 3){
            // Weekly alarms name the weekday of the stored date, mapped from Calendar.DAY_OF_WEEK
            // by DateUtils; monthly alarms name the stored day of month.
            String week = DateUtils.getWeekByDate(calendar.get(Calendar.DAY_OF_WEEK));
            mDate.setText("每"+week);
        } else if(periodType == 2){
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mDate.setText("每月"+mDay+"日");
        }

        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        // Hours and minutes below ten get a leading zero, so 9:05 in 24-hour form is shown as
        // 09:05.
        String mHourStr = mHour<10?"0"+mHour:""+mHour;
        String mMinStr = mMinute<10?"0"+mMinute:""+mMinute;
        mTime.setText(mHourStr+":"+mMinStr);

    }
}
