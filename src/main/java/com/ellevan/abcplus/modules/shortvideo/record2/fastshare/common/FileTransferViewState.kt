/*
 * Models one transfer as a sealed set of states: three stages that carry no data, and success or
 * failure carrying the received file or the error.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import java.io.File

/** What the share screens show of one transfer. */
sealed class FileTransferViewState {
    object Idle : FileTransferViewState()
    object Connecting : FileTransferViewState()
    object Receiving : FileTransferViewState()
    data class Success(val file: File) : FileTransferViewState()
    data class Failed(val throwable: Throwable) : FileTransferViewState()
}
