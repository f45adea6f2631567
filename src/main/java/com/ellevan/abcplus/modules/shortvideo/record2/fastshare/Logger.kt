/*
 * Sends every message to Logcat at error level under the WifiP2P tag, printing null as text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.util.Log

object Logger {

    fun log(message: Any?) {
        Log.e("WifiP2P",message?.toString()?:"null")
    }
}
