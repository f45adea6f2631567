/*
 * Runnable run after peer discovery starts successfully; it marks discovery as started and picks
 * the hint and summary text by whether the device list is still empty.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

/** Wi-Fi Direct 搜索发起成功回调，更新搜索态与提示文案。 */
internal class WifiDirectDiscoveryStartedTask(
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        activity.markDiscoveryStarted()
        activity.appendLog("discoverPeers 发起成功")
        if (activity.devices.isEmpty()) {
            activity.updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
            activity.updateDeviceSummary("正在搜索附近设备…")
        } else {
            activity.updateScanHint("正在刷新设备列表，也可以先连接当前列表中的设备。")
            activity.updateDeviceSummary()
        }
    }
}
