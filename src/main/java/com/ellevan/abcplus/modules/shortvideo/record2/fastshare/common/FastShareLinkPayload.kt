package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

data class FastShareLinkPayload(
    val hosts: List<String>,
    val port: Int,
    val name: String,
    val platform: String
) {
    companion object {
        /**
         * 规整 hosts（去空白、去重）并补全默认名称与平台；没有可用 host 或端口无效时返回 null。
         */
        fun create(hosts: List<String>, port: Int, name: String, platform: String): FastShareLinkPayload? {
            val cleanHosts = hosts.map { it.trim() }.filter { it.isNotBlank() }.distinct()
            // Trimming comes before the blank filter, so hosts like [" ", ""] end up empty and
            // give null; a port of 0 or below is also rejected.
            if (cleanHosts.isEmpty() || port <= 0) return null
            return FastShareLinkPayload(cleanHosts, port, name.ifBlank { "扫码设备" }, platform.ifBlank { "unknown" })
        }

        fun parse(rawValue: String?): FastShareLinkPayload? {
            val raw = rawValue?.trim().orEmpty()
            if (raw.isBlank()) return null
            // A URI string is not valid JSON, so JSONObject throws, parseJson returns null and
            // parseUri gets its turn.
            return parseJson(raw) ?: parseUri(raw)
        }

        fun parseJson(raw: String): FastShareLinkPayload? {
            return try {
                val json = JSONObject(raw)
                // Missing keys read as an empty string, so both markers must be present and match
                // regardless of case.
                if (json.optString("app").lowercase() != "abcamera") return null
                if (json.optString("type").lowercase() != "fastshare") return null

                // 兼容：单个 host 字段，以及 hosts（数组或逗号分隔字符串）
                val hosts = linkedSetOf<String>()
                // The single host is added first, so it leads the resulting host order.
                val hostOne = json.optString("host").takeIf { it.isNotBlank() }
                if (hostOne != null) hosts.add(hostOne)
                val hostsAny = json.opt("hosts")
                when (hostsAny) {
                    is JSONArray -> {
                        val n = hostsAny.length()
                        if (n > 0) {
                            var i = 0
                            while (i < n) {
                                val v = hostsAny.optString(i).takeIf { it.isNotBlank() }
                                if (v != null) hosts.add(v)
                                i++
                            }
                        }
                    }
                    is String -> {
                        hostsAny.split(",").map { it.trim() }.filter { it.isNotBlank() }.forEach { hosts.add(it) }
                    }
                    else -> Unit
                }

                // Array entries are not trimmed here; create trims them, and its distinct then
                // merges values such as "a" and " a" that the set kept apart.
                create(
                    hosts = hosts.toList(),
                    port = json.optInt("port", 1995),
                    name = json.optString("name"),
                    platform = json.optString("platform")
                )
            } catch (_: Exception) {
                null
            }
        }

        fun parseUri(raw: String): FastShareLinkPayload? {
            return try {
                val uri = Uri.parse(raw)
                if (uri.scheme?.lowercase() != "abcamera") return null
                if (uri.host?.lowercase() != "fastshare") return null

                val hosts = linkedSetOf<String>()
                uri.getQueryParameter("host")?.takeIf { it.isNotBlank() }?.let { hosts.add(it) }
                uri.getQueryParameter("hosts")?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() }?.forEach { hosts.add(it) }

                create(
                    hosts = hosts.toList(),
                    port = uri.getQueryParameter("port")?.toIntOrNull() ?: 1995,
                    name = uri.getQueryParameter("name").orEmpty(),
                    platform = uri.getQueryParameter("platform").orEmpty()
                )
            } catch (_: Exception) {
                null
            }
        }
    }
}
