package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.utils.StringUtils;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Users registered on the replacement server, logged in through the app's login screen. */
public abstract class SocialTestBase extends ServerTestBase {
    private static int nextPhone = (int) (System.nanoTime() % 10000000);

    /** A user on the server: id and token, for what the other user does there. */
    public static class User {
        public final String phone;
        public final int id;
        public final String token;

        User(String phone, int id, String token) {
            this.phone = phone;
            this.id = id;
            this.token = token;
        }
    }

    public static User register(String nickname) {
        String phone = "139" + String.format("%08d", nextPhone++);
        json("POST", "/sms/code", null, "phone=" + phone + "&business=1");
        String form = "account=" + phone + "&code=" + server.verificationCode(phone) + "&nickname=" + nickname
                + "&password=" + StringUtils.getMD5Str("123456");
        JsonElement profile = json("POST", "/users", null, form);
        return new User(phone, profile.getAsJsonObject().get("userid").getAsInt(), profile.getAsJsonObject().get("token").getAsString());
    }

    /** An HTTP call to the server as the user with that token (null: none); the answer's JSON. */
    public static JsonElement json(String method, String path, String token, String form) {
        return json(method, path, token, form, "application/x-www-form-urlencoded");
    }

    private static JsonElement json(String method, String path, String token, String form, String type) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("X-ACCESS-TOKEN", token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return JsonParser.parseString(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the user the app's logged-in user, as a login leaves it (without the login screen). */
    public static void signIn(User user) {
        JsonElement profile = json("POST", "/users/login", null, "account=" + user.phone + "&password=" + StringUtils.getMD5Str("123456"));
        AccountManager.getInstance().savaProfile(new Gson().fromJson(profile, Profile.class));
        HttpController.replaceToken();
    }

    /** A post of the user on the server, with a small image when withImage. */
    public static int post(User user, String content, boolean withImage) {
        String boundary = "b0undary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + content + "\r\n"
                + (withImage ? "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNG\r\n" : "") + "--" + boundary + "--\r\n";
        return json("POST", "/feeds", user.token, body, "multipart/form-data; boundary=" + boundary)
                .getAsJsonObject().get("feedid").getAsInt();
    }

    /** Logs the user in through the splash and the login screen; the MainActivity the app opens. */
    public static ActivityController<MainActivity> login(User user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) login.findViewById(R.id.et_mobile_num_login)).setText(user.phone);
        ((EditText) login.findViewById(R.id.et_psw_login)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        shadowOf(login).clearNextStartedActivities();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The screen ActivityUtils.startFragment opened from that activity, shown in a SubActivity; its intent parcelled as Android does. */
    public static SubActivity next(Activity from) {
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(SubActivity.class.getClassLoader());
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /** A fragment shown in a SubActivity, as ActivityUtils.startFragment opens it. */
    public static SubActivity screen(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("clazz", fragment.getName()).putExtra("args", args);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /** The shown child of a list (ListView, RecyclerView) that has a TextView with that text. */
    public static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (has(group.getChildAt(i), text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks an item of the latest list dialog. */
    public static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Confirms the latest dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
