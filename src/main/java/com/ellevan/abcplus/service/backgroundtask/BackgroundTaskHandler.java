package com.ellevan.abcplus.service.backgroundtask;

import android.app.Application;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import javax.inject.Inject;

import rx.schedulers.Schedulers;

/**
 * Runs the requests that BackgroundTaskManager posts, off the screen that asked for them. A task is
 * kept in its table until the server has taken it, so that tasks left over from an earlier run
 * are sent again when the handler starts.
 */
public class BackgroundTaskHandler {

    public static final String EVENT_BACKGROUND_TASK = "event_background_task";
    public static final String EVENT_STOP_BACKGROUND_TASK = "event_stop_background_task";

    @Inject
    public Application mContext;
    @Inject
    public BackgroundRequestTaskBeanGreenDaoImpl mBackgroundRequestTaskBeanGreenDao;
    @Inject
    public SystemRepository mSystemRepository;
    @Inject
    public BaseDynamicRepository mSendDynamicRepository;
    @Inject
    public UpLoadRepository mUpLoadRepository;
    @Inject
    public SendDynamicDataBeanV2GreenDaoImpl mSendDynamicDataBeanV2Dao;
    @Inject
    public BaseMessageRepository mMessageRepository;

    public CommonClient mCommonClient;

    public BackgroundTaskHandler() {
        AppApplication.AppComponentHolder.getComponent().inject(this);
        mCommonClient = AppApplication.AppComponentHolder.getComponent().serviceManager().getCommonClient();
        EventBus.getDefault().register(this);
        for (BackgroundRequestTaskBean task : mBackgroundRequestTaskBeanGreenDao.getMultiDataFromCache()) {
            runTask(task);
        }
    }

    @Subscriber(tag = EVENT_BACKGROUND_TASK)
    public void onBackgroundTask(BackgroundRequestTaskBean task) {
        task.setUser_id(AppApplication.getCurrentUserId());
        mBackgroundRequestTaskBeanGreenDao.insertOrReplace(task);
        runTask(task);
    }

    /** BackgroundTaskManager.postStopBackgroundTask posts the event's name under the default tag. */
    @Subscriber
    public void onStopBackgroundTask(String event) {
        if (EVENT_STOP_BACKGROUND_TASK.equals(event)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public final void runTask(BackgroundRequestTaskBean task) {
        if (task.getMethodType() == BackgroundTaskRequestMethodConfig.PUT) {
            mCommonClient.handleBackgroundTaskPut(task.getPath())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> mBackgroundRequestTaskBeanGreenDao.deleteSingleCache(task),
                            throwable -> {
                                // Kept in the table; the next start sends it again.
                            });
        } else {
            // GET_IM_INFO asks for the chat account; the chat SDK is not in this build (see the
            // stubs in the README), so there is nothing to set up with it.
            mBackgroundRequestTaskBeanGreenDao.deleteSingleCache(task);
        }
    }
}
