/*
 * Shows the detail screen for one plan: check-in counts in a header, content components, optional
 * timing tools, a ranking row and a reminder row with the next reminder text. onCreate loads the
 * Plan from arguments or the local store and registers for EventBus; onCreateView builds the
 * layout once and fills it from that local copy. startLoader then asks the server for fresh detail
 * and ranking data, and the main-thread event handlers overwrite the counters and rebuild the
 * views as results arrive. Subclasses pick the layout, header, components and the share and remind
 * actions through the protected hooks.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Component;
import com.alveza.morning.controller.bean.PlanRecordDto;
import com.alveza.morning.controller.bean.Ranking;
import com.alveza.morning.controller.bean.ToolDto;
import com.alveza.morning.controller.event.PlanDetailEvent;
import com.alveza.morning.controller.event.RankEvent;
import com.alveza.morning.controller.event.RemindTimeEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanAlarm;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.BinaryUtil;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.plancomponent.ArticleView;
import com.alveza.morning.view.widget.plancomponent.AudioConponentView;
import com.alveza.morning.view.widget.plancomponent.ContentConponentView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailHeaderView;
import com.alveza.morning.view.widget.plandetailheader.PlanDetailNormalHeaderView;
import com.alveza.morning.view.widget.toolcomponent.TimingCommonView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class BasePlanDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Check-in counts and remind type start from the stored Plan in onCreate and are replaced by
     * server values in the PlanDetailEvent handler.
     */
    private int mSucsCheckin = 0;
    private int mTotalCheckin = 0;
    private int mRemindType = 0;

    protected PlanDetailHeaderView mHeaderView;
    protected long mPlanId;
    protected boolean isChecked;
    protected Plan mPlan;

    protected LinearLayout mLlMain;
    protected LinearLayout mLlComponents;
    protected RelativeLayout mRlRanking;
    protected RelativeLayout mRlRemind;
    protected LinearLayout mLlToolbar;
    protected int toobarType;

    private TextView tvAlarmDisplay;

    /**
     * Posted from onDestroy so other subscribers can react to this screen going away.
     */
    public class ViewDestroyEvent{}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second onCreate on the same instance from registering twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            mPlan = getArguments().getParcelable("plan");
        }
        // Fallback lookup by the mPlanId field when no Parcelable plan was passed; mPlanId is then
        // reset from whichever plan was found.
        if (mPlan == null) {
            mPlan = PlanController.getInstance().getPlanByPlanId(mPlanId);
        }
        isChecked = PlanController.getInstance().isChecked(mPlan);
        mPlanId = mPlan.getPlanId();

        mSucsCheckin = mPlan.getSucsCheckin();
        mTotalCheckin = mPlan.getTotalCheckin();
        mRemindType = mPlan.getRemindType();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached in mView, so when the fragment's view is recreated the same tree
        // is returned and the header and listeners are not added a second time.
        if(mView==null){
            mView= inflater.inflate(getFragmentLayoutId(), null);
            mLlMain = (LinearLayout) mView.findViewById(R.id.ll_main);
            mLlComponents = (LinearLayout) mView.findViewById(R.id.ll_components);
            mRlRanking = (RelativeLayout) mView.findViewById(R.id.rl_ranking);
            mRlRemind = (RelativeLayout) mView.findViewById(R.id.rl_remind);
            mLlToolbar = (LinearLayout) mView.findViewById(R.id.ll_toolbar);
            // Subclasses supply the header through getHeaderView; it is placed at index 0 so it
            // sits above everything in mLlMain.
            mHeaderView = getHeaderView();

            tvAlarmDisplay = (TextView) mView.findViewById(R.id.tv_alarm_setting);

            setAlarmDisplay(mPlan.getPeriod(),mPlan.isEnable());

            mLlMain.addView(mHeaderView,0);

            // Components must be added before initView, and both need mHeaderView and the layout
            // fields found above.
            addConponentView();
            initView();

            mRlRanking.setOnClickListener(this);
            mRlRemind.setOnClickListener(this);

            // A remind type of 4 hides the reminder row; the value is read once here from the
            // stored plan.
            if(mRemindType == 4){
                mRlRemind.setVisibility(View.GONE);
            }
            super.onCreateView(inflater,container,savedInstanceState);
        }
        return mView;
    }

    /**
     * Builds the reminder text from the remind type or, when the type does not match, from a few
     * fixed plan ids. The fixed-notification branch shows the next time from the stored alarms.
     * The alarm and notification-setting branches show the period and hour:minute from
     * handAlarmTime. A disabled reminder shows a closed message instead. If nothing matches,
     * alarmTime stays null and the label is set to null.
     */
    private void setAlarmDisplay(int period, boolean isEnable){
        String alarmTime = null;

        int remindType = mPlan.getRemindType();
        long planId = mPlan.getPlanId();
        if(remindType == Plan.RemindTypeConst.NOTIFICATION_FIXED||planId == Plan.PlanId.DRINK){
            if(!isEnable){
                alarmTime = "已关闭提醒";
            }else {
                String dateStr = getNextRemindTime();
                if(dateStr!=null){
                    alarmTime = "下一次提醒 " + dateStr;
                }else {
                    alarmTime = "";
                }
            }
        }else if(remindType == Plan.RemindTypeConst.ALARM_SETTING||planId == Plan.PlanId.MORNING){
            if(!isEnable){
                alarmTime = "已关闭闹钟";
            }else {
                alarmTime = handAlarmTime(period);
            }
        }else if(remindType == Plan.RemindTypeConst.NOTIFICATION_SETTING||planId == Plan.PlanId.EARLYSLEEP){
            if(!isEnable){
                alarmTime = "已关闭提醒";
            }else {
                alarmTime = handAlarmTime(period);
            }
        }

        tvAlarmDisplay.setText(alarmTime);



    }
    //获取接下来(包括当天)要提醒的那个时间
    private String getNextRemindTime(){
        String time = null;
        List<PlanAlarm> planAlarms = StoreController.getInstance().getPlanAlarms(mPlanId);
        if(planAlarms == null || planAlarms.isEmpty()){
            return time;
        }
        long now = System.currentTimeMillis();
        // nextDay is the upper bound; an alarm counts only if it is later than now and earlier
        // than this bound, and current keeps the smallest such time.
        long nextDay = DateUtils.getDayTimeInMillis() + PlanController.getInstance().DAY;
        long current = nextDay;
        for(PlanAlarm planAlarm : planAlarms){
            if(planAlarm.isEnable()){
                // Only the hour and minute of the stored alarm time are kept; they are moved onto
                // today's date so older stored dates still compare against now.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(planAlarm.getTime());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY,hour);
                calendar.set(Calendar.MINUTE,min);
                calendar.set(Calendar.SECOND, 0);
                long alarmTime = calendar.getTimeInMillis();
                // Example: alarms at 07:30 and 21:00 with now at 12:00 puts 07:30 in the past, so
                // current becomes 21:00; at 22:00 neither qualifies and current stays at nextDay.
                if((alarmTime > now) && (alarmTime < current)){
                    current = alarmTime;
                }
            }
        }

        // current below nextDay means some alarm matched; otherwise time stays null and the caller
        // shows an empty string.
        if(current < nextDay){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(current);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String hourStr = "";
            // Manual zero padding: hour 7 and minute 5 become "07:05".
            if(hour<10){
                hourStr = "0"+hour;
            }else {
                hourStr = hour+"";
            }
            String minStr = "";
            if(min<10){
                minStr = "0"+min;
            }else {
                minStr = min+"";
            }
            time = hourStr+":"+minStr;
        }

        return time;
    }

    /**
     * Turns a period bitmask into a label followed by the plan's hour and minute. The two values
     * 0xfe and 0x7c get the every-day and workday prefixes. Any other value is split by
     * BinaryUtil.trans into eight flags, and each set flag at index 1 to 7 adds its weekday name;
     * index 0 is never read.
     */
    public String handAlarmTime(int period){
        String str = "";
        if(period == 0xfe){
            str = "每天 "+ mPlan.getHour()+":"+mPlan.getMin();
        }else if(period == 0x7c){
            str = "工作日 "+ mPlan.getHour()+":"+mPlan.getMin();
        }else {
            boolean switchOns[] = BinaryUtil.trans(period, 8);
            for (int i = 1; i < 8; i++) {
                str += (switchOns[i] ? (DateUtils.getWeekByDate(i) + " ") : "");
            }
            str = str + mPlan.getHour() + ":" +mPlan.getMin();
        }

        return str;
    }

    /**
     * 获取碎片布局文件
     */
    protected int getFragmentLayoutId() {
        return R.layout.fragment_plan_layout;
    }

    /**
     * 加载headerview
     */
    protected PlanDetailHeaderView getHeaderView() {
        return new PlanDetailNormalHeaderView(getActivity(), mPlanId);
    }

    /**
     * 增加动态的工具条
     */
    protected void addToolbarView(List<ToolDto> toolDtoList) {
        if(toolDtoList!=null&&toolDtoList.size() > 0) {
            for(ToolDto toolDto: toolDtoList) {
                View view = null;
                switch(toolDto.getTimingcat()) {
                    case 0:
                        view = new TimingCommonView(getActivity(), mPlanId, toolDto.getTimingcat());
                        break;
                    case 1:
                        view = new TimingCommonView(getActivity(), mPlanId, toolDto.getTimingcat());
                        break;
                }

                if(view!=null){
                    mLlToolbar.addView(view);
                }
            }
            mLlToolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 增加具体样式的ConponenView
     */
    protected void addConponentView() {

    }

    /**
     * 初始化部分view
     */
    private void initView() {
        // Shows the locally stored counts until PlanDetailEvent supplies the server's values.
        mHeaderView.setCheckinView(mSucsCheckin, mTotalCheckin, isChecked);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationTitle(mPlan.getPlanName());
        mBtnRight.setText("");
        // The text is cleared so the right button shows only the share drawable; clicks come back
        // to onClick as btn_right.
        setRightButton(R.drawable.btn_share_h,this);
    }



    @Override
    protected void startLoader() {
        super.startLoader();
        // Both requests use the signed-in account's user id. No task id is kept, so the detail and
        // rank handlers act on any matching event they receive.
        HttpController.planDetail(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
        HttpController.getRankInfo(AccountManager.getInstance().getAccount().getUserId(), mPlanId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                share();
                MobclickAgent.onEvent(getActivity(),"check_plan_share");
                break;
            case R.id.rl_ranking:
                // Without a network the tap stops at a toast and the analytics event is not sent.
                if(!NetUtils.isConnected(getActivity())){
                    ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                    return;
                }
                // mRankingUrl stays null until a RankEvent arrives, so an early tap opens nothing
                // but is still counted.
                if(!TextUtils.isEmpty(mRankingUrl)) {
                    BrowserActivity.launch(getActivity(), mRankingUrl, mPlan.getPlanName() + "排行榜");
                }
                MobclickAgent.onEvent(getActivity(),"check_plan_billboard");
                break;
            case R.id.rl_remind:
                onRemindClick();
                MobclickAgent.onEvent(getActivity(),"check_plan_setalarm");
                break;
        }
    }
    /**
     * Empty hooks for subclasses, triggered by the share button and the reminder row.
     */
    protected void share() {}
    protected void onRemindClick(){}

    /**
     * Applies the server's plan record: refreshes the header counts, rebuilds the components and
     * saves them locally when the list is non-empty, then adds toolbar tools. A null record is
     * ignored and leaves the local values in place.
     */
    public void onEventMainThread(PlanDetailEvent event){
        PlanRecordDto planRecordDto = event.data;
        if(planRecordDto == null) {
            return;
        }
        isChecked = planRecordDto.ischeckin();
        mSucsCheckin = planRecordDto.getSucscheckin();
        mTotalCheckin = planRecordDto.getTotalcheckin();
        mRemindType = planRecordDto.getRemindcat();
        mHeaderView.setCheckinView(mSucsCheckin,mTotalCheckin,isChecked);

        List<Component> componentList = planRecordDto.getComponents();
        if(componentList!=null&&!componentList.isEmpty()){
            updateComponentView(componentList);
            PlanController.getInstance().updatePlanComponents(mPlanId,componentList);
        }
        List<ToolDto> toolDtoList = planRecordDto.getTools();
        addToolbarView(toolDtoList);

    }

    /**
     * Refreshes only the reminder label, using the period and enable flag carried by the event.
     */
    public void onEventMainThread(RemindTimeEvent event){
        setAlarmDisplay(event.period,event.isEnable);
    }


    /**
     * 根据获取到的信息动态设置内容区域子view
     */
    protected void updateComponentView(List<Component> components) {
        View view;
        mLlComponents.removeAllViews();
        for(Component component: components) {
            int cpType = component.getCat();
            view = null;
            switch(cpType) {
                case 2:
                    view = new ContentConponentView(getActivity(), mPlanId, component.getTitle());
                    break;
                case 3:
                    view = new AudioConponentView(getActivity(), mPlanId, component.getTitle());
                    break;
                case 4:
                    view = new ArticleView(getActivity(), mPlanId, component.getTitle());
                    break;
            }
            if(view!=null){
                mLlComponents.addView(view);
            }
        }
    }

    /**
     * 设置ranking相关数据
     */
    private String mRankingUrl;
    /**
     * Fills the ranking row: my rank text, the top user's avatar or the default head, and a
     * champion label for today's date. The template URL from the server has its {uid} and {pid}
     * placeholders replaced. For example, user 12 and plan 5 turn "...?u={uid}&p={pid}" into
     * "...?u=12&p=5".
     */
    public void onEventMainThread(RankEvent event){
        Ranking ranking = event.ranking;
        if(ranking == null){
            return ;
        }
        this.mRankingUrl = ranking.getRankUrl();
        mRankingUrl = mRankingUrl.replace("{uid}",""+AccountManager.getInstance().getAccount().getUserId());
        mRankingUrl = mRankingUrl.replace("{pid}",""+this.mPlanId);
        TextView tvMyRanking = (TextView) mRlRanking.findViewById(R.id.tv_my_ranking);
        RoundImageView rivRankView = (RoundImageView) mRlRanking.findViewById(R.id.top_uavatar);
        tvMyRanking.setText(String.format(getString(R.string.desc_my_ranking),ranking.getMyrank()));
        String urlAvatar = ranking.getToprankUser().getAvatar();
        if(!TextUtils.isEmpty(urlAvatar)) {
            ImageLoader.getInstance().displayImage(ranking.getToprankUser().getAvatar(), rivRankView, ImageOptionFactory.getHeadPortraitOptions());
        } else {
            rivRankView.setImageResource(R.drawable.default_userhead);
        }
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        TextView tvRanking = (TextView) mRlRanking.findViewById(R.id.tv_ranking);
        // Calendar.MONTH counts from 0, so the +1 gives the calendar month; on March 8 the label
        // reads 3月8日冠军.
        String desc =  String.format("%d月%d日冠军",(month + 1),day);
        tvRanking.setText(desc);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy event is posted while this fragment is still registered, and unregistering
        // afterwards stops further events from reaching a destroyed fragment.
        EventBus.getDefault().post(new ViewDestroyEvent());
        EventBus.getDefault().unregister(this);
    }
}
