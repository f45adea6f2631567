/*
 * Dagger module that offers the view given to its constructor as LogisticListContract.View.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import dagger.Module
import dagger.Provides

@Module
class LogisticListPresenterModule(private val view: LogisticListContract.View) {

    @Provides
    fun provideView(): LogisticListContract.View {
        return view
    }
}
