/*
 * Information list for a search page, reloaded when the search text changes rather than on entry
 * or from cache. onEditChanged stores the key and triggers a refresh. After the parent's network
 * load succeeds, onNetResponseSuccess notifies the optional listener. It also sets the list
 * background by whether the first page came back empty. newInstance supplies a category id of -2
 * in the arguments.
 */
package com.ellevan.abcplus.modules.infomation.search

import android.os.Bundle
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.modules.infomation.list.InfoListFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener

/**
 * desc: 搜索页的资讯列表
 */
class SearchInfoListFragment : InfoListFragment(), ISearchListener {
    private var searchSuccessListener: ISearchSuceesListener? = null

    override fun onSearchReset() {

    }

    override fun onEditChanged(str: String?) {
        // Repeating the same key returns early, so identical text never sends a second request.
        if (str == getSearchKey()) {
            return
        }
        setSearchKey(str)
        // If the layout is already opening, onRefresh is called directly instead of starting
        // autoRefresh again.
        if (mRefreshlayout.state.isOpening) {
            onRefresh(mRefreshlayout)
        } else {
            mRefreshlayout.autoRefresh()
        }
    }

    /**
     * Left empty, so results never come from the cache.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {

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


    override fun onNetResponseSuccess(data: MutableList<out InfoBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        if(searchSuccessListener!=null){
            // The listener is told on every success, including load-more pages, and receives the
            // current key.
            searchSuccessListener!!.onSearchSucees(getSearchKey())
        }
        // Only the first page sets the background: white when it is empty, bgColor otherwise.
        if (!isLoadMore) {
            if (data.isEmpty()) {
                mRvList.setBackgroundResource(R.color.white)
            } else {
                mRvList.setBackgroundResource(R.color.bgColor)

            }
        }
    }


    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    override fun isRefreshEnable(): Boolean {
        return true
    }

    fun setSearchSuccessListener(l: ISearchSuceesListener) {
        searchSuccessListener = l
    }
    companion object {

        fun newInstance(): SearchInfoListFragment {
            val fragment = SearchInfoListFragment()
            val bundle = Bundle()
            bundle.putLong("bundle_categores_id", -2)
            fragment.arguments = bundle
            return fragment
        }
    }

}
