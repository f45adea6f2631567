/*
 * Runs the receiving side of a socket protocol: an endless loop reads framed messages, each
 * starting with an int type and a long length, and turns them into listener calls until a read
 * fails or the stream ends. Type 1 carries UTF-8 JSON. Types 2 and 3 carry a named file that is
 * streamed into saveDir, and type 3 also adds a subclip JSON saved beside it. Type 4 is an empty
 * heartbeat. Start and progress notices are posted to the main handler without waiting, while
 * onJsonReceived, onFileReceived and onDisconnected run on the main dispatcher and the loop waits
 * for them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.os.SystemClock
import android.util.Log
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object ReadLoop {
    /** JSON, file names and subclip JSON are read whole into memory; a frame declaring more is bad. */
    private const val MAX_IN_MEMORY_LENGTH = 16 * 1024 * 1024

    private fun notifyFileReceiveStarted(listener: WifiDirectDataChannel.DataListener, fileName: String, fileSize: Long) {
        listener.onFileReceiveStarted(fileName, fileSize)
    }

    private fun notifyFileReceiveProgress(
        listener: WifiDirectDataChannel.DataListener,
        fileName: String,
        receivedBytes: Long,
        totalBytes: Long
    ) {
        listener.onFileReceiveProgress(fileName, receivedBytes, totalBytes)
    }

    /**
     * Returns only after an exception has ended the loop and been handled, because the loop itself
     * has no normal exit. The blocking reads run on the caller's dispatcher, since nothing here
     * switches to IO.
     */
    suspend fun run(socket: Socket, saveDir: File, listener: WifiDirectDataChannel.DataListener) {
        var input: DataInputStream? = null

        try {
            WifiDirectDataChannel.prepareSocket(socket)
            input = DataInputStream(socket.getInputStream())

            // Each pass reads a 12-byte header (4-byte type, 8-byte length) and then that type's
            // payload. readInt throws EOFException when the peer closes, which is the usual way
            // the loop ends.
            while (true) {
                // 读协议头
                val type = input.readInt()           // 1 / 2 / 3 / 4
                val length = input.readLong()        // JSON长度 / 文件大小 / heartbeat reserved

                Log.d("WifiDirectDataChannel", "readLoop: Received type=$type, length=$length")

                // heartbeat
                if (type == 4) {
                    // A heartbeat must declare length 0, and anything else ends the connection
                    // through the outer handler.
                    if (length != 0L) {
                        throw IOException("invalid heartbeat length: $length")
                    }
                    continue
                }

                // 1) JSON
                if (type == 1) {
                    // The bound is checked before allocating, so toInt cannot truncate. For
                    // example, a declared length of 20,000,000 exceeds 16,777,216 and drops the
                    // connection, and so does a negative length.
                    if (length !in 0..MAX_IN_MEMORY_LENGTH) {
                        throw IOException("invalid json length: $length")
                    }
                    val jsonBytes = ByteArray(length.toInt())

                    input.readFully(jsonBytes)

                    val jsonText = String(jsonBytes, Charsets.UTF_8)

                    // Malformed JSON makes JSONObject throw, which ends the connection like any
                    // read error.
                    val json = JSONObject(jsonText)

                    // 回主线程给UI
                    withContext(Dispatchers.Main) {
                        // The loop waits here until the listener returns, so a slow handler delays
                        // reading the next frame.
                        listener.onJsonReceived(json)
                    }

                    continue
                }

                // 2) 文件
                if (type != 2 && type != 3) continue

                // 先读文件名长度
                val fileNameLength = input.readInt()
                // This uses the same bound as the JSON length, and for type 2 the name is the only
                // field between the header and the file bytes.
                if (fileNameLength !in 0..MAX_IN_MEMORY_LENGTH) {
                    throw IOException("invalid file name length: $fileNameLength")
                }

                // 根据长度读取文件名字节
                val fileNameBytes = ByteArray(fileNameLength)

                input.readFully(fileNameBytes)

                val fileName = String(fileNameBytes, Charsets.UTF_8)
                // For type 3 the subclip field follows the name as an int length and then that
                // many UTF-8 bytes. A length of zero or below reads nothing and gives null.
                val subclipJson = if (type == 3) {
                    val subclipLength = input.readInt()
                    if (subclipLength > MAX_IN_MEMORY_LENGTH) {
                        throw IOException("invalid subclip length: $subclipLength")
                    }
                    if (subclipLength > 0) {
                        val subclipBytes = ByteArray(subclipLength)
                        input.readFully(subclipBytes)
                        String(subclipBytes, Charsets.UTF_8)
                    } else null
                } else {
                    null
                }

                // only the last path segment, so a received name cannot leave saveDir
                val saveFile = File(saveDir, File(fileName).name)
                // For file frames the header length is the file size. The notice is posted without
                // waiting, so writing starts while it is still queued.
                WifiDirectDataChannel.mainHandler().post {
                    notifyFileReceiveStarted(listener, fileName, length)
                }
                val startedAt = SystemClock.elapsedRealtime()

                try {
                    // FileOutputStream truncates an existing file, so a later file with the same
                    // last name segment replaces the earlier one.
                    FileOutputStream(saveFile).use { output ->
                        val buffer = ByteArray(1024 * 1024)
                        // remaining counts down from the declared size. Each read asks for at most
                        // min(1 MiB, remaining), so the loop never consumes bytes of the next
                        // frame.
                        var remaining = length
                        var writtenBytes = 0L
                        var lastProgressPercent = -1
                        var lastProgressPostAt = 0L
                        var lastProgressLogAt = startedAt
                        var socketReadMs = 0L
                        var fileWriteMs = 0L

                        while (remaining > 0) {
                            val readAt = SystemClock.elapsedRealtime()
                            val readCount = input.read(
                                buffer,
                                0,
                                minOf(buffer.size.toLong(), remaining).toInt()
                            )
                            socketReadMs += SystemClock.elapsedRealtime() - readAt
                            // End of stream before remaining reaches zero means the sender stopped
                            // mid-file. The inner catch then deletes the partial file.
                            if (readCount < 0) {
                                throw IOException("file transfer interrupted, remaining=$remaining, expected=$length")
                            }
                            if (readCount == 0) continue

                            val writeAt = SystemClock.elapsedRealtime()
                            output.write(buffer, 0, readCount)
                            fileWriteMs += SystemClock.elapsedRealtime() - writeAt
                            remaining -= readCount
                            writtenBytes += readCount

                            // Example: with length 2,500,000 and 1,048,576 bytes written,
                            // 104,857,600 / 2,500,000 gives 41 percent.
                            val progressPercent = if (length > 0) {
                                ((writtenBytes * 100) / length).toInt().coerceIn(0, 100)
                            } else {
                                100
                            }
                            val now = SystemClock.elapsedRealtime()
                            // A notice is posted when the percent has changed and at least 250 ms
                            // have passed since the last post, and always for the final byte.
                            // Because lastProgressPostAt starts at 0, the first change is normally
                            // posted at once.
                            val shouldPostProgress = writtenBytes == length ||
                                (progressPercent != lastProgressPercent &&
                                    now - lastProgressPostAt >= 250L)

                            if (shouldPostProgress) {
                                // The value is copied to a val so the posted lambda reports this
                                // count, not a later value of the captured var.
                                val progressBytes = writtenBytes
                                WifiDirectDataChannel.mainHandler().post {
                                    notifyFileReceiveProgress(
                                        listener,
                                        fileName,
                                        progressBytes,
                                        length
                                    )
                                }
                                lastProgressPercent = progressPercent
                                lastProgressPostAt = now
                            }
                            // The timing log runs at most every 2 s from startedAt, and
                            // socketReadMs and fileWriteMs split the time between network waits
                            // and disk writes.
                            if (now - lastProgressLogAt >= 2000L) {
                                WifiDirectDataChannel.logTransferProgress(
                                    scene = "receive",
                                    fileName = fileName,
                                    sentBytes = writtenBytes,
                                    startedAtMs = startedAt,
                                    extra = "socketReadMs=$socketReadMs fileWriteMs=$fileWriteMs"
                                )
                                lastProgressLogAt = now
                            }

                        }
                        output.flush()
                        WifiDirectDataChannel.logTransferProgress(
                            scene = "receive",
                            fileName = fileName,
                            sentBytes = writtenBytes,
                            startedAtMs = startedAt,
                            extra = "socketReadMs=$socketReadMs fileWriteMs=$fileWriteMs"
                        )
                    }
                    // This check runs after use has closed the stream, so the on-disk length
                    // includes everything written.
                    if (saveFile.length() != length) {
                        throw IOException("file size mismatch, expected=$length, actual=${saveFile.length()}")
                    }
                } catch (e: Exception) {
                    // Any failure while writing removes the partial file and then rethrows to the
                    // outer handler, which ends the connection.
                    saveFile.delete()
                    throw e
                }
                // The sidecar is written only after the size check passes, at the saved path plus
                // ".subclip.json". A failure here is outside the inner catch, so the video stays
                // on disk while the connection ends.
                subclipJson?.takeIf { it.isNotBlank() }?.let {
                    File("${saveFile.absolutePath}.subclip.json").writeText(it, Charsets.UTF_8)
                }
                WifiDirectDataChannel.logTransferSuccess("receive", fileName, length, startedAt)

                // 回主线程给UI
                withContext(Dispatchers.Main) {
                    // The listener is called after the sidecar exists, so it can find that file
                    // next to saveFile.
                    listener.onFileReceived(saveFile)
                }
            }

        } catch (e: Exception) {
            // EOF, protocol violations and write errors all end up here and are reported the same
            // way.
            Log.e("WifiDirectDataChannel", "readLoop error: ${e.message}", e)

            withContext(Dispatchers.Main) {
                listener.onDisconnected()
            }

        } finally {
            input?.close()

            try {
                // Errors from closing the socket are ignored, so they cannot replace the already
                // handled exception.
                socket.close()
            } catch (ignore: Exception) {
            }
        }
    }
}
