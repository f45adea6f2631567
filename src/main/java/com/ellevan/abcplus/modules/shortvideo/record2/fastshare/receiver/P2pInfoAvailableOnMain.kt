/*
 * Merges Wi-Fi P2P connection info into the activity's flags. It then updates the views either for
 * a live data channel or for a formed group waiting for a sender.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.net.wifi.p2p.WifiP2pInfo

private class P2pInfoAvailableOnMain(
    private val activity: FileReceiverActivity,
    private val info: WifiP2pInfo
) : Runnable {
    override fun run() {
        activity.appendLog("连接信息：formed=${info.groupFormed}, owner=${info.isGroupOwner}, ip=${info.groupOwnerAddress?.hostAddress}")
        activity.connecting = false
        // This line can only turn groupFormed on, never off. A report of false keeps an earlier
        // true, such as one set by hotspot mode.
        activity.groupFormed = info.groupFormed || activity.groupFormed
        // Owner status needs a formed group, so isGroupOwner true with groupFormed false gives
        // false.
        activity.groupOwner = info.groupFormed && info.isGroupOwner
        // An open data channel takes priority over the group status and returns before the QR
        // step.
        if (activity.dataChannelConnected) {
            activity.statusView.text = "连接已建立\n等待文件传输"
            activity.updateHintText("发送端已连接，选择文件后会自动开始接收。")
            activity.updateIphoneButtonVisibility()
            return
        }

        // If there is neither a channel nor a group, nothing beyond the log line above changes.
        // This branch always uses the Wi-Fi Direct wording.
        if (activity.groupFormed) {
            activity.statusView.text = "接收通道已创建\n等待发送端连接"
            activity.updateAddressTextView()
            activity.updateHintText(
                "接收端已就绪。安卓发送端请搜索设备：${activity.getLocalDeviceName()}；如果对方是 iPhone，点击“对方是 iPhone”生成二维码。"
            )
            activity.updateIphoneButtonVisibility()
            activity.showQrIfPending()
        }
    }
}
