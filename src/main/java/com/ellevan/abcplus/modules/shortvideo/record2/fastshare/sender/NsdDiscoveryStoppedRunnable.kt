/*
 * Runnable that writes a fixed "cross-platform search stopped" line to the activity log.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class NsdDiscoveryStoppedRunnable(private val activity: FileSenderActivity) :
    Runnable {
    override fun run() {
        activity.appendLog("跨平台设备搜索已停止")
    }
}
