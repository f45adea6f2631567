/*
 * Runs a form for creating or editing a goods listing. Input listeners on each field write into
 * goodsData, the SendGoodsDataBean that is later handed to the next page. The photos list backs
 * the media grid, with a video first when present and an empty placeholder cell while there is
 * room. The options list backs the SKU list and is copied into goodsData.sku and goodsData.options
 * whenever it changes. Screens opened from here return results that replace goodsData, the photos
 * or the brand. A merchant check must pass before submitGoods runs, and validation rules depend on
 * the price policy returned by TSUerPerMissonUtil.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.AnimationRectBean
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.data.beans.shop.MerchantInfoCheckBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.modules.edit_userinfo.UserInfoActivity
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity
import com.ellevan.abcplus.modules.shop.goods.send.brand_list.GoodsBrandListActivity
import com.ellevan.abcplus.modules.shop.goods.send.edit_detail.EditGoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.send.limit.address.GoodsBuyAddressLimitActivity
import com.ellevan.abcplus.modules.shortvideo.cover.CoverActivity
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.ellevan.abcplus.utils.visibleIf
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.ellevan.abcplus.widget.popwindow.MerchantInfoTipPopWindow
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.klinker.android.link_builder.Link
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.ToastUtils
import com.evratix.common.utils.UIUtils
import com.evratix.common.utils.recycleviewdecoration.CircleGridDecoration
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.fenrerix.shortvideo.media.VideoInfo
import kotlinx.android.synthetic.main.fragment_send_goods.*
import me.iwf.photopicker.entity.Photo
import org.simple.eventbus.Subscriber
import rx.Subscription
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Serves as the contract's View and receives photo-picker results through
 * PhotoSelectorImpl.IPhotoBackListener. It also handles the two buttons of the merchant tip popup.
 */
class SendGoodsFragment : TSFragment<SendGoodsContract.Presenter>(), SendGoodsContract.View, PhotoSelectorImpl.IPhotoBackListener , MerchantInfoTipPopWindow.OnMerchantInfoTipButtonClicklisenler {

    private var photoAdapter: CommonAdapter<ImageBean>? = null
    /**
     * Copy of photos taken each time previewPhoto opens the photo viewer.
     */
    private var photoSnapShot: List<ImageBean>? = null
    private var exitPopup: ActionPopupWindow? = null
    /**
     * Rebuilt every time showMerchantTip runs, so only the latest instance is kept here.
     */
    private var merchantTipPopup:MerchantInfoTipPopWindow?=null

    private var photoLayoutManager: GridLayoutManager? = null

    /**
     * Created in initView. showMediaTypePopup creates it again only if it is still null.
     */
    var photoSelector: PhotoSelectorImpl? = null

    /**
     * Either "member" or "score". refreshGoodsType reads it to switch the price fields and to set
     * goodsData.type.
     */
    private var goodsType = "member"


    private var categoryAdapter: ChooseCategoriesAdapter? = null

    private var mediaTypePopup: ActionPopupWindow? = null

