/*
 * Callback that puts each received bitmap into the held ImageView, passing a null bitmap through
 * as is.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.graphics.Bitmap
import android.widget.ImageView

internal class ThumbnailSetter(
    private val imageView: ImageView
) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) = showThumbnail(bitmap)

    private fun showThumbnail(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }
}
