/*
 * Shows a plan's check-in statistics: header counters (total, successful, joined days, recent
 * check-ins) and a grid of the last seven days. The plan id comes from the "plan_id" argument and
 * defaults to 1 when there are no arguments. startLoader fills both the grid and the header from
 * PlanController. The grid adapter is chosen once, when the view is inflated: a drink-specific
 * adapter for the drink plan, the plain check-in adapter otherwise. Tapping the month summary
 * opens CheckinCalendarFragment for the same plan.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckinStatisItem;
import com.alveza.morning.controller.bean.PlanStatisDto;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.adapter.CheckinStatisGridAdapter;
import com.alveza.morning.view.adapter.DrinkStatisGridAdapter;
import com.alveza.morning.view.base.BaseFragment;

import java.util.Calendar;
import java.util.List;

/**
 *打卡统计
 */
public class CheckinStatisticFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CheckinStatisticFragment.class.getName();

    private TextView mTvInsist;

    private TextView mTvTotal;

    private TextView mTvRecentlyCheckin;

    private TextView mTvMonthStatis;

    private TextView mTvMonth;

    private TextView mTvJoin;

    private GridView mGridView;

    private CheckinStatisGridAdapter mGridAdapter;

    /**
     * Default plan used when the fragment is started without arguments or without a "plan_id"
     * entry.
     */
    private long mPlanId=1l;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            mPlanId = getArguments().getLong("plan_id",1l);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its widgets are built only once and cached in mView, so the adapter choice
        // below is fixed for the fragment's lifetime.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_checkin_statistic, null);
            mTvInsist = (TextView) mView.findViewById(R.id.tv_insist);
            mTvTotal = (TextView) mView.findViewById(R.id.tv_total_checkin);
            mTvJoin = (TextView) mView.findViewById(R.id.tv_join);
            mTvRecentlyCheckin = (TextView) mView.findViewById(R.id.tv_recently_checkin);

            mGridView = (GridView) mView.findViewById(R.id.grid_view);
            mTvMonth = (TextView) mView.findViewById(R.id.tv_month);
            mTvMonthStatis = (TextView) mView.findViewById(R.id.tv_month_statis);
            mTvMonthStatis.setOnClickListener(this);

            // DrinkStatisGridAdapter is assigned to a CheckinStatisGridAdapter field, so it is
            // used through that type.
            if(mPlanId==Plan.PlanId.DRINK){
                mGridAdapter = new DrinkStatisGridAdapter(getActivity());
            }else{
                mGridAdapter = new CheckinStatisGridAdapter(getActivity());
            }

            mGridView.setAdapter(mGridAdapter);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setVisibility(View.GONE);
        setNavigationTitle(getString(R.string.title_statistic));

        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month + 1 is the current month and month is the
        // previous one. From day 7 onwards the seven-day window lies inside the current month;
        // earlier it reaches back into the previous month. For example, on day 3 with month index
        // 4, the label reads "4 - 5月".
        int month = calendar.get(Calendar.MONTH);
        if (calendar.get(Calendar.DAY_OF_MONTH)>=7) {
            mTvMonth.setText(month + 1 + "月");
        } else {
            mTvMonth.setText(month + " - " + (month + 1) + "月");
        }
    }

    @Override
    protected void startLoader() {
        // The grid is filled before the header statistics are queried; both reads run in this
        // method.
        mGridAdapter.setItems(getItems());
        mGridAdapter.notifyDataSetChanged();

        PlanStatisDto planStatisDto=PlanController.getInstance().getPlanStatis(mPlanId);
        initHeadView(planStatisDto.getCheckinTotal(),planStatisDto.getSucscheckin(),planStatisDto.getJoinedDays(),planStatisDto.getRecentlyCheckinCount());

    }

    private List<CheckinStatisItem> getItems(){

        //取得最近七天的数据
        //起始时间
        long startTime= DateUtils.getDayTimeInMillis()-518400000;
        List<CheckinStatisItem> results=PlanController.getInstance().getCheckinStatisItems(mPlanId,startTime,7);

        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;

        //加入时间
        Plan plan = PlanController.getInstance().getPlanByPlanId(mPlanId);
        long joinTime=DateUtils.getDateByStr(plan.getJoinDate()).getTime();
        // Days earlier than the plan's join time get the future flag, the same flag used for days
        // that have not happened yet.
        for (CheckinStatisItem checkinStatisItem : results) {
            if (checkinStatisItem.getDayTime() < joinTime) {
                checkinStatisItem.setIsFuture(true);
            }
        }
        return results;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_month_statis: {
                Bundle args =new Bundle();
                // Passes the same plan id on, because CheckinCalendarFragment reads "plan_id" from
                // its arguments.
                args.putLong("plan_id",mPlanId);
                ActivityUtils.startFragment(getActivity(), CheckinCalendarFragment.class.getName(),args);
            }
            break;
        }

    }

    private void initHeadView(int totalCheckin, int sucsCheckin, int joinedDay, int recentlyCheckin) {

        // Concatenating with "" turns each int into text; passing a bare int to setText would make
        // Android treat it as a string resource id.
        mTvTotal.setText("" + totalCheckin);
        mTvInsist.setText("" + sucsCheckin);
        mTvRecentlyCheckin.setText("" + recentlyCheckin);
        mTvJoin.setText("" + joinedDay);

    }
}
