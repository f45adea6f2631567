/*
 * Runs one search screen. The history list shows in fl_search_history until a key is searched.
 * Then the pager in ll_search_result shows the result pages that searchType picks, and each page
 * that is an ISearchListener gets the key. Pages whose view does not exist yet get searchKey from
 * a lifecycle callback when their view is made. Result pages report a successful response through
 * onSearchSucees, which stores the key under the same searchType number that the history fragment
 * filters by. A click on a history key fills the box and searches again. A blank box brings the
 * history back and clears the pages.
 */
package com.ellevan.abcplus.modules.search.container

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl
import com.ellevan.abcplus.modules.activities.search.SearchActivitiesListFragment
import com.ellevan.abcplus.modules.infomation.search.SearchInfoListFragment
import com.ellevan.abcplus.modules.search.IHistoryCententClickListener
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.modules.search.ISearchSuceesListener
import com.ellevan.abcplus.modules.search.history.SearchHistoryFragment
import com.ellevan.abcplus.modules.search.typelist.SearchDynamicListFragment
import com.ellevan.abcplus.modules.search.typelist.SearchGoodsListFragment
import com.ellevan.abcplus.modules.search.typelist.SearchKownListFragment
import com.ellevan.abcplus.modules.search.typelist.SearchQAListFragment
import com.ellevan.abcplus.modules.search.typelist.SearchQATopicListFragment
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.common.mvp.i.IBasePresenter

/**
 * 搜索：输入框下是搜索历史，有关键词时换成分类结果页（动态、资讯、活动，或调用方指定的一类；问答的是问题与话题）。
 * A key that found results goes into the history of this search.
 */
