package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

/**
 * Fragment-scoped Dagger component that combines AppComponent bindings with
 * EditGoodsDetailPresenterModule and injects into EditGoodsDetailActivity.
 */
@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [(EditGoodsDetailPresenterModule::class)])
interface EditGoodsDetailPresenterComponent : InjectComponent<EditGoodsDetailActivity?>
