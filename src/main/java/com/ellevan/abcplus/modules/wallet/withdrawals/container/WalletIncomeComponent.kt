/*
 * Dagger component, scoped per fragment, that injects WalletIncomeBilllistFragment using
 * AppComponent's bindings and the view from WalletIncomeModule.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [WalletIncomeModule::class])
interface WalletIncomeComponent : InjectComponent<WalletIncomeBilllistFragment?>
