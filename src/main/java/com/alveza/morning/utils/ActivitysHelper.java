/*
 * Keeps a list of open activities in the order they were added, shared through one lazily created
 * instance. Every method locks the instance, and finishAllActivity finishes the activities newest
 * first and then empties the list.
 */
package com.alveza.morning.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的Activity栈
 */
public class ActivitysHelper {

    /**
     * Duplicates are allowed, and an activity stays referenced until removeActivity or
     * finishAllActivity drops it.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivitysHelper() {
    }

    public static ActivitysHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized void finishAllActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily
     * without locking.
     */
    private static class SingletonHolder {
        private static final ActivitysHelper INSTANCE = new ActivitysHelper();
    }
}
