/*
 * Fragment-scoped Dagger component that adds GoodsOrderPresenterModule bindings on top of
 * AppComponent and injects GoodsOrderActivity.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(modules = [(GoodsOrderPresenterModule::class)], dependencies = [(AppComponent::class)])
interface GoodsOrderComponent : InjectComponent<GoodsOrderActivity>
