/*
 * On create, this base activity makes the status bar transparent with dark icons. It holds a full
 * wake lock from each onResume until the matching onPause. It also offers helpers for a single
 * loading dialog, status-bar top padding, toasts and plain activity launches. The wake lock and
 * the dialog are kept in fields so that each acquire or show pairs with a later release or
 * dismiss. applyStatusBarPadding changes a view at most once per activity instance.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat
import com.evratix.common.utils.StatusBarUtils

open class BaseActivity : AppCompatActivity() {
    private var progressDialog: ProgressDialog? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var paddingApplied = false

    /** 子类可覆盖的空钩子 */
    open fun onSetup() {}

    /** 获取 WakeLock：保持屏幕常亮 */
    fun acquireWakeLock() {
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        @Suppress("DEPRECATION")
        val lock = pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK,
            "BaseActivity::MyWakelockTag"
        )
        // With no timeout, the lock is held until releaseWakeLock runs, which onPause triggers.
        lock.acquire()
        wakeLock = lock
    }

    /** 释放 WakeLock */
    fun releaseWakeLock() {
        wakeLock?.let {
            // The isHeld check skips release on a lock that is no longer held.
            if (it.isHeld) it.release()
        }
        wakeLock = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 全屏显示，不添加状态栏空间，内容可以延伸到状态栏区域
        StatusBarUtils.transparencyBar(this)
        // 设置浅色状态栏样式（深色状态栏图标）
        StatusBarUtils.statusBarLightMode(this)
    }

    override fun onResume() {
        super.onResume()
        // 恢复时重新获取 WakeLock
        acquireWakeLock()
    }

    override fun onPause() {
        super.onPause()
        // 暂停时释放 WakeLock
        releaseWakeLock()
    }

    /**
     * 给根布局设置 paddingTop，避免内容和状态栏重叠
     * @param root 根布局（如 LinearLayout、ConstraintLayout 等）
     */
    fun applyStatusBarPadding(root: View?) {
        // The flag is set before the bar height is read, so a call that finds a zero height still
        // counts as the single application, and repeated calls never stack padding.
        if (root == null || paddingApplied) return
        paddingApplied = true
        
        val statusBarHeight = DensityUtil.getWindowBarHeight(this)
        if (statusBarHeight > 0) {
            root.setPadding(
                root.paddingLeft,
                root.paddingTop + statusBarHeight,
                root.paddingRight,
                root.paddingBottom
            )
        }
    }

    /**
     * 显示加载提示弹窗
     * @param message 加载提示信息
     * @param cancelable 是否可取消
     */
    fun showLoadingDialog(message: String = "", cancelable: Boolean = true) {
        // 如果已经有弹窗在显示，先关闭
        progressDialog?.dismiss()

        // Touching outside never closes the dialog. When cancelable is true, the back key can
        // still close it.
        progressDialog = ProgressDialog(this).apply {
            setMessage(message)
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * 关闭加载提示弹窗
     */
    fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * 更新加载提示信息
     */
    fun updateLoadingMessage(message: String) {
        // Does nothing when no dialog is currently referenced.
        progressDialog?.setMessage(message)
    }

    /**
     * 显示Toast提示（项目级样式）
     */
    fun showToast(message: String) {
        ToastCompat.show(message)
    }

    /**
     * 启动Activity
     */
    fun <T : Activity> launchActivity(clazz: Class<T>) {
        startActivity(Intent(this, clazz))
    }
}
