package com.ellevan.abcplus.modules.wallet.recharge;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Wallet recharge: an amount (one of three or typed), paid through Alipay or WeChat Pay.
 */
public interface RechargeContract {

    interface View extends IBaseView<Presenter> {
        void setSureBtEnable(boolean enable);
    }

    interface Presenter extends IBaseTouristPresenter {
        /** payType: "AlipayOrder" or "WechatOrder". */
        void recharge(long amount, String payType);
    }
}
