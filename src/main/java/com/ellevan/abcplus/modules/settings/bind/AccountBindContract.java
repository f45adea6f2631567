/*
 * Links the binding form to its presenter. The presenter requests a code and submits the bind, and
 * it drives the view's send-code button, the loading states of both buttons and the exit on
 * success.
 */
package com.ellevan.abcplus.modules.settings.bind;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 绑定手机号或邮箱：收验证码后提交。
 */
public interface AccountBindContract {
    interface View extends IBaseView<Presenter> {
        void setSendVerifyCodeEnabled(boolean isEnable);

        void setSendVerifyCodeText(String text);

        void showVerifyLoading(boolean isLoading);

        void setSureLoading(boolean isLoading);

        void bindSuccess();
    }

    interface Presenter extends IBasePresenter {
        /** phone 与 email 二选一，另一个为 null */
        void getVerifyCode(String phone, String email);

        void bind(String phone, String email, String verifyCode);
    }
}
