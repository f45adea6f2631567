/*
 * Builds the negotiated-refund application screen: it reads the order from the arguments, prefills
 * the price and gold fields, and collects a description plus up to nine photos before calling the
 * presenter's submit. initData wires the listeners first, then seeds the photo list, builds the
 * grid adapter and the photo selector. Because the listeners are bound before fillGoodsInfo, its
 * setText calls already refresh the submit button. Photo results arrive through onActivityResult
 * or an event-bus tag. getPhotoSuccess replaces the list only when it differs from the snapshot
 * taken before the picker or preview opened.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.AnimationRectBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.edittext.PriceEditText
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import me.iwf.photopicker.entity.Photo

import org.simple.eventbus.Subscriber

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * @describe 协商退款申请 fragment
 */
class ApplyNegotiateFragment : TSFragment<ApplyNegotiateContract.Presenter>(), ApplyNegotiateContract.View, PhotoSelectorImpl.IPhotoBackListener {
    companion object {

        /**
         * Four thumbnails per grid row, used by the GridLayoutManager in initPhotoList.
         */
        const val GRID_SPAN_COUNT = 4

        /**
         * The bundle is attached as-is, and initView reads the order from it under the key
         * "bundle_refund_goods_order".
         */
        fun newInstance(params: Bundle?): ApplyNegotiateFragment {
            val instance = ApplyNegotiateFragment()
            instance.arguments = params
            return instance
        }
    }
    /**
     * The order being refunded. It stays null when no arguments were given; then the fields are
     * not prefilled and submit sends refund id 0.
     */
    private var goodsOrderBean: GoodsOrderBean? = null

    /**
     * 下面三个成员主要用于选取图片等
     */
    private var photoSelectorImpl: PhotoSelectorImpl? = null
    private lateinit var commonAdapter: CommonAdapter<ImageBean>
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * 打开选图或大图预览前的图片列表
     */
    private var lastPhotoList: List<ImageBean>? = null
    /**
     * Backing list shared with the adapter. It holds the picked images plus, while there are fewer
     * than nine, one trailing ImageBean with an empty imgUrl that acts as the add cell.
     */
    private val selectedPhotos = ArrayList<ImageBean>()

    override fun setUseSatusbar() = false
    override fun useEventBus(): Boolean = true
    override fun setCenterTitle(): String = getString(R.string.input_negotiate_refund_apply)

    override fun initView(rootView: View?) {
        super.initView(rootView)
        if (arguments != null) {
            goodsOrderBean = requireArguments().getParcelable("bundle_refund_goods_order")
        }
    }

    override fun getBodyLayoutId(): Int = R.layout.fragment_apply_negotiate_refund

    override fun initData() {
        super.initData()
        bindListeners()
        addPlaceholderPhoto()
        initPhotoList()
        fillGoodsInfo()
        createPhotoSelector()
        showGoldHint()
    }

    /**
     * 加入尾部第一个占位对象
     */
    private fun addPlaceholderPhoto() {
        // The placeholder is added only below nine entries. For example, three picks give size 4,
        // and nine picks give no add cell.
        if (selectedPhotos.size < 9) {
            val imageBean = ImageBean()
            selectedPhotos.add(imageBean)
        }
    }

    override fun getPhotoFailure(errorMsg: String?) {

    }

