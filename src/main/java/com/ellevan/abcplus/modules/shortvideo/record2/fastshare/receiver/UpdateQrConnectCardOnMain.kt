/*
 * Shows or hides the QR connect card. When disabled it clears the image and address text. When
 * enabled it builds a payload, encodes it as a QR bitmap and lists the addresses beneath it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.graphics.Color
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareQrPayload

private class UpdateQrConnectCardOnMain(
    private val enabled: Boolean,
    private val activity: FileReceiverActivity
) : Runnable {
    override fun run() {
        // Disabling also drops the bitmap and the text, so no stale code or address is left for
        // the next time the card is shown.
        if (!enabled) {
            activity.qrConnectCard.visibility = android.view.View.GONE
            activity.qrImageView.setImageDrawable(null)
            activity.qrAddressView.text = ""
            return
        }

        // buildPayload returns a pair: the first value is the string to encode and the second is
        // the list of addresses to display.
        val info = FastShareQrPayload.buildPayload(activity)
        val payload = info.first
        val addresses = info.second

        // Encoding is synchronous and uses a side of 168 dp converted to pixels for this screen,
        // with a black foreground.
        val bitmap = QRCodeEncoder.syncEncodeQRCode(
            payload,
            BGAQRCodeUtil.dp2px(activity, 168f),
            Color.BLACK
        )

        activity.qrImageView.setImageBitmap(bitmap)
        // On screen the addresses are joined with " / ", while the log uses the default ", "
        // separator.
        activity.qrAddressView.text = addresses.joinToString(" / ")
        activity.qrConnectCard.visibility = android.view.View.VISIBLE
        activity.appendLog(
            "扫码连接二维码已生成：${addresses.joinToString()}"
        )
    }
}
