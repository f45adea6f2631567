/*
 * Flow collector that appends each received string to the receiver activity's log through
 * appendLog.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import kotlinx.coroutines.flow.FlowCollector

internal class LogTextCollector(
    private val activity: FileReceiverActivity
) : FlowCollector<String> {
    override suspend fun emit(text: String) {
        activity.appendLog(text)
    }
}
