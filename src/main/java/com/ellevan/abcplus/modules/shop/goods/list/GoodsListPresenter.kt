/*
 * Drives a shop goods list screen. It pages goods from the shop repository using query values read
 * from the view, and it also loads brands, categories, top adverts and the cart count. Every
 * request's subscription is registered through addSubscribe; the list request is also kept in
 * `subscription`, so each new request cancels the one before it. Sharing builds share content and
 * hands it to a share policy that is created lazily, with this presenter as the callback listener.
 * A successful share posts a background task and adds one to the matching item's share count.
 * EventBus events copy listing-state changes into the view's list.
 */
package com.ellevan.abcplus.modules.shop.goods.list

import android.graphics.Bitmap
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean
import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl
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
import com.evratix.common.utils.UIUtils

import java.util.Locale

import javax.inject.Inject

import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Fragment-scoped. The view arrives through the constructor, but the repository and DAOs are
 * injected into fields after construction, so they cannot be used inside the constructor.
 */
@FragmentScoped
class GoodsListPresenter @Inject constructor(rootView: GoodsListContract.View) : AppBasePresenter<GoodsListContract.View>(rootView), GoodsListContract.Presenter, OnShareCallbackListener {
    @Inject
    lateinit var mShopRepository: ShopRepository

    @Inject
    lateinit var mSearchHistoryBeanGreenDao: SearchHistoryBeanGreenDaoImpl

    @Inject
    lateinit var mGoodsCategoriesBeanGreenDao: GoodsCategoriesBeanGreenDaoImpl
    /**
     * Holds the latest list request so that releaseRequst can cancel it before a new one starts.
     */
    private var subscription: Subscription? = null
    /**
     * Created on the first shareGoods call and reused after that; onSuccess reads its content to
     * decide whether to post a background task.
     */
    private var sharePolicy: UmengSharePolicyImpl? = null
    /**
     * Returns "member,voice_quota" when the search type is "member", or when no user id is set and
     * the keywords are null or empty; otherwise it returns null. For example, with no user and no
     * keywords the result is the filter string, but a keyword search with no user gives null.
     */
    private fun getCollectFilter(): String? {
        var needFilter = "member" == rootView!!.searchType
        // 未指定用户且没有搜索内容时，同样限定
        needFilter = needFilter or (rootView!!.userId == null && (rootView!!.keyWords == null || rootView!!.keyWords
                .isEmpty()))
        return if (needFilter) "member,voice_quota" else null
    }

    // 注册 EventBus，接收商品上下架状态更新
    override fun useEventBus(): Boolean {
        return true
    }

    override fun getGoodsBrands() {
        // Fetches the first page of brands (offset 0, PAGE_SIZE items) with every other filter
        // null.
        val brandSubscriber: Subscription = mShopRepository.getBrandList(null, null, null, null, null, 0, PAGE_SIZE)
                .subscribe(object : BaseSubscribeForV2<List<BrandBean>>() {
                    override fun onSuccess(data: List<BrandBean>) {
                        rootView!!.updateGoodsBrands(data)
                    }
                })
        addSubscribe(brandSubscriber)
    }

