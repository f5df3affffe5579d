package com.alveza.morning;

import android.os.Looper;

import com.alveza.morning.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host: runs the app in Robolectric as Android would, against the replacement server,
 * and prints what the screen shows from the splash to the login screen. Run with: mvn test -Dtest=MorningHost
 */
public class MorningHost extends ServerTestBase {

    @Test
    public void run() {
        System.out.println("[morning] server at " + server.getBaseUrl());
        // setup() runs create, start and resume, so the first screen is showing when the texts are
        // read.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        System.out.println("[morning] splash: " + visibleTexts(login.get()));
        // Advances the main looper's clock by 2 s so work posted with a delay runs before the
        // second read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("[morning] login screen: " + visibleTexts(login.get()));
    }
}
