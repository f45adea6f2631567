/*
 * Wraps the match share HTTP endpoints in blocking calls and callback versions that run them on a
 * shared background executor and deliver a Result on the main thread. Every endpoint goes through
 * request, which opens a connection, sends optional JSON, and reads the body. A 2xx response
 * returns parsed JSON. A network error or a non-2xx status becomes a thrown MatchShareFailure,
 * which runAsync turns into Result.failure. The login check reads the current auth token and the
 * tourist flag.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.os.Handler
import android.os.Looper
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.config.ApiConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the Match Share API.
 *
 * Requests run synchronously on a background executor; the callback-based
 * helpers deliver their result on the main thread.
 */
object MatchShareApi {

    /**
     * Cached pool creates threads on demand. runAsync and sendEvent share it, so concurrent calls
     * are not serialized.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so every done callback runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [work] off the main thread and posts the Result back to the main
     *  thread. Exceptions become `Result.failure`. */
    fun <T> runAsync(done: (Result<T>) -> Unit, work: () -> T) {
        executor.execute {
            // Catches anything work throws, including MatchShareFailure. done is posted on success
            // and on failure alike.
            val result = runCatching(work)
            mainHandler.post { done(result) }
        }
    }

    /** POST api/v2/match-shares with [parameters]; delivers the created share. */
    fun create(parameters: JSONObject, done: (Result<MatchShare>) -> Unit) =
        runAsync(done) { createShare(parameters) }

    /** Synchronous create; requires a logged-in, non-tourist user. */
    fun createShare(parameters: JSONObject): MatchShare {
        // Checked before any network call, so a logged-out user never sends a request.
        if (!isLoggedIn()) throw MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_LOGGED_IN)
        val json = request("POST", "api/v2/match-shares", parameters)
        // When the body is missing or unparseable, or parse yields null, the caller gets a server
        // error pointing to their own list instead of a null share.
        return MatchShare.parse(json?.toString())
            ?: throw MatchShareFailure.serverError("发布结果读不了，请到「我发布的集锦」里查看")
    }

    /** Fire-and-forget event beacon; failures are ignored. */
    fun sendEvent(code: String, type: String) {
        executor.execute {
            // Swallows every failure, including non-2xx errors thrown by request, and reports
            // nothing back.
            runCatching {
                request("POST", "api/v2/match-shares/$code/events", JSONObject().put("type", type))
            }
        }
    }

    /** GET api/v2/match-shares/:code. */
    fun fetch(code: String, done: (Result<MatchShare>) -> Unit) =
        runAsync(done) {
            val json = request("GET", "api/v2/match-shares/$code", null)
            MatchShare.parse(json?.toString())
                ?: throw MatchShareFailure.serverError("内容读不了，请升级到最新版")
        }

    /** True when a non-blank token exists and the user is not a tourist. */
    fun isLoggedIn(): Boolean {
        val token = AppApplication.currentAuth()?.token
        // A tourist with a valid token still counts as logged out.
        return !token.isNullOrBlank() && AppApplication.getAppInstance().authRepository.isTourist().not()
    }

    /** DELETE api/v2/match-shares/:code. */
    fun cancel(code: String, done: (Result<Unit>) -> Unit) =
        runAsync(done) {
            request("DELETE", "api/v2/match-shares/$code", null)
            Unit
        }

    /** GET api/v2/match-shares — the signed-in user's own shares. */
    fun fetchMine(done: (Result<List<MatchShareOwned>>) -> Unit) =
        runAsync(done) {
            // Checked inside the async work, so the failure reaches done rather than being thrown
            // to the caller.
            if (!isLoggedIn()) throw MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_LOGGED_IN)
            // A body that is not a JSON array reaches toJsonObjectList as null.
            val json = request("GET", "api/v2/match-shares", null)
            (json as? JSONArray).toJsonObjectList().map { MatchShareOwned(it) }
        }

    /** POST api/v2/match-shares/:code/reports; the detail is trimmed and capped at 200 chars. */
    fun report(code: String, reason: String, detail: String?, done: (Result<Unit>) -> Unit) =
        runAsync(done) {
            request(
                "POST",
                "api/v2/match-shares/$code/reports",
                JSONObject()
                    .put("reason", reason)
                    .apply {
                        // A blank or whitespace-only detail omits the key entirely. For example, "
                        // spam  " is sent as "spam", and a 250-character detail keeps its first
                        // 200 characters.
                        detail?.trim()?.takeIf { it.isNotEmpty() }?.let {
                            put("detail", it.take(200))
                        }
                    }
            )
            Unit
        }

    /**
     * Returns a JSONArray, a JSONObject, or null (an unparseable 2xx body). It throws
     * MatchShareFailure for IO errors and non-2xx statuses.
     */
    fun request(method: String, path: String, body: JSONObject?): Any? {
        // A plain 404 on a single-share lookup means the code does not exist.
        val isShareLookup = method == "GET" && Regex("""/match-shares/\d{6}$""").containsMatchIn(path)
        // trimEnd prevents a double slash when APP_DOMAIN ends with '/'.
        val endpoint = URL(ApiConfig.APP_DOMAIN.trimEnd('/') + "/" + path)
        val connection = endpoint.openConnection() as HttpURLConnection
        val status: Int
        val raw: String
        try {
            connection.requestMethod = method
            connection.connectTimeout = 12_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            // Attach the signed-in user's token when there is one.
            AppApplication.currentAuth()?.token?.takeIf { it.isNotBlank() }?.let {
                connection.setRequestProperty(
                    "Authorization",
                    " Bearer $it"
                )
            }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { out ->
                    out.write(body.toString().toByteArray(Charsets.UTF_8))
                }
            }

            // The request is actually sent here. Because the catch always throws, status and raw
            // are definitely assigned after the try.
            status = connection.responseCode
            // errorStream can be null, and orEmpty then yields "".
            raw = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { reader -> reader.readText() }
                .orEmpty()
        } catch (err: IOException) {
            // Any IOException, including one while reading the error body, becomes the same
            // network message.
            throw MatchShareFailure.serverError("网络不好，请稍后再试")
        } finally {
            connection.disconnect()
        }

        val json = runCatching {
            // "[...]" parses as an array and anything else as an object. An empty or non-JSON body
            // gives null.
            if (raw.trim().startsWith("[")) JSONArray(raw) else JSONObject(raw)
        }.getOrNull()
        if (status in 200..299) return json

        val object_ = json as? JSONObject
        val appCode = object_?.optStringOrEmpty("code")?.takeIf { it.isNotEmpty() }
        val serverMessage = object_
            ?.optStringOrEmpty("message")
            ?.takeIf { it.isNotEmpty() }
            ?: "服务暂时不可用（$status），请稍后再试"
        // Order matters: app codes win over HTTP status. A 429 carrying "expired" yields EXPIRED,
        // and 401 is checked only after the app codes.
        throw when {
            appCode == "not_found" ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_FOUND)
            appCode == "cancelled" ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.CANCELLED)
            appCode == "expired" ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.EXPIRED)
            appCode == "too_many" || status == 429 ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.TOO_MANY)
            appCode == "vip_required" ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.VIP_REQUIRED)
            status == 401 ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_LOGGED_IN)
            // Only a bare 404 with no app code on a single-share GET means NOT_FOUND. Any other
            // 404 becomes a server error.
            isShareLookup && status == 404 && appCode == null ->
                MatchShareFailure.forKind(MatchShareFailure.Kind.NOT_FOUND)
            else -> MatchShareFailure.serverError(serverMessage)
        }
    }
}
