/*
 * Backs the order list screen: it loads pages of orders from ShopRepository according to the
 * view's userType. It also carries out confirm, cancel, delete, address change and the pre-review
 * check on single orders. The view's listDatas is the shared state: methods edit those beans in
 * place, by position or by order id, then ask the view to redraw one row or the whole list.
 * Event-bus handlers keep that list in step with orders updated or deleted elsewhere and with
 * reviews that have been posted. Positions passed in must index listDatas both when the call is
 * made and again when the response arrives.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.utils.ShopUtils
import com.evratix.common.dagger.scope.FragmentScoped
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import javax.inject.Inject

/**
 * Lives in the fragment scope. The view arrives through the constructor, while the two lateinit
 * fields are set by field injection, so reading them before injection throws.
 */
@FragmentScoped
class GoodsOrderMsgListPresenter
@Inject
constructor(rootView: GoodsOrderMsgListContract.View) : AppBasePresenter<GoodsOrderMsgListContract.View>(rootView), GoodsOrderMsgListContract.Presenter {


    // Source of every network call here except the message-count clear in requestNetData, which
    // goes through getUserInfoRepository.
    @Inject
    lateinit var mShopRepository: ShopRepository
    // Read only by checkCanSendingComment, which hands it to ShopUtils together with the order.
    @Inject
    lateinit var mDynamicDetailBeanV2GreenDao: DynamicDetailBeanGreenDaoImpl


    // Replaces the loaded order whose id matches the event's order, and redraws only that row. The
    // scan, replacement and redraw all run on the main thread.
    @Subscriber(tag = "update_goods_order")
    fun updateGoodsOrder(goodsOrderBean: GoodsOrderBean) {
        addSubscrebe(
            Observable.just(goodsOrderBean) //在主线程获取对应 position
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // replace the matching order in place and report its position
                    for (i in 0 until mRootView.listDatas.size) {
                        // Only the first order with this id is replaced. With no match the map
                        // yields -1, so an order that is not in the loaded pages is ignored.
                        if (mRootView.listDatas.get(i).id == goodsOrderBean.id) {
                            mRootView.listDatas.set(i, goodsOrderBean)
                            return@map i
                        }
                    }
                    -1
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {

                    if (it != -1) {
                        mRootView.refreshData(it)
                    }

                }, Action1 {
                    it.printStackTrace()
                })
        )
    }

    override fun isAutoLoad(): Boolean {
        return true
    }

    // Confirms the order at position. On success it stamps receipt_at on the order's refund with
    // the current epoch milliseconds as a string, but only when refund is non-null; the view is
    // told of success either way. Failures show the server message and exceptions go to
    // handleError, each after the base handling.
    override fun confirmOrdre(position: Int) {
        addSubscrebe(mShopRepository.confirmOrder(mRootView.listDatas.get(position).id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        mRootView.listDatas.get(position).refund?.run {
                            receipt_at = System.currentTimeMillis().toString()
                        }
                        mRootView.confirmOrderSuccess(position)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)

                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        handleError(throwable)

                    }
                }))
    }

    // Cancels the given order. On success the bean's status is set to PS_CANCEL locally instead of
    // being fetched again, and the same bean and position go back to the view. These handlers skip
    // the base onFailure and onException, and every exception shows the generic network error.
    override fun canceledOrder(data: GoodsOrderBean, position: Int) {
        addSubscrebe(mShopRepository.cancelOrder(data.id).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(result: Any?) {
                data.status = "PS_CANCEL"
                mRootView.canceledOrderSuccess(data, position)
            }

            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
            }

        }))
    }

    // Registers the order events below and handleSendDynamic, which marks the reviewed order's row.
    override fun useEventBus(): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    // Decides whether the review screen may open. A match in the local store shows a tip popup.
    // Otherwise the order is fetched again, and the screen opens only when the server copy has
    // comment_id 0; it is passed the original bean, not the fetched one. For any other comment_id
    // this method does nothing further.
    override fun checkCanSendingComment(goodsOrderBean: GoodsOrderBean) {
        //先查看本地发布队列中是否有该评论

        if (ShopUtils.checkGoodsOrderSendingOrSendFailedComment(goodsOrderBean, mDynamicDetailBeanV2GreenDao)) {
            mRootView.showAuditTipPopupWindow(mContext.getString(R.string.has_loacl_commented_tip))
        } else {
            addSubscrebe(mShopRepository.getGoddsOrderById(goodsOrderBean.id).subscribe
            (object : BaseSubscribeForV2<GoodsOrderBean>() {
                override fun onSuccess(data: GoodsOrderBean) {
                    if (data.comment_id == 0L) {
                        mRootView.goSendGoodsComment(goodsOrderBean)
                    }


                }

            }))
        }


    }

    // Loads one page of orders, and maxId is ignored. The offset is the number of rows already
    // loaded on load-more and 0 on refresh, so with 20 rows shown the next page starts at 20.
    // userType picks the role sent to getMyOrderList: shopkeeper and admin send their own role,
    // and any other value is treated as user.
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        val newmaxid = if (isLoadMore) mRootView.listDatas.size.toLong() else 0

        when (mRootView.userType) {
            "shopkeeper" -> {
                // Runs only on a shopkeeper refresh, and its outcome does not affect the list
                // request below. On success it posts goods_order under the tag
                // update_notice_clean.
                if (!isLoadMore) {
                    //发 eventbus 更新小标
                    getUserInfoRepository().clearUserMessageCount("mall_selling_commodity")
                            .subscribe(object : BaseSubscribeForV2<Any>() {
                                override fun onSuccess(data: Any?) {
                                    EventBus.getDefault().post("goods_order", "update_notice_clean")
                                }

                            })
                }

                addSubscrebe(mShopRepository.getMyOrderList("shopkeeper", null,
                        null,
                        null, null, null, null, null, null, null, newmaxid, null, "subOrders")
                        .subscribe(object : BaseSubscribeForV2<List<GoodsOrderBean>>() {
                            override fun onSuccess(data: List<GoodsOrderBean>) {

                                mRootView.onNetResponseSuccess(data, isLoadMore)

                            }

                            // A server failure hands the view a null throwable, while an exception
                            // hands over the throwable itself; both carry isLoadMore. The admin
                            // and user branches below follow the same pattern.
                            override fun onFailure(message: String?, code: Int) {
                                super.onFailure(message, code)
                                mRootView.onResponseError(null, isLoadMore)


                            }

                            override fun onException(throwable: Throwable?) {
                                super.onException(throwable)
                                mRootView.onResponseError(throwable, isLoadMore)
                            }

                        }))
            }
            "admin" -> {

                addSubscrebe(mShopRepository.getMyOrderList("admin", null, null,
                        null, null, null,
                        null, null, null,
                        null, newmaxid, null, "subOrders")
                        .subscribe(object : BaseSubscribeForV2<List<GoodsOrderBean>>() {
                            override fun onSuccess(data: List<GoodsOrderBean>) {

                                mRootView.onNetResponseSuccess(data, isLoadMore)
                            }

                            override fun onFailure(message: String?, code: Int) {
                                super.onFailure(message, code)
                                mRootView.onResponseError(null, isLoadMore)


                            }

                            override fun onException(throwable: Throwable?) {
                                super.onException(throwable)
                                mRootView.onResponseError(throwable, isLoadMore)
                            }

                        }))


            }
            "user" -> {

                addSubscrebe(mShopRepository.getMyOrderList("user", null, null, null, null, null, null, null, null, null, newmaxid, null, "subOrders")
                        .subscribe(object : BaseSubscribeForV2<List<GoodsOrderBean>>() {
                            override fun onSuccess(data: List<GoodsOrderBean>) {
                                mRootView.onNetResponseSuccess(data, isLoadMore)

                            }

                            override fun onFailure(message: String?, code: Int) {
                                super.onFailure(message, code)
                                mRootView.onResponseError(null, isLoadMore)


                            }

                            override fun onException(throwable: Throwable?) {
                                super.onException(throwable)
                                mRootView.onResponseError(throwable, isLoadMore)
                            }

                        }))

            }
            else -> {
                // Any userType other than the three named ones sends the same request as the user
                // branch.
                addSubscrebe(mShopRepository.getMyOrderList("user", null, null, null, null, null, null, null, null, null, newmaxid, null, "subOrders")
                        .subscribe(object : BaseSubscribeForV2<List<GoodsOrderBean>>() {
                            override fun onSuccess(data: List<GoodsOrderBean>) {
                                mRootView.onNetResponseSuccess(data, isLoadMore)

                            }

                            override fun onFailure(message: String?, code: Int) {
                                super.onFailure(message, code)
                                mRootView.onResponseError(null, isLoadMore)


                            }

                            override fun onException(throwable: Throwable?) {
                                super.onException(throwable)
                                mRootView.onResponseError(throwable, isLoadMore)
                            }

                        }))

            }


        }
    }

    // Orders are never cached: this always reports a null cache result straight away.
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(null, isLoadMore)

    }

    // Deletes the order at position. Shopkeepers pass 1 as the fifth argument, and all other
    // userTypes pass it as the fourth. On success the row is removed by that same position and the
    // whole list is redrawn, so the list must not have shifted while the request was running.
    override fun deleteOrder(position: Int) {
        addSubscrebe((when (mRootView.userType) {
            "shopkeeper" -> {
                mShopRepository.deleteGoddsOrderById(mRootView.listDatas.get(position).id, null, null, null, 1)
            }
            "user" -> {
                mShopRepository.deleteGoddsOrderById(mRootView.listDatas.get(position).id, null, null, 1)

            }
            else -> {
                mShopRepository.deleteGoddsOrderById(mRootView.listDatas.get(position).id, null, null, 1)

            }
        }).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                mRootView.listDatas.removeAt(position)
                mRootView.refreshData()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
            }

        }))
    }

    // Nothing is stored locally, and false is returned for every page.
    override fun insertOrUpdateData(data: List<GoodsOrderBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    // Changes the delivery address by passing the chosen address id as the sixth argument of
    // deleteGoddsOrderById, leaving null the slots that deleteOrder uses. On success the local
    // order takes element as its address, only that row is redrawn and a success message is shown.
    override fun udpateOrderAddress(element: GoodsAddressBean, position: Int) {
        addSubscrebe(mShopRepository.deleteGoddsOrderById(mRootView.listDatas.get(position).id, null, null, null, null, element.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(result: Any?) {
                        //更新本地订单数据
                        mRootView.listDatas.get(position).address = element
                        mRootView.refreshData(position)
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.udpate_address_successed))

                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                }))
    }

    // Removes an order deleted elsewhere, found by id; -1 means it is not loaded and nothing
    // changes. The whole list is redrawn because every row after it shifts up.
    @Subscriber(tag = "delete_goods_order")
    fun deletedGoodsOrder(goodsOrderBean: GoodsOrderBean) {

        addSubscrebe(
                Observable.just(goodsOrderBean) //在主线程获取对应 position
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { indexOfOrder(goodsOrderBean) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1 {

                            if (it != -1) {
                                mRootView.listDatas.removeAt(it)
                                mRootView.refreshData()
                            }

                        }, Action1 {
                            it.printStackTrace()
                        })
        )

    }


    // Linear scan by id: returns the index of the first matching order, or -1, which is also the
    // result for an empty list.
    fun indexOfOrder(goodsOrderBean: GoodsOrderBean): Int {
        mRootView.listDatas.forEach {
            if (goodsOrderBean.id == it.id) {
                return mRootView.listDatas.indexOf(it)
            }

        }
        return -1
    }

    // Matches commodity.mall_order_id against order ids. A null mall_order_id makes the safe call
    // yield null, which is not true, so that row never matches. commodity must be non-null, which
    // handleSendDynamic checks first.
    fun indexOfDynamicOrder(dynamicBean: DynamicDetailBean): Int {
        mRootView.listDatas.forEach {
            if (dynamicBean.commodity.mall_order_id ?.equals(it.id) == true) {
                return mRootView.listDatas.indexOf(it)
            }
        }
        return -1
    }

    // Acts only for userType user, and only for a dynamic with a positive id and a commodity. The
    // matching order's comment_id is set to 1, a nonzero value rather than the dynamic's id. A
    // success message is then shown and the whole list redrawn; an unmatched dynamic is ignored
    // silently.
    @Subscriber(mode = ThreadMode.POST, tag = "event_send_dynamic_to_List")
    fun handleSendDynamic(dynamicBean: DynamicDetailBean) {

        if (mRootView.userType != "user") {
            return
        }

        if (null != dynamicBean.id && dynamicBean.id!!.toLong() > 0 && dynamicBean.commodity != null) {

            // With ThreadMode.POST this handler runs on the posting thread; the hop moves the
            // lookup and the edit to the main thread.
            addSubscrebe(
                    Observable.just(dynamicBean) //在主线程获取对应 position
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { indexOfDynamicOrder(dynamicBean) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action1 {
                                if (it != -1) {
                                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.goods_comment_success))

                                    mRootView.listDatas.get(it).comment_id = 1

                                    mRootView.refreshData()
                                }


                            }, Action1 {
                                it.printStackTrace()
                            })
            )

        }


    }


}
