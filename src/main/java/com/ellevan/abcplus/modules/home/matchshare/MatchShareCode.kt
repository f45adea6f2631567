package com.ellevan.abcplus.modules.home.matchshare

import android.net.Uri

/**
 * Helpers that convert between 6-digit match share codes and share links.
 */
object MatchShareCode {

    /** Host of public share links. */
    const val SHARE_HOST = "share.example"

    /** Custom URL scheme of app links. */
    const val APP_SCHEME = "com.example.share"

    /** https://<SHARE_HOST>/s/<code> */
    fun buildShareUrl(code: String): String = "https://$SHARE_HOST/s/$code"

    /** Extracts a 6-digit code from either a bare code or any share URL. */
    fun extractCode(text: String): String? {
        val trimmed = text.trim()
        // App or web share link
        extractCodeFromUri(trimmed)?.let { return it }
        Regex("""/s/(\d{6})""").find(trimmed)?.let { return it.groupValues[1] }
        // Collects every digit in the text. "12 34 56" gives "123456", and any count other than
        // six gives null.
        trimmed.filter { it.isDigit() }.takeIf { it.length == 6 }?.let { return it }
        return null
    }

    /** Accepts an app-scheme link or an http(s) share link on [SHARE_HOST]. */
    fun extractCodeFromUri(text: String): String? {
        val uri = runCatching { Uri.parse(text) }.getOrNull() ?: return null
        val path = if (uri.scheme == APP_SCHEME) "/${uri.host.orEmpty()}${uri.path.orEmpty()}"
            else if (uri.host == SHARE_HOST && (uri.scheme == "https" || uri.scheme == "http")) uri.path.orEmpty()
            else return null
        val parts = path.split("/").filter { it.isNotEmpty() }
        // Extra segments, as in /s/123456/x, are rejected.
        if (parts.size != 2 || parts[0] != "s" || parts[1].length != 6 || !parts[1].all { it.isDigit() }) return null
        return parts[1]
    }

    fun extractQueryParam(text: String): String? {
        // A missing, empty or unparseable "p" all yield null.
        val p = runCatching { Uri.parse(text.trim()).getQueryParameter("p") }.getOrNull()
        return p?.takeIf { it.isNotEmpty() }
    }
}
