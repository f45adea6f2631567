/*
 * Dagger module that supplies the instance passed to its constructor as the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import dagger.Module
import dagger.Provides

@Module
class ContactPlatformContractModule(@JvmField val mView: ContactPlatformContract.View) {

    @Provides
    fun provideView(): ContactPlatformContract.View {
        return mView
    }

}
