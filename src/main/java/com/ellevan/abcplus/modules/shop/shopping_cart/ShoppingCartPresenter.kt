/*
 * Drives the shopping cart screen. It loads the cart page by page, and once the cart runs out it
 * fills the list with goods from the general goods query. A network load first makes sure the view
 * has a default address: if it has none, it fetches the address list, picks the default entry or
 * else the first, gives it to the view and only then loads the cart. The fields dataLoadAll and
 * totalCount are set each time a cart page arrives and are read by later load-more calls. Quantity
 * changes and multi-deletes edit the view's cart list in place after the server confirms them.
 * Sharing a goods item builds share content, and share callbacks post a background task and raise
 * that item's share count in the view list.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderContainerBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartDeleteMultipleRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartUpdateRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContanerPresenter
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskManager
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.ShareContent
import com.evratix.common.dagger.scope.FragmentScoped
import java.util.Locale
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class ShoppingCartPresenter @Inject constructor(rootView: ShoppingCartContract.View) :
    AppBasePresenter<ShoppingCartContract.View>(rootView), ShoppingCartContract.Presenter,
    OnShareCallbackListener {
    /**
     * Cart page size, also used to spot the last page: a page with fewer than 20 containers means
     * the cart is exhausted.
     */
    private val pageSize = 20
    /**
     * Becomes true when the latest cart page came back shorter than pageSize; from then on
     * load-more asks the goods query instead of the cart.
     */
    private var dataLoadAll = false
    /**
     * The total_count reported with the most recent cart page, exposed through
     * shoppingCardTotalCount.
     */
    private var totalCount = 0
    /**
     * Created on the first share that has a Fragment view, then reused for later shares.
     */
    private var sharePolicy: UmengSharePolicyImpl? = null
    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * There is no local cache, so the view always gets a null cache result and relies on the
     * network load.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun insertOrUpdateData(data: List<GoodsBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    /**
     * maxId is ignored; the order is always address first, then cart pages, then goods once the
     * cart is exhausted.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        if (mRootView.getDefaultAddress() == null) {
            requestDefaultAddress(isLoadMore)
            return
        }
        //如果是加载更多且数据已经加载完了就从商品接口获取新的商品信息
        if (isLoadMore && dataLoadAll) {
            requestGoodsList(isLoadMore)
        } else {
            requestShoppingCartList(isLoadMore)
        }
    }


    /**
     * Pages the goods query by the number of goods already in the view's goods list, 16 at a time,
     * sorted by topped_at desc then updated_at desc, with "member" as the last argument; a refresh
     * passes a null offset.
     */
    private fun requestGoodsList(isLoadMore: Boolean = false) {
        var offset: Int? = null
        if (isLoadMore) {
            offset = mRootView.getListDatas().size
        }
        val subscription =
            mShopRepository.getGoodsList(null, null, null, null, null, offset, 16
                , "topped_at desc, updated_at desc", null, null, null, null, null, null, null
                , "member").subscribe(object : BaseSubscribeForV2<List<GoodsBean>>() {
                override fun onSuccess(data: List<GoodsBean>) {
                    mRootView.onNetResponseSuccess(data, isLoadMore)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    mRootView.onResponseError(throwable, isLoadMore)
                }

                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    mRootView.onResponseError(null, isLoadMore)
                }
            })
        addSubscrebe(subscription)
    }

    /**
     * The offset is the number of containers already in the view's cart list, so load-more
     * continues after them and a refresh starts at 0.
     */
    private fun requestShoppingCartList(isLoadMore: Boolean = false) {
        val offset = if (isLoadMore) {
            mRootView.getShoppingCartListData().size
        } else {
            0
        }
        val subscription = mShopRepository.getShoppingCartList(offset, pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // A null list counts as 0, so an empty or missing page also marks the cart as
                // fully loaded.
                dataLoadAll = (it.list?.size ?: 0) < pageSize
                totalCount = it.total_count
                // On refresh, the ids of commodities currently ticked in the view are gathered
                // before the view list is replaced, then matched by id in the new page so the
                // ticks survive the reload.
                if (!isLoadMore) {
                    //如果不是加载更多就将之前的被选中的记录下来， 刷新后进行选中的处理
                    val chooseIds = arrayListOf<Int>()
                    mRootView.getShoppingCartListData().forEach {
                        it.commodities?.forEach {
                            if (it.choosed) {
                                chooseIds.add(it.id)
                            }
                        }
                    }

                    it.list?.forEach { container ->
                        container.commodities?.forEach { commodity ->
                            if (chooseIds.contains(commodity.id)) {
                                commodity.choosed = true
                            }
                        }
                    }

                }
                // A null list becomes an empty one, so onSuccess always receives a non-null list.
                it.list ?: arrayListOf()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : BaseSubscribeForV2<MutableList<ShoppingCartOrderContainerBean>>() {
                    override fun onSuccess(data: MutableList<ShoppingCartOrderContainerBean>) {
                        // When the cart is exhausted, the goods request is started while the cart
                        // data is still handed over; the two results reach the view separately.
                        if (dataLoadAll) {
                            //如果数据已加载完，获取商品接口的数据填充进去
                            requestGoodsList(isLoadMore)
                        }
                        mRootView.updateShoppingCardData(isLoadMore, data)
                        mRootView.hideLoading()
                    }

                    override fun onError(throwable: Throwable?) {
                        super.onError(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.onResponseError(null, isLoadMore)
                    }
                }
            )
        addSubscrebe(subscription)
    }

    /**
     * A full refresh from the start; the 0 passed as maxId has no effect.
     */
    override fun requestShoppingCartData() {
        requestNetData(0, false)
    }

    override fun shoppingCardDataLoadAll(): Boolean {
        return dataLoadAll
    }

    override fun shoppingCardTotalCount(): Int {
        return totalCount
    }

    /**
     * defaultAddress stays null if the request errors, fails or returns nothing, and the cart load
     * still goes ahead with that null.
     */
    private fun requestDefaultAddress(isLoadMore: Boolean) {

        var defaultAddress: GoodsAddressBean? = null
        addSubscrebe(getBaseDynamicRepository().getGoodsAddress().subscribe(object :
            BaseSubscribeForV2<List<GoodsAddressBean>>() {
            override fun onSuccess(data: List<GoodsAddressBean>) {
                if (data.isNotEmpty()) {
                    //有数据，优先取默认地址 是没有默认地址去第一个
                    for (beanItem in data) {
                        if (beanItem.is_default) {
                            defaultAddress = beanItem
                            break
                        }
                    }
                    if (defaultAddress == null) {
                        defaultAddress = data[0]
                    }
                }
                updateDefaultAddress(defaultAddress, isLoadMore)
            }

            override fun onError(throwable: Throwable?) {
                updateDefaultAddress(defaultAddress, isLoadMore)
            }

            override fun onFailure(message: String?, code: Int) {
                updateDefaultAddress(defaultAddress, isLoadMore)
            }
        }))

    }

    /**
     * Hands the chosen address, possibly null, to the view with false as the second argument, then
     * loads the cart with the same isLoadMore.
     */
    private fun updateDefaultAddress(mDefaultAddress: GoodsAddressBean?, isLoadMore: Boolean) {
        mRootView.updateAddressUI(mDefaultAddress, false)
        requestShoppingCartList(isLoadMore)
    }

    /**
     * 修改购物车商品数量
     *
     * @param quantity          商品数量-传0则删除
     * @param containerPosition 容器位置
     * @param goodsPosition     商品位置
     */
    override fun updateGoodsNum(
        quantity: Int,
        containerPosition: Int,
        goodsPosition: Int
    ) {
        // The commodity is found by its container and goods positions at call time, and onSuccess
        // looks it up again by the same positions, so the view list must not shift in between.
        addSubscrebe(
            mShopRepository.updateShoppingCartQuantity(
                mRootView.getShoppingCartListData()[containerPosition].commodities!![goodsPosition].id,
                ShoppingCartUpdateRequestBean(quantity = quantity)
            ).subscribe(object : BaseSubscribeForV2<Any>() {
                // Server failures show their message; transport errors go to the base presenter's
                // handleError.
                override fun onFailure(message: String?, code: Int) {
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onError(throwable: Throwable?) {
                    this@ShoppingCartPresenter.handleError(throwable)
                }

                // Stores the new quantity; a quantity of 0 or less also removes the commodity, but
                // its container stays even if it is now empty.
                override fun onSuccess(data: Any?) {
                    val goodsBean =
                        mRootView.getShoppingCartListData()[containerPosition].commodities!![goodsPosition]
                    goodsBean.quantity = quantity
                    if (quantity <= 0) {
                        //如果是0就删除
                        mRootView.getShoppingCartListData()[containerPosition].commodities!!.removeAt(goodsPosition)
                    }
                    mRootView.updateGoodsNumSuccess()
                }

            })
        )
    }

    /**
     * Collects the ids of every ticked commodity across all containers; the request is sent even
     * if nothing is ticked.
     */
    override fun deleteChoosed() {
        val request = ShoppingCartDeleteMultipleRequestBean()
        mRootView.getShoppingCartListData().forEach {
            it.commodities?.forEach { goods ->
                if (goods.choosed)
                    request.shopping_cart_ids.add(goods.id)
            }
        }
        addSubscrebe(
            mShopRepository.deleteShoppingCarts(request)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onError(throwable: Throwable?) {
                        this@ShoppingCartPresenter.handleError(throwable)
                    }

                    override fun onSuccess(data: Any?) {
                        //这块就直接处理数据
                        val iteratorContainer = mRootView.getShoppingCartListData().iterator()
                        while (iteratorContainer.hasNext()) {
                            val container = iteratorContainer.next()
                            if (container.commodities != null) {
                                container.commodities?.run {
                                    val commodityIterator = iterator()
                                    while (commodityIterator.hasNext()) {
                                        val item = commodityIterator.next()
                                        if (request.shopping_cart_ids.contains(item.id)) {
                                            commodityIterator.remove()
                                        }
                                    }
                                }

                            }
                            if (container.commodities?.isEmpty() == true) {
                                //该商品容器下没有商品了就将它也删除
                                iteratorContainer.remove()
                            }
                        }
                        mRootView.deleteChoosedSuccess()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }
                })
        )
    }

    /**
     * 分享指定商品 - 微信好友， 朋友圈
     * @param goodsBean
     * @param drawable2BitmapWithWhiteBg
     * @param positon 分享到某平台, 0 微信, 1 朋友圈
     */
    override fun shareGoods(goodsBean: GoodsBean, drawable2BitmapWithWhiteBg: Bitmap?, positon: Int) {
        // Without a bitmap nothing is shared and the view shows the no-image error.
        if (drawable2BitmapWithWhiteBg == null) {
            mRootView.showSnackErrorMessage(mContext.getString(com.ellevan.abcplus.R.string.share_fail_not_image))
            return
        }
        // The share policy needs the Fragment's activity; a view that is not a Fragment gets the
        // generic share error.
        if (sharePolicy == null) {
            if (mRootView !is Fragment) {
                mRootView.showSnackErrorMessage(mContext.getString(com.ellevan.abcplus.R.string.share_fail))
                return
            }
            sharePolicy = UmengSharePolicyImpl((mRootView as Fragment).activity)
        }
        // The content carries the goods id as resourceId, the title, top_text as the body, an H5
        // page link and a mini-program path, both built from the id.
        val shareContent: ShareContent = TSShareContent()
        shareContent.type = 9
        shareContent.bitmap = drawable2BitmapWithWhiteBg
        shareContent.resourceId = goodsBean.id
        shareContent.title = goodsBean.title

        shareContent.content = goodsBean.top_text
        shareContent.url = UmengConfig.TSH5ShareUtils.getShareH5Path(
            "h5/#/commodity?",
            goodsBean.id
        )
        shareContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(
            UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_GOODS,
            goodsBean.id
        )
        sharePolicy!!.shareContent = shareContent
        // 0 shares through shareWechat with this presenter as the callback. 1 hands off to
        // GoodsDetailContanerPresenter.shareGoodsToWeixinCicle and registers the subscription it
        // returns. Other values set the content but share nothing.
        when (positon) {
            0 -> {
                sharePolicy!!.shareWechat((mRootView as Fragment).activity, this)
            }
            1 -> {
                GoodsDetailContanerPresenter.shareGoodsToWeixinCicle(
                    goodsBean,
                    sharePolicy,
                    (mRootView as TSFragment<*>),
                    this,
                    goldName
                ).run {
                    addSubscrebe(this)
                }
            }
        }
    }

    override fun onCustomCallBack(share: Share?) {
    }

    override fun onStart(share: Share) {
    }

    /**
     * A success message is shown only for platforms other than WEIXIN and WEIXIN_CIRCLE.
     */
    override fun onSuccess(share: Share, resourceId: Long?) {
        if (share !== Share.WEIXIN && share !== Share.WEIXIN_CIRCLE) {
            mRootView.showSnackSuccessMessage(mContext.getString(com.ellevan.abcplus.R.string.share_sccuess))
        }
        // For non-tourist users a PUT task is queued: the user-task share path when no resourceId
        // came back, otherwise the commodity hit-share path with that id.
        if (!isTourist && sharePolicy != null && sharePolicy!!.shareContent != null) {
            val backgroundRequestTaskBean =
                BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.PUT)
            var rquesetUrl: String? = ""
            rquesetUrl = if (resourceId == null) {
                String.format(
                    "api/v2/user-tasks/%s",
                    "share"
                )
            } else {
                String.format(
                    Locale.getDefault(),
                    "api/v2/mall/commodities/%s/hit-share",
                    resourceId
                )
            }

            backgroundRequestTaskBean.path = rquesetUrl
            BackgroundTaskManager.getInstance(mContext)
                .postBackgroundTask(backgroundRequestTaskBean)
        }
        // Adds one to share_commodities on the first goods item whose id matches and refreshes
        // only that row; any exception during the walk is printed and dropped.
        if (resourceId != null) {
            //商品分享完成次数+1
            try {
                val size = mRootView.getListDatas().size
                var i = 0
                while (i < size) {
                    if (mRootView.getListDatas()[i].id == resourceId) {
                        mRootView.getListDatas()[i].user_done_stats.share_commodities =
                            mRootView.getListDatas()[i].user_done_stats.share_commodities + 1
                        mRootView.refreshData(i)
                        break
                    }
                    i++
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackErrorMessage(mContext.getString(com.ellevan.abcplus.R.string.share_fail))
    }

    /**
     * A cancelled share is reported with the success-style snack, not the error one.
     */
    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(com.ellevan.abcplus.R.string.share_cancel))
    }

}
