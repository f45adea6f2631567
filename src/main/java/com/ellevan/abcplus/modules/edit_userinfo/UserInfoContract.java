package com.ellevan.abcplus.modules.edit_userinfo;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Editing the signed-in user's profile: the view shows the user and gives back the fields, the
 * presenter checks and saves them and reads the user again.
 */
public interface UserInfoContract {

    interface View extends IBaseView<Presenter> {

        void setUserInfo(UserInfoBean userInfoBean);

        /** The profile was saved; userInfoBean is the user as the server now has it. */
        void updateUserInfoSuccess(UserInfoBean userInfoBean);
    }

    interface Presenter extends IBasePresenter {

        /** Shows the cached user, then the server's. */
        void initUserInfo();

        /** Saves the profile; an empty nickname is refused before any request. */
        void changeUserInfo(String name, String intro, int sex, String location);
    }
}
