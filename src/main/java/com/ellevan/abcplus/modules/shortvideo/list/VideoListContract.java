/*
 * Defines the video list screen's view and presenter contract on top of the dynamic-list contract.
 * The view reports follow updates, a maximum id and the current item, and the presenter handles
 * user and circle follow, the share-window state and list updates.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract;

public interface VideoListContract {
    interface View extends DynamicContract.View<Presenter> {

        void updateUserFollowState(UserInfoBean userInfoBean);

        Long getMaxId();

        DynamicDetailBean getCurrentDynamic();

    }

    interface Presenter extends DynamicContract.Presenter {
        void handleUserFollowState(UserInfoBean userInfoBean);


        boolean isShareWindowShowing();

        void updateList();

        void handleCatFollowState(Long id,boolean onOff);
    }
}
