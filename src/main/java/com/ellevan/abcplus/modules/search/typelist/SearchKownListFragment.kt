/*
 * Adapts the knowledge list into a search results page. Cache reads, the initial auto-load,
 * refresh on entry and fetching on an empty cache are disabled, so results come only from searches
 * started by onEditChanged. The keyword lives in currentKeyWords, and each successful network
 * response passes it to the search success listener.
 */
package com.ellevan.abcplus.modules.search.typelist

import android.os.Bundle
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener

class SearchKownListFragment : KownledgeListFragment(), ISearchListener {
    private var searchSuceesListener: ISearchSuceesListener? = null

    fun setSearchSuceesListener(isearchsuceeslistener: ISearchSuceesListener) {
        searchSuceesListener = isearchsuceeslistener
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        return
    }

    override fun isRefreshEnable(): Boolean {
        return true
    }

    override fun getCurrenCategoryId(): Long? {
        return null
    }

    override fun autoLoadInitData(): Boolean {
        return false
    }
    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return false
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return false
    }

    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    fun onEmptyHook() {
        return
    }

    //接口方法
    override fun onEditChanged(str: String?) {
        // Returns early when the keyword is unchanged, so the same text never triggers a second
        // search.
        if (str == currentKeyWords)
            return
        currentKeyWords = str

        // When the layout is already opening, the refresh runs through onRefresh; otherwise
        // autoRefresh starts one.
        if (mRefreshlayout.state.isOpening) {
            onRefresh(mRefreshlayout)
        } else {
            mRefreshlayout.autoRefresh()
        }
    }

    override fun onNetResponseSuccess(data: List<KownledgeBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        searchSuceesListener?.onSearchSucees(currentKeyWords)
    }


    companion object {
        const val DEFAULT_PAGE_TYPE = 3

        /**
         * The page type goes into the arguments under bundle_page_type and defaults to
         * DEFAULT_PAGE_TYPE.
         */
        fun newInstance(pageType: Int = DEFAULT_PAGE_TYPE): SearchKownListFragment {
            val args = Bundle()
            val fragment = SearchKownListFragment()
            args.putInt("bundle_page_type", pageType)
            fragment.arguments = args
            return fragment

        }
    }
}
