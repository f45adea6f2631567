/*
 * Defines both sides of the reply screen. The view exposes the parent comment and feed id for the
 * presenter to read, and accepts a refreshed comment and reply count back. The presenter adds
 * sending, resending and deleting replies on top of list loading.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import com.ellevan.abcplus.data.beans.DynamicCommentBean
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface CommentReplyContract {
    interface View : ITSListView<DynamicCommentBean, Presenter> {
        fun updateCommentBean(comment: DynamicCommentBean?)
        fun getCurrentDynamicId(): Long
        fun getCurrentComment(): DynamicCommentBean
        fun updateCommentCount()
    }

    interface Presenter : ITSListPresenter<DynamicCommentBean> {
        fun sendCommentV2(
                pid: Long,
                replyUserId: UserInfoBean?,
                replyId: Long,
                commentContent: String
        )

        fun reSendComment(
                commentBean: DynamicCommentBean,
                feed_id: Long
        )

        fun deleteCommentV2(
                comment_id: Long?,
                commentPosition: Int
        )
    }
}
