/*
 * Dagger module that supplies the view given at construction wherever
 * LookNegotiateReturnContract.View is injected.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import dagger.Module
import dagger.Provides

@Module
class LookNegotiateReturnModule(private val mView: LookNegotiateReturnContract.View)
{
    @Provides
    fun provideView(): LookNegotiateReturnContract.View
    {
        return mView
    }
}
