/*
 * Checks a withdrawal amount, sends it through BillRepository and keeps the cached coins sum in
 * step. The confirm button is disabled during the request. The failure and exception handlers turn
 * it back on themselves, while on success the view's withdrawSuccess() does so.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import javax.inject.Inject;

/**
 * Sends a coins withdrawal; the server takes the coins at once or refuses past the balance.
 */
public class IntegrationWithdrawalsPresenter extends AppBasePresenter<IntegrationWithdrawalsContract.View>
        implements IntegrationWithdrawalsContract.Presenter {

    @Inject
    public BillRepository mBillRepository;

    @Inject
    public IntegrationWithdrawalsPresenter(IntegrationWithdrawalsContract.View rootView) {
        super(rootView);
    }

    @Override
    public long getBalance() {
        // Returns the cached app-wide sum, not a fresh value from the server.
        return AppApplication.getCurrencySum();
    }

    @Override
    public void withdraw(long amount, String account) {
        // Amounts of 0 or less get an error and no request. This includes the 0 the fragment sends
        // for input it cannot use.
        if (amount <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_right_amount));
            return;
        }
        mRootView.setSureBtEnable(false);
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.withdraw_ing));
        addSubscribe(mBillRepository.withdraw(amount, account)
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The sum is lowered before withdrawSuccess() so that the view reads the
                        // new value.
                        AppApplication.addCurrencySum((int) -amount);
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.withdraw_success));
                        mRootView.withdrawSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                        // There is no doAfterTerminate here, so each error path re-enables the
                        // button itself.
                        mRootView.setSureBtEnable(true);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                        mRootView.setSureBtEnable(true);
                    }
                }));
    }
}
