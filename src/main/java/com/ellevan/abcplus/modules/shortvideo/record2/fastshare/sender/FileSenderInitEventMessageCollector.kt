/*
 * Collects a string flow and appends each emitted message to the activity's log, ending in the
 * same appendLog call that the log collector uses.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import kotlinx.coroutines.flow.FlowCollector

internal class FileSenderInitEventMessageCollector(private val activity: FileSenderActivity) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        appendMessage(value)
    }

    private fun appendMessage(message: String) {
        activity.appendLog(message)
    }
}
