/*
 * Reports the soft keyboard opening or closing by watching the window insets of a decor view.
 */
package com.ellevan.abcplus.utils

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.evratix.common.utils.log.LogUtils

object KeyboardUtil {


    interface KeyBoardChangeListener{

        fun onKeyboardOpened()

        fun onKeyboardClosed()
    }

    @JvmStatic
    fun setDecorViewOnApplyWindowInsetsListener(
        decorView: View,
        listener: KeyBoardChangeListener?
    ) {
        // This runs on every insets dispatch, so the same callback can fire again even when
        // keyboard visibility has not changed.
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { v, insets ->
            val visible: Boolean = insets.isVisible(WindowInsetsCompat.Type.ime())
            LogUtils.d("ime visible : $visible")
            if (listener != null) {
                if (visible) {
                    listener.onKeyboardOpened()
                }else{
                    listener.onKeyboardClosed()
                }
            }
            // The insets are still passed to default handling, even when the listener is null, so
            // the view keeps applying them.
            ViewCompat.onApplyWindowInsets(v, insets)
        }
    }
}
