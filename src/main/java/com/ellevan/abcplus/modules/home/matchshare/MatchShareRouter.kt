/*
 * Routes into match-share analysis: the code-entry sheet passes the entered code to the caller's
 * callback if one is given, or else opens the viewer activity, and the scanner is a separate
 * entry.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.app.Activity
import android.content.Context
import android.content.Intent

/** 比赛分析分享码的统一入口 */
object MatchShareRouter {

    /** 打开分享码输入 sheet；输入后进入分析页（或回调给外部）。 */
    fun enterCode(activity: Activity, onCode: ((code: String) -> Unit)? = null) {
        val sheet = MatchShareCodeSheet(activity)
        // The sheet is dismissed before dispatching, so it closes whichever path handles the code.
        sheet.codeListener = { code ->
            sheet.dismiss()
            if (onCode != null) onCode(code) else launchViewer(activity, code)
        }
        sheet.show()
    }

    fun launchViewer(context: Context, code: String, player: String? = null) {
        val intent = Intent(context, MatchShareViewerActivity::class.java)
            .putExtra("code", code)
            .putExtra("player", player)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** 打开扫一扫。 */
    fun openScanner(activity: Activity) {
        activity.startActivity(Intent(activity, MatchShareScanActivity::class.java))
    }
}
