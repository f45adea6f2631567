/*
 * Validates nicknames and schedules a one-time welcome card after login. saveWelcomeUserId records
 * which user should see the card. 800 ms later, showWelcomeIfNeeded checks that the logged-in user
 * still matches and waits in 500 ms steps for a usable foreground activity. It then clears the
 * record and opens WelcomeCardActivity without animation.
 */
package com.ellevan.abcplus.modules.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.ellevan.abcplus.base.AppApplication
import com.evratix.common.utils.ActivityHandler

object WelcomeCard {
    const val welcomeUserIdKey = "abc.login.welcomeUserId"
    private val handler = Handler(Looper.getMainLooper())

    fun validateName(name: String): String? {
        // ASCII code points count as 1, everything else as 2
        var width = 0
        // For example "ab中" counts 1+1+2 = 4, while a name of seven Chinese characters counts 14
        // and fails the limit of 12.
        name.codePoints().forEach { width += if (it < 128) 1 else 2 }
        return when {
            width == 0 -> "昵称不能为空"
            width > 12 -> "用户名总长度不能超过12"
            name.first().code in 48..57 -> "用户名不能以数字开头"
            !name.matches(Regex("^[\\p{L}\\p{N}\\p{So}_]+$")) -> "用户名只能包含数字、字母和下划线"
            else -> null
        }
    }

    fun saveWelcomeUserId(userId: Long) {
        prefs.edit().putLong(welcomeUserIdKey, userId).apply()
        handler.postDelayed({ showWelcomeIfNeeded(3) }, 800)
    }

    fun showWelcomeIfNeeded(retries: Int) {
        val user = LoginFlow.currentUser() ?: return
        val userId = user.user_id ?: 0L
        // Only the user recorded by saveWelcomeUserId gets the card, so a later login by another
        // account leaves it unshown.
        if (userId <= 0 || prefs.getLong(welcomeUserIdKey, 0) != userId) return
        val activity = try {
            ActivityHandler.getInstance().currentActivity()
        } catch (_: Exception) {
            null
        }
        // No usable foreground activity yet: try again a little later
        if (activity == null || activity is LoginPage || activity.isFinishing || activity.isDestroyed) {
            if (retries > 0) handler.postDelayed({ showWelcomeIfNeeded(retries - 1) }, 500)
            return
        }
        // Removing the key before starting the activity keeps the card from appearing twice.
        prefs.edit().remove(welcomeUserIdKey).apply()
        activity.startActivity(
            Intent(activity, WelcomeCardActivity::class.java)
                .putExtra(WelcomeCardActivity.welcomeNameExtra, user.name.orEmpty())
        )
        activity.overridePendingTransition(0, 0)
    }

    val prefs: SharedPreferences
        get() = AppApplication.getAppInstance().getSharedPreferences("abc_login", Context.MODE_PRIVATE)
}
