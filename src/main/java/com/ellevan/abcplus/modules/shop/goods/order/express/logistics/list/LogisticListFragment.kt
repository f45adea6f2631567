/*
 * Lists the shipments of one goods order, showing each company name and tracking number with a
 * button that opens the detail screen. onCreate injects the presenter and reads the order from the
 * arguments. If the order already carries shipments, initData shows them directly and the base
 * fragment does not request anything on entry. If it carries none, the base list flow asks the
 * presenter to fetch them. Refresh and load-more are off, so the list itself offers no further
 * reload.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailActivity
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LogisticListFragment : TSListFragment<LogisticListContract.Presenter, ExpressInfoBean>(), LogisticListContract.View {

    /**
     * This field is lateinit and set in onCreate, so reading it before onCreate throws.
     */
    private lateinit var mGoodsOrderBean: GoodsOrderBean

    override val goodOrder: GoodsOrderBean
        get() = mGoodsOrderBean

    @Inject
    lateinit var mLogisticListPresenter: LogisticListPresenter
    override fun initData() {
        super.initData()
        // The cast relies on the list's parent giving it margin parameters; only the top margin is
        // set, to spacing_normal.
        val params = mRvList.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, resources.getDimensionPixelOffset(R.dimen.spacing_normal), 0, 0)
        // Show the expresses already carried by the order without a request
        if (!isNeedRefreshDataWhenComeIn) {
            mListDatas.addAll(mGoodsOrderBean.expresses)
            refreshData()
        }
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        // A null or empty expresses list returns true, which makes the base fragment request from
        // the network; a list such as [a, b] returns false and initData shows it.
        return mGoodsOrderBean.expresses.isNullOrEmpty()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The module receives this fragment as the view, so the injected presenter reports back to
        // this instance.
        DaggerLogisticListPresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .logisticListPresenterModule(LogisticListPresenterModule(this))
                .build()
                .inject(this)

        // mGoodsOrderBean must be set here because isNeedRefreshDataWhenComeIn and initData read
        // it. A missing parcel or missing arguments fall back to an empty order.
        if (arguments != null) {
            mGoodsOrderBean = requireArguments().getParcelable(KEY_GOODS_ORDER) ?: GoodsOrderBean()
        } else {
            mGoodsOrderBean = GoodsOrderBean()
        }
    }



    override fun setCenterTitle(): String {
        return getString(R.string.express_list_title)
    }

    override fun getAdapter(): CommonAdapter<ExpressInfoBean> {
        // The adapter is backed by mListDatas, the same list that initData fills from the order.
        return object :CommonAdapter<ExpressInfoBean>(context,R.layout.item_order_express,mListDatas){
            override fun convert(holder:ViewHolder, data: ExpressInfoBean, position: Int) {
                val tvExpressInfo = holder.getView<TextView>(R.id.tv_express_info)
                val tvTitle = holder.getTextView(R.id.tv_title)
                val tvLook = holder.getTextView(R.id.tv_look)
                tvExpressInfo.setTextColor(getColor(R.color.colorW3))
                tvTitle.text = data.company.name
                tvExpressInfo.text = data.number
                // throttleFirst drops any tap within one second of the first, so a quick double
                // tap opens the detail screen only once.
                RxView.clicks(tvLook)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { LogisticListDetailActivity.start(requireContext(), data, mGoodsOrderBean, false, arguments?.getBoolean("bundle_is_merchant") ?: false) }
            }
        }
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun getItemDecorationSpacing(): Float {
        return 0F
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    /**
     * Load-more and pull-to-refresh are both turned off for this list.
     */
    override fun isLoadingMoreEnable(): Boolean {
        return false
    }

    override fun isRefreshEnable(): Boolean {
        return false
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }


    protected fun setupInjection() {

    }

    companion object {
        /**
         * LogisticListActivity.start writes the order under this key.
         */
        const val KEY_GOODS_ORDER = "bundle_goods_order"

        /**
         * The bundle may be null; onCreate then falls back to an empty GoodsOrderBean.
         */
        fun newInstance(bundle: Bundle?): LogisticListFragment {

            val fragment = LogisticListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
