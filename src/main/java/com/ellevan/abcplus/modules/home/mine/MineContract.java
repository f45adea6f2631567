/*
 * Pairs the view and presenter interfaces of the Mine screen: the presenter loads user info,
 * circles and unread counts, shares a circle and submits invite codes, and reports each result
 * back through the view's setters.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.CircleNewJoinerTipBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

public interface MineContract {

    /**
     * The question adoption and circle notification counts are Integer and may be null, unlike the
     * int counts for friends and follows.
     */
    interface View extends IBaseView<Presenter> {
        /**
         * 更新用户信息
         */
        void setUserInfo(UserInfoBean userInfoBean);


        /**
         * 设置新好友提示数
         */
        void setNewFriendsTip(int count);

        /**
         * 设置新关注提示数
         */
        void setNewFollowTip(int count);

        /**
         * 更新提问采纳通知红点显示
         */
        void updateQAAdoptedState(Integer count);

        /**
         * 更新圈子红点状态显示
         */
        void updateCircleNotificaitonState(Integer num);

        /**
         * 更新用户的圈子及新成员提示
         */
        void updateUserCircles(List<CircleListBean> mineCircleBeans, CircleNewJoinerTipBean newJoinerTipBean);


        /**
         * 显示系统通知
         *
         * @param hasNewNotifaction 是否有新的系统通知
         */
        void setNewSystemInfo(boolean hasNewNotifaction);

        /**
         * 显示邀请码提交结果
         */
        void showInviteCodeSubmitResult(boolean success, String message, boolean dismissDialog);
    }

    /**
     * Inherits IBaseTouristPresenter, so the Mine presenter also carries whatever that base
     * contract requires in addition to the methods below.
     */
    interface Presenter extends IBaseTouristPresenter {
        /**
         * 获取圈子通知
         */
        void getCircleNotification();

        /**
         * 获取用户信息
         */
        void getUserInfoFromDB();


        /**
         * 更新用户的圈子
         */
        void updateUserCircles();

        /**
         * 更新用户信息
         */
        void updateUserInfo();

        /**
         * 更新未读的消息数
         */
        void updateUserNewMessage();

        /**
         * 分享圈子
         *
         * @param position 分享的位置
         */
        void shareCircle(CircleListBean mCircleBean, Bitmap bitmap, int position);

        /**
         * 提交邀请码
         *
         * @param inviteCode 邀请码
         */
        void submitInviteCode(String inviteCode);


    }
}
