/*
 * Shows the comment dynamics of one knowledge item inside KownledgeDetailContainerFragment,
 * reusing GoodsCommentDynamicFragment's list with its own source string. The list is single-page,
 * and two callbacks reach back into the parent container. A changed item lowers the container's
 * comment count. A new dynamic about this same knowledge switches the container to page 1. Create
 * it through newInstance so the type and source id arguments are set.
 */
package com.ellevan.abcplus.modules.kownledge.detail

import android.os.Bundle
import android.widget.RelativeLayout
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContainerFragment
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsCommentDynamicFragment
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.utils.ConvertUtils

open class KownledgeCommentDynamicFragment : GoodsCommentDynamicFragment(), KownledgeDetailContainerFragment.RefreshListener {

    override fun getDynamicFrom(): String {
        return "from_kown_detial"
    }

    override fun onItemChanged(dynamicBean: DynamicDetailBean?, position: Int) {
        super.onItemChanged(dynamicBean, position)
        // Only acts when hosted directly in KownledgeDetailContainerFragment; under any other
        // parent the count is left unchanged.
        val parentFragment = parentFragment
        if (parentFragment is KownledgeDetailContainerFragment) {
            parentFragment.decrementCommentCount()
        }

    }

    /**
     * Empty body, so the inherited reset logic does not run for this list.
     */
    override fun resetState() {

    }

    override fun onRefresh() {
        // Refresh always requests with TSListFragment.DEFAULT_PAGE_MAX_ID rather than the id of
        // the last loaded item.
        mPresenter?.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
    }

    override fun setEmptView(): Int {
        // A top margin of -250dp pulls the empty image upward; context!! throws if the fragment is
        // detached.
        val layoutParams = mEmptyView.imageContainerView.layoutParams  as RelativeLayout.LayoutParams
        layoutParams.setMargins(layoutParams.leftMargin, ConvertUtils.dp2px(context!!,-250f), layoutParams.rightMargin,layoutParams.bottomMargin )
        return R.mipmap.img_default_nothing
    }

    override fun isLoadingMoreEnable(): Boolean {
        return false
    }

    override fun showNewDynamic(position: Int, isForward: Boolean) {
        super.showNewDynamic(position, isForward)
        val parentFragment = parentFragment
        val dynamicBean = mListDatas[position]
        // Needs a positive sourceId and a matching knowledge id, so a dynamic with no knowledge or
        // about other content leaves the page alone; position must be a valid index into
        // mListDatas.
        if (sourceId > 0 && dynamicBean.knowledge != null && (dynamicBean.knowledge?.id == sourceId) && parentFragment is KownledgeDetailContainerFragment) {
            parentFragment.setCurrentPage(1)
        }
    }


    companion object{
        /**
         * 获取评论
         * @param resourceId 知识 id
         * @param l 评论点击监听
         */
        fun newInstance( resourceId: Long, l: DynamicFragment.OnCommentClickListener): KownledgeCommentDynamicFragment {
            val fragment = KownledgeCommentDynamicFragment()
            fragment.setOnCommentClickListener(l)
            val bundle = Bundle()
            bundle.putString("dynamic_type", "kown_comment")
            bundle.putLong("bundle_application_source_id", resourceId)
            fragment.arguments = bundle
            return fragment
        }


    }

}
