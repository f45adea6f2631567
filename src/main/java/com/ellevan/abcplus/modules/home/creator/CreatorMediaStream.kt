/*
 * Serves media from content URIs over a loopback HTTP server, so a player can stream it by URL. An
 * accept thread hands each connection to a bounded pool. The pool parses one GET or HEAD request,
 * looks the id up with CreatorProjects.findRow, and streams the whole file or one byte range, then
 * closes the socket. The random path token and the exact Host match decide which requests reach
 * that lookup. The clients set is shared by the accept thread and the workers so that close() can
 * shut every open connection.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.net.Uri
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class CreatorMediaStream(private val context: Context) : Closeable {
    /**
     * Port 0 takes any free port; the backlog is 8, and the socket binds to loopback only.
     */
    private val serverSocket = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))
    private val pathToken = UUID.randomUUID().toString()
    private val clients = ConcurrentHashMap.newKeySet<Socket>()
    /**
     * Two core threads, at most four, and twelve queued jobs; beyond that execute throws and the
     * accept loop drops the socket.
     */
    private val executor = ThreadPoolExecutor(2, 4, 20, TimeUnit.SECONDS, ArrayBlockingQueue(12))
    val baseUrl = "http://127.0.0.1:${serverSocket.localPort}/$pathToken/"

    init {
        Thread(::acceptLoop, "creator-media-accept").apply { isDaemon = true }.start()
    }

    private fun acceptLoop() {
        while (!serverSocket.isClosed) {
            // When close() shuts the server socket, accept throws, and that ends this loop.
            val client = try { serverSocket.accept() } catch (_: IOException) { return }
            clients.add(client)
            try { executor.execute { handleClient(client) } } catch (_: RejectedExecutionException) { clients.remove(client); client.close() }
        }
    }

    private fun handleClient(client: Socket) {
        try {
            client.use { serveMedia(it) }
        } catch (_: IOException) {
            // Broken or timed-out connections are dropped silently.
        } finally {
            clients.remove(client)
        }
    }

    override fun close() {
        serverSocket.close()
        clients.forEach { runCatching { it.close() } }
        executor.shutdownNow()
    }

    /**
     * Reads bytes up to LF and drops CR; it also stops at end of stream or after 4096 chars, so
     * the rest of an overlong line is read as the next line. Each byte becomes one char, so only
     * ASCII text comes through unchanged.
     */
    private fun readLine(input: BufferedInputStream): String {
        val builder = StringBuilder()
        while (builder.length < 4_096) {
            val ch = input.read()
            if (ch < 0 || ch == '\n'.code) break
            if (ch != '\r'.code) builder.append(ch.toChar())
        }
        return builder.toString()
    }

    private fun writeResponse(out: OutputStream, status: String, extra: String = "") {
        // Each header in extra must end with CRLF; the final CRLF closes the header block, and no
        // body is written here.
        val body = "HTTP/1.1 $status\r\nConnection: close\r\nCache-Control: no-store\r\n$extra\r\n".toByteArray()
        out.write(body); out.flush()
    }

    private fun serveMedia(client: Socket) {
        client.soTimeout = 6_000
        val input = BufferedInputStream(client.getInputStream())
        val output = client.getOutputStream()
        val request = readLine(input).split(' ')
        val target = request.getOrNull(1).orEmpty()
        // For "/token/media/abc" the id is "abc"; the regex below then demands exactly 36 hex
        // digits or dashes.
        val id = target.substringAfter("/$pathToken/media/")
        val validRequest = request.firstOrNull() in setOf("GET", "HEAD") &&
            target.startsWith("/$pathToken/media/") && id.matches(Regex("[a-f0-9-]{36}"))
        var rangeHeader: String? = null
        var hostHeader = ""
        if (validRequest) {
            // At most 64 header lines are accepted.
            for (index in 0..64) {
                val line = readLine(input); if (line.isEmpty()) break
                if (index == 64) { writeResponse(output, "431 Request Header Fields Too Large"); return }
                if (line.startsWith("Range:", true)) rangeHeader = line.substringAfter(':').trim()
                if (line.startsWith("Host:", true)) hostHeader = line.substringAfter(':').trim()
            }
            if (hostHeader != "127.0.0.1:${serverSocket.localPort}") { writeResponse(output, "404 Not Found"); return }
        }
        val row: JSONObject? = if (validRequest) CreatorProjects.findRow(context, id) else null
        if (row == null) { writeResponse(output, "404 Not Found"); return }
        val uri = Uri.parse(row.getString("uri"))
        val descriptor = try { context.contentResolver.openAssetFileDescriptor(uri, "r") } catch (_: Exception) { null }
        if (descriptor == null) { writeResponse(output, "404 Not Found"); return }
        descriptor.use { afd ->
            val length = afd.length.takeIf { it > 0L } ?: afd.parcelFileDescriptor.statSize
            // Only "bytes=start-" or "bytes=start-end" match; suffix forms like "bytes=-500" and
            // multiple ranges fail and get 416.
            val ranges = rangeHeader?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it) }
            if (length <= 0L || (rangeHeader != null && ranges == null)) {
                writeResponse(output, "416 Range Not Satisfiable"); return
            }
            val start = ranges?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            // For a length of 1000 and "bytes=900-2000", end is clamped to 999 and 100 bytes are
            // sent.
            val end = minOf(length - 1, ranges?.groupValues?.get(2)?.toLongOrNull() ?: (length - 1))
            if (start > end) { writeResponse(output, "416 Range Not Satisfiable", "Content-Range: bytes */$length\r\n"); return }
            val isAudio = row.optBoolean("music")
            val mime = if (isAudio) "audio/mp4" else context.contentResolver.getType(uri)?.takeIf { it.startsWith("video/") } ?: "video/mp4"
            val bytesToSend = end - start + 1
            val headers = buildString {
                append("Accept-Ranges: bytes\r\nContent-Type: $mime\r\nContent-Length: $bytesToSend\r\n")
                if (ranges != null) append("Content-Range: bytes $start-$end/$length\r\n")
            }
            afd.createInputStream().use { media ->
                media.channel.position(afd.startOffset + start)
                writeResponse(output, if (ranges == null) "200 OK" else "206 Partial Content", headers)
                // HEAD receives the same headers as GET but no body.
                if (request.first() == "HEAD") return
                val buffer = ByteArray(64 * 1_024)
                var remaining = bytesToSend
                while (remaining > 0) {
                    // Never asks for more than remains, so no more than Content-Length bytes go
                    // out; an early end of stream just stops the loop.
                    val read = media.read(buffer, 0, minOf(remaining, buffer.size.toLong()).toInt())
                    if (read < 0) break
                    output.write(buffer, 0, read); remaining -= read
                }
            }
        }
    }
}
