/*
 * Shows a product's still images in a banner that does not loop or autoplay, and opens a
 * full-screen image list when one is tapped. newInstance puts the GoodsBean into the arguments.
 * initData reads it back, keeps its media list, starts the banner empty through initBanner, then
 * fills it with the URL and product title of each entry that has an image and no video.
 * openImagePreview builds the viewer's entries with the same filter and keeps the banner's page
 * and the viewer's source view in step as the user swipes in the viewer.
 */
package com.ellevan.abcplus.modules.shop.goods.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.utils.BannerImageLoaderUtil
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.widget.popwindow.TSShowImageListPop
import com.lxj.xpopup.core.ImageViewerPopupView
import com.youth.banner.Banner
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.mvp.i.IBasePresenter

/**
 * 商品详情 banner 页 --- 图片
 */
class GoodsBannerImageFragment : TSFragment<IBasePresenter>() {
    private var goodsBean: GoodsBean? = null
    /**
     * Stays an empty list when the arguments hold no GoodsBean or its photos are null, so the loop
     * in initData then adds nothing.
     */
    private var photos: MutableList<GoodsBean.MediaBean> = ArrayList()

    companion object {
        const val goodsBundleKey = "bundle_data_goods"
        fun newInstance(goodsBean: GoodsBean): GoodsBannerImageFragment {
            val fragment = GoodsBannerImageFragment()
            val bundle = Bundle()
            bundle.putParcelable(goodsBundleKey, goodsBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Called from initData. The non-null assertion throws if view is null or the layout has no
     * item_banner. The banner is started with empty image and title lists, and initData supplies
     * the real lists through update afterwards.
     */
    private fun initBanner() {
        val banner: Banner? = view?.findViewById(R.id.item_banner)
        banner!!.setDelayTime(4000)
        banner.setImageLoader(BannerImageLoaderUtil())
        banner.setImages(ArrayList<String>())
        banner.isNeedLoop(false)
        banner.isDownStopAutoPlay(false)
        banner.isNeedDownStopUpAutoPlay(false)
        // Looping and autoplay are both off, so the banner moves only when the user swipes.
        banner.isAutoPlay(false)
        banner.setBannerTitles(ArrayList())
        // 指示器位置
        banner.setIndicatorGravity(6)
        // 设置banner样式
        banner.setBannerStyle(6)
        // 标题文字大小
        banner.setTitleTextSize(banner.resources.getDimensionPixelSize(R.dimen.size_content))
        banner.start()
        // Each tapped position goes straight to openImagePreview.
        banner.setOnBannerListener { position -> openImagePreview(position) }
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

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_banner
    }

    override fun initView(rootView: View) {}
    override fun initData() {
        if (arguments != null) {
            // Reads the key that newInstance wrote. If arguments are null, nothing in this method
            // runs and the banner is never set up.
            goodsBean = requireArguments().getParcelable(goodsBundleKey)
            if (goodsBean != null) {
                if (goodsBean!!.photos != null) {
                    photos = goodsBean!!.getPhotos()
                }
            }
            // banner
            initBanner()
            val images: MutableList<String> = ArrayList()
            val titles: MutableList<String> = ArrayList()
            for (bean in photos) {
                // Entries with a video are skipped. images and titles grow together, so every page
                // is titled with the product title. goodsBean!! cannot fail here, because photos
                // only holds items when goodsBean was non-null.
                if (bean.image != null && bean.video == null) {
                    images.add(bean.image.url)
                    titles.add(goodsBean!!.title)
                }
            }
            // Example: three images give a limit of 2, so two pages on either side of the current
            // one are kept.
            view?.findViewById<Banner>(R.id.item_banner)!!.setOffscreenPageLimit(images.size - 1)
            view?.findViewById<Banner>(R.id.item_banner)!!.update(images, titles)
        }
    }

    fun onEmptyHook() {}

    /**
     * 打开大图页面
     *
     * @param position banner 中点击的位置
     */
    fun openImagePreview(position: Int) {
        // Builds the entries from goodsBean.photos, not the photos field, using the same
        // image-and-no-video filter as the banner.
        val imgs: MutableList<ImageListPopBean> = ArrayList()
        for (bean in goodsBean!!.photos) {
            if (bean.video == null && bean.image != null) {
                val url: String
                // Falls back to imgUrl when url is null or empty.
                url = if (TextUtils.isEmpty(bean.image.url)) bean.image.imgUrl else bean.image.url
                val uri = bean.image.uri
                val glideUrl = bean.image.glideUrl
                // The long, GIF and large-image flags come from ImageUtils, computed from the
                // image's stored dimension and mime.
                val longImages: Boolean = ImageUtils.isLongImage(bean.image.dimension.height, bean.image.dimension.width)
                val gif: Boolean = ImageUtils.imageIsGif(bean.image.mime)
                val bigImages: Boolean = ImageUtils.isBigLargeImage(bean.image.dimension.width, bean.image.dimension.height)
                val imageListPopBean = ImageListPopBean(url, uri, glideUrl, longImages, gif, bigImages)
                imgs.add(imageListPopBean)
            }
        }
        // Example: with 4 photos, position 5 maps to child 1. The divisor is the count of all
        // photos, videos included.
        val index: Int = position % goodsBean!!.photos.size
        val imageView = view?.findViewById<Banner>(R.id.item_banner)!!.viewPager.getChildAt(index) as ImageView
        // The viewer opens at position. Each time it reports a new index reality, the callback
        // reduces that index the same way, moves the banner there without animation, and gives the
        // viewer that page's ImageView as its source view.
        TSShowImageListPop.showLargeImageList(requireContext(), imgs, imageView, position) { currentPop: ImageViewerPopupView, reality: Int ->
            val currentIndex: Int = reality % goodsBean!!.photos.size
            view?.findViewById<Banner>(R.id.item_banner)!!.viewPager.setCurrentItem(currentIndex, false)
            currentPop.updateSrcView(view?.findViewById<Banner>(R.id.item_banner)!!.viewPager.getChildAt(currentIndex) as ImageView)
        }
    }
}
