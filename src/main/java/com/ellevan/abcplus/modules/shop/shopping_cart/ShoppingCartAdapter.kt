/*
 * Binds each shop group of the cart. The group's select-all icon is derived from its items, the
 * shopkeeper's avatar and name are shown, and a nested ShoppingCartCommondityAdapter lists the
 * items. The one listener is read at each bind and handed to every nested adapter, so it should be
 * set before rows bind. Each callback reports the group index, plus the item index where there is
 * one. The companion's pricing and stock helpers take beans directly and need no adapter instance.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderContainerBean
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.VipUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.widget.UserAvatarView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit

class ShoppingCartAdapter(context: Context, datas: MutableList<ShoppingCartOrderContainerBean>)
    : CommonAdapter<ShoppingCartOrderContainerBean>(context, R.layout.item_shopping_cart_container, datas) {
    private var listener: OnGoodNumChangeLisenler? = null

    override fun convert(holder: ViewHolder, container: ShoppingCartOrderContainerBean, position: Int) {
        holder.apply {
            // isNone stays true when no item is purchasable, including a null or empty list. isAll
            // turns false once any purchasable item is not chosen.
            var isNone = true
            var isAll = true
            container.commodities?.forEach {
                if (isPurchasable(it)) {
                    isNone = false
                }
                if (isPurchasable(it) && it.choosed.not()) {
                    isAll = false
                }
            }

            // With no purchasable items the icon is choose_type. With every purchasable item
            // chosen it is msg_box_choose_now. For example, two purchasable items with one chosen
            // show ico_choose_stroke.
            setImageResource(R.id.iv_conatiner_choose, if (isNone) R.mipmap.choose_type else if (isAll) R.mipmap.msg_box_choose_now else R.mipmap.ico_choose_stroke)

            // 设置商铺头像
            ImageUtils.loadCircleUserHeadPic(container.shopkeeper, getView<UserAvatarView>(R.id.iv_avatar))
            // A null shopkeeper shows an empty name.
            setText(R.id.tv_shopper_name, container.shopkeeper?.name ?: "")

            if (container.commodities != null) {
                val rvCommondities = getView<RecyclerView>(R.id.rv_commondies)
                rvCommondities.layoutManager = LinearLayoutManager(mContext)
                // The nested list gets a fresh layout manager and adapter on every bind. It
                // receives the group position so its callbacks can report both indices.
                val adapter = ShoppingCartCommondityAdapter(mContext, position, container.commodities)
                // The listener is copied here at bind time, so setting a new one only reaches rows
                // bound afterwards.
                adapter.setGoodNumChangeListener(listener)
                rvCommondities.adapter = adapter
            }

            // A tap on the group icon asks the listener to toggle the whole group. Taps within one
            // second after the first are dropped.
            RxView.clicks(getView(R.id.iv_conatiner_choose))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { listener?.onAllCommondityChoosed(position) }
        }
    }

    fun setOnGoodNumChangeListener(listener: OnGoodNumChangeLisenler?) {
        this.listener = listener
    }

    /**
     * parantPosition is the group's index in this adapter's list, and position is the item's index
     * within that group.
     */
    interface OnGoodNumChangeLisenler {
        fun onCommondityChoosed(parantPosition: Int, position: Int)
        fun onAllCommondityChoosed(parantPosition: Int)
        fun onGoodsNumAdd(parantPosition: Int, position: Int)
        fun onGoodsNumReduce(parantPosition: Int, position: Int)
    }

    companion object {
        /**
         * An item is purchasable only if its commodity exists, deleted_at is null or empty, and
         * the quantity does not exceed the available inventory. For example, quantity 2 against
         * inventory 1 gives false. An option with no matching SKU gives inventory 0, so any
         * positive quantity fails.
         */
        fun isPurchasable(mListData: ShoppingCartOrderBean): Boolean {
            val inventory = getAvailableInventory(mListData)

            return mListData.commodity != null && mListData.commodity!!.deleted_at.isNullOrEmpty() && mListData.quantity <= inventory
        }

        fun isCurrentUserVip(): Boolean {
            // Returns false when no user is logged in.
            val user = AppApplication.currentAuth()?.user ?: return false
            return VipUtils.checkIsMember(user.vip)
        }

        fun getSkuExtraForOrder(data: GoodsOrderBean): Int {
            // Orders match an SKU by exact name equality, unlike the cart helpers below.
            if (data.commodity_option.isNullOrEmpty()) return 0

            return data.commodity?.sku?.firstOrNull { data.commodity_option == it.name }?.extra ?: 0
        }

        fun getSkuExtraPrice(data: ShoppingCartOrderBean): Int {
            if (data.commodity_option.isNullOrEmpty()) return 0

            // Takes the first SKU whose name appears inside commodity_option, so SKU order decides
            // ties. An option "red L" matches an SKU named "red".
            return data.commodity?.sku?.firstOrNull { sku -> sku.name?.let { data.commodity_option.contains(it) } == true }?.extra ?: 0
        }

        /**
         * Gives a per-unit price, since quantity is not applied. For ordinary goods with
         * market_price 100 and an SKU extra of 20, the result is 120. A missing commodity returns
         * just the extra.
         */
        fun getItemTotalPrice(data: ShoppingCartOrderBean): Int {
            val skuExtraPrice = getSkuExtraPrice(data)
            val goods = data.commodity ?: return skuExtraPrice
            var price = goods.market_price.toInt() + skuExtraPrice
            if (goods.type != "member") {
                return price // 普通商品直接返回原价
            }

            // Member goods bought with no logged-in user, or by a non-member, cost market price
            // plus the extra.
            val user = AppApplication.currentAuth()?.user ?: return price
            if (!VipUtils.checkIsMember(user.vip)) {
                return price
            }

            // 如果是会员商品，且自己是会员则返回会员价
            price = when (user.vip.level) {
                "low" -> goods.extra.low ?: 0
                "middle" -> goods.extra.middle ?: 0
                else -> goods.market_price.toInt()
            } + skuExtraPrice

            return price
        }

        fun getAvailableInventory(data: ShoppingCartOrderBean): Int {
            var inventory = 0 // 如果不存在规格则设置为0完全不能加入购物车
            // Without a chosen option the commodity's own stock is used. With an option, the first
            // SKU whose name the option contains supplies the stock, and no match leaves 0.
            if (data.commodity_option.isNullOrEmpty()) {
                inventory = data.commodity?.inventory ?: 0 // 如果没选择规格则使用商品的库存来判断
            }else{
                val sku = data.commodity?.sku?.firstOrNull { sku -> sku.name?.let { data.commodity_option?.contains(it) } == true }
                if (sku != null) {
                    inventory = sku.inventory
                }
            }
            return inventory
        }
    }
}
