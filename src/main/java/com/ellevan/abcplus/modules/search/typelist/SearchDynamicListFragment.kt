/*
 * Shows the posts matching a search key. It reuses DynamicFragment, set to the "new" list kind,
 * with automatic loading turned off. onEditChanged stores the key and asks for the first page once
 * a presenter exists. The base class reads that key through getKeyWord. A reset empties the list.
 * Each successful response reports the key back to the container.
 */
package com.ellevan.abcplus.modules.search.typelist

import android.os.Bundle
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener
import com.evratix.baseproject.base.TSListFragment

/**
 * 搜索结果：动态。Posts whose text holds the key; nothing loads before a key is given.
 */
class SearchDynamicListFragment : DynamicFragment(), ISearchListener {

    private var keyword: String? = null
    private var searchSuceesListener: ISearchSuceesListener? = null

    companion object {
        fun newInstance(): SearchDynamicListFragment {
            val fragment = SearchDynamicListFragment()
            val bundle = Bundle()
            bundle.putString(BUNDLE_DYNAMIC_TYPE, "new")
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setSearchSuceesListener(listener: ISearchSuceesListener) {
        searchSuceesListener = listener
    }

    /**
     * The base class reads the stored key from here.
     */
    override fun getKeyWord(): String? = keyword

    override fun autoLoadInitData(): Boolean = false

    override fun onEditChanged(str: String?) {
        keyword = str
        // The key is stored even when no request is sent. DEFAULT_PAGE_MAX_ID with isLoadMore
        // false asks for the first page, not the next one.
        if (!str.isNullOrBlank() && mPresenter != null) {
            requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
        }
    }

    override fun onSearchReset() {
        // The key is dropped before the list is emptied and redrawn.
        keyword = null
        mListDatas.clear()
        refreshData()
    }

    override fun onNetResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        // Fires after the base class has handled the page, with loaded-more pages included, and
        // passes the key in use at that moment.
        searchSuceesListener?.onSearchSucees(keyword)
    }
}
