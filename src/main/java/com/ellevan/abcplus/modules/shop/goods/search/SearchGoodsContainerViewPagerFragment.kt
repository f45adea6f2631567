/*
 * Runs goods search inside a category view pager, showing search history first. A query comes from
 * the keyboard search action or a tapped history entry and goes to doSearch. doSearch stores it in
 * searchKey and hides the history frame. On the first search there are no pages yet, so it loads
 * categories, and bindCategoryPages then builds the pages and replays searchKey into them. Later
 * searches push the key straight into the existing pages.
 */
package com.ellevan.abcplus.modules.shop.goods.search

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import butterknife.BindView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.modules.search.IHistoryCententClickListener
import com.ellevan.abcplus.modules.search.history.SearchHistoryFragment
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListContract
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment
import com.jakewharton.rxbinding.widget.RxTextView
import com.evratix.common.utils.ActivityUtils
import com.evratix.common.utils.DeviceUtils

/**
 * desc:   商品搜索容器
 */
class SearchGoodsContainerViewPagerFragment : GoodsContainerViewPagerFragment(), IHistoryCententClickListener {

    /**
     * Holds the search history fragment; doSearch hides it on the first search and nothing here
     * shows it again.
     */
    @BindView(R.id.fragment_container)
    lateinit var mHistoryFrame: FrameLayout

    // 保存当前搜索的内容
    var searchKey:String? = ""
    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_search_goods_list_viewpager
    }

    /**
     * Clears the toolbar's left image, adds the history fragment, then listens for keyboard
     * actions on the search box.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        mTsvToolbar.setLeftImg(0)
        showHistoryfragment()
        // Searches only on the IME search action with non-blank trimmed text, but passes the
        // untrimmed text, so " shoes " is searched with its spaces.
        RxTextView.editorActionEvents(mFragmentGoodsSearchEdittext).subscribe { textViewEditorActionEvent ->
            if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mFragmentGoodsSearchEdittext.text.toString().trim())) {
                doSearch(mFragmentGoodsSearchEdittext.text.toString()!!)
                // 隐藏软键盘
                DeviceUtils.hideSoftKeyboard(context, mFragmentGoodsSearchEdittext)
            }
        }
    }

    override fun initData() {
    }

    companion object {
        fun newInstance(): SearchGoodsContainerViewPagerFragment{
            return SearchGoodsContainerViewPagerFragment()
        }
    }

    /**
     * The history fragment is added through the activity's fragment manager into
     * R.id.fragment_container, and this fragment receives its item clicks through onContentClick.
     */
    private fun showHistoryfragment() {// 显示搜索历史
        val historyFragment = SearchHistoryFragment.newInstance(SearchModel.HISTORY_MODE_GOODS.value)
        historyFragment.setHistoryContentClickListener(this)
        ActivityUtils.addFragmentToActivity(requireActivity().supportFragmentManager, historyFragment, R.id.fragment_container)
    }

    override fun isAdjustMode(): Boolean {
        return false
    }

    /**
     * An empty name returns early, but a whitespace-only name passes TextUtils.isEmpty and is
     * searched.
     */
    private fun doSearch(searchName: String) {
        if (TextUtils.isEmpty(searchName)) {
            return
        }
        searchKey = searchName
        mHistoryFrame.visibility = View.GONE
        // An empty adapter means categories were never loaded, so the key waits in searchKey until
        // bindCategoryPages applies it.
        if (tsViewPagerAdapter.getFragmens().isEmpty()) { // 还没有页面，需要先创建
            loadCategories()
        } else {// 数据存在了，则可以更新数据
           searchInFragments(searchName)
        }
    }

    /**
     * Rebuilds titles and pages from categories, one GoodsListFragment per category with argument
     * 3 and searchType "member". It keeps size - 1 pages offscreen, so 5 categories give a limit
     * of 4 and every page stays alive. It finishes by searching every page with searchKey.
     */
    override fun bindCategoryPages() {
        mTitles.clear()
        tsViewPagerAdapter.getFragmens().clear()
        for (childData in categories) {
            mTitles.add(childData.name)
            tsViewPagerAdapter.getFragmens().add(GoodsListFragment.newInstanceWithArgs(childData, 3, searchType = "member"))
        }
        mTsvToolbar.notifyDataSetChanged(mTitles)
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.getFragmens(), mTitles.toTypedArray())
        mVpFragment.setOffscreenPageLimit(mTitles.size - 1)

        // 当存在任意数据的时候，则需要根据搜索内容刷新数据
        searchInFragments(searchKey!!)

    }
    /**
     * Only pages that implement GoodsListContract.View receive the key; any other fragment is
     * skipped.
     */
    private fun searchInFragments(str: String){
        tsViewPagerAdapter.getFragmens().forEach {
            if (it is GoodsListContract.View) {
                it.doSearch(str)
            }
        }
    }

    /**
     * Ignores null or empty entries, fills the search box with the entry, puts the cursor at its
     * end and runs the same search as the keyboard path.
     */
    override fun onContentClick(str: String?) {
        if(str!=null && str.isNotEmpty()){
            mFragmentGoodsSearchEdittext.setText(str)
            mFragmentGoodsSearchEdittext.setSelection(str.length)
            doSearch(str)
        }
    }


}
