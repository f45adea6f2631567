/*
 * A points-exchange goods list built on GoodsListFragment, using a vertical linear list with no
 * decoration or padding, no pull-to-refresh and no automatic initial load. Refreshing is driven by
 * the parent CoinsFragment through RefreshListener, and when the base class ends its refresh state
 * the parent's animation is stopped. The fragment supplies an exchange adapter whose tourist check
 * is asked of the presenter, and it registers itself for item clicks and unmet buy conditions. It
 * answers unmet conditions with a popup.
 */
package com.ellevan.abcplus.modules.shop.goods.list.exchange

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListContract
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment
import com.ellevan.abcplus.utils.ShopUtils
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter

class ExchangeGoodsListFragment : GoodsListFragment(), CoinsFragment.RefreshListener,
    ExchangeGoodsLisatAdapter.ShowBuyConditionLisenler {


    private var buyLimitPop: ActionPopupWindow? = null

    companion object {
        /**
         * Creates the fragment with page type 5 in its arguments under "bundle_page_type".
         */
        fun newInstance() : ExchangeGoodsListFragment {
            var args = Bundle()
            args.putInt("bundle_page_type",
                5)

            var fragment = ExchangeGoodsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return  LinearLayoutManager(context)
    }
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return LinearDecoration(0, 0, 0, 0)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // Clears any padding on the list so rows reach the edges.
        mRvList.setPadding(0, 0, 0, 0)
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }
    override fun setUseStatusView(): Boolean {
        return false
    }

    /**
     * No load starts on its own; data arrives when onRefresh is called by the parent.
     */
    override fun autoLoadInitData(): Boolean {
        return false
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return true
    }

    override fun isLayzLoad(): Boolean {
        return false
    }

    override fun isRefreshEnable(): Boolean {
        return false
    }

    /**
     * Stops the parent's refresh animation only when the parent is a CoinsFragment, after the base
     * state is hidden.
     */
    override fun hideRefreshState(isLoadMore: Boolean, success: Boolean) {
        super.hideRefreshState(isLoadMore, success)
        var parentF = parentFragment
        if (parentF is CoinsFragment) {
            parentF.stopRefreshAnimation()
        }
    }

    override fun getAdapter(): CommonAdapter<GoodsBean> {
        // The cast assumes the presenter implements GoodsListContract.Presenter; otherwise a
        // ClassCastException is thrown on the first buy click.
        var adapter = object : ExchangeGoodsLisatAdapter(requireContext(), mListDatas){
            override fun isTouristRestricted(): Boolean {
                return (mPresenter as GoodsListContract.Presenter).handleTouristControl()
            }
        }
        adapter.setOnItemClickListener(this)
        adapter.setShowBuyConditionListener(this)
        return adapter
    }

    override fun onDestroyView() {
        // Dismisses any open buy-limit popup before the view goes away.
        dismissPop(buyLimitPop)
        super.onDestroyView()
    }

    override fun showBuyCondition(goodsBean: GoodsBean) {
        var conniTipStr = ShopUtils.getBuyGoodsConditionWithDoneTip(context, goodsBean)
        showGoodsBuyLimitPop(conniTipStr)
    }
    /**
     * Each call replaces buyLimitPop with a new popup, and its bottom button hides that popup.
     */
    private fun showGoodsBuyLimitPop(tipStr: String) {
        buyLimitPop =  ActionPopupWindow.builder()
            .desStr(tipStr)
            .bottomStr(getString(R.string.get_it))
            .isOutsideTouch(true)
            .isFocus(true)
            .with(getActivity())
            .bottomClickListener {
                buyLimitPop!!.hide()
            }
            .build()
        buyLimitPop!!.show()
    }

    /**
     * The empty-state action does nothing in this list.
     */
    override fun onEmptyAction() {

    }

    override fun onRefresh() {
        // Forwards a parent refresh to the base handler with this fragment's refresh layout.
        onRefresh(mRefreshlayout)
    }


}
