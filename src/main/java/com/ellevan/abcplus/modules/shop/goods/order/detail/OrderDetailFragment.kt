/*
 * Shows the detail screen for one shop order and lets the buyer or the seller act on it. onCreate
 * reads the order and the isSaleOrder flag from the arguments. onResume then asks the presenter
 * for fresh detail. Each new order arrives through setGoodOrder or the event-bus handler
 * updateOrder, and both re-run updateData to redraw the address, counterpart, sub-order list,
 * order info and bottom buttons. goodsOrder and isSaleOrder are the shared state that every button
 * handler reads. Per-row actions come back through the adapter listener and open confirmation
 * dialogs or other activities, while paying, cancelling, deleting and confirming receipt go
 * through the presenter.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.SubGoodsOrder
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.modules.shop.goods.order.apply_refund.ApplyRefundActivity
import com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate.ApplyNegotiateActivity
import com.ellevan.abcplus.modules.shop.goods.order.detail.pop.ChooseGoodsOrderPopView
import com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputActivity
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundActivity
import com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund.LookNegotiateReturnActivity
import com.ellevan.abcplus.modules.shop.goods.order.look_refund.LookRefundActivity
import com.ellevan.abcplus.modules.shop.goods.order.look_return.LookReturnActivity
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotActivity
import com.ellevan.abcplus.modules.shop.goods.snapshot.order.OrderSnapshotActivity
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsActivity
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.jakewharton.rxbinding.view.RxView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.baseproject.widget.popwindow.PayResultPopwindow
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.simple.eventbus.Subscriber

/**
 * Serves as the presenter's View, as the photo selector's result listener and as the listener the
 * goods adapter calls for per-row buttons, so all three kinds of callbacks meet in this one class.
 */
class OrderDetailFragment : TSFragment<OrderDetailContract.Presenter>(), OrderDetailContract.View, PhotoSelectorImpl.IPhotoBackListener, OrderButtonClickLisenler {
    @Inject
    lateinit var orderDetailPresenter: OrderDetailPresenter
    /**
     * Payment-channel sheet built by showAddressChoice. Each build replaces the previous
     * reference, and onDestroyView dismisses whatever is held here.
     */
    private var actionPopupWindow: ActionPopupWindow? = null
    private var payResultPopwindow: PayResultPopwindow? = null
    /**
     * XPopup chooser views built with isDestroyOnDismiss; onDestroyView dismisses them only while
     * they are still showing.
     */
    private var sendPopup: BasePopupView? = null
    private var receiptPopup: BasePopupView? = null
    private var buyLimitPopup: ActionPopupWindow? = null
    /**
     * Created lazily on the first showPublishPopup and then reused; onActivityResult and the photo
     * event handler forward to it only once it exists.
     */
    private var photoSelector: PhotoSelectorImpl? = null
    private var publishPopup: RecyclerViewPopForLetter? = null
    /**
     * Goods attached to any dynamic published from this screen. goSendGoodsComment sets it, and it
     * is read later by sendCommodityToDynamic and getPhotoSuccess, so that path must run first or
     * the dynamic carries null goods.
     */
    private var commodity: GoodsBean? = null
    /**
     * The order on screen. It stays null when the arguments lack it, and every updater and action
     * is wrapped in a null check, so the screen then stays blank and no detail request is sent.
     */
    private var goodsOrder: GoodsOrderBean? = null
    private lateinit var orderGoodsAdapter: OrderGoodsContentAdapter
    /**
     * The same list instance is handed to the adapter in setupRecycler, so it must be refilled in
     * place; assigning a new list would leave the adapter showing the old rows.
     */
    private var goodsOrders: ArrayList<GoodsOrderBean> = ArrayList()
    /**
     * True when the viewer is the seller. It picks which party is shown (buyer user or
     * shopkeeper), which buttons updateButtonVisibility allows, and it is fixed into the adapter
     * at creation.
     */
    private var isSaleOrder // 是不是卖家的订单
            = false

    /**
     * Goes through updateOrder so the returned bean replaces the current one only when the ids
     * match.
     */
    override fun canceledOrderSuccess(data: GoodsOrderBean) {
        updateOrder(data)
    }

