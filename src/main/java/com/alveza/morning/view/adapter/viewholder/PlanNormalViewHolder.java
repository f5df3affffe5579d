/*
 * Renders a regular plan row whose look depends on whether PlanController reports the plan as
 * checked in. setItemContent first styles the colors, the background and the check-in button, then
 * picks the plan icon. Last, it builds the reminder text from the plan's enabled flag, remind type
 * and stored hour and minute. Every view is set on both branches because RecyclerView reuses
 * holders across plans, so a skipped setter would show the previous plan's state.
 */
package com.alveza.morning.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.App;
import com.alveza.morning.R;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.ImageOptionFactory;

/**
 * @desc 关键计划模版
 */
public class PlanNormalViewHolder extends RecyclerView.ViewHolder{

    private final TextView mPlanName;
    private final TextView mTime;
    private final View mDelete;
    private final ImageView mCheckIn;
    private final RelativeLayout mItem;
    private final ImageView ivPlan;

    public PlanNormalViewHolder(View itemView, TextView planName, TextView time,View delete, ImageView checkIn, RelativeLayout item, ImageView ivPlanImg) {
        super(itemView);
        mPlanName = planName;
        mTime = time;
        mDelete = delete;
        mCheckIn = checkIn;
        mItem = item;
        ivPlan = ivPlanImg;
    }

    public static PlanNormalViewHolder newInstance(View parent) {
        RelativeLayout item = (RelativeLayout)parent.findViewById(R.id.item_plan_normal);
        TextView planName = (TextView)parent.findViewById(R.id.tv_plan_name);
        TextView time = (TextView)parent.findViewById(R.id.tv_time);
        View delete = parent.findViewById(R.id.btn_plan_delete);
        ImageView checkIn = (ImageView) parent.findViewById(R.id.btn_plan_checkin);
        ImageView ivPlanPic = (ImageView)parent.findViewById(R.id.iv_plan);
        return new PlanNormalViewHolder(parent
        ,planName,time,delete,checkIn,item,ivPlanPic);
    }

    public void setItemContent(Plan obj) {
        boolean isChecked = PlanController.getInstance().isChecked(obj.getPlanId());
        if(isChecked){
            mPlanName.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_white_name));
            mTime.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_white_name));
            mCheckIn.setImageResource(R.drawable.bg_check_on);
            mItem.setBackgroundColor(App.getInstance().getApplicationContext().getResources().getColor(R.color.plan_duration_selected_bg_color));
            ivPlan.setSelected(true);
        }else{
            mPlanName.setTextColor(App.getInstance().getResources().getColor(R.color.text_plan_name));
            mTime.setTextColor(App.getInstance().getResources().getColor(R.color.title_main));
            mItem.setBackgroundColor(App.getInstance().getApplicationContext().getResources().getColor(R.color.white));
            ivPlan.setSelected(false);
            // 打卡类型 3: 原图打卡
            if(obj.getCheckinType()== Plan.CheckinTypeConst.PHOTO){
                mCheckIn.setImageResource(R.drawable.selector_rawphoto_uncheckin);
            }else{
                mCheckIn.setImageResource(R.drawable.selector_checkin_main_bg);
            }
        }

        mPlanName.setText(obj.getPlanName());
        long planId = obj.getPlanId();
        // The morning and early-sleep plans use bundled selector drawables whose selected state
        // follows ivPlan.setSelected above. Other plans load an image URL: the check-in image when
        // checked, the small background when not. They fall back to a default drawable when that
        // URL is null or empty.
        if(planId == Plan.PlanId.MORNING){
            ivPlan.setImageResource(R.drawable.selector_plansun_bg);
        }else if(planId == Plan.PlanId.EARLYSLEEP){
            ivPlan.setImageResource(R.drawable.selector_planmoon_bg);
        }else{
            if(isChecked){
                String urlPlanIcon = obj.getChekinImg();
                if(TextUtils.isEmpty(urlPlanIcon)){
                    ivPlan.setImageResource(R.drawable.bg_plan_default_n);
                }else{
                    ImageLoader.getInstance().displayImage(urlPlanIcon, ivPlan, ImageOptionFactory.getPlanIconOptions());
                }
            }else{
                String urlSmallPlanIcon = obj.getBgSmallImgUrl();
                if(TextUtils.isEmpty(urlSmallPlanIcon)){
                    ivPlan.setImageResource(R.drawable.bg_plan_default_n);
                }else{
                    ImageLoader.getInstance().displayImage(urlSmallPlanIcon, ivPlan, ImageOptionFactory.getPlanIconOptions());
                }

            }

        }
        int remindType = obj.getRemindType();
        // The time text is cleared first so that rows matching no branch below do not keep a
        // reused holder's text.
        mTime.setText("");
        if(obj.isEnable()){
            // A time is shown only for an enabled plan that has both hour and minute and a remind
            // type other than NO_REMIND. Only the minute is padded, so hour 7 and minute 5 show as
            // 7:05.
            if(obj.getHour()!= null && obj.getMin() != null &&  obj.getRemindType() != Plan.RemindTypeConst.NO_REMIND){
                String hour = obj.getHour();
                String min = obj.getMin();
                if(min.length()<2){
                    min = "0"+min;
                }
                mTime.setText(hour+":"+min);
            }

        }else{
            // A disabled plan shows a closed-alarm label for alarm reminders and a closed-reminder
            // label for either notification type; any other remind type leaves the text empty.
            if(remindType == Plan.RemindTypeConst.ALARM_SETTING){
                //闹钟
                mTime.setText("已关闭闹钟");
            }else{
                //其他提醒类型
                if(remindType == Plan.RemindTypeConst.NOTIFICATION_SETTING || remindType== Plan.RemindTypeConst.NOTIFICATION_FIXED){
                    mTime.setText("已关闭提醒");
                }

            }

        }

    }
    /**
     * Returns the check-in button view that setItemContent styles.
     */
    public View getItemCheckIn(){
        return mCheckIn;
    }
}
