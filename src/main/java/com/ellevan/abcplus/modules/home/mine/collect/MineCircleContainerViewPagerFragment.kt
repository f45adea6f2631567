/*
 * Builds a four-page pager of goods, knowledge, information and question lists, with titles added
 * in the same order so that entry i of initFragments belongs to entry i of initTitles. Both lists
 * reach the TSViewPagerFragment base through these overrides. newInstance stores the caller's
 * bundle as the fragment's arguments.
 */
package com.ellevan.abcplus.modules.home.mine.collect

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.modules.infomation.list.InfoListFragment
import com.ellevan.abcplus.modules.kownledge.list.KownledgeListFragment
import com.ellevan.abcplus.modules.qa.list.QAListFragment
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSViewPagerFragment

class MineCircleContainerViewPagerFragment : TSViewPagerFragment<GoodsListPresenter>() {
    override fun getOffsetPage(): Int {
        return 2
    }

    /**
     * A fresh list of new fragment instances is built on every call, so nothing is shared between
     * calls.
     */
    override fun initFragments(): MutableList<Fragment> {
        return ArrayList<Fragment>().also {
            it.add(GoodsListFragment.newInstanceWithArgs(GoodsCategoriesBean(), 2))
            it.add(KownledgeListFragment.newInstance(null,2))
            it.add(InfoListFragment.newInstance(info_id = -3))
            it.add(QAListFragment.newInstance(3))
        }
    }

    override fun initTitles(): MutableList<String> {
        return ArrayList<String>().also {
            // The titles must keep the same order as the fragments in initFragments, or the tabs
            // will carry the wrong labels.
            it.add(getString(R.string.goods))
            it.add(getString(R.string.kownledge))
            it.add(getString(R.string.information))
            it.add(getString(R.string.question))
        }
    }


    fun setupListeners() {
    }

    companion object {
        fun newInstance(bundle: Bundle?): MineCircleContainerViewPagerFragment {
            val paramsFragment = MineCircleContainerViewPagerFragment()
            // A null bundle leaves the fragment with no arguments.
            paramsFragment.arguments = bundle
            return paramsFragment
        }
    }
}
