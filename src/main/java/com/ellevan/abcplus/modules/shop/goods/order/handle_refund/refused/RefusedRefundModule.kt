/*
 * Dagger module that supplies the view given at construction wherever RefusedRefundContract.View
 * is injected.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused

import dagger.Module
import dagger.Provides

@Module
class RefusedRefundModule(private val mView: RefusedRefundContract.View) {

    @Provides
    fun provideView(): RefusedRefundContract.View {
        return mView
    }
}
