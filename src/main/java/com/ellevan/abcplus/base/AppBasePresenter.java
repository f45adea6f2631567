package com.ellevan.abcplus.base;

import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.utils.TSTouristUtils;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.common.mvp.BasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import javax.inject.Inject;

/**
 * The app's presenters: a BasePresenter that also holds the BaseDynamicRepository, reaches the
 * session and the signed-in user through AppApplication, and keeps visitors (tourists) out of the
 * actions that need an account.
 */
public class AppBasePresenter<V extends IBaseView> extends BasePresenter<V> implements IBaseTouristPresenter {

    @Inject
    public BaseDynamicRepository mBaseDynamicRepository;

    public AppBasePresenter(V rootView) {
        super(rootView);
    }

    public BaseDynamicRepository getBaseDynamicRepository() {
        return mBaseDynamicRepository;
    }

    public AuthRepository getAuthRepository() {
        return AppApplication.getAppInstance().getAuthRepository();
    }

    public UserInfoRepository getUserInfoRepository() {
        return AppApplication.getAppInstance().getUserInfoRepository();
    }

    public UserInfoBeanGreenDaoImpl getUserInfoBeanGreenDao() {
        return getAuthRepository().getUserInfoBeanGreenDao();
    }

    public boolean isLogin() {
        return getAuthRepository().isLogin();
    }

    @Override
    public boolean isTourist() {
        return getAuthRepository().isTourist();
    }

    /** Whether a visitor may do what this presenter does; most may not. */
    public boolean isTouristAllowed() {
        return false;
    }

    /** A visitor is sent to the login screen, and the action stops (true). */
    @Override
    public boolean handleTouristControl() {
        if (isTouristAllowed()) {
            return false;
        }
        return TSTouristUtils.handleActivityTourist(true);
    }

    @Override
    public SystemConfigBean getSystemConfigBean() {
        return SystemRepository.getSystemConfigBean(mContext);
    }

    @Override
    public String getGoldName() {
        return SystemRepository.getGoldName(mContext);
    }

    /** Coins as money in fen: the site sells getGoldRatio coins for one yuan. */
    @Override
    public double currency2Fen(long currency) {
        return currency * 100d / SystemRepository.getGoldRatio(mContext);
    }
}
