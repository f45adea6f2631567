/*
 * Pairs a list view and a list presenter over RechargeSuccessV2Bean items for the income bill
 * page. Neither adds members to its base interface.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

public interface WalletIncomeContract {

    interface View : ITSListView<RechargeSuccessV2Bean, WalletIncomeContract.Presenter> {

    }

    interface Presenter : ITSListPresenter<RechargeSuccessV2Bean>{

    }
}
