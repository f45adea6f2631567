package com.ellevan.abcplus.modules.shop.goods.order.msg;

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * A list of orders: the seller's sold orders ("shopkeeper"), the buyer's ("user") or all
 * ("admin"), with the actions each row offers.
 */
public interface GoodsOrderMsgListContract {

    interface View extends ITSListView<GoodsOrderBean, Presenter> {
        /** Whose orders the list shows; the order messages are the seller's. */
        default String getUserType() {
            return "shopkeeper";
        }

        void canceledOrderSuccess(GoodsOrderBean data, int position);

        void confirmOrderSuccess(int position);

        /** Opens the comment editor for a received order; only the buyer's list does. */
        default void goSendGoodsComment(GoodsOrderBean goodsOrderBean) {
        }
    }

    interface Presenter extends ITSListPresenter<GoodsOrderBean> {
        boolean isAutoLoad();

        void confirmOrdre(int position);

        void canceledOrder(GoodsOrderBean data, int position);

        void deleteOrder(int position);

        void checkCanSendingComment(GoodsOrderBean goodsOrderBean);

        void udpateOrderAddress(GoodsAddressBean element, int position);
    }
}
