package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 提现: an amount within the balance to an account; the server refuses more.
 */
public interface WithdrawalsContract {

    interface View extends IBaseView<Presenter> {
        void withdrawSuccess();

        void setSureBtEnable(boolean enable);
    }

    interface Presenter extends IBaseTouristPresenter {
        void withdraw(long amount, String account);
    }
}
