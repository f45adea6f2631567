/*
 * Shows the buyer's own orders by reusing the shared order list fragment and adapter, and adds the
 * buyer's actions: changing an order's address, cancelling an order, confirming receipt and
 * posting a dynamic about the bought goods. Row clicks reach this class through the adapter
 * listener and call the presenter, and the presenter's success callbacks refresh the affected row.
 * Posting opens a popup with text, photo and video options, and the chosen goods stays in
 * selectedGoods between the click and the photo callback. Photo results arrive through either
 * onActivityResult or an EventBus event, and a static page name makes sure only selections started
 * here are handled.
 */
package com.ellevan.abcplus.modules.shop.goods.paied.purchasehistory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListAdapter
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.zhy.adapter.recyclerview.CommonAdapter

import org.simple.eventbus.Subscriber

/**
 * @describe 已购买
 *
 */
class PurchaseHistoryListFragment : GoodsOrderMsgListFragment(), GoodsOrderMsgListAdapter.OnCommentBtClickLisener, PhotoSelectorImpl.IPhotoBackListener {
    private var photoSelector: PhotoSelectorImpl? = null
    private var actionPopup: ActionPopupWindow? = null
    /**
     * The row whose address is being edited, saved before the address screen opens so the result
     * can be applied to that row.
     */
    var selectedPosition = 0
    private var selectedGoods: GoodsBean? = null

