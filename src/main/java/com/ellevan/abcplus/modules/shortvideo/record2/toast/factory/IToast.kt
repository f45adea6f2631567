/*
 * Describes a toast the factory returns: text, gravity and offsets, duration, show and cancel. It
 * also holds shared timing constants and the message codes a handler-based toast posts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast.factory

interface IToast {
    companion object {
        const val TIMER_DURATION_SHORT = 2000L
        const val TIMER_DURATION_DEFAULT = 1500 + 370L
        const val TIMER_DURATION_LONG = 3500L
        const val ACTION_DISMISS = 0
        const val ACTION_SHOW = 1
    }
    var duration: Int
    val isShowing: Boolean
    fun getGravity(): Int
    fun getXOffset(): Int
    fun getYOffset(): Int
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int)
    fun setText(resId: Int)
    fun setText(s: CharSequence?)
    fun show()
    fun cancel()
}
