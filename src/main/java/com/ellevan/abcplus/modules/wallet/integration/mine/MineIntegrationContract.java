package com.ellevan.abcplus.modules.wallet.integration.mine;

import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.common.mvp.i.IBaseView;

/**
 * My coins: the balance, and the config that the detail, recharge, withdraw and rule pages need.
 */
public interface MineIntegrationContract {

    interface View extends IBaseView<Presenter> {
        /** The balance from the server or from the local user. */
        void updateBalance(IntegrationBean bean);

        /** tag: 0 detail, 1 recharge, 2 withdraw, 3 nothing to open, 4 rules. */
        void integrationConfigCallBack(SystemConfigBean.IntegrationConfigBean data, int tag);

        void handleLoading(boolean isShow);

        void showLeftTopLoading();

        void hideLeftTopLoading();
    }

    interface Presenter extends IBaseTouristPresenter {
        void checkIntegrationConfig(int tag, boolean isShowLoading);

        /** True once, the first time the page shows. */
        boolean checkIsNeedTipPop();

        void updateUserInfo();

        void updateUserinfoByLocal();
    }
}
