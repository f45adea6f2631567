/*
 * Hosts the contact-platform screen. startActivity puts a type tag and the order into the intent,
 * and getFragment passes those extras to the fragment. componentInject builds the Dagger
 * component, whose module wraps the container fragment as the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class ContactPlatformActivity  : TSActivity<ContactPlatformPresenter, ContactPlatformFragment>() {
    override fun componentInject() {
        DaggerContactPlatformContractComponent
            .builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .contactPlatformContractModule(ContactPlatformContractModule(mContanierFragment))
            .build().inject(this)
    }
    /**
     * The fragment gets the intent extras unchanged, so it reads the keys defined below.
     */
    override fun getFragment(): ContactPlatformFragment {
        return ContactPlatformFragment.newInstance(intent.extras)
    }

    fun initViews() {
    }

    companion object {

        const val CONTACT_TYPE_KEY = "bundle_contact_type"
        const val CONTACT_GOODS_ORDER_KEY = "bundle_contact_goods_order"
        const val CONTACT_TYPE_ZERO = "0"
        const val CONTACT_TYPE_ONE = "1"
        /**
         * tag is stored under CONTACT_TYPE_KEY, and CONTACT_TYPE_ZERO and CONTACT_TYPE_ONE are the
         * values defined for it. The order travels as a Parcelable under CONTACT_GOODS_ORDER_KEY.
         */
        fun startActivity(context: Context, tag: String, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putString(CONTACT_TYPE_KEY, tag)
            bundle.putParcelable(CONTACT_GOODS_ORDER_KEY, goodsOrderBean)
            val i = Intent(context, ContactPlatformActivity::class.java)
            i.putExtras(bundle)
            context.startActivity(i)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
