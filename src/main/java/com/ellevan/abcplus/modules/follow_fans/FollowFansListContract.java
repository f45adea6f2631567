package com.ellevan.abcplus.modules.follow_fans;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * The list of one user's fans or followings (or an activity's users): the view gives the page type
 * and the user, the presenter loads pages and follows or unfollows a row.
 */
public interface FollowFansListContract {

    interface View extends ITSListView<UserInfoBean, Presenter> {

        /** FollowFansListFragment.TYPE_FANS, TYPE_FOLLOW, TYPE_ACTIVITIES_INTERESTED or TYPE_ACTIVITIES_JOIN. */
        int getPageType();

        /** The user whose lists are shown, or the activity's id for the activity types. */
        long getPageDataId();

        /** Refreshes the row at position after its follow state turned. */
        void upDateFollowFansState(int position);
    }

    interface Presenter extends ITSListPresenter<UserInfoBean> {

        /** Follows the row's user, or unfollows when the current user already follows. */
        void handleFollow(int position, UserInfoBean userInfoBean);
    }
}
