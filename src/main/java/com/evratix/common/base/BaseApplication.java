/*
 * The application class: it exposes the running instance through a static field and records each
 * activity in ActivityHandler across that activity's lifetime. A callback registered in onCreate
 * adds every activity when it is created and removes it when it is destroyed.
 */
package com.evratix.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evratix.common.utils.ActivityHandler;

/**
 * The application base: keeps the running instance and the stack of open activities.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so neither getter may be used before the application is created.
     */
    public static BaseApplication mApplication;

    public static BaseApplication getBaseApplication() {
        return mApplication;
    }

    public static android.content.Context getContext() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Registered right after the instance is stored, so every activity the process creates
        // afterwards is seen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityHandler.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                // Removes the destroyed activity from ActivityHandler's record, using
                // removeActivityNotFinish.
                ActivityHandler.getInstance().removeActivityNotFinish(activity);
            }
        });
    }
}
