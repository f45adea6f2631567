/*
 * Runs password recovery in two steps: getVertifyCode asks the server to send a code to a phone or
 * email, then findPassword submits that code with the new password. Each step checks its input
 * first, sends its request on the IO scheduler and answers the view on the main thread. A sent
 * code starts a 60-second countdown that keeps the send button disabled. mTimer is the only state
 * kept between calls, and onDestroy cancels it.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentScoped
public class FindPasswordPresenter extends AppBasePresenter<FindPasswordContract.View>
        implements FindPasswordContract.Presenter {

    /**
     * Length of the resend lockout; startTimer turns it into 60 × 1000L = 60,000 ms, ticking once
     * per second.
     */
    public static final int COUNT_DOWN_SECONDS = 60;

    @Inject
    public PasswordRepository mPasswordRepository;

    private CountDownTimer mTimer;

    @Inject
    public FindPasswordPresenter(FindPasswordContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getVertifyCode(String phone, String email) {
        // Either contact is enough; the request is skipped and a message shown only when both are
        // null or empty.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            mRootView.showMessage(mContext.getString(R.string.start_phone_invalid));
            return;
        }
        // The button is disabled before the request so repeated taps send one code; only a failure
        // or the end of the countdown enables it again.
        mRootView.setSendVertifyCodeEnabled(false);
        mRootView.showVertifyLoading(true);
        // Built on each call from the application component's service manager, unlike the injected
        // mPasswordRepository.
        addSubscrebe(new VertifyCodeRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())
                .getMemberVertifyCode(phone, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mRootView.showVertifyLoading(false);
                        startTimer();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showVertifyLoading(false);
                        mRootView.setSendVertifyCodeEnabled(true);
                        mRootView.showMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // Network errors reuse the failure path with code 0, so the button is
                        // enabled again and a generic message is shown.
                        onFailure(mContext.getString(R.string.err_net_not_work), 0);
                    }
                }));
    }

    private void startTimer() {
        mTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: with 42,700 ms remaining the text shows
                // 42.
                mRootView.setSendVertifyCodeText(mContext.getString(R.string.start_seconds_format, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mRootView.setSendVertifyCodeText(mContext.getString(R.string.start_send_code));
                mRootView.setSendVertifyCodeEnabled(true);
            }
        }.start();
    }

    /**
     * 验证码不能为空，新密码不少于 6 位；服务器返回的错误原样显示。
     */
    @Override
    public void findPassword(String phone, String email, String vertifyCode, String password) {
        // The code is checked before the password length, so an empty code is reported even when
        // the password is also too short.
        if (TextUtils.isEmpty(vertifyCode)) {
            mRootView.showMessage(mContext.getString(R.string.start_code_empty));
            return;
        }
        // The minimum comes from an integer resource, so changing it there changes this check; a
        // shorter password never reaches the server.
        if (password.length() < mContext.getResources().getInteger(R.integer.password_min_length)) {
            mRootView.showMessage(mContext.getString(R.string.new_password_toast_hint));
            return;
        }
        mRootView.setSureLoading(true);
        addSubscrebe(mPasswordRepository.findPasswordV2(phone, email, vertifyCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mRootView.setSureLoading(false);
                        mRootView.findPasswordSuccess();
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
        // The timer is cancelled before super so the countdown stops calling the view once the
        // screen is gone; it is null if no code was ever sent.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
