/*
 * Runnable that reads a receiver acknowledgement JSON message, logs a status line for the file,
 * and shows the status on the progress label only when no send is running.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter

import org.json.JSONObject

/** 接收端传输确认文案解析类任务，收口状态文案。 */
internal class WifiDirectJsonReceivedTask(
    private val jsonObject: JSONObject,
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        // Any message whose type is not transferAck, compared case-insensitively, is ignored.
        if (!jsonObject.optString("type").equals("transferAck", ignoreCase = true)) {
            return
        }
        val fileName = jsonObject.optString("fileName").takeIf { it.isNotBlank() } ?: "文件"
        val status = jsonObject.optString("status")
        val isSaved = status.equals("saved", ignoreCase = true)
        val isSaveFailed = status.equals("failed", ignoreCase = true)
        // Any status other than saved or failed, including a missing one, is treated as a plain
        // confirmation.
        val message = when {
            isSaved -> "接收端已保存：$fileName"
            isSaveFailed -> "接收端保存失败：$fileName"
            else -> "接收端已确认：$fileName"
        }
        activity.appendLog(message)
        // During an active send the progress label is left alone, so acknowledgements do not
        // overwrite live progress.
        if (FastShareTransferCenter.isSending.value != true) {
            activity.tvTransferProgress.text = when {
                isSaved -> "接收端已保存"
                isSaveFailed -> "接收端保存失败"
                else -> "接收端已确认"
            }
            activity.showToast(activity.tvTransferProgress.text.toString())
        }
    }
}
