/*
 * Controls the system bars of an Activity window. It reads status and navigation bar heights from
 * framework dimension resources, shows or hides the bars and switches icon appearance through
 * WindowInsetsControllerCompat, and sets bar background colours directly on the Window. Most
 * setters accept a null Window or Context and then do nothing or return a neutral value.
 * setImmersive lets content draw behind a transparent status bar using the legacy
 * systemUiVisibility flags, and the two style helpers pair an icon-appearance call with a colour
 * call.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 系统bar操作类 - 沉浸式，高度获取，样式设置
 */
object WindowBarUtils{
    const val TAG = "WindowBarUtils"
    const val NAVIGATION_BAR_BACKGROUND_NAME = "navigationBarBackground"


    /**
     * 获取OPPO的刘海区高度,如果返回0说明没有刘海区。
     */
    fun getOppoNotchHeight(context: Context): Int {

        var height = 0
        // Only the exact model string OPPO R9tm yields a value, 25dp converted to pixels; every
        // other model, and any exception, gives 0.
        try {
            val MODEL = Build.MODEL
            if (!TextUtils.isEmpty(MODEL)) {
                if (MODEL == "OPPO R9tm") { //R9机型
                    height = DensityUtil.dpToPxRounded(context, 25f)
                    return height
                }
            }
        } catch (e: Exception) {
            // 不报错，吞没
        }
        return 0
    }

    /**
     * 获取状态栏高度
     * 
     * @param context 上下文
     * @return 状态栏高度，如果上下文为null则返回0
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        if (context == null) {
            return 0
        }
        val localResources = context.resources ?: return 0
        var height = 0
        // Looks up the framework's status_bar_height dimension by name; a lookup result of 0 means
        // the dimension is absent, so the height stays 0.
        val resourceId = localResources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            height = localResources.getDimensionPixelSize(resourceId)
        }
        // A non-zero notch height replaces the resource height, so on that one model the 25dp
        // value wins over whatever status_bar_height gives.
        return if (getOppoNotchHeight(context) != 0) {    //为oppo刘海屏才设置高度
            getOppoNotchHeight(context)
        } else height
    }

    /**
     * 设置状态栏显示/隐藏
     * @param curWindow 当前窗口
     * @param isVisible true显示, false隐藏
     */
    fun setStatusBarVisible(curWindow: Window?, isVisible: Boolean) {
        // A null window yields a null controller, which makes the call a no-op.
        val compatController = getInsetsController(curWindow)
        if (compatController != null) {
            if (isVisible) {
                compatController.show(WindowInsetsCompat.Type.statusBars())
            } else {
                compatController.hide(WindowInsetsCompat.Type.statusBars())
            }
        }
    }

