/*
 * Wraps the UserInfoClient calls for the wallet: bill pages, withdrawal pages, the coin balance,
 * recharge and withdrawal. The client is read once from the ServiceManager in the constructor and
 * is shared by all five methods. Each method moves the client's Observable onto Schedulers.io()
 * for the request and onto the Android main thread for delivery, so subscribers may touch views
 * directly. Nothing runs until something subscribes.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean;
import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.evratix.baseproject.base.TSListFragment;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The wallet's records: income and expenses, and withdrawals. Pages hold
 * TSListFragment.DEFAULT_PAGE_SIZE records after maxId.
 */
public class BillRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public BillRepository(ServiceManager serviceManager) {
        userInfoClient = serviceManager.getUserInfoClient();
    }

    /** action is "income" or "expenses". */
    public Observable<List<RechargeSuccessV2Bean>> getBillList(int maxId, String action) {
        // The page size is not a parameter, so callers page only by changing maxId, which the
        // class comment ties to the records already shown.
        return userInfoClient.getBillList(maxId, action, TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<WithdrawalsListBean>> getWithdrawListDetail(int maxId) {
        return userInfoClient.getWithdrawListDetail(maxId, TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The coins and those frozen by withdrawals under review. */
    public Observable<IntegrationBean> getCurrency() {
        return userInfoClient.getCurrency()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** type names the payment service, e.g. "AlipayOrder"; the order starts unpaid. */
    public Observable<Object> recharge(long amount, String type) {
        return userInfoClient.rechargeCurrency(amount, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This method checks neither amount nor account; both reach the client exactly as given.
     */
    public Observable<Object> withdraw(long amount, String account) {
        return userInfoClient.withdrawCurrency(amount, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
