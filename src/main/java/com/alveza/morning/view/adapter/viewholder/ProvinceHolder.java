/*
 * Binds an Area's province name into a list row's text view and exposes that same view through
 * getProvince.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Area;

public class ProvinceHolder extends RecyclerView.ViewHolder {

    private TextView mProvince;

    public ProvinceHolder(View itemView,TextView province) {
        super(itemView);
        mProvince = province;
    }

    public static ProvinceHolder newInstance(View parent) {
        TextView province = (TextView)parent.findViewById(R.id.area_province);
        return new ProvinceHolder(parent,province);
    }


    public void setItemContent(Area area){
        mProvince.setText(area.getProvinceName());
    }

    /**
     * Returns the TextView that setItemContent fills, not the whole row.
     */
    public View getProvince(){
        return  mProvince;
    }

}