    override fun useEventBus(): Boolean {
        return true
    }
    /**
     * 点击事件 和adpter init
     */
    override fun getAdapter(): CommonAdapter<GoodsOrderBean> {
        // The cast assumes the parent builds a GoodsOrderMsgListAdapter; this fragment registers
        // itself for comment-button clicks.
        val adapter = super.getAdapter() as GoodsOrderMsgListAdapter
        adapter.setOnCommentBtClickListener(this)
        adapter.setChangeOrder(true)
        return adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the photo selector first, whatever the request code is.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
        // A result changes anything only when it is RESULT_OK, carries extras and holds a
        // parcelable address; in every other case it returns with no change.
        if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            val bundle = data.extras!!
            val goodsAddressBean = bundle.getParcelable<GoodsAddressBean>("bundle_goods_address")
            if (goodsAddressBean == null) {
                return
            }
            if (requestCode == REQUEST_CODE_ADDRESS) {
                // The presenter is sent the new address, and the local row is updated at once so
                // the list shows the new address.
                mPresenter.udpateOrderAddress(goodsAddressBean, selectedPosition)
                mListDatas[selectedPosition].address = goodsAddressBean
            }
        }
    }

    override fun usePermisson(): Boolean {
        return true
    }

    override fun updateAddress(data: GoodsOrderBean, position: Int) {
        selectedPosition = position
        val intent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        // If the order already has an address, it is passed along so the address screen can start
        // from it.
        bundle.putBoolean("bundle_is_look", true)
        if (data.address != null) {
            bundle.putParcelable("bundle_goods_address", data.address)
        }
        intent.putExtras(bundle)
        // The screen is started from the hosting activity with request code 1010, and
        // onActivityResult matches that code.
        mActivity.startActivityForResult(intent, REQUEST_CODE_ADDRESS)
    }

    override fun canceledOrderSuccess(data: GoodsOrderBean, position: Int) {
        refreshData(position)
    }

    override fun cancleOrder(data: GoodsOrderBean, position: Int) {
        // Nothing is cancelled until the user confirms; on success the presenter calls
        // canceledOrderSuccess, which refreshes that row.
        showConfirmTipPopupWindow(getString(R.string.is_need_cancle_order), true, "", true, getString(R.string.sure), { mPresenter.canceledOrder(data, position) }, true)
    }

    override fun continueToPay(data: GoodsOrderBean, position: Int) {}

    override fun setEmptView(): Int {
        return R.mipmap.img_default_noorder
    }

    override fun showToolbar(): Boolean {
        return false
    }


    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRlListContainer.setBackgroundResource(R.color.bgColor)
    }

    override fun getUserType(): String {
        return "user"
    }

    override fun goSendGoodsComment(goodsOrderBean: GoodsOrderBean) {
        // The commodity can be null, and then no menu appears; otherwise the order id is stamped
        // onto the goods so the post carries it.
        selectedGoods = goodsOrderBean.commodity
        if (selectedGoods != null) {
            selectedGoods!!.mall_order_id = goodsOrderBean.id
        }
        if (selectedGoods != null) {
            showSendDynamicMenu(selectedGoods!!)
        }
    }

    private fun showSendDynamicMenu(goodsBean: GoodsBean) {
        // The selector is built once and reused on later opens, with this fragment acting as both
        // host and photo callback.
        if (photoSelector == null) {
            val builder = DaggerPhotoSelectorImplComponent.builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
            photoSelector = builder.photoSelectorImpl()
        }
        //动态, 带上商品信息
        actionPopup = ActionPopupWindow.builder()
                .with(mActivity)
                .item1Str(getString(R.string.send_word_dynamic))
                .item2Str(getString(R.string.send_image_dynamic))
                .item3Str(getString(R.string.send_vidoe))
                .bottomStr(getString(R.string.cancel))
                .item1ClickListener {
                    actionPopup?.hide()
                    openSendDynamicWithGoods()
                }
                .item2ClickListener {
                    actionPopup?.hide()
                    // This marks the photo request as coming from this page, so the EventBus
                    // handler below forwards only its own selections.
                    PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = PurchaseHistoryListFragment::class.java.simpleName
                    // The photo selection is limited to 9 images.
                    photoSelector?.getPhotoListFromSelector(9, null)
                }
                .item3ClickListener {
                    actionPopup?.hide()
                    // RxPermissions emits true only when every requested permission is granted.
                    mRxPermissions
                            .request(*AppPermissionManager.videoPublishPermissions())
                            .subscribe { granted ->
                                if (granted) {
                                    // The video flow starts only when the reported free storage is
                                    // at least 1000.
                                    if (DeviceUtils.getSDCardAvailableSize() >= 1000L) {
                                        //判断是否之前暂存过视频, 直接发布视频时用
                                        val cachedVideoBean = SharePreferenceUtils.getObject(mActivity, "video_dynamic", SendDynamicDataBean::class.java)
                                        // A cached draft is reused only if its video file still
                                        // exists on disk; the bought goods are then attached and
                                        // the publish page opens directly.
                                        val hasVideo = hasCachedVideo(cachedVideoBean)
                                        if (hasVideo) {//进入发布页面
                                            cachedVideoBean.goodsBean = goodsBean
                                            SendDynamicActivity.start(context, cachedVideoBean)
                                        } else {
                                            //没有缓存视频, 跳转视频相册
                                            VideoSelectActivity.startForGoods(mActivity, false, goodsBean)
                                        }
                                    } else {
                                        showSnackErrorMessage(getString(R.string.storage_no_free))
                                    }
                                } else {
                                    showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                                }
                            }
                }
                .bottomClickListener { actionPopup?.hide() }
                .build()
        if (actionPopup != null) {
            actionPopup!!.show()
        }
    }


    /**
     * @param sendDynamicDataBean
     * @return true: 需要先返回到编辑页面, false:进入下一步需要的跳转判断
     */
    private fun hasCachedVideo(sendDynamicDataBean: SendDynamicDataBean?): Boolean {
        return if (sendDynamicDataBean != null) {
            FileUtils.isFileExists(sendDynamicDataBean.videoInfo.path)
        } else false
    }

    private fun openSendDynamicWithGoods() {
        val sendDynamicDataBean = SendDynamicDataBean()
        // The text-only post uses dynamicType 1, while the photo path below uses 0.
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicType = 1
        sendDynamicDataBean.goodsBean = selectedGoods
        SendDynamicActivity.start(context, sendDynamicDataBean)
    }

    /**
     * Photos come back here after selection, and selectedGoods from the last menu open is attached
     * to the post.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicPrePhotos = photoList
        sendDynamicDataBean.dynamicType = 0
        sendDynamicDataBean.goodsBean = selectedGoods
        SendDynamicActivity.start(context, sendDynamicDataBean)
    }

    override fun getPhotoFailure(errorMsg: String) {

    }

    private fun confirmReceipt(position: Int) {
        mPresenter.confirmOrdre(position)
    }

    override fun doNothing() {

    }
    /**
     * 确认收货, 跳转发布动态
     * @param position
     */
    override fun onCommentBtClick(position: Int) {
        // TextUtils.isEmpty is true for both null and "", so an order with no receipt time first
        // asks the user to confirm receipt.
        if (TextUtils.isEmpty(mListDatas[position].receipt_at)) {
            showDeleteTipPopupWindow(getString(R.string.confirm_receipt), { confirmReceipt(position) }, true)
        } else {
            // When receipt is already confirmed, the presenter checks whether a comment can be
            // posted for this order.
            mPresenter.checkCanSendingComment(mListDatas[position])
        }
    }

    override fun onCommentBtLongClick(position: Int) {

    }

    /**
     * The presenter calls this after confirmOrdre succeeds, and the row at that position is
     * reloaded.
     */
    override fun confirmOrderSuccess(position: Int) {
        refreshData(position)
    }

    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        // The event is forwarded only when the last photo request came from this class; it is then
        // replayed to the selector as an OK result with its own request code.
        if (PurchaseHistoryListFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector?.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    companion object {
        const val REQUEST_CODE_ADDRESS = 1010

        fun newInstance(bundle: Bundle): PurchaseHistoryListFragment {
            val fragment = PurchaseHistoryListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
