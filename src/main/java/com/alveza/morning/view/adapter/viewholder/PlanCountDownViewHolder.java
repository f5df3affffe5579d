/*
 * Shows a plan's name and the number of days until its stored alarm, which is fetched through
 * StoreController by plan id. The alarm time goes into a Calendar that is moved forward by cycle
 * type before DateUtils.getDayDiff measures the gap; a past one-time alarm shows an expired label
 * instead of a number.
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
 * @desc 倒计时计划
 */
public class PlanCountDownViewHolder extends RecyclerView.ViewHolder {

    private final TextView mPlanName;
    private final TextView mCountdown;
    private final TextView mTvDay;

    public PlanCountDownViewHolder(View itemView, TextView planName, TextView countdown, TextView tvDay) {
        super(itemView);
        mPlanName = planName;
        mCountdown = countdown;
        mTvDay = tvDay;
    }

    public static PlanCountDownViewHolder newInstance(View parent) {
        TextView planName = (TextView)parent.findViewById(R.id.tv_plan_name);
        TextView countdown = (TextView)parent.findViewById(R.id.tv_countdown);
        TextView tvDay = (TextView)parent.findViewById(R.id.tv_day);
        return new PlanCountDownViewHolder(parent,planName,countdown,tvDay);
    }

    public void setItemContent(Plan plan) {
        long planId = plan.getPlanId();
        PlanAlarm alarm = StoreController.getInstance().getPlanAlarm(planId);

        mPlanName.setText(plan.getPlanName());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTime());

        int periodType = alarm.getCycleType();
        int dayDiff = 0;
        switch (periodType){
            //一次性闹钟
            case 0:
                // A negative difference means the one-time date has passed; the day-unit label is
                // hidden because the field then holds text, not a count.
                if(DateUtils.getDayDiff(calendar)<0){
                    mTvDay.setVisibility(View.INVISIBLE);
                    mCountdown.setText("已过期");
                }else{
                    mTvDay.setVisibility(View.VISIBLE);
                    mCountdown.setText(""+DateUtils.getDayDiff(calendar));
                }
                break;
            //年
            case 1:
                // Yearly: the month and day move to the current year, and a gap of zero or fewer
                // days moves them to next year, so a March 1 reminder checked on June 1 counts to
                // next March 1.
                calendar.set(Calendar.YEAR,DateUtils.getYear());
                dayDiff = DateUtils.getDayDiff(calendar);
                if(dayDiff<=0) {
                    calendar.set(Calendar.YEAR,DateUtils.getYear()+1);
                    dayDiff =   DateUtils.getDayDiff(calendar);
                }
                mCountdown.setText(""+dayDiff);
                break;
            //月
            case 2:
                //当前年月
                int year = DateUtils.getYear();
                int month = DateUtils.getMonth();
                //提醒的日期
                int remindDay = calendar.get(Calendar.DAY_OF_MONTH);
                int day = DateUtils.getDay();
                // Monthly: only the day of month is kept. A day later than the current day from
                // DateUtils lands in this month, otherwise in the next, and Calendar's lenient set
                // rolls a month past December into the next year. With the current day the 10th,
                // day 15 gives this month's 15th and day 5 gives next month's 5th.
                if(remindDay>day){
                    calendar.set(year,month,remindDay);
                } else {
                    calendar.set(year,month+1,remindDay);
                }
                dayDiff = DateUtils.getDayDiff(calendar);
                if(dayDiff<=0){
                    calendar.set(Calendar.MONTH,month+1);
                    dayDiff = DateUtils.getDayDiff(calendar);
                }
                mCountdown.setText(""+dayDiff);
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }
}
