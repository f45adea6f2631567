/*
 * Shows a goods detail page by reading a GoodsBean from the fragment arguments, showing its
 * optional top and bottom texts, and listing its content images scaled to screen width. After that
 * it reads adverts from the local DAO on an IO thread and fills a second list on the main thread.
 * The injected DAO must be set in initView before initData runs. updateGoods relies on the views
 * and imageAdapter that initData creates, and onDestroy drops the pending advert subscription.
 */
package com.ellevan.abcplus.modules.shop.goods.detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.AllAdverListBean
import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_goods_detail.*
import rx.Emitter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 *
 * @describe 商品详情
 *
 */
class GoodsDetailFragment : TSFragment<IBasePresenter>() {


    /**
     * 商品对象
     */
    private var goodsBean: GoodsBean? = null

    /**
     * Created in initData; updateGoods dereferences it with !!, so it requires initData to have
     * run first.
     */
    private var imageAdapter: CommonAdapter<ImageBean>? = null

    private var advertAdapter: CommonAdapter<RealAdvertListBean>? = null

    /**
     * Backing list shared with imageAdapter and filled in place, so notifyDataSetChanged picks up
     * new contents without a new adapter.
     */
    private val contentImages = mutableListOf<ImageBean>()

    /**
     * Holds the advert load so onDestroy can unsubscribe it.
     */
    private var subscription: Subscription? = null


    /**
     * Filled by the component inject call in initView; loadAdverts reads it, so injection must
     * happen first.
     */
    @Inject
    lateinit var allAdvertDao: AllAdvertListBeanGreenDaoImpl


