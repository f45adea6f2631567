/*
 * Loads banner images with Glide into center-cropped FilterImageView instances. Each image is
 * decoded at the banner's fixed width and height, and pic_home_bg is shown when a load fails. The
 * path variant reports success or failure to an optional callback, while the base64 variant
 * reports nothing.
 */
package com.ellevan.abcplus.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ellevan.abcplus.R
import com.youth.banner.loader.ImageLoader
import com.youth.banner.loader.ImageLoaderInterface
import com.evratix.baseproject.widget.imageview.FilterImageView
import com.evratix.common.utils.ConvertUtils

class GoodsHomeBannerImageLoader(
    val bannerWidth: Int,
    val bannerHeight: Int
) : ImageLoader() {

    override fun createImageView(context: Context?): FilterImageView {
        val imageView = super.createImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    override fun displayImage(
        context: Context,
        path: Any?,
        imageView: FilterImageView,
        onImageSourceReady: ImageLoaderInterface.OnImageSourceReady?
    ) {
        // A null path is passed as an empty string rather than as a null model.
        Glide.with(context)
            .load(path?.toString() ?: "")
            .override(bannerWidth, bannerHeight)
            .error(R.drawable.pic_home_bg)
            .listener(
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        onImageSourceReady?.onImageSourceRead(false)
                        // Returning false lets Glide go on to show the error drawable in the view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        onImageSourceReady?.onImageSourceRead(true)
                        // Returning false lets Glide place the drawable into the image view
                        // itself.
                        return false
                    }

                }
            ).into(imageView)
    }

    /**
     * The string is turned into bytes by file2Bytes before loading, and no ready callback is
     * fired.
     */
    override fun displayImage(context: Context, base64: String?, imageView: FilterImageView) {
        Glide.with(context)
            .load(ConvertUtils.file2Bytes(base64))
            .override(bannerWidth, bannerHeight)
            .error(R.drawable.pic_home_bg)
            .into(imageView)
    }


}
