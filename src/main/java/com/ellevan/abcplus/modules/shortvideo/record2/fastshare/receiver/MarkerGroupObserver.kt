/*
 * Collects the shared MarkerRecordTransferProtocol event stream, handing each received marker
 * group event to a MarkerGroupCollector bound to the receiver activity.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol

internal class MarkerGroupObserver(
    private val activity: FileReceiverActivity
) {
    suspend fun observe() {
        MarkerRecordTransferProtocol.events.collect(MarkerGroupCollector(activity))
    }
}
