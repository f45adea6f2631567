/*
 * Shows the company, tracking number and timeline of one shipment, and lets an allowed user edit
 * or delete it. `onCreate` injects the presenter and reads the express info, the order and the
 * refund flag from the arguments. `initData` shows the passed-in header, then asks the presenter
 * for the latest record by id. The result arrives through `getDataSuccesss`, which redraws the
 * header and rebuilds the list. A successful delete is noticed when its success snackbar times
 * out. That path lowers the order's express count, posts the order on the event bus and closes the
 * activity.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputActivity
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.CommonAdapter

import javax.inject.Inject

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class LogisticListDetailFragment : TSListFragment<LogisticListDetailContract.Presenter, ExpressDetailBean>(),
    LogisticListDetailContract.View {

    /**
     * Filled by the Dagger component built in `onCreate`, before the arguments are read.
     */
    @Inject
    lateinit var logisticListPresenter: LogisticListDetailPresenter
    /**
     * Set only in `onCreate` and `getDataSuccesss`. The fragment must be created with arguments,
     * as `newInstance` does, or the first read in `initData` fails.
     */
    private lateinit var expressInfo: ExpressInfoBean
    private var refundExpress: Boolean = false
    private lateinit var goodsOrder: GoodsOrderBean

    /**
     * Binds to `mListDatas`, which `fillListData` clears and refills in place.
     */
    override fun getAdapter(): CommonAdapter<ExpressDetailBean> {
        return LogisticListDetailAdapter(context, R.layout.item_express_detail, mListDatas)
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_logisticlist
    }

    override fun getDataSuccesss(expressInfoBean: ExpressInfoBean) {
        this.expressInfo = expressInfoBean
        showExpressCompanyInfo()
        fillListData()
    }

    override fun getExpressInfo(): ExpressInfoBean {
        return expressInfo
    }

    override fun isRefundExpress(): Boolean {
        return refundExpress
    }

    override fun getItemDecorationSpacing(): Float {
        return 0f
    }

    /**
     * The header first shows the record passed in, so something is visible before the reload
     * returns. `updateExpressInfo` then requests the current version.
     */
    override fun initData() {
        super.initData()
        showExpressCompanyInfo()
        updateExpressInfo(expressInfo)
    }

    override fun initView(rootView: android.view.View?) {
        super.initView(rootView)
        applyTitleStyle()
    }

    /**
     * Recolours the shared header views and hides `tv_look`. The cast views must exist in
     * `fragment_logisticlist`, or the casts fail.
     */
    private fun applyTitleStyle() {
        // 修改标题和颜色
        (view?.findViewById<android.view.View>(R.id.tv_title) as TextView).setTextColor(getColor(R.color.important_for_content))
        (view?.findViewById<android.view.View>(R.id.tv_express_info) as TextView).setTextColor(getColor(R.color.colorW3))
        (view?.findViewById<android.view.View>(R.id.tv_look) as TextView).visibility = android.view.View.GONE
        // Adds rules so the divider spans the full width of its parent `RelativeLayout`. The
        // params are written back so the new rules take effect.
        val params = view?.findViewById<android.view.View>(R.id.v_line)!!.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_START)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        view?.findViewById<android.view.View>(R.id.v_line)!!.layoutParams = params
    }

    /**
     * Loading more, refreshing and cache-miss requests are all turned off. The list changes only
     * through `fillListData`.
     */
    override fun isLoadingMoreEnable(): Boolean {
        return false
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return false
    }

    override fun isRefreshEnable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerLogisticListDetailPresenterComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .logisticListDetailPresenterModule(LogisticListDetailPresenterModule(this)).build().inject(this)
        if (arguments != null) {
            // A missing parcelable falls back to an empty bean, so the lateinit fields are still
            // set.
            expressInfo = requireArguments().getParcelable(EXPRESS_INFO_KEY) ?: ExpressInfoBean()
            goodsOrder = requireArguments().getParcelable(GOODS_ORDER_KEY) ?: GoodsOrderBean()
            refundExpress = requireArguments().getBoolean(IS_REFUND_EXPRESS_KEY)
        }
    }

    /**
     * Kept in a field so `onDestroyView` can dismiss a popup that is still open.
     */
    private var popupWindow: ActionPopupWindow? = null
    override fun onDestroyView() {
        dismissPop(popupWindow)
        super.onDestroyView()
    }

    override fun setCenterTitle(): String {
        return getString(R.string.express_detail_title)
    }

    override fun setRightClick() {
        super.setRightClick()
        // The menu is built only when the current user may edit. Item 1 edits the record, item 2
        // deletes it, and the bottom item only closes the menu.
        if (canEditExpress()) {
            popupWindow = ActionPopupWindow.builder().with(mActivity).item1Str(getString(
                if (canEditExpress()) R.string.edit else R.string.empty
            ))
                .item2Str(getString(if (canEditExpress()) R.string.delete else R.string.empty))
                .item1ClickListener {
                    popupWindow!!.dismiss()
                    ExpressInputActivity.start(requireContext(), expressInfo, null, 0L, false)
                }
                .item2ClickListener {
                    popupWindow!!.dismiss()
                    // The delete request is sent only after the user confirms in the tip popup.
                    showDeleteTipPopupWindow(getString(R.string.sure_delete_logistict), {
                        mPresenter.delExpressInfo(expressInfo.id)
                    }, true)
                }
                .bottomStr(getString(R.string.cancel))
                .bottomClickListener {
                    popupWindow!!.dismiss()
                }
                .build()
            popupWindow!!.show()
        }
    }

    override fun setRightImg(): Int {
        // The more icon appears only when editing is allowed and the menu suits the merchant flag.
        // Otherwise 0 is returned in place of an image resource.
        return if (canEditExpress() && canShowMoreMenu()) R.mipmap.topbar_more_black else 0
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt, message: String) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // A delete is recognised only by a SUCCESS prompt whose text equals `delete_success`.
        // Another message with that text would trigger the same path. For example,
        // `expresses_count` 3 becomes 2 before the order is posted.
        if (mActivity != null && prompt === Prompt.SUCCESS && getString(R.string.delete_success) == message) {
            goodsOrder.expresses_count = goodsOrder.expresses_count - 1L
            EventBus.getDefault().post(goodsOrder, "event_update_goods_order")
            mActivity.finish()
        }
    }

    @Subscriber(tag = "event_update_goods_order_express")
    public fun updateExpressInfo(expressInfoBean: ExpressInfoBean) {
        // The posted bean is not used; the reload uses the id of the record already held.
        mPresenter.getSingleExpressInfo(expressInfo.id)
    }

    override fun useEventBus(): Boolean {
        return true
    }
    /**
     * For a refund shipment, the current user must match the order's `user_id`. Otherwise the user
     * must match its `shopkeeper_id`.
     */
    private fun canEditExpress(): Boolean =
            if (isRefundExpress()) AppApplication.getCurrentUserId() == goodsOrder.user_id
            else AppApplication.getCurrentUserId() == goodsOrder.shopkeeper_id


    /**
     * For refunds, the menu shows only for non-merchants; for other shipments, only for merchants.
     */
    private fun canShowMoreMenu(): Boolean = if (isRefundExpress()) !isMerchant() else isMerchant()
    /**
     * When the argument is absent, the flag reads as false.
     */
    private fun isMerchant(): Boolean = arguments?.getBoolean(LogisticListDetailFragment.IS_MERCHANT_KEY)
        ?: false

    /**
     * If the record has no tracking entries, one placeholder row is added. It carries the default
     * text and the record's `created_at` time, so the adapter always has at least one row to draw.
     */
    private fun fillListData() {
        mListDatas.clear()
        if (!expressInfo.infos.isNullOrEmpty()) {
            mListDatas.addAll(expressInfo.infos!!)
        } else {
            val info = ExpressDetailBean()
            info.content = getString(R.string.express_logist_default_content)
            info.time = TimeUtils.utcStringt2DefaultString(expressInfo.created_at)
            mListDatas.add(info)
        }
        refreshData()
    }


    /**
     * Null parts become empty. For example, company "A" with number "12" shows as "A   12", with
     * three spaces between.
     */
    private fun showExpressCompanyInfo() {
        (view?.findViewById<android.view.View>(R.id.tv_express_info) as TextView).text =
            StringBuilder().append(expressInfo.company?.name ?: "").append("   ")
                .append(expressInfo.number ?: "")
                .toString()
    }

    companion object {
        const val EXPRESS_INFO_KEY = "bundle_express_info"
        const val GOODS_ORDER_KEY = "bundle_goods_order"
        const val IS_REFUND_EXPRESS_KEY = "bundle_is_refund_express"
        const val IS_MERCHANT_KEY = "bundle_is_merchant"
        /**
         * The bundle is attached as it is. A null bundle leaves the fragment without arguments.
         */
        fun newInstance(bundle: Bundle?): LogisticListDetailFragment {
            val logisticListDetailFragment = LogisticListDetailFragment()
            logisticListDetailFragment.arguments = bundle
            return logisticListDetailFragment
        }

    }
}
