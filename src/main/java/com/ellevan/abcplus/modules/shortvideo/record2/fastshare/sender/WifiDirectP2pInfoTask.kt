/*
 * Runnable that applies Wi-Fi Direct connection info to the sender page: it stops discovery,
 * stores the info, and decides from group state and role whether the sender is connected as a
 * client.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pInfo

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter

/** Wi-Fi Direct connection info callback. */
internal class WifiDirectP2pInfoTask(
    private val activity: FileSenderActivity,
    private val p2pInfo: WifiP2pInfo
) : Runnable {
    override fun run() {
        activity.cancelWifiDirectDiscovery()
        activity.dismissLoadingDialog()
        activity.connecting = false
        activity.appendLog(
            "连接信息：formed=${p2pInfo.groupFormed}, owner=${p2pInfo.isGroupOwner}, " +
                "ip=${p2pInfo.groupOwnerAddress?.hostAddress}"
        )
        activity.connectionInfo = p2pInfo
        val groupOwnerHost = p2pInfo.groupOwnerAddress?.hostAddress
        // A group counts as connected only when it is formed, this side is a client, and a group
        // owner address exists; that host is stored in groupOwnerHost and the mode becomes
        // ANDROID_DIRECT.
        if (p2pInfo.groupFormed && !p2pInfo.isGroupOwner && !groupOwnerHost.isNullOrBlank()) {
            activity.connectionMode = FileSenderActivity.ConnectionMode.ANDROID_DIRECT
            activity.groupOwnerHost = groupOwnerHost
            activity.connected = true
            if (WifiDirectConnectionCenter.isConnected) {
                activity.updateScanHint("Wi-Fi Direct 已连接，可以发送文件；录像复用数据通道也已连接。")
            } else {
                activity.updateScanHint("Wi-Fi Direct 已连接，可以发送文件；录像复用数据通道正在打开。")
            }
        } else if (p2pInfo.groupFormed && p2pInfo.isGroupOwner) {
            activity.connected = false
            activity.groupOwnerHost = null
            activity.updateScanHint("当前发送端错误地成为群主，请先断开连接，再让接收端重新创建连接。")
            activity.appendLog("角色异常：发送端成为群主")
        } else {
            activity.connected = false
            activity.groupOwnerHost = null
            activity.updateScanHint("连接尚未完成，请稍后重试。")
        }
        activity.refreshActionButtons()
    }
}
