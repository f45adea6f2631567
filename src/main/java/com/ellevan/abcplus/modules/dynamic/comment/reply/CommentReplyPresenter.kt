/*
 * Keeps one comment's replies in step across three places: the list rows, the comment's replys
 * list and reply_count, and the local comment store. A send or delete updates all three at once
 * and then calls the repository. A send's outcome arrives later as an EVENT_SEND_COMMENT event and
 * is matched to its row by comment_mark. A refresh reloads the dynamic's comment page and rereads
 * the comment.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicCommentBean
import com.ellevan.abcplus.data.beans.DynamicCommentBeanV2
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository
import com.evratix.common.utils.TimeUtils
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * The replies under one top-level comment: they are read from the comment itself and refreshed
 * with the dynamic's comment page; a reply is shown at once and confirmed by the send result.
 */
class CommentReplyPresenter @Inject constructor(rootView: CommentReplyContract.View) :
        AppBasePresenter<CommentReplyContract.View>(rootView), CommentReplyContract.Presenter {

    @Inject
    lateinit var mDynamicCommentBeanGreenDao: DynamicCommentBeanGreenDaoImpl

    /**
     * Turned on because handleSendComment is an event-bus subscriber for send results.
     */
    override fun useEventBus(): Boolean = true

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Copies the replys into a new list, so the rows and comment.replys are separate lists and
        // each change must be made to both.
        mRootView.onCacheResponseSuccess(ArrayList(mRootView.getCurrentComment().replys ?: emptyList()), isLoadMore)
    }

    /**
     * The replies come with their comment in the dynamic's comment page; all of them arrive at
     * once, so there is no further page.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        if (isLoadMore) {
            mRootView.onNetResponseSuccess(arrayListOf(), true)
            return
        }
        addSubscribe(mBaseDynamicRepository.getDynamicCommentListV2(null, mRootView.getCurrentDynamicId(), 0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<DynamicCommentBeanV2>() {
                    override fun onSuccess(data: DynamicCommentBeanV2) {
                        val commentId = mRootView.getCurrentComment().comment_id
                        // Only the pinned comments are searched. When none has the same
                        // comment_id, the view receives null.
                        mRootView.updateCommentBean(data.pinneds?.firstOrNull { it.comment_id == commentId })
                        // Rows are read after updateCommentBean, so they follow whatever comment
                        // the view holds after that update.
                        mRootView.onNetResponseSuccess(ArrayList(mRootView.getCurrentComment().replys ?: emptyList()), false)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showMessage(message)
                        mRootView.onResponseError(null, false)
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.onResponseError(throwable, false)
                    }
                }))
    }

    override fun insertOrUpdateData(data: List<DynamicCommentBean>, isLoadMore: Boolean): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun sendCommentV2(pid: Long, replyUserId: UserInfoBean?, replyId: Long, commentContent: String) {
        val reply = DynamicCommentBean()
        // The row starts in state 1, the same value reSendComment sets before sending again.
        // handleSendComment later copies the server's state over it.
        reply.state = 1
        reply.comment_content = commentContent
        // Same mark form as the comment sheet: the current millis.
        reply.comment_mark = System.currentTimeMillis()
        reply.pid = pid
        reply.reply_id = replyId
        reply.replyUser = replyUserId
        reply.reply_to_user_id = replyUserId?.user_id ?: 0L
        reply.user_id = AppApplication.getCurrentUserId()
        reply.commentUser = AppApplication.currentAuth().user
        reply.created_at = TimeUtils.getCurrenZeroTimeStr()
        mDynamicCommentBeanGreenDao.insertOrReplace(reply)
        val comment = mRootView.getCurrentComment()
        comment.reply_count = comment.reply_count + 1
        // The reply is prepended to both lists because they are separate. A null replys list is
        // skipped, but the row is still added. For example, reply_count 4 becomes 5 and the new
        // reply is row 0.
        comment.replys?.add(0, reply)
        mRootView.listDatas.add(0, reply)
        mRootView.refreshData()
        mRootView.updateCommentCount()
        // Sent only after the local update, so the reply shows at once. The result comes back
        // through handleSendComment, matched by this comment_mark.
        mBaseDynamicRepository.sendCommentV2(commentContent, mRootView.getCurrentDynamicId(), pid, reply.comment_mark,
                replyId, reply.reply_to_user_id)
    }

    /**
     * The send result of a reply of this comment, matched by its mark.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = BaseDynamicRepository.EVENT_SEND_COMMENT)
    fun handleSendComment(result: DynamicCommentBean) {
        // Only rows that have a mark can match, and only the first equal one is updated. Results
        // for replies not in this list find no row and are ignored.
        mRootView.listDatas.firstOrNull { it.comment_mark != null && it.comment_mark == result.comment_mark }?.let {
            it.state = result.state
            it.errorMsg = result.errorMsg
            it.comment_id = result.comment_id
            it.city = result.city
            mRootView.refreshData()
        }
    }

    override fun reSendComment(commentBean: DynamicCommentBean, feed_id: Long) {
        commentBean.state = 1
        // Resends with the row's stored mark, so the new result updates this same row.
        mBaseDynamicRepository.sendCommentV2(commentBean.comment_content, feed_id, commentBean.pid, commentBean.comment_mark,
                commentBean.reply_id, commentBean.reply_to_user_id)
        mRootView.refreshData()
    }

    override fun deleteCommentV2(comment_id: Long?, commentPosition: Int) {
        // An out-of-range position is ignored and nothing is deleted.
        if (commentPosition < 0 || commentPosition >= mRootView.listDatas.size) {
            return
        }
        val removed = mRootView.listDatas.removeAt(commentPosition)
        mDynamicCommentBeanGreenDao.deleteSingleCache(removed)
        val comment = mRootView.getCurrentComment()
        comment.replys?.remove(removed)
        // Clamped at 0, so a count already at 0 stays 0 instead of going to -1.
        comment.reply_count = maxOf(0, comment.reply_count - 1)
        mRootView.refreshData()
        mRootView.updateCommentCount()
        // With a null comment_id only the local copies are removed and no server call is made.
        if (comment_id != null) {
            mBaseDynamicRepository.deleteCommentV2(mRootView.getCurrentDynamicId(), comment_id)
        }
    }
}
