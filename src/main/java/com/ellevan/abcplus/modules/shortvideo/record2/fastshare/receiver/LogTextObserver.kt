/*
 * Pipes the view model's text flow into the activity log through a LogTextCollector.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

internal class LogTextObserver(
    private val activity: FileReceiverActivity
) {
    suspend fun observe() {
        activity.receiverViewModel.textFlow.collect(LogTextCollector(activity))
    }
}
