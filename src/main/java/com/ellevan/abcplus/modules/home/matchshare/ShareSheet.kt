/*
 * Builds a bottom-sheet dialog with a drag handle, a title bar whose 完成 button dismisses it, and a
 * scrolling column that callers fill. The constructor wires the whole view tree into the dialog.
 * Callers then build rows with buildRow and buildHeader, group rows into a card with wrapRows,
 * append them to the column with addRow, and call show. Every size, color and drawable comes from
 * the shared design object.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 分享面板的底部弹起骨架：顶部把手 + 标题栏（带「完成」按钮）+ 可滚动的内容区。
 */
internal class ShareSheet(
    val design: ShareDesign,
    title: String,
) {
    /**
     * Declared before the init block so it already exists when init wires the Done button and sets
     * the content view, because Kotlin runs property initializers and init blocks in source order.
     */
    val dialog: BottomSheetDialog = design.createBottomSheetDialog()
    /**
     * This is the column that addRow appends to; init gives it padding and places it inside the
     * ScrollView.
     */
    val content: LinearLayout = design.createVerticalRow()

    fun addRow(view: View, spacing: Float = 10f) {
        val lp = design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Only rows after the first get a top gap, so the first row starts right at the column's
        // padding; the spacing value is converted through design.toPx.
        if (content.childCount > 0) lp.topMargin = design.toPx(spacing)
        content.addView(view, lp)
    }

    fun wrapRows(rows: List<View>): View {
        val box = design.createVerticalRow()
        design.applyCardStyle(box, 20f)
        // Dividers go between rows only, so three rows yield five children (row, divider, row,
        // divider, row), and an empty list gives an empty card.
        rows.forEachIndexed { idx, row ->
            if (idx > 0) box.addView(design.createDivider())
            box.addView(row, design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return box
    }

    /** 文案在左、trailing 在右的一行；这里只组装。 */
    fun buildRow(title: String, note: String? = null, trailing: View): View {
        val texts = design.createVerticalRow(0f, design.createText(title, 15f, design.textPrimaryColor, 600))
        if (note != null) {
            texts.addView(design.createText(note, 12f, design.textSecondaryColor).apply {
                setPadding(0, design.toPxInt(3), 0, 0)
            })
        }
        val row = LinearLayout(design.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = design.toPxInt(50)
            setPadding(design.toPxInt(14), design.toPxInt(10), design.toPxInt(14), design.toPxInt(10))
            // Zero width with weight 1 lets the text column take whatever width the trailing view
            // leaves, so the trailing view keeps its natural width.
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(trailing, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = design.toPxInt(10) })
        }
        return row
    }

    fun buildHeader(title: String, note: String?): View {
        val header = design.createHorizontalRow(
            0f,
            design.createText(title, 16f, design.textPrimaryColor, 800),
            design.createSpacer(),
        )
        note?.let { header.addView(design.createText(it, 12f, design.textSecondaryColor)) }
        // Bottom gravity lines up the larger title and the smaller note along their lower edge.
        header.gravity = Gravity.BOTTOM
        header.setPadding(design.toPxInt(4), design.toPxInt(10), design.toPxInt(4), 0)
        return header
    }

    fun show() {
        // The content is already attached in init, so rows may be added before or after this call.
        dialog.show()
    }

    init {
        val root = LinearLayout(design.context).apply {
            orientation = LinearLayout.VERTICAL
            background = design.createTopRoundedDrawable(design.backgroundColor, 24f)
        }

        val sheetHandle = View(design.context).apply {
            background = design.createRoundedDrawable(ShareDesign.withAlpha(design.textSecondaryColor, 0.45f), 3f)
        }
        // The handle is a fixed 36 by 5 bar centered above the header, 6 down from the top edge.
        root.addView(
            sheetHandle,
            LinearLayout.LayoutParams(design.toPxInt(36), design.toPxInt(5)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = design.toPxInt(6)
            },
        )

        val header = design.createHorizontalRow(
            0f,
            design.createText(title, 17f, design.textPrimaryColor, 800),
            design.createSpacer(),
            design.createTextButton("完成", 16f) { dialog.dismiss() },
        )
        header.setPadding(design.toPxInt(20), design.toPxInt(8), design.toPxInt(16), 0)
        root.addView(header, design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // The 24 bottom padding leaves room below the last row when the column is scrolled to its
        // end.
        content.setPadding(design.toPxInt(16), design.toPxInt(10), design.toPxInt(16), design.toPxInt(24))

        val scroller = ScrollView(design.context).apply { isVerticalScrollBarEnabled = false }
        // Placing the column inside a ScrollView lets content taller than the sheet scroll instead
        // of being clipped.
        scroller.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(scroller, design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        dialog.setContentView(root)
        // Clearing the sheet container's own background lets the root's top-rounded drawable show
        // its corners; if the id is not found, the call is skipped.
        dialog.findViewById<View>(com.ellevan.abcplus.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        // 面板高度按屏高的 0.55 设定
        dialog.behavior.setPeekHeight((design.context.resources.displayMetrics.heightPixels * 0.55f).toInt())
        // Collapsed opens the sheet at the peek height; for example, a 2400 px tall screen gives
        // 1320 px.
        dialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Resize mode shrinks the window when the keyboard opens, so content near the bottom is
        // not hidden behind it.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
