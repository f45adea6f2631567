/*
 * Runnable that writes a fixed "UDP LAN device search started" line to the activity log.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class LanDiscoveryStartedRunnable(private val activity: FileSenderActivity) :
    Runnable {
    override fun run() {
        activity.appendLog("UDP 局域网设备搜索已启动")
    }
}
