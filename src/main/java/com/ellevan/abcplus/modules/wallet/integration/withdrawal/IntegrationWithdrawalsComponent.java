/*
 * Dagger component for the withdrawal screen, scoped with FragmentScoped. It combines
 * IntegrationWithdrawalsPresenterModule with the bindings AppComponent exposes in order to inject
 * IntegrationWithdrawalsActivity.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = IntegrationWithdrawalsPresenterModule.class, dependencies = AppComponent.class)
public interface IntegrationWithdrawalsComponent extends InjectComponent<IntegrationWithdrawalsActivity> {
}
