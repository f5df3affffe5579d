/*
 * Builds a month-by-month check-in calendar for one plan, covering every month from the plan's
 * join month through the current month. The data is loaded on a background thread started in
 * onCreate, while the list view is inflated separately on the main thread. The two boolean flags
 * let whichever side finishes second hand the list to the adapter: the loader posts to the main
 * handler if the view already exists, otherwise onViewCreated fills the adapter itself. Days after
 * today in the current month, and days before the join day in the join month, get the future flag.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckinCalendarItem;
import com.alveza.morning.controller.bean.CheckinStatisItem;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.view.adapter.CheckinCalendarIListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckinCalendarFragment extends BaseListFragment<CheckinCalendarItem> {

    /**
     * Set by the loader thread once mCheckinCalendarItemList is ready; onViewCreated reads it to
     * decide whether it must fill the adapter itself.
     */
    private boolean mLoaded = false;

    /**
     * Set in onViewCreated; the loader thread reads it to decide whether to post the adapter
     * update to the main thread.
     */
    private boolean mViewCreated = false;

    private List<CheckinCalendarItem> mCheckinCalendarItemList;

    /**
     * Read from the "plan_id" argument, so the fragment must be started with a Bundle carrying it;
     * getArguments() returning null would fail here.
     */
    private long mPlanId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlanId = getArguments().getLong("plan_id");


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Calendar.MONTH is zero-based, which is why one is added below to match the 1–12
                // months stored in the items.
                Calendar calendar = Calendar.getInstance();
                int theYear = calendar.get(Calendar.YEAR);

                //月份从1-12月
                int theMonth = calendar.get(Calendar.MONTH)+1;


                int theDay = calendar.get(Calendar.DATE);

                //加入日期
                Plan plan = PlanController.getInstance().getPlanByPlanId(mPlanId);
                // The join date must be a "year-month-day" string of three numeric parts;
                // otherwise the split or parseInt throws on this background thread and nothing is
                // loaded.
                String[] joinStr = plan.getJoinDate().split("-");

                int joinYear = Integer.parseInt(joinStr[0]);
                int joinMonth = Integer.parseInt(joinStr[1]);
                int joinDay = Integer.parseInt(joinStr[2]);


                //取得多少月的数据
                int num = (theYear - joinYear) * 12 + theMonth - joinMonth+1;
                // Example: joined in month 11, now month 2 of the next year gives (1)*12 + 2 - 11
                // + 1 = 4 months (11, 12, 1, 2); the +1 counts the join month itself.
                mCheckinCalendarItemList = PlanController.getInstance().getLatestCheckinCalendarItemList(mPlanId, num);


                //设置当月未来时间日期数据
                for (CheckinCalendarItem checkinCalendarItem : mCheckinCalendarItemList) {
                    if (theYear == checkinCalendarItem.getYear() && theMonth == checkinCalendarItem.getMonth()) {

                        List<CheckinStatisItem> checkinStatisItemList = checkinCalendarItem.getCheckinStatisItemList();
                        // Walks the month's days from the last one backwards, flagging every day
                        // after today and stopping at the first day not after it; this relies on
                        // the list being in ascending day order.
                        for (int i = checkinStatisItemList.size() - 1; i > -1; i--) {
                            if (checkinStatisItemList.get(i).getDay() > theDay) {
                                checkinStatisItemList.get(i).setIsFuture(true);
                            } else {
                                break;
                            }
                        }
                    }
                    if (joinYear==checkinCalendarItem.getYear()&&joinMonth==checkinCalendarItem.getMonth()) {
                        List<CheckinStatisItem> checkinStatisItemList=checkinCalendarItem.getCheckinStatisItemList();
                        // No early exit here: every day before the join day is flagged, wherever
                        // it sits in the list.
                        for (int i=checkinStatisItemList.size()-1;i>-1;i--){
                            if (checkinStatisItemList.get(i).getDay()<joinDay){
                                checkinStatisItemList.get(i).setIsFuture(true);
                            }
                        }
                    }
                }

                mLoaded = true;
                if (mViewCreated) {
                    // Adapter changes must happen on the UI thread, so the update is posted
                    // through the app's main handler rather than done here.
                    App.mainHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            getListAdapter().setItems(mCheckinCalendarItemList);
                            getListAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused, so inflating and binding the adapter
        // happen only the first time the view is created.
        if (mView == null) {
            mView = inflater.inflate(R.layout.header_listview_layout, null);
            // getListView looks the list up inside mView, so this call has to come after mView is
            // assigned.
            getListView().setAdapter(getListAdapter());
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnRight.setText("");
        mViewCreated = true;
        // The data arrived before the view existed, so it is bound here; unlike the posted path,
        // this one also scrolls to the last item, the current month.
        if (mLoaded) {

            getListAdapter().setItems(mCheckinCalendarItemList);
            getListView().setSelection(mCheckinCalendarItemList.size() - 1);
            getListAdapter().notifyDataSetChanged();
        }
    }

    private List<CheckinCalendarItem> getItems() {
        List<CheckinCalendarItem> result = new ArrayList<CheckinCalendarItem>();
        for (int i = 0; i < 12; i++) {
            CheckinCalendarItem checkinCalendarItem = new CheckinCalendarItem();
            checkinCalendarItem.setMonth(i + 1);
            List<CheckinStatisItem> checkinStatisItems = new ArrayList<CheckinStatisItem>();
            for (int j = 0; j < 30; j++) {
                CheckinStatisItem checkinStatisItem = new CheckinStatisItem();
                checkinStatisItem.setDay(j + 1);
                if (j % 2 == 0) {
                    checkinStatisItem.setIsCheckSucceed(true);
                } else {
                    checkinStatisItem.setIsCheckSucceed(false);
                }
                checkinStatisItems.add(checkinStatisItem);
            }
            checkinCalendarItem.setCheckinStatisItemList(checkinStatisItems);

            result.add(checkinCalendarItem);
        }
        return result;
    }

    /**
     * The layout must provide an XListView with id list_view, because the found view is cast to
     * it; pull-to-refresh is on, load-more is off, and this fragment receives the list callbacks.
     */
    @Override
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
        }
        return mListView;
    }

    /**
     * Created lazily with mPlanId, so it must not be requested before onCreate has read the
     * argument.
     */
    @Override
    protected MyBaseAdapter getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new CheckinCalendarIListAdapter(getActivity(), mPlanId);
        }
        return mListAdapter;
    }

}
