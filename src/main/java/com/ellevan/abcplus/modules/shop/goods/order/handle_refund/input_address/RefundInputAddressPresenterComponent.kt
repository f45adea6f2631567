/*
 * Dagger component that injects RefundInputAddressActivity under the FragmentScoped scope the
 * presenter also uses. It takes app-wide bindings from AppComponent and the view from
 * RefundInputAddressPresenterModule.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(
        dependencies = [AppComponent::class],
        modules = [RefundInputAddressPresenterModule::class]
)
interface RefundInputAddressPresenterComponent : InjectComponent<RefundInputAddressActivity>
