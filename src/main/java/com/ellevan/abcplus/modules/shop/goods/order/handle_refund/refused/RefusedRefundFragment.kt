/*
 * Collects a reason text and up to 9 images and submits them through the presenter. initView reads
 * the order and type from the arguments, and initData then builds the listeners, the image grid,
 * the photo selector and the type-specific title and hint. selectedPhotos is the single list the
 * grid shows, the submit button checks and submit sends. Picked images come back through
 * getPhotoSuccess. A success snackbar closing on timeout finishes this screen and the related
 * refund screens.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.AnimationRectBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundActivity
import com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund.LookNegotiateReturnActivity
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.common.utils.ActivityHandler
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_refused_apply_refund.*

import me.iwf.photopicker.entity.Photo

class RefusedRefundFragment : TSFragment<RefusedRefundContract.Presenter>(), RefusedRefundContract.View, PhotoSelectorImpl.IPhotoBackListener {

    private var photoSelector: PhotoSelectorImpl? = null
    private lateinit var photoAdapter: CommonAdapter<ImageBean>
    private lateinit var gridLayoutManager: GridLayoutManager
    private var photoList: List<ImageBean>? = null

    private var goodsOrder: GoodsOrderBean? = null
    /**
     * Holds the real images plus one trailing empty ImageBean acting as the "+" tile while fewer
     * than 9 entries exist. While that tile is present, the size is one more than the photo count.
     */
    private val selectedPhotos = ArrayList<ImageBean>()
    /**
     * Changed only in initView. Decides the title, the hint and which id submit sends.
     */
    private var refundType: String = "RF_APPLY"

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_refused_apply_refund
    }

    override val type: String
        get() = refundType

    override fun initData() {
        super.initData()

        // addAddButton runs before initPhotoRecycler, so the list handed to the adapter already
        // holds the "+" tile.
        bindListeners()
        addAddButton()
        initPhotoRecycler()
        initPhotoSelector()
        applyTypeUi()
    }

    override fun initView(rootView: android.view.View?) {
        super.initView(rootView)
        // applyTypeUi and submit depend on these values being read before initData uses them. The
        // literal keys mirror the activity's KEY_ constants.
        arguments?.run {
            goodsOrder = getParcelable("bundle_refund_goods_order")
            refundType = getString("bundle_refund_type") ?: "RF_APPLY"
        }
    }

    private fun bindListeners() {
        // While the text box can scroll either way, the parent is told not to intercept touches so
        // the text scrolls instead of the page. That hold is released on ACTION_UP.
        et_content.setOnTouchListener { v, event ->
            if (et_content.canScrollVertically(1) || et_content.canScrollVertically(-1)) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText still handle the event itself.
            false
        }
        RxTextView.textChanges(et_content)
            .subscribe {
                updateSubmitState()
            }
        // throttleFirst keeps only the first tap in each second, so quick repeated taps send one
        // submission.
        RxView.clicks(tv_submit)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                DeviceUtils.hideSoftKeyboard(context, et_content)
                // A negotiated refund sends the first negotiation's id, and other types send the
                // refund id. Either one becomes 0L when missing. The image list may still end with
                // the empty "+" entry.
                mPresenter.submit(
                    if (isNegotiateRefund()) {
                        goodsOrder?.refund?.negotiates?.get(0)?.id?.toLong() ?: 0L
                    } else {
                        goodsOrder?.refund?.id?.toLong() ?: 0L
                    },
                    et_content.text.toString().trim(),
                    selectedPhotos
                )
            }
    }

    private fun updateSubmitState() {
        // The empty "+" entry counts toward size, so size > 1 means at least one real image. For
        // example, [photo, +] enables the button with no text, while [+] alone needs text.
        tv_submit.isEnabled = et_content.text.toString().isNotEmpty() || selectedPhotos.size > 1
    }

    private fun initPhotoRecycler() {
        gridLayoutManager = GridLayoutManager(context, PAGE_SPAN_COUNT)
        rv_photo_list.layoutManager = gridLayoutManager
        val space = ConvertUtils.dp2px(context, 10f)
        rv_photo_list.addItemDecoration(GridDecoration(space, space))
        // The adapter reads the shared selectedPhotos list, so updates to that list only need
        // notifyDataSetChanged.
        photoAdapter = object : ChooseImageShowAdapter(requireContext(), selectedPhotos) {
            override fun showLargeImage(holder: ViewHolder, imageBean: ImageBean, position: Int) {
                try {
                    DeviceUtils.hideSoftKeyboard(context, et_content)
                    // An empty imgUrl marks the "+" tile: tapping it opens the selector with the
                    // current real photos preselected and a limit of 9.
                    if (TextUtils.isEmpty(imageBean.imgUrl)) {
                        // 删除“+”按钮
                        val photos = ArrayList<Photo>()
                        for (i in 0 until selectedPhotos.size) {
                            val photo = selectedPhotos[i]
                            if (!TextUtils.isEmpty(photo.imgUrl)) {
                                photos.add(ImageBean.imageBean2Photo(photo))
                            }
                        }
                        // Set before the selector starts.
                        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = RefusedRefundFragment::class.java.simpleName
                        photoSelector!!.getPhotoListFromSelector(9, photos)
                    } else {
                        val photos = ArrayList<Photo>()
                        for (photo in selectedPhotos) {
                            if (!TextUtils.isEmpty(photo.imgUrl)) {
                                photos.add(ImageBean.imageBean2Photo(photo))
                            }
                        }
                        // Builds one rect per real photo. Positions outside the visible range get
                        // an empty AnimationRectBean. For example, with first visible 0 and last
                        // visible 3, photo 2 uses child 2 and photo 5 gets an empty rect.
                        val animationRectBeanList = ArrayList<AnimationRectBean>()
                        for (i in 0 until photos.size) {
                            if (i < gridLayoutManager.findFirstVisibleItemPosition()) {
                                // 如果是小于第一个位置，那么就模拟一个不存在的界面，不展示动画
                                animationRectBeanList.add(AnimationRectBean())
                            } else if (i > gridLayoutManager.findLastVisibleItemPosition()) {
                                animationRectBeanList.add(AnimationRectBean())
                            } else {
                                // Child views are indexed from the first visible position, so the
                                // adapter position is shifted by it.
                                val childAt = gridLayoutManager.getChildAt(i - gridLayoutManager.findFirstVisibleItemPosition())
                                animationRectBeanList.add(AnimationRectBean.buildFromImageView(childAt?.findViewById<ImageView>(R.id.iv_dynamic_img)))
                            }
                        }
                        photoList = ArrayList(selectedPhotos)
                        val previewPhotos = ArrayList(photos)
                        // The same filtered list is passed twice, along with the limit 9 and the
                        // tapped adapter position.
                        PhotoViewActivity.startPhotoView(mActivity, previewPhotos, previewPhotos, animationRectBeanList, 9, position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        rv_photo_list.adapter = photoAdapter
    }

    private fun initPhotoSelector() {
        // Built with this fragment, which implements the callback interface that receives picked
        // images.
        photoSelector = DaggerPhotoSelectorImplComponent.builder().photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0)).build().photoSelectorImpl()
    }

    private fun addAddButton() {
        // Appends the "+" tile only below 9 entries, so with 9 real photos no tile is shown and no
        // more can be added.
        if (selectedPhotos.size < 9) {
            val bean = ImageBean()
            selectedPhotos.add(bean)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards each result to the photo selector so it can handle the pick it started.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun getPhotoSuccess(photos: List<ImageBean>?) {
        // The list is rebuilt only on a real change. It is replaced wholesale, the "+" tile is
        // re-appended, and the grid and button are refreshed.
        if (isPhotoListChanged(selectedPhotos, photos)) {
            selectedPhotos.clear()
            selectedPhotos.addAll(photos!!)
            addAddButton()
            photoAdapter.notifyDataSetChanged()
            updateSubmitState()
        }
    }

    /**
     * Returns false for an empty or null new list when the old one holds at most the "+" tile.
     * Otherwise the old count, minus a trailing empty entry, is compared with the new count. For
     * example, old [a, b, +] counts 2, so a new [a, b] goes on to the per-index imgUrl comparison.
     */
    private fun isPhotoListChanged(oldList: List<ImageBean>?, newList: List<ImageBean>?): Boolean {
        if (newList == null || newList.isEmpty()) {
            if (oldList == null || oldList.size <= 1) {
                // 一张图片未选择也就是地址为空
                return false
            }
        } else if (oldList == null || oldList.isEmpty()) {
            return true
        } else if ((if (TextUtils.isEmpty(oldList!![oldList.size - 1].imgUrl)) oldList.size - 1 else oldList.size) != newList.size) {
            // 数量不等
            return true
        } else {
            // Counts are equal here, so old indexes line up with new ones and the trailing "+" is
            // never reached.
            for (i in newList.indices) {
                val bean = newList[i]
                val oldBean = oldList[i]
                if (oldBean.imgUrl != bean.imgUrl) {
                    // 图片不一样
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun getPhotoFailure(errorMsg: String?) {}

    override fun setCenterTitle(): String {
        return getString(R.string.refused_refund_apply_title)
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // Only a SUCCESS prompt whose text equals submit_success closes the flow. Other messages,
        // or other prompt types, leave the screen open.
        if (prompt === Prompt.SUCCESS && getString(R.string.submit_success) == message) {
            // 结束此界面及退款处理相关界面
            ActivityHandler.getInstance().removeActivity(HandleRefundActivity::class.java)
            ActivityHandler.getInstance().removeActivity(LookNegotiateReturnActivity::class.java)

            mActivity.finish()
        }
    }

    override fun submitSuccessed() {

    }

    private fun applyTypeUi() {
        // Any other type keeps the layout's default title and hint.
        when (refundType) {
            "RF_APPLY" -> {
                setCenterText(getString(R.string.refused_refund_apply_title))
                et_content.hint = getString(R.string.refused_refund_input_content_hint)
            }
            "RT_APPLY" -> {
                setCenterText(getString(R.string.refused_refurn_apply_title))
                et_content.hint = getString(R.string.refused_return_input_content_hint)
            }
            "TYPE_NEGO_REFUND" -> {
                setCenterText(getString(R.string.refused_nego_refurn_apply_title))
                et_content.hint = getString(R.string.refused_nego_refund_input_content_hint)
            }
            else -> {

            }
        }
    }

    /**
     * Decides whether submit sends the negotiation id rather than the refund id.
     */
    fun isNegotiateRefund() = refundType == "TYPE_NEGO_REFUND"

    companion object {

        /**
         * Column count of the image grid.
         */
        const val PAGE_SPAN_COUNT = 4

        fun newInstance(extras: Bundle?): RefusedRefundFragment {

            val refusedRefundFragment = RefusedRefundFragment()
            // The activity's extras become the arguments that initView reads.
            refusedRefundFragment.arguments = extras
            return refusedRefundFragment
        }
    }
}
