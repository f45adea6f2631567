/*
 * Loads the users this user invited, together with the coins earned, as one page from the server.
 * Both a network load and a cache load come down to a single request or an empty list, and nothing
 * is stored locally. The whole InvitedBean goes to the view. On failure the view gets the server's
 * message followed by onResponseError with no throwable, and on an exception it gets
 * onResponseError with that throwable.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.InvitedBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The users this user invited and the coins earned by inviting, from the server; one page.
 */
public class InvitedUsersPresenter extends AppBasePresenter<InvitedUsersContract.View> implements InvitedUsersContract.Presenter {

    @Inject
    public InvitedUsersPresenter(InvitedUsersContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getInvitedUsers() {
        addSubscribe(getUserInfoRepository().getInvitedUsers()
                .subscribe(new BaseSubscribeForV2<InvitedBean>() {
                    @Override
                    public void onSuccess(InvitedBean data) {
                        // Passes the whole response to the view in one call.
                        mRootView.showInvitedUsers(data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Shows the message first, then reports the error with a null throwable
                        // because no exception occurred.
                        mRootView.showMessage(message);
                        mRootView.onResponseError(null, false);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.onResponseError(throwable, false);
                    }
                }));
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // Ignores maxId and isLoadMore, so each load, including a load-more, repeats the same
        // single request.
        getInvitedUsers();
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // Reports an empty list right away, so no cached users are shown before the server
        // answers.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        // Stores nothing and always returns true.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
