/*
 * Logs a Wi-Fi Direct status, then decides whether it may change the scan hint or should trigger
 * the next QR payload address.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter

internal class StatusRunnable(
    private val activity: FileSenderActivity,
    private val status: String,
    private val forced: Boolean
) : Runnable {
    override fun run() {
        activity.appendLog(status)
        // The reason is the status without its Wi-Fi Direct prefix, which is reused in the log and
        // hint text.
        val reason = status.replace("Wi-Fi Direct：", "")
        // Unless forced, a status that arrives after the data channel is connected is treated as
        // stale and only logged.
        if (!forced && WifiDirectConnectionCenter.isConnected) {
            activity.appendLog("忽略已建立数据通道后的过期状态：$reason")
        } else if (!forced && activity.lanFallbackStarted && !activity.connecting && status.startsWith("Wi-Fi Direct：")) {
            activity.appendLog("局域网搜索期间忽略 Wi-Fi Direct 状态：$reason")
            activity.updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
        } else if (forced || !activity.tryNextQrPayloadAddress(reason)) {
            activity.updateScanHint(reason)
            if (reason.contains("正在搜索")) {
                activity.showDiscoveringState()
            }
        }
    }
}
