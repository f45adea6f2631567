/*
 * Defines the contract between the express company list view and its presenter, including the
 * keyword and hot-list hooks.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import com.ellevan.abcplus.data.beans.shop.ExpressCompany
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface CompanyListContract {
    interface View : ITSListView<ExpressCompany, Presenter> {
        /**
         * The presenter reads this text to choose between a hot-list request and a keyword search.
         */
        fun getSearchKeyWords():String
        fun setHotCompanyList(expressCompanys: List<ExpressCompany>)
    }

    interface Presenter : ITSListPresenter<ExpressCompany>
}
