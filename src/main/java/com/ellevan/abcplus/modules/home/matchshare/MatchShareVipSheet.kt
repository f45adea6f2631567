/*
 * Builds and shows a bottom sheet explaining that publishing is a member feature: a crown badge, a
 * title, a subtitle, four feature rows, an upgrade button and a "later" link. Every helper, colour
 * and dp conversion comes from the ShareDesign passed in, through with(d), so the sheet takes on
 * that object's palette and sizing. Only the upgrade button calls onUpgrade, after dismissing the
 * sheet; the "later" link just dismisses it. The sheet opens fully expanded, with its default
 * container background cleared so that the rounded card shows.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ellevan.abcplus.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal object MatchShareVipSheet {

    /**
     * Inside with(d), names such as createText, toPxInt and cardColor resolve against the
     * ShareDesign argument.
     */
    fun show(activity: Activity, d: ShareDesign, onUpgrade: () -> Unit) = with(d) {
        val sheet = createBottomSheetDialog()
        // Only the top corners are rounded because the card sits against the bottom edge; the
        // bottom padding is small because the last item carries its own 12dp vertical padding.
        val content = createVerticalRow().apply {
            background = createTopRoundedDrawable(
                color = cardColor,
                radiusDp = 24f
            )
            setPadding(toPxInt(20), toPxInt(22), toPxInt(20), toPxInt(8))
        }

        content.addView(
            createText(
                text = "👑",
                size = 32f,
                color = Color.WHITE,
                gravity = Gravity.CENTER
            ).apply {
                background = createRoundedDrawable(
                    color = toggleColor,
                    radiusDp = 20f
                )
                // The gravity in LinearLayout.LayoutParams positions the fixed 64×64dp badge in
                // the column, while the text gravity centres the emoji inside it.
                layoutParams = LinearLayout.LayoutParams(toPxInt(64), toPxInt(64)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
        )
        content.addView(
            createText(
                text = "发布是会员功能",
                size = 20f,
                color = textPrimaryColor,
                weight = 800,
                gravity = Gravity.CENTER
            ).apply {
                // Full width is needed for the centred text gravity to centre the title across the
                // whole sheet.
                layoutParams = createLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = toPxInt(8) }
            }
        )
        content.addView(
            createText(
                text = "开通会员后，把整场高光私密发布给球友",
                size = 13f,
                color = textSecondaryColor,
                gravity = Gravity.CENTER
            ).apply {
                layoutParams = createLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = toPxInt(8) }
            }
        )

        // Each feature line becomes a rounded row on scrimColor, and its index decides the spacing
        // above it.
        listOf(
            "🔒 私密发布，二维码 / 口令分享给球友",
            "🎨 自动生成球局海报，带比分和每人数据",
            "👥 球友免登录观看、按人保存自己的高光",
            "⏱ 每场保存 30 天"
        ).forEachIndexed { index, line ->
            content.addView(
                createText(
                    text = line,
                    size = 14f,
                    color = textPrimaryColor
                ).apply {
                    background = createRoundedDrawable(
                        color = scrimColor,
                        radiusDp = 12f
                    )
                    setPadding(toPxInt(12), toPxInt(10), toPxInt(12), toPxInt(10))
                    layoutParams = createLayoutParams(
                        width = ViewGroup.LayoutParams.MATCH_PARENT,
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The first row gets 16dp to separate the list from the subtitle; the rows
                        // after it get 8dp.
                        topMargin = toPxInt(if (index == 0) 16 else 8)
                    }
                }
            )
        }

        content.addView(
            createPillButton(
                title = "开通会员",
                background = toggleColor,
                textColor = 0xFFF5D78E.toInt(),
                size = 16f,
                weight = 700,
                minHeight = 52f
            ) {
                // Dismissing first closes the sheet before whatever onUpgrade opens.
                sheet.dismiss()
                onUpgrade()
            }.apply {
                // The fixed height matches the 52dp minHeight passed to the button.
                layoutParams = createLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = toPxInt(52)
                ).apply { topMargin = toPxInt(16) }
            }
        )
        content.addView(
            createText(
                text = "以后再说",
                size = 15f,
                color = textSecondaryColor,
                gravity = Gravity.CENTER
            ).apply {
                // The vertical padding enlarges the tap area of the plain-text "later" link.
                setPadding(0, toPxInt(12), 0, toPxInt(12))
                setOnClickListener { sheet.dismiss() }
                layoutParams = createLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = toPxInt(8) }
            }
        )

        sheet.setContentView(content)
        // design_bottom_sheet is the Material frame that wraps the content; making it transparent
        // lets the card's rounded corners show instead of the frame's square background.
        sheet.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)
        // Expanded state shows the whole sheet at once instead of a partial peek height.
        sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheet.show()
    }
}
