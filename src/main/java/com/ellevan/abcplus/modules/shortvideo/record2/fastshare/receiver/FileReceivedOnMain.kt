/*
 * Logs a completed file with its size and moves the status view to the saving text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.FormatUtil
import java.io.File

private class FileReceivedOnMain(
    private val activity: FileReceiverActivity,
    private val file: File
) : Runnable {
    override fun run() {
        // The logged size is read from the file itself through length(), not from any value
        // reported during the transfer.
        activity.appendLog("收到文件：${file.name}，大小=${FormatUtil.formatCompactSize(file.length())}")
        activity.statusView.text = "正在保存文件\n请稍候"
    }
}
