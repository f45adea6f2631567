package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import androidx.lifecycle.ViewModel
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Keeps the receiver's marker groups that arrived while its screen was away: the latest one is
 * replayed to the screen until reset.
 */
class FileReceiverViewModel : ViewModel() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _pendingMarkerEvents = MutableSharedFlow<MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent>(replay = 1)
    val pendingMarkerEvents: SharedFlow<MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent> = _pendingMarkerEvents

    init {
        scope.launch {
            MarkerRecordTransferProtocol.events.collect { _pendingMarkerEvents.emit(it) }
        }
    }

    fun reset() {
        _pendingMarkerEvents.resetReplayCache()
    }

    override fun onCleared() {
        scope.cancel()
    }
}