    companion object {

        const val BUNDLE_DATA_GOODS = "bundle_data_goods"

        /**
         * Stores the goods as a Parcelable under BUNDLE_DATA_GOODS, which initData reads back.
         */
        fun newInstance(goodsBean: GoodsBean): GoodsDetailFragment {
            val fragment = GoodsDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_DATA_GOODS, goodsBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun loadAdverts(){
        // Emits the DAO result once and completes; with LATEST backpressure only the newest value
        // is kept if the subscriber lags.
        subscription = Observable.create({ emitter: Emitter<AllAdverListBean> ->
            emitter.onNext(allAdvertDao.getGoodsDetailAdvert())
            emitter.onCompleted()
        }, Emitter.BackpressureMode.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<AllAdverListBean>() {
                override fun onSuccess(allMallAdvert: AllAdverListBean?) {
                    // When the result or its advert list is null, the advert list gets no layout
                    // manager or adapter and stays empty.
                    if (allMallAdvert != null && allMallAdvert.mRealAdvertListBeen != null) {
                        rv_goods_detial_advert.layoutManager = LinearLayoutManager(context)
                        rv_goods_detial_advert.addItemDecoration(LinearDecoration(0, 0, 0, 0))
                        advertAdapter = object : CommonAdapter<RealAdvertListBean>(context, R.layout.item_goods_detail_advert, allMallAdvert.mRealAdvertListBeen) {
                            override fun convert(holder: ViewHolder, realAdvertListBean: RealAdvertListBean, position: Int) {
                                val image = holder.getView<ImageView>(R.id.iv_image)
                                // When base64Image is null or empty the image URL is loaded;
                                // otherwise the base64 string is passed to Glide.
                                if (realAdvertListBean.advertFormat.image.base64Image.isNullOrEmpty())

                                    Glide.with(requireContext()).load(realAdvertListBean.advertFormat.image.image).into(object : CustomViewTarget<ImageView, Drawable>(image) {
                                        override fun onResourceCleared(placeholder: Drawable?) {

                                        }

                                        override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                            // The loaded drawable is set as the view background,
                                            // not its image source.
                                            image.background = resource
                                        }

                                        override fun onLoadFailed(errorDrawable: Drawable?) {

                                        }
                                    })
                                else
                                    Glide.with(requireContext()).load(realAdvertListBean.advertFormat.image.base64Image).into(object : CustomViewTarget<ImageView, Drawable>(image) {
                                        override fun onResourceCleared(placeholder: Drawable?) {

                                        }

                                        override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                            image.background = resource
                                        }

                                        override fun onLoadFailed(errorDrawable: Drawable?) {

                                        }
                                    })



                                // throttleFirst keeps only the first tap in each one-second
                                // window, so repeated taps do not open the advert twice.
                                RxView.clicks(image).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                                    val advertStr = realAdvertListBean.advertFormat.image.link
                                    // Adverts without a link ignore taps.
                                    if (advertStr.isNullOrEmpty()) {
                                        return@subscribe
                                    }
                                    RealAdvertListBean.handleAdervtClick(mActivity, advertStr, realAdvertListBean.title)
                                }

                            }

                        }
                        rv_goods_detial_advert.adapter = advertAdapter
                    }
                }
            })
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_detail
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setLeftImg(): Int {
        return 0
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun initView(rootView: View) {
        // Injection here fills allAdvertDao before initData calls loadAdverts.
        AppApplication.AppComponentHolder.getComponent().inject(this)

    }

    override fun initData() {
        // Without arguments goodsBean stays null, and the !! dereferences below require it to be
        // set.
        if (arguments != null) {
            goodsBean = requireArguments().getParcelable(BUNDLE_DATA_GOODS)
            goodsBean?.content_images?.let {
                contentImages.addAll(it)
            }
        }

        // The text views are only made visible here when the text is non-empty; otherwise they
        // keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(goodsBean!!.top_text)) {
            tv_goods_top_des.visibility = View.VISIBLE
            tv_goods_top_des.text = goodsBean!!.top_text
        }

        if (!TextUtils.isEmpty(goodsBean!!.bottom_text)) {
            tv_goods_bottom_des.visibility = View.VISIBLE
            tv_goods_bottom_des.text = goodsBean!!.bottom_text
        }

        rv_goods_detial_pic.layoutManager = LinearLayoutManager(context)
        rv_goods_detial_pic.addItemDecoration(LinearDecoration(0, 0, 0, 0))

        val screenWidth = DeviceUtils.getScreenWidth(requireContext())
        imageAdapter = object : CommonAdapter<ImageBean>(context, R.layout.item_goods_detail_imags, contentImages) {
            override fun convert(holder: ViewHolder, imageBean: ImageBean, position: Int) {

                val imageView = holder.getView<View>(R.id.iv_image)
                val params = imageView.layoutParams
                params.width = screenWidth
                // Height keeps the image aspect ratio in integer math. For example, a 750 by 1500
                // image on a 1080 wide screen gives 1500 * 1080 / 750 = 2160. A zero
                // dimension.width throws on division.
                params.height = imageBean.dimension.height * screenWidth / imageBean.dimension.width

                val image = holder.getView<ImageView>(R.id.iv_image)
                // DiskCacheStrategy.ALL caches both source and transformed images; white fills the
                // view while loading and on failure.
                Glide.with(image.context).load(imageBean.url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.white).error(R.color.white).into(image)
            }
        }
        rv_goods_detial_pic.adapter = imageAdapter
        // Adverts load last, after the image list is bound.
        loadAdverts()
    }

    /**
     * 更新商品对象并刷新详情
     */
    fun updateGoods(goodsBean: GoodsBean) {
        // Unlike initData, empty texts here are set to GONE so text from the previous goods does
        // not stay visible.
        this.goodsBean = goodsBean
        if (!TextUtils.isEmpty(this.goodsBean!!.top_text)) {
            tv_goods_top_des.visibility = View.VISIBLE
            tv_goods_top_des.text = this.goodsBean!!.top_text
        } else {
            tv_goods_top_des.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(this.goodsBean!!.bottom_text)) {
            tv_goods_bottom_des.visibility = View.VISIBLE
            tv_goods_bottom_des.text = this.goodsBean!!.bottom_text
        } else {
            tv_goods_bottom_des.visibility = View.GONE
        }

        // Clears and refills the same list instance the adapter holds; null content_images leaves
        // the list empty.
        contentImages.clear()
        if (this.goodsBean!!.content_images != null) {
            contentImages.addAll(this.goodsBean!!.content_images)
        }
        // Needs imageAdapter from initData; before that the !! fails.
        imageAdapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Unsubscribing stops a still-running DAO read from touching the destroyed views.
        subscription?.let {
            if (!it.isUnsubscribed)
                subscription?.unsubscribe()
        }
        super.onDestroy()
    }
}
