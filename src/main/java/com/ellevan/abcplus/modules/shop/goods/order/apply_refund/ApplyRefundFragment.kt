/*
 * Collects a refund or return request for one shop order: reason text, amount, gold and up to nine
 * photos. initView reads the order and request type from the arguments. initData then wires the
 * listeners, adds the trailing add-photo placeholder before the grid adapter is built, and fills
 * the order values and titles. Picked photos reach getPhotoSuccess either through onActivityResult
 * or through the event-bus subscriber, and they replace selectedPhotos only when they differ from
 * the lastPhotoList snapshot. A submit click passes the order id, text, photos, amount in fen and
 * gold to the presenter, and the success snackbar closes the activity when it times out.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.AnimationRectBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity
import com.ellevan.abcplus.modules.shop.goods.order.apply_refund.pop.RefundTipPopView
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_apply_refund.*

import org.simple.eventbus.Subscriber

import me.iwf.photopicker.entity.Photo

class ApplyRefundFragment : TSFragment<ApplyRefundContract.Presenter>(), ApplyRefundContract.View, PhotoSelectorImpl.IPhotoBackListener {

    /**
     * Read from arguments in initView; when it is null, submit sends order id 0 and fillOrderInfo
     * leaves the fields empty.
     */
    var goodsOrder: GoodsOrderBean? = null

    /**
     * Built in initPhotoSelector during initData and used with !! when the placeholder is tapped,
     * so it has to exist before any tap on the grid.
     */
    private var photoSelector: PhotoSelectorImpl? = null

    /**
     * Kept so that onDestroyView can dismiss a tip popup that is still showing.
     */
    private var popupView: BasePopupView? = null

    /**
     * 申请类型
     */
    var refundType: String = "RF_APPLY"

    /**
     * 图片列表适配器
     */
    lateinit var photoAdapter: CommonAdapter<ImageBean>

    /**
     * Also used in showLargeImage to find which grid children are on screen when the preview
     * opens.
     */
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * 选择的图片列表，用于结果返回
     */
    private val selectedPhotos = ArrayList<ImageBean>()

    /**
     * Copy of selectedPhotos, placeholder included, taken when the picker or a photo preview opens.
     * getPhotoSuccess uses it to skip a result that matches it.
     */
    private var lastPhotoList: List<ImageBean>? = null

    companion object {
        const val PHOTO_GRID_SPAN_COUNT: Int = 4

        /**
         * The extras should carry "bundle_refund_goods_order" and "bundle_refund_type", which
         * initView reads.
         */
        fun newInstance(extras: Bundle?): ApplyRefundFragment {
            val fragment = ApplyRefundFragment()
            fragment.setArguments(extras)
            return fragment
        }
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        if (arguments != null){
            goodsOrder = requireArguments().getParcelable("bundle_refund_goods_order")
            // A missing type falls back to "RF_APPLY", the refund texts.
            refundType = requireArguments().getString("bundle_refund_type")?: "RF_APPLY"
        }
    }

    override fun initData() {
        super.initData()
        // The placeholder must be added before initPhotoList so that the adapter starts with the
        // add slot as its last item.
        bindInputListeners()
        addPlaceholderIfNeeded()
        initPhotoList()
        fillOrderInfo()
        initPhotoSelector()
        initTexts()
    }

    /**
     * 图片需要显示一个占位
     */
    fun addPlaceholderIfNeeded() {
        //需要占位
        if (selectedPhotos.size < 9) {
            // An entry with an empty imgUrl is the add slot for both the adapter tap and
            // isPhotoListChanged. With 3 photos the list becomes 4 entries, while 9 photos stay 9
            // entries and leave no add slot.
            val imageBean = ImageBean()
            selectedPhotos.add(imageBean)
        }
    }


    private fun bindInputListeners() {
        // While the text box can scroll, the parent is kept from stealing vertical drags.
        // Returning false lets the EditText handle the touch as usual.
        et_content.setOnTouchListener { v: View, event: MotionEvent ->
            if (et_content.canScrollVertically(1)
                || et_content.canScrollVertically(-1)
            ) {
                // 触摸的时候，首先通知父控件不要拦截触摸事件，完成滑动效果。
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    // 放开的时候，通知父控件将触摸事件重新拦截。
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
        // Every change in each field updates the button.
        RxTextView.textChanges(et_content).subscribe { updateSubmitButton() }
        RxTextView.textChanges(et_goods_price).subscribe { updateSubmitButton() }
        RxTextView.textChanges(et_goods_gold).subscribe { updateSubmitButton() }
        // throttleFirst drops further taps within one second, so a quick double tap sends one
        // submission.
        RxView.clicks(tv_submit).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            DeviceUtils.hideSoftKeyboard(context, et_content)
            // Empty gold is sent as 0. The price is multiplied by 100 into fen, so 12.5 becomes
            // 1250. selectedPhotos still holds the placeholder when it is sent.
            val gold = et_goods_gold.text.toString().trim()
            mPresenter.submit(//发送订单Id
                if (goodsOrder == null) 0 else goodsOrder!!.id,  //描述
                et_content.text.toString().trim(), selectedPhotos,  //价格 扩大100倍
                ConvertUtils.yuan2fen(et_goods_price.getDoublePrice()).toInt(),  //赠送金币
                if (gold.isEmpty()) 0 else gold.toInt())
        }
    }

    private fun initPhotoList() {
        gridLayoutManager = GridLayoutManager(context, PHOTO_GRID_SPAN_COUNT)
        rv_photo_list.setLayoutManager(gridLayoutManager)
        val decoration = ConvertUtils.dp2px(context, 10f)
        rv_photo_list.addItemDecoration(GridDecoration(decoration, decoration))
        // A tap on the placeholder opens the picker, and a tap on a real photo opens the preview
        // at that position.
        photoAdapter = object : ChooseImageShowAdapter(requireContext(), selectedPhotos) {
            override fun showLargeImage(holder: ViewHolder, bean: ImageBean, position: Int) {
                try {
                    DeviceUtils.hideSoftKeyboard(context, et_content)
                    //选中adapter的点击事件后，addPhotolist和selectedphotolist都会被清空，并重新添加起初选中的图片
                    if (TextUtils.isEmpty(bean.imgUrl)) {
                        // Only real photos are gathered, without the placeholder, and they are
                        // given to the picker as the current selection.
                        val list = ArrayList<Photo>()
                        for (i in selectedPhotos.indices) {
                            val bean = selectedPhotos[i]
                            if (!TextUtils.isEmpty(bean.imgUrl)) {
                                list.add(ImageBean.imageBean2Photo(bean))
                            }
                        }
                        // The subscriber method checks this name, so that event-bus results are
                        // taken only when this page started the pick.
                        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = ApplyRefundFragment::class.java.simpleName
                        // The snapshot includes the placeholder, and isPhotoListChanged drops a
                        // trailing empty entry before comparing.
                        lastPhotoList = ArrayList(selectedPhotos)
                        photoSelector!!.getPhotoListFromSelector(9, list)
                    } else {
                        val list = ArrayList<Photo>()
                        for (i in selectedPhotos.indices) {
                            val bean = selectedPhotos[i]
                            if (!TextUtils.isEmpty(bean.imgUrl)) {
                                list.add(ImageBean.imageBean2Photo(bean))
                            }
                        }
                        // 构建头部长度的集合数量
                        val animationRectList: ArrayList<AnimationRectBean> = ArrayList()
                        // Each real photo gets one rect. Photos outside the visible range get an
                        // empty AnimationRectBean, and a visible photo i takes its bounds from
                        // child i minus firstVisible. For example, with first visible 0, photo 2
                        // uses getChildAt(2). Indices line up with adapter positions because the
                        // placeholder is always last.
                        for (i in list.indices) {
                            if (i < gridLayoutManager.findFirstVisibleItemPosition()) {
                                animationRectList.add(AnimationRectBean())
                            } else if (i > gridLayoutManager.findLastVisibleItemPosition()) {
                                animationRectList.add(AnimationRectBean())
                            } else {
                                val child: View? = gridLayoutManager.getChildAt(i - gridLayoutManager.findFirstVisibleItemPosition())
                                animationRectList.add(AnimationRectBean.buildFromImageView(child?.findViewById<ImageView>(R.id.iv_dynamic_img)))
                            }
                        }
                        lastPhotoList = ArrayList(selectedPhotos)
                        val data = ArrayList(list)
                        // The same real-photo list is passed as both data arguments, with a limit
                        // of 9 and the tapped position.
                        PhotoViewActivity.startPhotoView(mActivity, data, data, animationRectList, 9, position)
                    }
                } catch (e: Exception) {
                    // Any failure while opening the picker or the preview is only printed.
                    e.printStackTrace()
                }
            }
        }
        rv_photo_list.setAdapter(photoAdapter)
    }

    /**
     * 初始化图片选择
     */
    private fun initPhotoSelector() {
        photoSelector = DaggerPhotoSelectorImplComponent.builder()
                .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                .build().photoSelectorImpl()
    }

    /**
     * 判断新选择的图片与上次的列表是否不同（上次列表末尾可能带占位）
     */
    private fun isPhotoListChanged(oldList: List<ImageBean>?, newList: List<ImageBean>?): Boolean {
        // Returns false for a null or empty result only while the old list holds at most the
        // placeholder. It returns true when the old list is empty, and otherwise compares sizes
        // after removing a trailing placeholder, then imgUrl values in order. Old [a, b,
        // placeholder] against new [a, b] gives false, and against [b, a] gives true.
        if (newList == null || newList.isEmpty()) {
            if (oldList!!.size <= 1) {
                return false
            } //占位
        } else {
            if (oldList == null || oldList.isEmpty()) {
                return true
            }
            val actualOldListSize = if (TextUtils.isEmpty(oldList[oldList.size - 1].imgUrl)) oldList.size - 1 else oldList.size
            if (actualOldListSize == newList.size) {
                for (i in newList.indices) {
                    if (oldList[i].imgUrl != newList[i].imgUrl) {
                        return true
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * 设置标题
     */
    fun initTexts() {
        // The gold hint shows the gold name from SystemRepository. Any refundType other than the
        // two handled below leaves the title and content hint unset.
        et_goods_gold.hint = this.getString(R.string.refund_goods_price_gold_format, SystemRepository.getGoldName(context))
        if (refundType == "RF_APPLY") {
            tv_title.text = this.getString(R.string.refund_info)
            et_content.hint = this.getString(R.string.refund_input_content_hint)
            setCenterText(this.getString(R.string.input_refund_apply))
        } else if (refundType == "RT_APPLY") {
            tv_title.text = this.getString(R.string.retrun_info)
            et_content.hint = getString(R.string.return_input_content_hint)
            setCenterText(this.getString(R.string.input_return_apply))
        }
    }

    /**
     * 填充订单信息
     */
    fun fillOrderInfo() {
        if (goodsOrder != null) {
            ShopUtils.updateGoodsOrderInfo(goodsOrder!!, cl_goods_info_container)
            // total_amount is in fen and is shown in yuan through money_format, so 1250 becomes
            // 12.5.
            et_goods_price.setText(this.getString(R.string.money_format, ConvertUtils.fen2yuan(goodsOrder!!.total_amount)))
            et_goods_gold.setText(goodsOrder!!.total_score.toString())
        }
    }

    /**
     * With isDestroyOnDismiss(false) the popup instance survives dismissal, and popupView keeps
     * the latest one.
     */
    fun showTipPopup() {
        popupView = XPopup.Builder(context)
                .isDestroyOnDismiss(false)
                .enableDrag(true)
                .asCustom(RefundTipPopView(requireContext()))
                .show()
    }

    fun updateSubmitButton() {
        var md1Length = et_goods_price.text.toString().length
        val md2Length = et_goods_gold.text.toString().length
        // The button is enabled when price or gold is non-empty and there is reason text or at
        // least one real photo. The photo count is more than 1 because the placeholder counts as
        // an entry. For example, price "10" with no text and only the placeholder stays disabled.
        // The bitwise or of two non-negative lengths is above 0 when either one is.
        md1Length = if (md1Length > 0 || md2Length > 0) 1 else 0
        val bodyLength = et_content.text.toString().length
        val picLength = if (selectedPhotos.size > 1) 1 else 0
        tv_submit.isEnabled = md1Length == 1 && (bodyLength or picLength) > 0
    }

    override fun onDestroyView() {
        // The popup is dismissed before super tears down the view.
        if (popupView != null) {
            if (popupView!!.isShow) {
                popupView?.dismiss()
            }
        }
        super.onDestroyView()
    }

    /**
     * This icon is the right toolbar button, and its click shows the refund tip popup.
     */
    override fun setRightImg(): Int {
        return R.mipmap.directions
    }

    override fun setRightClick() {
        showTipPopup()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * A changed result replaces the list, puts the placeholder back, redraws the grid and rechecks
     * the submit rule. An unchanged result leaves everything as it is.
     */
    override fun getPhotoSuccess(photoList: MutableList<ImageBean>?) {
        if (isPhotoListChanged(lastPhotoList, photoList)) {
            selectedPhotos.clear()
            selectedPhotos.addAll(photoList!!)
            addPlaceholderIfNeeded()
            photoAdapter.notifyDataSetChanged()
            updateSubmitButton()
        }
    }

    /**
     * Picker failures are ignored, and the current photos stay.
     */
    override fun getPhotoFailure(errorMsg: String?) {}

    /**
     * Exposes the refund or return type through the contract view.
     */
    override fun getType(): String {
        return refundType;
    }

    override fun setUseSatusbar(): Boolean {
        return false;
    }


    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_apply_refund;
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards picker results to photoSelector, which reports back through getPhotoSuccess or
        // getPhotoFailure.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        // The intent is replayed as a successful selector result, but only when this fragment
        // recorded itself as the page that asked for photos.
        if (photoSelector != null && ApplyRefundFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    /**
     * Nothing happens here; the page closes in snackViewDismissWhenTimeOut.
     */
    override fun submitSuccessed() {

    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // The activity finishes only when a success prompt carrying the submit_success text times
        // out.
        if (prompt === Prompt.SUCCESS && this.getString(R.string.submit_success) == message){
            mActivity.finish()
        }
    }
}
