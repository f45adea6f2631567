/*
 * Serves the ranking to the view. requestNetData fetches the ranking in one call and forwards
 * either the users or the error to the view. The cache request always answers with an empty list,
 * and storing does nothing but report success.
 */
package com.ellevan.abcplus.modules.rank.user;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads the ranking from the server in one page; nothing is stored.
 */
public class UserRankPresenter extends AppBasePresenter<UserRankContract.View>
        implements UserRankContract.Presenter {

    @Inject
    public UserRankPresenter(UserRankContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // maxId is not sent, so every request, first load or refresh, asks for the same full
        // ranking.
        addSubscrebe(getUserInfoRepository().getUserRank(null)
                .subscribe(users -> mRootView.onNetResponseSuccess(users, isLoadMore),
                        throwable -> mRootView.onResponseError(throwable, isLoadMore)));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
