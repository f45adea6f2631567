/*
 * Hosts ShoppingCartFragment, passing the intent extras through as its arguments. Activity results
 * are forwarded to that fragment.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.app.Activity
import android.content.Intent
import com.evratix.baseproject.base.TSActivity

class ShoppingCartActivity : TSActivity<ShoppingCartPresenter, ShoppingCartFragment>() {
    override fun componentInject() {
    }

    override fun getFragment() = ShoppingCartFragment.newInstance(intent.extras)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment starts the add-address screen from this activity.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun start(context: Activity) {
            val intent = Intent(context, ShoppingCartActivity::class.java)
            // No extras are added, so getFragment passes a null bundle to
            // ShoppingCartFragment.newInstance.
            context.startActivity(intent)
        }
    }
}
