/*
 * Dagger component for the appeal-refusal screen, in fragment scope, taking app-wide bindings from
 * AppComponent and the view from LookAppealRefusedModule.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [LookAppealRefusedModule::class])
interface LookAppealRefusedComponent : InjectComponent<LookAppealRefusedActivity?> {
}
