/*
 * Loads reward notices page by page from the user info client and feeds them to the list view. It
 * keeps no local store: cache requests answer with an empty list, and nothing received is saved.
 */
package com.ellevan.abcplus.modules.home.message.messagereward;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.dagger.scope.FragmentScoped;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages the user's "reward" notices; maxId is the paging offset.
 */
@FragmentScoped
public class MessageRewardPresenter extends AppBasePresenter<MessageRewardContract.View>
        implements MessageRewardContract.Presenter {

    @Inject
    public UserInfoRepository mUserInfoRepository;

    @Inject
    public MessageRewardPresenter(MessageRewardContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // The offset is the number of rows already shown, and maxId is not read. With 20 rows
        // shown, a load-more asks from offset 20, while a refresh asks from 0.
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        // The request runs on the io scheduler. The response wrapper is reduced to its data list,
        // and the callbacks run on the main thread because they touch the view.
        addSubscribe(mUserInfoRepository.userInfoClient.getNotificationList("reward", TSListFragment.DEFAULT_PAGE_SIZE, offset)
                .subscribeOn(Schedulers.io())
                .map(container -> container.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<List<UserNoticeBean>>() {
                    @Override
                    public void onSuccess(List<UserNoticeBean> data) {
                        mRootView.onNetResponseSuccess(data, isLoadMore);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // isLoadMore is passed on so the view can tell a failed refresh from a
                        // failed load-more.
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // An empty list is answered at once, so the list shows nothing until the network answers.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserNoticeBean> data, boolean isLoadMore) {
        // Reports success without storing anything.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
