package com.alveza.morning;

import com.alveza.data.core.http.util.GsonUtils;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.StringUtils;
import com.alveza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/** Accounts made through the replacement server's API, and the app signed in as one of them. */
public final class Accounts {

    private Accounts() {
    }

    /** Registers a user (password as typed; the app sends its MD5) and returns the server's login profile. */
    public static JsonObject register(String phone, String nickname, String password) throws Exception {
        api("POST", "/sms/code", null, "business=1&phone=" + phone);
        return api("POST", "/users", null, "account=" + phone + "&code=" + StubServer.getVerificationCode(phone)
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&password=" + StringUtils.getMD5Str(password));
    }

    /** Signs the app in with a login profile, as LoginFragment does with the server's answer. */
    public static Profile signIn(JsonObject profile) {
        Profile p = GsonUtils.fromJson(profile.toString(), Profile.class);
        AccountManager.getInstance().savaProfile(p);
        StoreController.getInstance().updateUserId(p.getUserid());
        HttpController.replaceToken();
        return p;
    }

    /** Calls the server's API as the app would (form body, X-ACCESS-TOKEN); expects 200 and a JSON object. */
    public static JsonObject api(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerTestBase.server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-ACCESS-TOKEN", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        assertEquals(path, 200, c.getResponseCode());
        return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }
}
