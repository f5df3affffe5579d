/*
 * Opens the share popup from the plan intro page and checks which link each share button hands to
 * the Umeng share service, read back by reflection in sharedLink(). The H5 page links come either
 * from MainActivity's start-up or from a direct fetch whose sticky event is saved into the
 * account. Either way they are in place before any intro page is built. shareFromIntro() builds a
 * fresh intro page for each press; the share then ends with a failure toast, and the popup closes.
 */
package com.alveza.morning.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.event.H5Event;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.fragment.HabitPlanIntroFragment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareJobTest extends ServerTestBase {

    /** the link of what the app last handed to the share service */
    public static String sharedLink() throws Exception {
        // Both fields are private, so they are opened with setAccessible. shareMedia is looked up
        // on the service's runtime class, and targetUrl on BaseShareContent, where it is declared,
        // since getDeclaredField finds only fields of that exact class.
        Field media = UMServiceFactory.getUMSocialService("com.umeng.share").getClass().getDeclaredField("shareMedia");
        media.setAccessible(true);
        Field url = BaseShareContent.class.getDeclaredField("targetUrl");
        url.setAccessible(true);
        return (String) url.get(media.get(UMServiceFactory.getUMSocialService("com.umeng.share")));
    }

    static PopupWindow shareFromIntro(long planId, String caption) {
        Bundle args = new Bundle();
        args.putLong("plan_id", planId);
        // The intro fragment is hosted by SubActivity, named in clazz with the plan id in args.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("clazz", HabitPlanIntroFragment.class.getName()).putExtra("args", args);
        SubActivity intro = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // The plan's caption shows that its details have loaded before share is pressed.
        waitFor(() -> visibleTexts(intro).contains(caption));
        intro.findViewById(R.id.btn_right).performClick();
        // The page does not hand back its popup, so the latest popup recorded by the application's
        // shadow is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void shareTheMorningPlan() throws Exception {
        // The same signed-in start as in StartTest. After the two-second splash, MainActivity is
        // built from the started intent, and its start-up fills the account's morning plan URL,
        // which is awaited below.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        waitFor(() -> !AccountManager.getInstance().getAccount().getMorningPlanUrl().isEmpty());

        PopupWindow popup = shareFromIntro(1, "每天早起一点点");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_wechat_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Plan 1 with btn_wechat_share shares the morning page built from the server's base URL.
        assertEquals(server.getBaseUrl() + "/h5/morning3", sharedLink());
        // The share ends with the failure toast, and the popup has closed.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void eachShareButtonSendsItsPage() throws Exception {
        // Without MainActivity, the H5 links are fetched directly. They arrive as a sticky H5Event
        // and are saved into the account before any share.
        HttpController.getH5Urls();
        waitFor(() -> EventBus.getDefault().getStickyEvent(H5Event.class) != null);
        AccountManager.getInstance().saveH5Urls(EventBus.getDefault().getStickyEvent(H5Event.class).data);
        String base = server.getBaseUrl();

        // Plan 3 gives each button its own page, and each press gets a fresh intro page and popup.
        shareFromIntro(3, "告别熬夜").getContentView().findViewById(R.id.btn_circle_share).performClick();
        assertEquals(base + "/h5/sleepInviteJoin", sharedLink());
        shareFromIntro(3, "告别熬夜").getContentView().findViewById(R.id.btn_message_share).performClick();
        assertEquals(base + "/h5/sleepGoodnight", sharedLink());
        shareFromIntro(3, "告别熬夜").getContentView().findViewById(R.id.btn_friend_share).performClick();
        assertEquals(base + "/h5/sleepRemind", sharedLink());
        shareFromIntro(5, "每天读书半小时").getContentView().findViewById(R.id.btn_wechat_share).performClick();
        // Other plans share the common page, with the plan id and its percent-encoded name as
        // query parameters.
        assertEquals(base + "/h5/commonShare?planid=5&planname=%E8%AF%BB%E4%B9%A6", sharedLink());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // 取消 closes the popup and undims the screen
        PopupWindow popup = shareFromIntro(5, "每天读书半小时");
        popup.getContentView().findViewById(R.id.btn_dismiss_share).performClick();
        assertFalse(popup.isShowing());
        // The popup content's context is the hosting activity, whose window alpha must be back at
        // exactly 1.0.
        assertEquals(1.0f, ((Activity) popup.getContentView().getContext()).getWindow().getAttributes().alpha, 0);
    }
}
