package com.ellevan.abcplus.modules.login.bind;

import android.os.CountDownTimer;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;

import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhonePresenter extends AppBasePresenter<BindPhoneContract.View>
        implements BindPhoneContract.Presenter {

    public static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    public static final int COUNT_DOWN_SECONDS = 60;

    @Inject
    VertifyCodeRepository mVertifyCodeRepository;

    private CountDownTimer mTimer;

    @Inject
    public BindPhonePresenter(BindPhoneContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getVertifyCode(String phone) {
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            mRootView.showErrorTips(mContext.getString(R.string.start_phone_invalid));
            return;
        }
        mRootView.setVertifyCodeBtEnabled(false);
        mRootView.setVertifyCodeLoading(true);
        addSubscrebe(mVertifyCodeRepository.getNonMemberVertifyCode(phone, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mRootView.setVertifyCodeLoading(false);
                        startTimer();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.setVertifyCodeLoading(false);
                        mRootView.setVertifyCodeBtEnabled(true);
                        mRootView.showErrorTips(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onFailure(mContext.getString(R.string.err_net_not_work), 0);
                    }
                }));
    }

    private void startTimer() {
        mTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRootView.setVertifyCodeBtText(mContext.getString(R.string.start_seconds_format, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mRootView.setVertifyCodeBtText(mContext.getString(R.string.start_send_code));
                mRootView.setVertifyCodeBtEnabled(true);
            }
        }.start();
    }

    /**
     * 绑定成功后把手机号写进当前登录的用户并保存，随后由界面进入主页。
     */
    @Override
    public void bindPhone(String phone, String vertifyCode) {
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            mRootView.showErrorTips(mContext.getString(R.string.start_phone_invalid));
            return;
        }
        if (vertifyCode.isEmpty()) {
            mRootView.showErrorTips(mContext.getString(R.string.start_code_empty));
            return;
        }
        mRootView.setSureBtLoading(true);
        addSubscrebe(AppApplication.getAppInstance().getUserInfoRepository().bindPhoneOrEmail(phone, null, vertifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        UserInfoBean user = getAuthRepository().getAuthBean().getUser();
                        user.setPhone(phone);
                        getAuthRepository().saveAuthBean(getAuthRepository().getAuthBean(), false);
                        mRootView.setSureBtLoading(false);
                        mRootView.bindSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.setSureBtLoading(false);
                        mRootView.showErrorTips(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        onFailure(mContext.getString(R.string.err_net_not_work), 0);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
