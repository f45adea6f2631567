/*
 * Applies a Wi-Fi Direct enabled or disabled change to the sender activity, resetting its
 * discovery results and falling back to the local network when needed.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class WifiP2pStateRunnable(
    private val activity: FileSenderActivity,
    private val enabled: Boolean
) : Runnable {
    override fun run() {
        // The flag is stored before any UI update, so later calls see the new state.
        activity.wifiEnabled = enabled
        activity.appendLog("Wi-Fi Direct 状态变化：enabled=$enabled")
        if (enabled) {
            activity.updateScanHint("安卓手机之间请点击“搜索设备”连接。如果接收端是 iPhone，点击“接收端是 iPhone”扫码连接。")
        } else {
            // Wi-Fi Direct 不可用时清除所有发现结果
            activity.peerDevices.clear()
            // Service-discovered devices are cleared as well, so the rebuilt list and the summary
            // are empty.
            activity.serviceDiscoveredDevices.clear()
            activity.rebuildDeviceList()
            activity.updateDeviceSummary()
            // A search that was already running continues over the local network; otherwise only
            // the hint changes.
            if (activity.discovering) {
                activity.startLanFallback("Wi-Fi Direct 不可用")
            } else {
                activity.updateScanHint("Wi-Fi Direct 不可用；连接同一 Wi-Fi 或热点后仍可搜索局域网接收端。")
            }
        }
    }
}
