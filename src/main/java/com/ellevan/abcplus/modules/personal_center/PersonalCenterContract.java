package com.ellevan.abcplus.modules.personal_center;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract;

/**
 * @Describe 个人中心
 * One user's page: the user's posts (the "users" list of the post list), the user's profile shown
 * in the page's header, and following the user or one of the user's circles.
 */
public interface PersonalCenterContract {

    interface View extends DynamicContract.View<DynamicContract.Presenter> {

        /**
         * The user whose page this is, as it was handed in or last loaded.
         */
        UserInfoBean getCurrentUser();

        /**
         * The profile came from the server; the header shows it.
         */
        void setUserInfo(UserInfoBean userInfo, boolean isFirstLoad);

        void onUserInfoLoadError();

        /**
         * The follow button of the header.
         */
        void onUserFollowClick(android.view.View view, UserInfoBean userInfo);

        void updateUserFollowState(UserInfoBean userInfo);

        /**
         * The follow button of one of the user's circles.
         */
        void onFollowClick(android.view.View view, CircleListBean circle);

        void updateCircleFollowState(CircleListBean circle);
    }

    interface Presenter extends DynamicContract.Presenter {

        void requestUserInfo(long userId, boolean isFirstLoad);

        /**
         * Follows the user, or unfollows one already followed.
         */
        void handleUserFollow(UserInfoBean userInfo);

        /**
         * Joins the circle, or leaves one already joined.
         */
        void handleCircleFollow(CircleListBean circle);
    }
}
