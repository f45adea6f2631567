/*
 * Dagger component for the order detail screen, built from AppComponent and
 * OrderDetailPresenterModule, which injects OrderDetailActivity.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [OrderDetailPresenterModule::class])
interface OrderDetailPresenterComponent : InjectComponent<OrderDetailActivity>
