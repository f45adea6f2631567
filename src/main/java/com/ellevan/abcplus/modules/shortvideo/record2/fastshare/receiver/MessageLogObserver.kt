/*
 * Routes the FastShareTransferCenter message flow into the receiver activity's log with a
 * MessageLogCollector, suspending while collection lasts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter

internal class MessageLogObserver(
    private val activity: FileReceiverActivity
) {
    suspend fun observe() {
        FastShareTransferCenter.messages.collect(MessageLogCollector(activity))
    }
}
