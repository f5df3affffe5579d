/*
 * Holds one component row: newInstance finds the tv_name TextView inside the inflated item, and
 * setItemContent writes the component's title into it each time a position is bound.
 * ComponentRecyclerAdapter creates it through newInstance and casts each holder back to this type
 * when binding.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Component;

public class ComponentViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;

    public ComponentViewHolder(View parent, TextView tvName) {
        super(parent);
        this.tvName = tvName;
    }

    public static ComponentViewHolder newInstance(View parent) {
        TextView tvName = (TextView) parent.findViewById(R.id.tv_name);
        return new ComponentViewHolder(parent, tvName);
    }

    public void setItemContent(Component component) {
        tvName.setText(component.getTitle());
    }
}
