/*
 * Backs a list of notification options, each row showing a time, an optional description with a
 * divider line, and an on/off switch. The adapter itself listens to every row's switch. The switch
 * carries its row's Holder as its tag, and the holder's position is refreshed on each bind. A
 * toggle is therefore reported to the outer listener with the position of the item the row
 * currently shows.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.pojo.NotificationOption;
import com.alveza.morning.view.base.MyBaseAdapter;
import com.alveza.morning.view.widget.CheckSwitchButton;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptionListAdapter extends MyBaseAdapter<NotificationOption> implements CompoundButton.OnCheckedChangeListener{

    private List<NotificationOption> mItems = new ArrayList<NotificationOption>(0);
    private Context mContext;

    /**
     * Receives the switch, its new state and the list position of the toggled row.
     */
    public interface OnItemCheckedChangeListener {
        public void onItemCheckedChange(final CompoundButton buttonView, final boolean isChecked, int position);
    }

    private OnItemCheckedChangeListener onItemCheckedChangeListener;

    public NotificationOptionListAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckChangeListener) {
        this.onItemCheckedChangeListener = onItemCheckChangeListener;
    }

    /**
     * Stores the caller's list object itself; null empties the current list instead.
     */
    @Override
    public void setItems(List<NotificationOption> items) {
        if (items != null) {
            mItems = items;
        } else if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Null or empty input is ignored.
     */
    @Override
    public void addItems(List<NotificationOption> items) {
        if (items != null && !items.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<NotificationOption>();
            }

            mItems.addAll(items);
        }
    }

    @Override
    public void addItem(NotificationOption item) {
        if (item != null) {
            if (mItems == null) {
                mItems = new ArrayList<NotificationOption>();
            }
            mItems.add(item);
        }

    }

    @Override
    public List<NotificationOption> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public NotificationOption getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reads the list directly, so position must be a valid index of a non-null list.
        NotificationOption item = mItems.get(position);
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_notification_item_layout,null);
            holder.tvTime = (TextView)view.findViewById(R.id.tv_time);
            holder.tvDesc = (TextView)view.findViewById(R.id.tv_desc);
            holder.mSwitch = (CheckSwitchButton)view.findViewById(R.id.swith);
            holder.line = view.findViewById(R.id.line);
            view.setTag(holder);

            // The switch is tagged with the holder so onCheckedChanged can find the row's current
            // position.
            holder.mSwitch.setTag(holder);
            holder.mSwitch.setOnCheckedChangeListener(this);
        } else {
            holder = (Holder)view.getTag();
        }

        holder.position = position;
        // The switch state is set on every bind because recycled rows still hold the previous
        // item's state.
        holder.mSwitch.setChecked(item.isSwitchOn());
        holder.tvTime.setText(item.getTime());
        // The divider and description appear only for a non-empty description; otherwise both are
        // hidden so a recycled row does not show old text.
        if (item.getDesc() != null && item.getDesc().length() > 0) {
            holder.line.setVisibility(View.VISIBLE);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(item.getDesc());
        } else {
            holder.line.setVisibility(View.GONE);
            holder.tvDesc.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Holder holder = (Holder)compoundButton.getTag();
        int position = holder.position;
        if (onItemCheckedChangeListener != null) {
            onItemCheckedChangeListener.onItemCheckedChange(compoundButton,isChecked,position);
        }
    }

    static final class Holder {
        int position;
        TextView tvTime;
        TextView tvDesc;
        CheckSwitchButton mSwitch;
        View line;
    }
}
