/*
 * Contract between the logistics detail fragment and its presenter, built on the shared list view
 * and presenter interfaces. The presenter loads or deletes an express record by id. It hands the
 * loaded record back through `getDataSuccesss`, and it can read the current record and the refund
 * flag from the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface LogisticListDetailContract {
    interface View : ITSListView<ExpressDetailBean, Presenter> {
        /**
         * The presenter delivers a freshly loaded record here, and it replaces the one the view
         * holds.
         */
        fun getDataSuccesss(expressInfoBean: ExpressInfoBean)
        fun getExpressInfo(): ExpressInfoBean
        fun isRefundExpress(): Boolean
    }

    interface Presenter : ITSListPresenter<ExpressDetailBean> {
        fun getSingleExpressInfo(id: Long)
        fun delExpressInfo(id: Long)
    }
}
