/*
 * Drives the main screen, the deep-link entry activity and the relogin flow against the test
 * server from ServerTestBase. Each test first registers accounts and signs one in, so the screens
 * start as that user. Server-side state such as posts, comments or a second login is set up before
 * the activity is built, because the screens read it while starting. dialog() looks up a showing
 * AlertDialog by title, press() clicks one of its buttons and drains the main looper, and
 * openLink() passes a VIEW intent through JumpActivity into the MainActivity it starts.
 */
package com.alveza.morning.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.CheckVersionEvent;
import com.alveza.morning.controller.event.UserListEvent;
import com.alveza.morning.manager.VersionManager;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.fragment.HabitPlanIntroFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainShellJobTest extends ServerTestBase {

    /** The shown AlertDialog with this title, once the answers behind it have arrived. */
    static AlertDialog dialog(String title) {
        // A one-slot array lets the polling lambda hand its match back, since a lambda can only
        // capture effectively final locals.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only AlertDialogs still on screen count. String.valueOf turns a missing title
                // into "null", so an untitled dialog never matches a real title. A later match
                // overwrites an earlier one.
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the click posted, so started activities, toasts and
        // closed dialogs are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchBadgesFollowTheServerAndTheVersionCheckOffersTheUpdate() throws Exception {
        // The second account's post, and its comment on the first account's post, give the
        // discovery and message badges something to show. Signing in comes last so the app runs as
        // the first account.
        Profile me = register("13960060101", "dora");
        Profile friend = register("13960060102", "eve");
        post(friend, "hello", false);
        call("POST", "/feeds/" + post(me, "mine", false) + "/comments", "content=nice", friend.getToken());
        signIn(me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View discoveryDot = main.findViewById(R.id.iv_discovery);
        View messageDot = main.findViewById(R.id.iv_chat_message);
        waitFor(() -> discoveryDot.getVisibility() == View.VISIBLE && messageDot.getVisibility() == View.VISIBLE);

        // Nothing in this test triggers the version check; it shows its dialog by itself once the
        // main screen has started.
        AlertDialog update = dialog("发现新版本 1.1.0");
        assertEquals("新增冥想计划，修复已知问题", shadowOf(update).getMessage().toString());
        press(update, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the update page through an ACTION_VIEW intent carrying the
        // page address as its data.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://sj.qq.com/myapp/detail.htm?apkName=com.alveza.morning", browse.getDataString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
        // Each tab click must move the pager to the paired page: chat to 1, discover to 2, me to 3
        // and home back to 0.
        int[] tabs = {R.id.tab_chat, R.id.tab_discover, R.id.tab_me, R.id.tab_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        // Having visited the chat and discover tabs, both badges are expected hidden.
        assertFalse(messageDot.getVisibility() == View.VISIBLE);
        assertFalse(discoveryDot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void deepLinkAsksToJoinAPlanOrSaysItIsJoined() {
        signIn(register("13960060103", "frank"));
        // A locally stored plan with id 1 for the signed-in user makes plan 1 count as joined,
        // while plan 4 has no such record.
        Plan joined = new Plan();
        joined.setPlanId(1);
        joined.setUserId(AccountManager.getInstance().getAccount().getUserId());
        StoreController.getInstance().addPlan(joined);

        MainActivity main = openLink("morning://app/join?planid=4");
        // Plan 4 is not joined, so the link asks first. The positive answer starts SubActivity
        // naming the intro fragment, with plan_id 4 stored as a long in its args bundle.
        press(dialog("您还没有加入计划，是否现在加入？"), DialogInterface.BUTTON_POSITIVE);
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(HabitPlanIntroFragment.class.getName(), intro.getStringExtra("clazz"));
        assertEquals(4, intro.getBundleExtra("args").getLong("plan_id"));
        // Building the started intent and waiting for the caption shows the intro page loading
        // plan 4 from the server.
        SubActivity page = Robolectric.buildActivity(SubActivity.class, intro).setup().get();
        waitFor(() -> visibleTexts(page).contains("跑出好身体"));

        // Plan 1 matches the stored record, so a toast appears instead of the question.
        openLink("morning://app/join?planid=1");
        assertEquals("您已经加入该计划", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedJoinersAndVersionRequestsAreReportedAsTheirOwnFailures() {
        Profile me = register("13960060105", "hana");
        post(register("13960060106", "ivy"), "hello", false);
        signIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View discoveryDot = main.findViewById(R.id.iv_discovery);
        // Waiting for the badge lets the main screen's own requests finish before the base URL is
        // redirected.
        waitFor(() -> discoveryDot.getVisibility() == View.VISIBLE);

        // the network goes down
        ApiConstants.setBaseUrl("http://127.0.0.1:1");
        Bundle args = new Bundle();
        args.putLong("plan_id", 1);
        // With no server at the new address, the intro page's user-list request posts a
        // UserListEvent with state 3. The version check below posts a CheckVersionEvent with the
        // same state. The discovery badge stays as it was.
        assertEquals(3, awaitEvent(UserListEvent.class, () -> openFragment(HabitPlanIntroFragment.class, args)).state);
        assertEquals(View.VISIBLE, discoveryDot.getVisibility());
        assertEquals(3, awaitEvent(CheckVersionEvent.class, () -> VersionManager.getInstance().checkVersion(main)).state);
    }

    @Test
    public void deepLinkWhosePlanIdIsNoNumberIsTakenAsOneWithout() {
        signIn(register("13960060107", "jade"));
        // A plan id that is not a number still leads to the join question, as for an unjoined
        // plan; finding the dialog is the whole check.
        openLink("morning://app/join?planid=abc");
        dialog("您还没有加入计划，是否现在加入？");
    }

    private static MainActivity openLink(String link) {
        // JumpActivity must start MainActivity and finish itself. Robolectric does not follow
        // started intents, so the test builds that one itself.
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent main = shadowOf(jump).getNextStartedActivity();
        assertTrue(jump.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idling lets the deep-link handling posted during start-up show its dialog or toast
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void expiredTokenBringsTheReloginDialogThenTheLoginScreen() throws Exception {
        signIn(register("13960060104", "gina"));
        // signing in elsewhere replaces the token the app holds
        call("POST", "/users/login", "account=13960060104&password=" + StringUtils.getMD5Str("123456"), null);

        // The main screen's first request with the replaced token brings up the relogin dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(dialog("登录已过期，请重新登录"), DialogInterface.BUTTON_POSITIVE);
        // Confirming signs out and starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, so the old
        // task's screens do not stay behind it.
        assertFalse(AccountManager.getInstance().isLogined());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Two seconds of looper time pass the splash delay, so the login form is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(visibleTexts(screen).contains("注册账号"));
        assertNotNull(screen.findViewById(R.id.btn_login));
    }
}