    override fun getGoodsCategories() {
        // Reads the cached categories on the io thread and handles them on the main thread.
        val categoriesSubscription = Observable.create(object : Action1<Emitter<MutableList<GoodsCategoriesBean>>> {
            override fun call(emitter: Emitter<MutableList<GoodsCategoriesBean>>) {
                emitter.onNext(mGoodsCategoriesBeanGreenDao.getMultiDataFromCache())
                emitter.onCompleted()
            }
        }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<MutableList<GoodsCategoriesBean>> { datas ->
            if (datas.isEmpty()) {
                // The cache is empty, so categories are fetched from the network. The table is
                // replaced on the io thread before the result is passed to the view.
                val categoresSubscriber: Subscription = mShopRepository.getGoodsCategories()
                        .observeOn(Schedulers.io())
                        .map { goodsCategoriesBeen ->
                            // 列表目录
                            mGoodsCategoriesBeanGreenDao.clearTable()
                            mGoodsCategoriesBeanGreenDao.saveMultiData(goodsCategoriesBeen)
                            goodsCategoriesBeen
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscribeForV2<List<GoodsCategoriesBean>>() {
                            override fun onSuccess(data: List<GoodsCategoriesBean>) {
                                rootView!!.updateGoodsCategories(data)
                            }
                        })
                addSubscribe(categoresSubscriber)
            } else {
                // Sorts by the sort field in descending order, e.g. 3, 7, 5 becomes 7, 5, 3, then
                // shows the cached list at once.
                datas.sortWith(Comparator { o1, o2 -> o2.sort - o1.sort })
                rootView!!.updateGoodsCategories(datas)
                // This refresh only rewrites the cache on the io thread and does not touch the
                // view, so fetched changes appear the next time categories are loaded.
                val categoresSubscriber: Subscription = mShopRepository.getGoodsCategories()
                        .observeOn(Schedulers.io())
                        .subscribe(object : BaseSubscribeForV2<List<GoodsCategoriesBean>>() {
                            override fun onSuccess(data: List<GoodsCategoriesBean>) {
                                mGoodsCategoriesBeanGreenDao.clearTable()
                                mGoodsCategoriesBeanGreenDao.saveMultiData(data)
                            }
                        })
                addSubscribe(categoresSubscriber)
            }
        })
        addSubscribe(categoriesSubscription)
    }

