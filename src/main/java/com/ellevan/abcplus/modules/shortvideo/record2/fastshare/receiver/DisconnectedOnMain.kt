/*
 * Handles a lost connection by clearing the owner and data-channel flags. It then either keeps the
 * receiver waiting or returns it to the unconnected state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class DisconnectedOnMain(private val activity: FileReceiverActivity) : Runnable {
    override fun run() {
        activity.groupOwner = false
        activity.dataChannelConnected = false
        // A formed group survives the disconnect, and the status and hint wording follows
        // localHotspotMode. The early return skips resetQrState, so the QR state is kept.
        if (activity.groupFormed) {
            activity.appendLog("连接已断开，保持接收端等待状态")
            activity.statusView.text = if (activity.localHotspotMode) "热点接收通道已创建\n等待发送端连接" else "接收通道已创建\n等待发送端连接"
            activity.updateHintText(
                if (activity.localHotspotMode) "局域网接收端仍在等待，发送端可重新搜索连接。" else "接收端已就绪，等待发送端重新连接。"
            )
            activity.updateIphoneButtonVisibility()
            return
        }

        // With no group left, the initial prompt is shown and the QR state is cleared.
        activity.appendLog("连接已断开")
        activity.statusView.text = "未创建连接\n点击创建连接开始接收"
        activity.updateHintText("点击“创建连接”开始准备接收通道。")
        activity.resetQrState()
    }
}
