package com.ellevan.abcplus.modules.shop.goods.order.detail;

import android.app.Activity;

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * One order seen by its buyer or its seller: pay again, cancel, confirm receipt, delete, change
 * the address, comment.
 */
public interface OrderDetailContract {

    interface View extends IBaseView<Presenter> {
        GoodsOrderBean getGoodOrder();

        void setGoodOrder(GoodsOrderBean data);

        /** The activity the payment SDK runs in. */
        Activity getCurrentActivity();

        /** The order held by the view changed (paid): redraw it. */
        void updateGoodsOrder();

        void updatePayButtonState();

        /** 0 paid, 1 failed (with the reason), 2 not enough coins. */
        void showPayResultPop(int payTag, String errorTipStr);

        default void showPayResultPop(int payTag) {
            showPayResultPop(payTag, null);
        }

        void showGoodsBuyLimitPop(String tipStr);

        void canceledOrderSuccess(GoodsOrderBean data);

        void confirmOrderSuccess();

        void deleteOrderSuccess();

        void updateAddressSuccess(GoodsAddressBean element);

        void goSendGoodsComment(GoodsOrderBean goodsOrderBean);
    }

    interface Presenter extends IBaseTouristPresenter {
        /** payType is the gateway: "Alipay_AopApp" or "WechatPay_App". */
        void continueToPay(String payType);

        void deleteOrder(GoodsOrderBean goodsOrderBean, boolean isSaleOrder);

        void canceledOrder(GoodsOrderBean data);

        void confirmOrder(List<GoodsOrderBean> goodsOrderBean);

        void getOrderDetail(long id);

        void udpateOrderAddress(GoodsAddressBean element);

        void checkCanSendingComment(GoodsOrderBean goodsOrderBean);
    }
}
