package com.ellevan.abcplus.modules.edit_userinfo;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * Editing the signed-in user's profile: the view shows the user and gives back the fields, the
 * presenter checks and saves them (the avatar and the tags on their own) and reads the user again.
 */
public interface UserInfoContract {

    interface View extends IBaseView<Presenter> {

        void setUserInfo(UserInfoBean userInfoBean);

        /** The profile was saved; userInfoBean is the user as the server now has it. */
        void updateUserInfoSuccess(UserInfoBean userInfoBean);

        /** A new avatar or new tags were saved; the fields being edited stay as they are. */
        void updateUserHeadAndTags(UserInfoBean userInfoBean);

        /** The site's tags to choose from; the user's own have mine_has set. */
        void chooseTags(List<UserTagBean> tags);
    }

    interface Presenter extends IBasePresenter {

        /** Shows the cached user, then the server's. */
        void initUserInfo();

        /** Saves the profile; an empty nickname is refused before any request. */
        void changeUserInfo(String name, String intro, int sex, String location);

        /** Uploads the picture at filePath and makes it the avatar. */
        void changeUserHeadIcon(String filePath);

        /** Lists the site's tags for choosing. */
        void getAllTags();

        /** The user's tags become tags. */
        void changeUserTags(List<UserTagBean> tags);
    }
}
