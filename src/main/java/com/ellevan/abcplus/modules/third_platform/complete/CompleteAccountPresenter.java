/*
 * Registers or signs in a third-party user under a chosen name. The name is checked locally first,
 * and only a valid name goes to the server together with the provider and access token. A
 * successful reply replaces the stored login and user record before the view is told to move on.
 * Failures re-enable the view and show either the server's message or a network error.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.modules.login.WelcomeCard;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

@FragmentScoped
public class CompleteAccountPresenter extends AppBasePresenter<CompleteAccountContract.View>
        implements CompleteAccountContract.Presenter {
    @Inject
    public UserInfoRepository mUserInfoRepository;
    @Inject
    public AuthRepository mAuthRepository;
    @Inject
    public UserInfoBeanGreenDaoImpl mUserInfoBeanGreenDao;

    @Inject
    public CompleteAccountPresenter(CompleteAccountContract.View rootView) {
        super(rootView);
    }

    /**
     * 用户名先按昵称规则本地检查；注册成功后保存登录信息。
     */
    @Override
    public void checkUserOrRegisterUser(ThridInfoBean thridInfoBean, String name) {
        // validateName returns null for an acceptable name, or otherwise the text to show. Any
        // text stops the request before setLogining is called.
        String error = WelcomeCard.INSTANCE.validateName(name);
        if (error != null) {
            mRootView.showErrorTips(error);
            return;
        }
        mRootView.setLogining();
        // Reads the provider and access token from the info that the fragment took from its
        // arguments.
        addSubscrebe(mUserInfoRepository.checkUserOrRegisterUser(thridInfoBean.getProvider(), thridInfoBean.getAccess_token(), name)
                .subscribe(new BaseSubscribeForV2<AuthBean>() {
                    @Override
                    public void onSuccess(AuthBean authBean) {
                        // The stored login is cleared before the new one is saved, so nothing from
                        // an earlier login stays next to it.
                        mAuthRepository.clearAuthBean(false);
                        mAuthRepository.saveAuthBean(authBean, false);
                        // Stores the returned user locally before the view navigates away.
                        mUserInfoBeanGreenDao.insertOrReplace(authBean.getUser());
                        mRootView.setLoginState(true);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Re-enables the button first, then shows the server's message.
                        mRootView.setLoginState(false);
                        mRootView.showErrorTips(message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        mRootView.setLoginState(false);
                        // Any thrown error shows the same network error text, whatever its cause.
                        mRootView.showErrorTips(mContext.getString(R.string.err_net_not_work));
                    }
                }));
    }
}
