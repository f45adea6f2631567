/*
 * Checks the ActivityHandler activity stack so a navigation can reuse a page just below the
 * current one instead of opening a duplicate. Each method inspects only the top activity and the
 * one beneath it, and on a match may finish the top; the returned flag tells the caller whether
 * that page can be reused.
 */
package com.ellevan.abcplus.modules.personal_center

import android.app.Activity
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity
import com.evratix.common.utils.ActivityHandler

object PageManager {

    /**
     * 结束已退出的个人中心页面
     * @param targetUser 跳转到的用户
     * @return 是否是和当前查看同一个用户，true表示当前查看同一个用户
     */
    @JvmStatic
    fun finishIfViewingSameUser(targetUser: UserInfoBean): Boolean {
        val activityStack = ActivityHandler.getActivityStack()
        if (activityStack.isEmpty()) return false
        val targetUserId = targetUser.user_id ?: return false

        val topActivity = activityStack.lastOrNull()
        return when {
            // A personal center already on top is only compared, never finished, and a mismatch
            // returns false without checking the activity below.
            topActivity is PersonalCenterActivity -> {
                val topUserId = topActivity.intent?.getParcelableExtra<UserInfoBean>("personal_center_data")?.user_id
                targetUserId == topUserId
            }
            // Example: with stack [personal center of user 5, other page] and target id 5, the
            // other page is finished and true is returned.
            activityStack.size > 1 -> {
                val secondTopActivity = activityStack[activityStack.size - 2]
                if (secondTopActivity is PersonalCenterActivity) {
                    val secondTopUserId = secondTopActivity.intent?.getParcelableExtra<UserInfoBean>("personal_center_data")?.user_id
                    val finish = targetUserId == secondTopUserId
                    if (finish) {
                        topActivity?.finish()
                    }
                    finish
                } else {
                    false
                }

            }
            else -> {
                false
            }
        }
    }

    /**
     *
     * @param targetClazz 目标页面
     * @param block 拿到目标页面，用户可以自己处理，返回true的时候自动关闭
     * @return true只针对自动关闭
     */
    fun checkPreviousActivity(targetClazz: Class<*>, block: (Activity) -> Boolean): Boolean {
        val activityStack = ActivityHandler.getActivityStack()
        if (activityStack.isEmpty()) return false

        val topActivity = activityStack.lastOrNull()
        // Only a DynamicDetailActivity on top is handled; the previous page must have exactly
        // targetClazz, so subclasses don't match.
        when (topActivity) {
            is DynamicDetailActivity -> {
                val previousActivity = activityStack.getOrNull(activityStack.size - 2)
                if (previousActivity != null && previousActivity.javaClass == targetClazz) {
                    val result = block.invoke(previousActivity)
                    // When block returns true the detail page is finished; false leaves both pages
                    // open.
                    if (result) {
                        topActivity.finish()
                    }
                    return result
                }
            }
        }
        return false
    }
}
