/*
 * Container screen for questions, built on a view-pager base. Titles come from a string array, and
 * a single QAListFragment page is the pager's content. Toolbar buttons for back, search and
 * publish are bound once the view is built. Search and publish show a login popup to tourists. As
 * the comment-click listener, it shows one reused DynamicCommentFragment in a bottom sheet, swaps
 * its content when a different item is chosen and hides it once the sheet is hidden.
 */
package com.ellevan.abcplus.modules.qa.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.qa.create.CreateQAActivity
import com.ellevan.abcplus.modules.qa.list.QAListFragment
import com.ellevan.abcplus.modules.qa.list.QAListPresenter
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity
import com.ellevan.abcplus.modules.search.container.SearchHistoryViewPagerContainerFragment
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import java.util.concurrent.TimeUnit

/**
 * @Describe 问答
 */
class QAMainContainerFragment : TSViewPagerFragment<QAListPresenter>(), DynamicFragment.OnCommentClickListener {
    override fun getTabNormalTextSize(): Int {
        return R.dimen.size_content_assist
    }

    override fun getTabChoosedTextSize(): Int {
        return R.dimen.size_content_assist
    }

    override fun initTitles(): MutableList<String> {
        return mutableListOf(*resources.getStringArray(R.array.qa_conatiner_type))
    }

    override fun initView(rootView: View?) {
        // Pads the custom toolbar by the status-bar height so it sits below the status bar. This
        // is done before the base setup runs.
        view!!.findViewById<FrameLayout>(R.id.fl_qa_coantienr_toolbar).setPadding(0, DeviceUtils.getStatuBarHeight(context), 0, 0)
        super.initView(rootView)
        // Shrinks the tab bar and its indicator container to 30dp and clears the left image.
        mTsvToolbar.layoutParams.height = ConvertUtils.dp2px(mActivity, 30f)
        mTsvToolbar.findViewById<View>(R.id.rl_indicator_container).layoutParams.height = ConvertUtils.dp2px(mActivity, 30f)
        mTsvToolbar.setLeftImg(0)
        bindToolbarClicks()
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_qa_coantiner_viewpager
    }

    /**
     * The only page is a list fragment created with argument 1.
     */
    override fun initFragments(): MutableList<Fragment> {
        val fragments = arrayListOf<Fragment>()
        fragments.add(QAListFragment.newInstance(1))

        return fragments
    }

    override fun tabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.spacing_mid)
    }

    override fun showToolbar(): Boolean {
        return false
    }

    /**
     * Each button keeps only the first click per second, so a double tap acts once. A view that
     * cannot be found is skipped through the safe call. Only the publish stream has an error
     * handler, and it is empty.
     */
    private fun bindToolbarClicks() {
        view?.findViewById<View>(R.id.tv_toolbar_left)?.apply {
            RxView.clicks(this)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(::onBackClick)
        }

        view?.findViewById<View>(R.id.iv_qa_search)?.apply {
            RxView.clicks(this)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(::onSearchClick)
        }

        view?.findViewById<View>(R.id.iv_pub_questions)?.apply {
            RxView.clicks(this)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(::onPublishClick) { }
        }
    }

    /**
     * Tourists get the login popup instead of the create screen.
     */
    private fun onPublishClick(aVoid: Void?) {
        if (isTourist) {
            showLoginPop()
            return
        }
        CreateQAActivity.start(mActivity)
    }

    private fun onSearchClick(aVoid: Void?) {
        if (isTourist) {
            showLoginPop()
            return
        }
        SearchContainerActivity.startSearchActivity(mActivity, SearchHistoryViewPagerContainerFragment.TYPE_QA)
    }

    private fun onBackClick(aVoid: Void?) {
        mActivity.finish()
    }

    /**
     * Read from the auth repository on every access, so a change of login state is seen without
     * rebuilding the fragment.
     */
    private val isTourist: Boolean
        get() = AppApplication.getAppInstance().authRepository.isTourist

    companion object {
        /**
         * Arguments are set to an empty bundle.
         */
        fun newInstance(): QAMainContainerFragment {
            val fragment = QAMainContainerFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Id of the item whose comments were shown last; 0 before the first call.
     */
    private var dynamicId: Long = 0
    /**
     * A single comment fragment, created once and reused for every item.
     */
    private var commentFragment: DynamicCommentFragment? = null
    /**
     * The first call creates the fragment with the item in its bundle; later calls set the item on
     * it. The count listener and a new sheet callback are attached on every call. With no fragment
     * manager the method returns after those updates.
     */
    override fun showCommentView(dynamicDetailBean: DynamicDetailBean?, position: Int, onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener?) {
        if (dynamicDetailBean == null) {
            return
        }
        if (commentFragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("dynamic", dynamicDetailBean)
            commentFragment = DynamicCommentFragment.newInstance(bundle)
        } else {
            commentFragment!!.setDynamic(dynamicDetailBean)
        }
        commentFragment!!.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
        commentFragment!!.setBottomSheetCallback(BottomSheetCallback())
        val fragmentManager: FragmentManager = fragmentManager ?: return
        // On the first show the fragment is added into comment_content. Later it is shown again
        // and its sheet expanded, and the item is replaced only when the id changes. For example,
        // showing item 5 and then item 8 calls updateDynamic, while showing item 5 twice does not.
        if (!commentFragment!!.isAdded) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.comment_content, commentFragment!!)
            transaction.commit()
        } else {
            val transaction = fragmentManager.beginTransaction()
            transaction.show(commentFragment!!)
            transaction.commit()
            if (dynamicId != dynamicDetailBean.id) {
                //不同的动态会进行替换
                commentFragment!!.updateDynamic(dynamicDetailBean)
            }
            commentFragment!!.expandSheet()
        }
        // Recorded so the next call can tell whether the item changed.
        dynamicId = dynamicDetailBean.id!!
    }

    /**
     * When the sheet reaches the hidden state, the fragment is hidden with
     * commitAllowingStateLoss, which lets the commit run even after the state has been saved.
     */
    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (commentFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                val manager = fragmentManager
                if (manager != null) {
                    val transaction = manager.beginTransaction()
                    transaction.hide(commentFragment!!)
                    transaction.commitAllowingStateLoss()
                }
            }
        }

        /**
         * An offset of exactly 0 means collapsed and exactly 1 means expanded; values in between
         * are ignored.
         */
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if (slideOffset == 0f) {
                if (commentFragment != null) {
                    commentFragment!!.onSheetCollapsed()
                }
            } else if (slideOffset == 1f) {
                if (commentFragment != null) {
                    commentFragment!!.onSheetExpanded()
                }
            }
        }
    }
}
