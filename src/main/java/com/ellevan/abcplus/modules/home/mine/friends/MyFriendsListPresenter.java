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
 * 我的好友：the users the current user follows who follow back. maxId is the paging offset.
 */
@FragmentScoped
public class MyFriendsListPresenter extends AppBasePresenter<MyFriendsListContract.View>
        implements MyFriendsListContract.Presenter {

    public BaseFriendsRepository mBaseFriendsRepository;

    @Inject
    public MyFriendsListPresenter(MyFriendsListContract.View rootView, BaseFriendsRepository baseFriendsRepository) {
        super(rootView);
        mBaseFriendsRepository = baseFriendsRepository;
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        addSubscribe(getUserInfoRepository().getUserFollowings(AppApplication.getCurrentUserId(), offset,
                        TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribe(new BaseSubscribeForV2<List<UserInfoBean>>() {
                    @Override
                    public void onSuccess(List<UserInfoBean> data) {
                        List<UserInfoBean> friends = new ArrayList<>();
                        for (UserInfoBean user : data) {
                            if (user.isFollower()) {
                                friends.add(user);
                            }
                        }
                        mRootView.onNetResponseSuccess(friends, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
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
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        getUserInfoBeanGreenDao().saveMultiData(data);
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public List<ChatUserInfoBean> getChatUserList(UserInfoBean userInfoBean) {
        List<ChatUserInfoBean> members = new ArrayList<>();
        ChatUserInfoBean member = new ChatUserInfoBean();
        member.setUser_id(userInfoBean.getUser_id());
        member.setName(userInfoBean.getName());
        member.setAvatar(userInfoBean.getAvatar());
        members.add(member);
        return members;
    }
}
