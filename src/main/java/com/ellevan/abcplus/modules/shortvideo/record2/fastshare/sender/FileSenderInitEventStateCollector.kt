/*
 * Turns each file-transfer view state emitted by a flow into loading-dialog, log and toast updates
 * on the sending activity. Idle and Connecting are matched by equality and the other three by
 * type. Any state outside these five leaves the screen unchanged.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.BaseActivity
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FileTransferViewState
import kotlinx.coroutines.flow.FlowCollector

internal class FileSenderInitEventStateCollector(private val activity: FileSenderActivity) :
    FlowCollector<FileTransferViewState> {
    override suspend fun emit(value: FileTransferViewState) {
        handleTransferState(value)
    }

    private fun handleTransferState(state: FileTransferViewState) {
        if (state == FileTransferViewState.Idle) {
            activity.dismissLoadingDialog()
        } else if (state == FileTransferViewState.Connecting) {
            activity.showLoadingDialog("正在建立文件传输连接…")
        } else if (state is FileTransferViewState.Receiving) {
            // The dialog text comes from the shared transfer center's current send status, not
            // from the Receiving state itself.
            activity.showLoadingDialog(FastShareTransferCenter.sendStatus.value)
        } else if (state is FileTransferViewState.Success) {
            // Success and Failed close the dialog first, then log the file name or the error
            // message, then show a toast.
            activity.dismissLoadingDialog()
            activity.appendLog("发送完成：" + state.file.name)
            activity.showToast("发送成功")
        } else if (state is FileTransferViewState.Failed) {
            activity.dismissLoadingDialog()
            activity.appendLog("发送失败：" + state.throwable.message)
            activity.showToast("发送失败，请重试")
        }
    }
}
