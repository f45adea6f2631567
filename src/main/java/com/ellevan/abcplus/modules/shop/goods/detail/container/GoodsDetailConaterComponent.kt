/*
 * Dagger component for the goods detail container: it injects GoodsDetailActivity through
 * InjectComponent and GoodsSnapshotActivity through its own method, with bindings from
 * AppComponent and the presenter module.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotActivity
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [GoodsDetailContaerPresenterModule::class])
interface GoodsDetailConaterComponent : InjectComponent<GoodsDetailActivity> {
    fun inject(injectData: GoodsSnapshotActivity)
}
