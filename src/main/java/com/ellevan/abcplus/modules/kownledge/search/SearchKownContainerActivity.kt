/*
 * Hosts the knowledge search pager screen; the fragment is created with no arguments and
 * componentInject does nothing.
 */
package com.ellevan.abcplus.modules.kownledge.search

import com.ellevan.abcplus.modules.kownledge.list.KownledgeListPresenter
import com.evratix.baseproject.base.TSActivity

class SearchKownContainerActivity  : TSActivity<KownledgeListPresenter, SearchKownContainerViewPagerFragment>() {

    override fun componentInject() {
        // NOP
    }

    override fun getFragment(): SearchKownContainerViewPagerFragment {
        return SearchKownContainerViewPagerFragment.newInstance()
    }
}
