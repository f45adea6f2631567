/*
 * Activity that hosts WithdrawalsContainerFragment as its only fragment. componentInject is empty,
 * so nothing is injected at the activity level.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import com.ellevan.abcplus.modules.wallet.withdrawals.WithDrawalsPresenter
import com.evratix.baseproject.base.TSActivity

class WithdrawalsContainerActivity  : TSActivity<WithDrawalsPresenter, WithdrawalsContainerFragment>(){

    override fun componentInject() {

    }

    override fun getFragment() = WithdrawalsContainerFragment()

}
