/*
 * These Robolectric tests drive the user homepage screens end to end against the test server held
 * by SocialTestBase. Each test registers users with distinct phone numbers and signs one in. It
 * then opens a screen, either through the app's own navigation or directly with a Bundle of
 * arguments, and clicks views. After each action it waits until the visible texts, the latest
 * toast or the server's own answers show the result. The cases covered are following and
 * unfollowing from another user's page, the fan count and the fans list, changing the cover from
 * the gallery, saving and scanning a QR code, clicks made before a profile has loaded, and back
 * navigation through pages nested in one SubActivity.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alveza.morning.ApiConstants;
import com.alveza.morning.R;
import com.alveza.morning.utils.ToolPicture;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.qrcodescan.CaptureActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserHomepageJobTest extends SocialTestBase {

    @Test
    public void userFollowsAnotherFromTheirPageAndChangesOwnCover() throws Exception {
        // The cover step writes its photo under the external storage directory, so storage is
        // reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Profile a = register("13900050001", "阿主");
        Profile b = register("13900050002", "小页主");
        post(b, "小页主的日常", false);
        MainActivity main = login(a).get();
        main.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> visibleTexts(main).contains("小页主的日常"));
        // The avatar in the row of b's post on the discover tab leads to b's homepage.
        row(main.findViewById(R.id.list_view), "小页主的日常").findViewById(R.id.iv_uavatar).performClick();

        SubActivity page = next(main);
        waitFor(() -> visibleTexts(page).contains("小页主") && visibleTexts(page).contains("小页主的日常"));
        // The follow label reads "+关注" because a does not follow b yet.
        assertTrue(visibleTexts(page).contains("+关注"));
        page.findViewById(R.id.tv_follow).performClick();
        // The test waits for the server's follower list of b to name a, so the follow has reached
        // the server before the label and count are checked.
        waitFor(() -> call("GET", "/users/" + b.getUserid() + "/followers", null, null).contains("阿主"));
        waitFor(() -> visibleTexts(page).contains("取消关注"));
        // b had no followers before this, so the fan count goes from 0 to 1.
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.tv_fans_num)).getText().toString());
        // The fans list opens inside the same SubActivity, and back returns to the homepage, which
        // is awaited by the follow button reappearing.
        page.findViewById(R.id.ll_fans).performClick();
        waitFor(() -> page.findViewById(R.id.img_user_avatar) != null && visibleTexts(page).contains("阿主"));
        page.onBackPressed();
        waitFor(() -> page.findViewById(R.id.tv_follow) != null);
        // A second click on the same button unfollows, and both the server and the page must show
        // it, with the count back at 0.
        page.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> !call("GET", "/users/" + b.getUserid() + "/followers", null, null).contains("阿主"));
        waitFor(() -> visibleTexts(page).contains("+关注"));
        assertEquals("0", ((android.widget.TextView) page.findViewById(R.id.tv_fans_num)).getText().toString());

        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.rl_my_homepage).performClick();
        SubActivity mine = next(main);
        mine.findViewById(R.id.rl_background).performClick();
        // pick(0) chooses the first entry of what the cover click offers, and the next lines check
        // that it starts a gallery pick.
        pick(0);
        IntentForResult gallery = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "cover.jpg");
        // A real 40x30 JPEG is written so the upload carries actual file bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        // The gallery result is faked with the photo's file Uri, as the picker would return it.
        shadowOf(mine).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The account's cover must be a URL under the server's /files/ path, and the server's
        // profile of a must hold the same URL.
        String cover = AccountManager.getInstance().getAccount().getBackgroundurl();
        assertTrue(cover.startsWith(server.getBaseUrl() + "/files/"));
        assertEquals(cover, json("GET", "/users/" + a.getUserid(), null, null).get("backgroundurl").getAsString());
    }

    @Test
    public void aScannedQrCodeOpensThatUsersPage() {
        // Saving the QR image needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Profile a = register("13900050003", "阿码");
        Profile b = register("13900050004", "小扫");
        signIn(a);
        Bundle args = new Bundle();
        args.putInt("user_id", a.getUserid());
        SubActivity code = screen(UserScanCodeFragment.class, args);
        // The shown QR bitmap is kept so that a camera frame can be built from it later.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_scan_code)).getDrawable()).getBitmap();
        code.findViewById(R.id.btn_right).performClick();
        pick(0);
        // The toast ends with the saved path after its prefix, and that file must not be empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("二维码已经保存在：", "");
        assertTrue(new File(saved).length() > 0);

        signIn(b);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.sv_capture);
        // The fake surface holder does not call its callbacks itself, so they are invoked by hand
        // to make the activity react as if its preview surface had been created.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized as an NV21 preview: width*height luma bytes plus half as many chroma
        // bytes, so a 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is filled, and the chroma bytes stay 0.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Each preview pixel maps to a QR pixel by scaling down. For example, with a
                // 640-wide preview and a 600-wide code, x = 320 gives qx = 320*600/640 = 300.
                int qx = x * qr.getWidth() / size.width;
                int qy = y * qr.getHeight() / size.height;
                // The low byte of the ARGB pixel, its blue channel, above 128 becomes white (255)
                // and anything else becomes black (0).
                frame[y * size.width + x] = (byte) ((qr.getPixel(qx, qy) & 0xff) > 128 ? 255 : 0);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame finishes the capture activity and opens the scanned user's page, which
        // must show a's name with a follow button.
        waitFor(() -> capture.isFinishing());
        SubActivity page = next(capture);
        waitFor(() -> visibleTexts(page).contains("阿码"));
        assertTrue(visibleTexts(page).contains("+关注"));
    }

    @Test
    public void anotherUsersPageBeforeTheirProfileHasLoaded() {
        Profile a = register("13900050005", "阿等");
        Profile b = register("13900050006", "小未");
        signIn(a);
        ApiConstants.setBaseUrl("http://127.0.0.1:1"); // the server can't be reached: the profile doesn't come
        SubActivity page = screen(UserHomepageFragment.class, user(b));
        // Both clicks happen while b's profile cannot load, and neither may start another
        // activity.
        page.findViewById(R.id.uavatar).performClick();
        page.findViewById(R.id.tv_msg).performClick();
        // Idling the main looper runs any posted work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pagesAndListsOpenedOneFromAnotherKeepTheirOwnResults() throws Exception {
        Profile a = register("13900050007", "阿看");
        Profile b = register("13900050008", "小乙");
        Profile c = register("13900050009", "小丙");
        // b follows c through the API, so c appears in b's followees list.
        call("POST", "/users/" + b.getUserid() + "/followees", "followee=" + c.getUserid(), b.getToken());
        post(b, "小乙的日常", false);
        post(c, "小丙的日常", false);
        signIn(a);
        SubActivity page = screen(UserHomepageFragment.class, user(b));
        waitFor(() -> visibleTexts(page).contains("小乙的日常"));
        // The row count of b's feed is kept, to compare after the nested pages are closed.
        int rows = ((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount();
        // The followees list, c's page and c's fans list all open inside the same SubActivity.
        page.findViewById(R.id.ll_followed).performClick();
        waitFor(() -> visibleTexts(page).contains("小丙"));
        row(page.findViewById(R.id.list_view), "小丙").findViewById(R.id.img_user_avatar).performClick();
        waitFor(() -> visibleTexts(page).contains("小丙的日常"));
        page.findViewById(R.id.ll_fans).performClick();
        waitFor(() -> visibleTexts(page).contains("小乙"));
        // Two backs leave c's fans list and c's page. The followees list shown again must still
        // list c and not b from the fans list.
        page.onBackPressed();
        page.onBackPressed();
        waitFor(() -> visibleTexts(page).contains("小丙"));
        assertFalse(visibleTexts(page).contains("小乙"));
        // Back on b's page, the feed must have the same number of rows as before.
        page.onBackPressed();
        waitFor(() -> visibleTexts(page).contains("小乙的日常"));
        assertEquals(rows, ((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount());

        // another user's QR code is that user's
        SubActivity code = screen(UserScanCodeFragment.class, user(c));
        waitFor(() -> visibleTexts(code).contains("小丙"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_scan_code)).getDrawable()).getBitmap();
        // The code shown must equal a fresh 600x600 QR image of c's uuid.
        assertTrue(qr.sameAs(ToolPicture.makeQRImage(c.getUuid(), 600, 600)));
    }

    @Test
    public void aNewCoverIsStoredWhenTheUserLeavesTheirPageDuringTheUpload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Profile a = register("13900050010", "阿换");
        signIn(a);
        // The own homepage is built directly from the "clazz" and "args" extras, and the
        // controller is kept so the test can destroy the activity.
        ActivityController<SubActivity> mine = Robolectric.buildActivity(SubActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("clazz", UserHomepageFragment.class.getName()).putExtra("args", user(a))).setup();
        mine.get().findViewById(R.id.rl_background).performClick();
        pick(0);
        File photo = new File(Environment.getExternalStorageDirectory(), "cover2.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        shadowOf(mine.get()).receiveResult(shadowOf(mine.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The page is left and destroyed right after the picked photo arrives, and the upload must
        // still finish and update the account.
        mine.get().onBackPressed();
        mine.pause().stop().destroy();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountManager.getInstance().getAccount().getBackgroundurl().startsWith(server.getBaseUrl() + "/files/"));
    }

    /**
     * The screens read the user to show from the "user_id" int argument.
     */
    private static Bundle user(Profile p) {
        Bundle args = new Bundle();
        args.putInt("user_id", p.getUserid());
        return args;
    }
}
