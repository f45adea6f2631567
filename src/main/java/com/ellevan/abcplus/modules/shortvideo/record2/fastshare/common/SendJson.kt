/*
 * Sends one JSON object as a type 1 frame on the IO dispatcher. Errors are only logged, so the
 * caller never learns whether it arrived.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.util.Log
import java.io.DataOutputStream
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun sendJson(socket: Socket, json: JSONObject) = withContext(Dispatchers.IO) {
    try {
        val output = DataOutputStream(socket.getOutputStream())

        // The header carries the UTF-8 byte count, not the character count: {"a":"é"} is 9
        // characters but 10 bytes. ReadLoop drops the connection above 16 MiB.
        val jsonBytes = json.toString().toByteArray(Charsets.UTF_8)

        synchronized(WifiDirectDataChannel.writeLock()) {
            // 写协议头：type + length
            output.writeInt(1)
            output.writeLong(jsonBytes.size.toLong())

            // 再写 JSON 内容
            output.write(jsonBytes)

            output.flush()
        }

        Log.d("WifiDirectDataChannel", "sendJson success")
    } catch (e: Exception) {
        Log.e("WifiDirectDataChannel", "sendJson error: ${e.message}", e)
    }
}
