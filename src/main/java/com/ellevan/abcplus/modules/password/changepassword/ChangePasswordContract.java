/*
 * Pairs the change-password view with its presenter: the view gets a callback when the change
 * finishes, and the presenter takes the old password, the new password and the confirmation.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface ChangePasswordContract {

    interface View extends IBaseView<Presenter> {

        // 密码修改完成回调
        void finsh();

    }

    interface Presenter extends IBasePresenter {

        /**
         * 修改密码
         */
        void changePassword(String oldPassword, String newPassword, String sureNewPassword);
    }


}
