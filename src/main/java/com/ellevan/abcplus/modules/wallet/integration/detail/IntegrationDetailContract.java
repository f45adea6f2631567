package com.ellevan.abcplus.modules.wallet.integration.detail;

import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * The coins bill list: income, expenses or both, told by the view's bill type.
 */
public interface IntegrationDetailContract {

    interface View extends ITSListView<RechargeSuccessV2Bean, Presenter> {
        /** 1 income, -1 expenses, null all. */
        Integer getBillType();
    }

    interface Presenter extends ITSListPresenter<RechargeSuccessV2Bean> {
    }
}
