/*
 * Lists Area entries in a RecyclerView with one row layout bound through ProvinceHolder, and
 * reports a tap on a row's province view to OnItemClickListener with that area's id and province
 * name.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Area;
import com.alveza.morning.view.adapter.viewholder.ProvinceHolder;

import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; update refills this same list in place rather than swapping it.
     */
    private List<Area> mAreas;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public ProvinceAdapter(Context mContext, List<Area> list) {
        this.mAreas = list;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int id, String province);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
        return ProvinceHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProvinceHolder vHolder = ((ProvinceHolder) holder);
        vHolder.setItemContent(mAreas.get(position));
        // A new listener is set on each bind, so a recycled holder reports only the area it was
        // bound to last.
        vHolder.getProvince().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Area area = mAreas.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(area.getId(), area.getProvinceName());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mAreas.size();
    }

    /**
     * An empty list is ignored and the current rows stay on screen; otherwise the contents are
     * replaced and the whole list is refreshed.
     */
    public void update(List<Area> areas) {
        if (areas.size() > 0) {
            mAreas.clear();
            mAreas.addAll(areas);
            notifyDataSetChanged();
        }

    }
}
