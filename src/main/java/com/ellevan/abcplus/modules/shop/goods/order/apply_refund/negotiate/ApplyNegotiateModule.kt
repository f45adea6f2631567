/*
 * Dagger module that supplies the ApplyNegotiate view, given to its constructor, for injection.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import dagger.Module
import dagger.Provides

/**
 * @describe ApplyNegotiate 的 module  处理view层的注入
 * 
 */
@Module
class ApplyNegotiateModule(private val view: ApplyNegotiateContract.View) {
    @Provides
    fun provideView() = view
}
