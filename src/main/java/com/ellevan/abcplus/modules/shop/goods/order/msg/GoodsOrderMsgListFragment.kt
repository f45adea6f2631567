/*
 * Shows the user's goods orders in a TSListFragment list, with no toolbar, divider, status bar or
 * item spacing, and with a placeholder image when the list is empty. onCreateView injects the
 * presenter through Dagger before the base class builds the view. getAdapter supplies a
 * GoodsOrderMsgListAdapter that reports swipe taps back to this fragment, and a right tap deletes
 * by position through the presenter. An event bus message tagged event_update_goods_order replaces
 * the matching order in place. Success snackbars are filtered by message and by visibility.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.home.message.OnSwipeItemClickListener
import com.ellevan.abcplus.modules.shop.goods.paied.MineOrderContainerActivity
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.utils.ActivityHandler
import com.zhy.adapter.recyclerview.CommonAdapter

import javax.inject.Inject

import org.simple.eventbus.Subscriber

/**
 * 商品订单列表
 */
open class GoodsOrderMsgListFragment : TSListFragment<GoodsOrderMsgListContract.Presenter, GoodsOrderBean>(),
    GoodsOrderMsgListContract.View, OnSwipeItemClickListener {
    /**
     * Set by the Dagger component in onCreateView; because it is lateinit, reading it before then
     * throws.
     */
    @Inject
    lateinit var mGoodsOrderMsgListPresenter: GoodsOrderMsgListPresenter

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection runs before super.onCreateView, so the presenter exists when the base class
        // sets up the view.
        DaggerGoodsOrderMsgListPresenterComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .presenterModule(GoodsOrderMsgListPresenterModule(this))
            .build()
            .inject(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return true
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    override fun setEmptView(): Int {
        return R.mipmap.img_default_nothing
    }

    override fun getAdapter(): CommonAdapter<GoodsOrderBean> {
        // The adapter shares mListDatas with the fragment, so changes to that list appear after a
        // refresh without building a new adapter.
        var adapter = GoodsOrderMsgListAdapter(requireContext(), mListDatas)
        adapter.setOnSwipeItemClickListener(this)
        return adapter
    }

    override fun getItemDecorationSpacing(): Float {
        return 0f
    }

    override fun setUseStatusView(): Boolean {
        return false
    }
    open fun doNothing(){}

    @Subscriber(tag = "event_update_goods_order")
    fun updateOrderItem(goodsOrderBean: GoodsOrderBean) {

        // Finds the order by id with a linear scan; the first match wins, and an order that is not
        // in the list is ignored. For example, ids [5, 9, 12] and an incoming id 9 give index 1,
        // so item 1 is replaced and refreshed.
        var index: Int? = null
        for (i in 0 until mListDatas.size) {
            if (mListDatas[i].id == goodsOrderBean.id) {
                index = i
                break
            }
        }
        if (index != null) {
            mListDatas[index] = goodsOrderBean
            refreshData(index)
        }
    }

     override fun canceledOrderSuccess(data: GoodsOrderBean, position: Int) {
     }

    override fun onRightClick(position: Int) {
        mPresenter.deleteOrder(position)
    }

    override fun onLeftClick(position: Int) {

    }


    /**
     * Refreshes only the confirmed row, not the whole list.
     */
    override fun confirmOrderSuccess(position: Int) {
            refreshData(position)
    }
    /**
     * The address-updated message always shows. Any other success message shows only while
     * userVisibleHint is set and the current activity is MineOrderContainerActivity.
     */
    override fun showSnackSuccessMessage(message: String?) {
        if (getString(R.string.udpate_address_successed) == message) {
            super.showSnackSuccessMessage(message)
            return
        }
        if (userVisibleHint
            && (ActivityHandler.getInstance().currentActivity() is MineOrderContainerActivity
                    || ActivityHandler.getInstance().currentActivity() is MineOrderContainerActivity)
        ) {
            super.showSnackSuccessMessage(message)
        }
    }

    companion object {
        /**
         * A non-null bundle becomes the fragment's arguments; with null, no arguments are set.
         */
        fun newInstance(bundle: Bundle? = null): GoodsOrderMsgListFragment {
            val fragment = GoodsOrderMsgListFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
