/*
 * Runs the two network steps of binding: requesting a verification code and submitting it. Both
 * requests run on the io scheduler and report back to the view on the main thread. A sent code
 * starts a countdown that relabels the send button every second and re-enables it at the end. A
 * successful bind writes the new phone or email into the stored login user and saves it. The timer
 * is kept in a field so that onDestroy can cancel it.
 */
package com.ellevan.abcplus.modules.settings.bind;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountBindPresenter extends AppBasePresenter<AccountBindContract.View>
        implements AccountBindContract.Presenter {

    /**
     * Length, in seconds, of the lock on resending after a code is sent.
     */
    public static final int COUNT_DOWN_SECONDS = 60;

    private CountDownTimer mTimer;

    @Inject
    public AccountBindPresenter(AccountBindContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getVerifyCode(String phone, String email) {
        // The request is rejected only when both values are empty; neither value is checked for
        // format here.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            mRootView.showMessage(mContext.getString(R.string.start_phone_invalid));
            return;
        }
        // The button stays disabled until the countdown finishes or the request fails, so a second
        // request cannot start in the meantime.
        mRootView.setSendVerifyCodeEnabled(false);
        mRootView.showVerifyLoading(true);
        addSubscrebe(new VertifyCodeRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())
                .getNonMemberVertifyCode(phone, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mRootView.showVerifyLoading(false);
                        // COUNT_DOWN_SECONDS * 1000L gives 60000 ms with a tick every 1000 ms.
                        // Each tick shows the whole seconds left, so 42500 ms shows as 42 because
                        // the division truncates.
                        mTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mRootView.setSendVerifyCodeText(mContext.getString(R.string.start_seconds_format, millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                mRootView.setSendVerifyCodeText(mContext.getString(R.string.start_send_code));
                                mRootView.setSendVerifyCodeEnabled(true);
                            }
                        }.start();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showVerifyLoading(false);
                        mRootView.setSendVerifyCodeEnabled(true);
                        mRootView.showMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // Transport errors are handled like server failures, with the
                        // network-error text and code 0, so the button is re-enabled in both
                        // cases.
                        onFailure(mContext.getString(R.string.err_net_not_work), 0);
                    }
                }));
    }

    /**
     * 成功后把新手机号或邮箱写进当前登录用户并保存。
     */
    @Override
    public void bind(String phone, String email, String verifyCode) {
        // Only the code is checked here; phone and email arrive exactly as the fragment passed
        // them.
        if (TextUtils.isEmpty(verifyCode)) {
            mRootView.showMessage(mContext.getString(R.string.start_code_empty));
            return;
        }
        mRootView.setSureLoading(true);
        addSubscrebe(AppApplication.getAppInstance().getUserInfoRepository().bindPhoneOrEmail(phone, email, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        UserInfoBean user = getAuthRepository().getAuthBean().getUser();
                        // A non-null phone marks phone mode, matching the null the fragment passes
                        // for the unused field. An empty phone string still counts as phone mode.
                        if (phone != null) {
                            user.setPhone(phone);
                        } else {
                            user.setEmail(email);
                        }
                        // Persists the edited user through the repository before the view is told
                        // of success.
                        getAuthRepository().saveAuthBean(getAuthRepository().getAuthBean(), false);
                        mRootView.setSureLoading(false);
                        mRootView.bindSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.setSureLoading(false);
                        mRootView.showMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onFailure(mContext.getString(R.string.err_net_not_work), 0);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // The timer exists only after a code was sent. Cancelling it stops ticks from reaching the
        // view once the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
