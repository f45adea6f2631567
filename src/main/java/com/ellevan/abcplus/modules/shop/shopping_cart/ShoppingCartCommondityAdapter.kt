/*
 * Binds each cart entry of one cart group to an item_shopping_cart row and sends the row's taps to
 * a shared listener. convert sorts each entry into one of four display states, then builds the
 * title with an optional brand tag, fills in the prices and quantity, and wires throttled click
 * handlers. Each handler reports the fixed parantPosition given at construction together with the
 * row position, so the listener can find the entry in a nested list. The listener is set
 * afterwards through setGoodNumChangeListener, and a tap that arrives while it is null does
 * nothing.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.widget.TextImageSpan
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import androidx.core.content.ContextCompat

class ShoppingCartCommondityAdapter(context: Context, private val parantPosition: Int,
                                    datas: MutableList<ShoppingCartOrderBean>) : CommonAdapter<ShoppingCartOrderBean>(context, R.layout.item_shopping_cart, datas) {

    /**
     * Receives quantity, selection and other row taps; it stays null until
     * setGoodNumChangeListener is called.
     */
    private var goodNumChangeListener: ShoppingCartAdapter.OnGoodNumChangeLisenler? = null

    /**
     * Rebuilds every view in the row on each bind, so each visibility and colour is set in every
     * branch and no state is left over from a recycled holder.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder, data: ShoppingCartOrderBean, position: Int) {
        // The option line is removed from the layout when commodity_option is null or empty, and
        // shown with its text otherwise.
        if (data.commodity_option.isNullOrEmpty()) {
            holder.setVisible(R.id.tv_des, View.GONE)
        } else {
            holder.setVisible(R.id.tv_des, View.VISIBLE)
            holder.setText(R.id.tv_des, data.commodity_option?:"")
        }
        // With a null commodity, deleted_at reads as null, isNullOrEmpty is true and
        // isCommodityHadDeleted becomes false, so the null case can only reach its own branch.
        val isCommodityNull = data.commodity == null
        val isCommodityHadDeleted = !(data.commodity?.deleted_at.isNullOrEmpty())
        val isPurchasable = ShoppingCartAdapter.isPurchasable(data)
        // INVISIBLE rather than GONE keeps the space for the market price and its strike line when
        // the user is not VIP.
        holder.setVisible(R.id.tv_market_prcie,  if (ShoppingCartAdapter.isCurrentUserVip()) View.VISIBLE else View.INVISIBLE)
              .setVisible(R.id.tv_market_prcie_line, if (ShoppingCartAdapter.isCurrentUserVip()) View.VISIBLE else View.INVISIBLE)
        // The first true branch wins: purchasable comes before deleted, and deleted comes before a
        // missing commodity.
        when{
            isPurchasable -> {
                holder.setTextColorRes(R.id.tv_title, R.color.important_for_content)
                holder.setTextColorRes(R.id.tv_price, R.color.colorShopMoney)
                holder.setVisible(R.id.tv_des_tip, View.GONE)
                holder.setVisible(R.id.tv_goods_had_deleted, View.GONE)
                holder.setVisible(R.id.iv_num_reduce, View.VISIBLE)
                holder.setVisible(R.id.tv_num, View.VISIBLE)
                holder.setVisible(R.id.iv_num_add, View.VISIBLE)
            }
            isCommodityHadDeleted -> {
                holder.setTextColorRes(R.id.tv_title, R.color.colorW3)
                holder.setTextColorRes(R.id.tv_price, R.color.colorShopMoney_alpha60)
                holder.setVisible(R.id.tv_des_tip, View.GONE)
                holder.setVisible(R.id.tv_goods_had_deleted, View.VISIBLE)
                      .setText(R.id.tv_goods_had_deleted, mContext.getString(R.string.goods_had_deleted))
                holder.setVisible(R.id.iv_num_reduce, View.GONE)
                holder.setVisible(R.id.tv_num, View.GONE)
                holder.setVisible(R.id.iv_num_add, View.GONE)
            }
            // Shows the same notice view as the deleted case, but with the missing-goods text.
            isCommodityNull -> {
                holder.setTextColorRes(R.id.tv_title, R.color.colorW3)
                holder.setTextColorRes(R.id.tv_price, R.color.colorShopMoney_alpha60)
                holder.setVisible(R.id.tv_des_tip, View.GONE)
                holder.setVisible(R.id.tv_goods_had_deleted, View.VISIBLE)
                      .setText(R.id.tv_goods_had_deleted, mContext.getString(R.string.goods_deleted_tip))
                holder.setVisible(R.id.iv_num_reduce, View.GONE)
                holder.setVisible(R.id.tv_num, View.GONE)
                holder.setVisible(R.id.iv_num_add, View.GONE)
                // Overrides the VIP visibility set above, so a missing commodity never shows a
                // market price.
                holder.setVisible(R.id.tv_market_prcie, View.INVISIBLE).setVisible(R.id.tv_market_prcie_line, View.INVISIBLE)
            }
            else -> {
                holder.setTextColorRes(R.id.tv_title, R.color.colorW3)
                holder.setTextColorRes(R.id.tv_price, R.color.colorShopMoney_alpha60)
                holder.setVisible(R.id.tv_des_tip, View.VISIBLE)
                holder.setVisible(R.id.tv_goods_had_deleted, View.INVISIBLE)
                holder.setVisible(R.id.iv_num_reduce, View.VISIBLE)
                holder.setVisible(R.id.tv_num, View.VISIBLE)
                holder.setVisible(R.id.iv_num_add, View.VISIBLE)
            }
        }
        // A chosen row always shows the chosen icon; otherwise the outline icon marks a
        // purchasable row and a different icon marks any other row.
        holder.setImageResource(R.id.iv_choose, if (data.choosed) R.mipmap.msg_box_choose_now else if(isPurchasable) R.mipmap.ico_choose_stroke else R.mipmap.choose_type)
        // Uses the first photo's URL, or an empty string when the commodity, its photos or the
        // first image is missing.
        val mediaUrl = data.commodity?.photos?.getOrNull(0)?.image?.url?:""
        ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_cover), mediaUrl)
        val ssb = SpannableStringBuilder()
        val context = holder.convertView.context
        data.commodity?.let {
            if (it.brand != null){
                // The builder is still empty here, so the tag span runs from 0 to the end of the
                // brand text and does not cover the title appended after it.
                val startIndex = ssb.length
                ssb.append(context.getString(R.string.brand))
                val textSpan = TextImageSpan.textImageSpan(context, R.drawable.bg_goods_brand_tag) {
                    textColor = ContextCompat.getColor(context, R.color.brand_tag)
                    textSize = context.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
                    horizontalPadding = context.resources.getDimensionPixelOffset(R.dimen.goods_list_brand_tag_padding)
                    verticalPadding = context.resources.getDimensionPixelOffset(R.dimen.spacing_big_line)
                    rightMargin = context.resources.getDimensionPixelOffset(R.dimen.goods_list_brand_tag_padding)
                }
                ssb.setSpan(textSpan, startIndex, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            ssb.append(it.title)
        }
        // With no commodity the title is the missing-goods tip instead of a product name.
        data.commodity ?: ssb.append(context.getString(R.string.goods_deleted_tip))
        holder.setText(R.id.tv_title, ssb)
        // The market price is the commodity's market_price (0 when missing) plus the SKU extra,
        // for example 1000 + 200 = 1200 before formatting.
        holder.setText(
            R.id.tv_market_prcie, holder.convertView.resources.getString(
            R.string.goods_origin_format,
            ShopUtils.convertPriceToStr(holder.convertView.context, (data.commodity?.market_price?:0L) + ShoppingCartAdapter.getSkuExtraPrice(data)))
        )
        holder.setText(R.id.tv_price, ShopUtils.convertPriceDisplay(mContext, ShoppingCartAdapter.getItemTotalPrice(data).toLong()))
        holder.setText(R.id.tv_num, data.quantity.toString())
        // throttleFirst passes only the first tap in each one-second window. The position is the
        // one captured when the row was bound.
        RxView.clicks(holder.getView(R.id.iv_num_add)).throttleFirst(1, TimeUnit.SECONDS)
               .subscribe { goodNumChangeListener?.onGoodsNumAdd(getParentPosition(), position) }
        RxView.clicks(holder.getView(R.id.iv_num_reduce)).throttleFirst(1, TimeUnit.SECONDS)
               .subscribe { goodNumChangeListener?.onGoodsNumReduce(getParentPosition(), position) }
        RxView.clicks(holder.getView(R.id.iv_choose)).throttleFirst(1, TimeUnit.SECONDS)
               .subscribe { goodNumChangeListener?.onCommondityChoosed(getParentPosition(), position) }
        RxView.clicks(holder.getView(R.id.ll_goods)).throttleFirst(1, TimeUnit.SECONDS)
               .subscribe {
                   // Rows without a commodity do not open the detail screen; the check also covers
                   // the non-null assertion below.
                   data.commodity?:return@subscribe
                   GoodsDetailActivity.startGoodsDetailActivity(holder.convertView.context, data.commodity!!)
               }
    }

    /**
     * Must be called for the row taps to reach anyone.
     */
    fun setGoodNumChangeListener(goodNumChangeListener: ShoppingCartAdapter.OnGoodNumChangeLisenler?) {
        this.goodNumChangeListener = goodNumChangeListener
    }

    /**
     * Index of the outer cart group that owns this adapter, passed with every tap.
     */
    fun getParentPosition(): Int {
        return parantPosition
    }
}
