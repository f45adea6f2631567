package com.evratix.common.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of open activities, the newest last.
 */
public class ActivityHandler {

    private static final Stack<Activity> sActivityStack = new Stack<>();
    private static final ActivityHandler sInstance = new ActivityHandler();

    private ActivityHandler() {
    }

    public static ActivityHandler getInstance() {
        return sInstance;
    }

    public static Stack<Activity> getActivityStack() {
        return sActivityStack;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !sActivityStack.contains(activity)) {
            sActivityStack.add(activity);
        }
    }

    /**
     * The newest open activity, or null when none is open.
     */
    public Activity currentActivity() {
        return sActivityStack.isEmpty() ? null : sActivityStack.lastElement();
    }

    /**
     * Drops the activity from the stack without finishing it (it is finishing already).
     */
    public void removeActivityNotFinish(Activity activity) {
        sActivityStack.remove(activity);
    }

    /**
     * Finishes and drops every open activity of the given class.
     */
    public void removeActivity(Class<?> cls) {
        Iterator<Activity> iterator = sActivityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity but the newest.
     */
    public void finishAllActivityEcepteCurrent() {
        Activity current = currentActivity();
        Iterator<Activity> iterator = sActivityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != current) {
                iterator.remove();
                activity.finish();
            }
        }
    }
}
