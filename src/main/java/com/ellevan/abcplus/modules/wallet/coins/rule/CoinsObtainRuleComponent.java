/*
 * Dagger component for the coins-rule screen, scoped per fragment, that adds
 * CoinsObtainRulePresenterModule's bindings to those of the app-wide AppComponent.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = CoinsObtainRulePresenterModule.class, dependencies = AppComponent.class)
public interface CoinsObtainRuleComponent extends InjectComponent<CoinsObtainRuleActivity> {
    void inject(CoinsObtainRuleFragment coinsObtainRuleFragment);
}
