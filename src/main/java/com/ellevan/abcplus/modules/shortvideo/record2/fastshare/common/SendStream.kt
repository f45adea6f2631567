/*
 * Streams an InputStream to the peer as one type 2 or type 3 frame on the IO dispatcher, in the
 * layout ReadLoop reads: header, file name, optional subclip JSON, then exactly length bytes. The
 * whole frame is written while holding the shared write lock, so heartbeats and JSON wait until
 * the file is done. Progress goes to the callback on the sending thread, and the outcome is
 * reported through onSuccess or onFailure rather than thrown. The stream is not closed here.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.os.SystemClock
import android.util.Log
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendStream(
    fileName: String,
    length: Long,
    socket: Socket,
    callback: WifiDirectDataChannel.SendCallback?,
    subclipJson: String?,
    stream: InputStream
) = withContext(Dispatchers.IO) {
    // A blank name is replaced by a timestamped .mp4 name, and this is the name sent and reported
    // to the callback.
    val safeFileName = fileName
        .takeIf { it.isNotBlank() }
        ?: "abcamera-${System.currentTimeMillis()}.mp4"

    try {
        // A zero or negative length is refused before anything is written, so no partial header
        // reaches the peer.
        if (length <= 0L) {
            throw IOException("invalid stream length: $length")
        }
        if (!socket.isConnected || socket.isClosed || socket.isOutputShutdown) {
            throw IOException("socket is not writable")
        }
        WifiDirectDataChannel.prepareSocket(socket)

        val startedAt = SystemClock.elapsedRealtime()
        synchronized(WifiDirectDataChannel.writeLock()) {
            val output = DataOutputStream(socket.getOutputStream())
            // A blank subclip string counts as none and selects type 2.
            val subclipBytes = subclipJson?.takeIf { it.isNotBlank() }?.toByteArray(Charsets.UTF_8)
            // type 2: file only, type 3: file followed by subclip JSON
            output.writeInt(if (subclipBytes == null) 2 else 3)
            output.writeLong(length)

            val nameBytes = safeFileName.toByteArray(Charsets.UTF_8)
            output.writeInt(nameBytes.size)
            output.write(nameBytes)
            if (subclipBytes != null) {
                output.writeInt(subclipBytes.size)
                output.write(subclipBytes)
            }

            val buffer = ByteArray(1024 * 1024)
            var lastProgressPercent = -1
            var sentBytes = 0L
            var socketWriteMs = 0L
            var fileReadMs = 0L
            var lastProgressLogAt = startedAt
            while (sentBytes < length) {
                val readAt = SystemClock.elapsedRealtime()
                // A read never asks for more than the bytes still owed, so a longer source cannot
                // spill past the frame.
                val readBytes = stream.read(buffer, 0, minOf(buffer.size.toLong(), length - sentBytes).toInt())
                fileReadMs += SystemClock.elapsedRealtime() - readAt
                // End of source stops the loop early, and the shortfall is handled after the loop.
                if (readBytes == -1) break
                val writeAt = SystemClock.elapsedRealtime()
                output.write(buffer, 0, readBytes)
                socketWriteMs += SystemClock.elapsedRealtime() - writeAt
                sentBytes += readBytes

                val progressPercent = if (length > 0) {
                    ((sentBytes * 100) / length).toInt().coerceIn(0, 100)
                } else {
                    100
                }
                // The callback fires on each whole-percent change and on the last byte. It runs
                // inside the lock, so a slow callback slows the send; for example, 1,048,576 of
                // 2,500,000 bytes reports 41 percent.
                if (progressPercent != lastProgressPercent || sentBytes == length) {
                    callback?.onProgress(sentBytes, length)
                    lastProgressPercent = progressPercent
                }
                val now = SystemClock.elapsedRealtime()
                if (now - lastProgressLogAt >= 2000L) {
                    WifiDirectDataChannel.logTransferProgress(
                        scene = "send",
                        fileName = safeFileName,
                        sentBytes = sentBytes,
                        startedAtMs = startedAt,
                        extra = "fileReadMs=$fileReadMs socketWriteMs=$socketWriteMs"
                    )
                    lastProgressLogAt = now
                }
            }
            if (sentBytes != length) {
                // The peer holds a header promising more bytes than will come, so the socket is
                // closed rather than left mid-frame.
                runCatching { socket.close() }
                throw IOException("stream size mismatch, expected=$length, actual=$sentBytes")
            }
            // The frame is complete, but a source longer than declared is still a failed send.
            if (stream.read() != -1) {
                throw IOException("stream size mismatch, expected=$length, actual>$length")
            }
            output.flush()
            WifiDirectDataChannel.logTransferProgress(
                scene = "send",
                fileName = safeFileName,
                sentBytes = sentBytes,
                startedAtMs = startedAt,
                extra = "fileReadMs=$fileReadMs socketWriteMs=$socketWriteMs"
            )
        }

        WifiDirectDataChannel.logTransferSuccess("send", safeFileName, length, startedAt)
        Log.d("WifiDirectDataChannel", "sendFile success: $safeFileName")

        // onSuccess means the bytes were flushed to the socket, not that the peer saved them.
        callback?.onSuccess(safeFileName)
    } catch (e: Exception) {
        Log.e("WifiDirectDataChannel", "sendFile error: ${e.message}", e)
        // Every failure, including both size checks, reaches the callback with the name actually
        // used.
        callback?.onFailure(safeFileName, e)
    }
}
