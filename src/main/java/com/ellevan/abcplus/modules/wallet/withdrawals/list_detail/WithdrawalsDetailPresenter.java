/*
 * Drives the withdrawals detail list: cached rows come from the DAO, network rows come from
 * BillRepository, and results reach the view through the list callbacks. Saving a page writes
 * every row to the DAO.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.ellevan.abcplus.data.source.local.WithdrawalsListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class WithdrawalsDetailPresenter extends AppBasePresenter<WithdrawalsDetailConstract.View> implements WithdrawalsDetailConstract.Presenter{

    @Inject
    public WithdrawalsListBeanGreenDaoImpl mWithdrawalsListBeanGreenDao;
    @Inject
    public BillRepository mBillRepository;

    @Inject
    public WithdrawalsDetailPresenter(WithdrawalsDetailConstract.View rootView) {
        super(rootView);
    }

    @Override
    public boolean insertOrUpdateData(@NotNull List<WithdrawalsListBean> data, boolean isLoadMore) {
        mWithdrawalsListBeanGreenDao.saveMultiData(data);
        return true;
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // maxId is not used: the whole cache is returned, and isLoadMore is only passed through.
        mRootView.onCacheResponseSuccess(mWithdrawalsListBeanGreenDao.getMultiDataFromCache(), isLoadMore);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // maxId must be non-null because it is unboxed here, and intValue() keeps only the low 32
        // bits, so 4294967297 becomes 1.
        addSubscribe(mBillRepository.getWithdrawListDetail(maxId.intValue())
            .subscribe(new BaseSubscribeForV2<List<WithdrawalsListBean>>() {
                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    mRootView.onResponseError(e, isLoadMore);
                }

                @Override
                public void onFailure(String message, int code) {
                    super.onFailure(message, code);
                    mRootView.showMessage(message);
                }

                @Override
                public void onSuccess(List<WithdrawalsListBean> datas) {
                    mRootView.onNetResponseSuccess(datas, isLoadMore);
                }
            }));
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
    }
}
