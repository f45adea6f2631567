/*
 * Declares the callbacks through which profile data (user info, follow state, cover, circle list
 * and circle count) reaches a listener, plus one query for the head picture.
 */
package com.ellevan.abcplus.modules.personal_center.container;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.util.List;

public interface OnUserInfoChangeLisener {
    void updateCircles(List<CircleListBean> groups, boolean targetIsFollowed, UserInfoBean userInfo, boolean isMine);

    void updatecircleNums(int count);

    void onUserInfoUpdate(UserInfoBean userInfo, boolean isFollowed, boolean isMine, List<CircleListBean> groups, boolean targetIsFollowed, int paginationTotal);

    void onLoadError();

    /**
     * This is the only member that returns a value, so the caller pulls a Bitmap from the
     * implementor.
     */
    Bitmap getUserHeadPic();

    void upDateUserFollowState(UserInfoBean userInfo);

    void upDateUserCover(UserInfoBean userInfo);
}
