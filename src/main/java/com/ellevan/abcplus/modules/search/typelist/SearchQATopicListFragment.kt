package com.ellevan.abcplus.modules.search.typelist

import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean
import com.ellevan.abcplus.modules.home.qatopic.list.QATopicListFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener
import com.evratix.baseproject.base.TSListFragment

/**
 * 搜索结果：话题。Topics whose title holds the key; nothing loads before a key is given.
 */
class SearchQATopicListFragment : QATopicListFragment(), ISearchListener {

    private var searchSuceesListener: ISearchSuceesListener? = null

    fun setSearchSuceesListener(listener: ISearchSuceesListener) {
        searchSuceesListener = listener
    }

    /**
     * Search results come only from the network request, not the cached topics. The presenter is
     * injected off the main thread; a key given before it was there is searched here, once it is.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        if (!keyWord.isNullOrBlank()) {
            requestNetData(maxId, isLoadMore)
        }
    }

    override fun onEditChanged(str: String?) {
        keyWord = str
        if (!str.isNullOrBlank() && mPresenter != null) {
            requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
        }
    }

    override fun onNetResponseSuccess(data: List<QATopicListBean>?, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        searchSuceesListener?.onSearchSucees(keyWord)
    }
}
