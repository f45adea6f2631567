/*
 * Shows a toast as a popup window over the current activity's decor view, with all showing and
 * hiding driven by messages on a main-looper handler. show marks the toast visible, queues
 * ACTION_SHOW and schedules ACTION_DISMISS after a delay based on duration; cancel queues
 * ACTION_DISMISS at once. ACTION_SHOW waits for a live activity from ToastCompat. It then attaches
 * a lifecycle observer, so a stop of that activity cancels the toast and may show it again.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.pop

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.IToast
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.IToast.Companion.ACTION_DISMISS
import com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.IToast.Companion.ACTION_SHOW
import java.lang.ref.WeakReference

/**
 * Toast shown in a PopupWindow on the current activity.
 * When the activity stops, the toast is cancelled and, if it was shown
 * only a moment ago, shown again shortly after.
 */
internal class PopToast(
    var context: Context,
    message: String,
    override var duration: Int
) : IToast {
    companion object {
        const val TAG = "PopToast"
        /**
         * A stop within this many milliseconds of show() triggers a re-show.
         */
        const val MIN_RESHOW_INTERVAL = 500L
    }
    private var popupWindow: ToastTextPopupWindow? = null
    /**
     * Wall-clock time of the last show() call, read by the stop observer.
     */
    private var showStartTime = 0L
    private val lifecycleObserver = OnLifecycleObserver(this)
    override var isShowing = false
        private set

    init {
        popupWindow = ToastTextPopupWindow(context)
    }


    /**
     * Built on the main looper, so attaching and dismissing the popup run on the main thread
     * whichever thread calls show or cancel.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                ACTION_SHOW -> {
                    val activity = ToastCompat.getCurrentActivity()
                    // With no usable activity, showing is retried every 100 ms until one is
                    // available or the toast is dismissed.
                    if (null == activity || activity.isFinishing) {
                        sendEmptyMessageDelayed(ACTION_SHOW, 100)
                    } else {
                        val view = activity.window.decorView
                        popupWindow?.setMessage(message)
                        popupWindow?.showAt(view)
                        // Only a ComponentActivity exposes a Lifecycle here; other activities get
                        // no stop handling.
                        if (activity is ComponentActivity) {
                            observeLifecycle(activity)
                        }
                    }
                }
                ACTION_DISMISS -> {
                    // Dropping queued ACTION_SHOW messages also ends the 100 ms retry loop above.
                    removeMessages(ACTION_SHOW)
                    popupWindow?.dismiss()
                    isShowing = false
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun cancel() {
        handler.sendEmptyMessage(ACTION_DISMISS)
    }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(
            lifecycleObserver
        )
    }

    override fun getGravity(): Int {
        return popupWindow?.gravity?: Gravity.CENTER
    }

    override fun getXOffset(): Int {
        return popupWindow?.xOffset ?: 0
    }

    override fun getYOffset(): Int {
        return popupWindow?.yOffset?: 0
    }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        popupWindow?.setGravity(gravity, xOffset, yOffset)
    }

    override fun setText(resId: Int) {
        popupWindow?.setTextResId(resId)
    }

    override fun setText(s: CharSequence?) {
        popupWindow?.setMessage(s)
    }

    override fun show() {
        isShowing = true
        // 缺省或者错误的duration 默认性设置为 IToast.TIMER_DURATION_DEFAULT
        val delayTime = when (duration) {
            Toast.LENGTH_SHORT -> IToast.TIMER_DURATION_SHORT
            Toast.LENGTH_LONG -> IToast.TIMER_DURATION_LONG
            else -> IToast.TIMER_DURATION_DEFAULT
        }
        // Removing the pending dismissal first lets a repeated show() restart the timer, so the
        // earlier timer does not cut it short.
        handler.removeMessages(ACTION_DISMISS)
        handler.sendEmptyMessage(ACTION_SHOW)
        handler.sendEmptyMessageDelayed(ACTION_DISMISS, delayTime)
        showStartTime = System.currentTimeMillis()
    }

    class OnLifecycleObserver(pop: PopToast): LifecycleObserver{
        /**
         * Weak, so a registered observer does not keep the toast alive.
         */
        private var popRef: WeakReference<PopToast>? = WeakReference(pop)
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun onActivityStop(){
            popRef?.get()?.run {
                cancel()
                // Example: shown at 0 ms and stopped at 300 ms, so 300 < 500 and the toast is
                // shown again 100 ms later; stopped at 800 ms, it stays dismissed.
                if((System.currentTimeMillis() - showStartTime) < MIN_RESHOW_INTERVAL){
                    Handler(Looper.getMainLooper()).postDelayed({
                        show()
                    }, 100)
                }
            }
        }
    }
}
