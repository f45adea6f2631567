package com.ellevan.abcplus.modules.shortvideo.list.comment;

import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * Comment sheet of one dynamic: the list of its comments, sending, resending and deleting them.
 */
public interface CommentContract {

    interface View extends ITSListView<DynamicCommentBean, Presenter> {
        /**
         * The dynamic whose comments are shown; null before one is set.
         */
        DynamicDetailBean getCurrentDynamic();

        /**
         * Shows the dynamic's comment count again after it changed.
         */
        void updateCommentCountTexT();
    }

    interface Presenter extends ITSListPresenter<DynamicCommentBean> {
        /**
         * pId 0 sends a top-level comment; otherwise a reply under comment pId, to replyId.
         */
        void sendCommentV2(long pId, UserInfoBean replybean, long replyId, String comment_content);

        /**
         * cuurentPostion -1 deletes the top-level comment at groupPosition, else that reply in it.
         */
        void deleteCommentV2(Long comment_id, int groupPosition, int cuurentPostion);

        void reSendComment(DynamicCommentBean dynamicCommentBean, long feedId);
    }
}
