/*
 * Uploads a local file in two blocking HTTP steps and returns the storage node. First it POSTs a
 * JSON description of the file (name, MD5 hash, size, MIME type, public channel) to the app
 * domain's storage endpoint, authorised with the signed-in user's token. The reply supplies a
 * node, an upload uri, an optional method and optional headers. Then the raw bytes are streamed to
 * that uri, with the connection held in currentConnection so that cancelUpload on another thread
 * can abort it; the cancelled callback is also polled between chunks.
 */
package com.ellevan.abcplus.modules.home.matchshare

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.config.ApiConfig
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * 上传文件到存储：
 * 先用业务 token 调 POST /api/v2/storage 创建上传任务，再按返回的 uri / method / headers 上传文件内容。
 * 返回上传任务的 node。
 */
internal object MatchShareUploader {

    /**
     * Volatile so that a cancelUpload call on another thread sees the connection the uploading
     * thread stored; it only ever holds the second-step upload connection.
     */
    @Volatile
    private var currentConnection: HttpURLConnection? = null

    /** 断开进行中的上传连接，使阻塞中的读写立刻抛 IOException */
    fun cancelUpload() {
        // runCatching swallows anything disconnect throws, and a null field makes this a no-op
        // when no upload is running.
        runCatching { currentConnection?.disconnect() }
    }

    /**
     * Reads the file in 256 KB chunks so the whole file is never held in memory; the result is 32
     * lowercase hex characters, with byte 0x0A rendered as "0a".
     */
    fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { stream ->
            val buffer = ByteArray(256 * 1024)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Blocks until the upload request answers 2xx; progress receives a fraction between 0.0 and
     * 1.0 after each written chunk.
     */
    fun upload(
        file: File,
        name: String,
        mime: String,
        cancelled: () -> Boolean,
        progress: (Double) -> Unit
    ): String {
        // A blank token is treated the same as having no login at all.
        val token = AppApplication.currentAuth()?.token
            ?.takeIf { it.isNotBlank() }
            ?: throw MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_LOGGED_IN)

        val payload = JSONObject()
            .put("filename", name)
            .put("hash", md5(file))
            .put("size", file.length())
            .put("mime_type", mime)
            .put("storage", JSONObject().put("channel", "public"))

        val createUrl = ApiConfig.APP_DOMAIN.trimEnd('/') + "/api/v2/storage"
        val tokenConnection = URL(createUrl).openConnection() as HttpURLConnection
        val tokenBody = try {
            tokenConnection.apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", " Bearer $token")
            }
            tokenConnection.outputStream.use { it.write(payload.toString().toByteArray()) }
            val code = tokenConnection.responseCode
            // On a non-2xx status HttpURLConnection exposes the body only through errorStream,
            // which may be null, so the body falls back to "".
            val stream = if (code in 200..299) tokenConnection.inputStream else tokenConnection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // Checked before the general status test so that an expired or rejected token surfaces
            // as NOT_LOGGED_IN rather than a plain IOException.
            if (code == 401) {
                throw MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_LOGGED_IN)
            }
            if (code !in 200..299) {
                throw IOException("上传任务创建失败（$code）")
            }
            body
        } finally {
            tokenConnection.disconnect()
        }

        val json = JSONObject(tokenBody)
        val node = json.optStringOrEmpty("node")
        val uri = json.optStringOrEmpty("uri")
        // Both fields are required: node is what upload returns and uri is where the bytes go.
        if (node.isEmpty() || uri.isEmpty()) {
            throw IOException("上传任务无效")
        }
        // An absent or empty method defaults to PUT.
        val method = json.optStringOrEmpty("method").ifEmpty { "PUT" }

        val connection = URL(uri).openConnection() as HttpURLConnection
        // Published before the connection is configured so that cancelUpload can abort it during
        // connect as well as during the write.
        currentConnection = connection
        try {
            connection.apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = 60_000
                doOutput = true
                // Streams the body without buffering it all and fixes Content-Length to the file
                // size, so the bytes written must match that length exactly.
                setFixedLengthStreamingMode(file.length())
            }
            json.optJSONObject("headers")?.let { headers ->
                headers.keys().forEach { key ->
                    connection.setRequestProperty(key, headers.optString(key))
                }
            }
            // Headers from the storage task take precedence; mime only fills in a missing
            // Content-Type.
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", mime)
            }

            val total = file.length().toDouble()
            connection.outputStream.use { out ->
                file.inputStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    var uploaded = 0L
                    while (true) {
                        // Polled before every read, so cancellation takes effect within one 64 KB
                        // chunk and leaves upload through InterruptedException.
                        if (cancelled()) throw InterruptedException()
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        uploaded += read
                        // For example, 131072 bytes written of 524288 reports 0.25; coerceIn keeps
                        // the reported value inside 0.0 to 1.0.
                        progress((uploaded / total).coerceIn(0.0, 1.0))
                    }
                }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("上传失败（$code）")
            }
        } finally {
            // Cleared before disconnecting so that a later cancelUpload cannot act on a finished
            // connection.
            currentConnection = null
            connection.disconnect()
        }
        return node
    }
}
