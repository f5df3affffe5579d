/*
 * Robolectric tests of publishing, run against the server that SocialTestBase sets up. They follow
 * a photo plan's check-in through MyCameraActivity, the publish screen and the server feed. They
 * also cover the camera when focus fails, when the photo can't be saved, after switching cameras
 * and leaving, and as the phone turns, along with refusal of empty, overlong and unauthorised
 * posts, the text counter on the three publish screens, and text posts sent just before their
 * screen is destroyed. The camera's private fields mCamera, time and mOrientationListener are
 * reached through ReflectionHelpers, and surface events on the preview's fake holder are fired by
 * hand.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.PlanController;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.MyCameraActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishJobTest extends SocialTestBase {

    @Test
    public void photoPlanCheckInTakesAPhotoPostsItAndChecksIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Profile a = register("13900040001", "小明");
        // Joins plan 6 on the server; on home its row reads 吃早餐, and its check-in button starts
        // the camera for result.
        call("POST", "/users/" + a.getUserid() + "/plans/6", "", a.getToken());
        MainActivity main = login(a).get();
        waitFor(() -> visibleTexts(main).contains("吃早餐"));
        row(main.findViewById(R.id.recycler_view), "吃早餐").findViewById(R.id.btn_plan_checkin).performClick();

        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        MyCameraActivity cam = Robolectric.buildActivity(MyCameraActivity.class, camera.intent).setup().get();
        SurfaceView preview = (SurfaceView) cam.findViewById(R.id.sfv_camera);
        // Surface creation is reported to each callback by hand, as a real surface would report it
        // on showing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        cam.findViewById(R.id.iv_shutter).performClick();
        // The shutter waits on autofocus; the shadow camera fires the focus callback with success,
        // after which the confirm text shows.
        Camera device = ReflectionHelpers.getField(cam, "mCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertTrue(visibleTexts(cam).contains("确定"));
        cam.findViewById(R.id.tv_pick).performClick();
        // The camera's result is handed back to main by hand, and main then starts the publish
        // page.
        shadowOf(main).receiveResult(camera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());

        SubActivity publish = next(main);
        assertTrue(visibleTexts(publish).contains("发布动态"));
        ((EditText) publish.findViewById(R.id.edit_text)).setText("今天的早餐");
        publish.findViewById(R.id.btn_right).performClick();
        // Sending a post for a photo plan also checks plan 6 in.
        waitFor(() -> PlanController.getInstance().isChecked(6L));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // scope=3 with uid lists this user's posts; the first one must carry the text, plan 6 and
        // the one photo.
        JsonObject post = json("GET", "/feeds?scope=3&uid=" + a.getUserid(), null, null).getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("今天的早餐", post.get("content").getAsString());
        assertEquals(6, post.get("planid").getAsInt());
        assertEquals(1, post.getAsJsonArray("attachements").size());

        main.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> visibleTexts(main).contains("今天的早餐"));
    }

    @Test
    public void aPhotoIsTakenThoughFocusFailsAndAFailedSaveIsNoSuccess() {
        // The target lies in a cache folder that nothing creates, so saving the photo there is
        // expected to fail.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/photo.jpg");
        MyCameraActivity cam = camera(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
        cam.findViewById(R.id.iv_shutter).performClick();
        Camera device = ReflectionHelpers.getField(cam, "mCamera");
        // Focus fails, yet the photo is still taken and the confirm text shows.
        shadowOf(device).invokeAutoFocusCallback(false, device);
        assertTrue(visibleTexts(cam).contains("确定"));
        cam.findViewById(R.id.tv_pick).performClick();
        assertTrue(cam.isFinishing());
        // The failed save ends the activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
    }

    @Test
    public void theCameraBackAfterLeavingIsTheBackOneAndPhotosFollowThePhonesTurn() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        MyCameraActivity cam = camera(new Intent());
        View flash = cam.findViewById(R.id.iv_flashlight);
        // Switching to the front camera hides the flashlight; a 90° turn then gives a photo
        // rotation of 180.
        cam.findViewById(R.id.iv_change).performClick();
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(180, rotationWhenTurned(cam, 90));

        SurfaceView preview = (SurfaceView) cam.findViewById(R.id.sfv_camera);
        // Destroying and recreating the surface stands for leaving and coming back; the camera
        // then open is the back one, so the flashlight shows and a 180° turn gives 270.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(preview.getHolder());
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertEquals(270, rotationWhenTurned(cam, 180));
        cam.findViewById(R.id.iv_change).performClick();
        assertEquals(View.GONE, flash.getVisibility());
    }

    private static MyCameraActivity camera(Intent intent) {
        MyCameraActivity cam = Robolectric.buildActivity(MyCameraActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) cam.findViewById(R.id.sfv_camera);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return cam;
    }

    /** the rotation the camera's next photo gets once the phone is turned so far (its listener acts every 2 s at most) */
    private static int rotationWhenTurned(MyCameraActivity cam, int degrees) {
        // time is reset to 0 so the listener's 2 s limit lets this call act; the result is read
        // from the camera's rotation parameter.
        ReflectionHelpers.setField(cam, "time", 0L);
        ReflectionHelpers.<OrientationEventListener>getField(cam, "mOrientationListener").onOrientationChanged(degrees);
        return ReflectionHelpers.<Camera>getField(cam, "mCamera").getParameters().getInt("rotation");
    }

    @Test
    public void emptyOverlongAndUnauthorisedPostsAreRefused() {
        // This account holds a token the server does not accept, so sending fails.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.TOKEN, "expired");
        Bundle args = new Bundle();
        args.putInt("release_type", PublishFragment.RELEASE_TYPE_CONTENT);
        SubActivity publish = screen(PublishFragment.class, args);
        EditText text = (EditText) publish.findViewById(R.id.edit_text);

        // Empty content is refused with a toast.
        publish.findViewById(R.id.btn_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Inserts 201 copies of 早, made by replacing the NULs of a fresh char array.
        text.getText().insert(0, new String(new char[201]).replace('\0', '早'));
        assertEquals(70, text.length());   // cut at the limit of 140, a 早 counting 2

        text.setText("早安");
        publish.findViewById(R.id.btn_right).performClick();
        // The refused upload shows the failure toast, and the screen stays open for another try.
        waitFor(() -> "上传失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!publish.isFinishing());
    }

    private static Bundle release(int type) {
        // Every screen gets plan 6 with the given release type.
        Bundle args = new Bundle();
        args.putInt("release_type", type);
        args.putInt("plan_id", 6);
        return args;
    }

    @Test
    public void publishScreensCutTextAtTheLimitAndCountWhatIsLeft() {
        for (Class<?> screen : new Class<?>[]{PublishFragment.class, ReleaseFragment.class, RecordPublishFragment.class}) {
            // RecordPublishFragment is given type 2, and the other screens 0.
            SubActivity publish = screen(screen, release(screen == RecordPublishFragment.class ? 2 : 0));
            EditText text = (EditText) publish.findViewById(R.id.edit_text);
            TextView left = (TextView) publish.findViewById(R.id.tv_text_num);
            text.getText().insert(text.getSelectionStart(), "早安");
            // 早安 uses 4 of the 140, each character counting 2, which leaves 136.
            assertEquals(screen.getName(), "136", left.getText().toString());
            // Seventy more 早 would pass the limit, so the text stops at 70 characters in all with
            // 0 left.
            text.getText().insert(text.getSelectionStart(), new String(new char[70]).replace('\0', '早'));
            assertEquals(70, text.length());
            assertEquals("0", left.getText().toString());
        }
    }

    @Test
    public void textPostsSentJustBeforeLeavingTheScreenAreKept() {
        Profile a = signIn(register("13900040003", "小离"));
        screen(RecordPublishFragment.class, release(RecordPublishFragment.RELEASE_TYPE_COMMENT));
        Class<?>[] screens = {PublishFragment.class, ReleaseFragment.class, RecordPublishFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The third screen gets RELEASE_TYPE_RECORD, and the others 0.
            Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("clazz", screens[i].getName())
                    .putExtra("args", release(i == 2 ? RecordPublishFragment.RELEASE_TYPE_RECORD : 0));
            ActivityController<SubActivity> publish = Robolectric.buildActivity(SubActivity.class, intent).setup();
            ((EditText) publish.get().findViewById(R.id.edit_text)).setText("早安" + i);
            publish.get().findViewById(R.id.btn_right).performClick();
            // The activity is destroyed right after the send, and the posts must still reach the
            // server.
            publish.pause().stop().destroy();
        }
        String feeds = "/feeds?scope=3&uid=" + a.getUserid();
        waitFor(() -> json("GET", feeds, null, null).getAsJsonArray("response").size() == 3);
        for (JsonElement post : json("GET", feeds, null, null).getAsJsonArray("response")) {
            // The record post must carry plan 6 from its arguments.
            if ("早安2".equals(post.getAsJsonObject().get("content").getAsString())) {
                assertEquals(6, post.getAsJsonObject().get("planid").getAsInt());
            }
        }
    }
}
