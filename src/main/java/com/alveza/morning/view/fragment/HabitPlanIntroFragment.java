/*
 * Shows the introduction page of one plan chosen by plan_id and lets the user join it. initData
 * sends two HttpController requests, one for the plan detail and one for the latest users who
 * joined. Their results come back as EventBus events handled on the main thread. Those handlers
 * fill in the background image, caption, text and avatar row, and save the plan's reminders off
 * the main thread. The join button builds a Plan from the loaded detail and either opens the
 * matching settings screen or, for remind category 4, joins directly. In that case the page waits
 * for a JoinPlanEvent carrying the same task id before it finishes the activity.
 */
package com.alveza.morning.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.Component;
import com.alveza.morning.controller.bean.DefaultPlan;
import com.alveza.morning.controller.bean.PlanRecordDto;
import com.alveza.morning.controller.bean.UserSimpleProfile;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.JoinPlanEvent;
import com.alveza.morning.controller.event.PlanChangeEvent;
import com.alveza.morning.controller.event.RemotePlanDetailEvent;
import com.alveza.morning.controller.event.ShareEvent;
import com.alveza.morning.controller.event.UserListEvent;
import com.alveza.morning.customview.RoundImageView;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.Remind;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.DensityUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.ShareUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.ShareActivity;
import com.alveza.morning.view.adapter.ComponentListAdapter;
import com.alveza.morning.view.base.BaseListFragment;
import com.alveza.morning.view.base.MyBaseAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description:习惯化计划的介绍D,系统计划和用户自定义的计划介绍
 */
public class HabitPlanIntroFragment extends BaseListFragment<Component> implements View.OnClickListener {
    private static final String TAG = HabitPlanIntroFragment.class.getSimpleName();
    /**
     * Defaults to -1 when the arguments carry no plan_id; ids 1 to 3 also select the local
     * background images.
     */
    private long planId;
    /**
     * Read from the "plan_name" argument, which launch() does not set.
     */
    private String title;
    /**
     * Filled from the loaded detail's title and passed on to the settings screens.
     */
    private String mPlanName;
    /**
     * Id returned by HttpController.joinPlan; the JoinPlanEvent handler ignores events whose id
     * differs.
     */
    private int mTaskId;

    private View join;                  // 加入计划
    private ImageView planBg;           // 背景图片
    private TextView planIntroContent, tvPlanIntroTitle;
    private DefaultPlan defaultPlan;    // 默认的计划
    /**
     * Built on each join click and completed by the JoinPlanEvent handler before it is saved.
     */
    private Plan mPlan;                 // 加入计划后的历史计划条目
    private LinearLayout llUavatars;    //加入计划的用户头像
    /**
     * Local backgrounds indexed by planId - 1, set in initData.
     */
    private int[] pics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the onEventMainThread handlers receive request results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        planId = getArguments().getLong("plan_id", -1);
        title = getArguments().getString("plan_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates its own layout once and keeps it, so the view lookups below happen only on the
        // first pass.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_habit_plan_intro_layout, null);
            planBg = (ImageView) mView.findViewById(R.id.bg_plan_intro);
            join = mView.findViewById(R.id.btn_plan_join);
            tvPlanIntroTitle = (TextView) mView.findViewById(R.id.tv_plan_intro_title);
            planIntroContent = (TextView) mView.findViewById(R.id.tv_plan_intro_content);
            llUavatars = (LinearLayout) mView.findViewById(R.id.ll_uavatars);

            getListView().setAdapter(getListAdapter());
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the right button's text so only the share icon shows, and routes its clicks to
        // onClick.
        mBtnRight.setText("");
        setRightButton(R.drawable.btn_share_h, this);
        setNavigationTitle(title);
    }

