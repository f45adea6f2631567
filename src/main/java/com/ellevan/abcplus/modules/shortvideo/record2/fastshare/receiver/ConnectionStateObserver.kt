/*
 * Forwards each state from the receiver view model's state flow to a ConnectionStateCollector,
 * suspending while collection runs.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

internal class ConnectionStateObserver(
    private val activity: FileReceiverActivity
) {
    suspend fun observe() {
        activity.receiverViewModel.stateFlow.collect(ConnectionStateCollector(activity))
    }
}
