/*
 * A fragment-scoped Dagger component that injects GoodsListFragment from GoodsListPresenterModule
 * and from the objects AppComponent exposes.
 */
package com.ellevan.abcplus.modules.shop.goods.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(modules = [GoodsListPresenterModule::class], dependencies = [AppComponent::class])
interface GoodsListPresenterComponent : InjectComponent<GoodsListFragment?> {
}
