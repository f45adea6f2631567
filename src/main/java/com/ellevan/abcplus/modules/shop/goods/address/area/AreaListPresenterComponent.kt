package com.ellevan.abcplus.modules.shop.goods.address.area

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

/**
 * 生成的 Dagger 类名为 DaggerAreaListPresenterComponent
 */
@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(AreaListPresenterModule::class))
interface AreaListPresenterComponent : InjectComponent<AreaListFragment>
