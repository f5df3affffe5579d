/*
 * Covers the sign-in and account screens against the stub server: registering with the code
 * StubServer issued, logging out and in, input checks, password reset, the WeChat path, and lists
 * that arrive late during login. The static helpers type into EditTexts, click and idle the main
 * looper, wait for a toast text and read the class of the next started activity, so a step's
 * posted work has run before it is checked. Success is judged by LoginActivity finishing and
 * starting MainActivity, by AccountManager state, and by what reached LitePal and the
 * AlarmManager. The last test registers a higher-priority EventBus subscriber to hold two lists
 * back until the login screen is gone.
 */
package com.alveza.morning.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.CheckinListEvent;
import com.alveza.morning.controller.event.LoadPlansEvent;
import com.alveza.morning.controller.event.TimingListEvent;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanCheckIn;
import com.alveza.morning.store.bean.PlanTimingRecord;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.view.fragment.ResetPswFragment;
import com.alveza.morning.view.fragment.SuggestFragment;
import com.alveza.morning.utils.ActivityUtils;
import com.alveza.stubserver.StubServer;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends ServerTestBase {

    /** The launcher after its splash: the login screen for a signed-out user. */
    static LoginActivity loginScreen() {
        // Two seconds of main-looper time are idled, so the splash step is over before the caller
        // starts typing.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so a toast raised without a
        // server round trip can be asserted straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) {
        // Used for answers that depend on the server, which arrive later than the click.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void login(LoginActivity a, String phone, String password) {
        type(a, R.id.et_mobile_num_login, phone);
        type(a, R.id.et_psw_login, password);
        click(a, R.id.btn_login);
    }

    static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, which the failure tests assert.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registerThenLogoutAndLoginAgainLoadsPlansCheckinsTimingsAndAlarms() throws Exception {
        String phone = "13960060001";
        LoginActivity a = loginScreen();
        click(a, R.id.btn_register_login);
        type(a, R.id.et_phone_login, phone);
        click(a, R.id.btn_verificationcode_login);
        waitForToast("验证码已发送，注意查收");
        // StubServer exposes the code it issued for this phone, so the test types the real one.
        type(a, R.id.et_verification_login, StubServer.getVerificationCode(phone));
        type(a, R.id.et_name_login, "早起的鸟");
        type(a, R.id.et_psw_login, "secret1");
        click(a, R.id.btn_register);
        // Registration ends by finishing the login screen and starting MainActivity. The account
        // then holds the chosen nickname, with the phone as its account name.
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(a));
        AccountManager account = AccountManager.getInstance();
        int uid = account.getAccount().getUserId();
        assertEquals("早起的鸟", account.getAccount().getNickName());
        assertEquals(phone, account.getAccount().getAccount());

        // on the server: plan 1 with its alarm at 07:30 on Monday and Friday, a check-in and a timing record
        String token = account.getAccount().token;
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        // Calendar.MONDAY is 2 and FRIDAY is 6, so the mask is 4 | 64 = 68. The plan is joined
        // with this mask and with a remind time of today at 07:30.
        int period = (1 << Calendar.MONDAY) | (1 << Calendar.FRIDAY);
        call("POST", "/users/" + uid + "/plans/1", "enabled=1&period=" + period + "&remindTime=" + at.getTimeInMillis(), token);
        call("POST", "/users/" + uid + "/plans/1/checkin", "", token);
        call("POST", "/users/" + uid + "/plans/1/seconds", "timing=600000&cat=0", token);

        // After logout, the plan, check-in, timing and alarms checked below must come back through
        // the second login.
        account.logout();
        assertFalse(account.isLogined());
        LoginActivity b = loginScreen();
        login(b, phone, "secret1");
        waitFor(b::isFinishing);
        assertEquals(MainActivity.class.getName(), next(b));
        assertEquals(uid, account.getAccount().getUserId());
        List<Plan> plans = StoreController.getInstance().getAllPlans();
        assertEquals(1, plans.size());
        // The remind time is stored split into zero-padded hour and minute strings.
        assertEquals("07", plans.get(0).getHour());
        assertEquals("30", plans.get(0).getMin());
        waitFor(() -> DataSupport.where().count(PlanCheckIn.class) == 1 && DataSupport.where().count(PlanTimingRecord.class) == 1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The mask has two days set, and two scheduled alarms are expected.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void loginAndRegisterRefuseBadInputAndShowTheServersMessage() throws Exception {
        register("13960060002", "alice");
        LoginActivity a = loginScreen();
        // An empty phone, a short phone and a missing password are refused without a server
        // answer, since each toast is checked right after the click's idle.
        login(a, "", "secret1");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login(a, "1396006", "secret1");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        login(a, "13960060002", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password needs the server's answer, so its toast is waited for. Afterwards
        // nothing is signed in and no screen has started.
        login(a, "13960060002", "wrong12");
        waitForToast("手机号或密码错误");
        assertFalse(AccountManager.getInstance().isLogined());
        assertNull(next(a));

        click(a, R.id.btn_register_login);
        type(a, R.id.et_phone_login, "13960060002");
        // The code request is refused for a number that is already registered.
        click(a, R.id.btn_verificationcode_login);
        waitForToast("获取验证码失败");
        type(a, R.id.et_phone_login, "13960060003");
        // A made-up code for a new number is rejected by the server, and registration stops there.
        type(a, R.id.et_verification_login, "000000");
        type(a, R.id.et_name_login, "bob");
        type(a, R.id.et_psw_login, "secret1");
        click(a, R.id.btn_register);
        waitForToast("验证码错误或已过期");
        assertFalse(AccountManager.getInstance().isLogined());
    }

    @Test
    public void resetPasswordWithACodeThenLoginWithTheNewOne() throws Exception {
        String phone = "13960060004";
        register(phone, "carol");
        LoginActivity a = loginScreen();
        click(a, R.id.btn_reset_psw_login);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ResetPswFragment.class.getName(), intent.getStringExtra("clazz"));
        SubActivity reset = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        assertTrue(visibleTexts(reset).contains("重设密码"));
        type(reset, R.id.et_phone_login, phone);
        click(reset, R.id.btn_verificationcode_login);
        waitForToast("验证码已发送，注意查收");
        type(reset, R.id.et_verification_login, StubServer.getVerificationCode(phone));
        type(reset, R.id.et_newpsw_login, "newpass1");
        // A mismatched confirmation is refused with a toast read immediately after the click.
        type(reset, R.id.et_confirm_psw_login, "newpass2");
        click(reset, R.id.btn_confirm);
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_confirm_psw_login, "newpass1");
        click(reset, R.id.btn_confirm);
        waitForToast("密码修改成功");
        assertTrue(reset.isFinishing());
        // the answer is saved as the signed-in account: its token must be one the server accepts
        assertTrue(json("GET", "/users/me/plans", null, AccountManager.getInstance().getAccount().token).has("response"));

        // The password that register gives an account, which the last test also logs in with, no
        // longer works after the reset.
        login(a, phone, "123456");
        waitForToast("手机号或密码错误");
        login(a, phone, "newpass1");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void resetPasswordScreenAnswersAgainAfterAScreenOpenedOverItCloses() {
        String phone = "13960060005";
        register(phone, "dave");
        LoginActivity a = loginScreen();
        click(a, R.id.btn_reset_psw_login);
        SubActivity reset = Robolectric.buildActivity(SubActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Opens another fragment screen over the reset screen and closes it with back, then checks
        // that the reset form still sends a code.
        ActivityUtils.startFragment(reset, SuggestFragment.class.getName(), null);
        shadowOf(Looper.getMainLooper()).idle();
        reset.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        type(reset, R.id.et_phone_login, phone);
        click(reset, R.id.btn_verificationcode_login);
        waitForToast("验证码已发送，注意查收");
    }

    @Test
    public void weChatLoginNeedsWeChatAndReportsTheSignInError() {
        LoginActivity a = loginScreen();
        click(a, R.id.btn_login_with_wechat_login);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's package name makes the app treat WeChat as present.
        // The login then stops with an authorization error and no account.
        shadowOf(a.getPackageManager()).installPackage(weChat);
        click(a, R.id.btn_login_with_wechat_login);
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLogined());
        assertNull(next(a));
    }

    /** Holds back the check-in and timing lists of the login, as if the server answered them after the plans. */
    public static class LateLists {
        /**
         * Set once the plans list of the login has been posted.
         */
        boolean plans;
        final List<Object> held = new ArrayList<>();

        /**
         * Plans pass through unchanged, and only the flag is set.
         */
        public void onEvent(LoadPlansEvent event) {
            plans = true;
        }

        public void onEvent(CheckinListEvent event) {
            hold(event);
        }

        public void onEvent(TimingListEvent event) {
            hold(event);
        }

        private void hold(Object event) {
            held.add(event);
            // Cancelling stops the event from reaching subscribers of lower priority, so the app
            // does not see the list yet.
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Test
    public void checkinsAndTimingsAnsweredAfterThePlansAreStillStored() throws Exception {
        Profile u = register("13960060006", "erin");
        call("POST", "/users/" + u.getUserid() + "/plans/1", "", u.getToken());
        call("POST", "/users/" + u.getUserid() + "/plans/1/checkin", "", u.getToken());
        call("POST", "/users/" + u.getUserid() + "/plans/1/seconds", "timing=600000&cat=0", u.getToken());
        LateLists late = new LateLists();
        // Priority 1 puts this subscriber ahead of those registered with the default priority of
        // 0, so it can cancel an event before they receive it.
        EventBus.getDefault().register(late, 1);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login(screen.get(), u.getAccount(), "123456");
        // The login carries on without the two lists: both are held and the plans have been seen.
        waitFor(() -> late.plans && late.held.size() == 2);
        // When the login screen has finished, it is taken through to destroy, so the reposted
        // lists are handled with that screen gone.
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();   // as Android does with a finished activity
        }
        // The subscriber is unregistered before reposting, otherwise the held events would be
        // caught and cancelled again.
        EventBus.getDefault().unregister(late);
        for (Object list : late.held) {
            EventBus.getDefault().post(list);
        }
        // The check-in and timing records are still stored even though their lists arrived after
        // the login screen was destroyed.
        waitFor(() -> DataSupport.where().count(PlanCheckIn.class) == 1 && DataSupport.where().count(PlanTimingRecord.class) == 1);
        assertTrue(screen.get().isFinishing());
        assertEquals(MainActivity.class.getName(), next(screen.get()));
    }
}
