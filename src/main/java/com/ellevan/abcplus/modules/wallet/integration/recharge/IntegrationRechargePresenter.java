/*
 * Sends a coins recharge order for the typed amount and pay type, then refreshes the balance on
 * screen. recharge() rejects amounts of 0 or less. It disables the confirm button while
 * BillRepository handles the order and turns the button back on once the request ends, whatever
 * the outcome. On success it calls updateBalance(), which shows the cached AppApplication sum at
 * once and then replaces it with the sum from the current user's info.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;

import javax.inject.Inject;

/**
 * Places a coins recharge order. The payment services here stand in for Alipay and WeChat Pay and
 * answer unpaid, so the order stays unpaid and the balance does not move.
 */
public class IntegrationRechargePresenter extends AppBasePresenter<IntegrationRechargeContract.View>
        implements IntegrationRechargeContract.Presenter {

    /**
     * Places the recharge order. Dagger sets this field after the constructor has run.
     */
    @Inject
    public BillRepository mBillRepository;

    @Inject
    public UserInfoRepository mUserInfoRepository;

    @Inject
    public IntegrationRechargePresenter(IntegrationRechargeContract.View rootView) {
        super(rootView);
    }

    @Override
    public void recharge(long amount, String payType) {
        // Zero and negative amounts stop here with an error snack and send no request.
        if (amount <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_right_amount));
            return;
        }
        // The button stays disabled until the request ends, so a second tap cannot place a second
        // order.
        mRootView.setSureBtEnable(false);
        addSubscribe(mBillRepository.recharge(amount, payType)
                .doAfterTerminate(() -> {
                    // This runs after success or error alike. The view may already be gone by
                    // then, hence the null check.
                    if (mRootView != null) {
                        mRootView.setSureBtEnable(true);
                    }
                })
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The order is placed; the payment service answers unpaid.
                        mRootView.showSnackWarningMessage(mContext.getString(R.string.recharge_unpaid));
                        // Re-reads the balance from the server now that the order has gone
                        // through.
                        updateBalance();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // Any exception shows a fixed no-network message rather than the
                        // throwable's text.
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                    }
                }));
    }

    @Override
    public void updateBalance() {
        // Shows the locally cached sum first, so the label has a value while the user info loads.
        mRootView.updateBalance(AppApplication.getCurrencySum());
        addSubscribe(mUserInfoRepository.getCurrentLoginUserInfo()
                .subscribe(new BaseSubscribeForV2<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean data) {
                        // A user with no currency record shows 0. Only the view is updated here;
                        // the cached AppApplication sum is left as it was.
                        mRootView.updateBalance(data.getCurrency() == null ? 0 : data.getCurrency().getSum());
                    }
                }));
    }
}
