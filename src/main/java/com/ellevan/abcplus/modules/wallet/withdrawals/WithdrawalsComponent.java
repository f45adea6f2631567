/*
 * Dagger component for the withdrawal screen, scoped per fragment. It takes the view from its
 * module and the service manager and Application from AppComponent.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = WithdrawalsPresenterModule.class, dependencies = AppComponent.class)
public interface WithdrawalsComponent extends InjectComponent<WithdrawalsActivity> {
}
