/*
 * ListView adapter showing each Component's title in one TextView row, with the add, set and clear
 * operations of MyBaseAdapter. None of these call notifyDataSetChanged, so callers refresh the
 * list themselves.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Component;
import com.alveza.morning.view.base.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划介绍页的组件列表
 */
public class ComponentListAdapter extends MyBaseAdapter<Component> {
    /**
     * Replaced by setItems with the caller's own list, so later adds and clears act on that list.
     */
    private List<Component> mItems = new ArrayList<>();
    private Context mContext;

    public ComponentListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public List<Component> getItems() {
        return mItems;
    }

    @Override
    public void addItem(Component element) {
        // Null elements are skipped so getView never meets a null item.
        if (element != null) {
            mItems.add(element);
        }
    }

    @Override
    public void setItems(List<Component> elements) {
        // Null clears the current list rather than storing null, so mItems is never null.
        if (elements != null) {
            mItems = elements;
        } else {
            // If the current list came from a caller through setItems, this also empties the
            // caller's list.
            mItems.clear();
        }
    }

    @Override
    public void addItems(List<Component> items) {
        // Null or empty input leaves the list as it is.
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
    }

    @Override
    public void clearItems() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Component getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids change when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_component, parent, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // The tag holds the TextView itself, so reuse needs no holder class.
            convertView.setTag(tvName);
        } else {
            tvName = (TextView) convertView.getTag();
        }
        tvName.setText(mItems.get(position).getTitle());
        return convertView;
    }
}
