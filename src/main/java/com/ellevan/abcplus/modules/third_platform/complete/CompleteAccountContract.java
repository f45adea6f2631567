/*
 * Declares the two roles for finishing sign-up after a third-party login. The view shows progress,
 * the result and error text, and the presenter takes the third-party info together with a chosen
 * user name.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 第三方登录后的新账号：填用户名完成注册。
 */
public interface CompleteAccountContract {
    interface View extends IBaseView<Presenter> {
        void setLogining();

        void setLoginState(boolean isSuccess);

        void showErrorTips(String msg);
    }

    interface Presenter extends IBasePresenter {
        void checkUserOrRegisterUser(ThridInfoBean thridInfoBean, String name);
    }
}