    override fun getShopTopAdvert() {
        // Reads the advert cache on the computation thread and passes it to the view as it is,
        // even when it is null.
        val advertSubscriber = Observable.create(object : Action1<Emitter<List<RealAdvertListBean>?>> {
            override fun call(listEmitter: Emitter<List<RealAdvertListBean>?>) {
                listEmitter.onNext(mBaseDynamicRepository.advertCache.mRealAdvertListBeen)
                listEmitter.onCompleted()
            }
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<RealAdvertListBean>?>() {
                    override fun onNext(realAdvertListBeans: List<RealAdvertListBean>?) {
                        rootView!!.showTopAdvert(realAdvertListBeans)
                    }

                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
        addSubscribe(advertSubscriber)
    }

    override fun getShoppingCartCount() {
        // Logged-out users have no cart, so nothing is requested.
        if (!isLogin) {
            return
        }
        // Calls that come too soon after the previous one are dropped by the fast-click check.
        if (UIUtils.isFastClick()) {
            return
        }
        val Subscriber: Subscription = mShopRepository.getShoppingCartCount()
                .subscribe(object : BaseSubscribeForV2<ShoppingCartCountBean>() {
                    override fun onSuccess(data: ShoppingCartCountBean) {
                        rootView!!.updateShoppingCartCount(data)
                    }
                })
        addSubscribe(Subscriber)
    }

    /**
     * Always returns false.
     */
    override fun insertOrUpdateData(data: List<GoodsBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    /**
     * Saves a non-empty keyword under the goods history mode. It runs after each successful list
     * response.
     */
    private fun saveSearchHistory() {
        if (!TextUtils.isEmpty(rootView!!.keyWords)) {
            mSearchHistoryBeanGreenDao.saveKeyWord(rootView!!.keyWords, SearchModel.HISTORY_MODE_GOODS.value)
        }
    }

    override fun onCancel(share: Share) {
        rootView!!.showSnackSuccessMessage(context.getString(R.string.share_cancel))
    }

    override fun onCustomCallBack(share: Share?) {}
    override fun onError(share: Share, throwable: Throwable) {
        rootView!!.showSnackErrorMessage(context.getString(R.string.share_fail))
    }

    override fun onStart(share: Share) {}
    override fun onSuccess(share: Share, resourceId: Long?) {
        // No success snack is shown for the two share targets compared here.
        if (share !== Share.WEIXIN && share !== Share.WEIXIN_CIRCLE) {
            rootView!!.showSnackSuccessMessage(context.getString(R.string.share_sccuess))
        }
        // The background PUT is posted only for non-tourists whose share policy holds content. A
        // null resourceId gives "api/v2/user-tasks/share"; resourceId 42 gives
        // "api/v2/mall/commodities/42/hit-share".
        if (!isTourist) {
            if (sharePolicy?.shareContent != null) {
                val backgroundRequestTaskBean = BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.PUT)
                val path: String = String.format("api/v2/user-tasks/%s", "share")
                val hitSharePath: String = String.format(Locale.getDefault(), "api/v2/mall/commodities/%s/hit-share", resourceId)
                backgroundRequestTaskBean.path = if (resourceId == null) path else hitSharePath
                BackgroundTaskManager.getInstance(context).postBackgroundTask(backgroundRequestTaskBean)
            }
        }
        // Scans the list for the first item with the shared id, adds one to its share count (3
        // becomes 4) and refreshes only that row. Any exception is printed and swallowed.
        if (resourceId != null) {
            try {
                run {
                    var i = 0
                    val size: Int = rootView!!.listDatas.size
                    while (i < size) {
                        if (rootView!!.listDatas[i].id == resourceId) {
                            rootView!!.listDatas[i].user_done_stats
                                    .share_commodities = (rootView!!.listDatas[i].user_done_stats
                                    .share_commodities.toInt() + 1)
                            rootView!!.refreshData(i)
                            break
                        }
                        ++i
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun releaseRequst() {
        // Cancels only the tracked list request; the other subscriptions stay active.
        if (subscription != null && !subscription!!.isUnsubscribed()) {
            subscription!!.unsubscribe()
        }
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // There is no local cache for goods, so null is reported and the list comes from
        // requestNetData.
        rootView!!.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Cancels the previous request so that a late response to an older query cannot reach the
        // view.
        releaseRequst()
        var page :Int? = null
        // The page is an offset equal to the number of items already loaded (40 loaded gives 40).
        // It stays null on refresh.
        if (isLoadMore) {
            page = rootView!!.listDatas.size
        }
        val brandId: Int? = rootView!!.brandId
        // Chooses the query. If collect is "only", no category and a null final argument are used.
        // If type is 5, the final argument is "score". If the category is null or 0, no category
        // is sent and the collect filter is used. Otherwise the current category is sent.
        val observable = if ("only" == rootView!!.collect) {
            mShopRepository.getGoodsList(rootView!!.userId, null, null,
                    rootView!!.keyWords, rootView!!.collect, page, 20, if (!TextUtils.isEmpty(rootView!!.keyWords)) "updated_at desc" else "topped_at desc, updated_at desc",
                    null, null, null, null, null, null, brandId, null)
        } else if (5 == rootView!!.type) {
            mShopRepository.getGoodsList(rootView!!.userId, null, null,
                    rootView!!.keyWords, rootView!!.collect, page, 20, if (!TextUtils.isEmpty(rootView!!.keyWords)) "updated_at desc" else "topped_at desc, updated_at desc",
                    null, null, null, null, null, null, brandId, "score")
        } else {
            if (rootView!!.currenCategoryId == null || rootView!!.currenCategoryId == 0L) {
                mShopRepository.getGoodsList(rootView!!.userId, null, null,
                        rootView!!.keyWords, rootView!!.collect, page, 20, if (!TextUtils.isEmpty(rootView!!.keyWords)) "updated_at desc" else "topped_at desc, updated_at desc",
                        null, null, null, null, null, null, brandId, getCollectFilter())
            } else {
                // Any keywords give "updated_at desc". Without keywords, type 6 or 4 gives the
                // user-topped ordering, and any other type gives the category-topped ordering.
                mShopRepository.getGoodsList(rootView!!.userId, rootView!!.currenCategoryId, null,
                        rootView!!.keyWords, rootView!!.collect, page, 20, if (!TextUtils.isEmpty(rootView!!.keyWords)) "updated_at desc" else if (6 == rootView!!.type || 4 == rootView!!.type) "topped_at desc,user_topped_at desc,updated_at desc" else if (rootView!!.currenCategoryId != null) "topped_at desc,category_topped_at desc, updated_at desc" else "topped_at desc, updated_at desc",
                        null, null, null, null, null, null, brandId, getCollectFilter())
            }
        }
        // Both error callbacks report to the view with the same isLoadMore flag. Search history is
        // saved only after success.
        val webAddLinkSubscriber = observable.subscribe(object : BaseSubscribeForV2<List<GoodsBean>>() {
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                rootView!!.onResponseError(throwable, isLoadMore)
            }

            override fun onFailure(msg: String?, code: Int) {
                super.onFailure(msg, code)
                rootView!!.onResponseError(null, isLoadMore)
            }

            override fun onSuccess(data: List<GoodsBean>) {
                rootView!!.onNetResponseSuccess(data, isLoadMore)
                saveSearchHistory()
            }
        })
        // Tracked in both places: here for cancellation, and in addSubscribe for cleanup when the
        // presenter is released.
        subscription = webAddLinkSubscriber
        addSubscribe(webAddLinkSubscriber)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}

    /**
     * 商品分享
     *
     * @param goodsBean                       商品
     * @param drawable2BitmapWithWhiteBg 图片
     * @param shareType                  分享途径
     */
    override fun shareGoods(goodsBean: GoodsBean, drawable2BitmapWithWhiteBg: Bitmap?, shareType: Int) {
        // A share without a bitmap is refused before any policy or content is built.
        if (drawable2BitmapWithWhiteBg == null) {
            rootView!!.showSnackErrorMessage(context.getString(R.string.share_fail_not_image))
            return
        }
        // The policy needs the hosting activity, so a view that is not a Fragment fails the share.
        if (sharePolicy == null) {
            if (rootView is Fragment) {
                sharePolicy = UmengSharePolicyImpl((rootView as Fragment).activity)
            } else {
                rootView!!.showSnackErrorMessage(context.getString(R.string.share_fail))
                return
            }
        }
        // Builds the content from the item's id, title, top text, the bitmap, a web link and a
        // mini-program path.
        val tsShareBean: ShareContent = TSShareContent()
        tsShareBean.setType(9)
        tsShareBean.setBitmap(drawable2BitmapWithWhiteBg)
        tsShareBean.setResourceId(goodsBean.id)
        tsShareBean.setTitle(goodsBean.title)
        tsShareBean.setContent(goodsBean.top_text)
        tsShareBean.setUrl(UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/commodity?", goodsBean.id))
        tsShareBean.setPath(UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_GOODS,
                goodsBean.id))
        sharePolicy!!.setShareContent(tsShareBean)
        // Type 0 shares through the policy directly. Type 1 is delegated to the detail presenter's
        // helper, and its subscription is tracked. Any other value stores the content but shares
        // nothing.
        when (shareType) {
            0 -> sharePolicy!!.shareWechat((rootView as Fragment).activity, this)
            1 -> addSubscribe(GoodsDetailContanerPresenter.shareGoodsToWeixinCicle(goodsBean,
                    sharePolicy, rootView as TSFragment<*>, this, goldName))
            else -> {}
        }
    }

    /**
     * Receives the listing-state event and copies both deletion timestamps onto the first item
     * with the same id, then refreshes the whole list. A null event or an id that is not in the
     * list changes nothing.
     */
    @org.simple.eventbus.Subscriber(tag = "update_goods_up_down_state")
    fun update(goodsBean: GoodsBean?) {
        if (goodsBean == null) {
            return
        }
        for (bean: GoodsBean in rootView!!.listDatas) {
            if (bean.id == goodsBean.id) {
                bean.setDeleted_at(goodsBean.deleted_at)
                bean.setAdminDeletedTime(goodsBean.adminDeletedTime)
                rootView!!.refreshData()
                break
            }
        }
    }

    companion object {
        /**
         * 列表分页加载个数
         */
        const val PAGE_SIZE = 17
    }
}
