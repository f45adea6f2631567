/*
 * Turns the goods list into a search results page that is driven from outside. Cache reads, the
 * initial auto-load, refresh on entry and network loading on an empty cache are all switched off,
 * so nothing is fetched until onEditChanged receives a keyword. A new keyword starts a refresh,
 * and every successful network response then reports that keyword to the search success listener.
 */
package com.ellevan.abcplus.modules.search.typelist

import android.os.Bundle
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment

class SearchGoodsListFragment : GoodsListFragment(), ISearchListener {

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

    /**
     * 是否自动加载首
     */
    override fun autoLoadInitData(): Boolean {
        return false
    }

    override fun getCurrenCategoryId(): Long? {
        return null
    }

    /**
     * cache data is null ,to request net data , prevent  request net data while is not display
     */
    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return false
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return false
    }

    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    override fun onEmptyAction() {
        return
    }

    //接口方法
    override fun onEditChanged(str: String?) {
        // An unchanged keyword, including null compared with null, returns early, so repeated edit
        // events do not re-run the same search.
        if (str == keyword)
            return
        keyword = str

        // If the refresh header is already opening, onRefresh is called directly instead of asking
        // the layout for another automatic refresh.
        if (mRefreshlayout.state.isOpening) {
            onRefresh(mRefreshlayout)
        } else {
            mRefreshlayout.autoRefresh()
        }
    }

    override fun onNetResponseSuccess(data: List<GoodsBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        // This also fires for load-more pages, and nothing happens if no listener was set.
        searchSuceesListener?.onSearchSucees(keyword)

    }

    companion object {

        const val DEFAULT_PAGE_TYPE = 3
        fun newInstance(pageType: Int = DEFAULT_PAGE_TYPE): SearchGoodsListFragment {
            val args = Bundle()
            val fragment = SearchGoodsListFragment()
            args.putInt("bundle_page_type", pageType)
            fragment.arguments = args
            return fragment

        }
    }
}
