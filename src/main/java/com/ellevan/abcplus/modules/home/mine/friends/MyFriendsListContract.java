/*
 * Pairs the friends list View and Presenter on the base list contracts over UserInfoBean. The
 * Presenter adds getChatUserList, which returns ChatUserInfoBean entries for a given user.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.hyphenate.easeui.bean.ChatUserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

import java.util.List;

public interface MyFriendsListContract {

    interface View extends ITSListView<UserInfoBean, Presenter> {


    }

    interface Presenter extends ITSListPresenter<UserInfoBean> {
        List<ChatUserInfoBean> getChatUserList(UserInfoBean userInfoBean);
    }
}
