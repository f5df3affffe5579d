/*
 * Draws the drink-water plan row. The checked-in state switches the row's colors, the check-in
 * background and the cup's selection. Today's check-in count drives both the count text and the
 * height of a water bar. The count comes from StoreController for the time DateUtils gives for
 * today. The bar height scales that count against the plan's daily maximum from PlanController,
 * which is read once when the holder is built. getItemCheckIn hands out the check-in view for
 * callers to use.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.view.activity.MainActivity;

/**
 * @desc 喝水计划
 */
public class PlanDrinkViewHolder extends RecyclerView.ViewHolder {

    private final TextView mPlanName;
    private final TextView mDesc;
    private final View mWater;
    private final View mTvCheck;
    private final ImageView mIvCup;
    private final RelativeLayout mRelativeLayout;
    /**
     * Bar width and maximum height are 15 and 20 density-independent units, converted to pixels
     * with the screen density MainActivity holds; maxWHeight stays a float so the per-cup step in
     * setWaterHeight keeps its fraction.
     */
    private  int wWidth = (int)(15*MainActivity.DENSITY);
    private float maxWHeight = 20*MainActivity.DENSITY;
    // 喝水计划的 planId 为 2
    private int maxCheckin = PlanController.getInstance().getMaxDayCheckNum(Plan.PlanId.DRINK);

    public PlanDrinkViewHolder(View itemView, RelativeLayout relativeLayout, TextView planName, TextView desc, View water,View chekin, ImageView cup) {
        super(itemView);
        mPlanName = planName;
        mDesc = desc;
        mWater = water;
        mTvCheck = chekin;
        mIvCup = cup;
        mRelativeLayout = relativeLayout;
    }

    public static PlanDrinkViewHolder newInstance(View parent) {
        RelativeLayout relativeLayout = (RelativeLayout)parent.findViewById(R.id.rl_item_drink);
        TextView planName = (TextView)parent.findViewById(R.id.tv_plan_name);
        TextView desc = (TextView)parent.findViewById(R.id.tv_cup_num);
        View water = parent.findViewById(R.id.water);
        View checkin = parent.findViewById(R.id.tv_checkin);
        ImageView cup = (ImageView)parent.findViewById(R.id.iv_cup);
        return new PlanDrinkViewHolder(parent,relativeLayout,planName,desc,water,checkin,cup);
    }

    public void setItemContent(Plan obj) {
        if(PlanController.getInstance().isChecked(obj.getPlanId())){
            //已经打卡的item
            mPlanName.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_white_name));
            mDesc.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_white_name));
            mTvCheck.setBackgroundResource(R.drawable.bg_check_on);
            mRelativeLayout.setBackgroundColor(App.getInstance().getApplicationContext().getResources().getColor(R.color.plan_duration_selected_bg_color));
            mIvCup.setSelected(true);
            // A checked-in row hides the water bar entirely; the unchecked branch makes it visible
            // again because holders are reused for other rows.
            mWater.setVisibility(View.GONE);
        }else{
            mPlanName.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_name));
            mDesc.setTextColor(App.getInstance().getResources().getColor(R.color.title_main));
            mTvCheck.setBackgroundResource(R.drawable.bg_check_off);
            mRelativeLayout.setBackgroundColor(App.getInstance().getApplicationContext().getResources().getColor(R.color.white));
            mIvCup.setSelected(false);
            mWater.setVisibility(View.VISIBLE);
        }
        mPlanName.setText(obj.getPlanName());
        long todayTotalTime = DateUtils.getDayTimeInMillis();
        int dayCheckNum = StoreController.getInstance().countCheckInByTime(obj.getPlanId(),todayTotalTime);
        mDesc.setText(String.valueOf(dayCheckNum)+"/8杯");
        // The bar is resized only while the count is below the daily maximum.
        if(dayCheckNum<maxCheckin){
            setWaterHeight(dayCheckNum);
        }
    }

    private void setWaterHeight(int checkNum) {

        // Each check-in adds maxWHeight divided by maxCheckin pixels. With a density of 2 and a
        // maximum of 8, the step is 40 / 8 = 5, so 3 check-ins give a 15-pixel bar. The result is
        // capped at maxWHeight.
        int addHeight = (int)(checkNum*(maxWHeight/maxCheckin));
        if(addHeight >= maxWHeight){
            addHeight = (int)maxWHeight;
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mWater.getLayoutParams();

        rlp.height = addHeight;
        rlp.width = wWidth;
        mWater.setLayoutParams(rlp);

    }

    public View getItemCheckIn(){
        return mTvCheck;
    }
}
