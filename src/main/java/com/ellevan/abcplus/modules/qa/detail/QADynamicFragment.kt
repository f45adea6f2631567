/*
 * Lists dynamics related to a question, either on its detail page or in a question list mode, by
 * extending the goods comment dynamic list. The dynamic type string picks the mode: the two detail
 * types disable pull-to-refresh and keep the parent's empty view, and any other type counts as
 * list mode. When a dynamic whose qaBean id equals sourceId changes or is newly shown, the
 * fragment adjusts the parent container's comment count.
 */
package com.ellevan.abcplus.modules.qa.detail

import android.os.Bundle
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsCommentDynamicFragment
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.utils.UIUtils

/**
 * 在QA详情显示相关的dynamic
 */
class QADynamicFragment : GoodsCommentDynamicFragment(), QADetailContainerFragment.RefreshListener {
    companion object {
        /**
         * sourceId defaults to 0, which turns off the comment-count updates below, because they
         * require sourceId greater than 0.
         */
        fun newInstance(sourceId: Long = 0, dynamicType: String, onCommentClickListener: DynamicFragment.OnCommentClickListener): QADynamicFragment {
            val fragment = QADynamicFragment()
            fragment.onCommentClickListener = onCommentClickListener
            val args = Bundle()
            args.putString("dynamic_type", dynamicType)
            args.putLong("bundle_application_source_id", sourceId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getDynamicFrom(): String = "from_qa_detial"

    override fun onItemChanged(dynamicBean: DynamicDetailBean?, position: Int) {
        super.onItemChanged(dynamicBean, position)
        val parentFragment = parentFragment
        // The item is read from mListDatas after super.onItemChanged, so the position must still
        // be valid in the list at that point.
        val dynamic = mListDatas[position]
        if (sourceId > 0 && dynamic.qaBean?.id?.toLong() == sourceId) {
            // 属于当前 qa 的动态
            if (parentFragment is QADetailContainerFragment) {
                parentFragment.decreaseCommentCount()
            }
        }
    }

    override fun isRefreshEnable(): Boolean {
        return dynamicType != "qa_detail_new" && dynamicType != "qa_detial_hot"
    }

    override fun resetState() {
        // do nothing
    }

    override fun onRefresh() {
        val presenter = mPresenter
        if (presenter != null) {
            // Refresh re-requests data from TSListFragment.DEFAULT_PAGE_MAX_ID, and a null
            // presenter makes it a no-op.
            presenter.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
        }
    }

    override fun canAdopt(dynamicBean: DynamicDetailBean?): Boolean {
        // Adoption is offered only in detail mode, for a dynamic not yet adopted, whose question
        // is authored by the current user and still has adoption false.
        return !isQaListMode() && dynamicBean != null && !dynamicBean.adoption && dynamicBean.qaBean != null && dynamicBean.qaBean?.author_id == AppApplication.getCurrentUserId() && dynamicBean.qaBean?.adoption == false
    }

    override fun setEmptView(): Int {
        // QA 列表使用全局共用的空页面

        return if (!isQaListMode()) {
            super.setEmptView()
        } else {
            R.mipmap.img_default_nothing
        }
    }

    override fun showNewDynamic(position: Int, isForward: Boolean) {
        super.showNewDynamic(position, isForward)
        // The fast-click check comes after super, so the base handling runs even on a rapid
        // repeat; only the tab switch and the count increase are skipped.
        if (UIUtils.isFastClick()) {
            return
        }
        val parentFragment = parentFragment
        val dynamic = mListDatas[position]
        if (sourceId > 0 && dynamic.qaBean?.id?.toLong() == sourceId) {
            // 属于当前 qa 的动态
            if (parentFragment is QADetailContainerFragment) {
                parentFragment.selectTab(1)
                parentFragment.increaseCommentCount()
            }
        }
    }

    override fun isQaListMode(): Boolean =
            dynamicType != "qa_detail_new" && dynamicType != "qa_detial_hot"

}
