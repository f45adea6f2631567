package com.ellevan.abcplus.modules.password.findpassword;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 找回密码：手机号或邮箱收验证码，再设新密码。
 */
public interface FindPasswordContract {
    interface View extends IBaseView<Presenter> {
        void setSendVertifyCodeEnabled(boolean isEnable);

        void setSendVertifyCodeText(String text);

        void showVertifyLoading(boolean isLoading);

        void setSureLoading(boolean isLoading);

        void findPasswordSuccess();
    }

    interface Presenter extends IBasePresenter {
        /** phone 与 email 二选一，另一个为 null */
        void getVertifyCode(String phone, String email);

        void findPassword(String phone, String email, String vertifyCode, String password);
    }
}
