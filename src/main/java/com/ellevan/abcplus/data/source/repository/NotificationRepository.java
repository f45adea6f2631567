/*
 * Fetches notifications of type "system" from UserInfoClient one page at a time and unwraps the
 * response container into a list of UserNoticeBean. The client is taken from ServiceManager once,
 * in the constructor.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.ellevan.abcplus.data.beans.UserNoticeContainerBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.evratix.baseproject.base.TSListFragment;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @describe：消息通知
 */

public class NotificationRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public NotificationRepository(ServiceManager smanager) {
        userInfoClient = smanager.getUserInfoClient();
    }

    /**
     * Returns whatever getData() yields; a null container throws NullPointerException.
     */
    public static List<UserNoticeBean> extractNoticeList(UserNoticeContainerBean container) {
        return container.getData();
    }

    public Observable<List<UserNoticeBean>> loadNotifications(int maxId) {
        // Requests DEFAULT_PAGE_SIZE items and passes maxId through unchanged. The map runs on the
        // IO scheduler because it comes before observeOn, so only the finished list is delivered
        // on the Android main thread.
        return userInfoClient.getNotificationList("system", TSListFragment.DEFAULT_PAGE_SIZE, maxId)
                .subscribeOn(Schedulers.io())
                .map(container -> extractNoticeList(container))
                .observeOn(AndroidSchedulers.mainThread());
    }

}
