/*
 * Pairs a list view of address beans with a list presenter, so the fragment and presenter refer to
 * each other only through these two types.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface GoodsAddressListContract{
    interface View : ITSListView<GoodsAddressBean, Presenter>
    interface Presenter : ITSListPresenter<GoodsAddressBean>
}
