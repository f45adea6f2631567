/*
 * MVP contract for the shopping cart screen: the View shows cart groups and the default address
 * and reports results, while the Presenter loads, edits, deletes and shares cart goods.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.graphics.Bitmap

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderContainerBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface ShoppingCartContract {

    interface View : ITSListView<GoodsBean, Presenter> {

        fun getDefaultAddress(): GoodsAddressBean?

        fun updateAddressUI(mDefaultAddress: GoodsAddressBean?, showUI: Boolean = true)

        /**
         * isLoadMore tells the view whether to append to or replace the current groups.
         */
        fun updateShoppingCardData(isLoadMore:Boolean, data: List<ShoppingCartOrderContainerBean>)

        fun getShoppingCartListData(): ArrayList<ShoppingCartOrderContainerBean>

        fun deleteChoosedSuccess()

        fun updateGoodsNumSuccess()
    }

    interface Presenter : ITSListPresenter<GoodsBean> {

        fun requestShoppingCartData()

        /**
         * parantPosition picks the cart group and dataPosition the entry within it, matching the
         * indices the item adapter reports.
         */
        fun updateGoodsNum(num: Int, parantPosition: Int, dataPosition: Int)

        fun deleteChoosed()

        fun shareGoods(goodsBean: GoodsBean, drawable2BitmapWithWhiteBg: Bitmap?, positon: Int)

        fun shoppingCardTotalCount(): Int

        fun shoppingCardDataLoadAll(): Boolean
    }
}
