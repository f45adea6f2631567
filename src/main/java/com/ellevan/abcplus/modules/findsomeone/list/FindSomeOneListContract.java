package com.ellevan.abcplus.modules.findsomeone.list;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;

/**
 * What the lists of people found have in common: a row's user is followed or unfollowed.
 */
public interface FindSomeOneListContract {

    interface Presenter extends ITSListPresenter<UserInfoBean> {

        void followUser(int position, UserInfoBean userInfoBean);

        void cancleFollowUser(int position, UserInfoBean userInfoBean);
    }
}
