/*
 * Dagger component, scoped per fragment, that combines AppComponent with
 * IntegrationDetailPresenterModule so IntegrationDetailListFragment can receive its presenter.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = IntegrationDetailPresenterModule.class, dependencies = AppComponent.class)
public interface IntegrationDetailComponent extends InjectComponent<IntegrationDetailListFragment> {
}
