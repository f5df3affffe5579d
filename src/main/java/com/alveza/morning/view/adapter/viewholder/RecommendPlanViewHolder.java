/*
 * Fills a recommended-plan card with a background picture, a title, detail text and either a
 * joined marker or the number of people who joined. The background depends on the plan id, and the
 * joined flag decides which of two groups of views is visible.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ImageOptionFactory;

/**
 * @desc 原创计划
 */
public class RecommendPlanViewHolder extends RecyclerView.ViewHolder{

    private final ImageView mBG;
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final TextView mNum;
    private final View mImageAdded;
    private final View mTextAdded;
    private final View mText;

    public RecommendPlanViewHolder(View itemView,ImageView bg,TextView title,TextView subTitle,TextView num,View imageAdded,View textAdded,View text) {
        super(itemView);
        mBG = bg;
        mTitle = title;
        mSubTitle = subTitle;
        mNum = num;
        mImageAdded = imageAdded;
        mTextAdded = textAdded;
        mText = text;
    }

    public static RecommendPlanViewHolder newInstance(View parent) {
        ImageView bg =(ImageView) parent.findViewById(R.id.iv_plan_bg);

        TextView title = (TextView)parent.findViewById(R.id.tv_plan_title);
        TextView subTitle = (TextView)parent.findViewById(R.id.tv_plan_subtitle);
        TextView num = (TextView)parent.findViewById(R.id.tv_plan_count_added);
        View imageAdded = parent.findViewById(R.id.iv_plan_added);
        View textAdded = parent.findViewById(R.id.tv_plan_added);
        View text = parent.findViewById(R.id.tv_plan_didi);

        return new RecommendPlanViewHolder(parent,bg,title,subTitle,num,imageAdded,textAdded,text);
    }

    public void setItemContent(Plan obj) {

        // The morning, drink and early-sleep plans use bundled drawables. Any other plan loads its
        // large background URL through ImageLoader and falls back to a bundled fill image when
        // that URL is null or empty.
        if(obj.getPlanId()==Plan.PlanId.MORNING){
            mBG.setImageResource(R.drawable.morning);
        }else if(obj.getPlanId()==Plan.PlanId.DRINK){
            mBG.setImageResource(R.drawable.drink);
        }else if(obj.getPlanId()==Plan.PlanId.EARLYSLEEP){
            mBG.setImageResource(R.drawable.sleep);
        }else{
            if(obj.getBgBigImgUrl()!=null&&obj.getBgBigImgUrl().length()>0){
                ImageLoader.getInstance().displayImage(obj.getBgBigImgUrl(),mBG,ImageOptionFactory.getLargeBgOptions());
            }else {
                mBG.setImageResource(R.drawable.bg_fill_large);
            }
        }
        mTitle.setText(obj.getPlanName());
        mSubTitle.setText(obj.getDetail());
        // The joined and not-joined states show separate view groups. Each branch sets all four
        // visibilities so a reused card never mixes them, and the join count is written only when
        // it will be visible.
        if(obj.isJoin()){
            mImageAdded.setVisibility(View.VISIBLE);
            mTextAdded.setVisibility(View.VISIBLE);
            mText.setVisibility(View.INVISIBLE);
            mNum.setVisibility(View.INVISIBLE);
        }else{
            // Concatenating with an empty string turns the join count into a String before it
            // reaches setText.
            mNum.setText(""+obj.getJoins());
            mNum.setVisibility(View.VISIBLE);
            mText.setVisibility(View.VISIBLE);
            mImageAdded.setVisibility(View.INVISIBLE);
            mTextAdded.setVisibility(View.INVISIBLE);
        }
    }
}
