/*
 * Coin version of the integration presenter that changes only tag 4 (rules). If the integration
 * config is already loaded, it fetches the task list, opens the rules screen with it, and
 * dismisses the view's snack bar once the request ends. Every other tag, and tag 4 without a
 * loaded config, goes to the parent's handling.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleActivity;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter;

import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的金币
 */
public class MineCoinsPresenter extends MineIntegrationPresenter {

    @Inject
    public MineCoinsPresenter(@NotNull MineIntegrationContract.View rootView) {
        super(rootView);
    }

    @Override
    public void checkIntegrationConfig(int tag, boolean isShowLoading) {
        // 4: rules, opened together with the task list
        if (tag == 4 && null != mIntegrationConfigBean) {
            // doAfterTerminate runs on both success and error, so the snack bar is dismissed
            // either way; subscribeOn sets the thread the request is subscribed on.
            addSubscribe(getBaseDynamicRepository().getTaskList()
                    .doAfterTerminate(() -> {
                        onTasksTerminated();
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscribeForV2<List<CydatraTaskBean>>() {
                        @Override
                        public void onSuccess(List<CydatraTaskBean> data) {
                            // Started with the Application as context; only onSuccess opens the
                            // screen, and no screen opens on error.
                            CoinsObtainRuleActivity.start(mApplication, data);
                        }
                    })
            );
        } else {
            super.checkIntegrationConfig(tag, isShowLoading);
        }
    }

    public final void onTasksTerminated() {
        mRootView.dismissSnackBar();
    }

}
