/*
 * Binds each GoodsOrderBean to a swipeable row of item_goods_order_msg, with a nested list of
 * sub-orders and a price line. Swipe state is held by a SwipeItemRecyclerMangerImpl created in
 * init. Every SwipeItemMangerInterface method passes straight through to it, and convert()
 * registers each row with it through bind() before wiring the taps. A tap on the right button goes
 * to the OnSwipeItemClickListener and then closes all open rows. A tap on the left area first
 * closes any open row; if none is open, it opens OrderDetailActivity. The changeOrder flag is read
 * at bind time by the sub-order delegate, so set it before rows bind.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemMangerImpl
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.daimajia.swipe.interfaces.SwipeAdapterInterface
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface
import com.daimajia.swipe.util.Attributes
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.SubGoodsOrder
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.home.message.OnSwipeItemClickListener
import com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

class GoodsOrderMsgListAdapter(context: Context, datas: List<GoodsOrderBean>) :
    CommonAdapter<GoodsOrderBean>(context, R.layout.item_goods_order_msg, datas), SwipeAdapterInterface,
    SwipeItemMangerInterface {
    private var swipeItemClickListener: OnSwipeItemClickListener? = null
    /**
     * Assigned in init, before any method can run, so the !! calls in the forwarding methods below
     * rely on it being non-null.
     */
    val swipeManager: SwipeItemMangerImpl?

    private var commentBtClickListener: OnCommentBtClickLisener? = null
    fun setOnSwipeItemClickListener(onSwipeItemClickListener: OnSwipeItemClickListener) {
        swipeItemClickListener = onSwipeItemClickListener
    }

    /**
     * Every row uses the same id, so the swipe manager finds the SwipeLayout at R.id.swipe in each
     * bound row.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun getOpenLayouts(): List<SwipeLayout> {
        return swipeManager!!.getOpenLayouts()
    }

    override fun setMode(mode: Attributes.Mode) {
        swipeManager!!.setMode(mode)
    }

    override fun closeAllExcept(swipeLayout: SwipeLayout) {
        swipeManager!!.closeAllExcept(swipeLayout)
    }

    override fun openItem(position: Int) {
        swipeManager!!.openItem(position)
    }

    override fun closeAllItems() {
        swipeManager!!.closeAllItems()
        swipeManager.closeAllItems()
    }

    override fun closeItem(position: Int) {
        swipeManager!!.closeItem(position)
    }

    override fun isOpen(position: Int): Boolean {
        return swipeManager!!.isOpen(position)
    }

    override fun getMode(): Attributes.Mode {
        return swipeManager!!.getMode()
    }

    override fun removeShownLayouts(swipeLayout: SwipeLayout) {
        swipeManager!!.removeShownLayouts(swipeLayout)
    }

    override fun getOpenItems(): MutableList<Int?> {
        return swipeManager!!.getOpenItems()
    }

    /**
     * Only the first entry of getOpenItems() is checked. A value of -1 there counts as nothing open. A null
     * first entry throws at the !!.
     */
    private fun hasOpenItems(): Boolean {
        val openItems = swipeManager!!.getOpenItems()
        if (!openItems.isEmpty()) {
            if (openItems[0]!! > -1) {
                return true
            }
        }
        return false
    }

    private val swipeListener = object : SimpleSwipeListener() {
        override fun onStartOpen(layout: SwipeLayout?) {
        }
    }

    /**
     * Given as-is to each sub-order delegate, while OrderDetailActivity.start receives its
     * negation.
     */
    private var changeOrder = false
    fun setChangeOrder(changeOrder: Boolean) {
        this.changeOrder = changeOrder
    }

    init {
        swipeManager = SwipeItemRecyclerMangerImpl(this)
    }

    fun setOnCommentBtClickListener(listener: OnCommentBtClickLisener) {
        commentBtClickListener = listener
    }

    override fun convert(holder: ViewHolder, data: GoodsOrderBean, position: Int) {
        val swipe = holder.getView<SwipeLayout>(R.id.swipe)
        swipe.showMode = SwipeLayout.ShowMode.LayDown
        // Removing the listener before adding it keeps a recycled SwipeLayout from holding it more
        // than once, however often the row is rebound.
        swipe.removeSwipeListener(swipeListener)
        swipe.addSwipeListener(swipeListener)
        // Ties this row's view to its current adapter position, so that isOpen, openItem and
        // closeItem can find it by that index.
        swipeManager!!.bind(holder.convertView, position)
        bindSubOrders(holder, data, position)

        // 右侧按钮实现删除订单
        RxView.clicks(holder.getView<View>(R.id.tv_right))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // throttleFirst lets only the first tap in each one-second window through. In the
                // fragment shown, onRightClick deletes the order at this position through the
                // presenter.
                swipeItemClickListener?.onRightClick(position)
                swipeManager.closeAllItems()
            }
        // 点击订单跳到订单详情
        RxView.clicks(holder.getView<View>(R.id.rl_left))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // If an item is swiped open, the tap stops after closeAllItems(), and the detail screen does
                // not open.
                if (hasOpenItems()) {
                    closeAllItems()
                    return@subscribe
                }
                OrderDetailActivity.start(mContext, data, !changeOrder)
                // onLeftClick fires only when the manager does not report this row as open.
                if (!swipeManager.isOpen(position)) {
                    swipeItemClickListener?.onLeftClick(position)
                }
                swipeManager.closeAllItems()
            }
    }

    /**
     * Fills the row's nested RecyclerView. A parent order lists its sub_orders, and any other
     * order is listed alone as a single entry. A new LinearLayoutManager and MultiItemTypeAdapter
     * are built on every bind. Tapping any nested item opens the detail screen for the outer
     * order, not for the tapped sub-order.
     */
    fun bindSubOrders(holder: ViewHolder, order: GoodsOrderBean, position: Int) {
        val rvGoods = holder.getView<RecyclerView>(R.id.rv_datas)
        val data = SubGoodsOrder()
        // parentOrder is nullable, so a null value throws here.
        if (order.parentOrder!!) {
            // Writes the parent's expired_at into each sub-order bean in place, so the beans keep
            // it after this bind.
            for (bean in order.sub_orders) {
                bean.expired_at = order.expired_at
            }
            // 子订单列表
            data.addAll(order.sub_orders)
        } else {
            // 子订单列表
            data.add(order)
        }

        rvGoods.layoutManager = LinearLayoutManager(holder.convertView.context)

        val rvSubOrdersAdapter = MultiItemTypeAdapter(holder.convertView.context, data)
        rvSubOrdersAdapter.addItemViewDelegate(GoodsMuilteOrderContentAdapter(changeOrder))
        rvSubOrdersAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                OrderDetailActivity.start(mContext, order, !changeOrder)
            }

            // Returning false leaves long presses unhandled.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        rvGoods.adapter = rvSubOrdersAdapter
        // The price text is built from total_amount, total_score (widened to Long) and the gold
        // name read from SystemRepository with the application context.
        holder.setText(
            R.id.tv_price,
            ShopUtils.convertDisplayPriceWithBlackColorForOrder(
                holder.convertView.context, order.total_amount, order.total_score.toLong(),
                SystemRepository.getGoldName(mContext!!.applicationContext)
            )
        )
    }

    /**
     * 订单评论实现回调
     */
    interface OnCommentBtClickLisener {
        fun onCommentBtClick(position: Int)
        fun onCommentBtLongClick(position: Int)
        fun cancleOrder(data: GoodsOrderBean, position: Int)
        fun continueToPay(data: GoodsOrderBean, position: Int)
        fun updateAddress(data: GoodsOrderBean, position: Int)
    }
}
