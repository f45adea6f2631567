/*
 * Holds the screen's LookReturnContract.View and supplies it to whatever in the Dagger graph
 * requests it.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import dagger.Module
import dagger.Provides

@Module
class LookReturnModule(mView: LookReturnContract.View) {
    private val view: LookReturnContract.View

    init {
        view = mView
    }

    @Provides
    fun provideView(): LookReturnContract.View = view

}
