/*
 * Validates a reward, sends it through BaseRewardRepository and, on success, lowers the cached
 * coins sum and tells the view to close. The subscription is kept in mRewardSub and also
 * registered with addSubscribe, so canclePay() can stop this one request when the fragment's view
 * is destroyed.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;

import java.util.Locale;

import javax.inject.Inject;

import rx.Subscription;

/**
 * 打赏: pays coins for a feed, news item, answer, post or user; the server refuses past the balance.
 */
public class RewardPresenter extends AppBasePresenter<RewardContract.View> implements RewardContract.Presenter {

    @Inject
    public BaseRewardRepository mBaseRewardRepository;

    /**
     * Holds the latest reward request and is replaced on each reward() call.
     */
    public Subscription mRewardSub;

    @Inject
    public RewardPresenter(RewardContract.View rootView) {
        super(rootView);
    }

    @Override
    public void reward(double amount, RewardType val, long targetId, String remark) {
        // Nothing is sent when handleTouristControl() returns true.
        if (handleTouristControl()) {
            return;
        }
        // Rounds to whole coins: 4.6 gives 5, while 0.4 gives 0 and is rejected.
        long coins = Math.round(amount);
        if (coins <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_right_amount));
            return;
        }
        mRootView.setSureBtEnable(false);
        // The type sent is the enum name in lower case, so DYNAMIC becomes "dynamic". Locale.ROOT
        // keeps that lowercasing the same in every device locale.
        mRewardSub = mBaseRewardRepository.reward(val.name().toLowerCase(Locale.ROOT), targetId, coins, remark)
                .doAfterTerminate(() -> {
                    if (mRootView != null) {
                        mRootView.setSureBtEnable(true);
                    }
                })
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Lowered before rewardSuccess() finishes the activity.
                        AppApplication.addCurrencySum((int) -coins);
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.reward_success));
                        mRootView.rewardSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                    }
                });
        addSubscribe(mRewardSub);
    }

    @Override
    public void canclePay() {
        // Does nothing when no request was made or when it has already ended.
        if (mRewardSub != null && !mRewardSub.isUnsubscribed()) {
            mRewardSub.unsubscribe();
        }
    }
}
