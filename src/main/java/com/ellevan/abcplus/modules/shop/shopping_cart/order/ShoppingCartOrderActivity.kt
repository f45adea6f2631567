/*
 * Hosts the shopping cart order screen. start packs the selected cart items, and an optional
 * address, into intent extras; getFragment hands those extras to the fragment; and componentInject
 * builds the Dagger component that links the presenter module to that same fragment. Activity
 * results and back presses are passed on to the contained fragment, so the fragment decides how
 * each one is handled.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.evratix.baseproject.base.TSActivity

class ShoppingCartOrderActivity : TSActivity<ShoppingCartOrderPresenter, ShoppingCartOrderFragment>() {
    override fun getFragment(): ShoppingCartOrderFragment {
        return ShoppingCartOrderFragment.newInstance(intent.extras)
    }

    override fun componentInject() {
        DaggerShoppingCartOrderComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.component)
                .setPresenterModule(ShoppingCartOrderPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    fun doNothing() {

    }

    companion object {
        const val KEY_SELECT_GOODS_DATA = "shopping_cart_data"

        /**
         * 开启购物车订单详情页面
         */
        fun start(context: Context,
                  shoppingCartDatas: ArrayList<ShoppingCartOrderBean>,
                  address: GoodsAddressBean? = null) {
            val intent = android.content.Intent(context, ShoppingCartOrderActivity::class.java)
            val bundle = android.os.Bundle()
            bundle.putParcelableArrayList(KEY_SELECT_GOODS_DATA, shoppingCartDatas)
            if (address != null){
                // The address extra is written only when one is given, so readers of the bundle
                // must treat a missing "address_data" entry as no preselected address.
                bundle.putParcelable("address_data",address)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so pressing back does not finish the activity from
        // this method; whatever happens is left to the fragment.
        mContanierFragment.onBackPressed()
    }
}
