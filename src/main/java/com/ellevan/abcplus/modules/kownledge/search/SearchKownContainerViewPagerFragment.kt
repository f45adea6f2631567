/*
 * Turns the knowledge category pager inherited from KownledgeContainerViewPagerFragment into a
 * search screen. On start it places a search-history fragment in a frame above the pager. A
 * keyboard search or a history tap stores the keyword, hides that frame, and then goes one of two
 * ways. If no list pages exist yet, it loads the categories. Otherwise it passes the keyword to
 * each page that implements KownledgeListContract.View. setupTabs builds one list per category and
 * then repeats the stored keyword, so a search made before any pages existed still reaches them.
 */
package com.ellevan.abcplus.modules.kownledge.search

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.modules.kownledge.container.KownledgeContainerViewPagerFragment
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListContract
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListFragment
import com.ellevan.abcplus.modules.search.IHistoryCententClickListener
import com.ellevan.abcplus.modules.search.history.SearchHistoryFragment
import com.jakewharton.rxbinding.widget.RxTextView
import com.evratix.baseproject.widget.edittext.DeleteEditText
import com.evratix.common.utils.ActivityUtils
import com.evratix.common.utils.DeviceUtils

class SearchKownContainerViewPagerFragment : KownledgeContainerViewPagerFragment(),IHistoryCententClickListener {

    companion object {
        fun newInstance(): SearchKownContainerViewPagerFragment {
            return SearchKownContainerViewPagerFragment()
        }
    }


    /**
     * Shared between doSearch and setupTabs. It starts as an empty string, so tabs built before
     * any search receive an empty-string search.
     */
    var searchKeyword:String? = ""


    @BindView(R.id.fragment_container)
    lateinit var mHistoryFrame: FrameLayout


    override fun initData() {
    }


    override fun getBodyLayoutId(): Int = R.layout.fragment_search_kown_list_viewpager

    override fun initView(rootView: View) {
        super.initView(rootView)
        showHistoryFragment()
        val etSearch = view?.findViewById<TextView>(R.id.fragment_goods_search_edittext)

        // 键盘上的搜索键被点击时执行搜索
        RxTextView.editorActionEvents(etSearch!!).subscribe { event ->
            if (event.actionId() == EditorInfo.IME_ACTION_SEARCH) {

                //获取输入框
                val editText = view?.findViewById<DeleteEditText>(R.id.fragment_goods_search_edittext)

                // Trimming is only used for the emptiness check. doSearch gets the untrimmed text,
                // so surrounding spaces stay in the keyword.
                if (!TextUtils.isEmpty(editText!!.text.toString().trim())) {

                    doSearch(editText.text.toString())

                    //隐藏键盘
                    DeviceUtils.hideSoftKeyboard(context, editText)

                }
            }
        }

        // 隐藏发布按钮
        view?.findViewById<ImageView>(R.id.iv_pub_kown)!!.visibility = View.GONE

    }

    private fun doSearch(searchWords:String)
    {
        if (TextUtils.isEmpty(searchWords)) {
            return
        }

        searchKeyword = searchWords
        mHistoryFrame.visibility = View.GONE

        // 尚无列表时先加载分类，否则直接搜索各列表
          if (tsViewPagerAdapter.fragmens.isEmpty()) {
                loadCategories()
          } else {
                searchLists(searchWords)
          }

    }

    override fun onLazyLoad() {
    }


    /**
     * Appends one title and one KownledgeListFragment per category to the adapter. It then rebinds
     * the toolbar tabs and the adapter with the same title list, so the two stay aligned.
     */
    override fun setupTabs() {
        for (knowCategorysBean in getCategoryList()){
            getTitleList().add(knowCategorysBean.name)

            val mKownledgeWithFilterListFragment = KownledgeListFragment.newInstance(knowCategorysBean, 3)

            tsViewPagerAdapter.fragmens.add(mKownledgeWithFilterListFragment)

        }
        mTsvToolbar.notifyDataSetChanged(getTitleList())
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.fragmens, getTitleList().toTypedArray())
        // Keeps every other page alive so every list can take the search. For example, 4
        // categories give a limit of 3.
        mVpFragment.offscreenPageLimit = getTitleList().size - 1

        // 重新搜索
        searchLists(searchKeyword!!)
    }

    /**
     * 搜索
     */
    fun searchLists(searchWords: String) {
        // 搜索每个列表
        for (fragment in tsViewPagerAdapter.fragmens) {
            // Pages that do not implement the list view contract are skipped silently.
            if (fragment is KownledgeListContract.View) {
                (fragment as KownledgeListContract.View).doSearch(searchWords)
            }
        }
    }

    /**
     * 显示历史纪录fragment
     */
    fun showHistoryFragment() {

        val searchHistoryFragment = SearchHistoryFragment.newInstance(SearchModel.HISTORY_MODE_GOODS.value)
        // 历史搜索设置点击事件
        searchHistoryFragment.setHistoryContentClickListener(this)
        // Adds the history fragment through the activity's fragment manager into
        // fragment_container. This is the same frame that doSearch hides.
        ActivityUtils.addFragmentToActivity(this.requireActivity().supportFragmentManager,
                searchHistoryFragment, R.id.fragment_container)

    }

    /**
     * Null or empty content is ignored. Otherwise the tapped text fills the box with the cursor at
     * its end, then runs the same search path as the keyboard.
     */
    override fun onContentClick(content: String?) {
        if (content?.isNotEmpty() == true) {
            val etSearch = view?.findViewById<DeleteEditText>(R.id.fragment_goods_search_edittext)
            etSearch!!.setText(content)
            etSearch.setSelection(content.length)
            doSearch(content)
        }
    }

}
