/*
 * Shows a pager of sold-order message lists whose tabs depend on the user's permissions. Goods
 * orders appear when the user can send goods, and knowledge orders appear when the user can
 * publish knowledge. initFragments and initTitles check the same permissions in the same order, so
 * each title lines up with its page. A user with both permissions gets two tabs, goods first.
 * initView also adds a withdraw action to the toolbar's right side when the user can send goods
 * and the system config has wallet cash enabled.
 */
package com.ellevan.abcplus.modules.kownledge.order.sale

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListFragment
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListFragment
import com.ellevan.abcplus.modules.wallet.withdrawals.container.WithdrawalsContainerActivity
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.evratix.baseproject.base.TSViewPagerFragment

class SaledOrderContainerViewPagerFragment : TSViewPagerFragment<KownOrderMsgListPresenter>() {

    companion object {
        fun newInstance(bundle: Bundle?): SaledOrderContainerViewPagerFragment {
            val fragment = SaledOrderContainerViewPagerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getOffsetPage(): Int = 1

    override fun initFragments(): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>()
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) {
            fragments.add(GoodsOrderMsgListFragment.newInstance())
        }
        if (TSUerPerMissonUtil.getInstance().canPublishKnowledge()) {
            fragments.add(KownOrderMsgListFragment.newInstance())
        }
        return fragments
    }

    /**
     * The conditions here must stay in step with initFragments. For example, a user who can only
     * publish knowledge gets the single title kownledge at index 0, matching the single
     * KownOrderMsgListFragment.
     */
    override fun initTitles(): MutableList<String> {
        val titles = mutableListOf<String>()
        if (TSUerPerMissonUtil.getInstance().canSendGoods()) {
            titles.add(getString(R.string.goods))
        }
        if (TSUerPerMissonUtil.getInstance().canPublishKnowledge()) {
            titles.add(getString(R.string.kownledge))
        }
        return titles
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // The config is read fresh from SystemRepository and stored in the inherited
        // mSystemConfigBean field. isCash comes from wallet.cash.isStatus and gates the withdraw
        // button below.
        mSystemConfigBean = SystemRepository.getSystemConfigBean(AppApplication.getAppInstance())
        val isCash = mSystemConfigBean.wallet.cash.isStatus

        // 右上角提现按钮
        if (TSUerPerMissonUtil.getInstance().canSendGoods() && isCash) {
            mTsvToolbar.rightTextView.text = getString(R.string.withdraw)
            mTsvToolbar.rightTextView.visibility = View.VISIBLE
            // Opens the withdrawals screen with no extras. When either condition fails, the right
            // text view is left as the base toolbar set it.
            mTsvToolbar.setRightClickListener(this) {
                startActivity(Intent(mActivity, WithdrawalsContainerActivity::class.java))
            }
        }
    }
}
