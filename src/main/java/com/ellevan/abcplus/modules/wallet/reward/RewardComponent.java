/*
 * Declares the reward screen's component, which depends on AppComponent, uses
 * RewardPresenterModule and injects only RewardActivity.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = {RewardPresenterModule.class})
public interface RewardComponent extends InjectComponent<RewardActivity> {
}
