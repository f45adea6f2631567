/*
 * Fragment-scoped Dagger component that injects ShoppingCartOrderActivity from AppComponent's
 * bindings plus ShoppingCartOrderPresenterModule; the activity builds it in componentInject.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(ShoppingCartOrderPresenterModule::class)])
interface ShoppingCartOrderComponent: InjectComponent<ShoppingCartOrderActivity> {

}
