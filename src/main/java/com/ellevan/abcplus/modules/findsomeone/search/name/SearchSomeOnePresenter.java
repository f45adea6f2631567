/*
 * Runs a user search page against UserInfoRepository: searchUser and getRecommentUser store the
 * key and reload the first page, requestNetData pages by offset and hands the results to the view,
 * and both follow actions share handleFollow. The one piece of shared state is mSearchKey; each
 * reply is checked against it before it reaches the view, so only the newest search shows.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.baseproject.base.TSListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Users whose name holds the search key, page by page (offset: the rows shown); with no key, the
 * users the server lists first are recommended.
 */
public class SearchSomeOnePresenter extends AppBasePresenter<SearchSomeOneContract.View>
        implements SearchSomeOneContract.Presenter {

    public final UserInfoRepository mUserInfoRepository;
    /** The key of the rows shown; null shows the recommended users. */
    public String mSearchKey;

    @Inject
    public SearchSomeOnePresenter(SearchSomeOneContract.View rootView, UserInfoRepository userInfoRepository) {
        super(rootView);
        mUserInfoRepository = userInfoRepository;
    }

    @Override
    public void searchUser(String searchKey) {
        // Null or empty becomes null, the recommend case; anything else is trimmed, so " ann "
        // searches "ann" and a key of only spaces becomes the empty string.
        mSearchKey = TextUtils.isEmpty(searchKey) ? null : searchKey.trim();
        // A new key always reloads from the first page rather than appending.
        requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false);
    }

    @Override
    public void getRecommentUser() {
        searchUser(null);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // Load-more continues after the rows already listed, e.g. 20 shown gives offset 20; maxId
        // is not used.
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        // Captured so a reply can be matched to the search that sent it: search "an", then "ann"
        // before the first reply, and the "an" rows or error are dropped. TextUtils.equals treats
        // two nulls as equal, so recommend replies still pass.
        final String key = mSearchKey;
        addSubscrebe(mUserInfoRepository.searchUsers(key, offset, TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribe(users -> {
                            if (TextUtils.equals(key, mSearchKey)) {
                                mRootView.onNetResponseSuccess(users, isLoadMore);
                            }
                        },
                        throwable -> {
                            if (TextUtils.equals(key, mSearchKey)) {
                                mRootView.onResponseError(throwable, isLoadMore);
                            }
                        }));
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

    @Override
    public void followUser(int position, UserInfoBean userInfoBean) {
        handleFollow(position, userInfoBean);
    }

    @Override
    public void cancleFollowUser(int position, UserInfoBean userInfoBean) {
        // Unfollow takes the same path as follow; which one happens is left to handleUserFollow
        // and the bean.
        handleFollow(position, userInfoBean);
    }

    private void handleFollow(int position, UserInfoBean userInfoBean) {
        addSubscrebe(mUserInfoRepository.handleUserFollow(userInfoBean)
                .subscribe(user -> mRootView.upDateFollowFansState(position),
                        throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
