/*
 * Tabbed container that pairs two titles with two purchase-history list fragments, one for goods
 * and one for knowledge, through the TSViewPagerFragment overrides. initTitles and initFragments
 * return matching lists, so the title at index i labels the fragment at index i. initView runs the
 * base setup first, then checks the user's permission to decide whether the toolbar's right-hand
 * text stays visible. newInstance is the factory the container activity uses.
 */
package com.ellevan.abcplus.modules.kownledge.order.exchange

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter
import com.ellevan.abcplus.modules.kownledge.order.paid.PurchaseHistoryKownListFragment
import com.ellevan.abcplus.modules.shop.goods.paied.purchasehistory.PurchaseHistoryListFragment
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.evratix.baseproject.base.TSViewPagerFragment

/**
 *
 * @Describe 知识兑换订单容器
 */
class ExchangeOrderContainerViewPagerFragment : TSViewPagerFragment<KownOrderMsgListPresenter>() {


    /**
     * Goods, then knowledge; it must stay in step with the pages built in initFragments.
     */
    override fun initTitles(): MutableList<String> {
        val titles = mutableListOf<String>()
        titles.add(getString(R.string.goods))
        titles.add(getString(R.string.kownledge))
        return titles
    }

    override fun initFragments(): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>()
        // Each child gets a fresh empty Bundle, so the container's own arguments are not passed
        // down to the list pages.
        fragments.add(PurchaseHistoryListFragment.newInstance(Bundle()))
        fragments.add(PurchaseHistoryKownListFragment.newInstance(Bundle()))
        return fragments
    }

    override fun getOffsetPage(): Int {
        return 1
    }

    override fun initView(rootView: View) {
        // The base initView must run first, because mTsvToolbar is read only after it.
        super.initView(rootView)
        // 控制是否显示导航栏右侧
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) mTsvToolbar.rightTextView.visibility = View.GONE
    }

    fun onPageRefresh() {

    }

    companion object {
        fun newInstance(bundle: Bundle?): ExchangeOrderContainerViewPagerFragment {
            val fragment = ExchangeOrderContainerViewPagerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
