/*
 * Declares the fragment-scoped Dagger component for the withdrawals detail fragment, fed by its
 * presenter module and by AppComponent for app-wide objects.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = WithdrawalsDetailPresenterModule.class, dependencies = AppComponent.class)
public interface WithdrawalsDetailComponent extends InjectComponent<WithdrawalsDetailFragment> {
}
