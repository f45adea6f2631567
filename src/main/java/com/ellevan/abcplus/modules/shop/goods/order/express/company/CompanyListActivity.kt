/*
 * Hosts the express company list screen by supplying a CompanyListFragment as its fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import com.evratix.baseproject.base.TSActivity

class CompanyListActivity : TSActivity<CompanyListPresenter, CompanyListFragment>() {

    override fun componentInject() {

    }

    override fun getFragment(): CompanyListFragment {
        // Passes the launching intent's extras through as the fragment's arguments.
        return CompanyListFragment.newInstance(intent.extras)
    }

    fun initData() {

    }
}
