/*
 * Flow collector for received marker group events: each event whose record key differs from the
 * activity's pending marker id is stored as the pending marker event, and then the pending marker
 * dialog is shown.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol
import kotlinx.coroutines.flow.FlowCollector

internal class MarkerGroupCollector(
    private val activity: FileReceiverActivity
) : FlowCollector<MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent> {
    override suspend fun emit(event: MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent) {
        // Ignore an event for the record that is already pending
        if (event.recordKey == activity.pendingMarkerId) return
        // Overwrites any earlier pending event.
        activity.pendingMarkerEvent = event
        activity.showPendingMarkerDialog()
    }
}