    override fun lookApplyRefundInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean) {
        LookRefundActivity.start(this@OrderDetailFragment.mActivity, isShopper, goodsOrderBean)
    }

    /**
     * Asks for confirmation before opening the negotiation screen. The description comes from
     * buildRefundTip, so it changes with how many refunds this order already had.
     */
    override fun applyNegotiateRefundClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int) {
        showConfirmTipPopupWindow(
                getString(R.string.nego_refurn_tip),
                true,
                buildRefundTip(requireContext(), remainChance, refundCount, goodsOrderBean),
                true,
                getString(R.string.apply_negotiate_refund),
                {
                    run {
                        ApplyNegotiateActivity.start(this@OrderDetailFragment.mActivity, goodsOrderBean)
                    }
                },
                true
        )
    }

    override fun lookApplyForReturnInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean) {
        LookReturnActivity.start(this@OrderDetailFragment.mActivity, isShopper, goodsOrderBean)
    }

    override fun lookApplyNegotiateRefundInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean) {
        LookNegotiateReturnActivity.start(this@OrderDetailFragment.mActivity, isShopper, goodsOrderBean)
    }

    /**
     * Left empty; an address change is reflected locally in onActivityResult instead.
     */
    override fun updateAddressSuccess(element: GoodsAddressBean) {}
    override fun setUseStatusView(): Boolean {
        return true
    }

    /**
     * Opens nothing by itself. Whether a comment may be sent is left to the presenter, and the
     * publish popup opens only from goSendGoodsComment.
     */
    override fun commentClick(goodsOrderBean: GoodsOrderBean, position: Int) {
        mPresenter.checkCanSendingComment(goodsOrderBean)
    }

    /**
     * Same flow as applyRefundClick. Only the title string and the mode string passed to
     * ApplyRefundActivity ("RT_APPLY" here, "RF_APPLY" there) differ.
     */
    override fun applyForReturnClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int) {
        showConfirmTipPopupWindow(getString(R.string.refurn_tip),
                true,
                buildRefundTip(requireContext(), remainChance, refundCount, goodsOrderBean),
                true,
                getString(R.string.apply_return_goods),
                {
                    run {
                        ApplyRefundActivity.start(this@OrderDetailFragment.mActivity, "RT_APPLY", goodsOrderBean)
                    }
                },
                true
        )
    }

    override fun applyRefundClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int) {
        showConfirmTipPopupWindow(getString(R.string.refund_tip),
                true,
                buildRefundTip(requireContext(), remainChance, refundCount, goodsOrderBean),
                true,
                getString(R.string.apply_refund),
                {
                    run {
                        ApplyRefundActivity.start(this@OrderDetailFragment.mActivity, "RF_APPLY", goodsOrderBean)
                    }
                },
                true
        )
    }

    /**
     * Unlike the apply paths, the handle paths open HandleRefundActivity directly with no
     * confirmation, using the same two mode strings.
     */
    override fun handleReturnClick(goodsOrderBean: GoodsOrderBean, position: Int) {
        HandleRefundActivity.start(this@OrderDetailFragment.mActivity, "RT_APPLY", goodsOrderBean)
    }

    override fun handleRefundClick(goodsOrderBean: GoodsOrderBean, position: Int) {
        HandleRefundActivity.start(this@OrderDetailFragment.mActivity, "RF_APPLY", goodsOrderBean)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Order matters here. setupRecycler must create the lateinit orderGoodsAdapter before
     * updateData reaches showSubOrders, or the first draw throws an uninitialized-property error.
     * bindClicks needs the inflated view that super.initView provides.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        setCenterTextColor(R.color.white)
        setupRecycler()
        bindClicks()
        updateData()
    }

    /**
     * Redraws every section from goodsOrder and does nothing while it is null. It runs on the
     * first view, after setGoodOrder, after a matching updateOrder and after an address is picked.
     */
    fun updateData() {
        goodsOrder?.run {
            showAddress(this)
            showShopperInfo(this)
            showSubOrders(this)
            updateOrderInfo(this)
            updateButtonVisibility(this)
        }
    }

    override fun updateGoodsOrder() {}
    override fun getCurrentActivity(): Activity {
        // Requires the fragment to be attached; the non-null assertion throws otherwise.
        return this@OrderDetailFragment.mActivity!!
    }

    override fun usePermisson(): Boolean {
        return true
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    /**
     * Refetches the order each time the screen returns to the foreground, so changes made in the
     * refund, express or address screens show once the user comes back.
     */
    override fun onResume() {
        super.onResume()
        refreshOrderDetail()
    }

    /**
     * Popups are dismissed before super tears the view down, so none stay attached to a window
     * whose fragment view is gone.
     */
    override fun onDestroyView() {
        dismissPop(publishPopup)
        dismissPop(actionPopupWindow)
        dismissPop(payResultPopwindow)
        dismissPop(buyLimitPopup)
        if (sendPopup != null && sendPopup!!.isShow) {
            sendPopup?.dismiss()
        }
        if (receiptPopup != null && receiptPopup!!.isShow) {
            receiptPopup?.dismiss()
        }
        super.onDestroyView()
    }

    override fun showGoodsBuyLimitPop(tipStr: String) {
        // The bottom button hides the popup through this field. That works because build() returns
        // and the field is assigned before show() makes the button clickable.
        buyLimitPopup = ActionPopupWindow.builder()
                .desStr(tipStr)
                .bottomStr(getString(R.string.get_it))
                .isOutsideTouch(true)
                .isFocus(true)
                .with(activity)
                .bottomClickListener { buyLimitPopup!!.hide() }
                .build()
        buyLimitPopup!!.show()
    }

    /**
     * Text-type entry of the publish popup. It sets dynamicType 1, while getPhotoSuccess sets 0
     * for the photo entry, and both attach commodity.
     */
    private fun sendCommodityToDynamic() {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicType = 1
        sendDynamicDataBean.goodsBean = commodity
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    /**
     * 缓存的视频动态对应的视频文件是否还存在
     */
    private fun isVideo(sendDynamicDataBean: SendDynamicDataBean?): Boolean {
        // A null bean counts as no cached video. Otherwise the answer is whether the file at
        // videoInfo.path still exists.
        return if (sendDynamicDataBean != null) {
            FileUtils.isFileExists(sendDynamicDataBean.videoInfo.path)
        } else false
    }

    /**
     * Builds a three-entry grid shown in the order text, image, video, with ids 1, 0 and 2. The
     * click handler switches on the id, not the position, so reordering the entries does not
     * change what each one does.
     */
    fun showPublishPopup(b: GoodsBean) {
        if (photoSelector == null) {
            // Built once and kept, so later popups reuse the same selector, whose results come
            // back through getPhotoSuccess.
            photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl()
        }
        val homeTopClassifyBeans: MutableList<HomeTopClassifyBean> = ArrayList()


        val textDynamic = HomeTopClassifyBean()
        textDynamic.name = getString(R.string.send_word_dynamic)
        textDynamic.iconRes = R.mipmap.post_text
        textDynamic.id = 1
        homeTopClassifyBeans.add(textDynamic)

        val imageDynamic = HomeTopClassifyBean()
        imageDynamic.name = getString(R.string.send_image_dynamic)
        imageDynamic.iconRes = R.mipmap.ico_pub_picture
        imageDynamic.id = 0
        homeTopClassifyBeans.add(imageDynamic)


        val videoDynamic = HomeTopClassifyBean()
        videoDynamic.name = getString(R.string.send_vidoe)
        videoDynamic.iconRes = R.mipmap.ico_pub_video
        videoDynamic.id = 2
        homeTopClassifyBeans.add(videoDynamic)
        publishPopup = RecyclerViewPopForLetter.builder()
                .isOutsideTouch(true)
                .asGrid(homeTopClassifyBeans.size)
                .title(getString(R.string.publish))
                .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
                .showCancle(false)
                .bgRes(R.drawable.bg_share_pop)
                .iFocus(false)
                .with(mActivity)
                .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, homeTopClassifyBeans) {
                    override fun convert(holder: ViewHolder, t: HomeTopClassifyBean, position: Int) {
                        holder.setImageResource(R.id.iv_share_type_image, t.iconRes)
                        holder.setText(R.id.iv_share_type_name, t.name)
                        // throttleFirst keeps only the first tap per second, so a double tap opens
                        // one screen rather than two.
                        RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS).subscribe({ v ->
                            val id = t.id
                            when (id) {
                                0 -> {
                                    // Marks this page as the requester in a static field, so the
                                    // photo result replayed over the event bus is handled by
                                    // sendDynamicPhotFirstOpenSendDynamicPage here and not by
                                    // another page.
                                    PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = OrderDetailFragment::class.java.simpleName
                                    // Allows up to 9 photos.
                                    photoSelector?.getPhotoListFromSelector(9, null)
                                }
                                1 -> sendCommodityToDynamic()
                                2 -> {
                                    val permissions = AppPermissionManager.videoPublishPermissions()
                                    // Video path, in this order: the permissions must be granted,
                                    // then DeviceUtils must report at least 1000 free, then a
                                    // cached video dynamic stored under "video_dynamic" is resumed
                                    // if its file still exists and is re-tagged with this goods.
                                    // Otherwise video selection starts for the goods.
                                    mRxPermissions.request(*permissions).subscribe { granted ->
                                        run {
                                            if (granted) {
                                                if (DeviceUtils.getSDCardAvailableSize() >= 1000) {
                                                    var dataBean = SharePreferenceUtils.getObject(mActivity, "video_dynamic", SendDynamicDataBean::class.java)
                                                    if (isVideo(dataBean)) {
                                                        dataBean.goodsBean = b
                                                        SendDynamicActivity.startToSendDynamicActivity(context, dataBean)
                                                    } else {
                                                        VideoSelectActivity.startForGoods(mActivity, false, b)
                                                    }
                                                } else {
                                                    showSnackErrorMessage(getString(R.string.storage_no_free))
                                                }
                                            } else {
                                                showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                                            }
                                        }
                                    }
                                }
                            }
                            // Hides right after dispatch. For the video entry the permission
                            // answer arrives asynchronously, after the popup is already hidden.
                            publishPopup?.hide()
                        }) { throwable -> throwable.printStackTrace() }
                    }
                })
                .iFocus(true)
                .build()
        publishPopup?.show()
    }

    private fun showAddressChoice() {
        // Offers the two payment channels plus cancel and is reached from the repay button through
        // showHandleRefundChooser. Each channel item hides the sheet and passes its own channel
        // string to continueToPay.
        actionPopupWindow = ActionPopupWindow.builder()
                .with(mActivity)
                .item1Str(getString(R.string.alipay))
                .item2Str(getString(R.string.wxpay))
                .bottomStr(getString(R.string.cancel))
                .item1ClickListener { alipayClicked() }
                .item2ClickListener { wechatClicked() }
                .bottomClickListener { payCancelClicked() }
                .build()
        actionPopupWindow?.show()
    }

    override fun showPayResultPop(payTag: Int, errorTipStr: String?) {
        dismissSnackBar()
        val twoText: String
        val orderText: String?
        val imageTip: String
        val imageTipColor: Int
        val imageRes: Int
        // payTag 0 gives the success image, success text and a look-order link. 2 gives the
        // insufficient-balance text formatted with the presenter's gold name and a recharge
        // button. Any other value, for example 1, falls through to the failure branch with
        // back-to-home.
        if (payTag == 0) {
            twoText = getString(R.string.back_to_home)
            orderText = getString(R.string.look_order)
            imageTip = getString(R.string.pay_success)
            imageRes = R.mipmap.img_pay_succeed
            imageTipColor = R.color.pay_result_success_color
        } else if (payTag == 2) {
            twoText = getString(R.string.go_recharge)
            orderText = null
            imageTip = getString(R.string.insufficient_balance_format, mPresenter.getGoldName())
            imageRes = R.mipmap.img_pay_insufficient
            imageTipColor = 0
        } else {
            twoText = getString(R.string.back_to_home)
            orderText = null
            imageTip = getString(R.string.pay_fail)
            imageRes = R.mipmap.img_pay_failure
            imageTipColor = 0
        }
        payResultPopwindow = PayResultPopwindow //支付结果窗口
                .builder()
                .with(mActivity)
                .isFocus(false)
                .imageRes(imageRes)
                .twoText(twoText)
                .orderText(orderText)//查看订单
                .errorTip(errorTipStr)
                .imageTip(imageTip)//图片下方提示语
                .imageTipColor(imageTipColor) //图片下方提示语颜色
                .isOutsideTouch(false)
                .backgroundAlpha(1f)
                .onOneClickLisenter {
                    // With payTag 2 the first button opens MineCoinsActivity and the second opens
                    // IntegrationRechargeActivity. Every branch ends by dismissing the popup.
                    if (payTag == 2) {
                        val intent = Intent(mActivity, MineCoinsActivity::class.java)
                        startActivity(intent)
                    } else {
                        payResultPopwindow!!.dismiss()
                        updatePayButtonState()
                    }
                    payResultPopwindow!!.dismiss()
                }
                .onTwoClickLisenter {
                    if (payTag == 2) {
                        val intent = Intent(mActivity, IntegrationRechargeActivity::class.java)
                        startActivity(intent)
                    } else {
                        payResultPopwindow!!.dismiss()
                        startActivity(Intent(mActivity, HomeActivity::class.java))
                    }
                    payResultPopwindow!!.dismiss()
                }
                .onOrderClickLisenter { //成功查看订单
                    // Only the success branch sets orderText; this link opens
                    // ExchangeOrderContainerActivity.
                    startActivity(Intent(activity, ExchangeOrderContainerActivity::class.java))
                }
                .build()
        payResultPopwindow!!.show()
    }

    override fun deleteOrderSuccess() {
        // Closes the host activity, since the order shown no longer exists.
        mActivity!!.finish()
    }

    @Subscriber(tag = "event_update_goods_order")
    fun updateOrder(goodsOrderBean: GoodsOrderBean) {
        // Events posted under this tag for other orders are ignored; only a bean with the current
        // id replaces goodsOrder and triggers a redraw.
        if (goodsOrderBean.id == goodsOrder?.id) {
            goodsOrder = goodsOrderBean
            updateData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo selector sees every result first, whatever the request code, before the
        // address handling below.
        if (photoSelector != null) photoSelector?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            var goodsAddressBean: GoodsAddressBean? = data.extras!!.getParcelable("bundle_goods_address") as GoodsAddressBean?
            goodsAddressBean = if (goodsAddressBean != null && goodsAddressBean.getId() > 0) goodsAddressBean else null
            if (goodsAddressBean == null) {
                return
            }
            if (requestCode == REQUEST_CODE_ADDRESS) {
                // The presenter is told and the local copy is patched at once, so the new address
                // shows without waiting for a refetch.
                mPresenter.udpateOrderAddress(goodsAddressBean)
                goodsOrder?.address = goodsAddressBean
                updateData()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is routed through the toolbar's left-button handling, and returning true marks the
        // press as consumed.
        setLeftClick()
        return true
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_order_detail
    }

    override fun setCenterTitle(): String {
        return getString(R.string.good_order_detail_title)
    }

    override fun setLeftImg(): Int {
        return R.mipmap.ico_title_back_white
    }

    override fun setToolBarBackgroud(): Int {
        return R.color.themeColor
    }

    override fun showToolbar(): Boolean {
        return true
    }

    /**
     * =======================================详情获取==================================
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys "bundle_data_order" and "bundle_is_sale_order". A missing boolean reads as false,
        // so the screen then behaves as the buyer's view.
        if (arguments != null) {
            goodsOrder = requireArguments().getParcelable("bundle_data_order")
            isSaleOrder = requireArguments().getBoolean("bundle_is_sale_order")
        }
    }

    fun refreshOrderDetail() {
        goodsOrder?.run {
            // Requests the order by id only; the fresh bean is expected back through setGoodOrder.
            mPresenter?.getOrderDetail(this.id)
        }
    }

    override fun setGoodOrder(data: GoodsOrderBean?) {
        // A null order makes updateData a no-op, so the views keep whatever they last showed.
        goodsOrder = data
        updateData()
    }

    override fun getGoodOrder(): GoodsOrderBean? {
        return goodsOrder
    }

    /**
     * =======================================修改地址=======================================
     */
    fun openAddressList() {
        // Opens the address list in look mode with the current address preselected; the pick comes
        // back under REQUEST_CODE_ADDRESS and is handled in onActivityResult.
        val intent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("bundle_is_look", true)
        if (goodsOrder?.address != null) {
            bundle.putParcelable("bundle_goods_address", goodsOrder!!.address)
        }
        intent.putExtras(bundle)
        mActivity!!.startActivityForResult(intent, REQUEST_CODE_ADDRESS)
    }

    fun showAddress(goodsOrderBean: GoodsOrderBean) {
        val address = goodsOrderBean.address
        // With no address, both address views keep their previous text.
        if (address != null) {
            val sb = StringBuilder()
            // Joins the parts with no separator and turns each null part into an empty string,
            // e.g. province "A", city null, county "C", detail "D" gives "ACD".
            sb.append(if (address.province == null) "" else address.province)
                    .append(if (address.city == null) "" else address.city)
                    .append(if (address.county == null) "" else address.county)
                    .append(if (address.detail == null) "" else address.detail)
            view!!.findViewById<TextView>(R.id.tv_address).setText(sb.toString())
            view!!.findViewById<TextView>(R.id.tv_address_name).setText(address.name + " " + address.phone)
        }
    }

    /**
     * ======================================订单商品列表===============================
     */
    fun showSubOrders(goodsOrderBean: GoodsOrderBean) {
        // Cleared first so that a repeated redraw does not append duplicate rows.
        goodsOrders.clear()
        val list: SubGoodsOrder = SubGoodsOrder()
        // A parent order shows one row per sub order, e.g. 3 rows for 3 sub orders; any other
        // order shows itself as the single row.
        if (goodsOrderBean.parentOrder) {
            list.addAll(goodsOrderBean.sub_orders)
        } else {
            list.add(goodsOrderBean)
        }
        goodsOrders.addAll(list)
        orderGoodsAdapter.notifyDataSetChanged()
    }

    /**
     * ==============================头像信息===========================
     */
    fun showShopperInfo(goodsOrderBean: GoodsOrderBean) {
        // The seller sees the buyer (user) and the buyer sees the shopkeeper. If that party is
        // missing, the avatar and name keep their previous content.
        if (isSaleOrder) {
            val user = goodsOrderBean.user
            if (user != null) {
                ImageUtils.loadUserHead(user, view?.findViewById<UserAvatarView>(R.id.iv_shopper_avatar), false)
                view!!.findViewById<TextView>(R.id.tv_shopper_name).setText(if (user.name == null) "" else user.name)
            }
        } else {
            var shopkeeper = goodsOrderBean.shopkeeper
            if (shopkeeper != null) {
                ImageUtils.loadUserHead(shopkeeper, view?.findViewById<UserAvatarView>(R.id.iv_shopper_avatar), false)
                view!!.findViewById<TextView>(R.id.tv_shopper_name).setText(if (shopkeeper.name == null) "" else shopkeeper.name)
            }
        }

    }

    /**
     * ============================订单基础信息=======================
     */
    fun updateOrderInfo(goodsOrderBean: GoodsOrderBean) {
        view!!.findViewById<TextView>(R.id.txt_order_num).setText(goodsOrderBean.trade_no ?: "")
        // created_at is converted from UTC to local milliseconds, then formatted with the year.
        val orderTime = TimeUtils.utc2LocalLong(goodsOrderBean.created_at)
        view!!.findViewById<TextView>(R.id.txt_order_time).setText(TimeUtils.getStandardTimeWithYeay(orderTime))

        // The remark title and text are hidden or shown together; TextUtils.isEmpty treats null as
        // empty.
        if (TextUtils.isEmpty(goodsOrderBean.user_remark)) {
            view!!.findViewById<TextView>(R.id.txt_order_mark_title).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txt_order_mark).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.txt_order_mark_title).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_order_mark).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_order_mark).setText(goodsOrderBean.user_remark)
        }

        // Parent orders and commodity type "member" both get member_shop. Everything else,
        // including an order with a null commodity, gets scrore_exchange.
        if (goodsOrderBean.parentOrder) {
            view!!.findViewById<TextView>(R.id.txt_from).setText(R.string.member_shop)
        } else if ("member" == goodsOrderBean.commodity?.type) {
            view!!.findViewById<TextView>(R.id.txt_from).setText(R.string.member_shop)
        } else {
            view!!.findViewById<TextView>(R.id.txt_from).setText(R.string.scrore_exchange)
        }
    }

    fun updateButtonVisibility(goodsOrderBean: GoodsOrderBean) {
        var visableCancel = false
        var visablePay = false
        var visableDelet = true
        var visableAddress = false
        var visableConfirm = false
        var visablelogitics = false
        // Locked values 1 and 2 skip the status rules entirely: only delete is offered.
        if (goodsOrderBean.locked == 1 || goodsOrderBean.locked == 2) {
            visableCancel = false
            visablePay = false
            visableDelet = true
            visableAddress = false
            visableConfirm = false
            visablelogitics = false
        } else {
            val orders: MutableList<GoodsOrderBean> = ArrayList()
            // An order without sub orders is judged by its own status; otherwise only the sub
            // orders count.
            if (goodsOrderBean.sub_orders == null || goodsOrderBean.sub_orders.isEmpty()) orders.add(goodsOrderBean) else orders.addAll(goodsOrderBean.sub_orders)
            for (orderBean in orders) {
                val status = orderBean.status
                // Cancel, address, pay, confirm and logistics are ORed, so any one qualifying sub
                // order shows the button. Delete is ANDed from true, so every sub order must be in
                // a finished status. Example: a buyer with sub orders "EP_SEND" and "COMMENTED"
                // gets confirm but not delete.
                visableCancel = visableCancel or (!isSaleOrder && status == "PS_UNPAID")
                visableAddress = visableAddress or (!isSaleOrder && status == "PS_UNPAID")
                visablePay = visablePay or (!isSaleOrder && status == "PS_UNPAID")
                visableDelet = visableDelet and (status == "PS_EXPIRED" || status == "PS_CANCEL" || status == "EP_SIGNED" || status == "EP_TIMEOUT" || status == "RF_FINISH" || status == "RT_FINISH" || status == "RT_NEGO_FINISH" || status == "PS_CLOSE" || status == "COMMENTED")
                visableConfirm = visableConfirm or (!isSaleOrder && (status == "EP_SEND" || status == "RT_REFUSE"))
                visablelogitics = visablelogitics or (isSaleOrder && (status == "PS_SUCCEEDED" || status == "RF_REFUSE"))
            }
        }
        view!!.findViewById<TextView>(R.id.tv_change_address).visibility = if (visableAddress) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_cancel_order).visibility = if (visableCancel) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_repay).visibility = if (visablePay) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_delete_order).visibility = if (visableDelet) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_input_logistic_order).visibility = if (visablelogitics) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_sure_receipt).visibility = if (visableConfirm) View.VISIBLE else View.GONE
        // The bottom bar hides only when all six flags are false.
        view!!.findViewById<LinearLayout>(R.id.ll_bootom_menu).visibility = if (visableAddress || visableCancel || visableDelet || visablePay || visableConfirm || visablelogitics) View.VISIBLE else View.GONE
    }

    /**
     * ========================================物流输入====================================
     */
    fun showPublishPopupChooser() {
        // Picks orders ready for shipping. For a parent order these are the sub orders in
        // "PS_SUCCEEDED" or "RF_REFUSE", the same statuses that enable the logistics button.
        // Exactly one match goes straight to input; zero or several matches open the chooser
        // popup.
        goodsOrder?.run {
            val choosed = arrayListOf<GoodsOrderBean>()
            if (parentOrder) {
                choosed.addAll(this.sub_orders.filter { it.status == "PS_SUCCEEDED" || it.status == "RF_REFUSE" })
            } else {
                choosed.add(goodsOrder!!)
            }

            if (choosed.size == 1) {
                openExpressInput(choosed)
            } else {
                sendPopup = XPopup.Builder(context).isDestroyOnDismiss(true).enableDrag(true).asCustom(ChooseGoodsOrderPopView(requireContext(), choosed, getString(R.string.confirm_send), object : ChooseGoodsOrderPopView.OnConfirmClickLisenler {
                    override fun onConfirmClicked(choosed: ArrayList<GoodsOrderBean>) {
                        openExpressInput(choosed)
                    }
                })).show()
            }
        }
    }

    fun openExpressInput(choosed: ArrayList<GoodsOrderBean>) {
        // Passes the chosen orders along with the current order's id, which for a parent order is
        // the parent's id.
        ExpressInputActivity.start(requireContext(), null, choosed, goodsOrder!!.id, false)
    }

    /**
     * =======================================重新付款========================================
     */

    fun showHandleRefundChooser() {
        // The repay button leads to the payment-channel sheet.
        showAddressChoice()
    }

    /**
     * ===================================确定收货=======================================
     */
    fun finishReceipt() {
        // Same selection pattern as logistics, using "EP_SEND" and "RT_REFUSE", the statuses that
        // enable the confirm-receipt button.
        goodsOrder?.run {
            val choosed = arrayListOf<GoodsOrderBean>()
            if (parentOrder) {
                choosed.addAll(this.sub_orders.filter { it.status == "EP_SEND" || it.status == "RT_REFUSE" })
            } else {
                choosed.add(goodsOrder!!)
            }

            if (choosed.size == 1) {
                showConfirmReceiptTip(choosed)
            } else {
                receiptPopup = XPopup.Builder(context).isDestroyOnDismiss(true).enableDrag(true).asCustom(ChooseGoodsOrderPopView(requireContext(), choosed, getString(R.string.confirm_receipt), object : ChooseGoodsOrderPopView.OnConfirmClickLisenler {
                    override fun onConfirmClicked(choosed: ArrayList<GoodsOrderBean>) {
                        showConfirmReceiptTip(choosed)
                    }
                })).show()
            }
        }
    }

    fun showConfirmReceiptTip(data: ArrayList<GoodsOrderBean>) {
        // Only the confirm action sends the selected list to the presenter's confirmOrder;
        // dismissing the dialog sends nothing.
        showConfirmTipPopupWindow(
                getString(R.string.is_confirm_order),
                true,
                getString(R.string.is_confirm_order_tip),
                true,
                getString(R.string.confirm_receipt),
                {
                    (mPresenter as OrderDetailContract.Presenter).confirmOrder(data)
                },
                true
        )
    }

    override fun confirmOrderSuccess() {
        // Only shows a message and does not reload the order.
        showSnackSuccessMessage(getString(R.string.handle_success))
    }

    /**
     * ==================================删除订单====================================
     */
    fun showDeleteOrderTip() {
        goodsOrder?.run {
            showConfirmTipPopupWindow(
                    getString(R.string.is_need_delete_order),
                    true,
                    getString(R.string.is_need_delete_order_tip),
                    true,
                    getString(R.string.delete),
                    {
                        // Passes isSaleOrder along with the order so the presenter knows which
                        // side is deleting.
                        mPresenter.deleteOrder(goodsOrder!!, isSaleOrder)
                    },
                    true
            )
        }
    }

    /**
     * =============================快照======================================
     */
    fun openSnapshot() {
        val order = goodsOrder ?: return
        // An order with sub orders opens the order snapshot with the whole bean; otherwise the
        // goods snapshot opens by order id.
        if (order.sub_orders != null && !order.sub_orders.isEmpty()) {
            OrderSnapshotActivity.start(mActivity, order)
        } else {
            GoodsSnapshotActivity.start(mActivity, order.id)
        }
    }

    /**
     * ==================================取消订单=====================================
     */
    fun showCancelOrderTip() {
        goodsOrder?.run {
            // Shown with an empty description; confirming asks the presenter to cancel, and
            // canceledOrderSuccess redraws with the result.
            showConfirmTipPopupWindow(
                    getString(R.string.is_need_cancle_order),
                    true,
                    "",
                    true,
                    getString(R.string.sure),
                    {
                        mPresenter.canceledOrder(goodsOrder!!)
                    },
                    true
            )
        }
    }

    override fun updatePayButtonState() {}
    override fun getPhotoFailure(errorMsg: String) {}

    /**
     * Photos picked from the publish popup become a photo dynamic with dynamicType 0, carrying the
     * same commodity as the text path.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicPrePhotos = photoList
        sendDynamicDataBean.dynamicType = 0
        sendDynamicDataBean.goodsBean = commodity
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    override fun goSendGoodsComment(goodsOrderBean: GoodsOrderBean) {
        // Stamps the goods with this order's id before the publish popup opens, so whichever
        // dynamic is sent later carries it. A null commodity means no popup.
        commodity = goodsOrderBean.commodity
        commodity?.mall_order_id = goodsOrderBean.id
        commodity?.run {
            this@OrderDetailFragment.showPublishPopup(commodity!!)
        }
    }

    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        // Acts only when the static marker names this class, which showPublishPopup sets for its
        // photo entry, and it does nothing until photoSelector exists.
        if (OrderDetailFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector?.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    /**
     * 确定支付回调
     */
    private fun alipayClicked() {
        // Hides the sheet first, then asks the presenter to pay with the chosen channel string.
        actionPopupWindow?.hide()
        mPresenter.continueToPay("Alipay_AopApp")
    }

    private fun wechatClicked() {
        actionPopupWindow?.hide()
        mPresenter.continueToPay("WechatPay_App")
    }

    private fun payCancelClicked() {
        actionPopupWindow?.hide()
        // updatePayButtonState is empty in this class, so cancelling only hides the sheet.
        updatePayButtonState()
    }

    fun copyOrderNum() {
        // Reads the displayed text rather than the bean, so it copies exactly what the screen
        // shows; blank text copies nothing.
        val orderNum = view!!.findViewById<TextView>(R.id.txt_order_num).text.toString().trim()
        if (orderNum.isEmpty()) {
            return
        }
        // The clipboard service may be absent, in which case nothing is copied and no message is
        // shown.
        val cmb = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        cmb?.run {
            cmb.setPrimaryClip(ClipData.newPlainText(mActivity.getString(R.string.goods_order_num), orderNum))
            showSnackSuccessMessage(getString(R.string.copy_order_success))
        }
    }

    /**
     * Needs the inflated view. Every button keeps only its first tap per second, and the handlers
     * read goodsOrder when tapped, so a tap made before the order loads does nothing.
     */
    fun bindClicks() {
        //店主信息
        RxView.clicks(view!!.findViewById<View>(R.id.ll_shopper_info)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v ->
            val order = goodsOrder ?: return@subscribe
            // Mirrors showShopperInfo: the seller opens the buyer's page and the buyer opens the
            // shopkeeper's.
            if (isSaleOrder) {   //买家信息
                if (order.user != null) {
                    PersonalCenterFragment.startToPersonalCenter(mActivity, order.user)
                }
            } else {  //店主信息
                if (order.shopkeeper != null) {
                    PersonalCenterFragment.startToPersonalCenter(mActivity, order.shopkeeper)
                }
            }
        }
        //复制订单号
        RxView.clicks(view!!.findViewById<View>(R.id.iv_order_copy)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> copyOrderNum() }
        //订单快照
        RxView.clicks(view!!.findViewById<View>(R.id.txt_order_snapshot)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> openSnapshot() }
        //修改地址
        RxView.clicks(view!!.findViewById<View>(R.id.tv_change_address)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> openAddressList() }
        //取消订单
        RxView.clicks(view!!.findViewById<View>(R.id.tv_cancel_order)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> showCancelOrderTip() }
        //删除订单
        RxView.clicks(view!!.findViewById<View>(R.id.tv_delete_order)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> showDeleteOrderTip() }
        //重新付款
        RxView.clicks(view!!.findViewById<View>(R.id.tv_repay)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> showHandleRefundChooser() }
        //确认收货
        RxView.clicks(view!!.findViewById<View>(R.id.tv_sure_receipt)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> finishReceipt() }
        //物流
        RxView.clicks(view!!.findViewById<View>(R.id.tv_input_logistic_order)).throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> showPublishPopupChooser() }
    }

    fun setupRecycler() {
        // isSaleOrder is fixed into the adapter here. That is safe only because onCreate reads the
        // arguments before initView runs.
        view!!.findViewById<NoPullRecycleView>(R.id.rv_goods_order).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<NoPullRecycleView>(R.id.rv_goods_order).addItemDecoration(LinearDecoration(0, ConvertUtils.dp2px(context, 10f), 0, 0))
        orderGoodsAdapter = OrderGoodsContentAdapter(requireContext(), isSaleOrder, goodsOrders)
        orderGoodsAdapter.setListener(this)
        view!!.findViewById<NoPullRecycleView>(R.id.rv_goods_order).adapter = orderGoodsAdapter
    }

    companion object {
        /**
         * The request code that onActivityResult matches for address picks.
         */
        const val REQUEST_CODE_ADDRESS = 10068

        fun buildRefundTip(context: Context, remainChance: Int, refundCount: Int, goodsOrderBean: GoodsOrderBean): String {
            // A first refund uses the start format with refundCount alone. Otherwise the next
            // attempt number refund_count + 1 is added, using the end format when remainChance is
            // 1 and the center format otherwise. Example: refund_count 1, remainChance 2,
            // refundCount 3 gives the center format with 3 and 2.
            return if (goodsOrderBean.refund_count == 0) {
                context.getString(R.string.apply_refund_tip_format_start, refundCount)
            } else if (remainChance == 1) {
                context.getString(R.string.apply_refund_tip_format_end, refundCount, goodsOrderBean.refund_count + 1)
            } else {
                context.getString(R.string.apply_refund_tip_format_center, refundCount, goodsOrderBean.refund_count + 1)
            }
        }

        fun newInstance(bundle: Bundle?): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            // A null bundle is allowed; onCreate then leaves goodsOrder null and isSaleOrder
            // false.
            fragment.arguments = bundle
            return fragment
        }
    }
}
