/*
 * Dagger component that builds the list presenter's graph from AppComponent and
 * LogisticListPresenterModule; LogisticListFragment.onCreate builds it and injects itself.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [LogisticListPresenterModule::class])
interface LogisticListPresenterComponent : InjectComponent<LogisticListFragment?> {

}
