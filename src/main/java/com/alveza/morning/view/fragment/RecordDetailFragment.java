/*
 * Shows one history record of a plan: its name, creation time and a duration laid out as hours and
 * minutes, or as minutes, seconds and hundredths, depending on timingcat. Arguments are read in
 * onCreate, and the duration text is rebuilt on every onCreateView call. initData asks
 * HttpController for the plan details, which return as a RemotePlanDetailEvent on the main thread
 * and fill the plan icon and background. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, and its right button shares the plan.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alveza.morning.R;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.DefaultPlan;
import com.alveza.morning.controller.bean.PlanTiming;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.RemotePlanDetailEvent;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.ScreenTools;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;

public class RecordDetailFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * File name placed under FileDir.getImageDir() when the plan details arrive.
     */
    private static final String BLURRED_IMG_PATH = "blurred_image.png";
    private static final String TAG = RecordDetailFragment.class.getSimpleName();

    private ImageView ivBackground;
    private ImageView ivPlanIcon;
    private TextView tvPlanName;
    private TextView tvDate;
    private TextView tvShow1;
    private TextView tvShow2;
    private TextView tvShow3;
    private TextView tvTime1Name;
    private TextView tvTime2Name;

    private DefaultPlan defaultPlan;
    private long planId;
    private long createTime;
    private long duration;
    /**
     * 0 selects the hour and minute layout and 1 the minute, second and hundredths layout; any
     * other value leaves the duration views as inflated.
     */
    private int timingcat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       // Skips register() if already registered, since EventBus rejects a second registration of
       // the same subscriber.
       if (!EventBus.getDefault().isRegistered(this))
       {
           EventBus.getDefault().register(this);
       }

       if (getArguments() != null)
       {
           // Missing keys read as 0; duration is in milliseconds and createTime is passed to
           // DateUtils.
           planId = getArguments().getLong("plan_id");
           timingcat = getArguments().getInt("timingcat_type");
           createTime = getArguments().getLong("his_record_create_time");
           duration = getArguments().getLong("his_record_duration");
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view and its widgets are created once and kept in mView; the code after this block
        // refills the texts each time.
        if(mView == null)
        {
            mView = inflater.inflate(getFragmentLayoutId(), null);
            tvDate = (TextView) mView.findViewById(R.id.tv_date);
            ivBackground = (ImageView) mView.findViewById(R.id.iv_background);
            ivPlanIcon = (ImageView) mView.findViewById(R.id.iv_plan_icon);
            tvPlanName = (TextView) mView.findViewById(R.id.tv_plan_name);
            tvShow1 = (TextView) mView.findViewById(R.id.tv_minute);
            tvShow2 = (TextView) mView.findViewById(R.id.tv_second);
            tvShow3 = (TextView) mView.findViewById(R.id.tv_ten_ms);
            tvTime1Name = (TextView)mView.findViewById(R.id.tv_time1_name);
            tvTime2Name = (TextView)mView.findViewById(R.id.tv_time2_name);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        String timeStr = DateUtils.getYearToMinTimeStr(createTime);
        tvDate.setText(timeStr);
        // Assumes PlanController knows this plan id; the label is the plan name followed by
        // "持续时间".
        tvPlanName.setText(PlanController.getInstance().getPlanByPlanId(planId).getPlanName() + "持续时间");

        if(timingcat == 0)
        {
            // Example: 5,400,000 ms is 5400 s, so hour = 1 and minute = 30, shown as "1时 30分";
            // under one hour, only minutes are shown.
            int minute = (int)(duration / 1000 % 3600 / 60);
            int hour = (int)(duration / 1000 / 3600);
            if(hour < 1)
            {
                tvShow1.setVisibility(View.GONE);
                tvTime1Name.setVisibility(View.GONE);
                tvShow3.setVisibility(View.GONE);
                tvShow2.setText(String.valueOf(minute));
                tvTime2Name.setText("分");
            }else
            {
                tvShow3.setVisibility(View.GONE);
                tvShow1.setVisibility(View.VISIBLE);
                tvTime1Name.setVisibility(View.VISIBLE);
                tvShow1.setText(String.valueOf(hour));
                tvTime1Name.setText("时");
                tvShow2.setText(" " + String.valueOf(minute));
                tvTime2Name.setText("分");
            }
        }else if(timingcat == 1)
        {
            // Example: 83,456 ms is 83 s, so minute = 1, second = 23 and tenMs = 8345 % 100 = 45,
            // shown as "1分 23秒 45"; under a minute, the minute views are hidden.
            int second = (int)(duration / 1000 % 60);
            int minute = (int)(duration / 1000 % 3600 / 60);
            // Hundredths of a second: milliseconds divided by 10 and kept to two digits.
            int tenMs = (int)((duration / 10) % 100);
            if(minute < 1)
            {
                tvShow1.setVisibility(View.GONE);
                tvTime1Name.setVisibility(View.GONE);
                tvShow2.setText(String.valueOf(second));
                tvTime2Name.setText("秒");
                tvShow3.setText(" " + String.valueOf(tenMs));
            }else
            {
                tvShow1.setText(String.valueOf(minute));
                tvTime1Name.setText("分");
                tvShow2.setText(" " + String.valueOf(second));
                tvTime2Name.setText("秒");
                tvShow3.setText(" " + String.valueOf(tenMs));
            }
        }

        return mView;
    }

    /**
     * Layout hook; a subclass can return another layout that uses the same view ids.
     */
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_sec_record_detail_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle.setText("记录详情");
        mBtnRight.setText("");
        // Turns the right button into a share icon that calls back to onClick.
        setRightButton(R.drawable.btn_share_h, this);
    }

    @Override
    public void initData()
    {
        // The reply comes back as a RemotePlanDetailEvent handled in onEventMainThread.
        HttpController.getDefaultPlan(planId);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_right:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Only the SUCC state updates the views; every other state is ignored.
     */
    public void onEventMainThread(RemotePlanDetailEvent event)
    {
        switch (event.state)
        {
            case DataEvent.SUCC:
                defaultPlan = event.data;
                PlanTiming planTiming = defaultPlan.getPlantiming();
                // Without plan timing data, the background and icon keep their layout defaults.
                if(planTiming != null)
                {
                    String imageUrl = planTiming.getImage();
                    String smallImg = planTiming.getSmall_image();
                    int width = ScreenTools.getScreenWidth(getActivity());
                    File file = new File(FileDir.getImageDir() + BLURRED_IMG_PATH);
                    if(!TextUtils.isEmpty(imageUrl))
                    {
                        ivBackground.setImageResource(R.drawable.bg_login);
                    }else
                    {
                        ivBackground.setImageResource(R.drawable.bg_login);
                    }
                    // Loads the small image URL into the icon, or falls back to a bundled drawable
                    // when it is empty.
                    if(!TextUtils.isEmpty(smallImg))
                        ImageLoader.getInstance().displayImage(smallImg, ivPlanIcon, ImageOptionFactory.getDefaultImageOptions());
                    else ivPlanIcon.setImageResource(R.drawable.bg_plan_img_w);
                }
                break;
            default:
                break;
        }
    }

    private void share()
    {
        // Shares by plan id and the plan name looked up from PlanController.
        ShareUtils.shareCommonPlan(getActivity(), planId, PlanController.getInstance().getPlanByPlanId(planId).getPlanName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
