/*
 * Builds a tabbed pager with a purchase-history tab that is always present and a sales-order tab
 * that is added only when the current user can send goods. The same permission check, together
 * with the wallet cash status from the system config, decides whether the toolbar shows a withdraw
 * action that opens the withdrawals screen. Fragments and titles come from separate overrides, so
 * the two lists have to stay paired by index.
 */
package com.ellevan.abcplus.modules.shop.goods.paied

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListFragment
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListPresenter
import com.ellevan.abcplus.modules.shop.goods.paied.purchasehistory.PurchaseHistoryListFragment
import com.ellevan.abcplus.modules.wallet.withdrawals.container.WithdrawalsContainerActivity
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.evratix.baseproject.base.TSViewPagerFragment

/**
 * @describe  我的订单 && 我的售卖
 *
 */
class MineOrderContainerViewPagerFragment : TSViewPagerFragment<GoodsOrderMsgListPresenter>() {

    fun onPageSelected() {}

    override fun getOffsetPage(): Int {
        return 1
    }

    override fun initFragments(): MutableList<Fragment> {
        val fragmentList = ArrayList<Fragment>()
        // Purchase history is always at index 0 and gets an empty Bundle as its arguments.
        fragmentList.add(PurchaseHistoryListFragment.newInstance(Bundle()))
        // initTitles uses the same check, so with the permission there are two fragments and two
        // titles, and without it there is one of each.
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) {
            fragmentList.add(GoodsOrderMsgListFragment.newInstance())
        }
        return fragmentList
    }

    override fun initTitles(): MutableList<String> {
        val strings = ArrayList<String>()
        strings.add(getString(R.string.mine_paied_order))
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) {
            strings.add(getString(R.string.mine_sale_order))
        }
        return strings
    }



    override fun initView(rootView: View) {
        super.initView(rootView)
        // The config is read after super.initView, and the withdraw button shows only when the
        // seller permission and the cash status flag are both true.
        mSystemConfigBean = SystemRepository.getSystemConfigBean(AppApplication.getAppInstance())
        val cashBean = mSystemConfigBean!!.wallet.cash
        val withdrawalsOpen = cashBean.isStatus
        if (TSUerPerMissonUtil.getInstance().canSendGoods() && withdrawalsOpen ) {
            mTsvToolbar.rightTextView.text = getString(R.string.withdraw)
            mTsvToolbar.rightTextView.visibility = View.VISIBLE
            // A tap on the right toolbar text opens the withdrawals screen.
            mTsvToolbar.setRightClickListener(this) { openWithdrawals() }
        }
    }

    /**
     * 我的售卖:提现, 跳转提现页
     */
    private fun openWithdrawals() {
            val intent = Intent(mActivity, WithdrawalsContainerActivity::class.java)
            startActivity(intent)
    }

    companion object {
        fun newInstance(bundle: Bundle?): MineOrderContainerViewPagerFragment {
            val fragment = MineOrderContainerViewPagerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
