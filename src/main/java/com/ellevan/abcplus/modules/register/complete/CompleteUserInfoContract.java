/*
 * Splits profile completion between view and presenter. The view locks and unlocks its save
 * button, leaves for the home screen, shows an error line and lists tags. The presenter saves the
 * entered info, checks a username and loads the current user's tags.
 */
package com.ellevan.abcplus.modules.register.complete;

import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * 注册后完善资料：用户名（及头像）与标签。
 */
public interface CompleteUserInfoContract {
    interface View extends IBaseView<Presenter> {
        void setLogining();

        void abortLogining();

        void loginSuccess();

        void showErrorTips(String message);

        void updateTags(List<UserTagBean> tags);
    }

    interface Presenter extends IBasePresenter {
        void changUserInfo(UpdateUserInfoTaskParams params);

        /** 用户名不合规时显示提示并返回 true */
        boolean checkUsername(String username);

        void getCurrentUserTags();
    }
}
