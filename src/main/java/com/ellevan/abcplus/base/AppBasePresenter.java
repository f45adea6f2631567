package com.ellevan.abcplus.base;

import com.ellevan.abcplus.R;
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
import com.evratix.common.utils.ConvertUtils;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import retrofit2.HttpException;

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

    /**
     * A request failed: the server's message shows for an HTTP error, the network tip for any
     * other (no network, an answer that could not be read).
     */
    public void handleError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            mRootView.showSnackErrorMessage(BaseSubscribeForV2.readMessage((HttpException) throwable));
        } else {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
        }
    }

    /** The server refused the purchase because the user has too few points: its message is "integration_check". */
    public boolean isIntegrationCheckError(Throwable throwable) {
        return throwable != null && ("integration_check".equals(throwable.getMessage())
                || (throwable instanceof HttpException
                && "integration_check".equals(BaseSubscribeForV2.readMessage((HttpException) throwable))));
    }

    /**
     * HTTP errors that every screen handles alike, before the screen reads the body itself. A 401
     * means the session is over: the session is dropped, the message shows and the login screen
     * opens (true). Other codes are left to the caller (false).
     */
    public boolean handleHttpError(int code, String body) {
        if (code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return false;
        }
        getAuthRepository().clearAuthBean(false);
        mRootView.showSnackErrorMessage(ConvertUtils.praseErrorMessage(body));
        TSTouristUtils.handleActivityTourist(true);
        return true;
    }

    /** Coins as money in fen, rounded to whole fen: the site sells getGoldRatio coins for one yuan. */
    @Override
    public long currency2Fen(long currency) {
        return Math.round(currency * 100d / SystemRepository.getGoldRatio(mContext));
    }
}
