/*
 * Shows one news item and routes its actions through the presenter. initView reads the item from
 * the arguments, and initData asks the presenter to refresh it by id; the title, source, summary
 * and images are filled only when the presenter calls updateInfo. mInfo is the shared state that
 * every item action reads. Likes and favorites disable their button, ask the presenter, and are
 * redrawn by updateLikeDisplay and updateCollectDisplay. Related posts live in a child fragment
 * that reports taps back here through showCommentView.
 */
package com.ellevan.abcplus.modules.infomation.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.evratix.baseproject.base.TSFragment

/**
 * 资讯详情：标题、作者、摘要与配图，点赞、收藏，下方是相关动态。
 * The author deletes the item from the toolbar's right button; others report it there.
 */
class InfoDetailFragment : TSFragment<InfoDetailContract.Presenter>(), InfoDetailContract.View,
        DynamicFragment.OnCommentClickListener {

    companion object {
        /**
         * The bundle becomes the arguments unchanged; initView reads the item from it under
         * InfoDetailActivity.BUNDLE_INFO.
         */
        fun newInstance(bundle: Bundle?): InfoDetailFragment {
            val fragment = InfoDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The item on screen: read from the arguments in initView, replaced by each updateInfo, and
     * changed in place by the comment-count hooks. It is null when no item was passed, and then
     * the item actions below do nothing.
     */
    private var mInfo: InfoBean? = null
    private lateinit var tvLike: TextView
    private lateinit var tvCollect: TextView

    override val localLayoutInflater: LayoutInflater
        get() = layoutInflater
    override val info: InfoBean?
        get() = mInfo
    /**
     * The page draws no web view, so it reports a height of 0 and no WebView to the contract.
     */
    override val webViewHegiht: Int
        get() = 0
    override val infoWebView: WebView?
        get() = null

    override fun getBodyLayoutId(): Int = R.layout.fragment_info_detail

    override fun setCenterTitle(): String = getString(R.string.info)

    override fun setRightTitle(): String = getString(R.string.more)

    override fun initView(rootView: View) {
        mInfo = arguments?.getParcelable(InfoDetailActivity.BUNDLE_INFO)
        tvLike = rootView.findViewById<TextView>(R.id.tv_info_like)!!
        tvCollect = rootView.findViewById<TextView>(R.id.tv_info_collect)!!
        // The button is disabled before the request so repeated taps can't stack requests; in this
        // class only setLikeClickEnable turns it back on, and favorites work the same way.
        tvLike.setOnClickListener { mInfo?.let { setLikeClickEnable(false); mPresenter.handleLike(it) } }
        tvCollect.setOnClickListener { mInfo?.let { setCollectClickEnable(false); mPresenter.handleCollect(it) } }
        // The check stops a second related-posts fragment from being added when the view is
        // rebuilt, since the child fragment manager restores the earlier one into the same
        // container.
        mInfo?.id?.let { id ->
            if (childFragmentManager.findFragmentById(R.id.fl_info_comments) == null) {
                childFragmentManager.beginTransaction()
                        .add(R.id.fl_info_comments, InfoDynamicFragment.createWithInfoId(id, this))
                        .commit()
            }
        }
    }

    override fun initData() {
        mInfo?.id?.let { mPresenter.updateCurrentInfo(it) }
    }

    override fun setRightClick() {
        val current = mInfo ?: return
        // Only the item's author gets the delete confirmation; anyone else is sent to the report
        // screen.
        if (current.author?.user_id == AppApplication.getCurrentUserId()) {
            showDeleteConfirm { mPresenter.deleteInfo(it) }
        } else {
            goReport()
        }
    }

    override fun updateInfo(info: InfoBean) {
        mInfo = info
        // mInfo is stored before the view check, so an update that arrives after the view is gone
        // still reaches the later actions.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_info_title)!!.text = info.title
        // The author name and creation time are joined by two spaces. A missing part is dropped,
        // so an item with no author shows only its time, with no leading spaces.
        root.findViewById<TextView>(R.id.tv_info_from)!!.text = listOfNotNull(info.author?.name, info.created_at).joinToString("  ")
        root.findViewById<TextView>(R.id.tv_info_summary)!!.text = info.summary
        val images = root.findViewById<LinearLayout>(R.id.ll_info_images)!!
        // The container is cleared first so each update redraws the images instead of adding a
        // second set. Medias without an image URL are skipped, and a null media list adds nothing.
        images.removeAllViews()
        info.content_medias?.mapNotNull { it.image?.url }?.forEach { url ->
            val image = ImageView(context)
            image.adjustViewBounds = true
            images.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Glide.with(this) ties the load to this fragment's lifecycle; the placeholder shows
            // until the image arrives.
            Glide.with(this).load(url).placeholder(R.drawable.shape_default_image).into(image)
        }
        updateLikeDisplay()
        updateCollectDisplay()
    }

    override fun infoHasBeDeleted() {
        showSnackErrorMessage(getString(R.string.info_deleted))
        mActivity?.finish()
    }

    override fun onResponseError(throwable: Throwable) {
        showSnackErrorMessage(throwable.message)
    }

    override fun setLikeClickEnable(enable: Boolean) {
        tvLike.isEnabled = enable
    }

    override fun setCollectClickEnable(enable: Boolean) {
        tvCollect.isEnabled = enable
    }

    override fun updateLikeDisplay() {
        val current = mInfo ?: return
        tvLike.isSelected = current.isLiked
        // The selected state and the choice of text template both follow isLiked, and the count
        // fills the template; for example, 12 likes with isLiked true uses info_liked_format with
        // 12.
        tvLike.text = getString(if (current.isLiked) R.string.info_liked_format else R.string.info_like_format, current.likes_count)
    }

    override fun updateCollectDisplay() {
        val current = mInfo ?: return
        tvCollect.isSelected = current.isFavorited
        tvCollect.text = getString(if (current.isFavorited) R.string.info_collected_format else R.string.info_collect_format, current.favorites_count)
    }

    /**
     * A post about this item was published or deleted below it: its comment count follows.
     */
    fun sendDynamicCommentSuccess() {
        mInfo?.let { it.comments_count = it.comments_count + 1 }
    }

    fun deleteDynamicCommentSuccess() {
        // The count is clamped at zero, so a count of 0 stays 0 after a deletion instead of
        // becoming -1.
        mInfo?.let { it.comments_count = maxOf(0, it.comments_count - 1) }
    }

    override fun deleteSuccess() {
        mActivity?.finish()
    }

    override fun goReport() {
        val current = mInfo ?: return
        // The report carries the author, the id as text, the title and the summary, with the
        // fourth field left null, and is typed as a news report.
        ReportActivity.startReportActivity(mActivity, ReportResourceBean(current.author, current.id.toString(), current.title,
                null, current.summary, ReportType.INFO))
    }

    override fun showDeleteConfirm(onSure: (InfoBean) -> Unit) {
        // The dialog captures the item as it is now, so onSure receives that instance even if
        // updateInfo replaces mInfo while the dialog is open; requireContext throws if the
        // fragment is no longer attached.
        val current = mInfo ?: return
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.info_delete_confirm)
                .setPositiveButton(R.string.delete) { _, _ -> onSure(current) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * A post about this news item opens in its own detail, where it is commented.
     */
    override fun showCommentView(dynamicBean: DynamicDetailBean, position: Int,
                                 onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener) {
        // Only the post's id is used; a post without an id opens nothing.
        dynamicBean.id?.let { DynamicDetailActivity.start(requireContext(), it) }
    }
}
