/*
 * Entry point for incoming links: users who aren't logged in go to LoginActivity, the rest get
 * MainActivity brought up and receive the intent's data Uri as a UriEvent on the default EventBus.
 * The event is posted from an application-wide lifecycle callback at the first MainActivity resume
 * after registration, so it arrives when that screen is in the foreground. This activity finishes
 * immediately on both paths.
 */
package com.alveza.morning.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alveza.morning.R;
import com.alveza.morning.account.AccountManager;
import com.alveza.morning.view.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 外部链接跳转入口：打开 MainActivity，并在其显示后把链接交给它处理
 */
public class JumpActivity extends BaseActivity {

    /**
     * Holds the link; data is null when the launching intent carried no Uri.
     */
    public static class UriEvent {
        public Uri data;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_jump;
    }

    @Override
    public void initData() {
        if (!AccountManager.getInstance().isLogined()) {
            // On this path the link is dropped and no UriEvent is posted.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        final UriEvent event = new UriEvent();
        event.data = getIntent().getData();
        final Application app = getApplication();
        // Registered on the Application because this activity finishes at once and cannot wait for
        // MainActivity itself.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof MainActivity) {
                    // Unregistering before posting means the event is sent once, even if
                    // MainActivity resumes again later.
                    app.unregisterActivityLifecycleCallbacks(this);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and clears
        // activities above it instead of creating another; either way it resumes and fires the
        // callback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing keeps this pass-through screen out of the back stack.
        finish();
    }
}
