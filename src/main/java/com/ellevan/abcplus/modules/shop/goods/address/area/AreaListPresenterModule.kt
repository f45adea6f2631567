/*
 * Supplies the fragment passed to the constructor as the View that the presenter's constructor
 * injects.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import dagger.Module
import dagger.Provides

@Module
class AreaListPresenterModule(private val mView: AreaListContract.View) {

    @Provides
    fun provideView(): AreaListContract.View {
        return mView
    }
}
