/*
 * Declares the Dagger graph that injects CompanyListFragment, drawing on the app component and the
 * view module.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(CompanyListPresenterModule::class))
interface CompanyListPresenterComponent : InjectComponent<CompanyListFragment> {

}