    /**
     * Replaces the whole list only when it differs from lastPhotoList. It then re-appends the
     * placeholder and redraws, so the button reflects the new photo count.
     */
    override fun getPhotoSuccess(photoList: MutableList<ImageBean>?) {
        if (isPhotoListChanged(lastPhotoList, photoList)) {
            selectedPhotos.clear()
            selectedPhotos.addAll(photoList!!)
            addPlaceholderPhoto()
            commonAdapter.notifyDataSetChanged()
            refreshSubmitState()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the selector can deliver picks back through getPhotoSuccess.
        photoSelectorImpl?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 提示获取多少金币
     */
    private fun showGoldHint() {
        // The hint is formatted with the gold currency name returned by SystemRepository.
        view!!.findViewById<EditText>(R.id.et_goods_gold).hint = getString(R.string.refund_goods_price_gold_format, SystemRepository.getGoldName(context))
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * 处理点击事件
     */
    private fun bindListeners() {
        val contentView = view!!.findViewById<AppCompatEditText>(R.id.et_content)
        // The listener returns false, so the EditText still receives and handles the touch itself.
        contentView.setOnTouchListener { v, event -> onContentTouch(v, event) }
        // Every change in each field updates the button.
        RxTextView.textChanges(contentView)
                .subscribe { refreshSubmitState() }
        RxTextView.textChanges(view!!.findViewById<TextView>(R.id.et_goods_price))
                .subscribe { refreshSubmitState() }
        RxTextView.textChanges(view!!.findViewById<TextView>(R.id.et_goods_gold))
                .subscribe { refreshSubmitState() }

        // throttleFirst keeps the first tap and drops further taps within one second, which limits
        // submits to at most one per second.
        RxView.clicks(mRootView.findViewById<View>(R.id.tv_submit))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    submitApply()
                }
    }

    /**
     * When the description box holds scrollable text, stops the parent from intercepting moves so
     * the box scrolls itself, and releases it on ACTION_UP.
     */
    private fun onContentTouch(v: View, event: MotionEvent): Boolean {
        val scrollView = view!!.findViewById<AppCompatEditText>(R.id.et_content)
        if (canScrollVertically(scrollView)) {

            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {

                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    private fun canScrollVertically(scrollView: AppCompatEditText): Boolean {
        // Direction 1 checks scrolling down and -1 checks scrolling up; either makes the box count
        // as scrollable.
        return scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1)
    }

    /**
     * 提交申请
     */
    private fun submitApply() {
        DeviceUtils.hideSoftKeyboard(context, view?.findViewById<View>(R.id.et_content))
        // An empty gold field is sent as 0; any other text is parsed with toInt.
        val goldText: String = view!!.findViewById<EditText>(R.id.et_goods_gold).text.toString().trim()
        // Arguments in order: refund id (0 when the order or refund is missing), trimmed text,
        // selectedPhotos including any placeholder, the price converted by yuan2fen, and the gold.
        mPresenter.submit(
                goodsOrderBean?.refund?.id ?: 0,
                view!!.findViewById<AppCompatEditText>(R.id.et_content).text.toString().trim(),
                selectedPhotos,
                ConvertUtils.yuan2fen(view!!.findViewById<PriceEditText>(R.id.et_goods_price).doublePrice).toInt(),
                if (goldText.isEmpty()) 0 else goldText.toInt())
    }

    private fun initPhotoList() {

        gridLayoutManager = GridLayoutManager(context, GRID_SPAN_COUNT)
        view!!.findViewById<NoPullRecycleView>(R.id.rv_photo_list).layoutManager = gridLayoutManager
        // 10dp spacing is used for both the horizontal and vertical gaps between cells.
        val dp10 = ConvertUtils.dp2px(context, 10f)
        view!!.findViewById<NoPullRecycleView>(R.id.rv_photo_list)
                .addItemDecoration(GridDecoration(dp10, dp10))

        // The adapter shares selectedPhotos, so clearing and refilling that list and notifying the
        // adapter redraws the grid.
        commonAdapter = object : ChooseImageShowAdapter(requireContext(), selectedPhotos) {
            override fun showLargeImage(viewHolder: ViewHolder, imageBean: ImageBean, position: Int) {
                try {
                    DeviceUtils.hideSoftKeyboard(context, this@ApplyNegotiateFragment.view?.findViewById<View>(R.id.et_content))

                    // An empty imgUrl means the add placeholder was tapped. The selector opens
                    // with the current real photos preselected and a cap of nine.
                    if (TextUtils.isEmpty(imageBean.imgUrl)) {
                        val imageList = ArrayList<Photo>()
                        for ((index, value) in selectedPhotos.withIndex()) {
                            if (!TextUtils.isEmpty(value.imgUrl)) {
                                imageList.add(ImageBean.imageBean2Photo(value))
                            }
                        }
                        // 点击添加图片 选择图片
                        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = ApplyNegotiateFragment::class.java.simpleName
                        // Copies the list before opening, so isPhotoListChanged can compare the
                        // result against it.
                        lastPhotoList = ArrayList(selectedPhotos)
                        photoSelectorImpl!!.getPhotoListFromSelector(9, imageList)
                    } else {
                        val imageList = ArrayList<Photo>()
                        for ((index, value) in selectedPhotos.withIndex()) {
                            if (!TextUtils.isEmpty(value.imgUrl)) {
                                imageList.add(ImageBean.imageBean2Photo(value))
                            }
                        }
                        // Builds one rectangle per real photo for the preview animation; items
                        // outside the visible range get an empty rectangle. For example, if
                        // positions 2–5 are visible, indices 0 and 1 get empty rectangles.
                        val bounds = ArrayList<AnimationRectBean>()
                        val manager = gridLayoutManager
                        for (i in imageList.indices) {
                            if (i < manager.findFirstVisibleItemPosition()) {

                                bounds.add(AnimationRectBean())
                            } else if (i > manager.findLastVisibleItemPosition()) {

                                bounds.add(AnimationRectBean())
                            } else {
                                // The child index is the adapter position minus the first visible
                                // position, so position 2 maps to child 0 in that example.
                                val view = manager.getChildAt(i - manager.findFirstVisibleItemPosition())
                                bounds.add(AnimationRectBean.buildFromImageView(view?.findViewById<ImageView>(R.id.iv_dynamic_img)))
                            }
                        }
                        lastPhotoList = ArrayList(selectedPhotos)
                        val photos = ArrayList(imageList)
                        // Opens the preview with the same list twice and a cap of nine, starting
                        // at the tapped position.
                        PhotoViewActivity.startPhotoView(mActivity, photos, photos, bounds, 9, position)
                    }
                } catch (e: Exception) {
                    // Any exception during the tap is printed and the tap has no further effect.
                    e.printStackTrace()
                }
            }
        }
        view!!.findViewById<NoPullRecycleView>(R.id.rv_photo_list).adapter = commonAdapter
    }

    /**
     * 创建图片选择器
     */
    private fun createPhotoSelector() {
        // This fragment implements IPhotoBackListener and is passed into the module, so picks come
        // back to getPhotoSuccess or getPhotoFailure.
        photoSelectorImpl = DaggerPhotoSelectorImplComponent
                .builder()
                .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                .build()
                .photoSelectorImpl()
    }

    /**
     * 判断图片列表是否有更改
     */
    private fun isPhotoListChanged(oldPhotoList: List<ImageBean>?, newPhotoList: List<ImageBean>?): Boolean {
        if (newPhotoList != null && !newPhotoList.isEmpty()) {
            if (oldPhotoList == null || oldPhotoList.isEmpty()) {

                return true
            }
            // The old snapshot may end with the placeholder, which is left out before lengths are
            // compared. For example, old [a, b, placeholder] against new [a, b] gives 2 == 2.
            var tempOldLength = oldPhotoList.size
            // 属于动态的 都需要减去占位的图片
            if (TextUtils.isEmpty(oldPhotoList[oldPhotoList.size - 1].imgUrl)) {

                tempOldLength = oldPhotoList.size - 1
            }

            if (tempOldLength == newPhotoList.size) {
                // Compares imgUrl position by position; the first mismatch counts as a change.
                // Same URLs in the same order mean no change.
                for (i in 0..(newPhotoList.size - 1)) {
                    if (oldPhotoList[i].imgUrl != newPhotoList[i].imgUrl) {

                        return true
                    }
                }
                return false
            } else {

                return true
            }
        } else {
            // With an empty new list, a change is reported only if the old snapshot had more than
            // one entry, that is, a real photo beside the placeholder.
            return if (oldPhotoList!!.size <= 1) {
                false
            } else {
                true
            }
        }
    }

    /**
     * 填充商品信息
     */

    private fun fillGoodsInfo() {
        // Each setText here fires the text-change subscriptions bound earlier, so the submit
        // button is re-evaluated.
        goodsOrderBean?.let {
            ShopUtils.updateGoodsOrderInfo(it, view?.findViewById(R.id.cl_goods_info_container))
            // total_amount is converted from fen to yuan and formatted with money_format.
            view!!.findViewById<PriceEditText>(R.id.et_goods_price).setText(getString(R.string.money_format, ConvertUtils.fen2yuan(it.total_amount)))
            view!!.findViewById<EditText>(R.id.et_goods_gold).setText(it.total_score.toString())
        }
    }

    /**
     * 刷新提交按钮的状态
     */
    private fun refreshSubmitState() {
        // Enabled only when price or gold is filled in and there is either text or a real photo.
        // Size > 1 allows for the placeholder, so one photo gives [photo, placeholder] = 2.
        val moneyInputted: Boolean = (view!!.findViewById<PriceEditText>(R.id.et_goods_price).text.toString().length > 0
                || view!!.findViewById<EditText>(R.id.et_goods_gold).text.toString().length > 0)
        val contentOrImgInputted: Boolean = (
                view!!.findViewById<AppCompatEditText>(R.id.et_content).text.toString().length > 0)
                || selectedPhotos.size > 1
        view!!.findViewById<TextView>(R.id.tv_submit).isEnabled = moneyInputted && contentOrImgInputted
    }

    override fun submitSuccessed() {

    }

    /**
     * 提交成功后需要关闭当前的页面
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // Closes the host activity only after a SUCCESS snackbar whose message equals the
        // submit_success string times out.
        if (prompt == Prompt.SUCCESS
                && getString(R.string.submit_success) == message) {
            mActivity.finish()
        }
    }

    /**
     * 图片请求由本页发起时，把结果交给图片选择器处理
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(intent: Intent?) {
        // Handles the event only when this page set the request marker. It then replays the result
        // as REQUEST_CODE_SELECTOR with RESULT_OK.
        if (photoSelectorImpl != null && ApplyNegotiateFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelectorImpl!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, intent)
        }
    }
}
