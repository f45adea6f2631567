/*
 * Logs a discovery error as the message plus its code, for example failed (code=3), then refreshes
 * the device summary.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class NsdDiscoveryErrorRunnable(private val activity: FileSenderActivity, private val message: String, private val code: Int) :
    Runnable {
    override fun run() {
        activity.appendLog(message + " (code=" + code + ")")
        activity.updateDeviceSummary()
    }
}
