/*
 * Turns each receiver view state into changes on the activity: idle and failed states show the
 * pending marker dialog, and a connecting state updates the status text only once the data channel
 * is connected. Receiving and success states change nothing here.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FileTransferViewState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val activity: FileReceiverActivity
) : FlowCollector<FileTransferViewState> {
    override suspend fun emit(state: FileTransferViewState) {
        when (state) {
            FileTransferViewState.Idle -> {
                activity.showPendingMarkerDialog()
            }
            FileTransferViewState.Connecting -> {
                if (activity.dataChannelConnected) {
                    activity.statusView.text = "连接已建立\n等待文件传输"
                }
            }
            is FileTransferViewState.Receiving -> Unit
            is FileTransferViewState.Success -> Unit
            is FileTransferViewState.Failed -> {
                activity.showPendingMarkerDialog()
                activity.statusView.text = "接收失败\n请重新尝试"
                // The throwable's message can be null, in which case the template prints "null".
                activity.appendLog("接收异常：${state.throwable.message}")
            }
        }
    }
}
