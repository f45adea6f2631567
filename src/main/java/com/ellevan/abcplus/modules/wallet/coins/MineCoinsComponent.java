/*
 * Fragment-scoped component that injects a CoinsFragment, taking the view from
 * MineCoinsPresenterModule and app-wide services from AppComponent.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = {MineCoinsPresenterModule.class}, dependencies = {AppComponent.class})
public interface MineCoinsComponent extends InjectComponent<CoinsFragment> {
}
