/*
 * Edits the descriptive part of a goods listing: a top and a bottom text field plus a vertical
 * list of content images, all held in a SendGoodsDataBean and two ImageBean lists read from the
 * fragment arguments. initData reads those arguments, fills the fields and adds server-side
 * content images to the list. It then sets up the photo selector, the adapter and the text
 * watchers, which all use the bean and lists read first. Picked photos come back through
 * getPhotoSuccess, which rebuilds the list as server images, then local picks, then an empty
 * placeholder row. Publishing goes through the presenter, and leaving hands the edited bean and
 * lists back to the caller as an activity result.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.jakewharton.rxbinding.widget.RxTextView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.imageview.FilterImageView
import com.evratix.common.utils.ActivityHandler
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.DrawableProvider
import com.evratix.common.utils.ToastUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import me.iwf.photopicker.entity.Photo

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Serves both as the presenter's contract view and as the photo selector's callback target, so
 * several overrides here are invoked from outside rather than from this class.
 */
class EditGoodsDetailFragment : TSFragment<EditGoodsDetailContract.Presenter>(), EditGoodsDetailContract.View,
    PhotoSelectorImpl.IPhotoBackListener {
    /**
     * Listing being edited; the text watchers write into it on every change, so it always matches
     * the fields when publishing or exiting.
     */
    lateinit var sendGoodsDataBean: SendGoodsDataBean
    /**
     * Goods images chosen on the previous page; they are not shown here, only forwarded to the
     * presenter and returned in the exit result.
     */
    lateinit var selectedGoodsImages: ArrayList<ImageBean>
    /**
     * Adapter's backing list: server images first, then local picks, then usually one empty
     * ImageBean that acts as the tap-to-add placeholder.
     */
    lateinit var selectedContentPhotos: ArrayList<ImageBean>

    var photoSelector: PhotoSelectorImpl? = null
    var contentAdapter: CommonAdapter<ImageBean>? = null
    var currentPhotoList: List<ImageBean>? = null

    /**
     * Set by the presenter through updateGoodsBean and read after a successful publish to post or
     * open the goods detail.
     */
    private var goodsBean: GoodsBean? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_edit_goods_detail
    }

    override fun initView(rootView: View) {

    }

    override fun useEventBus(): Boolean = true

    override fun initData() {
        if (arguments != null) {
            // The lateinit fields are read unconditionally below, so the fragment must be built
            // through newInstance with all three keys present.
            sendGoodsDataBean = requireArguments().getSerializable(BUNDLE_KEY_GOODS_DATA) as SendGoodsDataBean
            selectedGoodsImages = requireArguments().getSerializable(BUNDLE_KEY_GOODS_PHOTOS) as ArrayList<ImageBean>
            selectedContentPhotos = requireArguments().getSerializable(BUNDLE_KEY_CONTENT_PHOTOS) as ArrayList<ImageBean>
        }

        // Set the text
        if (!TextUtils.isEmpty(sendGoodsDataBean.top_text)) {
            // Moves the cursor to the end of the restored top text so typing continues after it;
            // the bottom field keeps the default cursor.
            view!!.findViewById<EditText>(R.id.et_goods_top_des).run {
                setText(sendGoodsDataBean.top_text)
                setSelection(sendGoodsDataBean.top_text!!.length)
            }
        }
        if (!TextUtils.isEmpty(sendGoodsDataBean.bottom_text)) {
            view!!.findViewById<EditText>(R.id.et_goods_bottom_des).run {
                setText(sendGoodsDataBean.bottom_text)
            }
        }

        // Set the save button
        mToolbarRightLeft?.run {
            setText(getString(R.string.save_only))
            // The extra save button appears only for a new listing, one with no goodsId; editing
            // an existing listing offers only publish.
            visibility = if (sendGoodsDataBean.goodsId == null)  View.VISIBLE else View.GONE
        }

        // Load the net images
        loadNetContentImages(true)

        // Init the photo selectort
        initPhotoSelector()

        // Init the photo adapter
        initPhotoList()

        // Bind the text observable
        bindTextWatchers()
    }

    private fun initPhotoSelector() {
        // This fragment is passed as both module arguments; selector results come back through
        // getPhotoSuccess and getPhotoFailure.
        photoSelector = DaggerPhotoSelectorImplComponent
            .builder()
            .photoSeletorImplModule(
                PhotoSeletorImplModule(
                    this,
                    this,
                    0
                )
            )
            .build()
            .photoSelectorImpl()
    }

    private fun bindTextWatchers() {
        // An empty field stores null, while text made only of whitespace trims to an empty string
        // rather than null.
        RxTextView.afterTextChangeEvents(view!!.findViewById<TextView>(R.id.et_goods_top_des))
            .subscribe { // 去除首尾空格
                if (!TextUtils.isEmpty(it.editable())) {
                    // The predicate drops every character at or below the space code point, so
                    // leading and trailing tabs and newlines are removed as well.
                    sendGoodsDataBean.top_text = it.editable()!!.toString().trim { it <= ' ' }
                } else {
                    sendGoodsDataBean.top_text = null
                }
            }
        RxTextView.afterTextChangeEvents(view!!.findViewById<TextView>(R.id.et_goods_bottom_des))
            .subscribe { // 去除首尾空格
                if (!TextUtils.isEmpty(it.editable())) {
                    sendGoodsDataBean.bottom_text = it.editable()!!.toString().trim { it <= ' ' }
                } else {
                    sendGoodsDataBean.bottom_text = null
                }
            }
    }

    private fun initPhotoList() {
        // 图片
        val layoutManager = LinearLayoutManager(context)
        view!!.findViewById<NoPullRecycleView>(R.id.rv_goods_pics).run {
            setHasFixedSize(false)
            setLayoutManager(layoutManager)
            addItemDecoration(
                LinearDecoration(
                0,
                0,
                0, 0)
            )
        }

        // With no server and no local images, a lone placeholder is added so the list still shows
        // a tap target; loadNetContentImages already added one when server images existed.
        if (selectedContentPhotos.isEmpty()) {
            addPlaceHolder()
        }
        // Every image spans the screen width minus a mid margin on each side, and each row's
        // height is scaled to keep its aspect ratio at this width.
        val photoWidth = DeviceUtils.getScreenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 2
        contentAdapter = object : CommonAdapter<ImageBean>(context, R.layout.item_goods_content_image, selectedContentPhotos) {
            override fun convert(holder: ViewHolder, imageBean: ImageBean, position: Int) {
                val ivImage: FilterImageView = holder.getView(R.id.iv_image)
                val placeholderBg: View = holder.getView(R.id.tv_tip)
                val btnDelete: View = holder.getView(R.id.iv_delete)
                val rlImageContainer: RelativeLayout = holder.getView(R.id.rl_coanter)
                val flImageContainer: FrameLayout = holder.getView(R.id.ll_image_cotainer)

                val paddingLeft = rlImageContainer.paddingLeft
                // Top spacing goes only to the first row, and only when that row holds a real
                // image.
                val paddingTop = if (position == 0 && (!TextUtils.isEmpty(imageBean.imgUrl) || !TextUtils.isEmpty(imageBean.url))) resources.getDimensionPixelOffset(R.dimen.spacing_mid) else 0
                val paddingRight = rlImageContainer.paddingRight
                // With a trailing placeholder, size - 2 is the last real image: three images plus
                // the placeholder give size 4, so row 2 gets bottom spacing; row 0 never does.
                val paddingBottom = if (position > 0 && position == selectedContentPhotos.size - 2) resources.getDimensionPixelOffset(R.dimen.spacing_mid) else 0
                rlImageContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                // A placeholder below other rows gets normal top spacing to separate it from the
                // images above.
                flImageContainer.setPadding(
                    flImageContainer.paddingLeft, if (TextUtils.isEmpty(imageBean.imgUrl) && TextUtils.isEmpty(imageBean.url) && position != 0) resources.getDimensionPixelOffset(R.dimen.spacing_normal) else 0, flImageContainer.paddingRight, flImageContainer.paddingBottom)
                // Set the display
                val layoutParams = ivImage.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = photoWidth
                // Local picks carry imgUrl and are measured from the file, server images carry url
                // and use their stored dimension, and anything else is drawn as the placeholder.
                if (!TextUtils.isEmpty(imageBean.imgUrl)) {
                    placeholderBg.visibility = View.GONE
                    // 查看图片的尺寸，进行展示
                    val bitmapOptions = DrawableProvider.getPicsWHByFile(imageBean.imgUrl)
                    val bitmapWidth = bitmapOptions.outWidth
                    val bitmapHeight = bitmapOptions.outHeight
                    // A zero bound, as from an unreadable file, falls back to a 2:1 box; otherwise
                    // a 1000x500 image at photoWidth 1000 gets height 500.
                    if (bitmapWidth * bitmapHeight == 0) {
                        layoutParams.height = photoWidth / 2
                    } else {
                        layoutParams.height = bitmapHeight * photoWidth / bitmapWidth
                    }
                    bitmapOptions.inJustDecodeBounds = false
                    ImageUtils.loadImageDefault(ivImage, imageBean.imgUrl)
                    ivImage.setIshowGifTag(ImageUtils.imageIsGif(imageBean.mime))
                } else if (!TextUtils.isEmpty(imageBean.url)) {
                    placeholderBg.visibility = View.GONE
                    // Height is scaled from the stored size: an 800x1200 image at photoWidth 1000
                    // becomes 1500 tall.
                    layoutParams.height = imageBean.dimension.height * photoWidth / imageBean.dimension.width
                    ImageUtils.loadImageDefault(ivImage, imageBean.url)
                    ivImage.setIshowGifTag(ImageUtils.imageIsGif(imageBean.mime))
                } else {
                    ivImage.setIshowGifTag(false)
                    placeholderBg.visibility = View.VISIBLE
                    ivImage.setImageResource(R.color.white)
                    // The placeholder row has a fixed height of 170dp, whatever its content.
                    layoutParams.height = ConvertUtils.dp2px(context, 170f)
                }
                // Delete shows only on row 0 and only when that row holds an image.
                btnDelete.visibility = if (position != 0 || TextUtils.isEmpty(imageBean.url) && TextUtils.isEmpty(imageBean.imgUrl)) View.INVISIBLE else View.VISIBLE
                // Removes every content image, local and server, not just this row, leaving a lone
                // placeholder; nulling netContentImages stops loadNetContentImages from restoring
                // the server images later.
                btnDelete.setOnClickListener { view: View? ->
                    selectedContentPhotos.clear()
                    if (sendGoodsDataBean.netContentImages != null) {
                        sendGoodsDataBean.netContentImages = null
                    }
                    addPlaceHolder()
                    contentAdapter!!.notifyDataSetChanged()
                }
                rlImageContainer.setOnClickListener {
                    // Server images ignore taps; a local image with imgUrl also does nothing, so
                    // only the placeholder opens the selector.
                    if (imageBean.url != null && imageBean.url.isNotEmpty()) {
                        return@setOnClickListener
                    }
                    try {
                        DeviceUtils.hideSoftKeyboard(context, it)
                        if (TextUtils.isEmpty(imageBean.imgUrl)) {
                            // Current local picks go to the selector as the preselection, so it
                            // starts from them; server images are left out.
                            val photos = ArrayList<Photo>()
                            for (definitionInfoBean in selectedContentPhotos) {
                                if (!TextUtils.isEmpty(definitionInfoBean.imgUrl)) {
                                    photos.add(ImageBean.imageBean2Photo(definitionInfoBean))
                                }
                            }
                            // Marks this page as the requester so that camera results arriving
                            // over the event bus are forwarded only when this page asked for them.
                            PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = EditGoodsDetailFragment::class.java.simpleName
                            photoSelector!!.getPhotoListFromSelector(
                                MAX_PHOTO_COUNT, photos)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        view!!.findViewById<NoPullRecycleView>(R.id.rv_goods_pics).adapter = contentAdapter
    }

    /**
     * Only seeds an empty list; each server image is copied with url, mime and size but no imgUrl,
     * so the adapter treats it as a server image.
     */
    fun loadNetContentImages(addHolderSection: Boolean) {
        if (selectedContentPhotos.isNotEmpty()) return
        if (sendGoodsDataBean.netContentImages != null) {
            sendGoodsDataBean.netContentImages.forEach {
                val imageBean = ImageBean()
                imageBean.url = it.url
                imageBean.mime = it.mime
                imageBean.dimension.width = it.dimension.width
                imageBean.dimension.height = it.dimension.height

                selectedContentPhotos.add(imageBean)
            }
            if (addHolderSection) addPlaceHolder()
        }
    }

    /**
     * The placeholder is an ImageBean with neither imgUrl nor url, which is what the adapter and
     * the tap handler check for.
     */
    override fun addPlaceHolder() {
        val placeHolder = ImageBean()
        selectedContentPhotos.add(placeHolder)
    }

    override fun updateGoodsBean(data: GoodsBean) {
        goodsBean = data
    }

    /**
     * When the result differs, the list is rebuilt in a fixed order: clear it, re-add server
     * images without a placeholder, append the picks, then add one placeholder; an unchanged
     * result leaves the list alone.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        if (isPhotoListChanged(selectedContentPhotos, photoList)) {
            selectedContentPhotos.clear()
            // load the net images
            loadNetContentImages(false)
            selectedContentPhotos.addAll(photoList)
            addPlaceHolder()
            contentAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Compares the selector's result with the current list while ignoring a trailing item that has
     * no imgUrl; for example, current [picA, placeholder] against result [picA] gives 1 == 1 with
     * equal items, so false.
     */
    private fun isPhotoListChanged(
        currentBeans: List<ImageBean>?,
        imageBeans: List<ImageBean>?
    ): Boolean {
        if (imageBeans == null || imageBeans.isEmpty()) {
            // An empty result counts as a change only when the current list holds more than a
            // single item.
            return currentBeans!!.size > 1
        } else if (currentBeans == null || currentBeans.isEmpty()) {
            return true
        }

        val currentSize = if (TextUtils.isEmpty(currentBeans.get(currentBeans.size - 1).imgUrl)) {
            currentBeans.size - 1
        } else {
            currentBeans.size
        }
        if (currentSize != imageBeans.size) {
            return true
        }
        for ((index, info) in imageBeans.withIndex()) {
            // Items are compared pairwise with ImageBean equality, and the first mismatch reports
            // a change.
            if (currentBeans[index] != info) {
                return true
            }
        }
        return false
    }

    /**
     * The selector's error message is shown as a toast.
     */
    override fun getPhotoFailure(errorMsg: String) {
        ToastUtils.showToast(context, errorMsg)
    }

    override fun snackViewDismissWhenTimeOut(prompt: Prompt, message: String) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // After the success prompt times out, the send-goods activity is removed from the
        // handler's stack; an edited listing then posts the goods under "goods_updated", while a
        // new one opens its detail page. goodsBean must already be set by the presenter.
        if (mActivity != null && prompt == Prompt.SUCCESS) {
          // 成功了，关闭页面;
          ActivityHandler.getInstance().removeActivity(SendGoodsActivity::class.java)
          if (sendGoodsDataBean.goodsId != null) {
              EventBus.getDefault().post(goodsBean, "goods_updated")
          } else {
              GoodsDetailActivity.startGoodsDetailActivity(mActivity,  goodsBean!!)
          }
          mActivity.finish()
        }
    }

    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage") // Forward the camera result to the photo selector
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent) {
        if (photoSelector != null) {
            if (EditGoodsDetailFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
                photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
            }
        }
    }

    override fun setRightTitle(): String {
        return getString(R.string.publish)
    }

    override fun setRightClick() {
        // Publishes the bean together with both image lists, placeholder included.
        mPresenter.publishGoods(
            sendGoodsDataBean,
            selectedGoodsImages,
            selectedContentPhotos
        )
    }

    override fun setRightLeftClick() {
        // Sends the same publish request with the extra flag set to true; it is wired to the save
        // button that only new listings show.
        mPresenter.publishGoods(
            sendGoodsDataBean,
            selectedGoodsImages,
            selectedContentPhotos,
            true
        )
    }

    override fun setCenterTitle(): String {
        return getString(R.string.edit_goods_detail)
    }

    override fun setLeftClick() {
        exitWithResult()
    }

    /**
     * A back press takes the same result exit as the toolbar's left button.
     */
    override fun onBackPressed(): Boolean {
        exitWithResult()
        return true
    }

    /**
     * Always returns RESULT_OK with the current bean and lists, even when nothing changed, so the
     * caller takes the bundle as the new state.
     */
    private fun exitWithResult() {
        val intent = Intent()
        val bundle = Bundle()
        // 将选择的商品信息传回上一页
        bundle.putSerializable(BUNDLE_KEY_GOODS_DATA, sendGoodsDataBean)
        bundle.putSerializable(BUNDLE_KEY_GOODS_PHOTOS, selectedGoodsImages)
        bundle.putSerializable(BUNDLE_KEY_CONTENT_PHOTOS, selectedContentPhotos)
        intent.putExtras(bundle)
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are also passed to the selector, which is where gallery picks and
        // camera shots are handled.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToolBarDivider(): Boolean {
        return true
    }

    companion object {
        /**
         * Upper limit of content photos passed to the selector on each request.
         */
        const val MAX_PHOTO_COUNT = 20
        /**
         * These keys are used both for the incoming arguments and for the result bundle built in
         * exitWithResult.
         */
        const val BUNDLE_KEY_GOODS_DATA = "bundle_send_goods_data"
        const val BUNDLE_KEY_GOODS_PHOTOS = "bundle_send_goods_selected_local_photos"
        const val BUNDLE_KEY_CONTENT_PHOTOS = "bundle_send_goods_content_selected_local_photos"

        /**
         * The bundle becomes the fragment arguments and must contain all three keys for initData
         * to work.
         */
        fun newInstance(bundle: Bundle?): EditGoodsDetailFragment {
            return EditGoodsDetailFragment().also { it.arguments = bundle }
        }
    }

    fun noOp() {

    }
}
