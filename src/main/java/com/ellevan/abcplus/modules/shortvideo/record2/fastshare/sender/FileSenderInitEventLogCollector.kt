/*
 * Forwards each string emitted by a flow into the activity's log through appendLog, one call per
 * emitted value.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import kotlinx.coroutines.flow.FlowCollector

internal class FileSenderInitEventLogCollector(private val activity: FileSenderActivity) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        appendLog(value)
    }

    private fun appendLog(text: String) {
        activity.appendLog(text)
    }
}
