/*
 * Dagger module that supplies the view passed to its constructor wherever
 * LogisticListDetailContract.View is injected, such as the presenter's constructor.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import dagger.Module
import dagger.Provides

@Module
class LogisticListDetailPresenterModule(private val view: LogisticListDetailContract.View) {

    @Provides
    fun provideView(): LogisticListDetailContract.View {
        return view
    }
}
