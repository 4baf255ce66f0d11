/*
 * Keeps an eagerly built singleton stack of activities. Callers push screens, and finishActivity
 * takes one out and finishes it.
 */
package com.bralerix.watemark.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * This is a java.util.Stack, so add puts the activity at the top and its methods are
     * synchronized.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // A null activity is ignored. The activity is finished only if it is not already
            // finishing, so a repeated call does no harm.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
