/*
 * Base for the app's activities. onCreate runs a fixed template: register with the activity
 * helper, read intent data, set the layout, then build UI, listeners and data. The other lifecycle
 * callbacks add logging, slide transitions, a task check on stop and analytics session calls.
 * Fragments are switched in a container through a factory that every activity in the process
 * shares. Each fragment is tagged and back-stacked under the string of its class's hash code, so
 * later lookups by tag find the same instance. Back press finishes the activity once one or no
 * back-stack entry remains.
 */
package com.alveza.morning.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.alveza.morning.R;
import com.alveza.morning.common.factory.BaseFactory;
import com.alveza.morning.listener.TopNavigationListener;
import com.alveza.morning.manager.TaskManager;
import com.alveza.morning.utils.ActivitysHelper;
import com.alveza.morning.utils.LogUtils;

public abstract class BaseActivity extends FragmentActivity implements TopNavigationListener {

    public static final String INTENT_EXTRA_FRAGMENT_CLAZZ = "clazz";
    public static final String INTENT_EXTRA_FRAGMENT_ARGS = "args";
    public static final String BUNDLE_FRAGMENT_CACHE = "cache";
    public static final String BUNDLE_FRAGMENT_ANIM = "anim";

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public boolean isNeedLoginState() {
        return false;
    }

    public void initIntentData() {

    }

    /**
     * Subclasses supply their layout resource here; onCreate passes it straight to setContentView
     * after initIntentData.
     */
    public int getContentViewId() {
        return 0;
    }

    public void initUI() {

    }

    public void initListener() {

    }

    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(getName(), "onCreate");
        super.onCreate(savedInstanceState);
        ActivitysHelper.getInstance().addActivity(this);

        // Intent data is read before the layout and UI hooks so that initUI and initData can rely
        // on it.
        initIntentData();

        setContentView(getContentViewId());

        initUI();
        initListener();
        initData();
    }

    @Override
    protected void onRestart() {
        LogUtils.d(getName(), "onRestart");
        super.onRestart();
        // Returning to this activity after another covered it plays the same right slide as
        // onBackTransition.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    @Override
    protected void onStop() {
        LogUtils.d(getName(), "onStop");
        super.onStop();
        TaskManager.getInstance().checkTask();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(getName(), "onDestroy");
        super.onDestroy();
        ActivitysHelper.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onGoTransition() {
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }

    protected void onBackTransition() {
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch through these overrides plays the left slide, so callers get the forward
        // animation without calling onGoTransition themselves.
        onGoTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        onGoTransition();
    }

    protected void replaceFragment(Class clazz, Bundle args, int container) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fT = fragmentManager.beginTransaction();
        // An instance already added under this class's hash-code tag is reused before the factory
        // is asked for one.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(clazz.hashCode()));
        if (null == fragment) {
            fragment = (Fragment) getFragmentFactory().getObject(clazz, true);
        }
        // If that instance already fills the container, nothing is committed, so repeating the
        // call changes nothing. commitAllowingStateLoss lets the switch go ahead after state is
        // saved, at the risk of it being absent after a restore.
        if (fragment != fragmentManager.findFragmentById(container)) {
            if (fragment != null) {
                if (args != null)
                    fragment.setArguments(args);
                fT.replace(container, fragment, String.valueOf(clazz.hashCode()));
                fT.addToBackStack(String.valueOf(clazz.hashCode()));
            }
            fT.commitAllowingStateLoss();
        }
    }

    protected void pushFragment(Class clazz, Bundle args, int container, boolean useCache, boolean useAnim) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fT = fragmentManager.beginTransaction();
        if (useAnim) {
            // Enter and exit animations plus pop-enter and pop-exit ones, so the slide also
            // reverses when the back stack is popped.
            fT.setCustomAnimations(R.anim.open_slide_in, R.anim.open_slide_out, R.anim.close_slide_in, R.anim
                    .close_slide_out);
        }
        Fragment fragment = null;
        // With useCache an existing tagged instance wins. Without it, the class is first removed
        // from the factory and an object is requested with false, and that object replaces
        // whatever the container holds.
        if (useCache) {
            fragment = fragmentManager.findFragmentByTag(String.valueOf(clazz.hashCode()));
            if (fragment == null) {
                fragment = (Fragment) getFragmentFactory().getObject(clazz, useCache);
            }
        } else {
            removeFragment(clazz);
            fragment = (Fragment) getFragmentFactory().getObject(clazz, false);
        }
        if (fragment != fragmentManager.findFragmentById(container)) {
            if (fragment != null) {
                if (args != null)
                    fragment.setArguments(args);
                fT.replace(container, fragment, String.valueOf(clazz.hashCode()));
                fT.addToBackStack(String.valueOf(clazz.hashCode()));
            }
            fT.commitAllowingStateLoss();
        }
    }

    public void removeFragment(Class clazz) {
        getFragmentFactory().removeObject(clazz);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Each push adds one entry. Example: after pushing A then B the count is 2, so back pops
        // to A; pressed again at count 1, the activity finishes instead of emptying the container.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Navigation callbacks do nothing at activity level; BaseFragment implements them on its own
     * header.
     */
    @Override
    public void setNavigationTitle(String title) {
    }

    @Override
    public void showNavigation(boolean isShow) {
    }

    @Override
    public void setRightButton(int resId, View.OnClickListener listener) {
    }

    @Override
    public void showRightButton() {
    }

    @Override
    public void hideRightButton() {
    }

    @Override
    protected void onResume() {
        LogUtils.d(getName(), "onResume");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        LogUtils.d(getName(), "onPause");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Static, so every activity and every BaseFragment that calls getFragmentFactory shares one
     * factory for the life of the process.
     */
    private static BaseFactory mFragmentFactory;

    public BaseFactory getFragmentFactory() {
        // Created on first request; the class lock makes concurrent first calls create only one
        // factory.
        if (mFragmentFactory == null) {
            synchronized (BaseActivity.class) {
                if (mFragmentFactory == null) {
                    mFragmentFactory = new BaseFactory();
                }
            }
        }
        return mFragmentFactory;
    }

    public interface IActivityIntentHandler {
        void handleIntent(Intent intent);
    }
}
