/*
 * Supplies the view the activity passed in, its container fragment, to the presenter's injected
 * constructor.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import dagger.Provides

@dagger.Module
class RefundInputAddressPresenterModule(val mView: RefundInputAddressContract.View) {
    @Provides
    fun provideRefundInputAddressContract(): RefundInputAddressContract.View = mView
}
