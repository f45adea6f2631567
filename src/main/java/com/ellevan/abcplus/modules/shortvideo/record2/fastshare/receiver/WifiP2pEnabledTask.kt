/*
 * Runnable that stores a new Wi-Fi Direct enabled state on the receiver activity, logs it, and
 * refreshes the hint text. A hotspot interface or local-hotspot mode takes precedence: the enabled
 * flag only picks the message when neither exists.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNetworkEnvironment

internal class WifiP2pEnabledTask(private val activity: FileReceiverActivity, private val enabled: Boolean) : Runnable {
    override fun run() {
        activity.wifiDirectEnabled = enabled
        activity.appendLog("Wi-Fi Direct 状态变化：enabled=$enabled")
        val hotspot = FastShareNetworkEnvironment.findHotspotInterface(activity)
        // If neither hotspot path exists, the enabled flag decides the status and hint. If either
        // exists, the hotspot hint is shown even when enabled is false.
        if (!activity.localHotspotMode && hotspot == null) {
            if (enabled) {
                activity.updateHintText("点击“创建连接”后，等待安卓发送端搜索到你。对方是 iPhone 时再生成二维码。")
            } else {
                activity.statusView.setText("未创建连接\n请先打开 Wi-Fi")
                activity.updateHintText("当前设备未开启 Wi-Fi，无法创建快传连接。")
            }
            return
        }
        activity.updateHintText("热点局域网可用，创建连接后发送端连接本机热点并搜索设备。")
    }
}
