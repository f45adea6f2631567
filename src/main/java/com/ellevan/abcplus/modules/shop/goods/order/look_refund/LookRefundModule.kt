/*
 * Gives Dagger the view instance that the activity builds, so LookRefundPresenter's @Inject
 * constructor can receive it.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import dagger.Module
import dagger.Provides

@Module
class LookRefundModule(private val mView: LookRefundContract.View)  {

    @Provides
    fun provideView(): LookRefundContract.View {
        return mView
    }
}
