/*
 * Covers LoginActivity's start-up. A splash shows first and is replaced after two seconds of
 * main-looper time, either by the login form or, when an account is stored, by MainActivity. Two
 * further cases leave or close the screen inside that delay.
 */
package com.alveza.morning.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.alveza.morning.R;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTestBase {

    @Test
    public void newUserSeesSplashThenLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(visibleTexts(activity).contains("早起"));
        assertFalse(visibleTexts(activity).contains("注册账号"));
        // Only advancing the looper by the delay swaps the splash text for the login form's texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(visibleTexts(activity).contains("注册账号"));
        assertTrue(visibleTexts(activity).contains("微信登录"));
    }

    @Test
    public void loggedInUserGoesToMainWithFourTabs() {
        // Storing a user id is this test's whole sign-in. With it, the splash moves on to
        // MainActivity instead of the form.
        AccountManager.getInstance().updateAccount(AccountManager.NameKey.USERID, 7);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
        // The pager holds four pages, and the discover tab selects index 2.
        assertEquals(4, pager.getAdapter().getCount());
        main.findViewById(R.id.tab_discover).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void splashLeftOrClosedWithinItsDelay() {
        // to the home screen and back: the login screen follows
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        // Stopped across the whole delay, the screen still shows the form once resumed, so the
        // delayed step is not lost while in the background.
        left.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        left.start().resume();
        assertTrue(visibleTexts(left.get()).contains("注册账号"));
        // closed: nothing follows
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup();
        // Back is pressed and the activity destroyed inside the delay; after the delay has
        // elapsed, no activity has been started.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
