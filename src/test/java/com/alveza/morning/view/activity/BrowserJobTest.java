/*
 * Drives the in-app browser with Robolectric against the test server, reaching pages from a
 * home-list banner, from a direct launch and from a plan's ranking row. The page's script side is
 * played by calling the MJavascriptInterface that the WebView shadow holds under "morning"
 * directly. The static helpers build a BrowserActivity from whatever intent the previous screen
 * started, find its WebView and fetch that bridge. Bridge calls are followed by idle() so that
 * work queued on the main looper has run before views, toasts or started intents are read. Started
 * activities are taken one at a time with getNextStartedActivity, so each check must follow the
 * launch it belongs to.
 */
package com.alveza.morning.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.common.FileDir;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.store.bean.Plan;
import com.alveza.morning.store.bean.PlanMusic;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.view.dialog.ShareJobTest;
import com.alveza.morning.view.fragment.BookJobTest;
import com.alveza.morning.view.fragment.MorningDetailFragment;
import com.alveza.morning.view.fragment.UserHomepageFragment;
import com.alveza.morning.view.util.MJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserJobTest extends ServerTestBase {

    /**
     * Runs the tasks queued on the main looper, so that work posted by a click or a bridge call
     * has happened before the next check reads its effect.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, starts and resumes a BrowserActivity for the given intent, so a test opens whatever
     * URL the previous screen put into it.
     */
    static BrowserActivity browse(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static WebView page(BrowserActivity browser) {
        return (WebView) browser.findViewById(R.id.wv_browser);
    }

    /** what the page's script reaches as window.morning */
    static MJavascriptInterface bridge(BrowserActivity browser) {
        return (MJavascriptInterface) shadowOf(page(browser)).getJavascriptInterface("morning");
    }

    @Test
    public void aBannerPageCallsTheApp() throws Exception {
        BookJobTest.signInJoined("13800002222", 1, "早起");
        int uid = AccountManager.getInstance().getAccount().getUserId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView plans = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The list fills asynchronously. Once its last row has view type 4, the banner is taken to
        // be the row before it: with 12 rows, the last is index 11 and the banner index 10.
        waitFor(() -> plans.getAdapter().getItemViewType(plans.getAdapter().getItemCount() - 1) == 4);
        int banner = plans.getAdapter().getItemCount() - 2;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // banner is scrolled into view and the looper idled before the click.
        plans.scrollToPosition(banner);
        idle();
        plans.findViewHolderForAdapterPosition(banner).itemView.performClick();

        // The banner's click starts the browser, and the URL it loads carries the signed-in user's
        // id as uid.
        BrowserActivity browser = browse(shadowOf(main).getNextStartedActivity());
        assertEquals(server.getBaseUrl() + "/h5/shareInvite?uid=" + uid, shadowOf(page(browser)).getLastLoadedUrl());
        assertTrue(visibleTexts(browser).contains("邀请好友一起早起"));
        MJavascriptInterface js = bridge(browser);

        // share: the page's link goes to the share service, which tells WeChat is not there
        js.showShareButton();
        // The shared link later equals this argument, without the uid query of the loaded page, so
        // doShare replaces what the popup shares.
        js.doShare(server.getBaseUrl() + "/h5/shareInvite", "", "邀请", "一起早起");
        idle();
        // No toolbar click happens here, so the popup read next as the application's latest one is
        // the one opened by doShare.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btn_toolbar_right).getVisibility());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_wechat_share).performClick();
        idle();
        assertEquals(server.getBaseUrl() + "/h5/shareInvite", ShareJobTest.sharedLink());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // join: the exercise recording for the plan
        js.join("2");
        idle();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(RecordExerciseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getLongExtra("plan_id", 0));

        // set-alarm: the page's sound for the morning alarm
        js.doSetAlarm("5", "rec-1.mp3", server.getBaseUrl() + "/files/rec-1.mp3", "起床号");
        idle();
        ToolbarActivity toolbar = Robolectric.buildActivity(ToolbarActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(toolbar).contains("起床号"));

        // a user's page
        int other = register("13800003333", "u13800003333").getUserid();
        // The id is passed as a string, and the browser opens it in a SubActivity whose clazz
        // extra names the fragment.
        js.goToUserHomePage("" + other);
        idle();
        next = shadowOf(browser).getNextStartedActivity();
        assertEquals(UserHomepageFragment.class.getName(), next.getStringExtra("clazz"));
        SubActivity home = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        waitFor(() -> visibleTexts(home).contains("u13800003333"));
    }

    @Test
    public void bridgeCallsAndPages() throws Exception {
        // The user id is set directly instead of signing in, so the ranking URL later carries
        // uid=7.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        // launch starts the activity from the application context, so the intent is taken back
        // from the application's shadow.
        BrowserActivity.launch(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "/h5/morning3", "");
        BrowserActivity browser = browse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView page = page(browser);
        // Feeds in the title a page would report, and the toolbar then shows it.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "早起计划");
        assertTrue(visibleTexts(browser).contains("早起计划"));
        // Without a doShare call, the popup opened from the toolbar shares the URL the browser was
        // launched with.
        browser.findViewById(R.id.btn_toolbar_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_wechat_share).performClick();
        assertEquals(server.getBaseUrl() + "/h5/morning3", ShareJobTest.sharedLink());

        MJavascriptInterface js = bridge(browser);
        js.hideShareButton();
        // A blank id still starts the recording screen, with plan_id 1 as the assertion below
        // shows.
        js.join(" ");
        idle();
        assertEquals(View.GONE, browser.findViewById(R.id.btn_toolbar_right).getVisibility());
        assertEquals(1, shadowOf(browser).getNextStartedActivity().getLongExtra("plan_id", 0));
        // The long overload of join passes 4 through unchanged.
        js.join(4L);
        idle();
        assertEquals(4, shadowOf(browser).getNextStartedActivity().getLongExtra("plan_id", 0));

        // the page's sound becomes the morning alarm once the plan is joined
        js.doSetAlarm("5", "rec-1.mp3", server.getBaseUrl() + "/files/rec-1.mp3", "起床号");
        idle();
        ToolbarActivity toolbar = Robolectric.buildActivity(ToolbarActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        // Plan 1 is not in the local store yet, so setting the alarm is refused with a toast until
        // a Plan row with id 1 is saved.
        toolbar.findViewById(R.id.btn_set_alarm_toolbar).performClick();
        assertEquals("您还没有加入该计划", ShadowToast.getTextOfLatestToast());
        Plan plan = new Plan();
        plan.setPlanId(1);
        plan.setPlanName("早起");
        plan.save();
        toolbar.findViewById(R.id.btn_set_alarm_toolbar).performClick();
        // The setting succeeds asynchronously. The file lands in the activity file directory under
        // rec-1.mp3 with a nonzero size and is recorded with source type 3. Plan 1 gets a
        // PlanMusic of type 3 carrying the alarm name, and the toolbar screen finishes.
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileDir.getActivityFileDir() + "rec-1.mp3").length() > 0);
        assertEquals(3, StoreController.getInstance().getFileInfoByFileId("rec-1.mp3").getSrcType());
        PlanMusic music = PlanController.getInstance().getPlanMusic(1);
        assertEquals("起床号", music.getName());
        assertEquals(3, music.getType());
        assertTrue(toolbar.isFinishing());

        // the plan's ranking opens in the browser
        Bundle args = new Bundle();
        // SubActivity hosts the fragment named by the clazz extra with the Bundle in args, the
        // same extras the browser's user-page intent carries.
        args.putParcelable("plan", PlanController.getInstance().getPlanByPlanId(1));
        args.putLong("plan_id", 1);
        SubActivity detail = Robolectric.buildActivity(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubActivity.class).putExtra("clazz", MorningDetailFragment.class.getName()).putExtra("args", args)).setup().get();
        // The test waits for the rank text, 0 here, before tapping the ranking row that opens the
        // browser.
        waitFor(() -> visibleTexts(detail).contains("我的排名：第0名"));
        detail.findViewById(R.id.rl_ranking).performClick();
        BrowserActivity ranking = browse(shadowOf(detail).getNextStartedActivity());
        assertEquals(server.getBaseUrl() + "/h5/ranking?uid=7&pid=1", shadowOf(page(ranking)).getLastLoadedUrl());
        assertTrue(visibleTexts(ranking).contains("早起排行榜"));

        // back goes back in the page's history, then leaves
        shadowOf(page(ranking)).setCanGoBack(true);
        ranking.findViewById(R.id.btn_toolbar_back).performClick();
        assertEquals(1, shadowOf(page(ranking)).getGoBackInvocations());
        assertFalse(ranking.isFinishing());
        shadowOf(page(ranking)).setCanGoBack(false);
        ranking.findViewById(R.id.btn_toolbar_back).performClick();
        assertTrue(ranking.isFinishing());
    }
}
