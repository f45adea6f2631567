/*
 * Serves one page of coins bill lines for each request. requestNetData turns the view's bill type
 * into an action string and maxId into the request's number, asks BillRepository for the list, and
 * hands the result or the error back to the view. requestCacheData always answers with an empty
 * list and insertOrUpdateData keeps nothing, so every bill shown comes from the network.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads the coins bill lines from the server, page by page; nothing is cached.
 */
public class IntegrationDetailPresenter extends AppBasePresenter<IntegrationDetailContract.View>
        implements IntegrationDetailContract.Presenter {

    public static final String ACTION_INCOME = "income";
    public static final String ACTION_EXPENSES = "expenses";

    @Inject
    public BillRepository mBillRepository;

    @Inject
    public IntegrationDetailPresenter(IntegrationDetailContract.View rootView) {
        super(rootView);
    }

    /** The bill type as the server's action: 1 income, -1 expenses, otherwise all. */
    public static String action(Integer billType) {
        // Zero is treated like null. For example, 1 gives "income", -5 gives "expenses", and 0 or
        // null gives null.
        if (billType == null || billType == 0) {
            return null;
        }
        return billType > 0 ? ACTION_INCOME : ACTION_EXPENSES;
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // A null maxId becomes 0. The bill type is read from the view on every request, so a
        // change in the view applies to the next page.
        addSubscribe(mBillRepository.getBillList(maxId == null ? 0 : maxId.intValue(), action(mRootView.getBillType()))
                .subscribe(new BaseSubscribeForV2<List<RechargeSuccessV2Bean>>() {
                    @Override
                    public void onSuccess(List<RechargeSuccessV2Bean> data) {
                        // isLoadMore is passed back so the view knows which kind of request this
                        // response answers.
                        mRootView.onNetResponseSuccess(data, isLoadMore);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        // A server-side failure only shows the message; unlike onException, it
                        // does not call onResponseError.
                        mRootView.showMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        // Errors with an exception go through the view's error path, passing along
                        // whether a load-more was running.
                        mRootView.onResponseError(throwable, isLoadMore);
                    }
                }));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // Answers at once with an empty list, so a cache pass never shows bills from an earlier
        // session.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public boolean insertOrUpdateData(List<RechargeSuccessV2Bean> data, boolean isLoadMore) {
        // Reports success without storing anything.
        return true;
    }
}
