package com.ellevan.abcplus.data.source.repository;

import android.app.Application;
import android.text.TextUtils;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.evratix.common.utils.SharePreferenceUtils;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in session. The AuthBean is kept in the preferences and mirrored on AppApplication,
 * where the request interceptors read it; signing out also empties the caches of the user's data.
 */
public class AuthRepository {

    public static final String SP_AUTH_BEAN = "sp_auth_bean";
    public static final String SP_THIRD_AUTH = "sp_third_auth";

    public UserInfoClient userInfoClient;
    public CommonClient commonClient;

    @Inject
    public Application application;
    @Inject
    public UserInfoBeanGreenDaoImpl userInfoBeanGreenDao;
    @Inject
    public DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao;
    @Inject
    public TopDynamicBeanGreenDaoImpl topDynamicBeanGreenDao;
    @Inject
    public DynamicToolBeanGreenDaoImpl dynamicToolBeanGreenDao;
    @Inject
    public DynamicCommentBeanGreenDaoImpl dynamicCommentBeanGreenDao;
    @Inject
    public HotExcluedIdGreenDaoImpl hotExcluedIdGreenDao;
    @Inject
    public FeedTypeGreenDaoImpl feedTypeGreenDao;
    @Inject
    public DigedBeanGreenDaoImpl digedBeanGreenDao;
    @Inject
    public CommentedBeanGreenDaoImpl commentedBeanGreenDao;
    @Inject
    public SystemConversationBeanGreenDaoImpl systemConversationBeanGreenDao;
    @Inject
    public RechargeSuccessBeanGreenDaoImpl rechargeSuccessBeanGreenDao;
    @Inject
    public CircleListBeanGreenDaoImpl circleListBeanGreenDao;
    @Inject
    public UserTagBeanGreenDaoImpl userTagBeanGreenDao;

    @Inject
    public AuthRepository(ServiceManager serviceManager) {
        userInfoClient = serviceManager.getUserInfoClient();
        commonClient = serviceManager.getCommonClient();
    }

    /**
     * Puts the stored session back on AppApplication at start.
     */
    public void init() {
        AppApplication.getAppInstance().setAuthBean(getAuthBean());
    }

    /**
     * The session the app holds (callers change its user and save it again), else the stored one.
     */
    public AuthBean getAuthBean() {
        AuthBean held = AppApplication.currentAuth();
        return held != null ? held : SharePreferenceUtils.getObject(application, SP_AUTH_BEAN, AuthBean.class);
    }

    /**
     * newToken marks a token just issued (login or refresh): its issue time is recorded, which
     * the token age is measured from.
     */
    public boolean saveAuthBean(AuthBean authBean, boolean newToken) {
        if (authBean == null) {
            return false;
        }
        if (newToken) {
            authBean.setToken_request_time(System.currentTimeMillis());
        }
        AppApplication.getAppInstance().setAuthBean(authBean);
        SharePreferenceUtils.saveObject(application, SP_AUTH_BEAN, authBean);
        return true;
    }

    /**
     * clearCache also empties the cached data of the user who signs out.
     */
    public void clearAuthBean(boolean clearCache) {
        AppApplication.getAppInstance().setAuthBean(null);
        SharePreferenceUtils.remove(application, SP_AUTH_BEAN);
        if (clearCache) {
            userInfoBeanGreenDao.clearTable();
            dynamicDetailBeanGreenDao.clearTable();
            topDynamicBeanGreenDao.clearTable();
            dynamicToolBeanGreenDao.clearTable();
            dynamicCommentBeanGreenDao.clearTable();
            hotExcluedIdGreenDao.clearTable();
            digedBeanGreenDao.clearTable();
            commentedBeanGreenDao.clearTable();
            systemConversationBeanGreenDao.clearTable();
            rechargeSuccessBeanGreenDao.clearTable();
            circleListBeanGreenDao.clearTable();
            userTagBeanGreenDao.clearTable();
        }
    }

    /** Forgets the third-party account the user signed in with. */
    public void clearThridAuth() {
        SharePreferenceUtils.remove(application, SP_THIRD_AUTH);
    }

    public boolean isLogin() {
        AuthBean authBean = getAuthBean();
        return authBean != null && !TextUtils.isEmpty(authBean.getToken());
    }

    /** A visitor who has not signed in. */
    public boolean isTourist() {
        return !isLogin();
    }

    /** Synchronous: the OkHttp authenticator runs it on the thread that got the 401. */
    public Call<AuthBean> refreshTokenSyn() {
        return userInfoClient.refreshToken();
    }

    /** The token of the WeChat mini program, for its share codes. */
    public Observable<MiniToken> getMiniToken() {
        return commonClient.getMiniToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The image of the mini program code that opens page with scene. */
    public Observable<ResponseBody> getMiniQR(String accessToken, String scene, String page) {
        return commonClient.getMiniQR(accessToken, scene, page)
                .subscribeOn(Schedulers.io());
    }

    public FeedTypeGreenDaoImpl getFeedTypeBeanDao() {
        return feedTypeGreenDao;
    }

    public UserTagBeanGreenDaoImpl getUserTagDao() {
        return userTagBeanGreenDao;
    }

    public DynamicDetailBeanGreenDaoImpl getDynamicDetailBeanGreenDao() {
        return dynamicDetailBeanGreenDao;
    }

    public DynamicCommentBeanGreenDaoImpl getDynamicCommentBeanGreenDao() {
        return dynamicCommentBeanGreenDao;
    }

    public UserInfoBeanGreenDaoImpl getUserInfoBeanGreenDao() {
        return userInfoBeanGreenDao;
    }
}
