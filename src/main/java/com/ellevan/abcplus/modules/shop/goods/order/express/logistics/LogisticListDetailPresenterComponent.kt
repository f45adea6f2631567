/*
 * Dagger component that builds the detail presenter's graph from AppComponent and the module
 * supplying the view, then injects LogisticListDetailFragment within one fragment scope.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(LogisticListDetailPresenterModule::class)])
interface LogisticListDetailPresenterComponent : InjectComponent<LogisticListDetailFragment>
