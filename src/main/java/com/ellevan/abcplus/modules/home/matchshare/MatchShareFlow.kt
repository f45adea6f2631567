/*
 * Process-wide helpers and shared state for the match-share feature. It stores the last venue and
 * team in the "abc.matchShare" preferences, opens the login and VIP screens, and formats a plan's
 * time for display. It also holds state that the feature's screens read and write: a weak registry
 * of open poster pages, an optional close callback and the current plan. Nothing here is
 * synchronized, so all callers are expected to be on the main thread.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity
import com.ellevan.abcplus.utils.VipUtils
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

internal object MatchShareFlow {

    fun isMember(): Boolean = VipUtils.isCurrentUserMember()

    /** 上次保存的场地/球队（abc.matchShare） */
    fun getSavedMatch(context: Context): Pair<String, String>? {
        val prefs = context.getSharedPreferences("abc.matchShare", Context.MODE_PRIVATE)
        // A missing venue means nothing has been saved yet, so the result is null. A missing team
        // becomes an empty string.
        val venue = prefs.getString("venue", null) ?: return null
        return venue to (prefs.getString("team", "") ?: "")
    }

    fun saveMatch(context: Context, venue: String, team: String) {
        context.getSharedPreferences("abc.matchShare", Context.MODE_PRIVATE)
            .edit()
            .putString("venue", venue)
            .putString("team", team)
            .apply()
    }

    /** 打开登录页（游客登录） */
    fun openLoginActivity(activity: Activity) {
        val intent = Intent()
            .setClassName(activity, "com.ellevan.abcplus.modules.login.LoginActivity")
            .putExtra("bundle_tourist_login", true)
        try {
            activity.startActivity(intent)
        } catch (e: Throwable) {
            // 启动失败时静默忽略
        }
    }

    fun openVipPage(context: Context) {
        VipActivity.start(context)
    }

    /** 球局时间文本，有结束时间时附上结束时间 */
    fun formatPlanTime(plan: MatchSharePlan): String {
        // The end is formatted as a time of day only. An end on a later day still shows just
        // "–HH:mm" after the start date.
        var text = SimpleDateFormat("M月d日 EEE HH:mm", Locale.CHINA).format(Date(plan.startedAt))
        plan.endedAt?.let {
            text += "–" + SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(it))
        }
        return text
    }

    // 已打开的海报页，弱引用登记，随 Activity 回收
    val posterPages: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

    internal var onClose: (() -> Unit)? = null

    // 关闭所有已登记的海报页
    val closePosterPages: (() -> Unit)?
        get() = { posterPages.toList().forEach(Activity::finish) }

    internal var plan: MatchSharePlan? = null
}
