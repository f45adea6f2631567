/*
 * Hosts the order detail screen. start() packs an order and a sale-order flag into the intent
 * extras. getFragment() hands those extras to OrderDetailFragment, and componentInject() builds a
 * Dagger component whose module wraps that fragment as the contract view. Activity results are
 * forwarded to the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class OrderDetailActivity : TSActivity<OrderDetailPresenter, OrderDetailFragment>() {


    companion object {
        /**
         * These two extras keys are written by start(); the whole Bundle reaches the fragment
         * untouched through getFragment().
         */
        const val KEY_BUNDLE_DATA_ORDER = "bundle_data_order"
        const val KEY_BUNDLE_IS_SALE_ORDER = "bundle_is_sale_order"

        /**
         * 启动订单详情
         */
        fun start(context: Context, goodsOrderBean: GoodsOrderBean, isSaleOrder: Boolean) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            val bunle = Bundle()
            // GoodsOrderBean must be Parcelable to fit in the Bundle.
            bunle.putParcelable(KEY_BUNDLE_DATA_ORDER, goodsOrderBean)
            bunle.putBoolean(KEY_BUNDLE_IS_SALE_ORDER, isSaleOrder)
            intent.putExtras(bunle)
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        // The component depends on the app-wide component, so AppApplication's holder must already
        // hold it when this runs.
        val orderDetailPresenterAppComponent =
            DaggerOrderDetailPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
        // The cast throws ClassCastException if the container fragment does not implement
        // OrderDetailContract.View.
        orderDetailPresenterAppComponent
            .orderDetailPresenterModule(OrderDetailPresenterModule(mContanierFragment as OrderDetailContract.View))
            .build().inject(this)
    }

    override fun getFragment(): OrderDetailFragment {
        return OrderDetailFragment.newInstance(this.intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding after super means the fragment also sees results addressed to the activity.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    fun resetState() {

    }
}
