/*
 * Activity for the exchange-order screen. Through getFragment it supplies an
 * ExchangeOrderContainerViewPagerFragment, passing the launching intent's extras on as that
 * fragment's arguments.
 */
package com.ellevan.abcplus.modules.kownledge.order.exchange

import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter
import com.evratix.baseproject.base.TSActivity

class ExchangeOrderContainerActivity : TSActivity<KownOrderMsgListPresenter, ExchangeOrderContainerViewPagerFragment>() {
    override fun componentInject() {

    }

    override fun getFragment(): ExchangeOrderContainerViewPagerFragment {
        // intent.extras may be null; newInstance then sets null arguments.
        return ExchangeOrderContainerViewPagerFragment.newInstance(intent.extras);
    }

    fun onDataChanged() {
    }

}
