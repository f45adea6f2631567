/*
 * Holds one image entry as a string url, an optional Uri or GlideUrl, and flags marking it as a
 * long image, a GIF or a large image.
 */
package com.ellevan.abcplus.data.beans.image_list

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl

/**
 * Only url is required; the Uri and GlideUrl default to null and every flag defaults to false.
 */
class ImageListPopBean(var url: String,
                       var uri: Uri? = null,
                       var glidUrl: GlideUrl? = null,
                       // 是否是长图
                       var isLongImage:Boolean = false,
                       // 是否gif
                       var isGif:Boolean = false,
                       // 是否是 大图
                       var isBigLargeImage: Boolean = false)
