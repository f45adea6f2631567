/*
 * Loads, deletes and marks knowledge orders for the list view, choosing request arguments by the
 * view's user type. requestNetData picks a list query for each type and hands the result to
 * onNetResponseSuccess or onResponseError, while the cache path always reports a null result, so
 * only the network fills the list. deleteOrder and handleSendDynamic both change the view's
 * listDatas in place and then call refreshData, so they depend on that list still holding the rows
 * the user saw. checkCanSendingComment checks local pending comments first and then the server's
 * comment_id before it lets the view open the comment screen.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.ellevan.abcplus.utils.KownledgeUtils
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class KownOrderMsgListPresenter
@Inject
constructor(rootView: KownOrderMsgListContract.View) : AppBasePresenter<KownOrderMsgListContract.View>(rootView), KownOrderMsgListContract.Presenter {

    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    @Inject
    lateinit var mDynamicDetailBeanV2GreenDao: DynamicDetailBeanGreenDaoImpl


    // Scans in order and compares the dynamic's knowledge kown_order_id with each order id,
    // returning the first match's position or -1. For example, ids [5, 8, 9] and an order id of 8
    // give 1. Callers must ensure getKnowledge() is not null.
    fun indexOfOrder(dynamicBean: DynamicDetailBean): Int {

        for (bean in mRootView.listDatas) {
            if (dynamicBean.getKnowledge().getKown_order_id() == bean.id) {
                return mRootView.listDatas.indexOf(bean)
            }
        }
        return -1

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }


    override fun isRefreshable(): Boolean = true

    // Registers handleSendDynamic, which marks the reviewed order's row.
    override fun useEventBus(): Boolean = true

    // A local comment on this order that is still sending or has failed blocks a new one and shows
    // a tip popup. Otherwise the order is fetched again so a comment posted elsewhere is seen.
    // Only a comment_id of 0 opens the comment screen, and it passes the list's copy of the order,
    // not the fetched one; every other outcome does nothing here.
    override fun checkCanSendingComment(kownledgeOrderBean: KownledgeOrderBean) {

        if (KownledgeUtils.checkKownledgeOrderSendingOrSendFailedComment(kownledgeOrderBean, mDynamicDetailBeanV2GreenDao)) {
            mRootView.showAuditTipPopupWindow(mApplication.getString(R.string.has_loacl_commented_tip))
        } else {
            addSubscribe(kownledgeRepository.getKownOrderById(kownledgeOrderBean.id).subscribe(object : BaseSubscribeForV2<KownledgeOrderBean>() {

                override fun onSuccess(data: KownledgeOrderBean) {

                    if (data.comment_id == 0L) {
                        mRootView.goSendKownComment(kownledgeOrderBean)
                    }
                }
            }))
        }

    }

    // Authors set the fifth update argument to 1; users and every other type set the fourth. On
    // success the swiped order's row is removed from wherever it then sits in the list.
    override fun deleteOrder(position: Int) {

        var observable: Observable<KownledgeOrderBean>

        if (mRootView.userType == KownOrderMsgListFragment.AUTHOR_TYPE) {
            observable = kownledgeRepository.updateKownOrderById(mRootView.listDatas[position].id.toLong(), null, null, null, 1, null)
        } else if (mRootView.userType == KownOrderMsgListFragment.USER_TYPE) {

            // The user branch and the fallback branch send the same arguments.
            observable = kownledgeRepository.updateKownOrderById(mRootView.listDatas[position].id.toLong(), null, null, 1, null, null)
        } else {

            observable = kownledgeRepository.updateKownOrderById(mRootView.listDatas[position].id.toLong(), null, null, 1, null, null)
        }

        // The order object is captured before the request, so removal on success targets this
        // order even if the rows have shifted while the call was in flight.
        val order = mRootView.listDatas[position]
        addSubscribe(
                observable.subscribe(object : BaseSubscribeForV2<KownledgeOrderBean>() {

                    // Network exceptions show a generic error, while server failures show the
                    // server's own message.
                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mApplication.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)


                    }

                    override fun onSuccess(data: KownledgeOrderBean?) {
                        mRootView.listDatas.remove(order)
                        mRootView.refreshData()
                    }
                })
        )

    }


    // Only the user list reacts, and only to a saved dynamic with a positive id and attached
    // knowledge. The index is looked up and the row is updated on the main thread.
    @Subscriber(mode = ThreadMode.POST, tag = "event_send_dynamic_to_List")
    fun handleSendDynamic(dynamicBean: DynamicDetailBean) {

        if (mRootView.userType == KownOrderMsgListFragment.USER_TYPE && dynamicBean.id != null && dynamicBean.id.toLong() > 0 && dynamicBean.getKnowledge() != null) {

            addSubscribe(Observable.just(dynamicBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { indexOfOrder(dynamicBean) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ integer ->
                        if (integer == null || integer != -1) {
                            mRootView.showSnackSuccessMessage(mApplication.getString(R.string.goods_comment_success))
                            mRootView.listDatas[integer!!].comment_id = 1
                            mRootView.refreshData()
                        }
                    }) { throwable -> throwable.printStackTrace() })
        }
    }

    // Returning false stores nothing locally; together with requestCacheData passing null, this
    // keeps no offline copy of the list.
    override fun insertOrUpdateData(data: MutableList<out KownledgeOrderBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    // A null list with the same isLoadMore tells the base list that there is no cached page, so it
    // goes on to the network.
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {

        mRootView.onCacheResponseSuccess(null, isLoadMore)

    }

    // maxId is passed through unchanged as the paging cursor of the list request.
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {

        // The "user" type passes "1,2" as the seventh argument. Authors and "admin" pass null
        // there. Any other type requests user orders with "21" in that argument.
        var observable: Observable<List<KownledgeOrderBean>>?

        when (mRootView.userType) {

            "user" -> observable = kownledgeRepository.getMyKownOrderList(KownOrderMsgListFragment.USER_TYPE, null, null, null, null, null, "1,2", null, null, null, null, maxId, null, mRootView.withExtras)

            "author" -> {

                // a fresh first page also clears the unread selling count
                if (!isLoadMore) {
                    // The clear runs alongside the list request. Only its success posts the
                    // "update_notice_clean" event, and its failure does not affect the list load.
                    addSubscribe(
                            userInfoRepository.clearUserMessageCount("selling_knowledge")
                                    .subscribe(object : BaseSubscribeForV2<Any>() {

                                        override fun onSuccess(data: Any?) {
                                            EventBus.getDefault().post("konwledge_order", "update_notice_clean")
                                        }
                                    })
                    )
                }

                observable = kownledgeRepository.getMyKownOrderList(KownOrderMsgListFragment.AUTHOR_TYPE, null, null, null, null, null, null, null, null, null, null, maxId, null, mRootView.withExtras)
            }

            "admin" -> observable = kownledgeRepository.getMyKownOrderList("admin", null, null, null, null, null, null, null, null, null, null, maxId, null, mRootView.withExtras)

            else -> observable = kownledgeRepository.getMyKownOrderList(KownOrderMsgListFragment.USER_TYPE, null, null, null, null, null, "21", null, null, null, null, maxId, null, mRootView.withExtras)
        }

        // Both failure paths call onResponseError with the same isLoadMore, so the base list can
        // end its refresh or load-more state; only exceptions pass the throwable along.
        addSubscribe(observable.subscribe(object : BaseSubscribeForV2<List<KownledgeOrderBean>>() {

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                mRootView.onResponseError(throwable, isLoadMore)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.onResponseError(null, isLoadMore)
            }

            override fun onSuccess(data: List<KownledgeOrderBean>) {
                mRootView.onNetResponseSuccess(data, isLoadMore)
            }
        }))

    }
}
