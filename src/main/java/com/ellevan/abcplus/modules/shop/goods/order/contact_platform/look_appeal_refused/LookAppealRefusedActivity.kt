/*
 * Hosts the appeal-refusal screen. start packs the order and a sale-order flag into extras, and
 * getFragment passes those extras unchanged to the fragment, which reads them back by the same
 * keys.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LookAppealRefusedActivity : TSActivity<LookAppealRefusedPresenter, LookAppealRefusedFragment>() {
    override fun componentInject() {
    }

    override fun getFragment(): LookAppealRefusedFragment {
        return LookAppealRefusedFragment.newInstance(intent.extras)
    }

    companion object {
        /**
         * These keys must match the ones LookAppealRefusedFragment.initView reads; otherwise the
         * order stays null and both sections stay unfilled.
         */
        fun start(context: Context, isSaleOrder: Boolean, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putParcelable("bundle_data_order", goodsOrderBean)
            bundle.putBoolean("bundle_is_sale_order", isSaleOrder)
            context.startActivity(Intent(context, LookAppealRefusedActivity::class.java).putExtras(bundle))
        }
    }
}
