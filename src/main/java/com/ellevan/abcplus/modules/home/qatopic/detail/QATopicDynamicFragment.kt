/*
 * Shows the dynamics list inside a Q&A topic detail page, as a variant of the general dynamic list
 * fragment. Its arguments carry the dynamic type and the topic id. It switches off its own
 * pull-to-refresh, footer and load-more. A refresh is a fresh first-page request through
 * onRefresh, which the container calls as a RefreshListener. After each cache or network load, it
 * sets the list background from whether the list is empty. It also restyles the empty view so the
 * message sits near the top.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.evratix.baseproject.base.TSListFragment

class QATopicDynamicFragment : DynamicFragment(), QATopicDetailContainerFragment.RefreshListener {

    companion object {

        /**
         * The comment click listener is set on the fragment directly. Only the dynamic type and
         * the topic id go into the arguments bundle.
         */
        fun newInstance(qaTopicId: Long, dynamicType: String?, l: DynamicFragment.OnCommentClickListener?): QATopicDynamicFragment {
            val fragment = QATopicDynamicFragment()
            fragment.setOnCommentClickListener(l)
            val bundle = Bundle()
            bundle.putString("dynamic_type", dynamicType)
            bundle.putLong("bundle_qa_topic_id", qaTopicId)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun initListener() {
    }

    override fun onCacheResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onCacheResponseSuccess(data, isLoadMore)
        // An empty list gets a white background and a non-empty one gets bgColor. The network path
        // below applies the same rule.
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    override fun onNetResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    fun onRecyclerReady() {
    }

    override fun emptyViewEnableClick(): Boolean {
        return false
    }

    /**
     * DEFAULT_PAGE_MAX_ID with isLoadMore false asks for the first page instead of appending.
     */
    override fun onRefresh() {
        mPresenter?.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
    }

    override fun setUseCenterLoading(): Boolean {
        return false
    }

    /**
     * When the cache returns nothing, a network request follows.
     */
    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return true
    }

    fun isNeedFooter(): Boolean {
        return false
    }

    fun isNeedDivider(): Boolean {
        return false
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    /**
     * The icon is hidden, and the message view is stretched to fill its parent. With gravity top
     * and horizontal center, plus a top padding from resources, the text sits near the top instead
     * of the middle.
     */
    override fun setEmptView(): Int {
        // 隐藏icon 系统的空白页
        mEmptyView.hideImageContainer()
        // 设置 padding，tv 充满父布局，这样文字居上，否则会中部居中
        (mEmptyView.tvError.layoutParams as RelativeLayout.LayoutParams).let {
            it.width = RelativeLayout.LayoutParams.MATCH_PARENT
            it.height = RelativeLayout.LayoutParams.MATCH_PARENT
        }
        mEmptyView.tvError.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
        mEmptyView.tvError.setPadding(
                0,
                resources.getDimensionPixelOffset(R.dimen.qa_detail_dynamic_emptyview_padding_top),
                0,
                0)
        return 0
    }

    /**
     * Pull-to-refresh is off; refreshing comes through onRefresh instead.
     */
    override fun isRefreshEnable(): Boolean {
        return false
    }

    override fun isNeedRefreshAnimation(): Boolean {
        return false
    }

    fun isNeedLoadMore(): Boolean {
        return false
    }
}
