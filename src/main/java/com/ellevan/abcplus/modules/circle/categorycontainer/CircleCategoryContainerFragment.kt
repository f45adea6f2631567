/*
 * Builds a tabbed pager of circle lists with one page per category in the fragment arguments, plus
 * a leading recommendation page when the type argument is "hot". initFragments and initTitles read
 * the same argument list in the same order, so page i always matches title i. initViewPager binds
 * the fragments to a fresh adapter, then gives the pager and titles to the toolbar. It reads the
 * cached titles afterwards to size the offscreen page limit.
 */
package com.ellevan.abcplus.modules.circle.categorycontainer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleCategoryBean
import com.ellevan.abcplus.modules.circle.main.CircleListContract
import com.ellevan.abcplus.modules.circle.main.CircleListFragment
import com.evratix.baseproject.base.TSViewPagerAdapter
import com.evratix.baseproject.base.TSViewPagerFragment

class CircleCategoryContainerFragment : TSViewPagerFragment<CircleListContract.Presenter>() {
    /**
     * Cached tab titles. They stay null until initTitles first runs and are then reused, so
     * arguments changed later do not change the titles.
     */
    private var titles: MutableList<String>? = null
    override fun initFragments(): List<Fragment> {
        val list: MutableList<Fragment> = ArrayList<Fragment>()
        // The recommendation page must go first, because initTitles adds its title first. Changing
        // either order makes tabs and pages disagree.
        if (isHotType) {
            list.add(
                CircleListFragment.newInstance(
                    "recomment",
                    CircleCategoryBean()
                )
            )
        }
        val categoryList = arguments?.getParcelableArrayList<CircleCategoryBean>(bundleCategorysKey)
        if (categoryList != null) {
            for (item in categoryList) {
                list.add(
                    CircleListFragment.newInstance(
                        requireArguments().getString(
                            bundleCategorysTypeKey,
                            ""
                        ), item
                    )
                )
            }
        }
        return list
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_circle_category_container

    }

    override fun initViewPager(rootView: View) {
        mTsvToolbar = rootView.findViewById(com.ellevan.abcplus.R.id.tsv_toolbar)
        mTsvToolbar.setLeftImg(0)

            mTsvToolbar.setDefaultTabLinehegiht(R.integer.no_line_height)
            mTsvToolbar.setDefaultTabLeftMargin(resources.getDimensionPixelOffset(R.dimen.spacing_normal))
            mTsvToolbar.setDefaultTabRightMargin(resources.getDimensionPixelOffset(R.dimen.spacing_normal))
            mTsvToolbar.showDivider(false)
            mTsvToolbar.setTabNormalColorResource(R.color.important_for_content)
            mTsvToolbar.setTabSelectedColorResource(R.color.themeColor)
            mTsvToolbar.setIndicatorMatchWidth(true, resources.getDimensionPixelOffset(R.dimen.spacing_mid))

            mTsvToolbar.setIndicatorMode(0)


        mVpFragment = rootView.findViewById(com.ellevan.abcplus.R.id.vp_fragment)

        tsViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
        // initFragments builds new CircleListFragment instances on each call.
        tsViewPagerAdapter.bindData(initFragments())

        mVpFragment.setAdapter(tsViewPagerAdapter)
        mTsvToolbar.setAdjustMode(false)
        mTsvToolbar.initTabView(
            mVpFragment, initTitles()
        )
        // titles is non-null here because initTitles ran in the call above. The limit is the title
        // count, capped at 6: 3 titles give 3, and 9 titles give 6.
        mVpFragment.setOffscreenPageLimit(if (titles!!.size > 6) 6 else titles!!.size)
    }

    override fun tabSpacing(): Int {
        return 0
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun initTitles(): List<String> {
        // Only the first call builds the list. Later calls return the same cached instance.
        if (titles == null) {
            titles = ArrayList()
            if (isHotType) {
                titles!!.add(getString(R.string.the_recommend))
            }
            val categoryList =
                arguments?.getParcelableArrayList<CircleCategoryBean>(bundleCategorysKey)
            if (categoryList != null) {
                for (item in categoryList) {
                    titles!!.add(item.name)
                }
            }
        }
        return titles!!
    }

    fun release() {
    }

    /**
     * True only when the type argument is exactly "hot". Missing arguments or a missing key give
     * false.
     */
    val isHotType: Boolean
        /**
         * 是否是热帖分类
         */
        get() = "hot" == arguments?.getString(
            bundleCategorysTypeKey,
            ""
        )

    companion object {
        const val bundleCategorysKey = "bundle_categorys"
        const val bundleCategorysTypeKey = "bundle_categorys_type"

        // The type defaults to "". With that default there is no recommendation page, and the
        // category pages all get "".
        fun newInstance(
            categorysBeans: ArrayList<CircleCategoryBean>,
            type: String = ""
        ): CircleCategoryContainerFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList(bundleCategorysKey, categorysBeans)
            bundle.putString(bundleCategorysTypeKey, type)
            val fragment: CircleCategoryContainerFragment = CircleCategoryContainerFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
