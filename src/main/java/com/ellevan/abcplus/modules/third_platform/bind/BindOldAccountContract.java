/*
 * Pairs the view and presenter for binding a third-party login to an existing phone-and-password
 * account. The presenter calls setLogining, then setLoginState, and also showErrorTips when the
 * request fails.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface BindOldAccountContract {
    interface View extends IBaseView<Presenter> {
        void  setLogining();

        void  setLoginState(boolean isSuccess);

        void showErrorTips(String msg);
    }

    interface Presenter extends IBasePresenter {

        void bindAccount(ThridInfoBean thridInfoBean,String account,String password);
    }
}
