/*
 * Dagger module that provides the view passed to its constructor wherever ApplyRefundContract.View
 * is injected.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import dagger.Module
import dagger.Provides

@Module
class ApplyRefundModule(private val view: ApplyRefundContract.View) {
    @Provides
    fun provideView(): ApplyRefundContract.View {
        return view
    }
}
