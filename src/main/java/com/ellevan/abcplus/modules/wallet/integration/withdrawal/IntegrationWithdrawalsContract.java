package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Coins withdrawal: an amount within the balance; the server refuses more.
 */
public interface IntegrationWithdrawalsContract {

    interface View extends IBaseView<Presenter> {
        void withdrawSuccess();

        void setSureBtEnable(boolean enable);
    }

    interface Presenter extends IBaseTouristPresenter {
        long getBalance();

        void withdraw(long amount, String account);
    }
}
