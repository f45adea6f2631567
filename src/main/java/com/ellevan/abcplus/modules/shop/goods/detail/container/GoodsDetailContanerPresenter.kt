/*
 * Presenter for a goods detail screen that turns view requests into ShopRepository calls and
 * reports each result back to the View as a snackbar or an update callback. Each subscription is
 * handed to the base presenter's addSubscrebe. The presenter is also its own share listener:
 * share() loads a thumbnail off the main thread, builds the share content and opens the panel. The
 * panel's management actions come back through onStart, and WeChat and Moments picks come back
 * through onCustomCallBack. The companion builds the Moments poster: mini token, then mini-program
 * code, then cached thumbnail and app QR, then an inflated card drawn to a bitmap.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.utils.ShopUtils
import com.google.gson.Gson
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.ShareContent
import com.evratix.baseproject.share.SharePolicy
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ColorPhrase
import com.evratix.common.utils.UIUtils
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.common.utils.DeviceUtils

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.ResponseBody

import org.simple.eventbus.EventBus

import retrofit2.HttpException

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The view arrives through the constructor, and the two lateinit repositories are set by field
 * injection afterwards. Neither may be read before injection has run, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
@FragmentScoped
class GoodsDetailContanerPresenter @Inject constructor(rootView: GoodsDetailContanerContract.View) : AppBasePresenter<GoodsDetailContanerContract.View>(rootView), GoodsDetailContanerContract.Presenter, OnShareCallbackListener {

    /**
     * Source for every goods, cart, collect, delete and pin request made in this presenter.
     */
    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * Only passed to ShopUtils to check whether this goods has a locally stored comment that is
     * still sending or failed.
     */
    @Inject
    lateinit var mDynamicDetailBeanV2GreenDao: DynamicDetailBeanGreenDaoImpl

    /**
     * Latest goods reload. While it is not unsubscribed, both updateCurrentGoods and
     * checkBuyCondition return at once, so overlapping reloads of the same goods are not started.
     */
    private var updateSubscription: Subscription? = null
    /**
     * Stored and registered with addSubscrebe, but no method here reads it back.
     */
    private var checkBuySubscription: Subscription? = null

    /**
     * Created lazily by shareGoods from the view's activity. onCustomCallBack and the Moments
     * pipeline read its shareContent, so they only have content once a share panel has been
     * opened; while it is still null, those ?. calls do nothing.
     */
    private var sharePolicy: UmengSharePolicyImpl? = null

    /**
     * Shared outcome for a 404 and for goods that are deleted and not owned by the current user;
     * the view decides what "deleted" looks like.
     */
    private fun handleGoodsNotFound() {
        mRootView.goodsHasBeDeleted()
    }

    /**
     * Blocking Glide load of the first photo, so it must run off the main thread; share() calls it
     * on the io scheduler. Integer.MIN_VALUE matches Glide's SIZE_ORIGINAL, which asks for the
     * full-size image. Any exception, including an empty photos list, is printed and yields null.
     */
    private fun loadGoodsThumbnail(mGoodsBean: GoodsBean): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = Glide.with(mContext).asBitmap().load(mGoodsBean.photos[0].image?.url.toString())
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Casts mRootView to TSFragment, so the view must be one. The policy is created once and
     * reused, and this presenter is re-registered as its callback on every call. As a result,
     * panel actions reach onStart, onCustomCallBack and the other overrides below.
     */
    fun shareGoods(bitmap: Bitmap?, mGoodsBean: GoodsBean, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (sharePolicy == null) {
            sharePolicy = UmengSharePolicyImpl((mRootView as TSFragment<*>).activity)
        }
        val content: ShareContent = TSShareContent()
        sharePolicy?.setOnShareCallbackListener(this)
        content.type = 9
        content.bitmap = bitmap
        content.title = mGoodsBean.title
        content.content = mGoodsBean.top_text
        // The H5 URL and the mini-program path are both keyed by the goods id, so both links open
        // the same goods.
        content.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/commodity?", mGoodsBean.id)
        content.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_GOODS, mGoodsBean.id)
        sharePolicy?.setShareContent(content)
        sharePolicy?.showShare((mRootView as TSFragment<*>).activity, list)
    }

    /**
     * 加入购物车
     *
     * @param id
     * @param num
     */
    override fun addToShoppingCart(id: Long, num: Int, option: String?) {
        // The id is narrowed with toInt(), which keeps only the low 32 bits, so ids must fit in an
        // Int to reach the right goods.
        val result = mShopRepository.addToShoppingCart(id.toInt(), num, option).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                this@GoodsDetailContanerPresenter.handleError(throwable)
            }

            override fun onSuccess(data: Any?) {
                // Refreshes the cart badge after a successful add; that refresh can still be
                // skipped by the fast-click and login checks in getShoppingCartCount.
                getShoppingCartCount()
                mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_to_shopping_cart_suucess))
            }
        })
        addSubscrebe(result)
    }

    /**
     * Refetches the goods so the buy decision uses server state rather than the possibly stale
     * bean passed in. It returns early while an updateCurrentGoods reload is live.
     */
    override fun checkBuyCondition(mGoodsBean: GoodsBean, goodsBuyerLevelLimitIsOK: Boolean, fee: Boolean) {
        if (updateSubscription != null && !updateSubscription!!.isUnsubscribed) {
            return
        }
        checkBuySubscription = mShopRepository.getGoodsById(mGoodsBean.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<GoodsBean>() {
                override fun onException(throwable: Throwable) {
                    // A 404 arriving as an HttpException means the goods is gone; any other
                    // exception shows the generic network error.
                    if (throwable is HttpException && throwable.code() == 404) {
                        handleGoodsNotFound()
                    } else {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    if (code == 404) {
                        handleGoodsNotFound()
                    } else {
                        mRootView.showSnackErrorMessage(message)
                    }
                }

                override fun onSuccess(data: GoodsBean) {
                    // The goods counts as visible if the current user owns it or deleted_at is
                    // empty. For example, a bean with a non-empty deleted_at belonging to someone
                    // else goes to handleGoodsNotFound.
                    if (data.user_id == AppApplication.getCurrentUserId() || TextUtils.isEmpty(data.deleted_at)) {
                        // The view first gets the fresh bean with both flags false, then the buy
                        // check continues with the caller's two flags passed through unchanged.
                        mRootView.updateCurrentGoods(data, false, false)
                        mRootView.checkBuyConditionSuccess(data, goodsBuyerLevelLimitIsOK, fee)
                    } else {
                        handleGoodsNotFound()
                    }
                }
            })
        addSubscrebe(checkBuySubscription)
    }


    override fun checkCanComment(goodsBean: GoodsBean) {
        // A pending local comment blocks a new one. Otherwise the goods is reloaded with showPop
        // true, which ends in goSendComment or in a tip when can_comment is false.
        if (ShopUtils.checkGoodsSendingOrSendFailedComment(goodsBean, mDynamicDetailBeanV2GreenDao)) {
            // 是否有本地评论评论
            mRootView.showAuditTipPopupWindow(mContext.getString(R.string.has_loacl_commented_tip))
        } else {
            // Because of the reload guard, this call does nothing while another goods reload is
            // still running, so no comment flow starts.
            updateCurrentGoods(goodsBean, false, true, false)
        }
    }

    /**
     * Success only shows a message. On failure or exception, the view's collect state is reset
     * from goodsBean.isLiked before the error is shown.
     */
    override fun deleteGoods(goodsBean: GoodsBean, mallAdmin: Boolean) {
        addSubscrebe(
            mShopRepository.deleteGoodsById(goodsBean.id.toString()).subscribe(object : BaseSubscribeForV2<Any>() {
                override fun onSuccess(data: Any?) {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.delete_success))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.updateCollection(goodsBean.isLiked)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.updateCollection(goodsBean.isLiked)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }
            })
        )
    }

    override fun doCollect(goodsBean: GoodsBean) {
        // isLiked chooses the direction: true sends uncollect, false sends collect. On any error
        // the view is set back to the value before the request, so a failed toggle leaves the old
        // state visible.
        val subscription: Subscription = if (goodsBean.isLiked) {
            mShopRepository.uncollectGoods(goodsBean.id.toString()).subscribe(object : BaseSubscribeForV2<Any>() {
                override fun onSuccess(data: Any?) {
                    mRootView.updateCollection(false)
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.updateCollection(true)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.updateCollection(true)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }
            })
        } else {
            mShopRepository.collectGoods(goodsBean.id.toString()).subscribe(object : BaseSubscribeForV2<Any>() {
                override fun onSuccess(data: Any?) {
                    mRootView.updateCollection(true)
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.updateCollection(false)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.updateCollection(false)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }
            })
        }
        addSubscrebe(subscription)
    }

    override fun getGoodsOrderSubtitles(id: Long) {
        // Emission is delayed by one second on the io scheduler. Only onSuccess is overridden, so
        // errors get the base subscriber's default handling.
        val subscrebe = mShopRepository.getGoodsOrderSubtitles(id)
            .delay(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<List<UserInfoBean>>() {
                override fun onSuccess(data: List<UserInfoBean>) {
                    mRootView.showGoodsBuedOrderSubtitles(data)
                }
            })
        addSubscrebe(subscrebe)
    }
    /**
     * 获取订单快照
     *
     * @param mOrderId
     */
    override fun getOrderSnapshot(mOrderId: Long) {
        // The snapshot is loaded by order id, not goods id. The result goes to
        // getSnapshotSuccessed, and errors go through the snackbar or the base handleError.
        val subscription = mShopRepository.getGoodsSnapshot(mOrderId).subscribe(object : BaseSubscribeForV2<GoodsBean>() {
            override fun onSuccess(data: GoodsBean) {
                mRootView.getSnapshotSuccessed(data)
            }

            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                this@GoodsDetailContanerPresenter.handleError(throwable)
            }
        })
        addSubscrebe(subscription)
    }

    /**
     * 获取购物车商品数量
     */
    override fun getShoppingCartCount() {
        // Skipped when UIUtils.isFastClick() reports true and when the user is not logged in, so
        // callers cannot rely on the badge being refreshed.
        if (UIUtils.isFastClick()) {
            return
        }
        if (!isLogin) {
            return
        }
        val subscription = mShopRepository.getShoppingCartCount()
            .subscribe(object : BaseSubscribeForV2<ShoppingCartCountBean>() {

                override fun onSuccess(data: ShoppingCartCountBean) {
                    mRootView.updateShoppingCartCount(data)
                }
            })
        addSubscrebe(subscription)
    }


    /**
     * 获取会员配置信息
     */
    override fun getVipCongifgBean() {
        // Uses mBaseDynamicRepository from the base presenter; only success is forwarded to the
        // view.
        val subscription = mBaseDynamicRepository.vipConfig.subscribe(object : BaseSubscribeForV2<VipConfigBean>() {
            override fun onSuccess(data: VipConfigBean) {
                mRootView.getVipConfigSuccess(data)
            }
        })
        addSubscrebe(subscription)
    }

    /**
     * For admins, adminDeletedTime decides the current state; otherwise deleted_at does. A
     * non-empty value sets isUp true, the request is sent with false, and on success the field is
     * set to null. An empty value sends true and stores the current millis as a string.
     */
    override fun handleGoodsUpOrDown(mGoodsBean: GoodsBean, isAdmin: Boolean) {
        val deletedAt = if (isAdmin) mGoodsBean.adminDeletedTime else mGoodsBean.deleted_at
        val isUp = !TextUtils.isEmpty(deletedAt)
        addSubscrebe(mShopRepository.handleGoodsUpOrDown(mGoodsBean.id.toLong(), !isUp, isAdmin).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                // Updates the view's current bean, not the argument, so the screen's copy matches
                // the new listing state. If the view has no bean, only the message, callback and
                // event still run.
                val goodsBean = mRootView.goodsBean
                if (goodsBean != null) {
                    if (isAdmin) {
                        goodsBean.adminDeletedTime = if (isUp) null else "${System.currentTimeMillis()}"
                    } else {
                        goodsBean.deleted_at = if (isUp) null else "${System.currentTimeMillis()}"
                    }
                }
                mRootView.showSnackSuccessMessage(mContext.getString(if (isUp) R.string.goods_up_successed else R.string.goods_down_success))
                mRootView.handleGoodsUpOrDownCallBack()
                // Posts the view's bean under this tag so other subscribers to the tag can update
                // their lists; the posted value may be null.
                EventBus.getDefault().post(mRootView.goodsBean, "update_goods_up_down_state")
            }

            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                this@GoodsDetailContanerPresenter.handleError(throwable)
            }
        }))
    }

    /**
     * 关注/取关某个用户
     */
    override fun handleUserFollowState(userInfo: UserInfoBean) {
        // Only the success value is handled, by asking the view to refresh its follow state; the
        // call has no error handler.
        val subscription = userInfoRepository
            .handleUserFollow(userInfo)
            .subscribe {
                mRootView.updateFollowState()
            }
        addSubscrebe(subscription)
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    /**
     * A view with no goods cannot share, so the method fails at once. WEIXIN shares through the
     * existing policy. WEIXIN_CIRCLE runs the companion poster pipeline, whose subscription is
     * registered here. Any other platform reports failure.
     */
    override fun onCustomCallBack(share: Share?) {
        val goodsBean = mRootView.goodsBean
        if (goodsBean == null) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
            return
        }
        when (share) {
            Share.WEIXIN -> sharePolicy?.shareWechat((mRootView as Fragment).activity, this)
            Share.WEIXIN_CIRCLE -> {
                addSubscrebe(shareGoodsToWeixinCicle(goodsBean, sharePolicy, mRootView as TSFragment<*>, this, getGoldName()))
            }
            else -> mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
        }
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    /**
     * Panel items arrive here as share starts. The non-admin up/down and both pin actions use !!,
     * so they need the view to hold a goods bean. The admin up/down skips when it is null, and
     * unknown items do nothing.
     */
    override fun onStart(share: Share?) {
        when (share) {
            Share.GOODS_UP, Share.GOODS_DOWN -> handleGoodsUpOrDown(mRootView.goodsBean!!, false)
            Share.EDIT -> mRootView.editGoods()
            Share.DELETE -> mRootView.deleteGoods()
            Share.REPORT -> mRootView.reportGoods()
            Share.GOODS_ADMIN_UP, Share.GOODS_ADMIN_DOWN -> mRootView.goodsBean?.let { handleGoodsUpOrDown(it, true) }
            Share.TOP_TO_CLASSIFY, Share.CANCEL_TOP_TO_CLASSIFY -> topClassifyOrCancel(mRootView.goodsBean!!)
            Share.TOP_TO_ALL, Share.CANCEL_TOP_TO_ALL -> topAllOrCancel(mRootView.goodsBean!!)
            else -> {
            }
        }
    }

    override fun onSuccess(share: Share, resourceId: Long?) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    /**
     * Goods without photos are shared at once with no bitmap. Otherwise the blocking thumbnail
     * load runs on io and shareGoods runs back on the main thread, where a failed load gives null.
     */
    override fun share(mGoodsBean: GoodsBean, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (mGoodsBean.photos == null || mGoodsBean.photos.isEmpty()) {
            shareGoods(null, mGoodsBean, list)
        } else {
            val subscription = Observable.just(mGoodsBean)
                .observeOn(Schedulers.io())
                .map {
                    loadGoodsThumbnail(mGoodsBean)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bitmap ->
                    shareGoods(bitmap, mGoodsBean, list)
                }
            addSubscrebe(subscription)
        }
    }

    override fun topAllOrCancel(mGoodsBean: GoodsBean) {
        // An empty or null topped_at means the goods is not pinned, so topped becomes true. A set
        // value unpins it instead.
        val needTop = mGoodsBean.topped_at.isNullOrEmpty()
        val sendGoodsBean = SendGoodsDataBean()
        sendGoodsBean.topped = needTop
        sendGoodsBean.goodsId = mGoodsBean.id
        /* 更新状态需要设置 */
        sendGoodsBean.type = null
        // The update is marked with setUpdateState(true) after these price fields are cleared and
        // freight is copied, and the server's returned bean replaces the view's data.
        sendGoodsBean.price = null
        sendGoodsBean.score = null
        sendGoodsBean.market_price = null
        sendGoodsBean.freight = mGoodsBean.freight
        sendGoodsBean.setUpdateState(true)
        val subscription = mShopRepository.updateGoods(sendGoodsBean)
            .subscribe(object : BaseSubscribeForV2<GoodsBean>() {
                override fun onSuccess(data: GoodsBean) {
                    mRootView.updateCurrentGoodsData(data)
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }
            })
        addSubscrebe(subscription)
    }

    override fun topClassifyOrCancel(mGoodsBean: GoodsBean) {
        // Same flow as topAllOrCancel, but it reads category_topped_at and sets category_topped,
        // so pinning within the category is toggled separately from the global pin.
        val needTop = mGoodsBean.category_topped_at.isNullOrEmpty()
        val sendGoodsBean = SendGoodsDataBean()
        sendGoodsBean.category_topped = needTop
        sendGoodsBean.goodsId = mGoodsBean.id
        /* 更新状态需要设置 */
        sendGoodsBean.type = null
        sendGoodsBean.price = null
        sendGoodsBean.score = null
        sendGoodsBean.market_price = null
        sendGoodsBean.freight = mGoodsBean.freight
        sendGoodsBean.setUpdateState(true)
        val subscription = mShopRepository.updateGoods(sendGoodsBean)
            .subscribe(object : BaseSubscribeForV2<GoodsBean>() {
                override fun onSuccess(data: GoodsBean) {
                    mRootView.updateCurrentGoodsData(data)
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }
            })
        addSubscrebe(subscription)
    }

    /**
     * 实时获取商品信息并更新视图
     *
     * @param data    被更新的商品信息被
     * @param upConut 是否需要更新点赞数量
     */
    override fun updateCurrentGoods(data: GoodsBean, upConut: Boolean, showPop: Boolean, updateLiked: Boolean) {
        // Only one reload runs at a time; a call made while updateSubscription is live is dropped,
        // and its flags are ignored.
        if (updateSubscription != null && !updateSubscription!!.isUnsubscribed) {
            return
        }

        updateSubscription = mShopRepository.getGoodsById(data.id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<GoodsBean>() {
                override fun onException(throwable: Throwable) {
                    if (throwable is HttpException && throwable.code() == 404) {
                        handleGoodsNotFound()
                    } else {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    if (code == 404) {
                        handleGoodsNotFound()
                    } else {
                        mRootView.showSnackErrorMessage(message)
                    }
                }

                // Same visibility rule as checkBuyCondition. With showPop true, the flag from the
                // fresh bean picks between opening the comment composer and showing the
                // one-comment tip.
                override fun onSuccess(bean: GoodsBean) {
                    if (bean.user_id == AppApplication.getCurrentUserId() || TextUtils.isEmpty(bean.deleted_at)) {
                        mRootView.updateCurrentGoods(bean, upConut, updateLiked)
                        if (showPop) {
                            if (bean.isCan_comment) {
                                mRootView.goSendComment()
                            } else {
                                mRootView.showAuditTipPopupWindow(mContext.getString(R.string.one_order_can_comment_once))
                            }
                        }
                    } else {
                        handleGoodsNotFound()
                    }
                }
            })
        addSubscrebe(updateSubscription)
    }

    companion object {

        /**
         * 弹出框价格展示
         */
        fun getPriceTipText(goodsBean: GoodsBean?, mContext: Context, goldName: String): CharSequence {
            var priceTip: CharSequence = ""
            if (goodsBean == null) {
                return priceTip
            }
            if (goodsBean.type == "score") {
                priceTip = ColorPhrase.from(mContext.getString(R.string.score_price_tip_format, ShopUtils.convertPriceToStr(mContext, goodsBean.market_price), goldName, ShopUtils.convertPriceToStr(mContext, ShopUtils.currencyToFen(goodsBean.score, mContext).toLong())))
                    .withSeparator("[]")
                    .innerColor(ContextCompat.getColor(mContext, R.color.important_for_content))
                    .outerColor(ContextCompat.getColor(mContext, R.color.colorW3))
                    .format()
            } else {
                // 计算节省金额
                val saveMoney = goodsBean.getSaveMoney(AppConfigDataHandler.instance.getVipConfig())
                priceTip = ColorPhrase.from(mContext.getString(R.string.member_price_tip_format, ShopUtils.convertPriceToStr(mContext, goodsBean.market_price), ShopUtils.convertPriceToStr(mContext, saveMoney)))
                    .withSeparator("[]")
                    .innerColor(ContextCompat.getColor(mContext, R.color.important_for_content))
                    .outerColor(ContextCompat.getColor(mContext, R.color.colorW3))
                    .format()
            }

            return priceTip
        }

        /**
         * Shows a loading snackbar, then runs the chain: mini token, mini-program code, image map
         * on io, and finally the poster built on the main thread. Every failure shows one
         * share-failed warning. The caller must register the returned subscription.
         */
        fun shareGoodsToWeixinCicle(goodsBean: GoodsBean?, mSharePolicy: SharePolicy?, tsFragment: TSFragment<*>, l: OnShareCallbackListener?, goldName: String): Subscription {
            tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
            val subscription = AppApplication.getAppInstance()
                .authRepository
                .miniToken
                .observeOn(Schedulers.io())
                .flatMap { miniToken ->
                    fetchMiniQr(goodsBean, miniToken)
                }
                .observeOn(Schedulers.io())
                .map { responseBody ->
                    buildShareImageMap(goodsBean, mSharePolicy, tsFragment, responseBody)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {
                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        getWechatGoodsShareImage(goodsBean, stringMap, goldName, mSharePolicy, l, tsFragment)

                    }

                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }
                })
            return subscription
        }

        /**
         * With errcode 0, the mini-program code is requested for a scene built from the goods id,
         * using 0 when the bean is null. Any other errcode emits null, which buildShareImageMap
         * turns into an error, so the chain fails.
         */
        private fun fetchMiniQr(bean: GoodsBean?, miniToken: MiniToken): Observable<ResponseBody?> {
            return if (miniToken.errcode == 0) {
                val sence = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(bean?.id ?: 0L)
                val page = UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_GOODS
                AppApplication.getAppInstance().authRepository.getMiniQR(miniToken.access_token, sence, page)
            } else {
                Observable.just(null)
            }
        }

        /**
         * Runs on io and may block on Glide. A null body throws. An image content type stores the
         * code bytes under "responseBody". Any other type must be JSON with errcode 0, or check
         * fails the chain. It then fills the thumbnail and the QR bitmap on the policy's share
         * content as a side effect.
         */
        private fun buildShareImageMap(goodsBean: GoodsBean?, policy: SharePolicy?, tsFragment: TSFragment<*>, body: ResponseBody?): HashMap<String, Any?> {
            if (body == null) {
                throw NullPointerException("error data")
            }
            val hasImage = goodsBean?.photos != null && goodsBean.photos.isNotEmpty()
            val map = HashMap<String, Any?>()
            try {
                var imgBean: MiniQRResponseBean?
                if ("image" == body.contentType()!!.type) {
                    try {
                        map["responseBody"] = body.bytes()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw IllegalStateException("error data:" + e.message)
                    }
                } else {
                    imgBean = try {
                        Gson().fromJson(body.string(), MiniQRResponseBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // A parsed non-zero errcode fails the chain with "errcode: errmsg". If the
                    // body is not parseable JSON, imgBean is null and the chain fails as well.
                    check(imgBean != null && imgBean.errcode == 0) { imgBean?.errcode.toString() + ": " + imgBean?.errmsg }
                }

                // 缓存商品缩略图
                if (policy?.shareContent?.bitmap == null) {
                    // The thumbnail is loaded only when the share content has none yet. share()
                    // may already have set it, which avoids a second download; goods without
                    // photos leave it null.
                    var mShareBmp: Bitmap? = null
                    if (hasImage) {
                        mShareBmp = Glide.with(tsFragment).asBitmap()
                            .load(goodsBean!!.photos[0].image.url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get()
                    }
                    policy?.shareContent?.bitmap = mShareBmp
                }

                // The QR encodes the app download URL from the stored system config at 58 dp, with
                // the app icon passed as its centre logo, and is kept on the share content for the
                // poster.
                val qrCodeContent = SystemRepository.getSystemConfigBean(tsFragment.context).invite?.app_download_url
                val catLogoBitmap = QRCodeEncoder.syncEncodeQRCode(qrCodeContent, BGAQRCodeUtil.dp2px(tsFragment.context, 58f), Color.parseColor("#000000"), BitmapFactory.decodeResource(tsFragment.context!!.resources, R.mipmap.icon))
                policy?.shareContent?.catLogoBitmap = catLogoBitmap
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            return map
        }

        /**
         * Inflates the poster card and fills title, price tip and service years. It shows the
         * video icon when the first photo has a video. The poster is only drawn after two nested
         * Glide loads finish: the goods thumbnail, then the mini-program code bytes.
         */
        fun getWechatGoodsShareImage(goodsBean: GoodsBean?, stringMap: HashMap<String, Any?>, goldName: String, mSharePolicy: SharePolicy?, l: OnShareCallbackListener?, mRootView: TSFragment<*>) {
            /*--初始化View并绑定数据 begin*/
            val hasVideo = goodsBean?.photos != null && goodsBean.photos.isNotEmpty() && goodsBean.photos[0].video != null
            val contentView = mRootView.layoutInflater.inflate(R.layout.view_wechat_circle_share_goods, null)

            val img_qcode = contentView.findViewById<ImageView>(R.id.iv_share_qr)
            val img_video_logo = contentView.findViewById<ImageView>(R.id.iv_video)
            val shareImage = contentView.findViewById<ImageView>(cn.goodball.cut.R.id.iv_goods_pic)
            val img_code = contentView.findViewById<ImageView>(R.id.iv_share_mini)
            val mTvGoodsContent = contentView.findViewById<TextView>(cn.goodball.cut.R.id.tv_name)
            val mTvGoodsPrice = contentView.findViewById<TextView>(R.id.tv_price)
            val mTvMallName = contentView.findViewById<TextView>(R.id.tv_service)
            // A null bean or a null title both give an empty name line.
            val userInfo = "${if (goodsBean == null) "" else (goodsBean.title ?: "")}"
            mTvGoodsContent.text = userInfo
            mTvGoodsPrice.text = getPriceTipText(goodsBean, contentView.context, goldName)
            mTvMallName.text = contentView.context.getString(R.string.service_year_format, UIUtils.getTSServiceYear())

            img_video_logo.visibility = if (hasVideo) View.VISIBLE else View.GONE

            // load qcode
            val qrCode: Bitmap? = mSharePolicy?.shareContent?.catLogoBitmap
            // Loads the QR bitmap that buildShareImageMap stored; it is not waited on before the
            // poster is captured.
            Glide.with(img_video_logo.context).load(qrCode).into(img_qcode)

            // load goods bitmap
            val goodsBit: Bitmap? = mSharePolicy?.shareContent?.bitmap
            Glide.with(img_video_logo.context).load(goodsBit).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    shareImage.setImageDrawable(resource)

                    // Cast to ByteArray, so the map must hold the "responseBody" entry that only
                    // the image branch of buildShareImageMap writes.
                    val userCoverImg = stringMap["responseBody"] as ByteArray
                    Glide.with(shareImage.context).load(userCoverImg).into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            img_code.setImageDrawable(resource)

                            // draw to bitmap
                            val width = DeviceUtils.getScreenWidth(contentView.context)
                            ScreenUtil.layoutView(contentView, width, (width * 602 / 375))
                            mSharePolicy?.shareContent?.setBitmap(ScreenUtil.getCacheBitmapFromView(contentView))

                            // share bitmap to wechatcircle
                            mSharePolicy?.shareMoment(mRootView.activity, l)
                            mRootView.showSnackSuccessMessage(contentView.context.getString(R.string.weichat_loading))
                        }
                    })
                }

                // A failed thumbnail load falls back to the error drawable, or a transparent one,
                // and reuses onResourceReady, so the poster is still drawn and shared without the
                // goods image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onResourceReady(errorDrawable ?: ColorDrawable(Color.TRANSPARENT), null)
                }
            })
        }
    }
}
