/*
 * Loads the wallet income bill list for the income list view. requestNetData asks BillRepository
 * for bills of type "income" after maxId, then hands the result, any error or a server message
 * back to the view, passing isLoadMore along so the view can tell a refresh from a next-page load.
 * Cache requests always answer with an empty list, and insertOrUpdateData stores nothing, so every
 * record shown comes from the network. mBillRepository is field-injected and must be set before
 * requestNetData runs.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean
import com.ellevan.abcplus.data.source.repository.BillRepository
import javax.inject.Inject

class WalletInComePresenter @Inject constructor(rootView: WalletIncomeContract.View) :
    AppBasePresenter<WalletIncomeContract.View>(rootView), WalletIncomeContract.Presenter {


    @Inject
    lateinit var mBillRepository: BillRepository

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    /**
     * A null maxId, as on a first load, is sent as 0; any other value is narrowed to Int before it
     * is passed on.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        addSubscribe(
                mBillRepository.getBillList(maxId?.toInt() ?: 0, "income")
                        .subscribe( object : BaseSubscribeForV2<List<RechargeSuccessV2Bean>>(){
                            // Base handling runs first; then the view gets the throwable with the
                            // page flag, so it can end the right refresh or load-more state.
                            override fun onException(throwable: Throwable) {
                                super.onException(throwable)
                                mRootView.onResponseError(throwable, isLoadMore)
                            }

                            override fun onSuccess(data: List<RechargeSuccessV2Bean>) {
                                mRootView.onNetResponseSuccess(data, isLoadMore)
                            }

                            // A server-reported failure only shows its message; onResponseError is
                            // not called on this path.
                            override fun onFailure(message: String, code: Int) {
                                super.onFailure(message, code)
                                mRootView.showMessage(message)
                            }

                        } )
        )

    }


    /**
     * Always reports an empty cache, so the list starts empty until the network answer arrives.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(ArrayList(), isLoadMore)
    }

    /**
     * Returns true without saving anything.
     */
    override fun insertOrUpdateData(data: List<RechargeSuccessV2Bean>, isLoadMore: Boolean): Boolean {
        return true
    }


}
