/*
 * Withdrawal screen that shows the wallet balance and frozen amount above a pager with two tabs:
 * income bills and withdrawal details. initViewPager styles the toolbar tabs, binds the fragments
 * from initFragments to the pager and labels them with initTitles. The two lists must match by
 * position. initData reads the current user's wallet, converts amounts from fen to yuan for
 * display, opens WithdrawalsActivity from the withdraw button and shows a tip popup when the
 * amount tip is tapped.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.wallet.withdrawals.WithdrawalsActivity
import com.ellevan.abcplus.modules.wallet.withdrawals.container.pop.WithDrawalsTipPopConent
import com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailConstract
import com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailFragment
import com.lxj.xpopup.XPopup
import com.evratix.baseproject.base.TSViewPagerAdapter
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.common.utils.ConvertUtils

class WithdrawalsContainerFragment : TSViewPagerFragment<WithdrawalsDetailConstract.Presenter?>(){

    /**
     * Built on the first initTitles call and reused afterwards, so repeated calls return the same
     * list.
     */
    private var titles: MutableList<String>? = null

    /**
     * Page order must match initTitles: index 0 is the income list and index 1 is the withdrawal
     * detail.
     */
    override fun initFragments(): MutableList<Fragment> {
        val list = ArrayList<Fragment>()
        list.add(WalletIncomeBilllistFragment())
        list.add(WithdrawalsDetailFragment.newInstance())
        return list
    }

    override fun initData() {
        // Reads the wallet once when data is set up, so the amounts shown do not change if the
        // balance changes later while this fragment is displayed.
        val user = AppApplication.currentAuth().user
        view!!.findViewById<TextView>(R.id.tv_amount)!!
                .setText(getString(R.string.money_format_with_pre_unit, ConvertUtils.fen2yuan(user.wallet.balance)))
        // The tip text combines the available balance and the frozen amount, both converted from
        // fen.
        view!!.findViewById<TextView>(R.id.tv_amount_tip)!!
                .setText(
                        getString(
                                R.string.withdraw_money_format,
                                ConvertUtils.fen2yuan(user.wallet.balance),
                                ConvertUtils.fen2yuan(user.wallet.frozen)
                        )
                )

        view!!.findViewById<TextView>(R.id.tv_go_withdrawals)!!.setOnClickListener {
            startActivity(Intent(mActivity, WithdrawalsActivity::class.java))
        }

        // The popup is anchored to the tip text and destroyed on dismiss, so each tap builds a new
        // one.
        view!!.findViewById<TextView>(R.id.tv_amount_tip)!!.setOnClickListener {
            XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .atView(view?.findViewById(R.id.tv_amount_tip))
                    .hasShadowBg(false)
                    .asCustom(
                            context?.let { WithDrawalsTipPopConent(it) }
                    ).show()
        }

    }

    override fun initViewPager(rootView: View) {
        mTsvToolbar = rootView.findViewById(R.id.tsv_toolbar)
        mTsvToolbar.setLeftImg(0)
        mTsvToolbar.defaultTabLinehegiht = R.integer.no_line_height
        mTsvToolbar.defaultTabLeftMargin = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        mTsvToolbar.defaultTabRightMargin = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        mTsvToolbar.tabSpacingStart = resources.getDimensionPixelSize(R.dimen.spacing_normal)
        mTsvToolbar.setTabNormalColorResource(R.color.colorW3)
        mTsvToolbar.setTabSelectedColorResource(R.color.important_for_content)
        mTsvToolbar.setTabChoosedTextSize(R.dimen.size_content_assist)
        mTsvToolbar.setTabNormalTextSize(R.dimen.size_content_assist)
        mTsvToolbar.showDivider(true)
        mTsvToolbar.setIndicatorMatchWidth(true, resources.getDimensionPixelOffset(R.dimen.spacing_mid))
        mTsvToolbar.setIndicatorMode(0)
        mVpFragment = rootView.findViewById(R.id.vp_fragment)
        // Uses childFragmentManager so the pages are nested under this fragment's lifecycle, not
        // the activity's.
        tsViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
        // The adapter gets its fragments before it is set on the pager, and the tabs are set up
        // only after that, so the tab count matches the pages.
        tsViewPagerAdapter.bindData(initFragments())
        mVpFragment.setAdapter(tsViewPagerAdapter)
        mTsvToolbar.setAdjustMode(false)
        mTsvToolbar.initTabView(mVpFragment, initTitles())

        mVpFragment.setOffscreenPageLimit(offsetPage )
    }

    override fun getBodyLayoutId(): Int = R.layout.fragment_withdrawals_container

    override fun setCenterTitle(): String {
        return getString(R.string.withdraw)
    }

    override fun showToolbar(): Boolean = true

    override fun showToolBarDivider(): Boolean = false

    override fun tabSpacing() :Int = 0

    /**
     * Order must match initFragments: the income title first, then the withdrawal title.
     */
    override fun initTitles(): MutableList<String> {
        if (titles == null) {
            titles = ArrayList()
            titles!!.add(this.getString(R.string.withdraw_in))
            titles!!.add(this.getString(R.string.withdraw))
        }

        return titles as MutableList<String>
    }

    companion object

}
