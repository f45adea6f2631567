/*
 * Writes a 12-byte heartbeat frame on the IO dispatcher and reports whether it went out. If the
 * socket is closed or shut down, it returns false without writing.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.util.Log
import java.io.DataOutputStream
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendHeartbeat(socket: Socket): Boolean = withContext(Dispatchers.IO) {
    try {
        if (!socket.isConnected || socket.isClosed || socket.isOutputShutdown) {
            return@withContext false
        }
        val output = DataOutputStream(socket.getOutputStream())
        // It shares the write lock with sendJson and sendStream so the header never lands inside
        // another frame, which means it waits while a file is being sent.
        synchronized(WifiDirectDataChannel.writeLock()) {
            // heartbeat: type 4, length 0
            output.writeInt(4)
            output.writeLong(0L)
            output.flush()
        }
        true
    } catch (e: Exception) {
        Log.w("WifiDirectDataChannel", "heartbeat failed: ${e.message}")
        false
    }
}
