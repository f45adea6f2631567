package com.ellevan.abcplus.modules.shortvideo.record2.toast

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.IToast
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.ToastFactory

/**
 * Shows toasts created by [ToastFactory] and keeps track of the current activity.
 */
object ToastCompat : IToastCompat {
    private const val TAG = "ToastCompat"
    private var appContext: Context? = null
    private var currentToast: IToast? = null
    private var lifecycleObserver: ToastActivityLifecycleObserver? = null

    fun getCurrentActivity() = lifecycleObserver?.getCurrentActivity()
    /**
     * Cancels only the last toast created here; does nothing before the first show.
     */
    override fun cancel() {
        currentToast?.cancel()
    }

    override fun init(application: Application?) {
        if (application == null) {
            Log.e(TAG, "toast application is null")
            return
        }
        // Keeps the application context, so this object, which outlives activities, holds no
        // activity. Calling init again registers another set of callbacks.
        appContext = application.applicationContext
        lifecycleObserver = ToastActivityLifecycleObserver().apply {
            register(application)
        }
    }

    /**
     * Displays the specified string resource.
     *
     * @param resId The resource id of the string resource
     */
    override fun show(@StringRes resId: Int?) {
        show(resId, null)
    }

    override fun showCenter(@StringRes resId: Int?) {
        if (null == resId) {
            Log.e(TAG, "toast resId is null")
            return
        }
        // Before init, appContext is null and this yields the text "null"; nothing is shown,
        // because show later returns while appContext is still null.
        val s = appContext?.resources?.getText(resId).toString()
        showCenter(s)
    }

    /**
     * Show the text in short time
     *
     * @param message The message to show.
     */
    override fun show(message: String?) {
        show(message, null)
    }

    /**
     * Displays the specified string resource.
     *
     * @param resId The resource id of the string resource
     * @param duration Toast display duration
     */
    override fun show(@StringRes resId: Int?, duration: Int?) {
        if (null == resId) {
            Log.e(TAG, "toast resId is null")
            return
        }
        val s = appContext?.resources?.getText(resId).toString()
        show(s, duration)
    }

    override fun showCenter(message: String?) {
        show(message, null, Gravity.CENTER, null, null)
    }


    /**
     * Show the text in a specific time
     *
     * @param message The message to show.
     * @param duration the duration of the toast text
     */
    override fun show(message: String?, duration: Int?) {
        show(message, duration, null, null, null)
    }

    /**
     * 显示Toast
     * @param message 待显示的文本
     * @param duration 显示的时长，参考 [[Toast.LENGTH_LONG] [Toast.LENGTH_SHORT]
     * @param gravity toast 的显示位置
     * @param xOffset 在x轴上的偏移量
     * @param yOffset 在y轴上的偏移量
     */
    override fun show(message: String?, duration: Int?, gravity: Int?, xOffset: Int?, yOffset: Int?) {
        // Empty strings are rejected too, not only null.
        if (message.isNullOrEmpty()) {
            Log.e(TAG, "toast message is null")
            return
        }
        val localDuration = duration ?: Toast.LENGTH_SHORT
        var localGravity = gravity ?: Gravity.NO_GRAVITY
        var localXOffset = xOffset ?: 0
        var localYOffset = yOffset ?: 0

        // 如果没有指定gravity，则默认显示在底部
        if (gravity == null || gravity == Gravity.NO_GRAVITY) {
            localYOffset = DensityUtil.dpToPxRounded(AppApplication.getAppInstance(), 118f)
            localGravity = Gravity.BOTTOM
        }

        // 显示时的异常直接忽略
        runCatching {
            if (appContext == null) {
                return
            }
            // One toast at a time: while the current one is still showing, a new message is
            // dropped, not queued and not replacing it.
            if (currentToast == null || currentToast?.isShowing == false) {
                currentToast = ToastFactory.createToast(appContext!!, message, localDuration)
                currentToast?.setGravity(localGravity, localXOffset, localYOffset)
                currentToast?.show()
            }
        }
    }
}
