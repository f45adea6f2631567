/*
 * Loads banner images into FilterImageView with Glide, with every image view set to crop. The path
 * variant reports success or failure through the banner's optional ready callback. The other
 * variant turns its string into bytes and reports nothing.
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
import com.evratix.baseproject.widget.imageview.FilterImageView
import com.evratix.common.utils.ConvertUtils
import com.youth.banner.loader.ImageLoader
import com.youth.banner.loader.ImageLoaderInterface

/**
 * Banner loader at the image's own size, cropped to fill, with the default placeholder.
 */
class BannerImageLoaderUtil : ImageLoader() {

    override fun createImageView(context: Context?): FilterImageView {
        val imageView = super.createImageView(context)
        // Crop fills the view's bounds, cutting off the edges of images with a different aspect
        // ratio.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    override fun displayImage(
        context: Context,
        path: Any?,
        imageView: FilterImageView,
        onImageSourceReady: ImageLoaderInterface.OnImageSourceReady?
    ) {
        // The path is loaded by its text form; a null path is passed as empty text rather than
        // null.
        Glide.with(context)
            .load(path?.toString() ?: "")
            .placeholder(R.drawable.shape_default_image)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its usual failure handling on the
                    // target; the callback only receives false.
                    onImageSourceReady?.onImageSourceRead(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the drawable into the view as usual.
                    onImageSourceReady?.onImageSourceRead(true)
                    return false
                }
            })
            .into(imageView)
    }

    override fun displayImage(context: Context, base64: String?, imageView: FilterImageView) {
        // ConvertUtils.file2Bytes turns the string into bytes for Glide. There is no listener, so
        // no ready callback is made.
        Glide.with(context)
            .load(ConvertUtils.file2Bytes(base64))
            .placeholder(R.drawable.shape_default_image)
            .into(imageView)
    }
}
