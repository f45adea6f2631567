/*
 * Runnable that records a receiver name learned through service discovery, keyed by device
 * address, and refreshes the list so the name can be shown.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pDevice

/** Wi-Fi Direct 服务广播发现接收端后，补录业务缓存并刷新列表。 */
internal class WifiDirectFriendlyNameTask(
    private val device: WifiP2pDevice,
    private val name: String,
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        val address = device.deviceAddress ?: return
        // A blank address or name is dropped, so no empty key or label enters the caches.
        if (address.isBlank() || name.isBlank()) {
            return
        }
        activity.friendlyPeerNames[address] = name
        val peer = activity.peerDevices[address]
        activity.serviceDiscoveredDevices[address] = device
        if (peer != null) {
            activity.appendLog("发现接收端名称：$name / ${peer.deviceName}")
        } else {
            activity.appendLog("发现接收端名称：$name（服务发现）")
        }
        activity.rebuildDeviceList()
        activity.updateDeviceSummary()
    }
}
