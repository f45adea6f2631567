/*
 * Marks discovery as started and logs it, and only then refreshes the device summary, so the
 * summary is computed after the mark.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class NsdDiscoveryStartedRunnable(private val activity: FileSenderActivity) :
    Runnable {
    override fun run() {
        activity.markDiscoveryStarted()
        activity.appendLog("跨平台设备搜索已启动")
        activity.updateDeviceSummary()
    }
}
