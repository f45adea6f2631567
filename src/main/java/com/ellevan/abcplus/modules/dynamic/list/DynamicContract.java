package com.ellevan.abcplus.modules.dynamic.list;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

import java.util.List;

/**
 * @Describe 动态列表
 * The list of posts (动态) shared by the feed tabs, circle detail, the short-video player and the
 * comment lists of Q&A, goods, knowledge, news and activities.
 */
public interface DynamicContract {

    /**
     * What the list screen shows. The getters tell the presenter which list to ask for.
     */
    interface View<P extends Presenter> extends ITSListView<DynamicDetailBean, P> {

        /**
         * 动态类型：new、hot、follow、users、circle_feed_list、qa_detail_new ……
         */
        String getDynamicType();

        String getKeyWord();

        long getSourceId();

        long getActivityId();

        long getInfoId();

        long getQATopicId();

        String getRecommendedAt();

        /**
         * DynamicClient.DYNAMIC_TYPE_ONLY_VIDEO to ask for video posts alone, null for all.
         */
        Integer onlyVideo();

        /**
         * 新发布的动态插入列表后显示
         */
        void showNewDynamic(int position, boolean isAnimation);

        void refreshDataWithNoAnimation();

        void closeInputView();

        /**
         * @return true when the back press was used to close the input or a panel
         */
        boolean backPressed();

        void showBottomView(boolean show);

        void initAdvert(List<RealAdvertListBean> data);

        boolean setUseRewardSuccessView();

        void rewardSuccess(String rewardName, int amount, int count, String img);

        void initAdoptQAPopWindwow(DynamicDetailBean dynamicDetailBean);

        void initPutCategoryPopWindwow(DynamicDetailBean dynamicDetailBean);

        /**
         * The circle whose tag the rows leave out (the circle the list belongs to), null for none.
         */
        CircleListBean doNotShowThisTopic();
    }

    /**
     * What the list screen asks for: loading, likes, comments, deletion, rewards and shares.
     */
    interface Presenter extends ITSListPresenter<DynamicDetailBean> {

        /**
         * Finds the post with this feed_mark in the list data, -1 when none.
         */
        int getCurrenPosiotnInDataList(Long feedMark);

        void handleLike(boolean isLiked, Long feedId, int dataPosition);

        void handleViewCount(Long feedId, int position);

        void handleCollect(DynamicDetailBean dynamicBean);

        void handUserFollow(int position);

        void cancelOrFollowCircle(Long circleId, boolean isCancel);

        void sendCommentV2(int mCurrentPostion, long replyToUserId, String commentContent);

        void deleteCommentV2(DynamicDetailBean dynamicBean, int dynamicPosition, long commentId, int commentPosition);

        void reSendComment(DynamicCommentBean commentBean, long feedId);

        void deleteDynamic(DynamicDetailBean dynamicBean, int position);

        void reSendDynamic(int position);

        void shareDynamic(DynamicDetailBean dynamicBean, Bitmap bitmap);

        /**
         * Shares with the given entries (download, delete, recommend ...) in the share panel.
         */
        void shareDynamic(DynamicDetailBean dynamicBean, Bitmap bitmap, List<UmengSharePolicyImpl.ShareBean> shareBeans);

        void payNote(int dynamicPosition, int imagePosition, int note, boolean isImage, String psd);

        void rewardDynamic(Long feedId, Long giftId, String icon, String giftName, int amount, int count);

        void rewardCircle(Long circleId, Long giftId, String icon, String giftName, int amount, int count);
    }
}
