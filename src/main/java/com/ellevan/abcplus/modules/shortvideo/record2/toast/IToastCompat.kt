/*
 * Declares the toast API: setup with an Application, showing text or a string resource with
 * optional duration, position and offsets, centered variants, and cancelling the current toast.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast

import android.app.Application
import androidx.annotation.StringRes

interface IToastCompat {
    fun init(application: Application?)
    fun show(message: String?)
    fun show(message: String?, duration: Int?)
    fun show(message: String?, duration: Int?, gravity: Int?, xOffset: Int?, yOffset: Int?)
    fun show(@StringRes resId: Int?)
    fun show(@StringRes resId: Int?, duration: Int?)
    fun showCenter(message: String?)
    fun showCenter(@StringRes resId: Int?)
    fun cancel()
}
