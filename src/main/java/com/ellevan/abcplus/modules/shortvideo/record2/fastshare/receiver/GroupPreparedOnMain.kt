/*
 * Puts the activity into the prepared-and-waiting state once a receiving group is set up. It then
 * refreshes the address, hint, iPhone button and any pending QR code.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class GroupPreparedOnMain(private val activity: FileReceiverActivity) : Runnable {
    override fun run() {
        activity.connecting = false
        activity.groupFormed = true
        // The group is formed but this device is neither owner nor connected, which is the same
        // state DisconnectedOnMain keeps when a group remains.
        activity.groupOwner = false
        activity.dataChannelConnected = false
        activity.appendLog("接收连接创建成功")
        // Hotspot mode picks the local-network wording. Otherwise the hint tells Android senders
        // to search this device name and iPhone senders to use the QR button.
        activity.statusView.text = if (activity.localHotspotMode) "热点接收通道已创建\n等待发送端连接" else "接收通道已创建\n等待发送端连接"
        activity.updateAddressTextView()
        activity.updateHintText(
            if (activity.localHotspotMode) {
                "接收端已就绪。让发送端连接同一 Wi-Fi 或本机热点，然后搜索：${activity.getLocalDeviceName()}。"
            } else {
                "接收端已就绪。安卓发送端请搜索设备：${activity.getLocalDeviceName()}；如果对方是 iPhone，点击“对方是 iPhone”生成二维码。"
            }
        )
        activity.updateIphoneButtonVisibility()
        // This runs last, after the flags and views above are updated.
        activity.showQrIfPending()
    }
}
