/*
 * Robolectric tests of the profile area, run against ServerTestBase's server. They cover the Me
 * tab showing server data, the modify screens changing name, sex, bio and location with the server
 * record following, the avatar path through picker, crop and upload, and a picked file that is no
 * image stopping before the crop. The static helpers click by id or by visible text and idle the
 * main looper after each click, so posted work runs before the next step; open builds the sub-page
 * a click started.
 */
package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.view.activity.CropActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobTest extends ServerTestBase {

    static void idle() {
        // Runs every task queued on the main looper, so work a click posts finishes before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks a view of the activity and opens the sub-page it starts. */
    static SubActivity open(Activity from, int id) {
        click(from, id);
        // The click only records the started intent; the SubActivity is built and set up from it
        // by hand.
        return Robolectric.buildActivity(SubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string exactly, or null if none does.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(Activity a, String text) {
        // Waits until the text appears, then searches again, since the wait keeps no reference to
        // the view.
        waitFor(() -> findText(a.getWindow().getDecorView(), text) != null);
        findText(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    @Test
    public void meTabShowsTheServersProfileAndProfileScreensChangeIt() throws Exception {
        Profile me = signIn(register("13960060201", "henry"));
        int uid = me.getUserid();
        Profile fan = register("13960060202", "iris");
        // The second account follows the first, so the first account's fan count must read 1.
        call("POST", "/users/" + fan.getUserid() + "/followees", "followee=" + uid, fan.getToken());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Waiting on the fan count ensures the server's profile has reached the Me tab before the
        // name and ID are read.
        waitFor(() -> "1".equals(text(main, R.id.tv_fans_num)));
        assertEquals("henry", text(main, R.id.fragment_me_name));
        assertEquals("ID号：" + uid, text(main, R.id.fragment_me_id));

        SubActivity p = open(main, R.id.fragment_me_user_info_rl);
        assertEquals("henry", text(p, R.id.tv_name_profile));

        // each Modify* screen opens over the profile in the same activity and goes back after saving
        click(p, R.id.ll_name_profile);
        ((EditText) p.findViewById(R.id.et_name_modify)).setText("亨利");
        // btn_right saves the name; the profile row and the toast then show the change.
        click(p, R.id.btn_right);
        waitFor(() -> "亨利".equals(text(p, R.id.tv_name_profile)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        click(p, R.id.ll_sex_profile);
        // Picking female saves without btn_right; the row shows 女 and the server stores sex as 2.
        click(p, R.id.btn_female_modify);
        waitFor(() -> "女".equals(text(p, R.id.tv_sex_profile)));

        click(p, R.id.ll_sign_profile);
        ((EditText) p.findViewById(R.id.et_sign_modify)).setText("每天进步");
        click(p, R.id.btn_right);
        waitFor(() -> "每天进步".equals(text(p, R.id.tv_sign_profile)));

        click(p, R.id.ll_location_profile);
        // The location pages list provinces, then cities, each picked by its visible text.
        clickText(p, "广东");
        clickText(p, "深圳");
        waitFor(() -> "广东 深圳".equals(text(p, R.id.tv_location_profile)));
        // Exactly one back-stack entry remains after the province and city pages.
        assertEquals(1, p.getSupportFragmentManager().getBackStackEntryCount());

        // The server record is checked for the city, and the local account for the province.
        JsonObject onServer = json("GET", "/users/" + uid, null, me.getToken());
        assertEquals("亨利", onServer.get("nickname").getAsString());
        assertEquals(2, onServer.get("sex").getAsInt());
        assertEquals("每天进步", onServer.get("bio").getAsString());
        assertEquals("深圳", onServer.get("city").getAsString());
        assertEquals("亨利", AccountManager.getInstance().getAccount().getNickName());
        assertEquals("广东", AccountManager.getInstance().getAccount().getProvince());
    }

    @Test
    public void newAvatarIsPickedCroppedUploadedSavedAndShown() throws Exception {
        Profile me = signIn(register("13960060203", "jack"));
        // A real 200×200 JPEG, so the picked file decodes and reaches the crop screen.
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ProfileFragment is hosted directly in a SubActivity, with the user id in the args
        // bundle.
        Intent args = new Intent(Intent.ACTION_VIEW).putExtra("clazz", ProfileFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", me.getUserid());
        args.putExtra("args", bundle);
        SubActivity profile = Robolectric.buildActivity(SubActivity.class, args).setup().get();

        profile.findViewById(R.id.rl_pic_profile).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改头像", shadowOf(choose).getTitle().toString());
        // Item 0 of the chooser starts an ACTION_PICK for result; its answer is delivered by hand
        // with the photo's file URI.
        shadowOf(choose).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // Picking starts CropActivity for result; it is built from that intent and saved, and its
        // result intent is handed back once it is finishing.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.save).performClick();
        waitFor(crop::isFinishing);
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The upload ends with a toast; the account's avatar must then be a /files/ URL on the
        // test server and match the server record, which is read without a token.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = AccountManager.getInstance().getAccount().getAvatar();
        assertTrue(avatar, avatar.startsWith(server.getBaseUrl() + "/files/"));
        JsonObject onServer = json("GET", "/users/" + me.getUserid(), null, null);
        assertEquals(avatar, onServer.get("avatar").getAsString());
    }

    @Test
    public void aPickedFileThatIsNoPictureIsNotCropped() throws Exception {
        Profile me = signIn(register("13960060204", "rose"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: what is no picture doesn't decode
        File picked = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // These bytes do not form an image.
            out.write("not a picture".getBytes("UTF-8"));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", me.getUserid());
        SubActivity profile = Robolectric.buildActivity(SubActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("clazz", ProfileFragment.class.getName()).putExtra("args", bundle)).setup().get();
        profile.findViewById(R.id.rl_pic_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With the file failing to decode, no crop activity is started for result.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }
}
