/*
 * Runnable that logs a UDP LAN search error, putting a fixed label in front of the given message.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class LanDiscoveryErrorRunnable(private val activity: FileSenderActivity, private val message: String) :
    Runnable {
    override fun run() {
        activity.appendLog("UDP 局域网搜索异常：" + message)
    }
}
