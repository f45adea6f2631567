/*
 * Dagger component, in fragment scope, that injects GoodsOrderMsgListFragment using AppComponent's
 * bindings plus the view from GoodsOrderMsgListPresenterModule.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(GoodsOrderMsgListPresenterModule::class)])
interface GoodsOrderMsgListPresenterComponent:InjectComponent<GoodsOrderMsgListFragment>
