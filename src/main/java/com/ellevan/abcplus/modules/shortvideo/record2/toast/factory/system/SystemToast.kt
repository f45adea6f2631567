/*
 * Wraps a platform Toast behind IToast and routes showing and cancelling through a handler on the
 * main looper, so both run on the UI thread whoever calls them. show() posts SHOW and then a
 * delayed CANCEL, with the delay taken from the constructor's duration. cancel() drops all pending
 * messages and posts CANCEL at once. Handling CANCEL releases the toast and clears the showing
 * flag, after which the accessors return defaults.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.system

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.IToast

class SystemToast(context: Context, text: String, duration: Int) : IToast {

    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW -> {
                    try {
                        toast?.show()
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                    }
                }

                CANCEL -> {
                    try {
                        toast?.cancel()
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                    }
                    // Once cleared, the setters do nothing, the getters return fallbacks, and a
                    // later show() displays nothing but still sets showing for the delay.
                    toast = null
                    showing = false
                }
            }
            super.handleMessage(msg)
        }
    }

    private var timerDuration: Int
    private var toast: Toast?
    private var showing = false
    override fun cancel() {
        // Drops any queued SHOW and the delayed CANCEL from show(), so only this cancel runs.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessage(CANCEL)
    }

    /**
     * Reads the platform toast's duration. The cancel delay in show() still uses the
     * constructor's duration.
     */
    override var duration: Int
        get() = if (toast == null) 0 else toast!!.duration
        set(duration) {
            toast?.duration = duration
        }

    override fun getGravity(): Int {
        return if (toast == null) Gravity.CENTER else toast!!.gravity
    }

    override fun getXOffset(): Int {
        return if (toast == null) 0 else toast!!.xOffset
    }

    override fun getYOffset(): Int {
        return if (toast == null) 0 else toast!!.yOffset
    }

    override val isShowing: Boolean
        get() = showing

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        if (toast != null) toast!!.setGravity(gravity, xOffset, yOffset)
    }

    override fun setText(resId: Int) {
        if (toast != null) toast!!.setText(resId)
    }

    override fun setText(s: CharSequence?) {
        if (toast != null) toast!!.setText(s)
    }

    override fun show() {
        showing = true
        val delayMillis: Long
        // For example, Toast.LENGTH_SHORT gives 2000 ms, Toast.LENGTH_LONG gives 3500 ms, and any
        // other value gives 1870 ms.
        delayMillis = when (timerDuration) {
            Toast.LENGTH_SHORT -> 2000
            Toast.LENGTH_LONG -> 3500
            else -> 1870
        }
        // Removing the earlier timer means a repeated show() restarts the countdown and is not cut
        // short by the previous CANCEL.
        handler.removeMessages(CANCEL)
        handler.sendEmptyMessage(SHOW)
        handler.sendEmptyMessageDelayed(CANCEL, delayMillis.toLong())
    }

    companion object {
        const val TAG: String = "SystemToast"
        private const val SHOW = 1
        private const val CANCEL = 0
    }

    init {
        // The platform toast is always built with LENGTH_LONG, and the passed duration only
        // selects the cancel delay.
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        this.timerDuration = duration
    }
}
