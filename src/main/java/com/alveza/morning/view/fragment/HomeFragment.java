/*
 * Home screen fragment that shows the user's plan list, a weather header whose detail panel slides
 * down over it, and a now-playing bar. Loading puts the locally stored plans in the adapter first,
 * then asks HttpController for default plans, home banners and the location city. Results come
 * back as EventBus events handled on the main thread, and some are matched against a stored task
 * id so that stale replies are ignored. The detail panel is hidden by a negative top margin equal
 * to its measured height, and taps or flings start a Handler loop that steps that margin until it
 * passes half the height and snaps. Photo check-ins go through the camera and PublishFragment,
 * whose request event triggers the actual check-in here.
 */
package com.alveza.morning.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.MediaPlayerManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckInDto;
import com.alveza.morning.controller.bean.DefaultPlan;
import com.alveza.morning.controller.bean.HomeBanner;
import com.alveza.morning.controller.bean.RemoteDefaultPlans;
import com.alveza.morning.controller.bean.WeatherDto;
import com.alveza.morning.controller.event.CheckInEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.EditFinishEvent;
import com.alveza.morning.controller.event.H5Event;
import com.alveza.morning.controller.event.HomeBannerEvent;
import com.alveza.morning.controller.event.MapLocationEvent;
import com.alveza.morning.controller.event.PlanChangeEvent;
import com.alveza.morning.controller.event.QuitPlanEvent;
import com.alveza.morning.controller.event.RemoteDefaultPlanEvent;
import com.alveza.morning.controller.event.WeatherEvent;
import com.alveza.morning.map.LocationManager;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.DateUtils;
import com.alveza.morning.utils.ImageOptionFactory;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.LunarCalendar;
import com.alveza.morning.utils.NetUtils;
import com.alveza.morning.utils.PhotoUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.EditPlanActivity;
import com.alveza.morning.view.adapter.PlanRecyclerAdapter;
import com.alveza.morning.view.base.BaseFragment;
import com.alveza.morning.view.widget.HomePopup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主页面
 * 显示首页的计划列表
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Request code for the city picker; any other request code reaching onActivityResult is
     * treated as a photo result.
     */
    private static final int REQUEST_SELECT_CITY = 1;

    /**
     * Step multiplier in pixels: on step n the panel margin moves by n * 80, so the slide speeds
     * up as it goes.
     */
    private static final int MARGIN_INTERVAL = 80;

    private static final int MSG_FLING_UP = 1;

    private static final int MSG_FLING_DOWN = 2;

    /**
     * Not a message code: it is passed to sendMessageDelayed as the delay in milliseconds between
     * animation steps.
     */
    private static final int MSG_TIME_INTERVAL = 3;

    private RecyclerView recyclerView;

    private ImageView weatherBg;

    private ImageView weatherDetailBg;

    private TextView temp;

    private TextView weather;

    private TextView weatherDetail;

    private TextView tempDetail;

    private TextView tempRankDetail;

    private TextView evalurate;

    private TextView evalurateDetail;

    private TextView pmDisc;

    private TextView pmDiscDetail;

    private TextView city;

    private TextView cityDetail;

    private PlanRecyclerAdapter recyclerAdapter;

    private TextView year;

    private TextView dayOfWeek;

    private TextView month;

    private TextView day;

    private TextView lunar;

    private TextView proverb;

    //拖动天气信息
    private View mCompleteWeather;

    //原始布局
    private View rlWeatherSimple;

    //拖动后布局
    private View rlWeatherDetail;

    private GestureDetector mGestureDetector = null;

    private FlingHandler mFlingHandler = null;

    /**
     * True while the slide animation runs; the handler drops messages once it is false, and
     * onFling ignores new flings while it is true.
     */
    private boolean isFlinging = false;

    /**
     * Stays 0 until the first pre-draw pass measures the detail panel.
     */
    private int weatherDetailHeight = 0;

    //拖动后布局距顶部的距离
    private int mMargin = 0;

    /**
     * Empty until a location result or city pick arrives; a failed location keeps the previous
     * name, and an empty name falls back to a default city.
     */
    private String mCityName = "";

    private LinearLayout mLlMusicPlaying;

    private TextView mTvPlayingMusicName;

    private List<Plan> mBannerPlans;

    private List<Plan> mDefaultPlans;

    /**
     * Time of the last drink check-in request; starting at 0 means the first tap is never
     * throttled.
     */
    private long drinkCheckTime;

    /**
     * Page number sent with every default-plan request; nothing here changes it.
     */
    int remotePage = 1;

    final int limit = 50;

    /**
     * Read at construction and read again before each check-in, so a later account change is
     * picked up at check-in time.
     */
    private long mUserId = AccountManager.getInstance().getAccount().getUserId();

    /**
     * Id of the latest check-in request; only a CheckInEvent carrying this id saves the check-in
     * counts.
     */
    private int mCheckinTaskId = 0;

    /**
     * Id of the default-plan request made in setData; RemoteDefaultPlanEvents with any other id
     * are ignored.
     */
    private int mGetListTaskId = 0;

    /**
     * Passed to getDefaultPlans; setData sets it from connectivity and it is reset to false when
     * the matching reply arrives.
     */
    private boolean refreshDefault = false;

    /**
     * Plan chosen for a photo check-in, kept until the camera result comes back and is forwarded
     * to PublishFragment.
     */
    private long mPhotoPlanId = 0;

    /**
     * Layout that the base class inflates into mView.
     */
    @Override
    public int getResourceId() {
        return R.layout.fragment_home_layout;
    }

    /**
     * registerSticky delivers the most recent sticky events right away; the isRegistered guard
     * avoids registering this instance twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the lookups, adapter and listeners
        // below are set up only once.
        if (mView == null) {
            // The base call fills mView, which every lookup below depends on.
            super.onCreateView(inflater, container, savedInstanceState);
            mLlMusicPlaying = (LinearLayout) mView.findViewById(R.id.ll_playing_music);
            mTvPlayingMusicName = (TextView) mView.findViewById(R.id.tv_playing_name);
            city = (TextView) mView.findViewById(R.id.tv_city_weather);
            temp = (TextView) mView.findViewById(R.id.tv_temp_weather);
            weather = (TextView) mView.findViewById(R.id.tv_weather);
            evalurate = (TextView) mView.findViewById(R.id.tv_evalurate_weather);
            pmDisc = (TextView) mView.findViewById(R.id.tv_pmdisc_weather);
            mCompleteWeather = mView.findViewById(R.id.rl_complete_weather);
            rlWeatherSimple = mView.findViewById(R.id.rl_weather);
            weatherBg = (ImageView) mView.findViewById(R.id.iv_bg_weather);
            rlWeatherDetail = mView.findViewById(R.id.rl_weather_detail);
            weatherDetailBg = (ImageView) mView.findViewById(R.id.iv_bg_extend_weather);
            cityDetail = (TextView) mView.findViewById(R.id.tv_city_extend_weather);
            weatherDetail = (TextView) mView.findViewById(R.id.tv_weather_extend);
            tempDetail = (TextView) mView.findViewById(R.id.temperature_extend_weather);
            tempRankDetail = (TextView) mView.findViewById(R.id.tv_rank_extend_weather);
            evalurateDetail = (TextView) mView.findViewById(R.id.tv_evalurate_extend_weather);
            pmDiscDetail = (TextView) mView.findViewById(R.id.tv_pmdisc_extend_weather);
            year = (TextView) mView.findViewById(R.id.tv_year_weather);
            month = (TextView) mView.findViewById(R.id.tv_month_weather);
            lunar = (TextView) mView.findViewById(R.id.tv_lunar_weather);
            day = (TextView) mView.findViewById(R.id.tv_day_weather);
            dayOfWeek = (TextView) mView.findViewById(R.id.tv_week_weather);
            proverb = (TextView) mView.findViewById(R.id.tv_proverb_weather);
            recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerAdapter = new PlanRecyclerAdapter(new ArrayList<Plan>());
            recyclerView.setAdapter(recyclerAdapter);
            setListener();
        }
        return mView;
    }

    /**
     * The left button opens plan editing and the right button opens the add popup; both are
     * handled in onClick.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnLeft.setText(getString(R.string.edit));
        setNavigationTitle(getString(R.string.title_home));
        mBtnRight.setOnClickListener(this);
        mBtnLeft.setOnClickListener(this);
    }

    private void setListener() {
        recyclerAdapter.setOnItemClickLitener(new PlanRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, int type, Plan plan) {
                // The plan is passed both as a parcel and as separate id and name extras for the
                // detail screens.
                Bundle args = new Bundle();
                args.putParcelable("plan", plan);
                args.putLong("plan_id", plan.getPlanId());
                args.putString("plan_name", plan.getPlanName());
                switch (type) {
                    case Plan.PlanType.RECOM_ADDED:
                        // Recommended plans with one of three fixed ids get their own detail
                        // screens; any other added plan uses the common one.
                        if (plan.getPlanId() == Plan.PlanId.MORNING) {
                            ActivityUtils.startFragment(getActivity(), MorningDetailFragment.class.getName(), args);
                        } else if (plan.getPlanId() == Plan.PlanId.DRINK) {
                            ActivityUtils.startFragment(getActivity(), DrinkDetailFragment.class.getName(), args);
                        } else if (plan.getPlanId() == Plan.PlanId.EARLYSLEEP) {
                            ActivityUtils.startFragment(getActivity(), SleepDetailFragment.class.getName(), args);
                        } else {
                            ActivityUtils.startFragment(getActivity(), CommonPlanDetailFragment.class.getName(), args);
                        }
                        break;
                    case Plan.PlanType.REMIND:
                        ActivityUtils.startFragment(getActivity(), RemindFragment.class.getName(), args);
                        break;
                    case Plan.PlanType.COUNTDOWN:
                        ActivityUtils.startFragment(getActivity(), CountDownFragment.class.getName(), args);
                        break;
                    case Plan.PlanType.RECOM_INTRO:
                        ActivityUtils.startFragment(getActivity(), HabitPlanIntroFragment.class.getName(), args);
                        break;
                    case Plan.PlanType.BANNER:
                        // Banner rows keep their data in the adapter item, so the banner is read
                        // by position rather than from the passed plan.
                        HomeBanner homeBanner = recyclerAdapter.getItem(position).getHomeBanner();
                        BrowserActivity.launch(getActivity(), homeBanner.getUrl(), homeBanner.getTitle());
                        break;
                }
            }

            @Override
            public void onBtnClick(View view, int position, Plan plan) {
                boolean isCheck = PlanController.getInstance().isChecked(plan);
                if (isCheck) {
                    ToastUtils.showShort(getActivity(), "您已经签到了");
                } else if (!NetUtils.isConnected(getActivity())) {
                    ToastUtils.showShort(getActivity(), getString(R.string.tips_check_net_setting));
                } else {
                    long planId = plan.getPlanId();
                    int checkinType = plan.getCheckinType();

                    // Drink check-ins are throttled to one per 5 seconds: with the last request at
                    // 10000 ms, a tap at 14000 (gap 4000) is refused and one at 15001 is sent; a
                    // gap of exactly 5000 is also refused.
                    if (planId == Plan.PlanId.DRINK) {
                        long curr = System.currentTimeMillis();
                        if (curr - drinkCheckTime <= 5 * 1000) {
                            ToastUtils.showShort(getActivity(), "签到过于频繁");
                        } else {
                            drinkCheckTime = curr;
                            mUserId = AccountManager.getInstance().getAccount().getUserId();
                            mCheckinTaskId = HttpController.checkInPlan(mUserId, planId);
                        }
                    } else if (checkinType == 3) {
                        mPhotoPlanId = planId;
                        PhotoUtils.useCustomCamera(HomeFragment.this, false);
                        MobclickAgent.onEvent(getActivity(), "home_photo_quick_start_check");
                    } else {
                        // The success toast is shown as soon as the request is sent, before any
                        // reply; the reply is handled in onEventMainThread(CheckInEvent).
                        mUserId = AccountManager.getInstance().getAccount().getUserId();
                        mCheckinTaskId = HttpController.checkInPlan(mUserId, planId);
                        ToastUtils.showShort(getActivity(), "签到成功");
                    }
                }
            }
        });
        // Touches on the weather area go to onTouch, which passes them to the gesture detector.
        mCompleteWeather.setOnTouchListener(this);
        cityDetail.setOnClickListener(this);
        city.setOnClickListener(this);
        mLlMusicPlaying.setOnClickListener(this);
    }

    /**
     * Nothing to load here; data loading starts from initData.
     */
    @Override
    protected void startLoader() {
    }

    //时间字符串
    private String today;
    //上次更新数据的字符串标识
    private String dayTemp;

    @Override
    public void initData() {
        setData();
    }

    /**
     * Local plans are shown at once, and the network requests fill in default plans, banners and
     * weather as their events arrive.
     */
    private void setData() {
        today = DateUtils.getDate();
        dayTemp = today;
        List<Plan> plans = PlanController.getInstance().getAllPlans();
        recyclerAdapter.replaceAllPlans(plans);
        // Requests a refresh of the default plans only when the device is online.
        if (!NetUtils.isConnected(getActivity())) {
            refreshDefault = false;
        } else {
            refreshDefault = true;
        }
        // The task id is kept so the matching RemoteDefaultPlanEvent can be told apart from stale
        // replies.
        mGetListTaskId = HttpController.getDefaultPlans(refreshDefault, limit, remotePage);
        HttpController.getHomeRecommend();
        // The city comes back as a MapLocationEvent, which then requests the weather.
        LocationManager.getInstance().getUserLocationCity(getActivity());
        measureWeatherBgHeight();
    }

    /**
     * Waits for a pre-draw pass so the detail panel has a measured height before it is hidden.
     */
    private void measureWeatherBgHeight() {
        final ViewTreeObserver vto = rlWeatherDetail.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the measurement and hiding run only on the first draw.
                vto.removeOnPreDrawListener(this);
                weatherDetailHeight = rlWeatherDetail.getMeasuredHeight();
                // The measured height is fixed in new params so later margin changes slide the
                // panel without resizing it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rlWeatherDetail.getLayoutParams());
                layoutParams.height = weatherDetailHeight;
                rlWeatherDetail.setLayoutParams(layoutParams);
                // A negative margin equal to the height puts the panel fully above its container;
                // with a height of 600 the margin is -600.
                mMargin = -weatherDetailHeight;
                setMarginTop(rlWeatherDetail, mMargin);
                return true;
            }
        });
    }

    /**
     * Builds fresh RelativeLayout params from the view's current ones and sets only the top
     * margin; left, right and bottom margins become 0.
     */
    private void setMarginTop(View view, int marginTop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        if (layoutParams != null) {
            layoutParams.setMargins(0, marginTop, 0, 0);
            view.setLayoutParams(layoutParams);
        } else {
            ToastUtils.showShort(getActivity(), "get layoutParams fail.");
        }
    }

    /**
     * On success the located city is used; on failure the previous name is kept, and the default
     * city is used only when no name is known yet.
     */
    public void onEventMainThread(MapLocationEvent event) {
        if (event.result) {
            mCityName = event.mUserCity;
            MobclickAgent.onEvent(getActivity(), "app_LBS_allow");
        }
        if (mCityName == null || TextUtils.isEmpty(mCityName)) {
            mCityName = "广州";
            MobclickAgent.onEvent(getActivity(), "app_LBS_disallow");
        }
        HttpController.getWeatherDetail(mCityName);
    }

    /**
     * Type 0 replaces the plan row with the stored copy, if any, and drops it from the cached
     * default plans; type 1 only refreshes the row.
     */
    public void onEventMainThread(PlanChangeEvent event) {
        switch (event.changeType) {
            case 0:
                refreshDefault = true;
                recyclerAdapter.removeItem(event.planId);
                Plan plan = StoreController.getInstance().getPlanByPlanId(event.planId);
                if (plan != null) {
                    recyclerAdapter.addData(plan);
                }
                // Default plans may not have arrived yet, in which case there is nothing to
                // remove.
                if (null == mDefaultPlans) {
                    return;
                }
                // The loop stops right after remove, since continuing a for-each after changing
                // the list would throw ConcurrentModificationException.
                for (Plan defaultPlan:mDefaultPlans) {
                    if (defaultPlan.getPlanId() == event.planId) {
                        mDefaultPlans.remove(defaultPlan);
                        break;
                    }
                }
                break;
            case 1:
                recyclerAdapter.changeData(event.planId);
                break;
        }
    }

    /**
     * Counts are saved only for this fragment's own latest request, but the row is refreshed for
     * any successful check-in; a failure is only logged.
     */
    public void onEventMainThread(CheckInEvent event) {
        CheckInDto checkInDto = event.data;
        switch (event.state) {
            case DataEvent.SUCC:
                long planId = event.data.getPlanid();
                if (mCheckinTaskId == event.id) {
                    //保存签到状态
                    PlanController.getInstance().checkInPlan(planId, checkInDto.getSucscheckin(), checkInDto.getTotalcheckin());
                }
                recyclerAdapter.changeData(planId);
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, "签到失败:" + event.state + ":" + event.msg);
                break;
        }
    }

    /**
     * Replies to any request other than the one from setData are dropped, so an older reply cannot
     * add rows.
     */
    public void onEventMainThread(RemoteDefaultPlanEvent event) {
        if (mGetListTaskId == event.id) {
            refreshDefault = false;
            switch (event.state) {
                case DataEvent.SUCC:
                    RemoteDefaultPlans remoteDefaultPlans = event.data;
                    if (remoteDefaultPlans != null && remoteDefaultPlans.getResponse() != null) {
                        List<DefaultPlan> defaultPlans = new ArrayList<>();
                        for (DefaultPlan defaultPlan:remoteDefaultPlans.getResponse()) {
                            // Plans the user has already joined are skipped, so only plans not yet
                            // joined are offered.
                            if (!defaultPlan.isjoin()) {
                                //只获取未订阅的主页计划
                                defaultPlans.add(defaultPlan);
                            }
                        }
                        // An empty result adds nothing; otherwise the intro plans are cached for
                        // PlanChangeEvent and inserted ahead of the banners.
                        if (defaultPlans.size() > 0) {
                            List<Plan> plans = PlanController.getInstance().getIntroPlansByData(defaultPlans);
                            mDefaultPlans = plans;
                            recyclerAdapter.addToStarteOfBanner(plans);
                        }
                    }
                    break;
                case DataEvent.FAIL:
                    LogUtils.e(TAG, "获取计划模板失败");
                    break;
            }
        }
    }

    /**
     * refreshDefault is set before the state is checked, so it is true after a failure too; on
     * success the row is removed and default plans are requested again.
     */
    public void onEventMainThread(QuitPlanEvent event) {
        refreshDefault = true;
        switch (event.state) {
            case DataEvent.SUCC:
                recyclerAdapter.removePlanData(getActivity(), event.planId);
                HttpController.getDefaultPlans(refreshDefault, limit, remotePage);
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, event.error + ":" + event.msg);
                break;
        }
    }

    public void onEventMainThread(WeatherEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                WeatherDto weatherDto = event.data;
                refreshWeatherView(weatherDto);
                break;
            case DataEvent.FAIL:
                LogUtils.e(TAG, "获取天气失败");
                break;
        }
    }

    /**
     * Finishing an edit reloads the whole screen, including new network requests.
     */
    public void onEventMainThread(EditFinishEvent event) {
        initData();
    }

    /**
     * Each banner except those with indexcat 1 is wrapped in a BANNER plan and added after the
     * existing rows; mBannerPlans is rebuilt on every successful reply.
     */
    public void onEventMainThread(HomeBannerEvent event) {
        List<HomeBanner> homeBanners = null;
        switch (event.state) {
            case DataEvent.SUCC:
                if (event.data != null) {
                    homeBanners = event.data.getResponse();
                }
                if (homeBanners != null && homeBanners.size() > 0) {
                    mBannerPlans = new ArrayList<>();
                    for (HomeBanner homeBanner:homeBanners) {
                        //跳过 indexcat 为 1 的横幅
                        if (homeBanner.getIndexcat() != 1) {
                            String url = homeBanner.getUrl();
                            // The "{uid}" placeholder is replaced by the user id, so
                            // "page?u={uid}" becomes "page?u=42" for user 42.
                            url = url.replace("{uid}", "" + AccountManager.getInstance().getAccount().userId);
                            Log.d(TAG, "url: " + url);
                            homeBanner.setUrl(url);
                            Plan plan = new Plan();
                            plan.setPlanType(Plan.PlanType.BANNER);
                            plan.setHomeBanner(homeBanner);
                            mBannerPlans.add(plan);
                            recyclerAdapter.addToTheEnd(plan);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only successful replies are stored; a failure is ignored.
     */
    public void onEventMainThread(H5Event event) {
        switch (event.state) {
            case DataEvent.SUCC:
                AccountManager.getInstance().saveH5Urls(event.data);
                break;
        }
    }

    /**
     * 打卡事件
     */
    public void onEventMainThread(PublishFragment.SetCheckRequestEvent event) {
        LogUtils.d(TAG, "receive setCheckRequest");
        switch (event.state) {
            case 1:
                long planId = event.planId;
                if (event.src == 0) {
                    // The id is stored so the CheckInEvent reply saves the check-in counts.
                    mCheckinTaskId = HttpController.checkInPlan(AccountManager.getInstance().getAccount().getUserId(), planId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each weather value is written to both the compact and the detail views so they match
     * whichever is showing.
     */
    private void refreshWeatherView(WeatherDto weatherDto) {
        city.setText(weatherDto.getCity());
        cityDetail.setText(weatherDto.getCity());
        year.setText(DateUtils.getTimeByDate(weatherDto.getDate(), Calendar.YEAR) + "");
        // Calendar.MONTH is zero-based, so 1 is added before string conversion: March gives 2 and
        // shows "3".
        month.setText(DateUtils.getTimeByDate(weatherDto.getDate(), Calendar.MONTH) + 1 + "");
        day.setText(DateUtils.getTimeByDate(weatherDto.getDate(), Calendar.DATE) + "");

        temp.setText(weatherDto.getTemperature());
        tempDetail.setText(weatherDto.getTemperature());

        pmDisc.setText(weatherDto.getPm25());
        pmDiscDetail.setText(weatherDto.getPm25());

        evalurate.setText(weatherDto.getPm25status());
        evalurateDetail.setText(weatherDto.getPm25status());

        tempRankDetail.setText(weatherDto.getMaxmintemperature());

        weather.setText(weatherDto.getWeather());
        weatherDetail.setText(weatherDto.getWeather());
        dayOfWeek.setText(DateUtils.getWeekByDate(weatherDto.getDate()));
        proverb.setText(weatherDto.getNotice());
        // Uses the server's weather photo when one is given, otherwise the bundled default image
        // for both backgrounds.
        if (weatherDto.getWeatherphoto() != null && weatherDto.getWeatherphoto().length() != 0) {
            LogUtils.d(TAG, "show real weather pic");
            ImageLoader.getInstance().displayImage(weatherDto.getWeatherphoto(), weatherBg, ImageOptionFactory.getWeatherOptions());
            ImageLoader.getInstance().displayImage(weatherDto.getWeatherphoto(), weatherDetailBg, ImageOptionFactory.getWeatherOptions());
        } else {
            LogUtils.d(TAG, "show default weather pic");
            weatherBg.setImageResource(R.drawable.default_weather_bg);
            weatherDetailBg.setImageResource(R.drawable.default_weather_bg);
        }
        // The lunar date comes from the device's current time, not from the date in the weather
        // data.
        Calendar calendar = Calendar.getInstance();
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String lunarStr = lunarCalendar.toStringIgnoreYear();
        lunar.setText(lunarStr);
    }

    /**
     * Leaving the screen snaps the detail panel back to hidden, resets the step counter, shows the
     * compact view again and stops location updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        mMargin = -weatherDetailHeight;
        flingStep = 0;
        setMarginTop(rlWeatherDetail, mMargin);
        rlWeatherSimple.setVisibility(View.VISIBLE);
        LocationManager.getInstance().mLocationClient.stop();
    }

    /**
     * Undoes the registration made in onCreate so events are not delivered to a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                Intent intent = new Intent(getActivity(), EditPlanActivity.class);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "home_edit_plan");
                break;
            case R.id.btn_right:
                new HomePopup(getActivity(), v);
                MobclickAgent.onEvent(getActivity(), "home_add");
                break;
            // The now-playing bar opens the book page for the plan whose audio MediaPlayerManager
            // is playing.
            case R.id.ll_playing_music:
                long planId = MediaPlayerManager.getInstance().getPlanId();
                String title = MediaPlayerManager.getInstance().getPageTitle();
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putLong("plan_id", planId);
                ActivityUtils.startFragment(getActivity(), BookFragment.class.getName(), args);
                break;
            // Both city labels open the province picker, whose choice returns through
            // onActivityResult with REQUEST_SELECT_CITY.
            case R.id.tv_city_weather:
            case R.id.tv_city_extend_weather:
                Bundle args1 = new Bundle();
                args1.putBoolean("is_for_result", true);
                ActivityUtils.startFragmentForResult(this, ModifyProvinceFragment.class.getName(), args1, REQUEST_SELECT_CITY);
                break;
        }
    }

    /**
     * Results without RESULT_OK, such as a cancelled picker or camera, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_CITY:
                    String cityName = data.getStringExtra("city_name");
                    mCityName = cityName;
                    HttpController.getWeatherDetail(cityName);
                    break;
                default:
                    // Any request code other than the city picker is assumed to come from
                    // PhotoUtils.useCustomCamera; a null path means no image was taken.
                    String filePath = PhotoUtils.handlePhotoResult(HomeFragment.this, data, requestCode, resultCode);
                    if (filePath == null) {
                        ToastUtils.showShort(getActivity(), "您未设置任何图片");
                    } else {
                        // src 0 makes PublishFragment's SetCheckRequestEvent get handled by this
                        // fragment, which then sends the check-in.
                        Bundle args = new Bundle();
                        args.putInt("release_type", 0);
                        args.putString("file_path", filePath);
                        args.putLong("plan_id", mPhotoPlanId);
                        args.putBoolean("need_send", true);
                        args.putInt("src", 0);
                        ActivityUtils.startFragment(getActivity(), PublishFragment.class.getName(), args);
                    }
                    break;
            }
        }
    }


    /**
     * Returning the detector's result, which is true from onDown, keeps the rest of the gesture
     * coming to this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.rl_complete_weather:
                return getGestureDetector().onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * mWeatherState records which way the last tap or fling moved the panel; a tap reverses it.
     */
    private static int WEATHER_STATE_HIDE = 1;

    private static int WEATHRER_STATE_SHOW = 2;

    private int mWeatherState = WEATHER_STATE_HIDE;

    /**
     * Created lazily on first touch and reused for all later gestures.
     */
    private GestureDetector getGestureDetector() {
        if (mGestureDetector == null) {
            GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    // Returning true on down is needed, or the detector never reports the tap or
                    // fling that follows.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    LogUtils.d(TAG, "on weather click");
                    if (mWeatherState == WEATHRER_STATE_SHOW) {
                        isFlinging = true;
                        getFlingHandler().obtainMessage(MSG_FLING_UP).sendToTarget();
                        mWeatherState = WEATHER_STATE_HIDE;
                    } else {
                        isFlinging = true;
                        rlWeatherSimple.setVisibility(View.GONE);
                        getFlingHandler().obtainMessage(MSG_FLING_DOWN).sendToTarget();
                        mWeatherState = WEATHRER_STATE_SHOW;
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocity, float v1) {
                    if (!isFlinging) {
                        if (motionEvent.getY() - motionEvent1.getY() > 10) {
                            isFlinging = true;
                            getFlingHandler().obtainMessage(MSG_FLING_UP).sendToTarget();
                            mWeatherState = WEATHER_STATE_HIDE;
                        } else if (motionEvent1.getY() - motionEvent.getY() > 10) {
                            isFlinging = true;
                            rlWeatherSimple.setVisibility(View.GONE);
                            getFlingHandler().obtainMessage(MSG_FLING_DOWN).sendToTarget();
                            mWeatherState = WEATHRER_STATE_SHOW;
                        }
                    }
                    return false;
                }
            };
            mGestureDetector = new GestureDetector(getActivity(), onGestureListener);
        }
        return mGestureDetector;
    }

    /**
     * Created on the first gesture callback, which runs on the main thread, so its messages are
     * handled there too.
     */
    private FlingHandler getFlingHandler() {
        if (mFlingHandler == null) {
            mFlingHandler = new FlingHandler();
        }
        return mFlingHandler;
    }

    /**
     * The now-playing bar is shown only while audio plays and is not finished, and is refreshed
     * each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "playing fileName: " + MediaPlayerManager.getInstance().getFileName());
        LogUtils.d(TAG, "playing fileId: " + MediaPlayerManager.getInstance().getPlayingFileId());
        if (MediaPlayerManager.getInstance().isPlaying() && !MediaPlayerManager.getInstance().isFinish()) {
            mLlMusicPlaying.setVisibility(View.VISIBLE);
            mTvPlayingMusicName.setText(MediaPlayerManager.getInstance().getFileName());
        } else {
            mLlMusicPlaying.setVisibility(View.GONE);
        }
    }

    /**
     * Steps done in the current slide; reset to 0 on every snap and in onStop.
     */
    private int flingStep = 0;

    /**
     * Each message moves the panel one step and posts the next after MSG_TIME_INTERVAL ms; after a
     * snap clears isFlinging, the next message returns early and the loop ends.
     */
    @SuppressLint("HandlerLeak")
    class FlingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (!isFlinging) {
                return;
            }
            switch (msg.what) {
                case MSG_FLING_UP:
                    // With a height of 600 sliding up from 0, the margin goes 0, -80, -240, -480,
                    // then passes 300 in size and snaps to -600.
                    if (Math.abs(mMargin) > weatherDetailHeight / 2) {
                        mMargin = -weatherDetailHeight;
                        flingStep = 0;
                        rlWeatherSimple.setVisibility(View.VISIBLE);
                        isFlinging = false;
                    } else {
                        mMargin = mMargin - flingStep * MARGIN_INTERVAL;
                        flingStep++;
                    }
                    setMarginTop(rlWeatherDetail, mMargin);
                    sendMessageDelayed(obtainMessage(MSG_FLING_UP), MSG_TIME_INTERVAL);
                    break;
                case MSG_FLING_DOWN:
                    // With a height of 600 sliding down from -600, the margin goes -600, -520,
                    // -360, -120, then drops under 300 in size and snaps to 0.
                    if (Math.abs(mMargin) < weatherDetailHeight / 2) {
                        mMargin = 0;
                        flingStep = 0;
                        isFlinging = false;
                    } else {
                        mMargin = mMargin + flingStep * MARGIN_INTERVAL;
                        flingStep++;
                    }
                    setMarginTop(rlWeatherDetail, mMargin);
                    sendMessageDelayed(obtainMessage(MSG_FLING_DOWN), MSG_TIME_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paired with onPageEnd in onPause, so analytics times each visit to this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

}
