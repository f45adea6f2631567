package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import dagger.Module
import dagger.Provides

/**
 * Supplies the fragment given at construction wherever HandleRefundContract.View is injected.
 */
@Module
class HandleRefundModule(private val mView: HandleRefundContract.View) {

    @Provides
    fun provideContractView(): HandleRefundContract.View {
        return mView
    }
}
