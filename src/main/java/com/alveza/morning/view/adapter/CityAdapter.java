/*
 * Shows Area entries in a RecyclerView through CityHolder and reports the tapped entry's city name
 * to an optional listener. The constructor stores nothing, so rows come only from update.
 */
package com.alveza.morning.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Area;
import com.alveza.morning.view.adapter.viewholder.CityHolder;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list instance for the adapter's whole life; update clears and refills it.
     */
    private List<Area> mAreas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * 城市列表由 {@link #update(List)} 填充（cities 初始为空，province 为所属省份，仅作标识）
     */
    public CityAdapter(Context context, List<String> cities, String province) {
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String cityName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return CityHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CityHolder vHolder = (CityHolder) holder;
        vHolder.setItemContent(mAreas.get(position));
        // The click handler is set on every bind, so a recycled row reports the item it now shows.
        vHolder.getCity().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null) {
                    // The item is looked up again at tap time by the bound position.
                    onItemClickListener.onItemClick(mAreas.get(position).getCityName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAreas.size();
    }

    public void update(List<Area> areas) {
        // Null or empty input is ignored and the current rows stay, so update cannot empty the
        // list.
        if (areas != null && areas.size() > 0) {
            mAreas.clear();
            mAreas.addAll(areas);
            notifyDataSetChanged();
        }
    }
}
