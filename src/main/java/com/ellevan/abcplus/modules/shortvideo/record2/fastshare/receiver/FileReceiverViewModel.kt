/*
 * Bridges two app-wide sources to a receiver screen. Marker group events from
 * MarkerRecordTransferProtocol are re-emitted into a flow that replays the newest one. A listener
 * attached to WifiDirectConnectionCenter maps connection callbacks to a FileTransferViewState and
 * to status messages. The listener is attached in init and detached in onCleared, which also
 * cancels the scope that collects the events.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import androidx.lifecycle.ViewModel
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FileTransferViewState
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * Keeps the receiver's marker groups that arrived while its screen was away: the latest one is
 * replayed to the screen until reset. Also follows the shared connection as a transfer state and
 * a log text stream.
 */
class FileReceiverViewModel : ViewModel() {
    /**
     * Main.immediate runs collectors on the main thread. SupervisorJob keeps one failing child
     * from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * replay = 1 holds the newest event for a screen that subscribes later, until reset clears it.
     */
    private val _pendingMarkerEvents = MutableSharedFlow<MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent>(replay = 1)
    val pendingMarkerEvents: SharedFlow<MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent> = _pendingMarkerEvents
    private val _stateFlow = MutableStateFlow<FileTransferViewState>(FileTransferViewState.Idle)
    val stateFlow: StateFlow<FileTransferViewState> = _stateFlow
    /**
     * tryEmit never suspends. With 16 messages already waiting for a slow collector, further ones
     * are dropped, and with no collector nothing is kept.
     */
    private val _textFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val textFlow: SharedFlow<String> = _textFlow

    // Held here: the connection center keeps listeners only weakly.
    private val transferListener = object : WifiDirectServiceListener() {
        override fun onStarted() {
            _stateFlow.value = FileTransferViewState.Connecting
        }

        override fun onStatus(message: String, active: Boolean) {
            _textFlow.tryEmit(message)
        }

        override fun onFileStart(fileName: String, totalBytes: Long) {
            _stateFlow.value = FileTransferViewState.Receiving
        }

        override fun onFileReceived(file: File) {
            _stateFlow.value = FileTransferViewState.Success(file)
        }

        override fun onFailure(message: String, reason: Int) {
            // The reason code is folded into the error message, e.g. "timeout (code=3)".
            _stateFlow.value = FileTransferViewState.Failed(IllegalStateException("$message (code=$reason)"))
        }

        override fun onFinished() {
            _stateFlow.value = FileTransferViewState.Idle
        }
    }

    init {
        scope.launch {
            MarkerRecordTransferProtocol.events.collect { _pendingMarkerEvents.emit(it) }
        }
        WifiDirectConnectionCenter.attachListener(transferListener)
    }

    fun reset() {
        // After the replay cache is cleared, a screen created later no longer receives the last
        // group. The transfer state also returns to Idle.
        _pendingMarkerEvents.resetReplayCache()
        _stateFlow.value = FileTransferViewState.Idle
    }

    override fun onCleared() {
        WifiDirectConnectionCenter.detachListener(transferListener)
        scope.cancel()
    }
}
