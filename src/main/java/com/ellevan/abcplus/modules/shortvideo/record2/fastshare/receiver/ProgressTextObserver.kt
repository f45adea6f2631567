/*
 * Collects the FastShareTransferCenter receive status flow and shows each value in the activity's
 * progress view through a ProgressTextCollector.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter

internal class ProgressTextObserver(
    private val activity: FileReceiverActivity
) {
    suspend fun observe() {
        FastShareTransferCenter.receiveStatus.collect(ProgressTextCollector(activity))
    }
}
