/*
 * Hosts RefundInputAddressFragment for entering a refund return address. launch stores the order
 * in the extras, getFragment hands those extras to the fragment, and componentInject injects a
 * presenter whose view is that same fragment. Results and new intents that reach the activity are
 * passed on to the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class RefundInputAddressActivity : TSActivity<RefundInputAddressPresenter, RefundInputAddressFragment>() {

    override fun componentInject() {
        DaggerRefundInputAddressPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .refundInputAddressPresenterModule(RefundInputAddressPresenterModule(this.mContanierFragment as RefundInputAddressContract.View))
                .build()
                .inject(this)
    }

    override fun getFragment(): RefundInputAddressFragment {
        return RefundInputAddressFragment.newInstance(intent.extras)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment opens the address list through this activity, so that result arrives here
        // and has to be forwarded.
        mContanierFragment?.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (mContanierFragment as RefundInputAddressFragment).applyAddressFromIntent(intent)
    }

    companion object {
        fun launch(context: Context, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            // getFragment passes these extras on as the fragment's arguments.
            bundle.putParcelable(RefundInputAddressFragment.BUNDLE_GOODS_ORDER, goodsOrderBean)
            val intent = Intent(context, RefundInputAddressActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
