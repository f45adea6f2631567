/*
 * Hosts the screen for viewing a negotiated return. start puts the order and a merchant flag into
 * the intent extras, and getFragment passes those extras unchanged to the fragment.
 * componentInject builds the Dagger component and uses that fragment as the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LookNegotiateReturnActivity : TSActivity<LookNegotiateReturnPresenter, LookNegotiateReturnFragment>()
{

    override fun componentInject()
    {
        // The container fragment is cast to the contract view, so LookNegotiateReturnFragment must
        // implement LookNegotiateReturnContract.View, or this cast throws.
        DaggerLookNegotiateReturnComponent //如找不到该类,请编译一下项目
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(LookNegotiateReturnModule(mContanierFragment as LookNegotiateReturnContract.View))
                .build()
                .inject(this)
    }


    fun initData()
    {


    }

    override fun getFragment(): LookNegotiateReturnFragment
    {
        return LookNegotiateReturnFragment.newInstance(intent.extras)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

    }


    companion object
    {
        // Keys under which start stores the order and the merchant flag; any code that reads these
        // extras must use the same constants.
        const val bundleRefundGoodsOrder = "bundle_refund_goods_order"
        const val bundleIsMerchant = "bundle_is_merchant"
        // The order is stored with putParcelable, so GoodsOrderBean must be Parcelable, and
        // isMerchant is stored as a plain boolean extra.
        fun start(context: Context, isMerchant: Boolean, goodsOrderBean: GoodsOrderBean)
        {
            val data = Bundle().apply {
                putParcelable(bundleRefundGoodsOrder, goodsOrderBean)
                putBoolean(bundleIsMerchant, isMerchant)
            }
            val intent = Intent(context, LookNegotiateReturnActivity::class.java)
            intent.putExtras(data)
            context.startActivity(intent)
        }
    }
}
