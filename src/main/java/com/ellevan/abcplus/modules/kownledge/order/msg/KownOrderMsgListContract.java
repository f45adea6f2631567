package com.ellevan.abcplus.modules.kownledge.order.msg;

import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * A list of knowledge orders, bought ("user") or sold ("author"); rows may be deleted and bought
 * ones commented.
 */
public interface KownOrderMsgListContract {

    interface View extends ITSListView<KownledgeOrderBean, Presenter> {
        String getUserType();

        String getWithExtras();

        void goSendKownComment(KownledgeOrderBean kownledgeOrderBean);
    }

    interface Presenter extends ITSListPresenter<KownledgeOrderBean> {
        void deleteOrder(int position);

        void checkCanSendingComment(KownledgeOrderBean kownledgeOrderBean);

        /** Whether the list may be pulled to refresh. */
        boolean isRefreshable();
    }
}
