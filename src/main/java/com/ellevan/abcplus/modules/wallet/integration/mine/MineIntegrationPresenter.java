/*
 * Feeds the my-coins page from two balance sources and keeps a tip flag for each user.
 * updateUserInfo fetches the balance through BillRepository and shows a top-left loading indicator
 * while the call runs. updateUserinfoByLocal reads the cached user record and pushes its currency
 * only when one is present. checkIntegrationConfig answers synchronously with a config object that
 * is created once and then reused.
 */
package com.ellevan.abcplus.modules.wallet.integration.mine;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.baseproject.base.SystemConfigBean;

import javax.inject.Inject;

/**
 * My coins: the balance comes from the server (or the local copy of the user), and the page's
 * buttons go through checkIntegrationConfig to the screen the tag names.
 */
public class MineIntegrationPresenter extends AppBasePresenter<MineIntegrationContract.View>
        implements MineIntegrationContract.Presenter {

    public static final String SP_NAME = "mine_integration";
    public static final String SP_TIP_SHOWN = "tip_pop_shown";

    @Inject
    public BillRepository mBillRepository;

    /**
     * Created on the first checkIntegrationConfig call and reused after that. Nothing here fills
     * its fields, so the view receives a default-built config.
     */
    public SystemConfigBean.IntegrationConfigBean mIntegrationConfigBean;

    @Inject
    public MineIntegrationPresenter(MineIntegrationContract.View rootView) {
        super(rootView);
    }

    @Override
    public void checkIntegrationConfig(int tag, boolean isShowLoading) {
        if (mIntegrationConfigBean == null) {
            mIntegrationConfigBean = new SystemConfigBean.IntegrationConfigBean();
        }
        // The tag is passed through unchanged, so the view alone decides what to open.
        mRootView.integrationConfigCallBack(mIntegrationConfigBean, tag);
    }

    @Override
    public boolean checkIsNeedTipPop() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The key ends with the current user id, so each user on the device sees the tip once. For
        // example, a user id of 42 reads "tip_pop_shown42".
        boolean need = !sp.getBoolean(SP_TIP_SHOWN + AppApplication.getCurrentUserId(), false);
        if (need) {
            // The flag is written before true is returned, so any later call returns false;
            // apply() writes to disk in the background.
            sp.edit().putBoolean(SP_TIP_SHOWN + AppApplication.getCurrentUserId(), true).apply();
        }
        return need;
    }

    @Override
    public void updateUserInfo() {
        mRootView.showLeftTopLoading();
        addSubscribe(mBillRepository.getCurrency()
                .doAfterTerminate(() -> {
                    if (mRootView != null) {
                        mRootView.hideLeftTopLoading();
                    }
                })
                .subscribe(new BaseSubscribeForV2<IntegrationBean>() {
                    @Override
                    public void onSuccess(IntegrationBean data) {
                        // Only success updates the view; failures are left to BaseSubscribeForV2's
                        // default handling.
                        mRootView.updateBalance(data);
                    }
                }));
    }

    @Override
    public void updateUserinfoByLocal() {
        UserInfoBean user = getUserInfoBeanGreenDao().getSingleDataFromCache(AppApplication.getCurrentUserId());
        // With no cached user, or a user with no currency, the balance on screen stays as it was.
        if (user != null && user.getCurrency() != null) {
            mRootView.updateBalance(user.getCurrency());
        }
    }
}
