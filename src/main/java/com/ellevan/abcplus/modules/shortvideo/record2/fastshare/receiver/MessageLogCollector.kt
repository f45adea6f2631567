/*
 * Flow collector that appends every string it receives to the receiver activity's log through
 * appendLog.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import kotlinx.coroutines.flow.FlowCollector

internal class MessageLogCollector(
    private val activity: FileReceiverActivity
) : FlowCollector<String> {
    override suspend fun emit(text: String) {
        activity.appendLog(text)
    }
}
