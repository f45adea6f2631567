/*
 * Shows one comment as a header above the list of its replies, and lets the user reply to it,
 * resend a failed reply, or delete or report a reply. The fields `parentCommentId`, `replyId` and
 * `replyUser` hold the current reply target. A tap on another user's reply points them at that
 * reply. The shadow view and the header's comment button reset them to the parent comment, and
 * `onSendClick` passes them to the presenter. `bindHeadView` needs `headView`, so `initView` must
 * have run before `initData`.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicCommentBean
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.i.OnCommentTextClickListener
import com.ellevan.abcplus.i.OnUserInfoClickListener
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicCommentEmptyItem
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicDetailCommentItem
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.LocationUtils
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.util.concurrent.TimeUnit

class CommentReplyFragment : TSListFragment<CommentReplyContract.Presenter, DynamicCommentBean>(),
    CommentReplyContract.View, OnUserInfoClickListener, OnCommentTextClickListener,
    DynamicDetailCommentItem.OnCommentResendListener, MultiItemTypeAdapter.OnItemClickListener {
    /**
     * Feed id read from the arguments; it is 0 when the key is absent.
     */
    private var dynamicId = 0L
    /**
     * Together with `replyId` and `replyUser`, this is set only by `onCommentPress` or
     * `resetReplyTarget` and is read by `onSendClick`.
     */
    private var parentCommentId = 0L
    private var replyId = 0L
    private var replyUser: UserInfoBean? = null
    /**
     * Parent comment shown in the header. It is set in `initData` and replaced by
     * `updateCommentBean`, and reading it before `initData` throws.
     */
    private lateinit var comment: DynamicCommentBean
    private lateinit var headView: View

    /**
     * Rebuilt on every `showCommentPopup` call. It is kept so the click handlers can hide it and
     * `onDestroyView` can dismiss it.
     */
    private var commentPopup: ActionPopupWindow? = null

    /**
     * Only builds the popup, so callers must call `show()` themselves. Delete first opens a
     * confirmation tip, and only its confirm action asks the presenter to remove the comment at
     * `commentPosition`.
     */
    fun showCommentPopup(
            commentBean: DynamicCommentBean,
            commentPosition: Int
    ) {
        commentPopup = ActionPopupWindow.builder().item2Str(getString(R.string.dynamic_list_delete_comment))
            .bottomStr(getString(R.string.cancel)).isOutsideTouch(true)
            .isFocus(true).backgroundAlpha(0.8f).with(activity).item2ClickListener {
                commentPopup?.hide()
                showDeleteTipPopupWindow(
                        getString(R.string.delete_comment), {
                    mPresenter.deleteCommentV2(commentBean.comment_id, commentPosition)
                }, true
                )
            }.bottomClickListener {
                commentPopup?.hide()
            }.build()
    }

    private var resendPopup: ActionPopupWindow? = null

    fun showResendPopup(
            commentBean: DynamicCommentBean,
            feedId: Long,
            commentPosition: Int
    ) {
        resendPopup = ActionPopupWindow.builder()
            .item1Str(getString(R.string.dynamic_list_resend_comment))
            .item1Color(
                ContextCompat.getColor(context!!, R.color.themeColor)
            )
            .item2Str(getString(R.string.delete_comment))
            .bottomStr(getString(R.string.cancel))
            .isOutsideTouch(true)
            .isFocus(true)
            .backgroundAlpha(0.8f)
            .with(activity)
            .item1ClickListener {
                resendPopup?.hide()
                // The popup is hidden first, then the same bean and feed id are passed to the
                // presenter for resending.
                mPresenter.reSendComment(commentBean, feedId)

            }
            .item2ClickListener {
                resendPopup?.hide()
                showDeleteTipPopupWindow(
                        getString(R.string.delete_comment), {
                    mPresenter.deleteCommentV2(commentBean.comment_id, commentPosition)
                }, true
                )

            }
            .bottomClickListener {
                resendPopup?.hide()
            }.build()
        // Unlike `showCommentPopup`, this method shows its popup itself.
        resendPopup?.show()
    }

    override fun getBodyLayoutId() = R.layout.fragment_dynamic_comment_reply

    override fun isNeedRefreshDataWhenComeIn() = true

    override fun getCurrentDynamicId(): Long = dynamicId

    override fun getCurrentComment() = comment

    override fun initData() {
        arguments?.let {
            // The `!!` makes a missing comment argument crash here; `CommentReplyActivity.start`
            // always puts one.
            comment = it.getParcelable<DynamicCommentBean>(commentDataKey)!!
            dynamicId =
                it.getLong(dynamicIdKey, 0)
        }
        // Runs ahead of `super.initData`, so the header is filled before the base class's data
        // setup.
        bindHeadView()
        super.initData()
    }

    override fun initView(rootView: android.view.View?) {
        super.initView(rootView)
        // The header goes into `mHeaderAndFooterWrapper`, which shifts every data row by
        // `headersCount`. The press handlers subtract that offset.
        addHeadView()
        bindCommentButton()
    }

    override fun setUseInputCommentView(): Boolean = true

    override fun setUseShadowView(): Boolean = true

    override fun setLeftTitle(): String = getString(R.string.look_all_comment_reply)

    override fun getAdapter(): MultiItemTypeAdapter<DynamicCommentBean> {
        // One delegate draws reply rows and the other draws the empty-state row, both over
        // `mListDatas`.
        return MultiItemTypeAdapter(context, mListDatas).apply {
            // `dynamicId` is captured at the moment the adapter is built.
            addItemViewDelegate(DynamicDetailCommentItem(dynamicId).apply {
                setOnUserInfoClickListener(this@CommentReplyFragment)
                setCommentTextClickListener(this@CommentReplyFragment)
                setCommentResendListener(this@CommentReplyFragment)
            })
            addItemViewDelegate(DynamicCommentEmptyItem())
            setOnItemClickListener(this@CommentReplyFragment)
        }
    }

    override fun reSendComment(dynamicCommentBean: DynamicCommentBean) {
        // The position comes from `mListDatas` itself, so it is a data index with no header
        // offset, unlike the press handlers.
        val commentPosition = mListDatas.indexOf(dynamicCommentBean)
        showResendPopup(dynamicCommentBean, getCurrentDynamicId(), commentPosition)
    }

    override fun onCommentTextLongClick(
            dynamicCommentBean: DynamicCommentBean?,
            positionLevelOne: Int,
            position: Int
    ) {
        // Only `positionLevelOne` is used, and it is treated as a position that includes the
        // header.
        onCommentLongPress(positionLevelOne)
    }

    /**
     * 一级评论长按
     */
    fun onCommentLongPress(dataPosition: Int) {
        // Returns early whenever the presenter's `handleTouristControl` reports true.
        if (mPresenter.handleTouristControl()) {
            return
        }
        // Example: with one header, position 3 maps to `mListDatas[2]`.
        val position = dataPosition - mHeaderAndFooterWrapper.headersCount
        // Users allowed to delete comments get the delete popup for any reply; everyone else can
        // only report.
        if (TSUerPerMissonUtil.getInstance().canDeleteComment()) {
            showCommentPopup(mListDatas[position], position)
            commentPopup?.show()
        } else {
            // 用户不存在或者被删除了，则不允许点击
            if (mListDatas[position].commentUserNoDB != null) {
                val hasDeleted = mListDatas[position].commentUserNoDB.has_deleted
                // A report opens only when the author still exists, is not the current user, and
                // the comment has a non-null `comment_id`.
                if (!hasDeleted && mListDatas[position].user_id != AppApplication.getCurrentUserId() && mListDatas[position].comment_id != null) {
                    ReportActivity.startReportActivity(
                            mActivity, ReportResourceBean(
                            mListDatas[position].commentUserNoDB,
                            mListDatas[position].comment_id.toString(), null, "",
                            mListDatas[position].comment_content,
                            ReportType.COMMENT
                    )
                    )
                }
            }
        }
    }

    override fun onCommentTextClick(
            dynamicCommentBean: DynamicCommentBean?,
            positonLevelOne: Int,
            position: Int
    ) {
        // A text tap and a row tap both end in `onCommentPress`.
        onCommentPress(positonLevelOne)
    }


    override fun onUserInfoClick(userInfoBean: UserInfoBean?) {
        PersonalCenterFragment.startToPersonalCenter(context, userInfoBean)
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        onCommentPress(position)
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        onCommentLongPress(position)
        // Returning true consumes the long press.
        return true
    }

    /**
     * A tap on the user's own reply opens the delete popup. A tap on someone else's reply
     * retargets the input to answer them, while the header comment stays the parent.
     */
    fun onCommentPress(dataPosition: Int) {
        if (mPresenter.handleTouristControl()) {
            return
        }
        val position = dataPosition - mHeaderAndFooterWrapper.headersCount
        // 用户不存在或者被删除了，则不允许点击
        if (mListDatas[position].commentUserNoDB != null) {
            if (!mListDatas[position].commentUserNoDB.has_deleted) {
                if (mListDatas[position].user_id == AppApplication.currentAuth().user_id) {
                    showCommentPopup(mListDatas[position], position)
                    commentPopup?.show()
                } else {
                    replyUser = mListDatas[position].commentUserNoDB
                    // The parent stays the header comment even when answering a nested reply;
                    // `replyId` points at the tapped reply.
                    parentCommentId = comment.comment_id.toLong()
                    replyId = mListDatas[position].comment_id.toLong()
                    showCommentView(true)
                    var hint = getString(R.string.default_input_hint)
                    // In this branch the author always differs from the current user, so the hint
                    // becomes the reply format with the author's name.
                    if (mListDatas[position].user_id != AppApplication.currentAuth().user_id) {
                        hint = getString(
                                R.string.reply, mListDatas[position].commentUserNoDB.name
                        )
                    }
                    mIlvComment.setEtContentHint(hint)
                }
            }
        }
    }

    override fun onShadowViewClick() {
        super.onShadowViewClick()
        // Closing the input also moves the reply target back to the parent comment.
        showCommentView(false)
        resetReplyTarget()
    }

    override fun onSendClick(v: View?, text: String?) {
        // `text!!` throws if the input view passes null.
        DeviceUtils.hideSoftKeyboard(context, v)
        mIlvComment.visibility = View.GONE
        mVShadow.visibility = View.GONE
        // The reply target is not reset after sending. A second send keeps the same target until
        // the shadow view or the comment button resets it.
        mPresenter.sendCommentV2(
                parentCommentId,
                replyUser, replyId, text!!
        )
        // Position 0 is the header, so the view returns to the parent comment.
        mRvList.scrollToPosition(0)
        // The count is redrawn from the current bean, which changes only when `updateCommentBean`
        // supplies a new one.
        updateCommentCount()
    }

    /**
     * 重置评论对象
     */
    fun resetReplyTarget() {
        // Answering the parent itself: both ids are its `comment_id`, and the target user is its
        // author.
        parentCommentId = comment.comment_id.toLong()
        replyId = comment.comment_id.toLong()
        replyUser = comment.commentUserNoDB
        mIlvComment.setEtContentHint(
                getString(R.string.default_input_hint)
        )
    }

    override fun updateCommentCount() {
        setCommentCount(comment)
    }

    override fun updateCommentBean(comment: DynamicCommentBean?) {
        // A null bean keeps the old comment, but the header is still redrawn.
        comment?.let {
            this.comment = it
        }
        bindHeadView()
    }

    /**
     * 绑定评论按钮
     */
    fun bindCommentButton() {
        val commentBt = view!!.findViewById<View>(R.id.tv_comment)

        // `throttleFirst` lets at most one click per second through, so rapid taps open the input
        // only once.
        RxView.clicks(commentBt).throttleFirst(1, TimeUnit.SECONDS).subscribe(fun(_: Void?) {
            if (mPresenter.handleTouristControl()) {
                return
            }
            showCommentView(true)
            resetReplyTarget()
        })
    }

    private fun addHeadView() {
        // Inflated with no parent, so the layout params on the header layout's root are not
        // applied.
        headView = LayoutInflater.from(context).inflate(R.layout.header_dynamic_comment_reply, null, false)
        mHeaderAndFooterWrapper.addHeaderView(headView)
    }

    fun bindHeadView() {
        val user = comment.commentUserNoDB
        ImageUtils.loadUserHead(
            user,
            headView.findViewById<UserAvatarView>(R.id.iv_header_headpic),
                false, 0, 0, 0, false
        )
        headView.findViewById<TextView>(R.id.tv_header_name).text = comment.commentUserNoDB.name
        // 内容
        headView.findViewById<TextView>(R.id.tv_header_content).text = comment.comment_content
        // 时间方式
        headView.findViewById<TextView>(R.id.tv_header_time).text =
            TimeUtils.getTimeFriendlyNormal(comment.created_at) + " · " + resources.getString(
                R.string.come_from
            ) + LocationUtils.getIPCityName(context, comment.city)

        setCommentCount(comment)
    }

    fun setCommentCount(dynamicCommentBean: DynamicCommentBean) {
        // Shows the bean's own `reply_count`; the number is not counted from `mListDatas`.
        headView.findViewById<TextView>(R.id.tv_comment_count)
            .text =
            getString(R.string.comment_num_reply_format, dynamicCommentBean.reply_count)
    }



    override fun onDestroyView() {
        // Both popups are dismissed before the base class tears down the view.
        dismissPop(commentPopup)
        dismissPop(resendPopup)
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument keys shared with `CommentReplyActivity.start`.
         */
        const val dynamicIdKey = "dynamic_id"
        const val commentDataKey = "dynamic_comment_data"
        fun newInstance(bundle: Bundle?): CommentReplyFragment {
            val fragment = CommentReplyFragment()
            // The bundle is used as given. If it is null, `initData` skips reading and `comment`
            // stays uninitialized.
            fragment.arguments = bundle
            return fragment
        }
    }
}
