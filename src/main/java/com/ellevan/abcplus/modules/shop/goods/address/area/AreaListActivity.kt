/*
 * Hosts one level of the area picker and passes its intent extras to AreaListFragment as the
 * fragment's arguments.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import com.evratix.baseproject.base.TSActivity

class AreaListActivity : TSActivity<AreaListPresenter, AreaListFragment>() {

    override fun getFragment(): AreaListFragment {
        return AreaListFragment.newInstance(intent.extras)
    }

    override fun componentInject() {
    }

    /**
     * 空布局按钮点击 事件
     */
    fun onEmptyAction() {
    }
}