    @Override
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mView.findViewById(R.id.list_view);
            // The listener is attached only on the first lookup; a tapped row opens its
            // component's URL in BrowserActivity with the component's title.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Component component = (Component) getListAdapter().getItem(i);
                    BrowserActivity.launch(getActivity(), component.getUrl(), component.getTitle());
                }
            });
        }
        return mListView;
    }

    @Override
    protected MyBaseAdapter getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ComponentListAdapter(getActivity());
        }
        return mListAdapter;
    }

    /**
     * Only plan_id is stored in the arguments; onCreate reads it and falls back to -1.
     */
    public static HabitPlanIntroFragment launch(long planId) {
        HabitPlanIntroFragment fragment = new HabitPlanIntroFragment();
        Bundle args = new Bundle();
        args.putLong("plan_id", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getResourceId() {
        EventBus.getDefault().register(this);
        return R.layout.fragment_habit_plan_intro_layout;
    }

    @Override
    public void initListener() {
        // join is found in onCreateView, so that must have run before this.
        join.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Results come back through the RemotePlanDetailEvent and UserListEvent handlers below; 5
        // is the number of recent users requested.
        HttpController.getDefaultPlan(planId);
        HttpController.getLatestJoinUsers(planId, 5);
        /**
         * 本地的默认图片
         */
        pics = new int[]{
                R.drawable.morning,
                R.drawable.drink,
                R.drawable.sleep
        };
    }

    /**
     * A missing or empty user list leaves whatever avatars are already shown.
     */
    public void onEventMainThread(UserListEvent event) {
        if (event.data != null) {
            final List<UserSimpleProfile> userSimpleProfileList = event.data.getResponse();
            if (userSimpleProfileList != null && userSimpleProfileList.size() > 0) {
                initJoinUsersView(llUavatars, userSimpleProfileList);
            }
        }
    }

    /**
     * 加入计划的用户头像
     *
     * @param linearLayout 头像容器
     */
    private void initJoinUsersView(LinearLayout linearLayout, List<UserSimpleProfile> userSimpleProfileList) {
        // Old avatars are cleared first, so a repeated UserListEvent replaces the row instead of
        // appending to it.
        linearLayout.removeAllViews();
        // 设置头像宽高
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_habit);
        // 设置头像内部边距
        int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding_image);
        //头像之间的间距
        int marginRight = DensityUtils.dp2px(getActivity(), 8);
        // 初始化头像layout参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // 设置头像之间的间距
        layoutParams.setMargins(0, 0, marginRight, 0);
        // One avatar view per profile, in list order, all sharing the single LayoutParams object
        // built above; a profile without an avatar URL gets the default head drawable.
        for (int i = 0; i < userSimpleProfileList.size(); i++) {
            final UserSimpleProfile profile = userSimpleProfileList.get(i);
            RoundImageView rIvAvatar = new RoundImageView(getActivity());
            rIvAvatar.setLayoutParams(layoutParams);
            rIvAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rIvAvatar.setPadding(padding, padding, padding, padding);
            String urlAvatar = profile.getAvatar();
            //根据url下载头像
            if (!TextUtils.isEmpty(urlAvatar)) {
                ImageLoader.getInstance().displayImage(urlAvatar, rIvAvatar, ImageOptionFactory.getHeadPortraitOptions());
            } else {
                rIvAvatar.setImageResource(R.drawable.default_userhead);
            }
            // Tapping an avatar opens that user's homepage with user_id and records an analytics
            // event.
            rIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", profile.getUserid());
                    ActivityUtils.startFragment(getActivity(), UserHomepageFragment.class.getName(), args);
                    MobclickAgent.onEvent(getActivity(), "home_plan_lastuser");
                }
            });
            linearLayout.addView(rIvAvatar);
        }
    }

    /**
     * 计划的详细信息
     */
    public void onEventMainThread(RemotePlanDetailEvent event) {
        // Only SUCC is handled; any other state leaves the page as it was.
        switch (event.state) {
            case DataEvent.SUCC:
                defaultPlan = event.data;
                // 本地默认设置图片
                if (planId >= 1 && planId <= 3) {
                    // For example, planId 2 shows pics[1], the drink image; this relies on
                    // initData having already filled pics.
                    planBg.setImageResource(pics[(int) planId - 1]);
                } else {
                    // usx返回数据设置图片
                    String urlBigImg = defaultPlan.getBigimg();
                    // Other plans use the detail's big image URL, or the large fill drawable when
                    // the URL is empty.
                    if (!TextUtils.isEmpty(urlBigImg)) {
                        ImageLoader.getInstance().displayImage(urlBigImg, planBg, ImageOptionFactory.getLargeBgOptions());
                    } else {
                        planBg.setImageResource(R.drawable.bg_fill_large);
                    }
                }
                mPlanName = defaultPlan.getTitle();
                String caption = defaultPlan.getCaption();
                String content = defaultPlan.getDetail();
                // Caption and detail are shown only together: if either is null or empty, both
                // views are hidden.
                if (caption == null || content == null || caption.length() <= 0 || content.length() <= 0) {
                    tvPlanIntroTitle.setVisibility(View.GONE);
                    planIntroContent.setVisibility(View.GONE);
                } else {
                    tvPlanIntroTitle.setVisibility(View.VISIBLE);
                    planIntroContent.setVisibility(View.VISIBLE);
                    tvPlanIntroTitle.setText(caption);
                    planIntroContent.setText(content);
                }
                // Each reminder is stamped with this plan's id and stored through StoreController
                // on a new thread, which keeps the write off the main thread.
                final List<Remind> reminds = defaultPlan.getReminds();
                if (reminds != null && reminds.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(Remind remind : reminds) {
                                remind.setPlanId(planId);
                            }
                            StoreController.getInstance().updateReminds(planId, reminds);
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param defPlan usx请求回来的数据
     */
    private Plan getPlan(DefaultPlan defPlan) {
        Plan plan;
        // A null detail, such as on a join click before the detail has loaded, yields an empty
        // Plan.
        if (defPlan == null) {
            plan = new Plan();
        } else {
            // Otherwise the server fields are copied, the join date is set to today, and the plan
            // is enabled.
            plan = new Plan();
            plan.setPlanId(defPlan.getPlanid());
            plan.setPlanName(defPlan.getTitle());
            plan.setJoinDate(DateUtils.getDate());
            plan.setRemindType(defPlan.getRemindcat());
            plan.setEnable(true);
            plan.setCheckinType(defPlan.getCheckincat());
            plan.setMaxCheckin(defPlan.getMaxcheckin());
            plan.setBgSmallImgUrl(defPlan.getSmallimg());
            plan.setBgBigImgUrl(defPlan.getBigimg());
            plan.setChekinImg(defPlan.getCheckinimg());
            plan.setTotalCheckin(defPlan.getTotalcheckin());
            plan.setSucsCheckin(defPlan.getSucscheckin());
        }
        return plan;
    }

    public void onEventMainThread(ShareEvent event) {
        // Every ShareEvent opens ShareActivity; no id is checked.
        ShareActivity.launch(getActivity());
    }

    public void onEventMainThread(JoinPlanEvent event) {
        // Only the answer to this page's own joinPlan call is handled; mTaskId is set in onClick
        // under remind category 4, after mPlan has been built.
        if (mTaskId == event.id) {
            PlanRecordDto planRecordDto = event.data;
            if (planRecordDto != null) {
                long joinTime = planRecordDto.getJointime();
                int totalCheckin = planRecordDto.getTotalcheckin();
                // A missing or zero join time falls back to now, so 0 becomes
                // System.currentTimeMillis() before it is formatted as a date.
                if (joinTime <= 0) {
                    joinTime = System.currentTimeMillis();
                }
                String joinDate = DateUtils.getYearToDayTimeStr(joinTime);
                mPlan.setTotalCheckin(totalCheckin);
                mPlan.setJoinDate(joinDate);

                //提交到本地的数据也需同步
                mPlan.setTotalCheckin(planRecordDto.getTotalcheckin());
                mPlan.setSucsCheckin(planRecordDto.getSucscheckin());
            }
            // 加入计划成功
            mPlan.setEnable(true);
            // The plan is sent to the server and added locally. A PlanChangeEvent with changeType
            // 0 and this plan id then informs other subscribers, and the activity closes.
            HttpController.updatePlan(mPlan, false);
            PlanController.getInstance().addPlan(getActivity(), mPlan);
            // 通知处理
            PlanChangeEvent planChangeEvent = new PlanChangeEvent();
            planChangeEvent.changeType = 0;
            planChangeEvent.planId = planId;
            EventBus.getDefault().post(planChangeEvent);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // The three built-in plans each have their own share. Other plans can be shared
                // only once the detail has loaded. The analytics event below is logged in every
                // case.
                if (planId == Plan.PlanId.MORNING) {
                    ShareUtils.shareMorningPlan(getActivity(), true);
                } else if (planId == Plan.PlanId.DRINK) {
                    ShareUtils.shareDrinkPlan(getActivity(), true);
                } else if (planId == Plan.PlanId.EARLYSLEEP) {
                    ShareUtils.shareSleepPlan(getActivity(), true);
                } else if (defaultPlan != null) {
                    ShareUtils.shareCommonPlan(getActivity(), planId, defaultPlan.getTitle());
                }
                MobclickAgent.onEvent(getActivity(), "home_plan_share");
                break;
            case R.id.btn_plan_join:
                // mPlan is rebuilt from whatever detail is loaded, so a detail that has not loaded
                // yet gives an empty Plan here.
                mPlan = getPlan(defaultPlan);
                Bundle args = new Bundle();
                args.putLong("plan_id", planId);
                args.putString("plan_name", mPlanName);
                args.putParcelable("plan", mPlan);
                args.putBoolean("is_new", true);
                // Built-in plans open their own settings screen. Other plans are routed by the
                // detail's remind category, and nothing opens while the detail is still null.
                if (planId == Plan.PlanId.MORNING) {
                    ActivityUtils.startFragment(getActivity(), MorningSettingFragment.class.getName(), args);
                    MobclickAgent.onEvent(getActivity(), "morning_user");
                } else if (planId == Plan.PlanId.DRINK) {
                    ActivityUtils.startFragment(getActivity(), DrinkSettingFragment.class.getName(), args);
                } else if (planId == Plan.PlanId.EARLYSLEEP) {
                    ActivityUtils.startFragment(getActivity(), SleepSettingFragment.class.getName(), args);
                } else if (defaultPlan != null) {
                    switch (defaultPlan.getRemindcat()) {
                        case 1:
                            ActivityUtils.startFragment(getActivity(), AlarmSettingFragment.class.getName(), args);
                            break;
                        case 2:
                            ActivityUtils.startFragment(getActivity(), NotiSettingFragment.class.getName(), args);
                            break;
                        case 3:
                            // Only the fixed-time screen receives the reminder list, which it
                            // reads from "reminds".
                            args.putParcelableArrayList("reminds", defaultPlan.getReminds());
                            ActivityUtils.startFragment(getActivity(), FixedNotiSettingFragment.class.getName(), args);
                            break;
                        case 4:
                            // Category 4 joins immediately without a settings screen and needs the
                            // network. Offline, it shows a toast and sends nothing, though the
                            // join analytics event below is still logged.
                            if (!NetUtils.isConnected(getActivity())) {
                                ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                                break;
                            }
                            // The returned id is matched later in the JoinPlanEvent handler.
                            mTaskId = HttpController.joinPlan(AccountManager.getInstance().getAccount().userId, planId);
                            break;
                        default:
                            break;
                    }
                }
                MobclickAgent.onEvent(getActivity(), "home_plan_join");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page timing started here is ended in onPause under the same name.
        MobclickAgent.onPageStart("home_planlists_tojoin");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("home_planlists_tojoin");
    }

}
