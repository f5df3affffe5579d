/*
 * Drives the settings page end to end under Robolectric against the stub server, from a signed-in
 * start through the Me tab. The settings helper builds the login screen, lets its delayed start
 * run, builds MainActivity from the intent that screen started, then opens the settings row. The
 * first test then works through phone binding, password change, feedback and the two web pages on
 * one SubActivity, so each step starts from wherever the previous one left it. The second test
 * schedules a plan's alarms and checks that logging out removes them together with the stored
 * session.
 */
package com.alveza.morning.view.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.broadcast.PeriodAlarm;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.activity.BrowserActivity;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static com.alveza.morning.view.fragment.ProfileJobTest.click;
import static com.alveza.morning.view.fragment.ProfileJobTest.idle;
import static com.alveza.morning.view.fragment.ProfileJobTest.open;
import static com.alveza.morning.view.fragment.ProfileJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends ServerTestBase {

    /** From the program's start (signed in) to the Me tab's settings page. */
    private static SubActivity settings(Profile user) {
        // signIn runs before the login screen is built, so the intent that screen starts after its
        // two-second wait can be built as MainActivity on the next steps.
        signIn(user);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed step only runs once
        // two seconds of looper time are idled through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Blocks until the account data fetched after start is in; the about page checked at the
        // end of the first test loads from the server under the path it expects.
        waitFor(() -> !AccountManager.getInstance().getAccount().aboutMeUrl.isEmpty());
        click(main, R.id.tab_me);
        return open(main, R.id.fragment_me_setting_rl);
    }

    /**
     * Sets the field's text directly, with no key events, so each call replaces what an earlier
     * step typed.
     */
    private static void type(SubActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void bindPhoneChangePasswordFeedbackAboutAndAgreement() throws Exception {
        // The registered account's password is 123456; the password steps below use it as the old
        // password.
        Profile user = register("13960060301", "kate");
        SubActivity s = settings(user);
        assertTrue(visibleTexts(s).contains("设置"));
        assertEquals("13960060301", text(s, R.id.tv_mobile_setting));

        click(s, R.id.ll_mobile_setting);
        type(s, R.id.et_phone_login, "13960060302");
        click(s, R.id.btn_verificationcode_login);
        TextView resend = (TextView) s.findViewById(R.id.btn_verificationcode_login);
        // One second after the code is requested, the resend button is disabled and its countdown
        // shows 59 seconds left: 60 minus the one elapsed second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resend.isEnabled());
        assertEquals("59秒后重新获取", resend.getText().toString());
        // The stub server hands out the code it issued for the new number, so the bind request
        // carries a valid code.
        type(s, R.id.et_verification_login, StubServer.getVerificationCode("13960060302"));
        click(s, R.id.btn_bind);
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, idling lets the settings row pick up the new number before it
        // is read.
        idle();
        assertEquals("13960060302", text(s, R.id.tv_mobile_setting));
        assertEquals("13960060302", AccountManager.getInstance().getAccount().getAccount());

        click(s, R.id.ll_resetpsw_setting);
        type(s, R.id.et_oldpsw, "123456");
        type(s, R.id.et_newpsw, "123456");
        click(s, R.id.btn_modify_psw);
        // Equal old and new passwords are refused before any request: the toast is read at once,
        // with no waitFor.
        assertEquals("新密码跟旧密码不能相同", ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_oldpsw, "wrong12");
        type(s, R.id.et_newpsw, "secret2");
        click(s, R.id.btn_modify_psw);
        // A wrong old password does reach the server, so the test waits for the toast instead of
        // reading it at once.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the old password is retyped; the new field still holds secret2 from the failed
        // attempt.
        type(s, R.id.et_oldpsw, "123456");
        click(s, R.id.btn_modify_psw);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();

        click(s, R.id.rl_suggest);
        click(s, R.id.btn_right);
        // An empty suggestion is refused at once with a toast, and nothing is sent.
        assertEquals("请输入您的意见和建议", ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_suggest, "很好用");
        click(s, R.id.btn_right);
        waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // The server stores each submitted text per user; exactly one entry proves the empty
        // attempt sent nothing.
        assertEquals(Collections.singletonList("很好用"), server.feedbacks(user.getUserid()));
        assertTrue(visibleTexts(s).contains("设置"));
        // the new password signs in (which replaces the app's token)
        assertTrue(json("POST", "/users/login", "account=13960060302&password=" + StringUtils.getMD5Str("secret2"), null).has("token"));

        // Titles and paths alternate: row i expects title pages[2*i] and path pages[2*i+1], so row
        // 1 expects 服务协议 and /h5/serviceagree.
        String[] pages = {"关于我们", "/h5/aboutme", "服务协议", "/h5/serviceagree"};
        int[] rows = {R.id.ll_aboutus_setting, R.id.rl_service_agreement};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            // Robolectric records started activities without running them, so the browser is built
            // from the recorded intent.
            Intent page = shadowOf(s).getNextStartedActivity();
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
            assertTrue(visibleTexts(browser).contains(pages[2 * i]));
            assertEquals(server.getBaseUrl() + pages[2 * i + 1],
                    shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl());
        }
    }

    /**
     * Counts scheduled alarms whose PendingIntent wraps an intent equal to one aimed at
     * PeriodAlarm; filterEquals ignores extras, so alarms differing only in extras all count, and
     * alarms with no PendingIntent are skipped.
     */
    private static long planAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                && new Intent(RuntimeEnvironment.getApplication(), PeriodAlarm.class).filterEquals(shadowOf(a.operation).getSavedIntent())).count();
    }

    @Test
    public void logoutCancelsAlarmsClearsPreferencesAndShowsLogin() throws Exception {
        SubActivity s = settings(register("13960060303", "leo"));
        Plan plan = new Plan();
        plan.setPlanId(1);
        plan.setEnable(true);
        plan.setHour("07");
        plan.setMin("00");
        plan.setPeriod(254);
        PlanController.getInstance().addPlan(s, plan);
        // With period 254 the plan schedules seven alarms.
        assertEquals(7, planAlarms());

        click(s, R.id.btn_exit_setting);
        // Logout runs synchronously on the click: the alarms and the session are gone with no
        // waiting.
        assertEquals(0, planAlarms());
        assertFalse(AccountManager.getInstance().isLogined());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).contains("skey_token"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).contains("skey_userid"));
        Intent login = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen the only activity left, so back cannot
        // return to the signed-out screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
