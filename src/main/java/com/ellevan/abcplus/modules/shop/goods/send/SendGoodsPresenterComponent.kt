/*
 * A Dagger component at fragment scope for the goods-sending screen. It takes shared bindings from
 * AppComponent and the view from SendGoodsPresenterModule.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [SendGoodsPresenterModule::class])
interface SendGoodsPresenterComponent : InjectComponent<SendGoodsActivity> {
}
