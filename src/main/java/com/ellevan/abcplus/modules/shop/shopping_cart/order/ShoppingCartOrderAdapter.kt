/*
 * Binds each ShoppingCartOrderBean to one order row: cover, title, market price for VIP users,
 * purchase limit tip, option and freight text, item total and quantity. The plus and minus buttons
 * do not change the data themselves. They report the row position to the listener set through
 * setOnGoodNumChangeListener. Tapping the row opens the goods detail page. Price values come from
 * ShoppingCartAdapter helpers and are formatted with ShopUtils.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import android.content.Context
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsFragment
import com.ellevan.abcplus.modules.shop.shopping_cart.ShoppingCartAdapter
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit

class ShoppingCartOrderAdapter(context: Context, datas: MutableList<ShoppingCartOrderBean>)
    : CommonAdapter<ShoppingCartOrderBean>(context, R.layout.item_shopping_cart_order, datas) {
    /**
     * Callbacks receive the position captured when the row was bound; the adapter never changes
     * quantity itself, so the receiver must update the data and refresh the list.
     */
    interface OnGoodNumChangeLisenler {
        fun onGoodsNumAdd(position: Int)

        fun onGoodsNumReduce(position: Int)
    }

    private var onGoodNumChangeListener: OnGoodNumChangeLisenler? = null

    fun setOnGoodNumChangeListener(l: OnGoodNumChangeLisenler?) {
        onGoodNumChangeListener = l
    }

    private fun handleNumAdd(position: Int) {
        onGoodNumChangeListener?.onGoodsNumAdd(position)
    }

    private fun handleNumReduce(position: Int) {
        onGoodNumChangeListener?.onGoodsNumReduce(position)
    }

    private fun handleItemClick(bean: ShoppingCartOrderBean,holder: ViewHolder){
        // Rows without a commodity ignore taps, since the detail page is started with a non-null
        // commodity.
        if (bean.commodity == null) return
        GoodsDetailActivity.startGoodsDetailActivity(holder.convertView.context,bean.commodity!!)
    }

    override fun convert(holder: ViewHolder, data: ShoppingCartOrderBean, position: Int) {
        data.commodity?.let {goods ->
            val picUrl = goods.photos?.takeIf { it.isNotEmpty() }?.let { it[0].image.url }
            ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_cover), picUrl ?: "")

            holder.setText(R.id.tv_title, goods.title)

            // INVISIBLE rather than GONE keeps the market price space in the layout for non-VIP
            // users.
            holder.setVisible(R.id.tv_market_prcie, if (ShoppingCartAdapter.isCurrentUserVip()) View.VISIBLE else View.INVISIBLE)
            holder.setVisible(R.id.tv_market_prcie_line, if (ShoppingCartAdapter.isCurrentUserVip())  View.VISIBLE else View.INVISIBLE)

            // The shown market price adds the SKU extra price to the commodity's market price, so
            // market_price 1000 plus extra 200 is formatted as 1200.
            holder.setText(R.id.tv_market_prcie, holder.convertView.resources.getString(R.string.goods_origin_format, ShopUtils.convertPriceToStr(holder.convertView.context, goods.market_price + ShoppingCartAdapter.getSkuExtraPrice(data))))

            val buyLimitStr = SendGoodsFragment.getGoodsLimitTip(mContext!!, goods.order_min_qty, goods.buy_limit_days, goods.buy_limit_qty,"")
            // An empty tip hides both the tip text and the divider above it, so no blank line is
            // left under the price.
            if (buyLimitStr.isEmpty()) {
                holder.setVisible(R.id.line_price_bottom, View.GONE)
                holder.setVisible(R.id.tv_limit_tip, View.GONE)
            } else {
                holder.setVisible(R.id.line_price_bottom, View.VISIBLE)
                holder.setVisible(R.id.tv_limit_tip, View.VISIBLE)
                holder.setText(R.id.tv_limit_tip, buyLimitStr)
            }
        }

        holder.setText(R.id.tv_des, buildFreightText(data))
        holder.setText(R.id.tv_price, ShopUtils.convertPriceDisplay(mContext, ShoppingCartAdapter.getItemTotalPrice(data).toLong()))
        holder.setText(R.id.tv_num, data.quantity.toString())

        // New throttled click subscriptions are made each time a row is bound; throttleFirst keeps
        // only the first tap in any one second window.
        RxView.clicks(holder.getView(R.id.iv_num_add)).throttleFirst(1, TimeUnit.SECONDS).subscribe { handleNumAdd(position) }
        RxView.clicks(holder.getView(R.id.iv_num_reduce)).throttleFirst(1, TimeUnit.SECONDS).subscribe { handleNumReduce(position) }

        RxView.clicks(holder.convertView).throttleFirst(1,TimeUnit.SECONDS).subscribe { handleItemClick(data, holder) }

        // The bottom divider is hidden only on the last row.
        holder.setVisible(R.id.line_bottom, if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Returns the freight text alone, or "option  ·  freight" when commodity_option has text. A
     * commodity with freight > 0 uses the member freight format, while a missing commodity or zero
     * freight gives the free freight string.
     */
    fun buildFreightText(shoppingCartOrderBean: ShoppingCartOrderBean): String{

        val optionText = shoppingCartOrderBean.commodity_option

        var freightTxt = if(shoppingCartOrderBean.commodity != null && shoppingCartOrderBean.commodity!!.freight > 0){
            mContext.getString(R.string.freight_format_with_dot_on_member, ShopUtils.convertPriceToStr(mContext!!, shoppingCartOrderBean.commodity!!.freight.toLong()))
        }else{
            mContext.getString(R.string.free_frieght)
        }

        if (optionText.isNullOrEmpty()) { //获取商品属性
            return freightTxt;
        } else {
            return "$optionText  ·  $freightTxt"
        }
    }

}
