/*
 * Binds one area row in a RecyclerView list: newInstance looks up the city TextView inside the
 * inflated item view, and setItemContent copies the area's city name into it on each bind.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Area;

public class CityHolder extends RecyclerView.ViewHolder {

    private TextView mCity;

    public CityHolder(View itemView, TextView city) {
        super(itemView);
        mCity = city;
    }

    public static CityHolder newInstance(View parent) {
        TextView city = (TextView) parent.findViewById(R.id.area_city);
        return new CityHolder(parent, city);
    }

    public void setItemContent(Area area) {
        mCity.setText(area.getCityName());
    }

    /**
     * Returns the city TextView typed as a plain View, not the item's root view.
     */
    public View getCity() {
        return mCity;
    }
}
