/*
 * Binds each goods item to a list row showing its photo, title, cash price, points cost and
 * original price, plus a progress bar of how much of the points cost the signed-in user's balance
 * covers. A click on the buy button is throttled, then stopped by isTouristRestricted, and goes on
 * only when hasInventory was true at bind time. From there checkBuyConditionIsOk either opens the
 * order screen through jumpToOrder or passes the goods to the ShowBuyConditionLisenler. The
 * listener must be registered before clicks arrive, or goods with a shown condition do nothing.
 */
package com.ellevan.abcplus.modules.shop.goods.list.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.GoodsOrderActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * 积分兑换入口 => 兑换商品
 */
open class ExchangeGoodsLisatAdapter(context: Context, datas: List<GoodsBean>) :
    CommonAdapter<GoodsBean>(context, R.layout.item_exhange_goods, datas) {

    /**
     * Set once in init from a dimension resource and used as both width and height of the resized
     * photo URL.
     */
    private var imageSize: Int = 0

    interface ShowBuyConditionLisenler {
        fun showBuyCondition(goodsBean: GoodsBean)
    }

    private var buyConditionListener: ShowBuyConditionLisenler? = null

    fun setShowBuyConditionListener(l: ShowBuyConditionLisenler) {
        buyConditionListener = l
    }

    /**
     * Goes straight to the order screen when ShopUtils.checkGoodsConditionShow is false, and
     * otherwise hands the goods to the listener; with no listener set that branch does nothing.
     * convert relies on the default, so "is_origin" is false from list clicks.
     */
    fun checkBuyConditionIsOk(isFromOrig: Boolean = false, goodsBean: GoodsBean) {
        if (!ShopUtils.checkGoodsConditionShow(goodsBean)) {
            jumpToOrder(isFromOrig,goodsBean)
        } else {
            buyConditionListener?.showBuyCondition(goodsBean)
        }
    }

    /**
     * 判断商品 是否有库存
     */
    fun hasInventory(goodsBean: GoodsBean): Boolean {
        // With SKUs, stock exists if any SKU has inventory above zero, and the goods-level
        // inventory is ignored. For example, SKUs with 0 and 3 give true. Without SKUs, the
        // goods-level inventory is used, and null counts as no stock.
        if (!goodsBean.sku.isNullOrEmpty()) {
            goodsBean.sku?.forEach {
                if (it.inventory>0) {
                    return true
                }
            }
        } else {
            goodsBean.inventory?.let {
                if (it>0) {
                    return true
                }
            }
        }
        return false
    }

    init {
        imageSize = context.getResources().getDimensionPixelOffset(R.dimen.exchange_goods_list_item_image_size)
    }

    /**
     * Returns on the first photo with a non-null video; an empty photo list gives false.
     */
    private fun hasVideo(goodsBean: GoodsBean): Boolean {
        goodsBean.photos.forEach {
            if (it.video != null) {
                return true
            }
        }
        return false;
    }

    override fun convert(holder: ViewHolder, data: GoodsBean, position: Int) {
        holder.setVisible(R.id.iv_video_tag,if (hasVideo(data)) View.VISIBLE else View.GONE)
        var imageUrl: String? = null
        // Only the first photo becomes the thumbnail; with no photos the URL stays null and the
        // loader gets an empty string instead.
        if (!data.photos.isNullOrEmpty()) {
            val image = data.photos[0].image
            imageUrl = ImageUtils.getImageResizeUrl(image, imageSize, imageSize, 100)
        }
        ImageUtils.loadImageDefault(
            holder.getImageViwe(R.id.iv_photo), if (TextUtils.isEmpty(imageUrl)) "" else imageUrl
        )
        //商品标题
        holder.setText(R.id.tv_title, data.title)
        //兑换金额
        holder.setTextColor(R.id.tv_price,
            ContextCompat.getColor(mContext, if (data.price == 0L) R.color.colorW3 else R.color.colorShopMoney))
        holder.setText(R.id.tv_price,
            ShopUtils.convertPriceDisplay(mContext, data.price)
        )
        //兑换积分
        if (data.score > 0L) {
            // The points amount, plus sign and unit name appear only when the item costs points,
            // and they are hidden again on recycled rows.
            holder.setVisible(R.id.tv_gold, View.VISIBLE)
            holder.setVisible(R.id.tv_add, View.VISIBLE)
            holder.setVisible(R.id.tv_good_unit,View.VISIBLE)
            holder.setText(R.id.tv_gold, data.score.toString())
            holder.setText(R.id.tv_good_unit,SystemRepository.getGoldUnitName(mContext!!.applicationContext))
        } else {
            holder.setVisible(R.id.tv_gold, View.GONE)
            holder.setVisible(R.id.tv_add, View.GONE)
            holder.setVisible(R.id.tv_good_unit,View.GONE)
        }
        //原价
        holder.setText(
            R.id.tv_market_price, mContext
                .getString(R.string.goods_origin_format,
                    ShopUtils.convertPriceToStr(mContext,data.market_price))
        )


        //计算差额 设置提示
        val goldNumVal =
            AppApplication.currentAuth()?.user?.currency?.sum
                ?.toInt() ?: 0
        // The balance is the user's currency sum truncated to Int, or 0 when there is no auth or
        // user.
        var diffNum = goldNumVal.toLong()
        var pbPrice = 100L //默认按照100%计算
        // Progress is the percentage of the points cost the balance covers, using integer
        // division: a balance of 30 against a score of 120 gives 30*100/120 = 25. A zero score or
        // a balance at or above the score keeps 100.
        if (data.score!=0L && diffNum <= data.score) {
            pbPrice = diffNum * 100 / data.score
        }
        //进度条 进度
        (holder.getView(R.id.pb_exchange_price) as ProgressBar).progress =
            pbPrice.toInt()
        //差额显示
        var payTip = ""
        // The shortfall tip appears only when the balance is below the score, so 30 against 120
        // formats 90. Otherwise the text is reset to empty so a recycled row drops its old tip.
        if (diffNum < data.score) {
            payTip = mContext
                .getString(R.string.exchange_goods_price_tip_format,
                    ShopUtils.convertPriceToStr(
                        mContext, data.score - diffNum
                    ))
        }
        holder.setText(R.id.tv_pay_tip, payTip)
        val canBuy = hasInventory(data)
        //设置buy 按钮文本
        holder.setText(
            R.id.bt_exhange,
            mContext.getString(if (canBuy) R.string.buy_now else R.string.inventory_not_enupgh)
        )
        // Out-of-stock buttons are dimmed but stay clickable; their clicks fall through because
        // canBuy is false.
        holder.setAlpha(R.id.bt_exhange, if (canBuy) 1.0f else 0.3f)

        // Each bind subscribes to this button again; throttleFirst lets through only the first
        // click in any one-second window.
        RxView.clicks(holder.getView(R.id.bt_exhange))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (isTouristRestricted()) {
                    return@subscribe
                }
                if (canBuy) {
                    checkBuyConditionIsOk(goodsBean = data)
                }
            }
    }

    /**
     * GoodsBean travels as a Parcelable under "goods_data" together with the "is_origin" flag, and
     * the activity is started from the adapter's context.
     */
    fun jumpToOrder(isFromOrig:Boolean,goodsBean: GoodsBean) {
        val intent = Intent(mContext, GoodsOrderActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("goods_data", goodsBean)
        bundle.putBoolean("is_origin",isFromOrig)

        intent.putExtras(bundle)
        mContext.startActivity(intent)
    }

    /**
     * The default lets every click through; overrides return true to swallow buy clicks.
     */
    open fun isTouristRestricted() : Boolean {
        return false
    }

}
