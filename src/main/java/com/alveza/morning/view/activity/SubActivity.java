/*
 * Hosts a fragment chosen at run time: the intent names its class in the fragment-class extra and
 * passes a Bundle of arguments. pushFragment loads the class by name and adds it to R.id.main
 * through BaseActivity, closing the activity when no class is found. handleIntent pushes another
 * fragment for a further intent, animated when its args ask for it, and closing plays the close
 * slide animation.
 */
package com.alveza.morning.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alveza.morning.R;
import com.alveza.morning.utils.LogUtils;
import com.alveza.morning.view.base.BaseActivity;

/**
 * 承载子页面（Fragment）的Activity，页面由 "clazz" 与 "args" 指定
 */
public class SubActivity extends BaseActivity implements BaseActivity.IActivityIntentHandler {

    private static final String TAG = SubActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation only; after recreation the fragment manager restores the fragments, so
        // pushing again would duplicate them.
        if (savedInstanceState == null) {
            // The first fragment appears without animation.
            pushFragment(getIntent(), false);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sub;
    }

    @Override
    public void handleIntent(Intent intent) {
        Bundle args = intent.getBundleExtra(INTENT_EXTRA_FRAGMENT_ARGS);
        // Missing args or a missing flag both mean no animation.
        boolean anim = args != null && args.getBoolean(BUNDLE_FRAGMENT_ANIM, false);
        pushFragment(intent, anim);
    }

    private void pushFragment(Intent intent, boolean anim) {
        String clazz = intent.getStringExtra(INTENT_EXTRA_FRAGMENT_CLAZZ);
        Bundle args = intent.getBundleExtra(INTENT_EXTRA_FRAGMENT_ARGS);
        Class<?> cls = null;
        if (clazz != null) {
            try {
                // A null class name or a failed lookup leaves cls null.
                cls = Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // With no class to show, the activity closes instead of staying empty.
        if (cls == null) {
            LogUtils.e(TAG, "no fragment: " + clazz);
            finish();
            return;
        }
        pushFragment(cls, args, R.id.main, false, anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close slide replaces the default exit transition.
        overridePendingTransition(R.anim.close_slide_in, R.anim.close_slide_out);
    }
}
