/*
 * Sends a wallet recharge order with the amount and pay type the fragment gives. The pay button is
 * disabled while the request runs and turned back on when it ends, on success or error. Unlike the
 * coins recharge presenter, it does not refresh any balance afterwards.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import javax.inject.Inject;

/**
 * Places a recharge order. Alipay and WeChat Pay are stood in for and answer unpaid, so the order
 * stays unpaid and the balance does not move.
 */
public class RechargePresenter extends AppBasePresenter<RechargeContract.View> implements RechargeContract.Presenter {

    @Inject
    public BackgroundRequestTaskBeanGreenDaoImpl mBackgroundRequestTaskBeanGreenDao;

    @Inject
    public BillRepository mBillRepository;

    @Inject
    public RechargePresenter(RechargeContract.View rootView) {
        super(rootView);
    }

    @Override
    public void recharge(long amount, String payType) {
        // Amounts of 0 or less get an error snack and never reach BillRepository.
        if (amount <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_right_amount));
            return;
        }
        mRootView.setSureBtEnable(false);
        addSubscribe(mBillRepository.recharge(amount, payType)
                .doAfterTerminate(() -> {
                    // Re-enables the button after success or error alike. mRootView may be null by
                    // then, hence the check.
                    if (mRootView != null) {
                        mRootView.setSureBtEnable(true);
                    }
                })
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Only a warning is shown. No balance is changed or re-read here.
                        mRootView.showSnackWarningMessage(mContext.getString(R.string.recharge_unpaid));
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // Exceptions show a fixed no-network message rather than the throwable's
                        // text.
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                    }
                }));
    }
}
