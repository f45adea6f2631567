/*
 * Checks a pin request and sends it to the server. It tests, in this order, the tourist check, a
 * positive amount and day count, and a total within the locally held coin balance. On success the
 * cost is taken off the local balance and the view is told to close. Server failures show the
 * server's own message.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.StickTopRepsotory;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

public class StickTopPresenter extends AppBasePresenter<StickTopContract.View> implements StickTopContract.Presenter {

    @Inject
    public CommentRepository mCommentRepository;

    @Inject
    public StickTopRepsotory mStickTopRepsotory;

    @Inject
    public DynamicCommentBeanGreenDaoImpl mDynamicCommentBeanGreenDao;

    @Inject
    public StickTopPresenter(StickTopContract.View rootView) {
        super(rootView);
    }

    @Override
    public long getBalance() {
        // The balance is the app-wide coin sum, which onSuccess lowers after each pin.
        return AppApplication.getCurrencySum();
    }

    @Override
    public void stickTop(long amount, int days) {
        // When this check returns true, nothing is validated or sent.
        if (handleTouristControl()) {
            return;
        }
        if (amount <= 0 || days <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.sticktop_input_amount));
            return;
        }
        // For example, 20 a day for 5 days costs 100. That is refused with a balance of 80 but
        // allowed with exactly 100, since only a larger total is refused.
        if (amount * days > getBalance()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.sticktop_not_enough, getGoldName()));
            return;
        }
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.sticktop_paying));
        // The view's ids are read at send time; a null comment id pins the dynamic itself.
        addSubscribe(mStickTopRepsotory.stickTop(mRootView.getSourceId(), mRootView.getCommentId(), amount, days)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Applies the same charge to the local sum so the balance drops without a
                        // reload.
                        AppApplication.addCurrencySum((int) (-amount * days));
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.sticktop_success));
                        mRootView.stickTopSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // Unexpected errors go to the base presenter's shared handling instead of
                        // a message from here.
                        handleError(throwable);
                    }
                }));
    }
}
