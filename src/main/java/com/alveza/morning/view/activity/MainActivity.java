/*
 * Hosts the app's main tabbed screen: a radio group drives a pager, and EventBus events delivered
 * on the main thread update badges, open plan screens, follow deep links and handle an expired
 * login. The activity registers with EventBus in onCreate and unregisters in onDestroy, so its
 * onEventMainThread handlers fire only between those two calls. onResume requests unread counts
 * and keeps the request id, so only the matching reply changes the chat badge. initData requests
 * the discovery reminder once, and initUI subscribes the device to push channels with this
 * activity as the target.
 */
package com.alveza.morning.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.avos.avoscloud.PushService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.alveza.data.core.http.request.XrkRequest;
import com.alveza.data.core.http.util.LogUtil;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.UnreadInfoDto;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.DiscoveryRemindEvent;
import com.alveza.morning.controller.event.UnreadInfoEvent;
import com.alveza.morning.manager.VersionManager;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.adapter.FragmentAdapter;
import com.alveza.morning.view.base.BaseActivity;
import com.alveza.morning.view.fragment.CommonPlanDetailFragment;
import com.alveza.morning.view.fragment.DrinkDetailFragment;
import com.alveza.morning.view.fragment.HabitPlanIntroFragment;
import com.alveza.morning.view.fragment.MorningDetailFragment;
import com.alveza.morning.view.fragment.SleepDetailFragment;
import com.alveza.morning.view.widget.MyViewPager;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
    /**
     * Screen density written by initDensity when the activity is created. It is static so other
     * classes can read it without a reference to this activity, and it stays 0 until the first
     * onCreate.
     */
    public static float DENSITY;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Id returned by the latest unread-info request in onResume; replies carrying any other id are
     * ignored.
     */
    private int mUnreadTaskId = 0;

    /**
     * These constants are used as page positions passed to the pager in onCheckedChanged.
     */
    private class TabType {
        public static final int HOME = 0;
        public static final int MESSAGE = 1;
        public static final int DISCOVER = 2;
        public static final int USER = 3;
    }

    private RadioGroup radioGroup;

    private MyViewPager myViewPager;

    /**
     * Compared against the path of a deep-link URI, e.g. /join?planid=12 or /activity?url=...
     */
    private static final String JUMP_JOIN = "/join";
    private static final String JUMP_ACTIVITY = "/activity";

    public ImageView ivDisWarn;
    private ImageView ivChatWarn;
    private RadioButton rbDiscover;

    /**
     * Last discovery reminder flag. Because it is static, it is shared by every instance of this
     * activity and outlives each one.
     */
    private static boolean warn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        // The guard keeps EventBus from being asked to register the same subscriber twice; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initDensity();
        VersionManager.getInstance().checkVersion(this);
    }

    private static final int PHOTO_REQUEST=1;


    private void initDensity(){
        DisplayMetrics metric = new DisplayMetrics();
        // Reads the metrics of the default display, e.g. 2.0 on an xhdpi screen, where one dp
        // equals two pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        MainActivity.DENSITY = density;
        LogUtils.d(TAG,"density: " + density);
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main_layout;
    }

    @Override
    public void initUI(){
        installAVOSInstallIdAndSubscribe();
        radioGroup = (RadioGroup) findViewById(R.id.tab_main_nav);
        myViewPager = (MyViewPager) findViewById(R.id.vp_container);

        // The badges ivDisWarn and ivChatWarn are shown by the event handlers and cleared when
        // their tab is chosen.
        rbDiscover =(RadioButton) findViewById(R.id.tab_discover);
        ivDisWarn = (ImageView) findViewById(R.id.iv_discovery);
        ivChatWarn = (ImageView) findViewById(R.id.iv_chat_message);
    }


    @Override
    public void initListener() {
        StoreController.getInstance().updateStore();
        radioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void initData() {

        LogUtils.d(TAG, "initData");
        myViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // The reply arrives as a DiscoveryRemindEvent, which sets the discovery badge.
        HttpController.getDiscoveryRemind(AccountManager.getInstance().getAccount().getUserId());
    }

    /**
     * Handles a deep link forwarded from JumpActivity. The plan id stays 0 when the query, the
     * planid parameter or a numeric value is missing; e.g. /join?planid=12 gives 12, while
     * /join?planid=ab keeps 0. A join link shows a toast if the plan is already joined and
     * otherwise asks whether to join. An activity link opens its url parameter in BrowserActivity
     * and then runs this activity's back handling.
     */
    public void onEventMainThread(JumpActivity.UriEvent event) {
        Uri uri = event.data;
        if (uri != null) {
            long planId = 0;
            String method = uri.getPath();
            String query = uri.getQuery();
            if (query != null) {
                String idStr = uri.getQueryParameter("planid");
                if (idStr != null) {
                    idStr = idStr.trim();
                }

                if (idStr != null) {
                    try {
                        planId = Long.parseLong(idStr);
                    } catch (NumberFormatException ignored) {
                        // planid 不是数字，与没有 planid 一样处理
                    }
                }
            }
            // Computed for every link, though only the join branch reads it.
            boolean isJoined = PlanController.getInstance().isExist(planId);
            if (method.equals(JUMP_JOIN)) {
                if (isJoined) {
                    ToastUtils.showShort(this,"您已经加入该计划");
                } else {
                    showJoinPlanDialog(planId);
                }
            } else if (method.equals(JUMP_ACTIVITY)) {
                String url = uri.getQueryParameter("url");
                if (url == null) {
                    return;
                }
                Log.d(TAG, url);
                url = url.trim();
                BrowserActivity.launch(this, url, "");
                onBackPressed();
            }
        }
    }

    public void onEventMainThread(UnreadInfoEvent event) {
        // Only the reply to the latest request counts, and only on success; a failure leaves the
        // badge as it was.
        if (event.id == mUnreadTaskId && event.state == DataEvent.SUCC) {
            UnreadInfoDto unreadInfoDto = event.data;
            // The badge shows when likes or comments are positive: 0 likes and 3 comments shows
            // it, while 0 and 0 hides it.
            if (unreadInfoDto.getLikecount() <= 0 && unreadInfoDto.getComcount() <= 0) {
                ivChatWarn.setVisibility(View.INVISIBLE);
            } else {
                ivChatWarn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks before joining. Yes opens HabitPlanIntroFragment with the id stored under plan_id; No
     * just closes the dialog.
     */
    private void showJoinPlanDialog(final long planId) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("您还没有加入计划，是否现在加入？")
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle args = new Bundle();
                        args.putLong("plan_id", planId);
                        ActivityUtils.startFragment(MainActivity.this, HabitPlanIntroFragment.class.getName(), args);

                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An unknown id, including -1 when the check is cleared, keeps index 0, so the pager falls
        // back to the home page.
        int index = 0;
        switch (checkedId) {
            case R.id.tab_home:
                index = TabType.HOME;
                break;
            case R.id.tab_chat:
                // Opening a tab clears its badge, and the badge stays hidden until the next event
                // shows it again.
                ivChatWarn.setVisibility(View.INVISIBLE);
                index = TabType.MESSAGE;
                break;
            case R.id.tab_discover:
                ivDisWarn.setVisibility(View.INVISIBLE);
                index = TabType.DISCOVER;
                break;
            case R.id.tab_me:
                index = TabType.USER;
                break;
            default:
                break;
        }
        // Passing false switches pages without the scroll animation.
        myViewPager.setCurrentItem(index, false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                LoginActivity.launch(this, 0);
                break;
            default:
                break;
        }

    }

    private void discoveryRemind(View view,Boolean isWarned) {
        if (isWarned)
            ivDisWarn.setVisibility(View.VISIBLE);
        else
            ivDisWarn.setVisibility(View.INVISIBLE);
    }

    public void onEventMainThread(DiscoveryRemindEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                // An unread value of 1 shows the badge; any other value, e.g. 0 or 2, hides it,
                // and so does a failed request.
                int flag = event.data.getUnread();
                LogUtil.d(TAG,""+flag);
                if (flag == 1) {
                    warn = true;
                } else {
                    warn = false;
                }
                discoveryRemind(ivDisWarn, warn);
                break;
            case DataEvent.FAIL:
                warn = false;
                discoveryRemind(ivDisWarn, warn);
                break;
            default:
                break;
        }
    }

    private void installAVOSInstallIdAndSubscribe() {
        // Push notifications without a target of their own open this activity, and this activity
        // is also the target for the three subscribed channels.
        PushService.setDefaultPushCallback(this, MainActivity.class);

        PushService.subscribe(this, "public", MainActivity.class);
        PushService.subscribe(this, "private", MainActivity.class);
        PushService.subscribe(this, "protected", MainActivity.class);
    }
    public void onEventMainThread(XrkRequest.TokenPastDueEvent tokenPastDueEvent){
        // Only HTTP 401 counts as an expired login; other status codes in this event are ignored.
        if(tokenPastDueEvent.statusCode == 401){
            showTokenPastDueDialog();
        }
    }

    public void onEventMainThread(AlarmActivity.OpenPlanDetailEvent event){
        long planId = event.planId;
        // Looks up the stored plan and passes it as the plan argument. Each of the three built-in
        // plan ids has its own detail fragment, and every other id uses the common one.
        Plan plan = PlanController.getInstance().getPlanByPlanId(planId);
        Bundle args = new Bundle();
        args.putParcelable("plan", plan);
        if (planId == Plan.PlanId.MORNING) {
            LogUtils.d(TAG, "morning");
            ActivityUtils.startFragment(this, MorningDetailFragment.class.getName(), args);
        } else if (planId == Plan.PlanId.DRINK) {
            ActivityUtils.startFragment(this, DrinkDetailFragment.class.getName(), args);
        } else if (planId == Plan.PlanId.EARLYSLEEP) {
            ActivityUtils.startFragment(this, SleepDetailFragment.class.getName(), args);
        } else {
            ActivityUtils.startFragment(this, CommonPlanDetailFragment.class.getName(), args);
        }
    }

    private void showTokenPastDueDialog(){
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getApplicationContext().getString(R.string.dialog_title_token_past_time))
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Logs out before opening login, so the login screen starts with no
                        // account. The 1 passed to launch differs from the 0 used by the login
                        // button.
                        AccountManager.getInstance().logout();
                        LoginActivity.launch(MainActivity.this, 1);
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        // Sent on every resume so the chat badge reflects new likes or comments; the returned id
        // filters replies in the UnreadInfoEvent handler.
        mUnreadTaskId = HttpController.getUnreadInfo(AccountManager.getInstance().getAccount().getUserId(), true);
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // With at most one back-stack entry, back asks the user to confirm, then finishes the
        // activity; otherwise it pops the stack as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_title_exit));
            builder.setNegativeButton(getString(R.string.dialog_button_cancle),null);
            builder.setPositiveButton(getString(R.string.dialog_button_comfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
