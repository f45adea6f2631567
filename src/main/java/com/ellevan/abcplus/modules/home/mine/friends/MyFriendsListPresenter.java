/*
 * Builds the current user's mutual-friend list by paging through the users they follow and keeping
 * only those flagged as following back. A refresh starts at offset zero, and a load-more resumes
 * from mFollowingsOffset, the count of followings read so far. requestFriends calls itself until
 * it has a page of friends or the server returns a short page, then hands the collected list to
 * the view. Cache loading reports an empty list, and fetched users are passed to the user DAO.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.dagger.scope.FragmentScoped;
import com.hyphenate.easeui.bean.ChatUserInfoBean;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 我的好友：the users the current user follows who follow back. Pages go by the count of followings fetched.
 */
@FragmentScoped
public class MyFriendsListPresenter extends AppBasePresenter<MyFriendsListContract.View>
        implements MyFriendsListContract.Presenter {

    public BaseFriendsRepository mBaseFriendsRepository;

    /**
     * Counts followings read, not friends kept, because the server pages over followings; for
     * example, after one full page is read from offset 0 it equals the page size.
     */
    private int mFollowingsOffset;

    @Inject
    public MyFriendsListPresenter(MyFriendsListContract.View rootView, BaseFriendsRepository baseFriendsRepository) {
        super(rootView);
        mBaseFriendsRepository = baseFriendsRepository;
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // maxId is ignored, since paging here is by offset; every request starts with a new empty
        // accumulator that the recursive calls then share.
        requestFriends(isLoadMore ? mFollowingsOffset : 0, new ArrayList<>(), isLoadMore);
    }

    /**
     * Asks for followings from offset on until a page's worth of friends is found or the
     * followings end, since a short page of friends ends the list.
     */
    private void requestFriends(int offset, List<UserInfoBean> friends, boolean isLoadMore) {
        addSubscribe(getUserInfoRepository().getUserFollowings(AppApplication.getCurrentUserId(), offset,
                        TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribe(new BaseSubscribeForV2<List<UserInfoBean>>() {
                    @Override
                    public void onSuccess(List<UserInfoBean> data) {
                        // Only users with isFollower set are kept, so a page of followings can
                        // yield anywhere from zero friends to a whole page.
                        for (UserInfoBean user : data) {
                            if (user.isFollower()) {
                                friends.add(user);
                            }
                        }
                        // Set on every round, including recursive ones, so a later load-more skips
                        // all followings already examined.
                        mFollowingsOffset = offset + data.size();
                        // A full page of followings means more may exist, so another page is
                        // fetched while friends are still short of a page. For example, with a
                        // page size of 20, a page of 20 holding 5 friends fetches again at offset
                        // 20, and a page of 12 stops. A whole page is added before this check, so
                        // the result can exceed one page.
                        if (data.size() >= TSListFragment.DEFAULT_PAGE_SIZE && friends.size() < TSListFragment.DEFAULT_PAGE_SIZE) {
                            requestFriends(mFollowingsOffset, friends, isLoadMore);
                            return;
                        }
                        // The list reaches the view only once, after the last round, with the
                        // caller's isLoadMore flag.
                        mRootView.onNetResponseSuccess(friends, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A server-reported failure only shows its message; neither
                        // onNetResponseSuccess nor onResponseError is called.
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // A thrown error in any round goes to the list's error path with the
                        // original load-more flag, and the friends gathered so far are not
                        // delivered.
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // No cached friend list is read: an empty list is reported at once for both refresh and
        // load-more.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        // Returns true whatever the DAO call does with the rows.
        getUserInfoBeanGreenDao().saveMultiData(data);
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public List<ChatUserInfoBean> getChatUserList(UserInfoBean userInfoBean) {
        // Builds a one-member list carrying only the friend's id, name and avatar, the fields the
        // chat user bean is given here.
        List<ChatUserInfoBean> members = new ArrayList<>();
        ChatUserInfoBean member = new ChatUserInfoBean();
        member.setUser_id(userInfoBean.getUser_id());
        member.setName(userInfoBean.getName());
        member.setAvatar(userInfoBean.getAvatar());
        members.add(member);
        return members;
    }
}
