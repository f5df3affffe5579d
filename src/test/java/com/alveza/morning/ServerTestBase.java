package com.alveza.morning;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.im.config.Constants;
import com.alveza.im.mamager.ChatManager;
import com.alveza.morning.alarm.AlarmsManager;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.controller.event.LoginEvent;
import com.alveza.morning.store.controller.StoreController;
import com.alveza.morning.utils.StringUtils;
import com.alveza.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server once and points the app at it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Static, so the server started by the first test serves every later test in the same JVM.
     */
    protected static StubServer server;

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts with fresh ones. */
    @Before
    public void renewSingletons() throws Exception {
        // the chat an earlier test started (MainActivity's message tab): its keep-alive timer and connection
        AlarmsManager.getInstance().clear();
        // Must run before ChatManager's instance is cleared below. Otherwise the old connection
        // would stay open with no reference left to close it.
        ChatManager.getInstance().disConnet();
        // A fresh default EventBus drops subscribers that earlier tests left registered.
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // These holder-kept singletons get a new object from their no-arg constructor; the four
        // below are set to null instead.
        renew("com.alveza.morning.account.AccountManager$SingelHelper", "instance");
        renew("com.alveza.morning.store.controller.StoreController$SingleHelper", "instance");
        for (String name : new String[]{"com.alveza.im.mamager.ImManager", "com.alveza.im.mamager.ChatManager",
                "com.alveza.morning.common.MediaPlayerManager", "com.alveza.morning.map.LocationManager"}) {
            setStatic(Class.forName(name), "instance", null);
        }
    }

    /**
     * The holder's field type must have a no-arg constructor. setAccessible lets a private one be
     * used.
     */
    private static void renew(String holder, String field) throws Exception {
        Field f = Class.forName(holder).getDeclaredField(field);
        Constructor<?> constructor = f.getType().getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(f.getDeclaringClass(), field, constructor.newInstance());
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void pointAppAtServer() {
        // The server is started only once. The app's addresses are set again before every test.
        if (server == null) {
            server = StubServer.start();
        }
        ApiConstants.setBaseUrl(server.getBaseUrl());
        Constants.HTTP_BASE = server.getBaseUrl();
        Constants.CHAT_HOST = server.getChatHost();
        Constants.CHAT_PORT = server.getChatPort();
    }

    /** Registers a user on the server by its API, password 123456 sent as the app sends it (MD5); returns the server's answer. */
    public static Profile register(String phone, String nickname) {
        // The server issues a verification code first; registering needs it.
        call("POST", "/sms/code", "phone=" + phone + "&business=1", null);
        // The password is sent as the MD5 string of "123456", as the app sends it, so a normal
        // login with 123456 also works.
        return new Gson().fromJson(call("POST", "/users", "account=" + phone + "&code=" + StubServer.getVerificationCode(phone)
                + "&nickname=" + nickname + "&password=" + StringUtils.getMD5Str("123456"), null), Profile.class);
    }

    /** Signs the app in as the user, as LoginFragment stores the server's answer; returns the user. */
    public static Profile signIn(Profile user) {
        // Stores the profile, points the store at this user, then renews the token.
        AccountManager.getInstance().savaProfile(user);
        StoreController.getInstance().updateUserId(user.getUserid());
        HttpController.replaceToken();
        return user;
    }

    /** Registers a new user on the server by its API and signs the app in as that user; returns the user id. */
    public static long signIn(String phone) {
        return signIn(register(phone, "u" + phone)).getUserid();
    }

    /** Joins the plans on the server (every day at 07:00) and stores them as the login does. */
    public static void joinPlans(long... planIds) throws Exception {
        com.alveza.morning.account.Account a = com.alveza.morning.account.AccountManager.getInstance().getAccount();
        // Only hour and minute are set; seconds and milliseconds keep the current time's.
        java.util.Calendar seven = java.util.Calendar.getInstance();
        seven.set(java.util.Calendar.HOUR_OF_DAY, 7);
        seven.set(java.util.Calendar.MINUTE, 0);
        for (long planId : planIds) {
            call("POST", "/users/" + a.userId + "/plans/" + planId + "/setting",
                    "enabled=1&period=254&remindTime=" + seven.getTimeInMillis(), a.token);
        }
        com.alveza.morning.controller.bean.LoadPlansDto plans = new com.google.gson.Gson().fromJson(
                call("GET", "/users/me/plans", null, a.token), com.alveza.morning.controller.bean.LoadPlansDto.class);
        // The plans are read back from the server and saved locally, so local state matches the
        // server's.
        com.alveza.morning.controller.PlanController.getInstance().saveRemotePlans(App.getInstance(), plans.getResponse());
    }

    /**
     * Returns the first attached fragment of that type, or null if none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Opens a fragment in SubActivity with the extras ActivityUtils.startFragment gives it. */
    public static com.alveza.morning.view.activity.SubActivity openFragment(Class<?> fragment, android.os.Bundle args) {
        // SubActivity reads the fragment's class name from "clazz" and its arguments from "args".
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setClass(App.getInstance(), com.alveza.morning.view.activity.SubActivity.class)
                .putExtra("clazz", fragment.getName()).putExtra("args", args);
        return org.robolectric.Robolectric.buildActivity(com.alveza.morning.view.activity.SubActivity.class, intent).setup().get();
    }

    /** Lays out a RecyclerView on a phone-sized screen with the item at position on it; returns that item's view. */
    public static View itemAt(android.support.v7.widget.RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Measure and layout at an exact 1080x1920 size. Without a layout pass no view holder
        // exists, and itemView below throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Calls the server's API directly (form body, the user's token when given); returns the body. */
    public static String call(String method, String path, String form, String token) {
        return call(method, path, form, token, "application/x-www-form-urlencoded");
    }

    /** The same with a body of that content type. */
    public static String call(String method, String path, String body, String token, String type) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("X-ACCESS-TOKEN", token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.getOutputStream().write(body.getBytes("UTF-8"));
            }
            // Statuses of 400 and up come through the error stream, so error bodies are returned
            // instead of getInputStream throwing.
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // "\A" makes the whole stream one token. An empty body has no token and gives "".
            java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (java.io.IOException e) {
            // An I/O failure fails the test instead of returning a partial body.
            throw new AssertionError(e);
        }
    }

    /** An answer of the server's API as JSON. */
    public static com.google.gson.JsonObject json(String method, String path, String form, String token) {
        return com.google.gson.JsonParser.parseString(call(method, path, form, token)).getAsJsonObject();
    }

    /** A post of the user on the server, with a small image when withImage; returns its feed id. */
    public static int post(Profile user, String content, boolean withImage) {
        // The boundary must not occur inside the content or the parts would split wrongly.
        String boundary = "b0undary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + content + "\r\n"
                + (withImage ? "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNG\r\n" : "") + "--" + boundary + "--\r\n";
        return com.google.gson.JsonParser.parseString(call("POST", "/feeds", body, user.getToken(),
                "multipart/form-data; boundary=" + boundary)).getAsJsonObject().get("feedid").getAsInt();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 10000);
    }

    /** The same, for conditions that take longer (timers of the app). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                // Idle before each check so callbacks posted to the main thread run first. A
                // condition that already holds returns without sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // AssertionError is not an Exception, so a timeout passes the catch below
                // unwrapped.
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews of an activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the call, then waits until the app posts an event of the given type on EventBus and returns it. */
    public static <E> E awaitEvent(Class<E> type, Runnable call) {
        // Registered before the call, so an event posted synchronously during it is still caught.
        EventCatcher catcher = new EventCatcher(type);
        de.greenrobot.event.EventBus.getDefault().register(catcher);
        try {
            call.run();
            waitFor(() -> catcher.event != null);
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(catcher);
        }
        return type.cast(catcher.event);
    }

    public static class EventCatcher {
        private final Class<?> type;
        private Object event;

        EventCatcher(Class<?> type) {
            this.type = type;
        }

        /**
         * An Object parameter receives every event posted on the bus. Only the first one of the
         * wanted type is kept.
         */
        public void onEventMainThread(Object event) {
            if (this.event == null && type.isInstance(event)) {
                this.event = event;
            }
        }
    }

    private static int phones;

    /** Registers a new user on the server as RegisterFragment does and signs the app in; returns the user id. */
    public static long signUp() {
        // The first call gives "16600000001". The counter is static, like the server, so numbers
        // stay unique for the whole JVM run.
        String phone = "166" + String.format("%08d", ++phones);
        HttpController.getVerificationCode(phone, "1");
        // The code request is asynchronous; wait until the server has issued the code before
        // registering.
        waitFor(() -> StubServer.getVerificationCode(phone) != null);
        LoginEvent login = awaitEvent(LoginEvent.class, () -> HttpController.register(phone,
                StubServer.getVerificationCode(phone), "用户" + phones, StringUtils.getMD5Str("123456")));
        AccountManager.getInstance().savaProfile(login.data);
        HttpController.replaceToken();
        return AccountManager.getInstance().getAccount().getUserId();
    }
}
