/*
 * Runnable that handles a Wi-Fi Direct disconnect on the sender page in one of three ways: it
 * ignores the disconnect while LAN search is doing discovery, retries the next QR payload address,
 * or resets every connection field to idle and refreshes the list and buttons.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter

/** Wi-Fi Direct 断开任务，处理断开态收口并刷新设备列表状态。 */
internal class WifiDirectDisconnectedTask(
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        // The page is discovering with LAN fallback already started, and nothing is connecting or
        // connected, so a P2P drop only means Wi-Fi Direct is unavailable and the state is left as
        // is.
        if (activity.discovering && activity.lanFallbackStarted && !activity.connecting && !activity.connected) {
            activity.appendLog("Wi-Fi Direct 不可用，继续局域网搜索")
            activity.updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
            return
        }
        if (FastShareTransferCenter.isSending.value == true) {
            activity.appendLog("页面收到断开事件，但当前仍有发送任务，保留传输状态")
        }
        if (activity.tryNextQrPayloadAddress("连接断开")) {
            return
        }
        activity.cancelWifiDirectDiscovery()
        activity.dismissLoadingDialog()
        activity.connecting = false
        activity.connectionInfo = null
        activity.connected = false
        activity.connectionMode = FileSenderActivity.ConnectionMode.NONE
        activity.groupOwnerHost = null
        activity.appendLog("连接已断开")
        activity.updateScanHint("连接已断开，请重新搜索设备并连接。")
        activity.rebuildDeviceList()
        activity.refreshActionButtons()
    }
}
