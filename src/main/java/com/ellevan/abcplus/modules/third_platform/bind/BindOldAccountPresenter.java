/*
 * Drives the bind-old-account flow. bindAccount sends the third-party provider and token along
 * with the entered phone and password. On success, saveLoginData replaces the stored login, caches
 * the user and wallet, and tells the view. Failures leave stored data untouched and only update
 * the view.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.WalletBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskManager;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

@FragmentScoped
public class BindOldAccountPresenter extends AppBasePresenter<BindOldAccountContract.View>
        implements BindOldAccountContract.Presenter {
    @Inject
    public UserInfoRepository mUserInfoRepository;
    @Inject
    public AuthRepository mAuthRepository;
    @Inject
    public UserInfoBeanGreenDaoImpl mUserInfoBeanGreenDao;
    @Inject
    public WalletBeanGreenDaoImpl mWalletBeanGreenDao;
    @Inject
    public BindOldAccountPresenter(BindOldAccountContract.View rootView) {
        super(rootView);
    }

    /**
     * Queues a GET_IM_INFO task on the background task manager rather than fetching inline.
     * saveLoginData calls it right after the new auth bean is saved.
     */
    public final void requestImInfo() {
        BackgroundRequestTaskBean backgroundRequestTaskBean = new BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.GET_IM_INFO);
        BackgroundTaskManager.getInstance(mContext).postBackgroundTask(backgroundRequestTaskBean);
    }

    /**
     * Replaces the stored login with the bound account and caches its user and wallet.
     */
    public final void saveLoginData(AuthBean authBean) {
        // The previous auth bean and the third-party auth are both cleared before the new bean is
        // saved, so nothing from the earlier login remains alongside it.
        mAuthRepository.clearAuthBean(false);
        mAuthRepository.clearThridAuth();
        mAuthRepository.saveAuthBean(authBean, false);
        requestImInfo();
        mUserInfoBeanGreenDao.insertOrReplace(authBean.getUser());
        // A user without a wallet skips the wallet cache, but the user row is written either way.
        if (authBean.getUser().getWallet() != null) {
            mWalletBeanGreenDao.insertOrReplace(authBean.getUser().getWallet());
        }
        mRootView.setLoginState(true);
    }

    @Override
    public void bindAccount(ThridInfoBean thridInfoBean,String phone, String password) {
        // The view enters its logging-in state before the request is sent, and every callback
        // below ends that state through setLoginState.
        mRootView.setLogining();
        addSubscrebe(mUserInfoRepository.bindWithInput(thridInfoBean.getProvider(),thridInfoBean.getAccess_token(),phone,password).subscribe(new BaseSubscribeForV2<AuthBean>() {
            @Override
            public void onException(Throwable e) {
                // A thrown error shows the generic network message, while a server failure shows
                // the server's own message.
                mRootView.showErrorTips(mContext.getString(R.string.err_net_not_work));
                mRootView.setLoginState(false);
            }

            @Override
            public void onFailure(String message, int code) {
                mRootView.setLoginState(false);
                mRootView.showErrorTips(message);
            }

            @Override
            public void onSuccess(AuthBean authBean) {
                saveLoginData(authBean);
            }
        }));
    }
}
