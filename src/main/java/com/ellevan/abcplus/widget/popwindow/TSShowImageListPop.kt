/*
 * Shows a full-screen, swipeable image viewer popup built on XPopup's ImageViewerPopupView. Each
 * page is either a tiled BigImageView or a zoomable PhotoView, chosen from the item in urls, which
 * may be a plain value or an ImageListPopBean whose flags also decide whether an origin-photo
 * button is offered. On each page change a background Glide cache lookup decides whether that
 * button shows. Tapping it reloads the full image, while ProgressInterceptor writes percentages
 * into the button text. The companion entry points configure and show the popup, and
 * ImageListLoader shows glidUrl first and switches to url once url is found in the cache.
 */
package com.ellevan.abcplus.widget.popwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean
import com.github.piasy.biv.view.BigImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.lxj.xpopup.photoview.PhotoView
import com.evratix.baseproject.impl.imageloader.glide.progress1.ProgressInterceptor
import com.evratix.baseproject.widget.indicator_expand.ScaleCircleNavigator
import com.evratix.common.utils.DeviceUtils
import java.io.File
import me.iwf.photopicker.utils.MediaStoreHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TSShowImageListPop(context: Context) : ImageViewerPopupView(context) {

    /**
     * Holds the pending cache-check subscription. It is cancelled before a new check starts, when
     * a page needs no check, and on dismiss, so a late result cannot change the button for the
     * wrong page.
     */
    private var mOrignSub: Subscription? = null
    /**
     * Holds the save/cancel bottom list from the last long press, so onDismiss can close it if it
     * is still showing.
     */
    private var mSavePop: BasePopupView? = null
    /**
     * Holds the key of the last progress listener registered by loadOriginImage, so onDismiss can
     * remove it if the load never finished.
     */
    private var mProgressKey: String? = null
    override fun getImplLayoutId(): Int {
        return R.layout.pop_view_image_list_cover
    }

    /**
     * With isInfinite the adapter position wraps modulo the list size, for example size 3 and
     * position 7 give index 1. Only beans flagged isBigLargeImage get a BigImageView; every other
     * item, plain strings included, gets a PhotoView.
     */
    override fun getInstantateItemView(container: ViewGroup, position: Int): Any {
        return if (urls[if (isInfinite) position % urls.size else position] is ImageListPopBean && (urls[if (isInfinite) position % urls.size else position] as ImageListPopBean).isBigLargeImage) {
            initBigLargeView(container, position)
        } else {
            initPhotoView(container, position)
        }
    }

    /**
     * Builds one dot per url. A tapped dot moves the pager to that page, and ViewPagerHelper.bind
     * keeps the selected dot in step with swipes.
     */
    private fun addCircleNavigator() {
        val circleNavigator = ScaleCircleNavigator(context)
        circleNavigator.setCircleCount(urls.size)
        circleNavigator.setMaxRadius(UIUtil.dip2px(context, 3.5))
        circleNavigator.setMinRadius(UIUtil.dip2px(context, 3.2))
        circleNavigator.setCircleSpacing(UIUtil.dip2px(context, 8.0))
        circleNavigator.setNormalCircleColor(Color.parseColor("#66EEEEEE"))
        circleNavigator.setSelectedCircleColor(Color.parseColor("#E6ffffff"))
        circleNavigator.setFollowTouch(false)
        circleNavigator.setCircleClickListener { index ->
            pager.currentItem = index
        }
        findViewById<MagicIndicator>(R.id.indicator)!!.navigator = circleNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator)!!, pager)

    }

    override fun onCreate() {
        super.onCreate()
        // The base class's text indicator is hidden because the dot navigator takes its place.
        tv_pager_indicator.visibility = View.GONE
        bgColor = Color.BLACK
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(pagePosition: Int) {
                // Restores the default label because loadOriginImage may have left a percentage, a
                // failure text or the completed text on the button.
                findViewById<TextView>(R.id.originPhoto)!!.setText(R.string.see_origin_photo)
                val item = urls[if (isInfinite) pagePosition % urls.size else pagePosition]
                // Strings, long images and gifs never offer the origin button, and any pending
                // check is cancelled so it cannot show the button again.
                if (item is String || (item is ImageListPopBean && (item.isLongImage || item.isGif))) {
                    mOrignSub?.unsubscribe()
                    findViewById<TextView>(R.id.originPhoto)!!.visibility = View.GONE
                } else {
                    checkCurrentImageIsOrigin(pagePosition)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Dots are added only for more than one image. The explicit onPageSelected call makes the
        // starting dot match the opening page.
        if (urls != null && urls.size > 1 && isShowIndicator) {
            addCircleNavigator()
            findViewById<MagicIndicator>(R.id.indicator)!!.onPageSelected(position)
        }
        // Acts only when the current page view is an ImageView, so BigImageView pages are ignored.
        // A bean contributes its url; any other item is passed as it is.
        findViewById<TextView>(R.id.originPhoto)!!.setOnClickListener {
            val currentView = getmCurrentView()
            if (currentView is ImageView) {
                loadOriginImage(
                    currentView, if (urls[position] is ImageListPopBean) (urls[position] as ImageListPopBean).url
                    else urls[position]
                )
            }

        }
        // Applies to the opening page the same visibility rule that onPageSelected applies to
        // later pages.
        if ((urls[position] is ImageListPopBean && ((urls[position] as ImageListPopBean)).isLongImage) ||
            (urls[position] is ImageListPopBean && ((urls[position] as ImageListPopBean)).isGif)
        ) {
            findViewById<TextView>(R.id.originPhoto)!!.visibility = View.GONE
        } else if (urls[position] is String) {
            findViewById<TextView>(R.id.originPhoto)!!.visibility = View.GONE
        } else {
            checkCurrentImageIsOrigin(position)
        }
    }

    /**
     * Any earlier check is cancelled first. On the IO scheduler, Glide is asked for the file with
     * onlyRetrieveFromCache, using the bean's uri and falling back to its url. A cache miss throws
     * and becomes null, so a miss emits false. On the main thread, true hides the button and false
     * shows it. The index is used without the isInfinite wrap.
     */
    private fun checkCurrentImageIsOrigin(position: Int) {
        mOrignSub?.let {
            if (!it.isUnsubscribed) mOrignSub?.unsubscribe()
        }
        mOrignSub = Observable.create<Boolean>({
            val file: File? = try {
                Glide.with(context).downloadOnly().load(
                    if (urls[position] is ImageListPopBean) (urls[position] as ImageListPopBean).uri
                        ?: (urls[position] as ImageListPopBean).url else urls[position]
                ).apply(
                    RequestOptions().onlyRetrieveFromCache(true)
                ).submit().get()
            } catch (e: Exception) {
                null
            }
            it.onNext(file != null)
            it.onCompleted()
        }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : Subscriber<Any?>() {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onNext(o: Any?) {
                findViewById<TextView>(R.id.originPhoto)!!.visibility =
                    if (o as Boolean) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Must only be called for ImageListPopBean items, because both fields are read through an
     * unchecked cast. The snapshot view stays visible while the file downloads and is hidden once
     * BigImageView is given the local file.
     */
    @SuppressLint("CheckResult")
    private fun initBigLargeView(
        container: ViewGroup,
        position: Int,
    ): View {
        val url: String? = (urls[if (isInfinite) position % urls.size else position] as ImageListPopBean).url
        val large: Uri? = (urls[if (isInfinite) position % urls.size else position] as ImageListPopBean).uri
        val bigImageView = BigImageView(container.context)
        val bar: ProgressBar = LayoutInflater.from(container.context)
            .inflate(R.layout.largge_image_progress_pie_indicator, bigImageView, false) as ProgressBar
        bigImageView.addView(bar)
        snapshotView?.let { it.visibility = View.VISIBLE }
        // uri is preferred over url when present.
        Glide.with(container.context).downloadOnly().load(large ?: url)
            .into(object : SimpleTarget<File?>() {
                override fun onResourceReady(resource: File, transition: Transition<in File?>?) {
                    snapshotView?.let {
                        it.visibility = View.INVISIBLE
                    }
                    bigImageView.showImage(Uri.fromFile(resource))
                }
            })
        // The view must be added to the container and also returned, as the pager adapter expects.
        container.addView(bigImageView)
        //点击监听
        bigImageView.setOnClickListener {
            dismiss()
        }
        //长按监听
        bigImageView.setOnLongClickListener {
            onImageLongClicked(position)
        }
        return bigImageView
    }

    /**
     * Loading is left to imageLoader, which showLargeImageList sets to an ImageListLoader. With no
     * loader the page stays empty.
     */
    private fun initPhotoView(container: ViewGroup, position: Int): View {
        val photoView = PhotoView(container.context)
        //设置图片加载器加载图片
        if (imageLoader != null) {
            imageLoader.loadImage(
                position,
                urls[if (isInfinite) position % urls.size else position],
                photoView,
                snapshotView
            )
        }
        //设置photoview的监听
        photoView.setOnMatrixChangeListener { rect-> //同步PhotoView和SnapshotView的变换
            if (snapshotView != null) {
                // Copies the PhotoView's zoom and pan matrix onto the snapshot view so the two
                // stay aligned during gestures.
                val suppMatrix = Matrix()
                photoView.getSuppMatrix(suppMatrix)
                snapshotView.setSuppMatrix(suppMatrix)
            }
        }
        container.addView(photoView)

        //点击监听
        photoView.setOnClickListener {
            dismiss()
        }
        //长按监听
        photoView.setOnLongClickListener {
            onImageLongClicked(position)
        }
        return photoView
    }

     /**
      * Disables the button to block repeated taps. The current page index is recorded so progress
      * and result text are written only while that page is still shown.
      */
     fun loadOriginImage(imageView: ImageView, url: Any) {
         val originPhoto = findViewById<TextView>(R.id.originPhoto)!!
        originPhoto.isEnabled = false
        val loadPosition = pager.currentItem
        mProgressKey = url.toString()
        // The listener is keyed by url.toString(), the same key used to remove it on success,
        // failure or dismiss. Updates are posted to the view so the text is changed on the UI
        // thread.
        ProgressInterceptor.addListener(url.toString()) { percentage ->
            findViewById<TextView>(R.id.originPhoto)!!
                ?.post { if (pager.currentItem == loadPosition) findViewById<TextView>(R.id.originPhoto)!!.text = "$percentage%" }
        }
        // The current drawable serves as both placeholder and error image, so the existing picture
        // stays visible during the load and after a failure. dontAnimate avoids a crossfade when
        // the full image replaces it.
        Glide.with(imageView.context).load(url)
            .apply(
                RequestOptions().placeholder(imageView.drawable).error(imageView.drawable)
                    .dontAnimate()
            )
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<TextView>(R.id.originPhoto)!!.isEnabled = true
                    if (pager.currentItem == loadPosition) findViewById<TextView>(R.id.originPhoto)!!.setText(R.string.see_origin_photos_failure)
                    ProgressInterceptor.removeListener(url.toString())
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<TextView>(R.id.originPhoto)!!.isEnabled = true
                    if (pager.currentItem == loadPosition) findViewById<TextView>(R.id.originPhoto)!!.setText(R.string.completed)
                    ProgressInterceptor.removeListener(url.toString())
                    // Hides the button 50 ms later, and only if the view then holds a drawable and
                    // its page is still shown. Otherwise the completed label stays visible.
                    findViewById<TextView>(R.id.originPhoto)!!.postDelayed({
                        if (imageView.drawable != null && pager.currentItem == loadPosition) {
                            findViewById<TextView>(R.id.originPhoto)!!.visibility = View.GONE
                        }
                    }, 50L)
                    // Returning false lets Glide put the loaded drawable into imageView.
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Releases what this popup started: it closes the save menu, cancels the cache check and
     * removes the last progress listener.
     */
    override fun onDismiss() {
        super.onDismiss()
        if (mSavePop != null && mSavePop!!.isShow) {
            mSavePop?.dismiss()
        }
        if (mOrignSub != null && !mOrignSub?.isUnsubscribed!!) {
            mOrignSub?.unsubscribe()
        }
        mProgressKey?.let { ProgressInterceptor.removeListener(it) }

    }

    /**
     * The lambda's position is the tapped menu row, not the image position. Row 0 calls the base
     * class save(), and row 1 closes the menu. The list has an empty title and is destroyed on
     * dismiss. Returning true consumes the long press.
     */
    override fun onImageLongClicked(position: Int): Boolean {
        mSavePop = XPopup.Builder(context).hasShadowBg(java.lang.Boolean.FALSE)
            .isDestroyOnDismiss(true)
            .asBottomList(
                "",
                arrayOf(
                    context.getString(R.string.save_to_photo),
                    context.getString(R.string.cancel)
                )
            ) { position, s ->
                when (position) {
                    0 -> {
                        save()
                    }

                    1 -> {
                        mSavePop?.dismiss()
                    }
                }
            }.show()
        return true
    }

    companion object {
        /**
         * isInfinite is off, so adapter positions equal list indices. The base save button is
         * hidden because saving is offered through the long-press menu. The popup returned is
         * already shown.
         */
        fun showLargeImageList(
            context: Context,
            imageUrls: List<Any>,
            srcView: ImageView,
            position: Int,
            l: OnSrcViewUpdateListener? = null
        ): BasePopupView {
            val imagePop = TSShowImageListPop(context)
            imagePop.setImageUrls(imageUrls)
            imagePop.setSrcView(srcView, position)
            imagePop.setXPopupImageLoader(ImageListLoader())
            imagePop.isShowIndicator = true
            imagePop.isInfinite = false
            imagePop.isShowPlaceholder = false
            imagePop.isShowSaveBtn = false
            imagePop.setSrcViewUpdateListener(l)
            return XPopup.Builder(context).asCustom(imagePop).show()
        }

        fun showOneImage(
            context: Context,
            url: Any,
            srcView: ImageView
        ): BasePopupView {
            // Wraps a single item in a list, so no dot indicator is added.
            return showLargeImageList(context, listOf(url), srcView, 0, null)
        }

        /**
         * On Android Q a path starting with /storage is converted to a content Uri through
         * MediaStoreHelper, and any other value is passed to Glide unchanged. Both listener
         * methods return false, so Glide's default success and error handling applies. The error
         * case shows shape_default_image.
         */
        public fun loadImage(imageView: ImageView, url: Any, snapshotView: PhotoView?) {
            // On Android Q local storage paths must be loaded through a content uri
            val isExitOrig = DeviceUtils.isAndroidQ && url.toString().startsWith("/storage")
            Glide.with(imageView.context).load(
                if (isExitOrig) MediaStoreHelper.getImageContentUri(
                    imageView.context, url.toString()
                ) else url
            ).apply(
                RequestOptions().placeholder(
                    imageView.drawable
                ).error(R.drawable.shape_default_image)
            ).listener(
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                }
            ).into(
                imageView
            )
        }
    }

    class ImageListLoader : XPopupImageLoader {
        /**
         * Blocks on submit().get(), so it must be called off the main thread. A bean is mapped to
         * its url, and any failure prints the trace and returns null.
         */
        override fun getImageFile(context: Context, uri: Any): File? {
            return try {
                Glide.with(context).downloadOnly().load(
                    if (uri is ImageListPopBean) uri.url else uri
                ).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun loadImage(position: Int, url: Any, imageView: ImageView, snapshotView: PhotoView?) {
            if (url is ImageListPopBean) {
                // Beans without glidUrl, and any gif or long image, load straight from uri,
                // falling back to url.
                if (url.glidUrl == null || url.isGif || url.isLongImage) {
                    loadImage(imageView,url.uri?:url.url,snapshotView)
                }else {
                    // glidUrl is shown at once. A background cache-only lookup for url follows,
                    // and if that file is already cached the view is reloaded with url, while the
                    // current drawable stays as the placeholder.
                    loadImage(imageView,url.glidUrl!!,snapshotView)
                    // Checks in the background whether the original image is already cached
                    Observable.create<Boolean>({
                        val file: File? = try {
                            Glide.with(imageView).downloadOnly().load(url.url).apply(
                                RequestOptions().onlyRetrieveFromCache(true)
                            ).submit().get()
                        } catch (e: Exception) {
                            null
                        }
                        it.onNext(file != null)
                        it.onCompleted()
                    }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onNext(isOrigin: Boolean) {
                                if (isOrigin) {
                                    TSShowImageListPop.loadImage(imageView, url.url, snapshotView)
                                }
                            }
                        })
                }
            } else {
                // A value that is not a bean is loaded as it stands.
                loadImage(imageView, url, snapshotView)
            }
        }
    }

}
