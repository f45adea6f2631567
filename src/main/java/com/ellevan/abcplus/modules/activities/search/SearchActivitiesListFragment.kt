/*
 * Activity list driven by search keywords: it does no initial load, shows no cache and skips the
 * refresh on entering, so data appears only after a keyword arrives through onEditChanged. Each
 * successful response tells an optional listener the current keyword, and a first page switches
 * the list background by whether it is empty.
 */
package com.ellevan.abcplus.modules.activities.search

import android.os.Bundle
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.modules.activities.list.ActivitiesListFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener

/**
 * @describe 专门用来搜索的活动列表
 */
open class SearchActivitiesListFragment : ActivitiesListFragment(), ISearchListener {


    override fun autoLoadInitData(): Boolean = false

    override fun isNeedRefreshDataWhenComeIn(): Boolean = false

    override fun isRefreshEnable(): Boolean = true

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean = false


    /**
     * A repeated keyword returns early: searching "run" twice loads once. If the refresh layout is
     * already opening, onRefresh is called directly instead of starting another autoRefresh.
     */
    override fun onEditChanged(keyWord: String?) {
        // 搜索与上次一样
        if (keyWord == currentKeyWords) {
            return
        }
        currentKeyWords = keyWord
        // 不管啥情况，直接触发
        if (mRefreshlayout.state.isOpening) {
            onRefresh(mRefreshlayout)
        } else {
            mRefreshlayout.autoRefresh()
        }
    }

    private var searchSuccessListener: ISearchSuceesListener? = null
    fun setSearchSuccessListener(l: ISearchSuceesListener) {
        searchSuccessListener = l
    }

    /**
     * 搜索列表不显示缓存数据
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {

    }

    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    /**
     * The listener is told after the base handling on every success, load more included, but the
     * background changes only for a first page.
     */
    override fun onNetResponseSuccess(data: MutableList<ActivitiesBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        searchSuccessListener?.onSearchSucees(currentKeyWords)
        // 无数据时要设置列表背景颜色为白色
        if (!isLoadMore) {
            if (data.isEmpty()) {
                mRvList.setBackgroundResource(R.color.white)
            } else {
                mRvList.setBackgroundResource(R.color.bgColor)
            }
        }
    }

    companion object {

        fun newInstance(): SearchActivitiesListFragment {
            val fragment = SearchActivitiesListFragment()
            val bundle = Bundle()
            bundle.putLong("bundle_categores_id", -2L)
            fragment.arguments = bundle
            return fragment
        }
    }
}
