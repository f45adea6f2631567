/*
 * Dagger component for the address list screen; it builds the presenter from this module's view
 * and AppComponent's dependencies, then injects the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(modules = [GoodsAddressListPresenterModule::class], dependencies = [AppComponent::class])
interface GoodsAddressListPresenterComponent : InjectComponent<GoodsAddressListFragment> {

}
