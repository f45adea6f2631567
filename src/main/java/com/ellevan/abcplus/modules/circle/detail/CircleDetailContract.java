/*
 * Declares the two sides of the circle detail screen. View extends the dynamic list view, and
 * Presenter extends the dynamic list presenter, so the feed behaviour comes from those bases.
 * Several presenter requests pair by name and argument type with a View method that takes their
 * result: getRewardLogList with updateRewardLogs, getRewardRankList with updateRewardRank,
 * getPubPermission with updatePubPermission, and handleCircleFollowState with
 * handleCircleFollowStateSuccess. The View also exposes the current circle, which the presenter
 * can read and replace through getCurrentCircle and updateCurrentCircle.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.RewardLogBean;
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 圈子详情
 */
public interface CircleDetailContract {
    /**
     * Implemented by the detail fragment, which the activity hands to the presenter module.
     */
    interface View extends DynamicContract.View<Presenter> {
        /**
         * Returns a boxed Long, so callers must allow for a missing id.
         */
        Long getCircleId();

        /** Asks to confirm deleting the dynamic. */
        void showDeleteTipPopupWindow(DynamicDetailBean dynamicDetailBean);

        /** The view the music window lines up with on the right. */
        android.view.View getRightViewOfMusicWindow();

        /**
         * 获取当前圈子数据
         */
        CircleListBean getCurrentCircle();

        /**
         * 更新当前圈子数据
         */
        void updateCurrentCircle(CircleListBean currentCircle);

        /**
         * Takes the result of getPubPermission as a single flag.
         */
        void updatePubPermission(boolean pub);

        /**
         * 更新赞赏人数
         */
        void updateRewardLogs(List<RewardLogBean> rewards);

        /**
         * Takes the same RewardLogBean type as updateRewardLogs, but for the ranking list from
         * getRewardRankList.
         */
        void updateRewardRank(List<RewardLogBean> rewards);


        /**
         * Called once leaving the circle has gone through, after exitCircle.
         */
        void exitCircleSuccess();

        void deleteCircle();

        /**
         * 编辑圈子
         */
        void editCircle();

        /**
         * 圈子被删除
         */
        void topicHasBeDeleted();

        /**
         * 圈子关注状态成功返回好
         */
        void handleCircleFollowStateSuccess();

        /**
         * 更新数量
         *
         * @param feedCount 相关数量
         * @param fansCount 粉丝数量
         */
        void updateCount(int feedCount, int fansCount);

        /**
         * 举报圈子
         */
        void reportCircle();
    }

    /**
     * Adds circle-level actions on top of the dynamic list presenter.
     */
    interface Presenter extends DynamicContract.Presenter {
        /**
         * 是否开启赞赏
         */
        boolean rewardIsOpened();

        /**
         * 退出圈子
         */
        void exitCircle();

        /**
         * 审核时，撤销编辑生效
         */
        void undoCircleEdit();

        /**
         * 分享圈子
         *
         * @param currentCircle 分享的圈子
         * @param defaultPic    配图
         */
        void shareCircle(CircleListBean currentCircle,
                         Bitmap defaultPic, Bitmap mBitmap, ArrayList<UmengSharePolicyImpl.ShareBean> shareBeans);

        /**
         * 获取赞赏人数
         */
        void getRewardLogList(Long id, Integer maxId, Integer limit);

        /**
         * Pages the same way as getRewardLogList, with a boxed maxId cursor and limit.
         */
        void getRewardRankList(Long id, Integer maxId, Integer limit);

        /**
         * 圈子关注状态切换
         */
        void handleCircleFollowState(Long id, boolean isToFollow);

        /**
         * 权限判断
         */
        void getPubPermission(Long circleId);
    }
}
