/*
 * Process-wide singleton that owns one background task handler and sends it task and stop requests
 * through the default EventBus. The receiving side must subscribe with matching event types and
 * tags.
 */
package com.ellevan.abcplus.service.backgroundtask;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;

import org.simple.eventbus.EventBus;

public class BackgroundTaskManager {
    @SuppressLint("StaticFieldLeak")
    public volatile static BackgroundTaskManager mInstance = null;

    public BackgroundTaskHandler mBackgroundTaskHandler;

    public BackgroundTaskManager(Context context) {
        // The handler listens for the tasks posted below.
        mBackgroundTaskHandler = new BackgroundTaskHandler();
    }

    /**
     * Double-checked locking on the volatile field creates only one manager. Only the first call's
     * context reaches the constructor, and the constructor does not use it.
     */
    public static BackgroundTaskManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BackgroundTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new BackgroundTaskManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送后台要执行的任务
     *
     * @param backgroundRequestTaskBean 任务bean
     */
    public void postBackgroundTask(BackgroundRequestTaskBean backgroundRequestTaskBean) {
        EventBus.getDefault().post(backgroundRequestTaskBean, "event_background_task");
    }

    /**
     * 发送停止后台任务请求
     */
    public void postStopBackgroundTask() {
        // The string is posted as the event itself with no tag, unlike the task post above, so
        // only String subscribers on the default tag receive it.
        EventBus.getDefault().post("event_stop_background_task");
    }
}
