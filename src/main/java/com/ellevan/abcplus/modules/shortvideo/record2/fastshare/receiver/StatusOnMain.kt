/*
 * Logs a status string and shows it as the hint without the "Wi-Fi Direct：" text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class StatusOnMain(
    private val activity: FileReceiverActivity,
    private val status: String
) : Runnable {
    override fun run() {
        activity.appendLog(status)
        // replace removes every occurrence of that text, not only a leading one.
        activity.updateHintText(status.replace("Wi-Fi Direct：", ""))
    }
}
