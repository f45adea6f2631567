package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

/**
 * Fragment-scoped Dagger component that combines app-wide bindings from AppComponent with the view
 * from GoodsBrandListPresenterModule, and injects them into a GoodsBrandListFragment.
 */
@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [(GoodsBrandListPresenterModule::class) ])
interface GoodsBrandListPresenterComponent : InjectComponent<GoodsBrandListFragment?>
