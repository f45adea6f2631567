/*
 * Narrows the general dynamic list to one activity's feed. newInstance stores the activity id in
 * the arguments and sets the comment listener on the instance. Refresh, load more, the refresh
 * animation and center loading are switched off. After cached or network results, the list
 * background becomes white when empty and bgColor otherwise. When a post with a positive id is
 * deleted or newly shown, the hosting detail screen's fragment is told.
 */
package com.ellevan.abcplus.modules.activities.detail

import android.os.Bundle

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListRefreshItem

class ActivitiesDynamicFragment: DynamicFragment() {

    companion object {
        fun newInstance(activitiesId: Long,l: DynamicFragment.OnCommentClickListener): ActivitiesDynamicFragment {
            val fragment =  ActivitiesDynamicFragment()
            // The listener is kept on the instance, not in the arguments bundle.
            fragment.setOnCommentClickListener(l)
            val bundle = Bundle().apply {
                putLong("bundle_activity_id",activitiesId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun emptyViewEnableClick(): Boolean  = false

    fun onEmptyAction() {
    }

    override fun setEmptView(): Int {
        mEmptyView.hideImageContainer()
        return 0
    }

    override fun onCacheResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        // The background check runs after super, so it reads mListDatas as the base handler left
        // it.
        super.onCacheResponseSuccess(data, isLoadMore)
        // 没数据记录原始背景
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    override fun onNetResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        // 没数据记录原始背景
        mRlListContainer.setBackgroundResource(if (mListDatas.isEmpty()) R.color.white else R.color.bgColor)
    }

    /**
     * 获取分页最大的 key
     */
    override fun getMaxId(data: List<DynamicDetailBean>): Long? {
        // Reads the paging key from mListDatas rather than from the data argument. An empty list
        // gives null.
        return if (mListDatas.size > 0) {
            val dynamicDetailBean = mListDatas[mListDatas.size - 1]
            // 最后一项为 -2000 类型时取倒数第二项
            if (dynamicDetailBean.feed_from == DynamicListRefreshItem.REFRESH_FEED_FROM) {
                // For example, with ids [10, 12, refresh item] the trailing refresh item is
                // skipped and 12 is returned.
                mListDatas[mListDatas.size-2].id
            } else {
                mListDatas[mListDatas.size - 1].id
            }
        } else null
    }

    override fun onDynamicDeleted(dynamicBean: DynamicDetailBean, position: Int) {
        super.onDynamicDeleted(dynamicBean, position)
        // Only a host of type ActivitiesDetailActivity is notified, and only for posts with a
        // positive id.
        if (activity is ActivitiesDetailActivity && dynamicBean.id != null && dynamicBean.id > 0){
            (activity as ActivitiesDetailActivity).mContanierFragment.deleteDynamicCommentSuccess()
        }
    }

    override fun showNewDynamic(position: Int, isForward: Boolean) {
        super.showNewDynamic(position, isForward)
        // The adapter position counts the wrapper's header rows, so they are subtracted to index
        // mListDatas; position 3 with one header gives index 2.
        val p = position - mHeaderAndFooterWrapper.headersCount
        if (activity is ActivitiesDetailActivity && mListDatas[p].id != null && mListDatas[p].id > 0){
            (activity as ActivitiesDetailActivity).mContanierFragment.sendDynamicCommentSuccess()
        }
    }

    override fun getSourceTag(): String = "from_activity_detial"


    fun isAutoRefreshEnable(): Boolean  = false

    override fun setUseSatusbar(): Boolean  = true

    override fun setUseStatusView(): Boolean  = false

    override fun setUseCenterLoading(): Boolean  = false

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return true
    }

    override fun isRefreshEnable(): Boolean  = false

    override fun isLoadingMoreEnable(): Boolean  = false

    override fun isNeedRefreshAnimation(): Boolean  = false
}
