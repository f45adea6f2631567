/*
 * Pairs the splash screen's view and presenter: the presenter's calls fetch and refresh the boot
 * advert, update feed types and check login, while the view answers with initAdvertData and
 * startActivity(Class) and exposes its host Activity for the presenter's use.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Activity;

import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * 启动引导页：开屏广告与登录检查。
 */
public interface GuideContract {

    interface View extends IBaseView<Presenter> {
        /**
         * 开屏广告数据；null 表示没有可显示的广告。
         */
        void initAdvertData(List<RealAdvertListBean> adverts);

        /**
         * 打开下一页并结束引导页；null 只结束引导页。
         */
        void startActivity(Class aClass);

        Activity getCurrentActivity();
    }

    interface Presenter extends IBasePresenter {
        void checkLogin();

        void getBootAdvert();

        void requestBootAdvert();

        void updateFeedTypesData();
    }
}
