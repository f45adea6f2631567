/*
 * Hosts the sold-orders pager screen and passes the launching intent's extras to the fragment as
 * its arguments, so both see the same bundle; componentInject injects nothing.
 */
package com.ellevan.abcplus.modules.kownledge.order.sale

import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter
import com.evratix.baseproject.base.TSActivity

class SaledOrderContainerActivity : TSActivity<KownOrderMsgListPresenter, SaledOrderContainerViewPagerFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): SaledOrderContainerViewPagerFragment {
        return SaledOrderContainerViewPagerFragment.newInstance(intent.extras)
    }
}
