/*
 * Contract for the shipment list: the view is a list of ExpressInfoBean that exposes the order
 * being listed, and the presenter reads goodOrder to request that order's shipments.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface LogisticListContract {

    interface View : ITSListView<ExpressInfoBean, Presenter> {
        val goodOrder: GoodsOrderBean
    }

    interface Presenter : ITSListPresenter<ExpressInfoBean>
}
