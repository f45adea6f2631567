/*
 * Dagger component, scoped to the fragment, that injects ShoppingCartFragment using AppComponent
 * dependencies and ShoppingCartModule.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [ShoppingCartModule::class])
interface ShoppingCartComponent : InjectComponent<ShoppingCartFragment>
