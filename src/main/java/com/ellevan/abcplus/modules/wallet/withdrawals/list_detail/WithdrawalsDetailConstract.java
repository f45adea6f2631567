/*
 * Pairs the list view contract and the list presenter contract for the withdrawals detail screen,
 * both typed on WithdrawalsListBean rows.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

public interface WithdrawalsDetailConstract {

    interface View extends ITSListView<WithdrawalsListBean, Presenter> {

    }

    interface Presenter extends ITSListPresenter<WithdrawalsListBean> {

    }
}
