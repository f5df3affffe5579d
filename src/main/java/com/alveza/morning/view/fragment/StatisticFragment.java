/*
 * Shows time statistics for one plan as a bar chart plus a total, over a week, a month, a year or
 * the whole span since the plan was joined. The radio group picks the span and sets countLevel
 * with the startTime/endTime window, the prev/next buttons shift that window through resetTime,
 * and startLoader opens on the current week. Each change re-queries
 * PlanController.getPlanTimingStatis with the same plan id, level, window and timing type. It then
 * refreshes the chart, the date label from getTimeStr and the total text, so those three fields
 * must be updated before each query.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.PlanStatis;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.FormatUtil;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.BarChartView;

import java.util.Calendar;
import java.util.List;

/**
 * 查看统计页面
 */
public class StatisticFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = StatisticFragment.class.getName();

    private RadioGroup rgStatistic;
    private BarChartView mBarChartView;
    private TextView mTvTime;
    private TextView mTvTotal;


    /**
     * Span level shared by the query, the chart and the label: 0 is the whole span since joining,
     * 1 a week, 2 a month, 3 a year.
     */
    private int countLevel = 1;
    /**
     * Query window in epoch milliseconds; for a week, endTime is startTime plus 604,800,000 ms.
     */
    private long startTime = 0;
    private long endTime = 0;
    private List<BarChartView.ChartItemBean> chartItemBeanList;
    private long mPlanId;
    private Plan mPlan;
    private View mBtnPrev;
    private View mBtnNext;
    /**
     * Chooses how totals are formatted: 0 goes through getDurationStrFromTimer and any other value
     * through getDurationStrFromMin; it is also passed to the chart and the query.
     */
    private int mTimingType;

    /**
     * Computed once when the fragment is constructed, as DateUtils.getDayTimeInMillis() plus
     * 86,400,000 ms, and used as the end of the month, year and total windows; it does not advance
     * while the fragment stays open.
     */
    private long maxTime = DateUtils.getDayTimeInMillis() +  24 * 60 * 60 * 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // plan_id and timingcat_type must be present in the arguments; the plan is loaded once
        // here because the total span and its label need its join date.
        mPlanId = bundle.getLong("plan_id");
        mTimingType = bundle.getInt("timingcat_type");
        mPlan = PlanController.getInstance().getPlanByPlanId(mPlanId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and listeners are set up only on the first call; afterwards the cached view is
        // returned.
        if (mView == null){
            mView = inflater.inflate(getFragmentLayoutId(), null);
            rgStatistic = (RadioGroup) mView.findViewById(R.id.rg_statistic_content);
            rgStatistic.setOnCheckedChangeListener(this);
            mTvTime = (TextView) mView.findViewById(R.id.tv_datetime);
            mTvTotal = (TextView) mView.findViewById(R.id.tv_total_timing);
            mBarChartView = (BarChartView)mView.findViewById(R.id.bcv_timing);
            mBtnPrev = mView.findViewById(R.id.btn_prev);
            mBtnNext = mView.findViewById(R.id.btn_next);
            mBtnPrev.setOnClickListener(this);
            mBtnNext.setOnClickListener(this);
            // Here the base-class call comes after inflation and lookups, since this method has
            // already assigned mView.
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return mView;
    }

    /**
     * Protected so a subclass can supply another layout, provided it keeps the view ids looked up
     * in onCreateView.
     */
    protected int getFragmentLayoutId() {
        return R.layout.fragment_statistic_layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle.setText("统计");
        // INVISIBLE rather than GONE, so the right button keeps its space in the title bar.
        mBtnRight.setVisibility(View.INVISIBLE);
    }


    /**
     * The first load always shows the week span, whichever radio button the layout has checked.
     */
    @Override
    protected void startLoader() {
        super.startLoader();
        Calendar calendar = Calendar.getInstance();
        countLevel = 1;
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        // Hour, minute and second are zeroed, then the day of week is set to 1, which is
        // Calendar.SUNDAY, giving the start of the Sunday in the calendar's current week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        startTime = calendar.getTimeInMillis();
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int before it is added to
        // the long.
        endTime = startTime + 7 * 24 * 60 * 60 * 1000;
        mTvTime.setText(getTimeStr());

        PlanStatis planStatis = PlanController.getInstance().getPlanTimingStatis(mPlanId, countLevel, startTime, endTime, mTimingType);
        mBarChartView.setData(countLevel, planStatis.getChartItemBeanList());
        // The chart type is set only on this first load; later refreshes keep it because
        // mTimingType does not change after onCreate.
        mBarChartView.setType(mTimingType);
        if (mTimingType == 0){
            mTvTotal.setText(FormatUtil.getDurationStrFromTimer(planStatis.getTotal()));
        }else{
            mTvTotal.setText(FormatUtil.getDurationStrFromMin(planStatis.getTotal()));
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The whole span has no neighbour to page to, so prev/next are hidden for it and shown for
        // the other spans.
        if (checkedId == R.id.rb_total){
            mBtnPrev.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.GONE);
        }else{
            mBtnPrev.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        // An id not matched below leaves the level and window unchanged, and the query still
        // reruns with them.
        switch (checkedId) {
            case R.id.rb_week:
                countLevel = 1;
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                startTime = calendar.getTimeInMillis();
                endTime = startTime + 7 * 24 * 60 * 60 * 1000;
                break;
            // Month and year start at midnight on day 1, plus January for the year, and run to
            // maxTime, so the current month or year is cut off after today.
            case R.id.rb_month:
                countLevel = 2;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = calendar.getTimeInMillis();
                endTime = maxTime;
                break;
            case R.id.rb_year:
                countLevel = 3;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                startTime = calendar.getTimeInMillis();
                endTime = maxTime;
                break;
            case R.id.rb_total:
                countLevel = 0;
                // The join date string is parsed by DateUtils; the total window runs from it to
                // maxTime.
                startTime = DateUtils.getDateByStr(mPlan.getJoinDate()).getTime();
                endTime = maxTime;
                break;
        }
        PlanStatis planStatis = PlanController.getInstance().getPlanTimingStatis(mPlanId, countLevel, startTime, endTime, mTimingType);
        mBarChartView.setData(countLevel, planStatis.getChartItemBeanList());
        mTvTime.setText(getTimeStr());
        if (mTimingType == 0){
            mTvTotal.setText(FormatUtil.getDurationStrFromTimer(planStatis.getTotal()));
        }else{
            mTvTotal.setText(FormatUtil.getDurationStrFromMin(planStatis.getTotal()));
        }

    }

    /**
     * Direction codes for resetTime: any value other than NEXT moves backward in the week and year
     * cases, and any value other than PREV moves forward in the month case.
     */
    private static int PREV = 1;
    private static int NEXT = 2;
    @Override
    public void onClick(View view) {
        PlanStatis planStatis;
        switch (view.getId()){
            // Each button moves the window by one span, then repeats the query and refresh that
            // onCheckedChanged performs.
            case R.id.btn_prev:
                resetTime(PREV);
                planStatis = PlanController.getInstance().getPlanTimingStatis(mPlanId, countLevel, startTime, endTime, mTimingType);
                mBarChartView.setData(countLevel, planStatis.getChartItemBeanList());
                mTvTime.setText(getTimeStr());
                if (mTimingType == 0){
                    mTvTotal.setText(FormatUtil.getDurationStrFromTimer(planStatis.getTotal()));
                }else{
                    mTvTotal.setText(FormatUtil.getDurationStrFromMin(planStatis.getTotal()));
                }
                break;
            case R.id.btn_next:
                resetTime(NEXT);
                planStatis = PlanController.getInstance().getPlanTimingStatis(mPlanId, countLevel, startTime, endTime, mTimingType);
                mBarChartView.setData(countLevel, planStatis.getChartItemBeanList());
                mTvTime.setText(getTimeStr());
                if (mTimingType == 0){
                    mTvTotal.setText(FormatUtil.getDurationStrFromTimer(planStatis.getTotal()));
                }else{
                    mTvTotal.setText(FormatUtil.getDurationStrFromMin(planStatis.getTotal()));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shifts the window by one span in the given direction for the current countLevel; level 0
     * falls to default and leaves the window as it is.
     */
    private void resetTime(int type){
        switch (countLevel){
            case 1:
                // The long literals keep the product in long arithmetic.
                long gap = 7L * 24L * 60L * 60L * 1000L;
                startTime = type == NEXT ?  startTime + gap: startTime - gap;
                endTime = startTime + gap;
                break;
            case 2:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                int thisMonth = calendar.get(Calendar.MONTH);
                // Calendar is lenient by default, so month -1 or 12 rolls into the neighbouring
                // year; for example, stepping back from January gives December of the previous
                // year, while day 1 and the time of day carry over from startTime.
                calendar.set(Calendar.MONTH, type == PREV ? thisMonth - 1 : thisMonth + 1);
                startTime = calendar.getTimeInMillis();
                // The length comes from the new month's day count: from the first of a 30-day
                // month, endTime is startTime plus 30 × 86,400,000 ms, so a paged month runs to
                // its end rather than to maxTime.
                endTime = startTime + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60L * 60L * 1000L;
                break;
            case 3:
                // Year steps use a fixed gap of 365 × 86,400,000 ms, and endTime is one such gap
                // after the new start.
                long gap3 = 365L * 24L * 60L * 60L * 1000L;
                startTime = type == NEXT ?  startTime + gap3: startTime - gap3;
                endTime = startTime + gap3;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the header label for the current level using 年, 月 and 日 after the year, month and
     * day; it returns null for a level not listed.
     */
    private String getTimeStr() {
        String timeStr = null;
        Calendar calendar = Calendar.getInstance();
        switch (countLevel) {
            case 0:
                // Calendar months are 0-based, hence the +1; month and day are zero-padded so that
                // today can match a join date with two-digit parts.
                int month = calendar.get(Calendar.MONTH)+1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String curr = calendar.get(Calendar.YEAR) + "年"
                        + (month < 10 ? ("0" + month) : ("" + month)) + "月"
                        + (day < 10 ? ("0" + day) : ("" + day)) + "日";
                // The join date must split on '-' into at least three parts, read as year, month
                // and day; if it formats the same as today only one date is shown, otherwise the
                // label is "join-today".
                String[] joinStrs = mPlan.getJoinDate().split("-");
                String join = joinStrs[0] + "年" + joinStrs[1] + "月" + joinStrs[2] + "日";
                if (curr.equals(join)){
                    timeStr = join;
                }else {
                    timeStr = join + "-" + curr;
                }
                break;
            case 1:
                calendar.setTimeInMillis(startTime);
                int startMonth = calendar.get(Calendar.MONTH) + 1;
                int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                String startTimeStr = calendar.get(Calendar.YEAR) + "年"
                        + (startMonth < 10 ? ("0" + startMonth) : ("" + startMonth)) + "月"
                        + (startDay < 10 ? ("0" + startDay) : ("" + startDay)) + "日";

                String endTimeStr;
                // The end label uses endTime itself, the instant after the week's last day, so a
                // window starting on the 7th is labelled as ending on the 14th.
                calendar.setTimeInMillis(endTime);
                int endMonth = calendar.get(Calendar.MONTH) + 1;
                int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                // If the end falls in the same month number as the start, only the day is shown; a
                // week crossing into the next month shows month and day, and the year is never
                // repeated.
                if (endMonth == startMonth){
                    endTimeStr = (endDay < 10 ? ("0" + endDay) : ("" + endDay)) + "日";
                }else{
                    endTimeStr = (endMonth < 10 ? ("0" + endMonth) : ("" + endMonth)) + "月"
                            + (endDay < 10 ? ("0" + endDay) : ("" + endDay)) + "日";
                }
                timeStr = startTimeStr + "-" + endTimeStr;
                break;
            case 2:
                calendar.setTimeInMillis(startTime);
                // The month here is not zero-padded, unlike in the other labels.
                int thisMonth = calendar.get(Calendar.MONTH) + 1;
                timeStr = calendar.get(Calendar.YEAR) + "年" + thisMonth + "月";
                break;
            case 3:
                calendar.setTimeInMillis(startTime);
                timeStr = calendar.get(Calendar.YEAR) + "年";
                break;
            default:
                break;
        }
        return timeStr;
    }



}
