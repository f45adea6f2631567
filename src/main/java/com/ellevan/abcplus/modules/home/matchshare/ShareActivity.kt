/*
 * Provides a base Activity for full-screen sub pages that draws edge to edge and handles
 * system-bar spacing itself. onCreate builds a root FrameLayout holding a page container and,
 * drawn above it, a top bar with a back button and a centered title, then installs an insets
 * listener on the root. Each inset pass stores topInset and bottomInset, pads and resizes the top
 * bar, pushes the page below it, and finally calls onInsetsChanged. setRightView and
 * setRightAction share one tagged right slot, so either call replaces what the other added.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 全页子页面 Activity 基类。
 *
 * 手动处理沉浸式系统栏：
 *   • 状态栏透明，导航栏用页面背景色
 *   • WindowCompat.setDecorFitsSystemWindows(false) 交给我们处理 inset
 *   • 监听 ROOT 的 WindowInsets，填到顶栏 padding / 高度、page 顶部边距和 inset 状态
 *
 * 顶栏为「返回 + 居中标题」。
 */
abstract class ShareActivity : Activity() {

    /**
     * Created first in onCreate, and every view and color below reads from it, so no member may be
     * used before onCreate runs.
     */
    lateinit var design: ShareDesign

    lateinit var root: FrameLayout
    lateinit var topBar: FrameLayout
    lateinit var titleView: TextView
    lateinit var backButton: ImageView
    lateinit var page: FrameLayout

    /** 顶部 inset（系统栏）像素 */
    var topInset: Int = 0
    /** 底部 inset（系统栏与输入法取较大者）像素 */
    var bottomInset: Int = 0

    /** 为 true 时使用黑色背景和浅色系统栏图标 */
    open val isDark: Boolean = false
    /** 是否显示顶栏 */
    open val topBarEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        design = ShareDesign(this)

