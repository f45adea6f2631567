/*
 * Pairs the express-input view and presenter: the presenter reads order data, the refund flag and
 * any existing express record from the view, and submits a company id with the tracking-number
 * text.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.ArrayList;

public interface ExpressInputContract {

    interface View extends IBaseView<Presenter> {
        ExpressInfoBean getExpressInfo();

        ArrayList<GoodsOrderBean> getGoodsOrder();

        long getMainOrderId();

        boolean isBuyyerRefund();

        boolean isAddNewLogistics();
    }

    interface Presenter extends IBasePresenter {
        void submitExpressInfo(Long companyId, String number);
    }
}
