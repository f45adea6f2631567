/*
 * Tracks the most recently resumed activity so toasts can find a window to attach to. register
 * adds a callback to the Application. The callback writes each resumed activity into the observer,
 * and getCurrentActivity reads it back.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Monitor the lifecycle of an activity to retrieve the current activity.
 */
 class ToastActivityLifecycleObserver {
    /**
     * Held weakly, so getCurrentActivity returns null once the activity has been collected. Only a
     * resume replaces it.
     */
    private var currentActivity: WeakReference<Activity>? = null

    fun getCurrentActivity() = currentActivity?.get()

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(
            OnActivityLifecycleCallbacks(this)
        )
    }

    class OnActivityLifecycleCallbacks(observer: ToastActivityLifecycleObserver) :
        Application.ActivityLifecycleCallbacks {

        /**
         * Weak, so the Application's callback list does not keep the observer alive.
         */
        private var observerRef: WeakReference<ToastActivityLifecycleObserver>? = WeakReference(observer)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            observerRef?.get()?.currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }


    }
}
