/*
 * Activity for the knowledge order message list, which supplies a KownOrderMsgListFragment built
 * from the launching intent's extras.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import com.evratix.baseproject.base.TSActivity

class KownOrderMsgListActivity : TSActivity<KownOrderMsgListPresenter, KownOrderMsgListFragment>() {
    override fun componentInject() {

    }

    override fun getFragment(): KownOrderMsgListFragment {
        return KownOrderMsgListFragment.newInstance(intent.extras);
    }

    fun onDataChanged() {
    }

}
