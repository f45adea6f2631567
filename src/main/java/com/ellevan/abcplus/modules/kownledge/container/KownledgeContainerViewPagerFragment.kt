/*
 * Builds the knowledge home pager from server categories. initData starts the load, and each
 * successful response replaces the stored categories and rebuilds every tab through setupTabs.
 * initTitles returns the same titles list instance that setupTabs clears and refills. The pager
 * starts with no pages until the first load returns.
 */
package com.ellevan.abcplus.modules.kownledge.container

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.ellevan.abcplus.modules.kownledge.create.CreateKownledgeActivity
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListContract
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListFragment
import com.ellevan.abcplus.modules.kownledge.search.SearchKownContainerActivity
import com.evratix.baseproject.base.TSViewPagerFragment

/**
 * Knowledge home: one tab of items per category, loaded from the server; the publish button opens
 * the create screen and the search box the knowledge search.
 */
open class KownledgeContainerViewPagerFragment : TSViewPagerFragment<KownledgeListContract.Presenter>() {

    private val titles: MutableList<String> = ArrayList()
    private val categories: MutableList<KownCategorysBean> = ArrayList()
    /**
     * Built on first use from the app component's service manager instead of being injected.
     */
    private val kownledgeRepository by lazy {
        KownledgeRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())
    }

    override fun getBodyLayoutId(): Int = R.layout.fragment_kownledge_list_viewpager

    override fun showToolbar(): Boolean = false

    override fun setUseSatusbar(): Boolean = false

    override fun setUseStatusView(): Boolean = false

    override fun initTitles(): MutableList<String> = titles

    /**
     * No pages at start; setupTabs fills the adapter once categories arrive.
     */
    override fun initFragments(): MutableList<Fragment> = ArrayList()

    fun getTitleList(): MutableList<String> = titles

    fun getCategoryList(): List<KownCategorysBean> = categories

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Both views are optional, so a layout without the id simply gets no listener.
        rootView.findViewById<ImageView>(R.id.iv_pub_kown)?.setOnClickListener {
            CreateKownledgeActivity.start(mActivity, null)
        }
        rootView.findViewById<View>(R.id.fragment_goods_search_edittext)?.setOnClickListener {
            startActivity(Intent(mActivity, SearchKownContainerActivity::class.java))
        }
    }

    override fun initData() {
        loadCategories()
    }

    /**
     * Load hook of a lazily shown page. The home loads everything in initData and leaves it empty;
     * the search page overrides it to load nothing before a keyword is given.
     */
    open fun onLazyLoad() {
    }

    fun loadCategories() {
        // bindToLifecycle ends the request with the fragment's lifecycle, so a late response can't
        // rebuild tabs on a finished fragment.
        kownledgeRepository.getKnowledgeCategories()
            .compose(bindToLifecycle<List<KownCategorysBean>>())
            .subscribe(object : BaseSubscribeForV2<List<KownCategorysBean>>() {
                override fun onSuccess(data: List<KownCategorysBean>) {
                    // The list is replaced, not appended to, so a second load leaves no duplicate
                    // tabs.
                    categories.clear()
                    categories.addAll(data)
                    setupTabs()
                }
            })
    }

    open fun setupTabs() {
        titles.clear()
        // The adapter's pages are cleared along with the titles so both lists stay the same
        // length, one page per category in category order.
        tsViewPagerAdapter.fragmens.clear()
        for (category in categories) {
            titles.add(category.name)
            tsViewPagerAdapter.fragmens.add(KownledgeListFragment.newInstance(category))
        }
        mTsvToolbar.notifyDataSetChanged(titles)
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.fragmens, titles.toTypedArray())
        // Keeps every other tab alive once there are more than two; for example, 5 tabs give a
        // limit of 4, and 0, 1 or 2 tabs give a limit of 1.
        mVpFragment.offscreenPageLimit = if (titles.size > 2) titles.size - 1 else 1
    }
}
