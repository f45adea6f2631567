/*
 * Dagger component, scoped per fragment, that combines AppComponent with
 * IntegrationRechargePresenterModule to inject IntegrationRechargeActivity.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = IntegrationRechargePresenterModule.class, dependencies = AppComponent.class)
public interface IntegrationRechargeComponent extends InjectComponent<IntegrationRechargeActivity> {
}