    private var vipConfig: VipConfigBean? = null

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_send_goods
    }

    /**
     * Called by the photo selector when picking fails; shows its message as a toast.
     */
    override fun getPhotoFailure(errorMsg: String) {
        ToastUtils.showToast(context, errorMsg)
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setUseShadowView(): Boolean {
        return true
    }

    override fun setUseCenterLoading(): Boolean {
        return false
    }

    /**
     * Stores the server's verification status and shows the tip popup when the merchant is not
     * verified. needGoNextPage is true only when the check started from the next button, so a
     * successful check then continues straight into submitGoods.
     */
    override fun checkMerchantSuccess(data: MerchantInfoCheckBean, needGoNextPage: Boolean) {
       merchantVerified=data.status
        showMerchantTip()
        if (merchantVerified&&needGoNextPage){
            submitGoods()
        }
    }

    /**
     * While true, the next picker result replaces the cover of the video instead of adding photos.
     * openPhotoSelector resets it to false.
     */
    var isPickingCover = false


    /**
     * Handles two kinds of picker result. In cover mode, the first returned image becomes the
     * cover of the first video in the grid. Otherwise the grid is rebuilt as: existing video,
     * remote photos already uploaded, the new selection, then a placeholder if there is room.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        if (isPickingCover) {
            if (photoList.isNotEmpty()) {
                for (itemBean in photos) {
                    if (itemBean.isVideo) {
                        itemBean.cover = photoList[0].imgUrl
                        break
                    }
                }
                photoAdapter?.notifyDataSetChanged()
                isPickingCover = false
            }
        } else {
            var selectedPhotos = photoList
            // Trims the selection to the free slots. Example: a video plus one uploaded photo
            // leaves 4 - 2 = 2 slots, so a 3-photo result keeps only the first 2.
            if (selectedPhotos.size > getMaxPhotoCount()) {
                selectedPhotos = photoList.subList(0, getMaxPhotoCount())
            }
            // The video keeps index 0, because the grid and previewPhoto's index math expect it
            // first.
            val existingVideo = if (hasVideo()) photos.firstOrNull { it.isVideo } else null
            var existPhotos = arrayListOf<ImageBean>()
            // Only remote items (url set) are carried over. Earlier local picks were passed to the
            // selector as preselected, so they come back inside photoList.
            if (countUploadedPhotos() > 0) {
                for (itemBean in photos) {
                    if (itemBean.url != null && !itemBean.isVideo) {
                        existPhotos.add(itemBean)
                    }
                }
            }

            photos.clear()
            if (existingVideo != null) {
                photos.add(existingVideo)
            }
            photos.addAll(existPhotos)
            photos.addAll(selectedPhotos)

            // Adds a placeholder only when no empty cell exists and the list is under the cap.
            // Example: 2 photos become 2 photos plus 1 placeholder; 4 photos get none.
            if (isPhotoListComplete()) {
                addPlaceHolder()
            }
            photoAdapter?.notifyDataSetChanged()
        }
        onGoodsDataChanged()
    }

    /**
     * An ImageBean with neither imgUrl nor url serves as the "add" cell. The cap counts this cell
     * too, so a full grid of 4 media items has no placeholder.
     */
    private fun addPlaceHolder() {
        if (photos.size < MAX_PHOTO_COUNT) {
            val item = ImageBean()
            photos.add(item)
        }
    }

    /**
     * Event-bus handler for a recorded video. It puts the video at index 0 so it stays ahead of
     * the photos.
     */
    @Subscriber(tag = "event_get_record_video_info_for_goods")
    fun getRecordVideoInfo(videoInfo: VideoInfo) {
        val item = ImageBean()
        item.imgUrl = videoInfo.getPath()
        item.isVideo = true
        photos.add(0, item)
        // If the insert pushes the list past 4, the first empty placeholder is dropped. The new
        // video has imgUrl set, so it is never the item removed.
        if (photos.size > MAX_PHOTO_COUNT) {
            for (i in photos.indices) {
                if (photos[i].imgUrl.isNullOrEmpty() && photos[i].url.isNullOrEmpty()) {
                    photos.removeAt(i)
                    break
                }
            }
        }
        photoAdapter?.notifyDataSetChanged()
    }

    /**
     * When VIP is on, each member price field is labelled with its tier name and shown only if
     * that tier is enabled. When VIP is off, member goods can't be chosen, so the form is forced
     * into score mode.
     */
    override fun getVipConfigSuccess(data: VipConfigBean) {
        val vipOpen=data.isVipSwitch
        val lowEnable=data.config.low.enable
        val middleEnable=data.config.middle.enable
        if (vipOpen) {
            et_member_goods_low_price.hint =
                getString(R.string.goods_vip_card_price_format, data.config.low.name)
            et_member_goods_middle_price.hint=
                getString(R.string.goods_vip_card_price_format, data.config.middle.name)

            et_member_goods_low_price.visibility = if (lowEnable) View.VISIBLE else View.GONE
            et_member_goods_middle_price.visibility = if (middleEnable)  View.VISIBLE else View.GONE
        } else {
            tv_member_goods_tag.isEnabled = false
            goodsType = "score"
            refreshGoodsType()
        }
    }


    /**
     * Starts in member mode, then loads the VIP config (cached, or fetched through the presenter)
     * and the categories. In edit mode it copies the edited goods into goodsData and the views.
     */
    override fun initData() {
        goodsType = "member"
        refreshGoodsType()

        vipConfig = AppConfigDataHandler.instance.getVipConfig()
        if (vipConfig == null) {
            // The result arrives later through getVipConfigSuccess, which the cached branch below
            // calls directly.
            mPresenter.checkVipConfig()
        } else {
            getVipConfigSuccess(vipConfig!!)
        }

        mPresenter.getGoodsCategory()

        if (isEdit()) {
            // An existing listing's type can't be switched, so the member/score tags are hidden.
            this.ll_type_container.visibility = View.GONE
            editingGoods?.let {
                this.brand = it.brand
                goodsData.type = it.type
                goodsData.goodsId = it.id
                goodsData.category_id = it.category_id.toInt()
                goodsData.netPhotos = it.photos
                goodsData.netContentImages = it.content_images
                goodsData.bottom_text = it.bottom_text
                goodsData.top_text = it.top_text
                goodsData.options = it.options
                goodsData.sku = it.sku
                goodsData.remote_areas = it.remote_areas
                goodsData.buying_read = it.buying_read
                // A limit of 0 on the loaded goods is stored as null, which the rest of the form
                // treats as "no limit". For example, buy_limit_days 0 with buy_limit_qty 3 keeps
                // only the quantity.
                goodsData.buy_limit_qty =
                    if (it.buy_limit_qty == 0) null else it.buy_limit_qty
                goodsData.buy_limit_days =
                    if (it.buy_limit_days == 0) null else it.buy_limit_days
                goodsData.order_max_qty =
                    if (it.order_max_qty == 0) null else it.order_max_qty
                goodsData.order_min_qty =
                    if (it.order_min_qty == 0) null else it.order_min_qty
                goodsData.freight = it.freight

                this.goodsType = it.type
                goodsData.extra = it.extra
                tv_send_goods_title.text = getString(R.string.edit_goods)

                // Fills only the fields that the current price policy shows, converting fen to
                // yuan for the money field.
                when (TSUerPerMissonUtil.getInstance().goodsPricePolicy) {
                    "both" -> {
                        et_goods_price.setText(getString(R.string.price_format,
                            ConvertUtils.fen2yuan(it.price)))
                        et_goods_gold.setText("${it.score}")
                    }
                    "price" -> {
                        et_goods_price.setText(getString(R.string.price_format,
                            ConvertUtils.fen2yuan(it.price)))
                    }
                    "score" -> {
                        et_goods_gold.setText("${it.score}")
                    }
                }
                et_goods_origin_price.setText(getString(R.string.price_format,
                    ConvertUtils.fen2yuan(it.market_price)))
                et_goods_title.setText(it.title)
                if (!it.buying_read.isNullOrEmpty()) {
                    et_goods_buy_tips.setText(it.buying_read)
                }
                updateLimitText(it.buy_limit_days, it.buy_limit_qty, it.order_min_qty,it.remote_areas)
                updateBrandButton()
                // Setting the text fires the freight listener, which converts the value back into
                // goodsData.freight and restyles the free-freight tag.
                setFreightText(ConvertUtils.fen2yuan(it.freight.toLong()))
                fillMemberPrices()

                // Rebuilds the grid from the server media: remote items first, then one
                // placeholder.
                photos.clear()
                loadNetPhotos()
                addPlaceHolder()
                photoAdapter?.notifyDataSetChanged()
                et_goods_title.etContent.setSelection(it.title.length)
                et_goods_title.etContent.requestFocus()
                // refreshGoodsType clears options and the default inventory field. That is why the
                // SKUs are added after this call and not before.
                refreshGoodsType()
                if (it.sku != null && it.sku.isNotEmpty()) {
                    options.addAll(it.sku)
                    syncSkuToGoodsData()
                }
                // Restored last because refreshGoodsType empties the inventory field, and that
                // change fires the inventory listener, which sets goodsData.inventory to null.
                goodsData.inventory=it.inventory
            }
        }else{
            tv_send_goods_title.text = getString(R.string.send_goods)
        }
        et_default_inventory.setText(if (goodsData.inventory==null) "" else goodsData.inventory.toString())
        // The default inventory row is shown only when there are no SKU options, since each option
        // has its own inventory.
        ll_goods_default_inventory.visibleIf(options.isEmpty())

        optionAdapter?.notifyDataSetChanged()
    }

    /**
     * Non-null only when the arguments carried goods to edit. isEdit depends on this.
     */
    private var editingGoods: GoodsBean? = null
    private var brand: BrandBean?=null
    /**
     * Reads the goods to edit before wiring any views, so that initData can branch on isEdit.
     */
    override fun initView(rootView: View) {
        if (arguments!=null){
            editingGoods = requireArguments().getParcelable("bundle_edit_goods_bean_data")
        }
        // Top padding equal to the status bar height keeps the content below it.
        ll_coentent_container.setPadding(0, DeviceUtils.getStatuBarHeight(context), 0, 0)
        et_goods_gold.hint =
            getString(R.string.goods_price_gold_format, mPresenter.goldName)
        initListeners()
        initPhotoSelector()
        initPhotoList()
        initCategoryList()
        initOptionList()
    }

    /**
     * Turns server media into grid items. An entry with a video becomes a video item whose cover
     * is the image url; an image-only entry keeps its url, mime and size. Entries with neither are
     * skipped.
     */
    fun loadNetPhotos() {
        if (goodsData.netPhotos != null) {
            for (photo in goodsData.netPhotos) {
                if (photo.video != null) {
                    val item = ImageBean()
                    item.url = photo.video.url
                    item.cover = photo.image.url
                    item.mime = photo.video.mime
                    item.isVideo = true
                    photos.add(item)
                } else if (photo.image != null) {
                    val item = ImageBean()
                    item.url = photo.image.url
                    item.mime = photo.image.mime
                    item.dimension.width =
                        photo.image.dimension.width
                    item.dimension.height =
                        photo.image.dimension.height
                    photos.add(item)
                }

            }
        }
    }

    /**
     * Returns false only when the list is under the cap and already holds an empty placeholder.
     * Callers add a placeholder only when this returns true.
     */
    fun isPhotoListComplete(): Boolean {
        if (photos.size < MAX_PHOTO_COUNT) {
            for (imageBean in photos) {
                if (imageBean.imgUrl.isNullOrEmpty() && imageBean.url.isNullOrEmpty()) {
                    return false
                }
            }
        }
        return true
    }

    private fun initListeners() {
        // A blank title is stored as null, so validateGoodsInput reports it as missing.
        et_goods_title.setContentChangedListener { str ->
            goodsData.title =
                if (str.isNullOrEmpty()) null else str.toString().trim()
            onGoodsDataChanged()
        }
        // Only passes events where the text has no leading or trailing whitespace. Empty or
        // unparsable text counts as 0.0 yuan before the fen conversion.
        RxTextView.afterTextChangeEvents(et_goods_price).filter {
            (it.editable()?.toString()?.trim() ?: "") == (et_goods_price.text?.toString() ?: "")
        }.compose(this.bindToLifecycle())
            .subscribe {
                try {
                    goodsData.price = ConvertUtils.yuan2fen(
                        it.editable().toString().trim().toBigDecimalOrNull()?.toDouble() ?: 0.0
                    ).toInt()
                } catch (e: NumberFormatException) {
                    goodsData.price = 0
                }
                updateMarketPrice()
            }
        // Empty text sets the score to 0. Any change also recalculates the market price.
        RxTextView.afterTextChangeEvents(et_goods_gold).compose(this.bindToLifecycle())
            .subscribe {
                if (TextUtils.isEmpty(it.editable()))
                    goodsData.score = 0
                else {
                    // Drops one leading zero and rewrites the field. For example, "05" becomes
                    // "5", which fires this listener again and is parsed then, so this pass
                    // returns early.
                    if (it.editable().toString().startsWith("0") && it.editable().toString().length > 1) {
                        val text = it.editable().toString().substring(1, it.editable().toString().length)
                        et_goods_gold.setText(text)
                        et_goods_gold.setSelection(text.length)
                        return@subscribe
                    }
                    try {
                        goodsData.score = it.editable()!!.toString().trim().toInt()
                    } catch (e: NumberFormatException) {
                      e.message
                        goodsData.score = 0
                    }
                }
                updateMarketPrice()
            }

        // Empty text clears the low-tier member price to null. A parse failure is swallowed, so
        // the previous value stays.
        RxTextView.afterTextChangeEvents(et_member_goods_low_price).compose(this.bindToLifecycle())
            .subscribe {
                try {
                    val price = it.editable().toString()
                    if (price.isEmpty()) {
                        goodsData.extra.low = null
                    } else {
                        goodsData.extra.low = ConvertUtils.yuan2fen(price.toDouble()).toInt()
                    }
                } catch (e: Exception) {
                  e.printStackTrace()
                }
            }

        RxTextView.afterTextChangeEvents(et_member_goods_middle_price).compose(this.bindToLifecycle())
            .subscribe {
                try {
                    val price = it.editable().toString()
                    if (price.isEmpty()) {
                        goodsData.extra.middle = null
                    } else {
                        goodsData.extra.middle = ConvertUtils.yuan2fen(price.toDouble()).toInt()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Empty or unparsable freight counts as 0 fen, which updateFreightStyle shows as free
        // shipping.
        RxTextView.afterTextChangeEvents(et_goods_frienght_price).compose(this.bindToLifecycle())
            .subscribe {
                try {
                    val price = it.editable().toString()
                    if (price.isEmpty()) {
                        goodsData.freight = 0
                    } else {
                        goodsData.freight = ConvertUtils.yuan2fen(price.toDouble()).toInt()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    goodsData.freight = 0
                }
                updateFreightStyle()
            }

        // Text that doesn't parse leaves market_price null, and validation and the member-price
        // check then treat it as missing.
        RxTextView.afterTextChangeEvents(et_goods_origin_price).compose(this.bindToLifecycle())
            .subscribe {
                val price = it.editable().toString().trim().toDoubleOrNull()
                goodsData.market_price =
                    if (price == null) null else ConvertUtils.yuan2fen(price).toInt()
                onGoodsDataChanged()
            }
        // Throttled to one tap per second. An unverified merchant is checked first with
        // needGoNextPage true, so a successful check continues submitting.
        RxView.clicks(bt_next).throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle())
            .subscribe {
                if (merchantVerified){
                    submitGoods()
                }else{
                    checkMerchantInfo(true)
                }
            }
        RxView.clicks(tv_send_goods_back)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe({
                showExitConfirm()
            })
        // The brand list returns its result under REQUEST_CODE_BRAND, which onActivityResult
        // handles.
        RxView.clicks(bt_brand)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                GoodsBrandListActivity.start(mActivity, brand, REQUEST_CODE_BRAND)
            }
        // Writes "0.0", which the freight listener turns into 0 fen.
        RxView.clicks(tv_free_frienght)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                setFreightText(0.0)
            }
        // Coming back from score mode, the market price is reset to a formatted zero, because
        // score mode filled it in by calculation.
        RxView.clicks(tv_member_goods_tag)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if ("score" == goodsType) {
                    et_goods_origin_price.setText(getString(R.string.price_format,
                        ConvertUtils.fen2yuan(0L)))
                }
                goodsType = "member"
                refreshGoodsType()
            }
        RxView.clicks(tv_exchange_goods_tag)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                goodsType = "score"
                refreshGoodsType()
            }

        bt_brand.combinedButtonLeftText.typeface= Typeface.defaultFromStyle(0)
        bt_brand.setLeftTextSize(14f)
        bt_brand.setRightTextSize(12f)
        bt_limit_address.combinedButtonLeftText.typeface= Typeface.defaultFromStyle(0)
        bt_limit_address.setLeftTextSize(14f)
        bt_limit_address.setRightTextSize(12f)


        bt_limit_address.setRightTextSize(12f)
        // Passes the whole goodsData. The limit page returns an edited copy under request code
        // 1010.
        RxView.clicks(bt_limit_address)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                GoodsBuyAddressLimitActivity.start(mActivity, 1010, goodsData)
            }

        updatePricePolicyUi()

        // When there are no options yet and a default inventory has been entered, the user
        // confirms first. Adding an option clears that inventory in refreshOptionList.
        RxView.clicks(tv_add_option)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (options.isEmpty()&&goodsData.inventory!=null){
                    showCenterTipPop(getString(R.string.tips),
                        getString(R.string.exist_inventory_add_sku_tip),
                        getString(R.string.cancel),
                        getString(R.string.sure),
                        R.color.themeColor,
                        R.color.red_fb605a,
                        false,
                        false, {showOptionPopup()}, null)
                }else{
                    showOptionPopup()
                }

            }

        RxView.clicks(iv_option_close)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                fl_pop.visibility=View.GONE
            }

        // Empty or non-numeric text stores null. submitGoods then requires SKU options.
        RxTextView.afterTextChangeEvents(et_default_inventory)
            .compose(bindToLifecycle())
            .subscribe {
                val num=it.editable().toString().trim().toIntOrNull()
                goodsData.inventory=num
            }
    }

    fun onGoodsDataChanged() {

    }


    /**
     * Market price in fen = cash price + the presenter's fen value of the score. When no cash
     * price is set, only the score part is used. The result is written back to the market price
     * field as yuan, which fires that field's listener and parses it back into market_price.
     */
    fun updateMarketPrice() {
        if (mPresenter == null) {
            return
        }

        if (goodsData.price == null) {
            if (goodsData.score != null) {
                goodsData.market_price = mPresenter.currency2Fen(goodsData.score!!.toLong()).toInt()
            }
        } else {
            goodsData.market_price = goodsData.price
            if (goodsData.score != null) {
                goodsData.market_price = goodsData.market_price!! + mPresenter.currency2Fen(goodsData.score!!.toLong()).toInt()
            }
        }
        if (goodsData.market_price != null) {
            et_goods_origin_price.setText(getString(R.string.price_format,
                ConvertUtils.fen2yuan(goodsData.market_price!!.toLong())))
        } else {
            et_goods_origin_price.setText("")
        }
    }

    /**
     * optionAdapter renders options, the editable SKU list that syncSkuToGoodsData copies into
     * goodsData. optionTextSubscription is the current listener on the option-name field.
     */
    private var optionAdapter: GoodsOptionAdapter? = null
    private var options = arrayListOf<GoodsOptionBean>()
    private var optionTextSubscription: Subscription? = null
    /**
     * Tapping an option opens the same popup in edit mode for that position.
     */
    fun initOptionList(){
        optionAdapter=GoodsOptionAdapter(requireContext(), options)
        rv_goods_options.layoutManager=LinearLayoutManager(context)
        rv_goods_options.adapter=optionAdapter
        optionAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                showOptionPopup(options[position],position)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
              return false
            }

        })
    }

    /**
     * With no data the popup adds an option; with data it edits the option at position. The extra
     * field is an integer score in score mode and a yuan amount (stored as fen) otherwise.
     */
    private fun showOptionPopup(data: GoodsOptionBean? = null, position: Int = 0) {
        val isEdit= data!=null
        val scoreMode=isScoreType()
        if (scoreMode) {
            et_extral_price.visibility = View.GONE
            et_extral_score.visibility = View.VISIBLE
            et_extral_score.hint = getString(
                R.string.add_goods_options_extra_price_tip_format,
                mPresenter.goldName
            )
        }else{
            et_extral_score.visibility = View.GONE
            et_extral_price.visibility = View.VISIBLE
        }

        // The previous listener is dropped first, so repeated opens don't stack listeners on the
        // same field.
        optionTextSubscription?.unsubscribe()
        optionTextSubscription = RxTextView.afterTextChangeEvents(et_option)
            .compose(bindToLifecycle())
            .subscribe {
                // Saving requires a non-empty option name.
                tv_option_save.isEnabled = it.editable().toString().isNotEmpty()
            }


        if (data != null) {
            et_option.setText(data.name ?: "")
            // Zero inventory or zero extra is shown as an empty field, not as "0".
            if (data.inventory > 0) {
                et_inventory.setText(data.inventory.toString())
            } else {
                et_inventory.setText("")
            }
            if (data.extra > 0) {
                if (scoreMode) {
                    et_extral_score.setText(data.extra.toString())
                } else {
                    et_extral_price.setText(
                        getString(R.string.price_format,
                            ConvertUtils.fen2yuan(data.extra.toLong()))
                    )
                }
            } else {
                et_extral_price.setText("")
                et_extral_score.setText("")
            }
        }
        fl_pop.visibility = View.VISIBLE
        if (isEdit) {
            tv_option_delete.visibility = View.VISIBLE
            // The listener is set again on every open, so it always captures the position of the
            // current option.
            tv_option_delete.setOnClickListener {
                options.removeAt(position)
               refreshOptionList()
            }
        } else {
            et_option.setText("")
            et_inventory.setText("")
            et_extral_price.setText("")
            et_extral_score.setText("")
            tv_option_delete.visibility = View.GONE
        }
        // Builds a new bean from the fields. Empty inventory or extra counts as 0. A price extra
        // is converted to fen; for example, 1.5 yuan is stored through yuan2fen. The bean then
        // replaces the edited entry or is appended.
        tv_option_save.setOnClickListener {
            DeviceUtils.hideSoftKeyboard(context,it)
            val bean= GoodsOptionBean()
            bean.name=et_option.text.toString()
            bean.inventory=if (et_inventory.text.toString().isEmpty()) 0 else et_inventory.text.toString().toInt()
            val extral=if (isScoreType()) et_extral_score.text.toString() else et_extral_price.text.toString()
            bean.extra=if (extral.isEmpty()) 0 else if (isScoreType()) extral.toInt() else ConvertUtils.yuan2fen(
                extral.toDouble()
            ).toInt()
            if (isEdit){
                options[position]=bean
            }else{
                options.add(bean)
            }
            refreshOptionList()
        }
    }

    /**
     * Shared by save and delete: hides the popup, refreshes the list and syncs goodsData. Once
     * options exist, the default inventory is cleared, and its listener sets goodsData.inventory
     * to null.
     */
    fun refreshOptionList() {
        fl_pop.visibility=View.GONE
        optionAdapter?.notifyDataSetChanged()
        syncSkuToGoodsData()
        if (options.isNotEmpty()&&goodsData.inventory!=null){
            et_default_inventory.setText("")
        }
        ll_goods_default_inventory.visibleIf(options.isEmpty())
    }

    /**
     * Sets goodsData.sku from options and rebuilds goodsData.options as the option names in the
     * same order.
     */
    fun syncSkuToGoodsData(){
        goodsData.sku=options
        if (goodsData.sku!=null){
            goodsData.options= arrayListOf()
            for (option in goodsData.sku){
                goodsData.options.add(option.name)
            }
        }
    }


    fun setFreightText(freight: Double) {
        et_goods_frienght_price.setText(freight.toString())
    }

    /**
     * -1 means no category is chosen. It is kept so that choosing another category can unmark the
     * old one.
     */
    private var selectedCategoryPosition: Int = -1
    /**
     * Starts true, so the first tap on next submits straight away. Only checkMerchantSuccess
     * changes it.
     */
    private var merchantVerified: Boolean = true

    private val categories = arrayListOf<GoodsCategoriesBean>()

    fun isScoreType(): Boolean {
        return "score" == goodsType
    }

    /**
     * Finds the first "?id=digits" or "&id=digits" parameter, then keeps its digits. For example,
     * "…?a=1&id=12345&b=2" gives "12345". A name like "pid=" doesn't match because id must follow
     * ? or &. With no match, goodsData.third_parties is left unchanged.
     */
    fun parseThirdPartyId(content: String) {
        if (content.isEmpty()) return
        val pattern = Pattern.compile("([&?])id=(\\d+)&?")
        val matcher = pattern.matcher(content)
        var id = ""
        while (matcher.find()) {
            if (matcher.group().isNotEmpty()) {
                id = matcher.group()
                break
            }
        }
        val p = Pattern.compile("[0-9]+")
        val m = p.matcher(id)
        while (m.find()) {
            if (m.group().isNotEmpty()) {
                id = m.group()
            }
        }
        if (id.isNotEmpty()) {
            goodsData.third_parties = SendGoodsDataBean.ThirdGoodsAddressContainerBean()
            // The slot is chosen by a substring test on the raw content; anything else goes to the
            // other slot.
            if (content.contains("tmall")) {
                goodsData.third_parties.tmall = SendGoodsDataBean.ThirdGoodsAddressBean()
                goodsData.third_parties.tmall.id = id
            } else {
                goodsData.third_parties.taobao = SendGoodsDataBean.ThirdGoodsAddressBean()
                goodsData.third_parties.taobao.id = id
            }
        }
    }

    fun hasVideo() = photos.any { it.isVideo }

    /**
     * The key is only checked for emptiness. A non-empty key yields one link that colours every
     * digit run and has no underline.
     */
    fun createNumberLinks(key: String?, l: Link.OnClickListener?): List<Link> {
        val links = ArrayList<Link>()
        if (TextUtils.isEmpty(key)) {
            return links
        }
        links.add(
            Link(Pattern.compile("\\d+"))
                .setTextColor(ContextCompat.getColor(mActivity, R.color.important_for_content))
                .setOnClickListener(l)
                .setUnderlined(false)
        )
        return links
    }

    /**
     * Categories are laid out in a three-column grid.
     */
    fun createCategoryLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mActivity, 3)
    }

    fun createCategoryDecoration(): RecyclerView.ItemDecoration {
        return CircleGridDecoration(
            ConvertUtils.dp2px(mActivity, 8f),
            ConvertUtils.dp2px(mActivity, 16f),
            false
        )
    }


    /**
     * Categories allow a single selection. Tapping the chosen item again changes nothing, so a
     * category can't be unselected.
     */
    fun initCategoryList(){
        categoryAdapter=ChooseCategoriesAdapter(
            requireContext(),
            categories
        )
        rv_goods_classify.adapter=categoryAdapter
        rv_goods_classify.layoutManager=createCategoryLayoutManager()
        rv_goods_classify.addItemDecoration(createCategoryDecoration())
        categoryAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (!categories[position].isChoosed){
                    categories[position].isChoosed=true
                    goodsData.category_id=categories[position].id!!.toInt()
                    // The range check protects against a stored position that no longer fits after
                    // updateGoodsCategories replaced the list.
                    if (selectedCategoryPosition>=0&&selectedCategoryPosition<categories.size){
                        categories[selectedCategoryPosition].isChoosed=false
                    }
                    selectedCategoryPosition=position
                    categoryAdapter!!.notifyDataSetChanged()
                }
                onGoodsDataChanged()
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
               return false
            }

        })

    }

    private fun isEdit(): Boolean {
        return editingGoods!=null
    }

    /**
     * Built once and reused. Confirming finishes the host activity and drops all input; cancelling
     * only hides the popup.
     */
    private  fun buildExitPopup() {
        if (exitPopup != null) {
            return
        }

        exitPopup = ActionPopupWindow.builder()
            .desStr(getString(R.string.dynamic_send_cancel_hint))
            .item2Str(getString(R.string.determine))
            .bottomStr(getString(R.string.cancel))
            .isOutsideTouch(true)
            .isFocus(true)
            .backgroundAlpha(0.8f)
            .with(activity)
            .item2ClickListener {
                exitPopup!!.hide()
                requireActivity().finish()
            }
            .bottomClickListener {
                exitPopup!!.hide()
            }
            .build()
    }

    /**
     * Always consumes back so that showExitConfirm can decide whether to ask first.
     */
    override fun onBackPressed(): Boolean {
        showExitConfirm()
        return true
    }

    private fun showExitConfirm() {
        // nothing entered yet: leave directly, otherwise ask before discarding
        val noPhotos = !(photos.isNotEmpty() && photos.size > 1)
        if (TextUtils.isEmpty(goodsData.title) && noPhotos) {
            super.setLeftClick()
        } else {
            DeviceUtils.hideSoftKeyboard(context, et_goods_title)
            buildExitPopup()
            exitPopup!!.show()
        }
    }

    /**
     * Shown only while unverified, and it can't be dismissed by an outside touch. Its buttons call
     * onLeftClicke (leave) or onRightClicke (open user info).
     */
    fun showMerchantTip(){
        if (!merchantVerified){
            merchantTipPopup?.dismiss()
            merchantTipPopup=MerchantInfoTipPopWindow.builder()
                .OnMerchantInfoTipButtonClicklisenler(this)
                .with(mActivity)
                .isFocus(false)
                .isOutsideTouch(false)
                .animationStyle(R.style.style_actionPopupAnimation)
                .backgroundAlpha(0.8f)
                .build()
            merchantTipPopup?.show()
        }
    }

    /**
     * Dismisses the tip popup before the view goes, so the window is not left on a destroyed view.
     */
    override fun onDestroyView() {
        dismissPop(merchantTipPopup)
        super.onDestroyView()
    }
    override fun onLeftClicke() {
        merchantTipPopup?.dismiss()
        mActivity.finish()
    }
    /**
     * After returning, for example from the user info page, an unverified merchant is checked
     * again. The popup is then reshown or left closed.
     */
    override fun onResume() {
        super.onResume()
        if (!merchantVerified) {
            checkMerchantInfo()
        }
    }
    override fun onRightClicke() {
        startActivity(Intent(mActivity, UserInfoActivity::class.java))
    }
    override fun onShadowViewClick() {
        super.onShadowViewClick()
        showCommentView(false)
    }

    /**
     * Passes the local images already in the grid as the preselection, so the result returns the
     * complete local set. The static page name lets only this page take the event-bus result.
     */
    fun openPhotoSelector() {
        isPickingCover = false
        val selectedPhotos = arrayListOf<Photo>()

        for (itemBean in photos) {
            if (!TextUtils.isEmpty(itemBean.imgUrl) && !itemBean.isVideo) {
                selectedPhotos.add(ImageBean.imageBean2Photo(itemBean))
            }
        }
        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = SendGoodsFragment::class.java.simpleName
        photoSelector!!.getPhotoListFromSelector(getMaxPhotoCount(), selectedPhotos)
    }

    /**
     * Forwards an intent sent by event bus to the selector as if it were an OK result, but only
     * when this page started the picker.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        if (photoSelector != null && SendGoodsFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }
    override fun usePermisson(): Boolean {
        return true
    }

    /**
     * Passes this fragment as both constructor arguments of the module.
     */
    private fun initPhotoSelector() {
        photoSelector = DaggerPhotoSelectorImplComponent
            .builder()
            .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
            .build().photoSelectorImpl()
    }

    /**
     * Adds the placeholder before the adapter is created, so the grid opens with one "add" cell.
     */
    private fun initPhotoList() {
        photoLayoutManager = GridLayoutManager(context, PHOTO_SPAN_COUNT)
        rv_photo_list.layoutManager = photoLayoutManager
        rv_photo_list.visibility = View.VISIBLE
        val spacing = resources.getDimensionPixelOffset(R.dimen.spacing_small)
        rv_photo_list.addItemDecoration(GridDecoration(spacing, spacing))
        addPlaceHolder()
        // row width left for the photos after both side margins and the gaps between the columns
        val itemWidth = UIUtils.getWindowWidth(requireContext()) -
                resources.getDimensionPixelSize(R.dimen.spacing_large) * 2 - spacing * 3
        photoAdapter = PhotoListAdapter(itemWidth, this, requireContext(), photos)
        rv_photo_list.adapter = photoAdapter
    }

    /**
     * The popup is built once and reused. The first item opens the photo picker; the second asks
     * for the video permissions and opens video selection only if they are granted.
     */
    fun showMediaTypePopup() {
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent
                .builder()
                .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                .build().photoSelectorImpl()
        }
        if (mediaTypePopup != null) {
            mediaTypePopup!!.show()
            return
        }
        val popup = ActionPopupWindow.builder()
            .with(mActivity)
            .item1Str(getString(R.string.send_image_dynamic))
            .item2Str(getString(R.string.send_vidoe))
            .bottomStr(getString(R.string.cancel))
            .item1ClickListener {
                mediaTypePopup?.hide()
                openPhotoSelector()
            }
            .item2ClickListener {
                mediaTypePopup?.hide()
                mRxPermissions.request(*AppPermissionManager.videoPublishPermissions())
                    .subscribe { granted ->
                        if (granted!!) {
                            VideoSelectActivity.startForClassName(mActivity, false, true,
                                SendGoodsFragment::class.java.simpleName)
                        } else {
                            showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                        }
                    }
            }
            .bottomClickListener {
                mediaTypePopup?.hide()
            }
            .build()
        mediaTypePopup = popup
        popup?.show()
    }

    /**
     * Ignores positions outside the list. A remote item is also removed from goodsData.netPhotos,
     * matched by video or image url, so it isn't resubmitted and previewPhoto's offset stays
     * correct.
     */
    fun deletePhoto(pos: Int) {
        val imageBean = photos.getOrNull(pos) ?: return
        if (!imageBean.url.isNullOrEmpty()) {
            for (netPhoto in goodsData.netPhotos) {
                if (imageBean.isVideo) {
                    if (netPhoto.video?.url == imageBean.url) {
                        goodsData.netPhotos.remove(netPhoto)
                        break
                    }
                } else if (netPhoto.image.url == imageBean.url) {
                    goodsData.netPhotos.remove(netPhoto)
                    break
                }
            }
        }
        photos.removeAt(pos)
        // Restores the placeholder after a removal. For example, deleting one of 4 photos leaves 3
        // plus a placeholder.
        if (isPhotoListComplete()) {
            addPlaceHolder()
        }
        photoAdapter?.notifyDataSetChanged()
    }

    /**
     * When editing, the goods' category is marked chosen and its index is recorded. If the server
     * list lacks it, the goods' own category is inserted at index 0 and chosen there.
     */
    override fun updateGoodsCategories(multiDataFromCache: List<GoodsCategoriesBean>) {
        if (isEdit()){
            var shouldAdd=true
            for (category in multiDataFromCache){
                if (category.id!!.toString()==editingGoods!!.category_id){
                    category.isChoosed=true
                    selectedCategoryPosition=multiDataFromCache.indexOf(category)
                    shouldAdd=false
                }
            }
            if (shouldAdd){
                editingGoods!!.category.isChoosed=true
                (multiDataFromCache as ArrayList<GoodsCategoriesBean>).add(0,editingGoods!!.category)
                selectedCategoryPosition=0
            }
        }
        categories.clear()
        categories.addAll(multiDataFromCache)
        categoryAdapter!!.notifyDataSetChanged()
    }

    /**
     * photos is the grid's backing list: an optional video first, then images, and an optional
     * trailing placeholder.
     */
    private var photos = arrayListOf<ImageBean>()

    /**
     * goodsData collects all form values. Results from the detail and limit pages replace it.
     */
    private var goodsData: SendGoodsDataBean = SendGoodsDataBean()
    /**
     * contentPhotos holds detail-page images returned under request code 1006 and passed on again
     * by submitGoods.
     */
    private var contentPhotos= arrayListOf<ImageBean>()

    companion object {
        // The cap counts the video and the placeholder cell as well as images.
        const val MAX_PHOTO_COUNT = 4
        const val REQUEST_CODE_BRAND = 1020
        const val PHOTO_SPAN_COUNT = 4


        // The bundle may carry "bundle_edit_goods_bean_data" to open the form in edit mode.
        fun newInstance(bundle: Bundle?): SendGoodsFragment {
            val homePageFragment = SendGoodsFragment()
            homePageFragment.arguments = bundle
            return homePageFragment
        }

        // Joins the parts with a full-width comma. Example: min 2, 7 days, qty 3 gives the
        // min-order text, "，", then the days/qty text. With days 0 and qty 5, only the
        // total-quantity text follows the min part. All zero returns defaultStr.
        fun getGoodsLimitTip(context: Context, order_min_qty: Int, buy_limit_days: Int, buy_limit_qty: Int, defaultStr: String=
            context.getString(R.string.goods_buy_no_limit)): String {
            var tip=defaultStr
            if (order_min_qty>0) tip=context.getString(R.string.once_order_min_num_format, order_min_qty)
            if (buy_limit_days>0){
                tip=if (order_min_qty>0) "$tip，${context.getString(R.string.buy_limit_days_tip_format, buy_limit_days, buy_limit_qty)}"
                else context.getString(R.string.buy_limit_days_tip_format, buy_limit_days, buy_limit_qty)
            }else if (buy_limit_qty>0){
                tip=if (order_min_qty>0)"$tip，${context.getString(R.string.buy_limit_total_num_tip_format, buy_limit_qty)}"
                else context.getString(R.string.buy_limit_total_num_tip_format, buy_limit_qty)
            }
            return tip
        }
    }

    /**
     * Counts remote images: non-video items that have a server url.
     */
    fun countUploadedPhotos(): Int {
        var count = 0
        for (itemBean in photos) {
            if (itemBean.url != null && !itemBean.isVideo) {
                count++
            }
        }
        return count
    }

    /**
     * Free image slots = 4 - remote images - 1 for a video. Example: a video and 1 remote image
     * leave 2.
     */
    fun getMaxPhotoCount(): Int {
        return MAX_PHOTO_COUNT - if (hasVideo()) countUploadedPhotos() + 1 else countUploadedPhotos()
    }

    /**
     * Remote items are not previewed. A local image opens the photo viewer over all local images;
     * a video opens the cover page with its local path.
     */
    fun previewPhoto(
        imageBean: ImageBean,
        position: Int
    ) {
        if (!TextUtils.isEmpty(imageBean.url)) {
            return
        }
        if (!imageBean.isVideo) {
            val selectedPhotos = ArrayList<Photo>()
            val localPhotos = ArrayList<ImageBean>()
            for (itemBean in photos) {
                if (!TextUtils.isEmpty(itemBean.imgUrl) && !itemBean.isVideo) {
                    selectedPhotos.add(ImageBean.imageBean2Photo(itemBean))
                    localPhotos.add(itemBean)
                }
            }
            // One animation rect per local image. Items scrolled out of view get an empty rect;
            // visible ones take the rect of their cell's image view.
            val rectBeen = ArrayList<AnimationRectBean>()
            for (i in selectedPhotos.indices) {
                val gridPosition = photos.indexOf(localPhotos[i])
                if (gridPosition < photoLayoutManager!!.findFirstVisibleItemPosition()) {
                    rectBeen.add(AnimationRectBean())
                } else if (gridPosition > photoLayoutManager!!.findLastVisibleItemPosition()) {
                    rectBeen.add(AnimationRectBean())
                } else {
                    val childAt = photoLayoutManager!!.getChildAt(gridPosition - photoLayoutManager!!.findFirstVisibleItemPosition())
                    rectBeen.add(
                        AnimationRectBean.buildFromImageView(
                            childAt?.findViewById<ImageView>(R.id.iv_dynamic_img)
                        )
                    )
                }
            }
            // Turns a grid position into an index in the local-only list. Example: video at 0, one
            // remote image at 1, locals at 2 and 3; tapping 3 gives 3 - (1 + 1) = 1, the second
            // local image.
            var currentPostion = position
            if (hasVideo()) {
                if (goodsData.netPhotos != null) {
                    currentPostion -= countUploadedPhotos() + 1
                } else {
                    currentPostion--
                }

            } else if (goodsData.netPhotos != null) {
                currentPostion -= goodsData.netPhotos.size
            }

            photoSnapShot= arrayListOf<ImageBean>()
            (photoSnapShot as ArrayList<ImageBean>).addAll(photos)
            PhotoViewActivity.startPhotoView(mActivity, selectedPhotos, selectedPhotos, rectBeen, getMaxPhotoCount(), currentPostion)
        } else {
            val photoList = ArrayList<String>()
            photoList.add(imageBean.imgUrl)
            CoverActivity.start(mActivity, photoList, true, false, false)
        }
    }

    /**
     * Switching type resets the SKU options, because an option's extra is stored as fen in member
     * mode and as a plain score in score mode.
     */
    fun refreshGoodsType() {
        optionAdapter?.setScoreGoods(isScoreType())
        optionAdapter?.notifyDataSetChanged()
        options.clear()
        if (goodsData.sku != null) syncSkuToGoodsData()
        updatePricePolicyUi()

        when (goodsType) {
            "member" -> {
                goodsData.type = "member"
                setCategoryTagStyle(tv_member_goods_tag, true)
                setCategoryTagStyle(tv_exchange_goods_tag, false)
                tv_goods_price_title.text = getString(R.string.goods_member_price)
                ll_exchange_price_container.visibility = View.GONE
                ll_member_price_container.visibility = View.VISIBLE
                et_goods_origin_price.isEnabled = true
                et_goods_origin_price.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
                et_goods_origin_price.setPriceIntLength(resources.getInteger(R.integer.goods_price_int_part_length))
            }
            "score" -> {
                goodsData.type = "score"
                val priceIntLength = resources.getInteger(R.integer.goods_price_int_part_length)
                val scoreInputLength = resources.getInteger(R.integer.score_input_length)
                // The market price is calculated in score mode, so the field allows the longer of
                // the price and score lengths plus one digit.
                et_goods_origin_price.setPriceIntLength(priceIntLength.coerceAtLeast(scoreInputLength) + 1)
                setCategoryTagStyle(tv_member_goods_tag, false)
                setCategoryTagStyle(tv_exchange_goods_tag, true)
                tv_goods_price_title.text = getString(R.string.goods_change_price)
                ll_exchange_price_container.visibility = View.VISIBLE
                ll_member_price_container.visibility = View.GONE
                et_goods_origin_price.isEnabled = false
                et_goods_origin_price.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorW3))
                updateMarketPrice()
            }
        }

        // options was cleared above, so the default inventory row is shown empty after every type
        // change.
        et_default_inventory.setText("")
        ll_goods_default_inventory.visibleIf(options.isEmpty())
    }


    /**
     * "both" shows the price-plus-gold tip only in score mode; "price" hides the gold input;
     * "score" hides the cash price input. Any other value leaves the views unchanged.
     */
    fun updatePricePolicyUi() {
        when (TSUerPerMissonUtil.getInstance().goodsPricePolicy) {
            "both" -> {
                tv_goods_change_tip.visibility = if (isScoreType()) View.VISIBLE else View.GONE
                tv_goods_change_tip.text =
                    getString(R.string.priceaddgold_format, mPresenter.goldName)
            }
            "price" -> {
                tv_goods_change_tip.visibility = View.GONE
                tv_add.visibility = View.GONE
                et_goods_gold.visibility = View.GONE
            }
            "score" -> {
                tv_goods_change_tip.visibility = View.GONE
                tv_add.visibility = View.GONE
                et_goods_price.visibility = View.GONE
            }
        }
    }

    /**
     * The result comes back through checkMerchantSuccess, carrying needGoNextPage.
     */
    fun checkMerchantInfo(needGoNextPage: Boolean = false) {
        mPresenter.checkMerchantInfo(needGoNextPage)
    }

    /**
     * No brand is stored as brand_id 0 with an empty label.
     */
    fun updateBrandButton() {
        if (brand==null){
            goodsData.brand_id=0
            bt_brand.setRightText("")
        }else{
            goodsData.brand_id=brand!!.id
            bt_brand.setRightText(brand!!.name)
        }
    }


    /**
     * Converts stored fen back to yuan for the member price fields. A null tier leaves its field
     * unchanged.
     */
    fun fillMemberPrices() {
        if (goodsData.extra.low != null) {
            et_member_goods_low_price.setText(ConvertUtils.fen2yuan(goodsData.extra.low.toLong()).toString())
        }
        if (goodsData.extra.middle != null) {
            et_member_goods_middle_price.setText(ConvertUtils.fen2yuan(goodsData.extra.middle.toLong()).toString())
        }
    }

    /**
     * Checks run in order: the fields, then inventory, then the policy's minimum score, then
     * member prices against the market price. Only when all pass are the data, the photos and the
     * content photos handed to the detail page.
     */
    fun submitGoods() {
        if (!validateGoodsInput()) return
        // Without options, the default inventory is required.
        if (options.isEmpty()&&goodsData.inventory==null){
            showSnackWarningMessage(getString(R.string.input_inventory_hint_tip))
            return
        }

        goodsData.buying_read = if (et_goods_buy_tips.text.toString().isEmpty()) null else et_goods_buy_tips.text.toString()

        // The minimum score depends on the cash price in fen, with a missing price counting as 0.
        if ("both" == TSUerPerMissonUtil.getInstance().goodsPricePolicy) {
            val price=if (goodsData.price!=null) goodsData.price!! else 0
            val minscore=TSUerPerMissonUtil.getInstance().getPublishGoodsMinScore(price.toLong())
            if ((goodsData.score ?: 0) < minscore){
                showSnackWarningMessage(requireContext().getString(R.string.kownledge_publish_min_score, mPresenter.goldName,(minscore.toInt()+1)))
                return
            }
        }

        // A member tier price above the market price is rejected; a missing market price counts as
        // 0. Example: low 1200 fen against a market price of 1000 fails.
        val memberLowPriceError = if ("member" == goodsData.type && goodsData.extra.low != null) (goodsData.extra.low!! > (goodsData.market_price ?: 0)) else false
        val memberMiddlePriceError = if ("member" == goodsData.type && goodsData.extra.middle != null) (goodsData.extra.middle!! > (goodsData.market_price ?: 0)) else false
        if (memberLowPriceError || memberMiddlePriceError) {
            showSnackWarningMessage(requireContext().getString(R.string.member_price_low_market_price))
        } else {
            EditGoodsDetailActivity.start(requireContext(), goodsData, photos, contentPhotos)
        }

    }

    /**
     * Joins the remote areas with commas, for example ["A", "B"] gives "A,B". A null or empty list
     * shows the no-limit text. The right text view is disabled.
     */
    fun updateLimitText(buy_limit_days:Int, buy_limit_qty:Int, order_min_qty:Int, remote_areas:List<String>?) {
        getGoodsLimitTip(requireContext(), order_min_qty, buy_limit_days, buy_limit_qty)
        var address=""
        if(remote_areas!=null&&remote_areas.isNotEmpty()){
            for (area in remote_areas){
                address="$address$area,"
            }
            address=address.substring(0,address.length-1)
        }
        if (TextUtils.isEmpty(address)) address=getString(R.string.goods_buy_no_limit)
        bt_limit_address.setRightText(address)
        bt_limit_address.combinedButtonRightTextView.isEnabled=false
    }

    /**
     * Shows a message for the first failing check only (title, media, category, then price and/or
     * score by policy) and returns false. It returns true only when every check for the policy
     * passes; an unknown policy returns false with no message.
     */
    fun validateGoodsInput(): Boolean {
        // One entry or fewer is just the placeholder. In edit mode the server media in
        // goodsData.netPhotos also counts.
        val photosEmpty = photos.isEmpty() || photos.size <= 1
        val emptyPhotos = if (isEdit()) (photosEmpty && (goodsData.netPhotos == null || goodsData.netPhotos.isEmpty())) else photosEmpty
        val titleError = TextUtils.isEmpty(goodsData.title)
        val priceError = goodsData.price == null
        val scoreError = goodsData.score == null
        val marketPriceError = goodsData.market_price == null
        // A category id of 0 counts as not chosen, the same as null.
        val emptyCategory= if (goodsData.category_id==null) true else goodsData.category_id==0
        when (TSUerPerMissonUtil.getInstance().goodsPricePolicy) {
            "both" -> {
                when {
                    titleError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_title))
                    emptyPhotos -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_pic))
                    emptyCategory -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_category))
                    priceError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_price))
                    scoreError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_score_format, mPresenter.goldName))
                    else -> return true
                }
            }
            "price" -> {
                when {
                    titleError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_title))
                    emptyPhotos -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_pic))
                    emptyCategory -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_category))
                    priceError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_price))
                    else -> return true
                }
            }
            "score" -> {
                when {
                    titleError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_title))
                    emptyPhotos -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_pic))
                    emptyCategory -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_category))
                    scoreError -> showSnackErrorMessage(getString(R.string.goods_tip_pz_input_goods_score_format, mPresenter.goldName))
                    else -> return true
                }
            }
        }
        return false
    }

    /**
     * The free-freight tag looks selected exactly when the freight is 0 fen.
     */
    fun updateFreightStyle() {
        tv_free_frienght.setBackgroundResource(if (goodsData.freight == 0) R.drawable.shape_goods_categories_choosed else R.drawable.shape_goods_categories_unchoose)
        tv_free_frienght.setTextColor(getColor(if (goodsData.freight == 0) R.color.themeColor else R.color.colorW3))
    }


    /**
     * Also styles the member/score type tags, not only categories.
     */
    fun setCategoryTagStyle(textView: TextView, checked: Boolean) {
        textView.setBackgroundResource(if (checked) R.drawable.shape_goods_categories_choosed else R.drawable.shape_goods_categories_unchoose)
        textView.setTextColor(ContextCompat.getColor(requireContext(), if (checked) R.color.themeColor else R.color.colorW3))
    }

    /**
     * Only OK results are handled; a cancelled screen leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Results with code 1000 go to the photo selector, which reports back through
                // getPhotoSuccess or getPhotoFailure.
                1000 -> photoSelector?.onActivityResult(requestCode, resultCode, data)
                REQUEST_CODE_BRAND -> {
                    if (data!=null){
                        brand=data.getParcelableExtra("bundle_edit_goods_brand_data")
                        updateBrandButton()
                    }
                }
                // Replaces goodsData completely and, when provided, the grid photos. The content
                // photos are replaced as well.
                1006 -> {
                    if (data != null) {
                        goodsData =
                            data.extras!!.getSerializable("bundle_send_goods_data") as SendGoodsDataBean
                        val localPhotosBeen =
                            data.extras?.getSerializable("bundle_send_goods_selected_local_photos") as? ArrayList<ImageBean>

                        if (localPhotosBeen != null) {
                            photos.clear()
                            photos.addAll(localPhotosBeen)
                        }
                        contentPhotos =
                            data.extras!!.getSerializable("bundle_send_goods_content_selected_local_photos") as ArrayList<ImageBean>

                        photoAdapter?.notifyDataSetChanged()
                    }
                }
                // The limit page's edited copy replaces goodsData, and null limits are shown as 0
                // in the summary.
                1010 -> {
                    if (data != null) {
                        val returnedGoodsData = data.getParcelableExtra<SendGoodsDataBean>("bundle_goods_bean_data")
                        if (returnedGoodsData != null) {
                            goodsData = returnedGoodsData
                            updateLimitText(
                                goodsData.buy_limit_days?: 0,
                                goodsData.buy_limit_qty?: 0,
                                goodsData.order_min_qty?: 0,
                                goodsData.remote_areas
                            )
                        }
                    }
                }
                // Removes the first video in the grid and adds a placeholder again if there is now
                // room.
                1999 -> {
                    for (i in photos.indices) {
                        if (photos[i].isVideo) {
                            photos.removeAt(i)
                            break
                        }
                    }

                    if (isPhotoListComplete()) {
                        addPlaceHolder()
                    }
                    photoAdapter?.notifyDataSetChanged()
                }
                // Adds the returned video at index 0 and, past the cap, drops the first empty
                // placeholder, the same as the recorded-video event handler.
                9998 -> {
                    if (data != null) {
                        val videoInfo =
                            data.extras!!.getSerializable("video_info") as VideoInfo
                        val item = ImageBean()
                        item.imgUrl = videoInfo.getPath()
                        item.isVideo = true
                        photos.add(0, item)
                        if (photos.size > MAX_PHOTO_COUNT) {
                            for (i in photos.indices) {
                                if (photos[i].imgUrl.isNullOrEmpty() && photos[i].url.isNullOrEmpty()) {
                                    photos.removeAt(i)
                                    break
                                }
                            }
                        }
                        photoAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
