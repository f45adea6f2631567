/*
 * Shows a form for contacting the platform about a goods order: a feedback/appeal radio pair, a
 * scrollable text box, a grid of up to nine photos and a submit button. initView reads the contact
 * type and the order from the arguments, then initData sets up the type buttons, listeners, photo
 * grid and photo selector in that order. selectedPhotos is the list shared by the grid adapter,
 * the submit call and the button state, and it ends with an empty "add photo" entry whenever it
 * holds fewer than nine items. Results reaching getPhotoSuccess replace that list only when they
 * differ from the snapshot taken when the picker was opened.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.AnimationRectBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.UIUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import me.iwf.photopicker.entity.Photo

class ContactPlatformFragment : TSFragment<ContactPlatformContract.Presenter>(),
    ContactPlatformContract.View, PhotoSelectorImpl.IPhotoBackListener {
    private var goodsOrder: GoodsOrderBean? = null
    private var photoSelector: PhotoSelectorImpl? = null
    private lateinit var photoAdapter: CommonAdapter<ImageBean>
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Copy of selectedPhotos taken when the picker or the viewer opens; getPhotoSuccess compares
     * incoming results against this snapshot.
     */
    private var photoList: List<ImageBean>? = null
    /**
     * "0" allows only feedback, "1" allows both feedback and appeal; any other value leaves the
     * buttons as the layout defines them.
     */
    private var contactType: String = "1"
    /**
     * Backs the grid adapter directly and is passed to submit as it stands, placeholder entry
     * included.
     */
    private val selectedPhotos = ArrayList<ImageBean>()
    /**
     * 0 means feedback and 1 means appeal, matching TYPE_FEEDBACK and TYPE_APPEAL; it starts as
     * feedback, the only type allowed when contactType is "0".
     */
    private var selectedType = 0

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_contact_platform
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        if (arguments != null) {
            // A missing or null type falls back to "1", which enables both radio buttons.
            contactType = requireArguments().getString("bundle_contact_type") ?: "1"
            goodsOrder = requireArguments().getParcelable("bundle_contact_goods_order")
        }
    }

    override fun initData() {
        super.initData()
        updateTypeViews()
        bindListeners()
        addPlaceholderPhoto()
        initPhotoList()
        bindGoodsInfo()
        initPhotoSelector()
    }

    // An empty ImageBean serves as the "add photo" slot of the grid
    private fun addPlaceholderPhoto() {
        // With nine entries already present no slot is added, so a full grid offers no further
        // picks.
        if (selectedPhotos.size < 9) {
            selectedPhotos.add(ImageBean())
        }
    }

    private fun bindListeners() {
        // While the text box can still scroll, the parent is told not to intercept touches so a
        // drag scrolls the text instead of the page; the request is released on ACTION_UP.
        requireView().findViewById<AppCompatEditText>(R.id.et_content).setOnTouchListener { v, event ->
            if (requireView().findViewById<AppCompatEditText>(R.id.et_content).canScrollVertically(1) || requireView().findViewById<AppCompatEditText>(R.id.et_content).canScrollVertically(-1)) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText go on handling the event itself.
            false
        }
        // Every change of the text updates the button.
        RxTextView.textChanges(requireView().findViewById<AppCompatEditText>(R.id.et_content)).subscribe { updateSubmitButton() }
        // throttleFirst drops repeated taps within one second, so a double tap runs the handler
        // once.
        RxView.clicks(requireView().findViewById<TextView>(R.id.cb_feedback)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            selectedType = 0
            requireView().findViewById<TextView>(R.id.cb_feedback).setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.radio_on), null, null, null)
            requireView().findViewById<TextView>(R.id.cb_appeal).setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.radio_off), null, null, null)
        }
        RxView.clicks(requireView().findViewById<TextView>(R.id.cb_appeal)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            selectedType = 1
            requireView().findViewById<TextView>(R.id.cb_appeal).setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.radio_on), null, null, null)
            requireView().findViewById<TextView>(R.id.cb_feedback).setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.radio_off), null, null, null)
        }
        RxView.clicks(requireView().findViewById<TextView>(R.id.tv_submit)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            DeviceUtils.hideSoftKeyboard(context, view?.findViewById<View>(R.id.et_content))
            // A missing order sends 0L as the id; the text is trimmed before sending.
            mPresenter.submit(goodsOrder?.id ?: 0L, requireView().findViewById<AppCompatEditText>(R.id.et_content).text.toString().trim(), selectedPhotos)
        }
    }

    private fun initPhotoList() {
        // SPAN_COUNT is 4, so nine photos fill two full rows plus one.
        gridLayoutManager = GridLayoutManager(context, SPAN_COUNT)
        requireView().findViewById<NoPullRecycleView>(R.id.rv_photo_list).layoutManager = gridLayoutManager
        val space = ConvertUtils.dp2px(context, 10f)
        requireView().findViewById<NoPullRecycleView>(R.id.rv_photo_list).addItemDecoration(GridDecoration(space, space))
        photoAdapter = object : ChooseImageShowAdapter(requireContext(), selectedPhotos) {
            override fun showLargeImage(holder: ViewHolder, imageBean: ImageBean, position: Int) {
                try {
                    DeviceUtils.hideSoftKeyboard(context, view?.findViewById<View>(R.id.et_content))
                    // An empty imgUrl marks the placeholder, so tapping it opens the picker
                    // instead of the viewer.
                    if (TextUtils.isEmpty(imageBean.imgUrl)) {
                        val photos = ArrayList<Photo>()
                        for (i in 0 until selectedPhotos.size) {
                            val bean = selectedPhotos[i]
                            if (!TextUtils.isEmpty(bean.imgUrl)) {
                                photos.add(ImageBean.imageBean2Photo(bean))
                            }
                        }
                        photoList = ArrayList(selectedPhotos)
                        // Records this page in a static field of PhotoSelectorImpl before the
                        // picker opens.
                        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = ContactPlatformFragment::class.java.simpleName
                        // Passes the current real photos as the preselection, with nine as the
                        // limit.
                        photoSelector!!.getPhotoListFromSelector(9, photos)
                    } else {
                        val sImgLists = ArrayList<Photo>()
                        for (i in 0 until selectedPhotos.size) {
                            val bean = selectedPhotos[i]
                            if (!TextUtils.isEmpty(bean.imgUrl)) {
                                sImgLists.add(ImageBean.imageBean2Photo(bean))
                            }
                        }
                        // One rect per real photo, in grid order; rows scrolled out of view get an
                        // empty rect instead of one measured from a view.
                        val rects = ArrayList<AnimationRectBean>()
                        for (i in 0 until sImgLists.size) {
                            // Example: with items 4–11 visible, photo 2 gets an empty rect and
                            // photo 6 is measured from child 6 − 4 = 2.
                            if (i < gridLayoutManager.findFirstVisibleItemPosition()) {
                                rects.add(AnimationRectBean())
                            } else if (i > gridLayoutManager.findLastVisibleItemPosition()) {
                                rects.add(AnimationRectBean())
                            } else {
                                rects.add(AnimationRectBean.buildFromImageView(gridLayoutManager.getChildAt(i - gridLayoutManager.findFirstVisibleItemPosition())?.findViewById<ImageView>(R.id.iv_dynamic_img)))
                            }
                        }
                        photoList = ArrayList(selectedPhotos)
                        val photos = ArrayList(sImgLists)
                        // The same list is passed twice, and position selects which photo opens
                        // first.
                        PhotoViewActivity.startPhotoView(mActivity, photos, photos, rects, 9, position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        requireView().findViewById<NoPullRecycleView>(R.id.rv_photo_list).adapter = photoAdapter
    }

    private fun initPhotoSelector() {
        // The fragment is passed as both host and listener, so picks come back through
        // getPhotoSuccess and getPhotoFailure.
        photoSelector = DaggerPhotoSelectorImplComponent
            .builder()
            .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
            .build()
            .photoSelectorImpl()
    }

    override fun getPhotoSuccess(photoList: List<ImageBean>?) {
        // Skipping an unchanged result keeps the grid from being rebuilt needlessly.
        if (isPhotoListChanged(this.photoList, photoList)) {
            selectedPhotos.clear()
            selectedPhotos.addAll(photoList!!)
            // Re-adds the "add photo" slot, because clear() removed it along with the old photos.
            addPlaceholderPhoto()
            photoAdapter.notifyDataSetChanged()
            updateSubmitButton()
        }
    }

    override fun getPhotoFailure(errorMsg: String?) {
    }

    // The old list may end with the empty "add photo" slot, which is not counted
    private fun isPhotoListChanged(oldPhotoList: List<ImageBean>?, newPhotoList: List<ImageBean>?): Boolean {
        // An empty result counts as a change only if the snapshot held a real photo; for example
        // [a, slot] has size 2, but [slot] alone does not.
        if (newPhotoList == null || newPhotoList.isEmpty()) {
            return oldPhotoList != null && oldPhotoList.size > 1
        } else if (oldPhotoList == null || oldPhotoList.isEmpty()) {
            return true
        }
        // True when the last entry is a real photo, meaning the list was full and had no slot.
        val lastIsAddImg = !TextUtils.isEmpty(oldPhotoList[oldPhotoList.size - 1].imgUrl)
        // Example: old [a, b, slot] gives 2, and new [a, b] then passes on to the URL check, while
        // new [a] returns true at once.
        val lastCompress = if (lastIsAddImg) oldPhotoList.size else oldPhotoList.size - 1
        if (lastCompress != newPhotoList.size) {
            return true
        }
        // Compares by position, so a reordering of the same photos also counts as a change.
        for (i in 0 until newPhotoList.size) {
            val photo = newPhotoList[i]
            if (oldPhotoList[i].imgUrl != photo.imgUrl) {
                return true
            }
        }
        return false
    }

    private fun bindGoodsInfo() {
        goodsOrder?.let {
            // Fills the order summary block only when an order was passed in.
            ShopUtils.updateGoodsOrderInfo(it, view?.findViewById<ConstraintLayout>(R.id.cl_goods_info_container))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result on so the selector can finish the pick it started.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    private fun updateSubmitButton() {
        // Size above 1 means at least one real photo besides the slot, so [slot] alone with empty
        // text keeps the button disabled.
        val isSubmitEnabled = requireView().findViewById<AppCompatEditText>(R.id.et_content).text.toString().isNotEmpty() || selectedPhotos.size > 1
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = isSubmitEnabled
    }

    /**
     * Exposes the radio choice through the View contract.
     */
    override val type: Int
        get() = selectedType

    override fun setCenterTitle(): String {
        return getString(R.string.attach_platform)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    fun updateTypeViews() {
        // "0" dims and disables appeal, which leaves feedback, the default selectedType, as the
        // only choice.
        if (contactType == "0") {
            requireView().findViewById<TextView>(R.id.cb_feedback).isEnabled = true
            requireView().findViewById<TextView>(R.id.cb_appeal).isEnabled = false
            requireView().findViewById<TextView>(R.id.cb_appeal).alpha = .4f
        } else if (contactType == "1") {
            requireView().findViewById<TextView>(R.id.cb_feedback).isEnabled = true
            requireView().findViewById<TextView>(R.id.cb_appeal).isEnabled = true
        }
    }

    override fun submitSuccessed() {
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // Closes the page only after the success prompt with the submit_success text times out,
        // not after other messages.
        if (prompt == Prompt.SUCCESS && getString(R.string.submit_success) == message) {
            mActivity.finish()
        }
    }

    companion object {
        const val SPAN_COUNT = 4
        const val TYPE_FEEDBACK = 0
        const val TYPE_APPEAL = 1

        /**
         * The bundle supplies "bundle_contact_type" and "bundle_contact_goods_order", which
         * initView reads.
         */
        fun newInstance(bundle: Bundle?): ContactPlatformFragment {
            return ContactPlatformFragment().apply {
                arguments = bundle
            }
        }
    }
}
