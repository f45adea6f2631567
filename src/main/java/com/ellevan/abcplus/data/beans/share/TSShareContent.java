package com.ellevan.abcplus.data.beans.share;

import android.content.Context;

import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskManager;
import com.evratix.baseproject.share.ShareContent;

/**
 * What the app shares: the share content of the base project.
 */
public class TSShareContent extends ShareContent {

    /**
     * Reports a finished share to the server's share task (which may reward coins), in the
     * background.
     */
    public static void doShareTaskWhenShareSuccess(Context context) {
        BackgroundRequestTaskBean task = new BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.PUT);
        task.setPath("api/v2/user-tasks/share");
        BackgroundTaskManager.getInstance(context).postBackgroundTask(task);
    }
}
