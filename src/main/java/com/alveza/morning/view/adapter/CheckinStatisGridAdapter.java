/*
 * Fills a check-in calendar grid with one cell per CheckinStatisItem, showing the day number and a
 * check mark on past days that succeeded. Cells whose day is 0 or less stay in the grid but are
 * invisible, keeping their slot; future days get a separate text colour and no mark. Cell views
 * are recycled through a Holder kept in each view's tag.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.CheckinStatisItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡统计日历格子
 */
public class CheckinStatisGridAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Never null: setItems swaps in an empty list for null.
     */
    protected List<CheckinStatisItem> mItems = new ArrayList<>();

    public CheckinStatisGridAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list itself and does not call notifyDataSetChanged; the caller must
     * refresh the grid.
     */
    public void setItems(List<CheckinStatisItem> items) {
        mItems = items != null ? items : new ArrayList<CheckinStatisItem>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CheckinStatisItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckinStatisItem item = mItems.get(position);
        Holder holder;
        // Inflates only when no recycled view is offered; otherwise the Holder is taken from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkin_statis, parent, false);
            holder = new Holder();
            holder.mTvDay = (TextView) convertView.findViewById(R.id.tv_checkin_statis_day);
            holder.mIvCheck = (ImageView) convertView.findViewById(R.id.iv_checkin_statis_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        int day = item.getDay();
        // e.g. a day of 0 is a placeholder: INVISIBLE keeps its slot so later days stay in their
        // columns.
        if (day > 0) {
            // A recycled view may have been a hidden placeholder, so visibility is reset on every
            // bind.
            convertView.setVisibility(View.VISIBLE);
            holder.mTvDay.setText("" + day);
            // Future is checked first, so a future day never shows the mark even if flagged as
            // succeeded.
            if (item.isFuture()) {
                holder.mTvDay.setTextColor(Color.parseColor("#BBBBBB"));
                // INVISIBLE rather than GONE keeps the cell the same size with or without the
                // mark.
                holder.mIvCheck.setVisibility(View.INVISIBLE);
            } else {
                holder.mTvDay.setTextColor(Color.parseColor("#333333"));
                if (item.isCheckSucceed()) {
                    // Set on every bind as well, since the view may come from another cell.
                    holder.mIvCheck.setImageResource(R.drawable.bg_selected);
                    holder.mIvCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvCheck.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs once per inflated cell.
     */
    static class Holder {
        TextView mTvDay;
        ImageView mIvCheck;
    }
}
