/*
 * Reacts to a connection error and its code. It either falls back to hotspot receiving or resets
 * every connection flag and tells the user.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class ErrorOnMain(
    private val activity: FileReceiverActivity,
    private val message: String,
    private val code: Int
) : Runnable {
    override fun run() {
        // A failure outside hotspot mode with no open channel goes to startHotspotReceiver instead
        // of failing. Once hotspot mode is on or a channel exists, the same error falls through to
        // the full reset.
        if (!activity.localHotspotMode && !activity.dataChannelConnected) {
            activity.appendLog("Wi-Fi Direct 建组失败，自动切换热点局域网模式：$message (code=$code)")
            activity.startHotspotReceiver("Wi-Fi Direct 建组失败")
            return
        }
        // showQrWhenPrepared is cleared along with the connection flags, so a pending QR request
        // is dropped too.
        activity.connecting = false
        activity.groupFormed = false
        activity.groupOwner = false
        activity.dataChannelConnected = false
        activity.showQrWhenPrepared = false
        activity.appendLog("$message (code=$code)")
        activity.statusView.text = "创建失败\n请重试"
        activity.updateHintText("创建连接失败，请点击“重置连接”后再重试。")
        activity.resetQrState()
        // getReasonText turns the numeric code into the toast text, while the log above keeps the
        // raw code.
        activity.showToast("创建连接失败：${activity.getReasonText(code)}")
    }
}
