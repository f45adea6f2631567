/*
 * Sets the status view to the in-progress receiving text, the same text shown when a transfer
 * starts, and changes no flags.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class FileReceiveProgressOnMain(private val activity: FileReceiverActivity) : Runnable {
    override fun run() {
        activity.statusView.text = "正在接收文件\n可返回后台继续传输"
    }
}
