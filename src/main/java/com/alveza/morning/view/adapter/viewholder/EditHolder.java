/*
 * Holds one row of an editable plan list: newInstance finds the plan-name text and the
 * click_remove view in the inflated item, setItemContent shows the plan's name, and getmDelete
 * exposes the remove view so outside code can reach it.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.store.bean.Plan;

public class EditHolder extends RecyclerView.ViewHolder{

    private TextView mPlanName;
    private View mDelete;

    public EditHolder(View itemView,TextView planName,View delete) {
        super(itemView);
        mPlanName = planName;
        mDelete = delete;
    }

    public static EditHolder newInstance(View parent){
        TextView planName = (TextView)parent.findViewById(R.id.tv_plan_name);
        View delete = parent.findViewById(R.id.click_remove);
        return new EditHolder(parent,planName,delete);
    }

    public void setItemContent(Plan plan) {
        mPlanName.setText(plan.getPlanName());
    }

    public View getmDelete() {
        return mDelete;
    }
}
