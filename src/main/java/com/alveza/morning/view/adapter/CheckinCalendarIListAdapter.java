/*
 * Shows check-in history as one row per month, each with a month label and a non-scrolling grid of
 * that month's statistics items. The plan id set at construction picks the grid adapter for every
 * row. DRINK plans get DrinkStatisGridAdapter and all other plans get CheckinStatisGridAdapter. As
 * with the other adapters, setItems adopts the given list and null clears the current one.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.CheckinCalendarItem;
import com.alveza.morning.customview.NoScrollGridView;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CheckinCalendarIListAdapter extends MyBaseAdapter<CheckinCalendarItem> {
    private Context mContext;
    private List<CheckinCalendarItem> mItems = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime, so every month row uses the same kind of grid.
     */
    private long mPlanId;

    public CheckinCalendarIListAdapter(Context context, long planId) {
        mContext = context;
        mPlanId = planId;
    }

    public void setItems(List<CheckinCalendarItem> items) {
        if (items == null) {
            mItems.clear();
        } else {
            mItems = items;
        }
    }

    public void addItems(List<CheckinCalendarItem> items) {
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(CheckinCalendarItem item) {
        // Null items are skipped so getView never binds a null month.
        if (item != null) {
            mItems.add(item);
        }
    }

    @Override
    public List<CheckinCalendarItem> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CheckinCalendarItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        final CheckinCalendarItem item = mItems.get(position);
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_checkin_calendar, null);
            holder = new Holder();
            holder.mTvMonth = (TextView) view.findViewById(R.id.tv_month);
            holder.mGridView = (NoScrollGridView) view.findViewById(R.id.grid_view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // The label is the year and month values as returned, each followed by its Chinese unit
        // character.
        holder.mTvMonth.setText(item.getYear() + "年" + item.getMonth() + "月");

        // A fresh grid adapter is built on every bind, including recycled rows, so no grid data
        // carries over from a previous month.
        CheckinStatisGridAdapter adapter;
        // plan id 2 uses the drink statistics grid
        if (mPlanId == Plan.PlanId.DRINK){
            // The drink adapter is assigned to a CheckinStatisGridAdapter variable, so it must be
            // that class or a subclass of it.
            adapter = new DrinkStatisGridAdapter(mContext);
        }else {
            adapter = new CheckinStatisGridAdapter(mContext);
        }

        adapter.setItems(item.getCheckinStatisItemList());
        holder.mGridView.setAdapter(adapter);

        return view;
    }

    static class Holder {
        public TextView mTvMonth;
        public NoScrollGridView mGridView;
    }
}
