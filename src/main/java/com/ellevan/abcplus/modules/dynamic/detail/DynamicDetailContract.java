package com.ellevan.abcplus.modules.dynamic.detail;

import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * A dynamic's detail: the post itself above its comments, with like and comment.
 */
public interface DynamicDetailContract {

    interface View extends ITSListView<DynamicCommentBean, Presenter> {
        /**
         * The id the screen was opened with.
         */
        Long getDynamicId();

        /**
         * The dynamic shown; null until it is read from the cache or the server.
         */
        DynamicDetailBean getCurrentDynamic();

        /**
         * The dynamic arrived or changed: the post and the bottom bar are drawn again.
         */
        void updateDynamic(DynamicDetailBean dynamic);
    }

    interface Presenter extends ITSListPresenter<DynamicCommentBean> {
        void handleLike(boolean isLiked, Long feedId);

        /**
         * replyComment null sends a top-level comment; otherwise a reply under it.
         */
        void sendCommentV2(DynamicCommentBean replyComment, String content);

        void deleteCommentV2(DynamicCommentBean comment);

        void reSendComment(DynamicCommentBean comment);
    }
}
