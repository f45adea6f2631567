/*
 * Builds a processing overlay: a plain Dialog holding a small white indeterminate spinner beside a
 * text label, inside a rounded, padded horizontal row. Everything is assembled once in the
 * constructor, and nothing appears until show() is called.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar

/** 处理中浮层。 */
class ProgressDialogCompat(context: Context, text: String) {
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val design = AIDesign(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = design.createRoundedDrawable(0xE6202227.toInt(), 14f)
            setPadding(design.dpToPxInt(18), design.dpToPxInt(14), design.dpToPxInt(20), design.dpToPxInt(14))
        }
        val progress = ProgressBar(context).apply {
            indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }
        root.addView(progress, LinearLayout.LayoutParams(design.dpToPxInt(22), design.dpToPxInt(22)))
        root.addView(design.createTextView(text, 14f, Color.WHITE, 600),
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = design.dpToPxInt(10)
            })
        setContentView(root)
        // Back presses cannot close the overlay, so it stays up until dismiss() is called.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The transparent window background and the cleared dim flag leave only the rounded row
        // visible, with the screen behind undimmed.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun show() {
        dialog.show()
    }

    /**
     * runCatching catches any exception that dialog.dismiss throws and returns it in a Result, so
     * callers never see it thrown.
     */
    fun dismiss() = runCatching { dialog.dismiss() }
}
