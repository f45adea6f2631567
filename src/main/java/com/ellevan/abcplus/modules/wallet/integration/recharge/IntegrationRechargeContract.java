package com.ellevan.abcplus.modules.wallet.integration.recharge;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Coins recharge: an order for an amount, paid through Alipay or WeChat Pay.
 */
public interface IntegrationRechargeContract {

    interface View extends IBaseView<Presenter> {
        void updateBalance(long balance);

        void setSureBtEnable(boolean enable);
    }

    interface Presenter extends IBaseTouristPresenter {
        /** payType: "AlipayOrder" or "WechatOrder". */
        void recharge(long amount, String payType);

        void updateBalance();
    }
}
