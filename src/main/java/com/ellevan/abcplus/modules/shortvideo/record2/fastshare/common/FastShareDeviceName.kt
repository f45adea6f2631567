package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.os.Build

/** Names a phone shows to others in quick share: letters, digits, '-' and '_' only. */
object FastShareDeviceName {

    /** This phone's model, e.g. "Pixel_8"; "Android" when it has none. */
    fun deviceName(): String = sanitizeDeviceName(Build.MODEL ?: "").ifBlank { "Android" }

    /** The suffix that tells this phone apart in a list: "_" and its model, or "" without one. */
    fun defaultDeviceName(): String = sanitizeDeviceName(Build.MODEL ?: "").let { if (it.isBlank()) "" else "_$it" }

    fun sanitizeDeviceName(name: String): String =
        name.trim().replace("\\s+".toRegex(), "_").filter { it.isLetterOrDigit() || it == '-' || it == '_' }
}
