/*
 * Shows a goods item's comment feed inside the goods detail container by reusing DynamicFragment,
 * with refresh animation, refresh, the status view and clickable empty view turned off. After
 * cache or network data arrives, the list background is set by whether the list is empty. When an
 * item changes or a new dynamic for this goods item appears, the parent container's comment count
 * is updated. Instances come from newInstance, which stores the feed type and source id in the
 * arguments.
 */
package com.ellevan.abcplus.modules.shop.goods.detail

import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailContainerFragment
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContainerFragment
import com.evratix.baseproject.base.TSListFragment

open class GoodsCommentDynamicFragment : DynamicFragment(), QATopicDetailContainerFragment.RefreshListener {
    override fun getDynamicFrom(): String {return "from_goods_detial"}
    override fun setUseCenterLoading(): Boolean { return false }
    fun onListEmpty() { }
    override fun setUseStatusView(): Boolean {return false}
    override fun setUseSatusbar(): Boolean { return true }
    override fun isRefreshEnable() = false
    fun isAutoLoadMore() = false
    override fun emptyViewEnableClick() = false
    fun isNeedFooter() = false
    override fun isNeedRefreshAnimation() = false
    override fun isNeedRequestNetDataWhenCacheDataNull() = true
    fun isNeedDivider() = false

    override fun onCacheResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onCacheResponseSuccess(data, isLoadMore)
        // An empty list sits on white so the empty view blends in, and a filled list sits on
        // bgColor; the network callback below applies the same rule.
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    override fun onNetResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    /**
     * Only a GoodsDetailContainerFragment parent has its count decremented; any other parent is
     * left alone.
     */
    override fun onItemChanged(dynamicBean: DynamicDetailBean?, position: Int) {
        super.onItemChanged(dynamicBean, position)
        (parentFragment as? GoodsDetailContainerFragment)?.decrementCommentCount()
    }

    override fun showNewDynamic(position: Int, isForward: Boolean) {
        super.showNewDynamic(position, isForward)
        val parent = parentFragment
        val bean = mListDatas[position]
        // The count rises by one only when sourceId is positive and the item's commodity id equals
        // it. For example, with sourceId 42, commodity id 42 adds one, while id 7 or a null
        // commodity adds nothing.
        if (sourceId > 0 && bean.commodity != null) {
            val id = bean.commodity!!.id
            if (id != null && id == sourceId) {
                if (parent is GoodsDetailContainerFragment) {
                    parent.onCommentAdded(1)
                }
            }
        }
    }

    override fun onRefresh() {
        // Reloads from the first page rather than appending, and does nothing while mPresenter is
        // null.
        mPresenter?.let { it.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false) }
    }

    /**
     * Leaves all state unchanged when called.
     */
    override fun resetState() {
    }

    /**
     * Hides the empty view's image and stretches its error text to fill the view, pinned
     * top-centre below a padding from dimens.
     */
    override fun setEmptView(): Int {
        mEmptyView.hideImageContainer()
        val params = mEmptyView.tvError.layoutParams as RelativeLayout.LayoutParams
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT
        mEmptyView.tvError.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        mEmptyView.tvError.setPadding(0, resources.getDimensionPixelOffset(R.dimen.qa_detail_dynamic_emptyview_padding_top), 0, 0)
        return 0
    }

    companion object {
        fun newInstance(sourseId: Long, clickListener: DynamicFragment.OnCommentClickListener): GoodsCommentDynamicFragment {
            val fragment = GoodsCommentDynamicFragment()
            fragment.setOnCommentClickListener(clickListener)
            val args = Bundle()
            // Values put in arguments are restored with the fragment when it is re-created.
            args.putString("dynamic_type", "goods_comment")
            args.putLong("bundle_application_source_id", sourseId)
            fragment.arguments = args
            return fragment
        }
    }
}
