/*
 * Pages system notices from NotificationRepository.loadNotifications into the list view and keeps
 * no local store. Thrown errors go to the list's error handling, while failures that come with a
 * message only show that message in a snackbar.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.NotificationRepository;
import com.evratix.common.dagger.scope.FragmentScoped;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Pages the "system" notices; maxId is the paging offset.
 */
@FragmentScoped
public class NotificationPresenter extends AppBasePresenter<NotificationContract.View>
        implements NotificationContract.Presenter {

    @Inject
    public NotificationRepository mNotificationRepository;

    @Inject
    public BillRepository mBillRepository;

    @Inject
    public NotificationPresenter(NotificationContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // The offset is the count of rows already listed, and maxId is not read. With 15 rows
        // shown a load-more asks from 15, while a refresh asks from 0.
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        // No scheduler is set here, so the callbacks run on whatever thread the repository's
        // Observable delivers on.
        addSubscribe(mNotificationRepository.loadNotifications(offset)
                .subscribe(new BaseSubscribeForV2<List<UserNoticeBean>>() {
                    @Override
                    public void onSuccess(List<UserNoticeBean> data) {
                        mRootView.onNetResponseSuccess(data, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A failure that carries a message and a code shows the message only.
                        // onResponseError is reached through onException.
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // An empty cache answer is given at once, so the list stays empty until the network
        // replies.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserNoticeBean> data, boolean isLoadMore) {
        // Reports success without storing the page.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