        // 状态栏透明，内容延伸到全屏
        window.statusBarColor = Color.TRANSPARENT
        // The navigation bar and the window background take the design color, so the space behind
        // the bars matches the page when content draws under them.
        window.navigationBarColor = design.backgroundColor
        window.setBackgroundDrawable(ColorDrawable(design.backgroundColor))
        // With system fitting off, neither the bars nor the keyboard pad the content, and the root
        // insets listener below supplies all of the spacing.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // With resize mode and no system fitting, the keyboard arrives as an ime inset, which the
        // listener folds into bottomInset.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        )
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Dark icons are used only when neither the design nor this page is dark; if either
            // flag is true the icons turn light.
            isAppearanceLightStatusBars = !design.isDark && !isDark
            isAppearanceLightNavigationBars = !design.isDark && !isDark
        }

        root = FrameLayout(this).apply {
            // isDark only blackens the root. Window, navigation bar and top bar keep
            // design.backgroundColor.
            setBackgroundColor(if (isDark) Color.BLACK else design.backgroundColor)
        }

        page = FrameLayout(this)

        // 顶栏：返回按钮 + 居中标题
        topBar = FrameLayout(this).apply { setBackgroundColor(design.backgroundColor) }
        titleView = design.createText(
            text = "",
            size = 17f,
            color = design.textPrimaryColor,
            weight = 600,
            gravity = Gravity.CENTER,
        )
        backButton = ImageView(this).apply {
            setImageDrawable(BackArrow(design.textPrimaryColor, design.toPxFloat(2f)))
            background = design.createRoundedDrawable(design.cardColor, 22f)
            if (!design.isDark) elevation = design.toPxFloat(1f)
            setPadding(design.toPxInt(12), design.toPxInt(12), design.toPxInt(12), design.toPxInt(12))
            setOnClickListener { onBackPressed() }
            contentDescription = "返回"
            defaultFocusHighlightEnabled = false
        }
        topBar.addView(
            titleView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            ).apply {
                // Equal margins on both sides keep the centered title clear of the 44-wide buttons
                // placed 16 from each edge: 16 + 44 = 60, which leaves 10 to spare.
                leftMargin = design.toPxInt(70); rightMargin = design.toPxInt(70)
            },
        )
        topBar.addView(
            backButton,
            FrameLayout.LayoutParams(design.toPxInt(44), design.toPxInt(44), Gravity.START or Gravity.CENTER_VERTICAL).apply {
                leftMargin = design.toPxInt(16)
            },
        )

        // The page is added before the top bar, so the bar is drawn over it. The page's top
        // margin, not the drawing order, keeps content from being hidden.
        root.addView(page, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(topBar, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP))
        // When the bar is GONE, the listener still sizes it, but the page margin drops to zero.
        topBar.visibility = if (topBarEnabled) View.VISIBLE else View.GONE

        setContentView(root)

        // 监听 ApplyInsets 填 top / bottom inset + padding 到顶栏
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            topInset = systemBars.top
            // The keyboard wins while it is open. With a 48 px navigation bar and an 800 px
            // keyboard this gives 800, and once the keyboard hides it gives 48. It is only stored
            // and passed on, not applied as padding.
            bottomInset = maxOf(systemBars.bottom, ime.bottom)
            // 顶栏 padding（把 status bar 高度撑出来）
            topBar.setPadding(0, systemBars.top, 0, 0)
            (topBar.layoutParams as FrameLayout.LayoutParams).let { lp ->
                lp.height = systemBars.top + design.toPxInt(56)
                // Reassigning the params requests a new layout. For example, a 72 px status bar
                // with toPxInt(56) returning 168 gives a 240 px bar whose top 72 px is padding.
                topBar.layoutParams = lp
            }
            // page 内容顶部避开顶栏
            (page.layoutParams as FrameLayout.LayoutParams).let { lp ->
                lp.topMargin = if (topBarEnabled) systemBars.top + design.toPxInt(56) else 0
                // This matches the bar height, 240 in the example above, so page content starts
                // right under the bar.
                page.layoutParams = lp
            }
            // This runs after both views and both fields are updated, so overrides see the new
            // values. keyboard is true only while the ime inset is above zero.
            onInsetsChanged(systemBars.top, maxOf(systemBars.bottom, ime.bottom), ime.bottom > 0)
            // The insets are passed on unchanged rather than consumed.
            insets
        }
    }

    /** 子类覆盖：真实 inset 已计算好时回调（已排版 inset 到 topBar / page 上） */
    open fun onInsetsChanged(top: Int, bottom: Int, keyboard: Boolean) {}

    /** 子类可覆盖，默认空实现 */
    open fun onSetup() {}

    /** 把内容包进 ScrollView（隐藏滚动条，内容可滚动时才有 overscroll） */
    fun wrapInScrollView(content: View): ScrollView {
        // Fill viewport is off and the child has WRAP_CONTENT height, so short content keeps its
        // natural height and overscroll appears only when the content overflows.
        return ScrollView(this).apply {
            isFillViewport = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            addView(content, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    /** 替换右侧自定义按钮（传 null 则只移除） */
    fun setRightView(view: View?) {
        // The lookup goes by RIGHT_TAG, so it also finds a button added by setRightAction.
        // Removing it first makes a new view replace the old one instead of stacking on it.
        val old = topBar.findViewWithTag<View>(RIGHT_TAG)
        if (old != null) topBar.removeView(old)
        // A null view stops here and leaves the slot empty.
        view ?: return
        view.tag = RIGHT_TAG
        view.defaultFocusHighlightEnabled = false
        topBar.addView(
            view,
            FrameLayout.LayoutParams(design.toPxInt(44), design.toPxInt(44), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                rightMargin = design.toPxInt(16)
            },
        )
    }

    /** 设置顶栏标题 */
    fun setTitleText(text: String) { titleView.text = text }

    /** 设右侧文字按钮 */
    fun setRightAction(title: String?, action: (() -> Unit)?) {
        val existing = topBar.findViewWithTag<View>(RIGHT_TAG)
        if (existing != null) topBar.removeView(existing)
        // Both a title and an action are needed; if either is null, the call only clears the slot.
        if (title == null || action == null) return
        val btn = design.createText(
            text = title,
            size = 17f,
            color = design.textPrimaryColor,
            weight = 500,
            gravity = Gravity.CENTER,
        ).apply {
            tag = RIGHT_TAG
            background = design.createRoundedDrawable(design.cardColor, 22f)
            if (!design.isDark) elevation = design.toPxFloat(1f)
            setPadding(design.toPxInt(16), 0, design.toPxInt(16), 0)
            setOnClickListener { action() }
        }
        // The height is fixed at 44 like the back button, and the width wraps the title plus 16 of
        // padding on each side.
        topBar.addView(
            btn,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, design.toPxInt(44), Gravity.END or Gravity.CENTER_VERTICAL).apply {
                rightMargin = design.toPxInt(16)
            },
        )
    }

    companion object {
        /**
         * One key shared by both right-slot setters.
         */
        private const val RIGHT_TAG = "right"
    }
}
