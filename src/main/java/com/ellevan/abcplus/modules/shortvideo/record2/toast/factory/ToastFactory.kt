/*
 * Builds toasts for ToastCompat; each call returns a SystemToast with the given context, message
 * and duration.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast.factory

import android.annotation.SuppressLint
import android.content.Context
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.system.SystemToast

/**
 * Creates the toast to show; currently always a system toast.
 */
object ToastFactory {
    const val SYSTEM_TYPE = "TOAST_TYPE_SYSTEM"
    const val POP_TYPE = "TOAST_TYPE_POP"
    // 默认使用原生Toast
    var currentType = SYSTEM_TYPE

    @SuppressLint("RestrictedApi")
    fun createToast(appContext: Context, message: String, duration: Int): IToast? {
        // Set on each call, so currentType reads SYSTEM_TYPE once any toast has been created.
        currentType = SYSTEM_TYPE
        return SystemToast(appContext, message, duration)
    }
}
