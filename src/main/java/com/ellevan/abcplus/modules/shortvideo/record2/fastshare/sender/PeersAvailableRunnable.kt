/*
 * Handles a freshly reported set of Wi-Fi Direct peers on the sender activity. It filters,
 * de-duplicates and sorts the peers, then replaces the activity's peer map and rebuilds its device
 * list. Next it counts confirmed receivers and unrelated devices. From those counts and the
 * connecting and discovering flags it picks the log lines, scan hint and device summary to show.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pDevice

internal class PeersAvailableRunnable(
    private val activity: FileSenderActivity,
    private val collection: Collection<WifiP2pDevice>
) : Runnable {
    override fun run() {
        // The loading dialog stays up while a connection is in progress, so a peer update does not
        // hide it mid-connect.
        if (!activity.connecting) {
            activity.dismissLoadingDialog()
        }
        // distinctBy keeps the first device seen for each address, and sorting happens after that,
        // so duplicates never affect the order.
        val filteredPeers = collection
            .asSequence()
            .filter { with(activity) { it.isValid() } }
            .distinctBy { it.deviceAddress }
            .sortedWith(activity.peerSortComparator)
            .toList()

        // The map is cleared before refilling, so peers missing from this report disappear;
        // devices with a null or blank address are dropped.
        activity.peerDevices.clear()
        filteredPeers.forEach { device ->
            val address = device.deviceAddress
            if (!address.isNullOrBlank()) {
                activity.peerDevices[address] = device
            }
        }

        // Runs after peerDevices is refilled, so the device list reflects this report.
        activity.rebuildDeviceList()
        activity.logPeers(filteredPeers)

        // Example: if three peers pass the filter and one is a known peer,
        // filteredConnectableCount is 2; discoveredReceiverCount counts listed devices without a
        // host address whose address is known.
        val discoveredReceiverCount = activity.devices.count { item -> !item.hasHostAddress && activity.isKnownPeer(item.address) }
        val filteredConnectableCount = filteredPeers.count { device -> !activity.isKnownPeer(device.deviceAddress) }
        activity.logFilteredPeers(filteredPeers)

        // Branch order matters: the empty-peer cases are checked first, and the connecting case
        // comes before the generic one so an in-progress connection keeps its waiting hint.
        when {
            filteredPeers.isEmpty() && activity.connecting && activity.devices.isNotEmpty() -> {
                activity.appendLog("连接过程中系统暂未返回设备列表，等待连接结果")
                activity.updateScanHint("正在连接设备，请等待系统返回连接结果。")
                activity.updateDeviceSummary()
            }
            filteredPeers.isEmpty() && activity.devices.isNotEmpty() -> {
                activity.appendLog("系统 peer 列表为空，保留已通过服务发现确认的接收端")
                activity.updateScanHint("已发现 ${activity.devices.size} 台接收端。可先点击接收端连接。")
                activity.updateDeviceSummary()
            }
            filteredPeers.isEmpty() -> {
                activity.updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
                activity.updateDeviceSummary("正在搜索附近设备…")
            }
            discoveredReceiverCount == 0 && activity.devices.isEmpty() -> {
                // With no devices listed, a positive count reports that the peers are not this
                // app's receivers; otherwise the searching text stays.
                if (filteredConnectableCount > 0) {
                    activity.appendLog("已过滤 $filteredConnectableCount 台非本应用设备")
                    activity.updateScanHint("扫描到 $filteredConnectableCount 台 Wi-Fi Direct 设备，但不是本应用接收端。请确认主机位已创建连接并停留接收页。")
                    activity.updateDeviceSummary("未发现主机位接收端。")
                } else {
                    activity.updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
                    activity.updateDeviceSummary("正在搜索附近设备…")
                }
            }
            else -> {
                if (discoveredReceiverCount > 0) {
                    activity.appendLog("发现 $discoveredReceiverCount 台接收端")
                    // Discovery is stopped once at least one receiver is confirmed.
                    activity.stopAndroidReceiverDiscovery(true)
                }
                if (filteredConnectableCount > 0) {
                    activity.appendLog("已过滤 $filteredConnectableCount 台非本应用设备")
                }
                if (activity.devices.isNotEmpty()) {
                    if (activity.discovering) {
                        activity.updateScanHint("正在继续搜索附近安卓设备，已发现 ${activity.devices.size} 台接收端。可先点击接收端连接。")
                    } else {
                        activity.updateScanHint("已发现 ${activity.devices.size} 台接收端。请连接接收页显示的设备名。")
                    }
                }
                activity.updateDeviceSummary()
            }
        }
    }
}
