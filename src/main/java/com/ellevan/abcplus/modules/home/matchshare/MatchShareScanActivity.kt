/*
 * Lets the user pick an image through the system content picker, reads a barcode from its pixels
 * with ZXing and opens the share viewer with a code taken from that text. onCreate builds one
 * column with a prompt, a pick button and a button for entering the code by hand. The pick button
 * starts the picker with PICK_IMAGE, and onActivityResult acts only on that request. Every failure
 * on the way (unreadable stream, undecodable image, no barcode, no code in the text) ends in the
 * same toast, and the page stays open.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** 扫一扫:从相册里的二维码图读出分享码,打开集锦;读不出可以改为手动输码。 */
class MatchShareScanActivity : ShareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("扫一扫")
        val column = design.createVerticalRow(
            14f,
            design.createText("选一张带集锦二维码的图片", 16f, design.textPrimaryColor, 700, gravity = Gravity.CENTER),
            design.createPillButton("从相册选图", ShareDesign.colorPrimary, 0xFFFFFFFF.toInt()) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
            },
            design.createTextButton("手动输入分享码") { MatchShareRouter.enterCode(this) },
        )
        column.setPadding(design.toPxInt(24), design.toPxInt(60), design.toPxInt(24), design.toPxInt(24))
        page.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a URI returns silently.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || uri == null) return
        // runCatching turns a stream that cannot be opened into null, and use closes the stream
        // once decodeStream returns.
        val bitmap = runCatching { contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull()
        // A null bitmap, a null decode or a null from extractCode all leave code null, so every
        // case reaches the toast branch.
        val code = bitmap?.let(::decodeQr)?.let(MatchShareCode::extractCode)
        if (code == null) design.showToast("没有识别到集锦二维码") else {
            MatchShareRouter.launchViewer(this, code)
            // The scan page is finished so that backing out of the viewer does not land here
            // again.
            finish()
        }
    }

    companion object {
        /**
         * This request code is matched in onActivityResult to recognise the picker's answer.
         */
        private const val PICK_IMAGE = 41

        /** 读出图里二维码的文字,没有二维码返回 null。 */
        fun decodeQr(bitmap: Bitmap): String? {
            // This takes one Int per pixel, so a 4000×3000 photo needs 12,000,000 ints (about 48
            // MB) at once.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // MultiFormatReader tries every format it supports, not only QR. Its not-found and
            // format exceptions become null through runCatching.
            return runCatching { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
        }
    }
}
