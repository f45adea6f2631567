/*
 * Provides the login screen's main rounded action button. It lays out an optional icon, a spinner
 * and a bold title in a centered row. The loading property switches the spinner in for the icon
 * and blocks actions set through setOnAction. Alpha shows the state: 0.7 while pressed, 1 when
 * enabled and 0.35 when disabled.
 */
package com.ellevan.abcplus.modules.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

/**
 * 登录页主操作按钮：左侧可选图标 + 居中加粗标题 + loading 状态切换。
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class LoginButton(
    context: Context,
    design: ShareDesign,
    title: String,
    color: Int,
    textColor: Int,
    icon: Drawable? = null,
    iconSize: Float = 20f
) : LinearLayout(context) {

    private val iconView = ImageView(context)
    private val progressBar = ProgressBar(context)
    /**
     * This is fixed at construction, so an icon cannot be shown later through this class.
     */
    private val hasIcon = icon != null

    var loading = false
        set(value) {
            field = value
            progressBar.visibility = if (value) View.VISIBLE else View.GONE
            // The spinner takes the icon's place while loading. Without an icon, only the spinner
            // ever toggles.
            iconView.visibility = if (hasIcon && !value) View.VISIBLE else View.GONE
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        background = design.createRoundedDrawable(color, 26f)

        // 左侧图标（无图标时 iconView 为 GONE）
        iconView.setImageDrawable(icon)
        addView(iconView, LayoutParams(design.toPx(iconSize), design.toPx(iconSize)).apply {
            rightMargin = design.toPxInt(8)
        })

        // loading 转圈（位于标题左侧）
        progressBar.indeterminateTintList = ColorStateList.valueOf(textColor)
        addView(progressBar, LayoutParams(design.toPxInt(18), design.toPxInt(18)).apply {
            rightMargin = design.toPxInt(8)
        })

        // 标题
        addView(
            design.createText(
                title, 16.5f, textColor, 600
            )
        )

        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, design.toPxInt(52))

        // Assigning here runs the setter, which hides the spinner and shows the icon only if one
        // was given; the initializer alone leaves both views visible.
        loading = false

        // 触控反馈：按下时整体降到 70% 透明度，抬起/取消恢复
        setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.alpha = if (isEnabled) 1f else 0.35f
            }
            // Returning false lets the normal click handling still fire. The touch listener only
            // adjusts alpha.
            false  // 不消费事件，让 onClick 仍能正常触发
        }
    }

    fun setOnAction(onAction: () -> Unit) {
        // Clicks during loading are swallowed rather than queued, which stops repeated submits.
        setOnClickListener { if (!loading) onAction() }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Uses the same 1 and 0.35 values that the touch listener restores on release, so pressing
        // a disabled button does not leave it fully opaque.
        alpha = if (enabled) 1f else 0.35f
    }
}
