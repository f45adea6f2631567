/*
 * Runnable that routes a Wi-Fi Direct error to one outcome: ignore it when the data channel is
 * already up, switch to LAN discovery during a plain search, retry the next QR address, or reset
 * the page and show a hint chosen by keywords in the message.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter

/**
 * Wi-Fi Direct 错误任务，统一处理连接失败、断开后的页面状态和文案。
 */
internal class WifiDirectErrorTask(
    private val activity: FileSenderActivity,
    private val message: String,
    private val code: Int
) : Runnable {
    override fun run() {
        // A late error after the shared channel connected is stale, so the connected flags are set
        // again instead of being reset.
        if (WifiDirectConnectionCenter.isConnected) {
            activity.appendLog("忽略已建立数据通道后的过期错误：$message (code=$code)")
            activity.connected = true
            activity.connecting = false
            activity.refreshActionButtons()
            return
        }
        // An error while only searching, and not connecting, falls back to LAN discovery instead
        // of failing.
        if (activity.discovering && !activity.connecting) {
            activity.appendLog("Wi-Fi Direct 搜索异常，切换局域网发现：$message (code=$code)")
            activity.startLanFallback(message.replace("Wi-Fi Direct：", ""))
            return
        }
        activity.cancelWifiDirectDiscovery()
        activity.dismissLoadingDialog()
        activity.connecting = false
        activity.connected = false
        activity.refreshActionButtons()
        activity.updateDeviceSummary()
        activity.appendLog("$message (code=$code)")
        // The prefix is stripped so the reason reads cleanly in hints and toasts and in the
        // keyword checks below.
        val reason = message.replace("Wi-Fi Direct：", "")
        if (activity.tryNextQrPayloadAddress(reason)) {
            return
        }
        if (reason.contains("设备已离线") || reason.contains("设备已失效") || reason.contains("连接请求被系统拒绝")) {
            activity.clearPendingDiscoveryState("设备已失效，请重新搜索。")
            activity.updateScanHint("$reason。请重新搜索后再连接。")
            activity.showToast(reason)
        } else if (reason.contains("组协商失败") || reason.contains("设备状态不可连接")) {
            activity.updateScanHint(
                if (reason.contains("普通 Wi-Fi")) {
                    "$reason。请关闭该 Wi-Fi 的自动重连或临时忘记该热点后，再重新搜索连接。"
                } else {
                    "$reason。请确认主机位停留在接收页，重新搜索后再连接可用设备。"
                }
            )
            activity.showToast(reason)
        } else if (reason.contains("连接超时")) {
            activity.updateScanHint("$reason。请确认接收端显示“接收通道已创建”后重新搜索连接。")
            activity.showToast(reason)
        } else {
            activity.updateScanHint("操作失败，请确认安卓接收端已创建连接后重新尝试。")
            activity.showToast("操作失败：" + activity.getReasonText(code))
        }
    }
}
