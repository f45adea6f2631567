/*
 * Turns text into a cached mp3 voiceover by calling the backend TTS endpoint. getVoiceFile builds
 * an MD5 cache key from the text, voice type and mapped speed tier, and returns an existing
 * non-empty file if there is one. Otherwise it calls synthesizeToFile, which posts JSON, decodes
 * the base64 audio and writes it through a temporary file that is then renamed. Both methods block
 * the calling thread. Failures surface as IOException subtypes, so callers can tell a missing
 * login or missing VIP apart from other errors.
 */
package com.ellevan.abcplus.modules.home.creator

import android.content.Context
import android.util.Base64
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.config.ApiConfig
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.math.abs

/**
 * 配音云端合成：
 * POST {APP_DOMAIN}/api/v2/ai/tts：
 * `{ scene, text, voice_type, speed, codec:"mp3" }`
 * → `{ audio: "<base64 mp3>" }`
 *
 * 鉴权：当前登录用户的 token 走 `Authorization: " Bearer <token>"`。
 */
object CreatorCloudSpeech {

    /**
     * Both exceptions extend IOException, so a plain IOException handler also catches them, while
     * callers can still check the subtype first.
     */
    class NotLoggedIn : IOException("请先登录")
    class VipRequired(message: String) : IOException(message)

    /** 播放倍速 → 后端 speed 档位 */
    fun ttsSpeed(speed: Double): Double = when {
        /**
         * The 0.01 tolerance absorbs floating-point error, so 1.2 maps to 1.0, and 1.0 or any
         * unlisted value such as 2.0 maps to 0.0.
         */
        abs(speed - 0.8) < 0.01 -> -1.0   // 慢
        abs(speed - 1.2) < 0.01 -> 1.0    // 快
        abs(speed - 1.5) < 0.01 -> 2.0    // 极快
        else -> 0.0                        // 正常
    }

    /**
     * 确保有可用的配音 mp3（命中缓存直接返回）。**阻塞，务必在 IO 线程调用**。
     * 缓存键 = MD5(text|voice_type|speed)。
     * @throws NotLoggedIn / [VipRequired] / [IOException]
     */
    fun getVoiceFile(context: Context, text: String, voiceType: Int, speed: Double): File {
        val cacheDir = File(context.cacheDir, "creator_voice").apply { mkdirs() }
        // The key hashes the mapped tier rather than the raw speed, so for example 1.0 and 1.1
        // share one cached file because both map to 0.0.
        val key = MessageDigest.getInstance("MD5")
            .digest("$text|$voiceType|${ttsSpeed(speed)}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val target = File(cacheDir, "$key.mp3")
        // A zero-length file counts as a cache miss and is synthesized again.
        if (target.isFile && target.length() > 0) return target
        synthesizeToFile(text, voiceType, speed, target)
        return target
    }

    /**
     * 调后端 TTS 写入 [out]（原子：先写 .part 再 rename）。**阻塞**。
     * [scene] 默认 `voiceover`。
     * 401→[NotLoggedIn]；403+vip_required→[VipRequired]；其他失败→[IOException](带后端 message)。
     */
    fun synthesizeToFile(text: String, voiceType: Int, speed: Double, out: File, scene: String = "voiceover") {
        val token = AppApplication.currentAuth()?.token
        // Tourist sessions are treated as logged out even when they hold a token.
        if (token.isNullOrBlank() || AppApplication.getAppInstance().authRepository.isTourist) {
            throw NotLoggedIn()
        }

        val body = JSONObject()
            .put("scene", scene)
            .put("text", text)
            .put("voice_type", voiceType)
            .put("speed", ttsSpeed(speed))
            .put("codec", "mp3")
            .toString()

        val url = URL(ApiConfig.APP_DOMAIN.trimEnd('/') + "/api/v2/ai/tts")
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", " Bearer $token")
            }
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            val code = conn.responseCode
            // errorStream may be null, and in that case responseText is empty and json is null.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val responseText = stream?.use { s -> s.bufferedReader(Charsets.UTF_8).readText() }.orEmpty()
            val json = runCatching { JSONObject(responseText) }.getOrNull()

            if (code !in 200..299) {
                // The backend message is preferred, and a blank or missing one falls back to the
                // generic text.
                val msg = json?.optString("message").orEmpty().ifBlank { "服务暂不可用，请稍后重试" }
                when {
                    code == 401 -> throw NotLoggedIn()
                    // A 403 without the vip_required code becomes a plain IOException.
                    code == 403 && (json?.optString("code")) == "vip_required" -> throw VipRequired(msg)
                    else -> throw IOException(msg)
                }
            }

            val b64 = json?.optString("audio").orEmpty()
            // Missing and empty audio both become an empty array, so they reach the same error.
            val bytes = if (b64.isEmpty()) ByteArray(0) else Base64.decode(b64, Base64.DEFAULT)
            if (bytes.isEmpty()) throw IOException("语音合成返回空音频")

            // 原子落盘：先写 .part 再 rename，避免读到半文件；rename 失败时删旧目标再试一次。
            val tmp = File(out.path + ".part")
            tmp.writeBytes(bytes)
            if (!tmp.renameTo(out)) {
                // The existing target is deleted before a single retry of the rename.
                out.delete()
                if (!tmp.renameTo(out)) throw IOException("无法保存配音")
            }
        } finally {
            // Runs on every path, including when an exception is thrown.
            conn.disconnect()
        }
    }
}
