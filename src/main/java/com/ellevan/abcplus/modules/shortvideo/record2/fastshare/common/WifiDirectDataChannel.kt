package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.InputStream
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The data channel between two phones over one TCP socket. Each frame starts with a type (int) and a
 * length (long): 1 JSON, 2 file, 3 file with its subclip JSON, 4 heartbeat. Reading is ReadLoop,
 * writing is sendJson / sendStream / sendHeartbeat.
 */
object WifiDirectDataChannel {
    private const val TAG = "WifiDirectDataChannel"
    private val WRITE_LOCK = Any()
    private val MAIN_HANDLER by lazy { Handler(Looper.getMainLooper()) }

    interface DataListener {
        fun onDataChannelConnected() {}
        fun onJsonReceived(json: JSONObject)
        fun onFileReceiveStarted(fileName: String, totalBytes: Long)
        fun onFileReceiveProgress(fileName: String, bytesReceived: Long, totalBytes: Long)
        fun onFileReceived(file: File)
        fun onDisconnected()
    }

    interface SendCallback {
        fun onProgress(bytesSent: Long, totalBytes: Long) {}
        fun onSuccess(fileName: String)
        fun onFailure(fileName: String, error: Throwable)
    }

    /** Reads frames from the socket in the background until it closes; files land in saveDir. */
    fun startReceiving(socket: Socket, listener: DataListener, saveDir: File) {
        saveDir.mkdirs()
        CoroutineScope(Dispatchers.IO).launch { ReadLoop.run(socket, saveDir, listener) }
    }

    suspend fun sendJson(socket: Socket, json: JSONObject) =
        com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.sendJson(socket, json)

    suspend fun sendHeartbeat(socket: Socket): Boolean =
        com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.sendHeartbeat(socket)

    /** Sends a file under transferName (or its own name), with metaJson as its subclip JSON. */
    suspend fun sendFile(socket: Socket, file: File, metaJson: String?, transferName: String?, callback: SendCallback?) {
        val name = transferName?.takeIf { it.isNotBlank() } ?: file.name
        if (!file.isFile) {
            callback?.onFailure(name, java.io.FileNotFoundException(file.absolutePath))
            return
        }
        file.inputStream().use { sendStream(name, file.length(), socket, callback, metaJson, it) }
    }

    suspend fun sendStream(
        socket: Socket,
        input: InputStream,
        totalBytes: Long,
        metaJson: String?,
        transferName: String,
        callback: SendCallback?
    ) = sendStream(transferName, totalBytes, socket, callback, metaJson, input)

    fun prepareSocket(socket: Socket) {
        try {
            socket.tcpNoDelay = true
            socket.keepAlive = true
        } catch (e: Exception) {
            Log.w(TAG, "prepareSocket: ${e.message}")
        }
    }

    fun mainHandler(): Handler = MAIN_HANDLER

    /** One writer at a time, so frames of different senders never interleave. */
    fun writeLock(): Any = WRITE_LOCK

    fun logTransferProgress(scene: String, fileName: String, sentBytes: Long, startedAtMs: Long, extra: String) {
        val elapsed = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(1L)
        Log.d(TAG, "$scene progress name=$fileName bytes=$sentBytes speedKBps=${sentBytes / elapsed} $extra")
    }

    fun logTransferSuccess(scene: String, fileName: String, totalBytes: Long, startedAtMs: Long) {
        val elapsed = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(1L)
        Log.d(TAG, "$scene success name=$fileName bytes=$totalBytes ms=$elapsed")
    }
}
