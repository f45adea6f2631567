package com.ellevan.abcplus.modules.search.typelist

import android.os.Bundle
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.modules.qa.list.QAListFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener
import com.evratix.baseproject.base.TSListFragment

/**
 * 搜索结果：问答。Questions whose title or text holds the key; nothing loads before a key is given.
 */
class SearchQAListFragment : QAListFragment(), ISearchListener {

    private var searchSuceesListener: ISearchSuceesListener? = null

    companion object {
        fun newInstance(): SearchQAListFragment {
            val fragment = SearchQAListFragment()
            val bundle = Bundle()
            // The list type whose request sends the key.
            bundle.putInt(QAListFragment.BUNDLE_KEY_TYPE, QAListFragment.TYPE_ANSWERED)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setSearchSuceesListener(listener: ISearchSuceesListener) {
        searchSuceesListener = listener
    }

    /**
     * Search results come only from the network request, not the cache. The presenter is
     * injected off the main thread; a key given before it was there is searched here, once it is.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        if (!currentKeyWords.isNullOrBlank()) {
            requestNetData(maxId, isLoadMore)
        }
    }

    override fun onEditChanged(str: String?) {
        currentKeyWords = str
        if (!str.isNullOrBlank() && mPresenter != null) {
            requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false)
        }
    }

    override fun onNetResponseSuccess(data: List<QABean>?, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        searchSuceesListener?.onSearchSucees(currentKeyWords)
    }
}