    /**
     * 设置导航栏显示/隐藏
     * @param curWindow 当前窗口
     * @param isVisible true显示, false隐藏
     */
    fun setNavigationBarVisible(curWindow: Window?, isVisible: Boolean) {
        val compatController = getInsetsController(curWindow)
        if (compatController != null) {
            if (isVisible) {
                compatController.show(WindowInsetsCompat.Type.navigationBars())
            } else {
                compatController.hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    fun getColor(context: Context?, @ColorRes colorId: Int): Int {
        // Resource ids are never 0, so id 0 and a null context both map to transparent instead of
        // reaching the resource lookup.
        if (context == null || colorId == 0) {
            return Color.TRANSPARENT
        }
        return ContextCompat.getColor(context, colorId)
    }

    /**
     * 获取导航栏的高度
     *
     * @param context 上下文
     * @return 导航栏高度
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(context: Context?): Int {
        if (context == null) {
            return 0
        }
        var height = 0
        val resources = context.resources
        // Uses the same by-name lookup as the status bar height; a device without this dimension
        // reports 0.
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            height = context.resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    /**
     * 获取WindowInsetsControllerCompat实例
     * @param curWindow 当前窗口
     * @return WindowInsetsControllerCompat实例，如果窗口为null则返回null
     */
    fun getInsetsController(curWindow: Window?): WindowInsetsControllerCompat? {
        return if (curWindow == null) {
            // Builds a new controller around the decor view on every call; nothing is cached.
            null
        } else WindowInsetsControllerCompat(curWindow, curWindow.decorView)
    }

    /**
     * 一次性设置导航栏内容颜色和背景色
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param isLightContent 是否设置为浅色内容（true为浅色内容即深色背景，false为深色内容即浅色背景）
     * @param colorRes 背景色资源ID
     */
    fun setNavigationBarStyle(
        context: Context?, curWindow: Window?,
        isLightContent: Boolean, @ColorRes colorRes: Int
    ) {
        // Forwards isLightContent unchanged; the inversion to the controller's light-appearance
        // flag happens in setLightNavigationBarIcons.
        setLightNavigationBarIcons(curWindow, isLightContent)
        setNavigationBarColor(context, curWindow, colorRes)
    }

    /**
     * 设置状态栏样式（文字颜色和背景色）
     * 
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param isLightContent 是否为浅色内容（true为浅色状态栏内容，false为深色状态栏内容）
     * @param colorRes 状态栏背景色资源ID
     */
    fun setStatusBarStyle(context: Context?,
            curWindow: Window?,
            isLightContent: Boolean, @ColorRes colorRes: Int
    ) {
        setLightStatusBarIcons(curWindow, isLightContent)
        setStatusBarColor(context, curWindow, colorRes)
    }

    /**
     * 设置沉浸式模式
     * 
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param isImmerse 是否启用沉浸式，true为启用，false为禁用
     * @return 返回实际设置的沉浸式状态，如果curWindow为null则返回false
     */
    fun setImmersive(
        context: Context,
        curWindow: Window?,
        isImmerse: Boolean
    ): Boolean {
        if (curWindow == null) {
            return false
        }
        // 开启沉浸式管理
        if (isImmerse) {//启用
            // Clears the translucent status flag so the statusBarColor set below takes effect, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint that colour.
            curWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // ORs in the layout flags so content extends under the status bar while any existing
            // flags are kept.
            curWindow.decorView.systemUiVisibility = curWindow.decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            curWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            curWindow.statusBarColor = Color.TRANSPARENT
        } else {//关闭
            // View.VISIBLE is 0, so this replaces every systemUiVisibility flag, including the two
            // layout flags set when enabling, and fitsSystemWindows then pads content clear of the
            // bars. The window flags and the transparent colour set when enabling are left as they
            // are.
            curWindow.decorView.systemUiVisibility = View.VISIBLE
            curWindow.decorView.fitsSystemWindows = true
        }
        // Echoes the request; only a null window overrides it with false.
        return isImmerse
    }
    
    /**
     * 设置导航栏背景色
     * 
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param colorRes 颜色资源ID
     */
    fun setNavigationBarColor(
        context: Context?, curWindow: Window?,
        @ColorRes colorRes: Int
    ) {
        if (curWindow != null) {
            // The colour comes from DarkResourceUtils, whereas the divider colour below goes
            // through this object's getColor.
            curWindow.navigationBarColor = DarkResourceUtils.getColor(context, colorRes)
        }
    }

    /**
     * 是否浅色导航栏图标
     * 
     * @param curWindow 当前窗口
     * @param isLightContent 是否为浅色内容（true表示浅色导航栏图标，false表示深色导航栏图标）
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun setLightNavigationBarIcons(curWindow: Window?, isLightContent: Boolean) {
        val compatController = getInsetsController(curWindow)
        // Light appearance means dark icons, so the flag is inverted: isLightContent true sets it
        // false and the icons turn light.
        compatController?.isAppearanceLightNavigationBars = !isLightContent
    }

    /**
     * 设置导航栏分割线颜色
     * 
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param colorRes 颜色资源ID
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun setNavigationBarDividerColor(context: Context?, curWindow: Window?, @ColorRes colorRes: Int) {
        if (curWindow != null) {
            // Uses getColor above, so colour id 0 sets the divider to transparent.
            curWindow.navigationBarDividerColor = getColor(context, colorRes)
        }
    }

    /**
     * 设置状态栏背景色
     * 
     * @param context 上下文
     * @param curWindow 当前窗口
     * @param colorRes 颜色资源ID
     */
    fun setStatusBarColor(context: Context?, curWindow: Window?, @ColorRes colorRes: Int) {
        if (curWindow != null) {
            curWindow.statusBarColor = DarkResourceUtils.getColor(context, colorRes)
        }
    }

    /**
     * 设置状态栏图标是否为浅色
     * 
     * @param curWindow 当前窗口
     * @param isLightContent 是否为浅色内容（true表示浅色状态栏图标，false表示深色状态栏图标）
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun setLightStatusBarIcons(curWindow: Window?, isLightContent: Boolean) {
        val compatController = getInsetsController(curWindow)
        // Inverted for the same reason as the navigation bar icons.
        compatController?.isAppearanceLightStatusBars = !isLightContent
    }
}