class SearchHistoryViewPagerContainerFragment : TSViewPagerFragment<IBasePresenter>(), ISearchSuceesListener,
        IHistoryCententClickListener {

    companion object {
        private const val BUNDLE_TYPE = "bundle_search_type"

        /** The Q&A home's search: questions and their topics. */
        @JvmField
        val TYPE_QA: SearchModel = SearchModel.HISTORY_MODE_QATOPIC

        /**
         * Only the mode's int value is kept, so initTitles and initFragments compare numbers, and
         * null is stored as 0.
         */
        fun newInstance(type: SearchModel?): SearchHistoryViewPagerContainerFragment {
            val fragment = SearchHistoryViewPagerContainerFragment()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_TYPE, type?.value ?: 0)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var etSearch: EditText
    private var resultContainer: View? = null
    private var historyContainer: View? = null
    /** The key searched; a result page made after the search (the pager makes them once shown) gets it then. */
    private var searchKey: String? = null

    /**
     * Reads 0 both for a null mode and when the arguments are missing.
     */
    private val searchType: Int
        get() = arguments?.getInt(BUNDLE_TYPE) ?: 0

    override fun getBodyLayoutId(): Int = R.layout.fragment_search_container

    override fun showToolbar(): Boolean = false

    /**
     * Titles and fragments come from matching branches on the same searchType, so they pair up by
     * index. For example, the Q&A mode gives "question" then "topic" for SearchQAListFragment then
     * SearchQATopicListFragment.
     */
    override fun initTitles(): List<String> = when (searchType) {
        SearchModel.HISTORY_MODE_GOODS.value -> listOf(getString(R.string.search_type_goods))
        SearchModel.HISTORY_MODE_KOWNLEDGE.value -> listOf(getString(R.string.search_type_kownledge))
        SearchModel.HISTORY_MODE_ACTIVITY.value -> listOf(getString(R.string.search_type_activity))
        SearchModel.HISTORY_MODE_QATOPIC.value -> listOf(getString(R.string.question), getString(R.string.the_qa_topic))
        else -> listOf(getString(R.string.search_type_dynamic), getString(R.string.info), getString(R.string.search_type_activity))
    }

    override fun initFragments(): List<Fragment> = when (searchType) {
        // Each page gets this fragment as its success listener, so a key that got an answer
        // reaches onSearchSucees and the history.
        SearchModel.HISTORY_MODE_GOODS.value -> listOf<Fragment>(SearchGoodsListFragment.newInstance().also { it.setSearchSuceesListener(this) })
        SearchModel.HISTORY_MODE_KOWNLEDGE.value -> listOf<Fragment>(SearchKownListFragment.newInstance().also { it.setSearchSuceesListener(this) })
        SearchModel.HISTORY_MODE_ACTIVITY.value -> listOf<Fragment>(SearchActivitiesListFragment.newInstance().also { it.setSearchSuccessListener(this) })
        SearchModel.HISTORY_MODE_QATOPIC.value -> listOf<Fragment>(
                SearchQAListFragment.newInstance().also { it.setSearchSuceesListener(this) },
                SearchQATopicListFragment().also { it.setSearchSuceesListener(this) })
        else -> listOf<Fragment>(
                SearchDynamicListFragment.newInstance().also { it.setSearchSuceesListener(this) },
                SearchInfoListFragment.newInstance().also { it.setSearchSuccessListener(this) },
                SearchActivitiesListFragment.newInstance().also { it.setSearchSuccessListener(this) })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // etSearch is lateinit, so onContentClick works only after initView has set it.
        etSearch = rootView.findViewById<EditText>(R.id.et_search)!!
        resultContainer = rootView.findViewById(R.id.ll_search_result)
        historyContainer = rootView.findViewById(R.id.fl_search_history)
        rootView.findViewById<TextView>(R.id.tv_search_cancel)!!.setOnClickListener { mActivity.finish() }
        // The listener returns true for every action, so the editor consumes them all, but only
        // IME_ACTION_SEARCH starts a search.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etSearch.text.toString())
            }
            true
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A non-blank change does nothing, because searching waits for the IME action or a
            // history click. A blank box hides the results and drops searchKey, so pages created
            // later load nothing.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    showResults(false)
                    searchKey = null
                    // Only pages that already have a view are cleared, because a page without one
                    // has shown nothing yet.
                    mFragmentList?.forEach { if (it.view != null) (it as? ISearchListener)?.onSearchReset() }
                }
            }
        })
        // With the recursive flag false, only direct children of childFragmentManager are seen.
        // The history fragment is seen too, but it fails the ISearchListener cast and is skipped.
        // A null searchKey sends nothing.
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                searchKey?.let { (f as? ISearchListener)?.onEditChanged(it) }
            }
        }, false)
        // The history is built with the same searchType number that onSearchSucees saves under, so
        // it lists the keys this kind of search stored.
        val history = SearchHistoryFragment.newInstance(searchType)
        history.setHistoryContentClickListener(this)
        childFragmentManager.beginTransaction().replace(R.id.fl_search_history, history).commit()
        // The screen opens on the history, with the results hidden.
        showResults(false)
    }

    override fun initData() {
    }

    /**
     * Every result page searches the key; the history gives way to them.
     */
    fun search(key: String) {
        // A blank key is ignored and the history stays in view.
        if (key.isBlank()) {
            return
        }
        showResults(true)
        // The key is stored trimmed, so "  cat " becomes "cat", and it is set before the pages are
        // told so that the lifecycle callback hands out the same key.
        searchKey = key.trim()
        // Pages without a view are skipped here and get searchKey when their view is created.
        mFragmentList?.forEach { if (it.view != null) (it as? ISearchListener)?.onEditChanged(key.trim()) }
    }

    /**
     * Exactly one of the two containers is visible at a time.
     */
    private fun showResults(show: Boolean) {
        resultContainer?.visibility = if (show) View.VISIBLE else View.GONE
        historyContainer?.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Result pages call this after each successful response, so a key can arrive once per loaded
     * page. A null or blank key is not saved.
     */
    override fun onSearchSucees(str: String?) {
        if (!str.isNullOrBlank()) {
            SearchHistoryBeanGreenDaoImpl(requireActivity().application).saveSearchHistory(str, searchType)
        }
    }

    /**
     * setText with a non-blank key does not trigger the blank reset in afterTextChanged. The
     * selection puts the caret after the last character, and search then runs as if the key had
     * been typed.
     */
    override fun onContentClick(str: String?) {
        if (str.isNullOrBlank()) {
            return
        }
        etSearch.setText(str)
        etSearch.setSelection(str.length)
        search(str)
    }
}
