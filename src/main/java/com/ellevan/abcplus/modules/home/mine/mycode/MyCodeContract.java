package com.ellevan.abcplus.modules.home.mine.mycode;

import android.graphics.Bitmap;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * 我的二维码。
 */
public interface MyCodeContract {

    interface View extends IBaseView<Presenter> {
        /** The user whose code is shown, with the code's picture. */
        void setMyCode(UserInfoBean user, Bitmap code);
    }

    interface Presenter extends IBaseTouristPresenter {
        /** Builds the current user's code; with no logged-in user nothing is shown. */
        void createMyCode(int sizePx);
    }
}
