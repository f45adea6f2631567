/*
 * Shows the receiving status and logs the incoming file's name and size when a transfer begins.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.FormatUtil

private class FileReceiveStartedOnMain(
    private val activity: FileReceiverActivity,
    private val name: String,
    private val size: Long
) : Runnable {
    override fun run() {
        activity.statusView.text = "正在接收文件\n可返回后台继续传输"
        // size is a byte count, which FormatUtil turns into compact text for the log.
        activity.appendLog("开始接收：$name，大小=${FormatUtil.formatCompactSize(size)}")
    }
}
