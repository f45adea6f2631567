package com.ellevan.abcplus.modules.kownledge.container

import com.ellevan.abcplus.modules.kownledge.list.KownledgeListPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * Knowledge home, opened from the home grid; the pager fragment loads its own categories.
 */
class KownledgeContainerActivity : TSActivity<KownledgeListPresenter, KownledgeContainerViewPagerFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): KownledgeContainerViewPagerFragment = KownledgeContainerViewPagerFragment()
}
