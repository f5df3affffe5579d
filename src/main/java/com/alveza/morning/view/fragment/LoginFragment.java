/*
 * Handles sign-in by phone number and password or by WeChat authorization, and sends each login
 * request through HttpController. Results come back as EventBus events handled on the main thread.
 * A successful LoginEvent stores the profile, switches the local store to that user, binds the
 * push installation, and starts three list downloads: plans, check-ins and timing records. Each
 * list handler saves its data and decrements a shared counter. When all three have answered,
 * MainActivity is opened and this activity finishes. Registration in initUI and unregistration in
 * onDestroyView mark the window in which these events can arrive.
 */
package com.alveza.morning.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVInstallation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.controller.bean.CheckinItemDto;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.bean.TimingItemDto;
import com.alveza.morning.controller.bean.WeChatProfile;
import com.alveza.morning.controller.event.CheckinListEvent;
import com.alveza.morning.controller.event.DataEvent;
import com.alveza.morning.controller.event.LoadPlansEvent;
import com.alveza.morning.controller.event.LoginEvent;
import com.alveza.morning.controller.event.TimingListEvent;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.bean.PlanTimingRecord;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.utils.AndroidUtils;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.utils.ToastUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getSimpleName();

    private RelativeLayout rlAgreement;
    private EditText mobileNum;
    private EditText psw;
    private View resetPsw;
    private View login;
    private View register;
    private View loginWithWeChat;
    private WeChatProfile weChatProfile;
    private Profile profile;
    /**
     * Decremented once per list event in onLoginDataLoaded, whether that list succeeded or failed,
     * so a failed download never blocks entry to the main screen.
     */
    private int pendingLoads;   // 登录后尚未返回的计划、签到、计时列表


    public LoginFragment() {
    }

    public static BaseFragment launch() {
        return new LoginFragment();
    }

    @Override
    public int getResourceId() {
        return R.layout.fragment_login;
    }

    @Override
    public void initUI() {
        // initUI can run again on the same instance, and EventBus refuses to register a subscriber
        // that is already registered, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ((LoginActivity) getActivity()).hideToolbar();

        // Views are looked up on the activity, not on the fragment's own view, so the fragment
        // layout must already be attached to the activity when initUI runs.
        mobileNum = (EditText) getActivity().findViewById(R.id.et_mobile_num_login);
        psw = (EditText) getActivity().findViewById(R.id.et_psw_login);
        resetPsw = getActivity().findViewById(R.id.btn_reset_psw_login);
        login = getActivity().findViewById(R.id.btn_login);
        register = getActivity().findViewById(R.id.btn_register_login);
        loginWithWeChat = getActivity().findViewById(R.id.btn_login_with_wechat_login);
        rlAgreement = (RelativeLayout) getActivity().findViewById(R.id.rl_agreement);

    }

    @Override
    public void initListener() {
        loginWithWeChat.setOnClickListener(this);
        resetPsw.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        rlAgreement.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_psw_login:
                ActivityUtils.startFragment(getActivity(), ResetPswFragment.class.getName(), null);
                MobclickAgent.onEvent(getActivity(), "reset_pw");
                break;
            case R.id.btn_login:
                // The password is trimmed and MD5-hashed before it is sent, so the server receives
                // only the hash, never the typed text.
                if (StringUtils.checkPhoneNum(getActivity(), mobileNum)) {
                    if (TextUtils.isEmpty(psw.getText().toString().trim())) {
                        ToastUtils.showShort(getActivity(), R.string.input_u_password);
                    } else {
                        HttpController.login(mobileNum.getText().toString().trim(), StringUtils.getMD5Str(psw.getText().toString().trim()));
                    }
                }
                // This analytics event fires on every tap, including taps rejected by the phone or
                // password checks.
                MobclickAgent.onEvent(getActivity(), "login_button");
                break;
            case R.id.btn_register_login:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Adding the replacement to the back stack lets Back return to this login screen
                // from registration.
                fragmentTransaction.replace(R.id.fl_fragment, new RegisterFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                MobclickAgent.onEvent(getActivity(), "register");
                break;
            case R.id.btn_login_with_wechat_login:
                if (AndroidUtils.haveInstallApp(getActivity(), getString(R.string.package_name_wechat)))
                    loginWithWeChat();
                else {
                    ToastUtils.showShort(getActivity(), getString(R.string.tips_no_wechat));
                    // Returning here skips the wechat_login analytics event, so that event counts
                    // only attempts made when WeChat is installed.
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "wechat_login");
                break;
            case R.id.rl_agreement:
                String url = ApiConstants.getServiceAgreeUrl();

                String title = getString(R.string.title_service_agreement);

                BrowserActivity.launch(getActivity(), url, title);

                break;
        }
    }

    /**
     * Registers a WeChat handler with the social SDK and runs OAuth. On success it fetches the
     * platform user info, converts it into a WeChatProfile and passes those fields to
     * loginByOther. Errors, cancellation and the start of authorization each show only a toast.
     */
    private void loginWithWeChat() {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        UMWXHandler wxHandler = new UMWXHandler(getActivity(), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);

        mController.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                ToastUtils.showShort(getActivity(), "授权错误");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                mController.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        ToastUtils.showShort(getActivity(), "获取平台数据开始...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Any status other than 200, or a null map, is only logged; the user sees
                        // no message and no login request is sent.
                        if (status == 200 && info != null) {
                            weChatProfile = getWeChatProfile(info);
                            loginByOther(weChatProfile.getCity(),
                                    weChatProfile.getHeadImgUrl(),
                                    weChatProfile.getNickName(),
                                    weChatProfile.getOpenId(),
                                    weChatProfile.getProvince(),
                                    weChatProfile.getSex(),
                                    weChatProfile.getUnionId());
                            MobclickAgent.onEvent(getActivity(), "wechat_login_success");

                        } else {
                            LogUtils.d(TAG, "发生错误：" + status);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtils.showShort(getActivity(), "授权取消");
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                ToastUtils.showShort(getActivity(), "授权开始");
            }
        });
    }

    /**
     * Walks the returned keys and copies only the seven it knows into a new WeChatProfile; other
     * keys are ignored and absent keys leave their fields unset. For example, a map of openid,
     * nickname and language sets only OpenId and NickName. The sex value must be an Integer,
     * because it is cast rather than converted.
     */
    private WeChatProfile getWeChatProfile(Map<String, Object> info) {
        WeChatProfile weChatProfile = new WeChatProfile();
        Set<String> keys = info.keySet();

        for (String key : keys) {
            switch (key) {
                case "city":
                    weChatProfile.setCity(info.get(key).toString());
                    break;
                case "headimgurl":
                    weChatProfile.setHeadImgUrl(info.get(key).toString());
                    break;
                case "nickname":
                    weChatProfile.setNickName(info.get(key).toString());
                    break;
                case "openid":
                    weChatProfile.setOpenId(info.get(key).toString());
                    break;
                case "province":
                    weChatProfile.setProvince(info.get(key).toString());
                    break;
                case "sex":
                    weChatProfile.setSex((Integer) info.get(key));
                    break;
                case "unionid":
                    weChatProfile.setUnionId(info.get(key).toString());
                    break;
            }
        }

        return weChatProfile;
    }

    private void loginByOther(String city, String headImgUrl, String nickName, String openId, String province, int sex, String unionId) {
        HttpController.loginByOther(city, headImgUrl, nickName, openId, province, sex, unionId);
    }

    //登录
    public void onEventMainThread(LoginEvent event) {
        // Success and failure are handled; any other state of the event is ignored.
        switch (event.state) {
            case DataEvent.SUCC:
                // The profile is saved to AccountManager first, because the user id read back at
                // the uid line below comes from the saved account.
                profile = event.data;
                AccountManager.getInstance().savaProfile(profile);

                StoreController.getInstance().updateUserId(profile.getUserid());

                // Runs only after the new profile has been saved.
                HttpController.replaceToken();
                LogUtils.e(TAG, "profile:" + profile.toString());
                LogUtils.e(TAG, "Account:" + AccountManager.getInstance().getAccount().toString());

                HttpController.bindLeanCloud(AVInstallation.getCurrentInstallation().getObjectId());
                LogUtils.e(TAG, "objectId:" + AVInstallation.getCurrentInstallation().getObjectId());
                ToastUtils.showShort(getActivity(), "登录成功");

                // The counter is set before any of the three requests is issued. Those responses
                // are delivered on the main thread, which is busy in this handler until it
                // returns, so none of them can decrement before the value is set.
                pendingLoads = 3;
                HttpController.loadPlans();

                // 登录就下载本地数据
                long uid = AccountManager.getInstance().getAccount().getUserId();
                HttpController.getCheckinHis(uid,0,0,0);
                HttpController.getTimingList(uid,0,0,0);
                break;
            case DataEvent.FAIL:
                String msg;
                // The server text is shown only when it is a String of at most 30 characters;
                // instanceof already excludes null. A 45-character message, a non-String value or
                // a missing message all become the generic failure text.
                if (event.msg != null && event.msg instanceof String) {
                    msg = (String) event.msg;
                    if (msg.length() > 30) {
                        msg = "登录不成功";
                    }
                } else {
                    msg = "登录不成功";
                }
                ToastUtils.showShort(getActivity(), msg);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initUI.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载计划列表
     * @param event LoadPlansEvent
     */
    public void onEventMainThread(LoadPlansEvent event) {
        // Only a successful plan list is saved, but every state still counts once toward
        // pendingLoads at the end of the handler.
        switch (event.state) {
            case DataEvent.SUCC:
                // Unlike the check-in and timing lists, plans are saved here on the main thread.
                PlanController.getInstance().saveRemotePlans(getActivity(),event.data.getResponse());
                break;
            default:
                break;
        }
        onLoginDataLoaded();
    }

    /**
     * 计划、签到、计时列表都返回后进入首页：页面关闭后就收不到其余列表
     */
    private void onLoginDataLoaded() {
        // Pre-decrement means the third event takes the count 3, 2, 1, 0 and triggers navigation.
        // An event that arrives when the count is already 0 takes it negative and does nothing.
        if (--pendingLoads == 0) {
            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            // Finishing removes the login screen, so Back from MainActivity does not return to it.
            getActivity().finish();
        }
    }

    /**
     * 获取签到计时列表
     * @param event
     */
    public void onEventMainThread(final TimingListEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:
                // Old timing records are cleared on the main thread on every success, even when
                // the new list is null or empty, in which case the table is left empty.
                StoreController.getInstance().deleteAll(PlanTimingRecord.class);

                final List<TimingItemDto> timingItemDtoList = event.data;
                if (null != timingItemDtoList && timingItemDtoList.size() > 0) {
                    // Saving runs on a new thread, so onLoginDataLoaded below, and possibly the
                    // switch to MainActivity, can happen before the records are written.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PlanController.getInstance().savePlanTimingRecords(timingItemDtoList);
                        }
                    }).start();
                }
                break;
            case DataEvent.FAIL:
                LogUtils.d(TAG,"get timing list fail.");
                break;
            default:
                break;
        }
        onLoginDataLoaded();
    }

    /**
     * 获取签到列表
     * @param event
     */
    public void onEventMainThread(final CheckinListEvent event) {
        switch (event.state) {
            case DataEvent.SUCC:

                // The same order as the timing list: all check-ins are deleted first, then a
                // non-empty list is saved on a background thread, while the pending counter is
                // decremented at once.
                StoreController.getInstance().deleteAll(PlanCheckIn.class);

                final List<CheckinItemDto> checkinItemDtos = event.data;
                if (null != checkinItemDtos && checkinItemDtos.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            PlanController.getInstance().saveCheckInHis(checkinItemDtos);
                        }
                    }).start();
                }

                break;
            case DataEvent.FAIL:
                LogUtils.d(TAG,"get checkin list fail.");
                break;
            default:
                break;
        }
        onLoginDataLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with onPageEnd in onPause so analytics measures time spent on the login page.
        MobclickAgent.onPageStart("login");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("login");
    }
}
