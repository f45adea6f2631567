/*
 * Dagger component that builds one address screen's presenter from the app component and the view
 * module, then injects the activity.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [AddGoodsAddressPresenterModule::class])
interface AddGoodsAddressPresenterComponent : InjectComponent<AddGoodsAddressActivity?>
