/*
 * Shows each emitted status string in the activity's progress text view. The string also goes into
 * the loading dialog only while the transfer center reports that a send is in progress.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter
import kotlinx.coroutines.flow.FlowCollector

internal class FileSenderInitEventStatusCollector(private val activity: FileSenderActivity) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        updateStatusText(value)
    }

    private fun updateStatusText(text: String) {
        activity.tvTransferProgress.text = text
        if (FastShareTransferCenter.isSending.value) {
            activity.updateLoadingMessage(text)
        }
    }
}
