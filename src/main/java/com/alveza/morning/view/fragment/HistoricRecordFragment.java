/*
 * Shows one plan's timing history as a paged list with pull-refresh and pull-load, and opens
 * record details or statistics from it. The plan id and timing category come from the fragment
 * arguments, and both stay 0 when there are none. startItemLoader clears the adapter and loads the
 * newest 20 records from PlanController. Each nextPage loads the next 20 starting at offset, and
 * the two methods keep offset in step. The list view and adapter are created lazily and cached.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.HistoricSecRecordItem;
import com.alveza.morning.controller.bean.TimingRecordHis;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.adapter.HistoricRecordListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时历史记录
 */
public class HistoricRecordFragment extends BaseListFragment<HistoricSecRecordItem>
        implements View.OnClickListener {
    private static final String TAG = HistoricRecordFragment.class.getSimpleName();
    private static final int DEFAULT_ITEM_NUMBER = 20;//每次加载数据的大小
    private long mPlanId;
    private long uid;
    private int timingcat;
    /**
     * Position of the next record nextPage fetches: 20 after the first load, 40 after one
     * nextPage.
     */
    private int offset = DEFAULT_ITEM_NUMBER;
    /**
     * Count reported by the last query; below 20 it is treated as the last page and pull-load is
     * switched off.
     */
    private int recordNum = DEFAULT_ITEM_NUMBER;//记录的大小
    private boolean hasRefresh;


    public HistoricRecordFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlanId = getArguments().getLong("plan_id");
            timingcat = getArguments().getInt("timingcat_type");
        }
        uid = AccountManager.getInstance().getAccount().getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and reused on later calls. mView must be set before
        // getListView runs, because getListView looks up the list inside it. The adapter is
        // attached before the base class runs.
        if (mView == null) {
            mView = inflater.inflate(getFragmentLayoutId(), null);
            getListView().setAdapter(getListAdapter());
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    protected int getFragmentLayoutId() {
        return R.layout.fragment_historic_record_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle.setText("历史记录");
        mBtnRight.setText("统计");
        mBtnRight.setOnClickListener(this);
    }

    @Override
    protected void startItemLoader() {
        super.startItemLoader();
        getListAdapter().clearItems();
        // Resets paging so the next nextPage reads from record 20; this query always starts at 0.
        offset = DEFAULT_ITEM_NUMBER;
        List<HistoricSecRecordItem> items = new ArrayList<>();
        TimingRecordHis timingRecordHis = PlanController.getInstance().getNewestHisSecRecordItemList(mPlanId, timingcat, 0, DEFAULT_ITEM_NUMBER);
        recordNum = timingRecordHis.getRecordNum();
        List<HistoricSecRecordItem> historicSecRecordItemList = timingRecordHis.getHistoricSecRecordItemList();

        if (historicSecRecordItemList != null && !historicSecRecordItemList.isEmpty()) {
            for (HistoricSecRecordItem historicSecRecordItem : historicSecRecordItemList) {
                items.add(historicSecRecordItem);
            }
        }
        // When the base reports page 0 the items replace the list; otherwise they are appended.
        if (getCurrPage() == 0) {
            getListAdapter().setItems(items);
        } else {
            getListAdapter().addItems(items);
        }
        getListAdapter().notifyDataSetChanged();
        // For example, a query reporting 7 records disables pull-load; 20 or more leaves it
        // enabled so nextPage can run.
        if (recordNum < DEFAULT_ITEM_NUMBER) {
            setLoadMore(false);
            getListView().setPullLoadEnable(false);
        } else {
            getListView().setPullLoadEnable(true);
            setLoadMore(true);
        }

    }

    @Override
    protected XListView getListView() {
        // The list is configured once: pull-load off until a load reports a full page,
        // pull-refresh on, and this fragment as the listener for both.
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            ((XListView) mListView).setPullLoadEnable(false);
            ((XListView) mListView).setPullRefreshEnable(true);
            ((XListView) mListView).setXListViewListener(this);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions include header rows, so the header count is subtracted to
                    // get the adapter index; with one header, position 1 is item 0. Only items of
                    // type 1 open RecordDetailFragment, with that record's creation time and
                    // timing. Other items do nothing.
                    int i=position-mListView.getHeaderViewsCount();
                    HistoricSecRecordItem historicSecRecordItem = getListAdapter().getItem(i);
                    if (historicSecRecordItem != null && historicSecRecordItem.getType() == 1) {
                        Bundle bundle= new Bundle();
                        bundle.putLong("plan_id",mPlanId);
                        bundle.putInt("timingcat_type", timingcat);
                        long createTime = historicSecRecordItem.getSecondsRecord().getCreate_at();
                        bundle.putLong("his_record_create_time",createTime);
                        long duration = historicSecRecordItem.getSecondsRecord().getTiming();
                        bundle.putLong("his_record_duration",duration);
                        ActivityUtils.startFragment(getActivity(),
                                                RecordDetailFragment.class.getName(),
                                                bundle);
                    }

                }
            });
        }
        return (XListView) mListView;
    }


    @Override
    protected HistoricRecordListAdapter getListAdapter() {
        if (mListAdapter == null) {
            // The adapter is built with timingcat, so the arguments must already be read; onCreate
            // runs before any view is made.
            mListAdapter = new HistoricRecordListAdapter(getActivity(), timingcat);
        }
        return (HistoricRecordListAdapter) mListAdapter;
    }



    @Override
    protected void nextPage() {
        super.nextPage();
        List<HistoricSecRecordItem> items = new ArrayList<>();
        TimingRecordHis timingRecordHis = PlanController.getInstance().getNewestHisSecRecordItemList(mPlanId, timingcat, offset, DEFAULT_ITEM_NUMBER);
        // offset advances right after the query, so a second nextPage asks from offset 40.
        offset += DEFAULT_ITEM_NUMBER;
        recordNum = timingRecordHis.getRecordNum();
        List<HistoricSecRecordItem> historicSecRecordItemList = timingRecordHis.getHistoricSecRecordItemList();
        if (historicSecRecordItemList != null && !historicSecRecordItemList.isEmpty()) {
            for (HistoricSecRecordItem historicSecRecordItem : historicSecRecordItemList) {
                items.add(historicSecRecordItem);
            }
        }
        if (getCurrPage() == 0) {
            getListAdapter().setItems(items);
        } else {
            getListAdapter().addItems(items);
        }
        getListAdapter().notifyDataSetChanged();
        if (recordNum < DEFAULT_ITEM_NUMBER) {
            setLoadMore(false);
            getListView().setPullLoadEnable(false);
        } else {
            getListView().setPullLoadEnable(true);
            setLoadMore(true);
        }

    }

    @Override
    public void onRefresh() {
         super.onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right button, labelled in onViewCreated, opens StatisticFragment for the same
            // plan id and timing category.
            case R.id.btn_right:
                Bundle bundle = new Bundle();
                bundle.putLong("plan_id", mPlanId);
                bundle.putInt("timingcat_type", timingcat);
                ActivityUtils.startFragment(getActivity(),
                                        StatisticFragment.class.getName(),
                                        bundle);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
