package com.ellevan.abcplus.modules.login.bind;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 绑定手机号：获取验证码后提交手机号与验证码。
 */
public interface BindPhoneContract {
    interface View extends IBaseView<Presenter> {
        void setVertifyCodeBtEnabled(boolean isEnable);

        void setVertifyCodeBtText(String text);

        void setVertifyCodeLoading(boolean isLoading);

        void setSureBtLoading(boolean isLoading);

        void showErrorTips(String message);

        void bindSuccess();
    }

    interface Presenter extends IBasePresenter {
        void getVertifyCode(String phone);

        void bindPhone(String phone, String vertifyCode);
    }
}
