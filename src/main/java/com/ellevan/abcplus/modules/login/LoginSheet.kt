/*
 * A bottom sheet built as a full-screen translucent dialog: a dimming scrim fills the window and a
 * vertical panel with rounded top corners and a drag handle sits at its bottom edge. Callers
 * append rows to the panel through add(). show() slides the panel up and fades the scrim in once
 * layout has measured the panel. Scrim taps, back presses and Dialog.hide() all lead to
 * hide(after), which closes the keyboard, reverses both animations and then dismisses. An insets
 * listener keeps the panel's bottom padding above the system bars or the keyboard.
 */
package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

open class LoginSheet(
    val activity: Activity,
    val design: ShareDesign
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
    /**
     * Scrim is added before panel, so the panel draws above it.
     */
    private val root = FrameLayout(activity)
    val scrim = View(activity).apply { setBackgroundColor(0x6B000000) }
    val panel = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        background = design.createTopRoundedDrawable(design.cardColor, 28f)
        // Being clickable, the panel consumes taps so they do not reach the scrim beneath, whose
        // click hides the sheet.
        isClickable = true
    }
    /**
     * Set on the first hide() call so that later calls made while the exit animation runs return
     * at once.
     */
    private var hiding = false

    // Drag handle shown at the top of the panel.
    private var handle: View? = null

    init {
        panel.addView(
            View(activity).apply {
                background = design.createRoundedDrawable(design.dividerColor, 2.5f)
            },
            LinearLayout.LayoutParams(design.toPxInt(36), design.toPxInt(5))
        )
        // The handle is child 0, so rows added through add() always appear below it.
        handle = panel.getChildAt(0)
        scrim.setOnClickListener { requestHide() }
        root.addView(scrim, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        root.addView(panel, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ))
    }

    /**
     * topDp is converted to pixels by design.toPx; width and height are already pixels or layout
     * constants.
     */
    fun add(view: View, topDp: Float, width: Int = LinearLayout.LayoutParams.MATCH_PARENT, height: Int = LinearLayout.LayoutParams.WRAP_CONTENT) {
        panel.addView(view, LinearLayout.LayoutParams(width, height).apply {
            topMargin = design.toPx(topDp)
        })
    }

    fun hide(after: (() -> Unit)? = null) {
        if (hiding) return
        hiding = true
        currentFocus?.let {
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        // The panel is anchored to the bottom, so moving it down by its own height puts it fully
        // off screen; both animations last 250 ms, so the scrim's end action runs once the panel
        // is gone.
        panel.animate().translationY(panel.height.toFloat()).setDuration(250).start()
        scrim.animate().alpha(0f).setDuration(250).withEndAction {
            // dismiss() only runs while the dialog is still showing; the after callback runs
            // either way.
            if (isShowing) dismiss()
            after?.invoke()
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        window?.apply {
            // The window fills the screen with no background and zero dim, because the scrim does
            // the dimming.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // With decor fitting turned off, content draws behind the bars and root receives the
            // raw insets handled below.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            setDimAmount(0f)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes = attributes.also {
                    it.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            @Suppress("DEPRECATION")
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            WindowCompat.getInsetsController(this, decorView).apply {
                isAppearanceLightStatusBars = !design.isDark
                isAppearanceLightNavigationBars = !design.isDark
            }
        }
        // Bottom padding takes the larger inset rather than the sum, because the keyboard inset
        // already covers the bar area: nav bar 48 px and keyboard 900 px give 900 px plus 8 dp.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val userInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            panel.setPadding(
                design.toPxInt(24),
                design.toPxInt(10),
                design.toPxInt(24),
                maxOf(userInsets.bottom, ime.bottom) + design.toPxInt(8)
            )
            // Insets are returned unconsumed.
            insets
        }
    }

    override fun show() {
        super.show()
        scrim.alpha = 0f
        // The panel's height is still 0 before layout, so it stays invisible; the posted block
        // runs after measuring, e.g. height 600 starts at translationY 600 and eases to 0 over 320
        // ms.
        panel.visibility = View.INVISIBLE
        panel.post {
            panel.translationY = panel.height.toFloat()
            panel.visibility = View.VISIBLE
            panel.animate().translationY(0f).setDuration(320).setInterpolator(DecelerateInterpolator(2f)).start()
            scrim.animate().alpha(1f).setDuration(320).start()
        }
    }

    /** A plain hide() (Dialog's) would only make the window invisible: it slides out and dismisses too. */
    override fun hide() = hide(null)

    /**
     * Back goes through requestHide(), which subclasses may override.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = requestHide()
    open fun requestHide() = hide(null)
}
