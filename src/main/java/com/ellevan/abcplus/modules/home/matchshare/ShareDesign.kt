/*
 * Builds the share screen's views in code from one theme object. Colors are chosen once from the
 * context's night-mode flag, and sizes are turned from dp into pixels through display density and
 * a UI scale factor. Factory methods return styled TextViews, LinearLayouts, drawables, switches
 * and dialogs. Most of them go through createText, createRoundedDrawable and toPx, so a change to
 * those helpers alters every control built here. The row helpers copy a view's existing
 * LinearLayout params rather than replacing them. showBottomSheet combines the other factories
 * into an action sheet whose rows dismiss the dialog before running their callback.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.home.dashboard.getUiScale
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Configuration and display metrics are read only at construction, so every color and size
 * reflects the context at that moment; a later theme or density change needs a new instance.
 */
class ShareDesign(val context: Context) {
    companion object {
        /**
         * Fixed ARGB colors used in both themes; the toInt calls are needed because hex literals
         * above 0x7FFFFFFF are Long in Kotlin.
         */
        const val colorPageBackground = 0xFFFF9F0A.toInt()
        const val colorPrimary = 0xFF0A84FF.toInt()
        const val colorSecondary = 0xFF30D158.toInt()
        const val colorRed = 0xFFFF2D55.toInt()
        const val colorDanger = 0xFFFF3B30.toInt()
        const val colorDivider = 0xFFF5D78E.toInt()
        /**
         * Cycled by pickColor; its size is the modulus, so adding or reordering entries changes
         * the color each name gets.
         */
        val palette = intArrayOf(
            0xFFFF9F0A.toInt(),
            0xFF5E5CE6.toInt(),
            0xFFFF2D55.toInt(),
            0xFF30D158.toInt(),
            0xFF0A84FF.toInt(),
            0xFFAF52DE.toInt(),
            0xFFFF6B3C.toInt(),
            0xFF2FBF9B.toInt(),
        )

        // Uses the position in the list if present, otherwise the name's hash.
        fun pickColor(name: String, names: List<String>): Int {
            // Example: a name at index 9 of names gives 9 % 8 = 1, the second palette entry. A
            // duplicate name resolves to its first index.
            val idx = names.indexOf(name).takeIf { it >= 0 } ?: name.hashCode().let { Math.abs(it) }
            return palette[idx % palette.size]
        }

        /**
         * Keeps the RGB bits of color and replaces its alpha byte. Example: alpha 0.5 gives 127.5,
         * rounded to 128 (0x80). Alpha outside 0..1 is clamped by coerceIn.
         */
        fun withAlpha(color: Int, alpha: Float): Int {
            val a = (255 * alpha).roundToInt().coerceIn(0, 255)
            return (a shl 24) or (color and 0x00FFFFFF)
        }
    }

    /**
     * True only when night mode is set to yes; any other mode value selects the light colors
     * below.
     */
    val isDark = (context.resources.configuration.uiMode
        and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Theme colors resolved once from isDark.
     */
    val backgroundColor = if (isDark) 0xFF0B0C10.toInt() else 0xFFF2F3F7.toInt()
    val cardColor = if (isDark) 0xFF1B1C21.toInt() else 0xFFFFFFFF.toInt()
    val textPrimaryColor = if (isDark) 0xFFF2F3F5.toInt() else 0xFF111318.toInt()
    val textSecondaryColor = if (isDark) 0xFF8E94A3.toInt() else 0xFF7C8395.toInt()
    val borderColor = if (isDark) 0xFF5A606C.toInt() else 0xFFB4BAC6.toInt()
    /**
     * These literals need no toInt because their alpha byte is below 0x80, so they already fit in
     * an Int.
     */
    val dividerColor = if (isDark) 0x1AFFFFFF else 0x14111318
    val scrimColor = if (isDark) 0x14FFFFFF else 0x0D111318
    val accentColor = if (isDark) 0xFF26272C.toInt() else 0xFFEEEFF2.toInt()
    val toggleColor = if (isDark) 0xFF3A3222.toInt() else 0xFF1C1C20.toInt()

    /**
     * Captured once; toPx, toPxInt and toPxFloat all multiply by both density and scale.
     */
    private val scale = getUiScale(context)
    private val density = context.resources.displayMetrics.density

    // Converts dp to pixels, including the app's UI scale.
    fun toPx(v: Float): Int = (v * density * scale).roundToInt()
    /**
     * Example: with density 2 and scale 1.5, 10 dp gives 10 * 2 * 1.5 = 30 px.
     */
    fun toPxInt(v: Int): Int = toPx(v.toFloat())
    /**
     * Skips rounding, for radii, elevation and text sizes where fractional pixels are kept.
     */
    fun toPxFloat(v: Float): Float = v * density * scale

    /**
     * On API 28+, weight is clamped to 100..900 and used as a numeric weight. Older releases only
     * get bold for 600 and above, otherwise normal. For example, 550 renders as weight 550 on API
     * 28 but as normal before it.
     */
    fun createTypeface(weight: Int): Typeface = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
            Typeface.create(
                Typeface.DEFAULT,
                weight.coerceIn(100, 900),
                false,
            )

        weight >= 600 -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        else -> Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }

    /**
     * The light theme gets a 2dp elevation shadow, with its shadow color set on API 28+. The dark
     * theme sets no elevation and relies on the card color.
     */
    fun applyCardStyle(view: View, radiusDp: Float) {
        view.background = createRoundedDrawable(cardColor, radiusDp)
        if (!isDark) {
            view.elevation = toPxFloat(2f)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.outlineAmbientShadowColor = 0x22111318
                view.outlineSpotShadowColor = 0x22111318
            }
        }
    }

    /**
     * horizontal defaults to inset, so passing only inset pads all four sides equally; the inner
     * view fills the card's width.
     */
    fun wrapInCard(inner: View, radius: Float, inset: Float = 14f, horizontal: Float = inset): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            applyCardStyle(this, radius)
            setPadding(toPx(horizontal), toPx(inset), toPx(horizontal), toPx(inset))
            addView(inner, createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * A stroke is drawn only when its width is above zero; the pixel width is at least 1, so a
     * sub-pixel stroke still shows.
     */
    fun createRoundedDrawable(
        color: Int,
        radiusDp: Float,
        strokeWidthDp: Float = 0f,
        strokeColor: Int = 0,
    ): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = toPxFloat(radiusDp)
            if (strokeWidthDp > 0) {
                setStroke(max(1, toPxFloat(strokeWidthDp).roundToInt()), strokeColor)
            }
        }
    }

    /**
     * spacing comes before the vararg, so views can be passed positionally only after an explicit
     * spacing value.
     */
    fun createVerticalRow(spacing: Float = 0f, vararg views: View): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            var index = 0
            views.forEach { view ->
                val params = view.layoutParamsOf(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // The first view gets no top margin. Example: with three views and spacing 8, the
                // second and third each get 8dp above them.
                if (index++ > 0) params.topMargin = toPx(spacing)
                addView(view, params)
            }
        }
    }

    fun createHorizontalRow(spacing: Float = 0f, vararg views: View): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            var index = 0
            views.forEach { view ->
                val params = view.layoutParamsOf(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Views with zero width (weighted) get no leading margin.
                if (index++ > 0 && view.layoutParams?.width != 0) {
                    params.leftMargin = toPx(spacing)
                }
                addView(view, params)
            }
        }
    }

    /**
     * Width 0 with weight 1 fills the remaining space of a horizontal row, and its zero width also
     * stops createHorizontalRow from giving it a left margin.
     */
    fun createSpacer(): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, 1, 1f)
        }
    }

    fun createText(
        text: CharSequence?,
        size: Float,
        color: Int,
        weight: Int = 400,
        maxLines: Int = 1,
        gravity: Int = Gravity.START,
        monospace: Boolean = false,
    ): TextView {
        return TextView(context).apply {
            this.text = text
            // The size is in pixels from toPxFloat, so the UI scale applies and the system font
            // scale does not.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, toPxFloat(size))
            setTextColor(color)
            typeface = createTypeface(weight)
            includeFontPadding = false
            // A maxLines of 0 or less leaves the TextView's default line limit. A value of 1 also
            // turns on single-line mode. End ellipsizing is set in every case.
            if (maxLines > 0) this.maxLines = maxLines
            if (maxLines == 1) isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            this.gravity = gravity
            // Tabular figures keep digits aligned.
            if (monospace) {
                fontFeatureSettings = "tnum"
            }
        }
    }

    fun createTextButton(
        title: String,
        size: Float = 13f,
        weight: Int = 700,
        color: Int = colorPrimary,
        action: () -> Unit,
    ): TextView {
        return createText(title, size, color, weight).apply {
            // The small padding enlarges the tap area of a button that has no background.
            setPadding(toPxInt(4), toPxInt(6), toPxInt(4), toPxInt(6))
            setOnClickListener { action() }
        }
    }

    fun createPillButton(
        title: String,
        background: Int,
        textColor: Int,
        size: Float = 15f,
        weight: Int = 700,
        minHeight: Float = 0f,
        horizontalPadding: Float = 22f,
        verticalPadding: Float = 12f,
        action: () -> Unit,
    ): TextView {
        return createText(title, size, textColor, weight, gravity = Gravity.CENTER).apply {
            // With minHeight, the radius is half of it, which gives fully round ends at that
            // height. Without it, the radius is 100dp, more than half the height of any button
            // shorter than 200dp.
            this.background = createRoundedDrawable(background, if (minHeight > 0f) minHeight / 2f else 100f)
            setPadding(
                toPx(horizontalPadding),
                toPx(verticalPadding),
                toPx(horizontalPadding),
                toPx(verticalPadding),
            )
            if (minHeight > 0f) this.minHeight = toPx(minHeight)
            setOnClickListener { action() }
            // Sets the touch listener, replacing any earlier one. It returns false, so the click
            // listener above still fires.
            attachPressFeedback(this)
        }
    }

    fun createDivider(): View {
        return View(context).apply {
            setBackgroundColor(dividerColor)
            // The height is half a dp, rounded, and at least 1 px. Example: density 2 with scale 1
            // gives 1 px, and density 3 gives 1.5, rounded to 2 px.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, max(1, toPxFloat(0.5f).roundToInt()))
        }
    }

    fun createAvatar(name: String, color: Int, size: Float, textColor: Int = 0xFFFFFFFF.toInt()): TextView {
        // Shows only the first character of name, and an empty name gives empty text. The text is
        // 42% of the size, so a 40dp avatar has a 16.8dp letter.
        return createText(name.take(1), size * 0.42f, textColor, 800, gravity = Gravity.CENTER).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            // Fixed LinearLayout params, which the row helpers copy, so the avatar keeps its
            // square size inside a row.
            layoutParams = LinearLayout.LayoutParams(toPx(size), toPx(size))
        }
    }

    fun createSwitch(initialValue: Boolean, changed: (Boolean) -> Unit): Switch {
        return Switch(context).apply {
            isChecked = initialValue
            // The thumb is white in both states. The track uses colorSecondary when checked and a
            // theme-dependent gray otherwise.
            thumbTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt()),
            )
            trackTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(colorSecondary, if (isDark) 0xFF39393D.toInt() else 0xFFE9E9EB.toInt()),
            )
            // SRC makes the tint replace the track drawable's own colors instead of blending with
            // them.
            trackTintMode = android.graphics.PorterDuff.Mode.SRC
            // The listener is attached after isChecked is set, so the initial value does not call
            // changed.
            setOnCheckedChangeListener { _, checked -> changed(checked) }
        }
    }

    /**
     * Builds a two-line text of title, a newline and detail, each with its own absolute pixel size
     * and color. Typeface spans are added only on API 28+, where TypefaceSpan accepts a Typeface.
     */
    fun buildTitleDetail(
        title: String,
        detail: String,
        titleSize: Float,
        titleWeight: Int,
        titleColor: Int = textPrimaryColor,
        detailSize: Float = 12f,
        detailColor: Int = textSecondaryColor,
    ): CharSequence {
        val builder = SpannableStringBuilder(title)
        builder.setSpan(AbsoluteSizeSpan(toPx(titleSize)), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(titleColor), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setSpan(TypefaceSpan(createTypeface(titleWeight)), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Captured before the newline is appended, so the newline takes the detail's size.
        val detailStart = builder.length
        builder.append("\n").append(detail)
        builder.setSpan(AbsoluteSizeSpan(toPx(detailSize)), detailStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(detailColor), detailStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setSpan(TypefaceSpan(createTypeface(400)), detailStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    fun createBottomSheetDialog(): BottomSheetDialog {
        // The wrapper applies the Material Components bottom-sheet theme to the dialog whatever
        // theme the given context has.
        val wrapper = android.view.ContextThemeWrapper(context, R.style.Theme_MaterialComponents_DayNight_BottomSheetDialog)
        return BottomSheetDialog(wrapper)
    }

    fun createTopRoundedDrawable(color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            val radius = toPxFloat(radiusDp)
            // The values are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners are rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
    }

    fun createAlertBuilder(): AlertDialog.Builder {
        val themeId = if (isDark) android.R.style.Theme_DeviceDefault_Dialog_Alert else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
        return AlertDialog.Builder(context, themeId)
    }

    fun tintPositiveButton(builder: AlertDialog.Builder) {
        // show() displays the dialog, and its positive button can be looked up only after that.
        // This method therefore shows the dialog as well as tinting it.
        builder.show().getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(colorDanger)
    }

    fun showToast(text: String) {
        // Built on the application context rather than the context passed in.
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    // Action sheet: each item is (title, destructive, action), followed by a cancel button.
    fun showBottomSheet(
        title: String?,
        message: String?,
        items: List<Triple<String, Boolean, () -> Unit>>,
    ) {
        val dialog = createBottomSheetDialog()
        // Outer padding for the sheet; the action card and the cancel button sit inside it as
        // separate rounded blocks.
        val root = createVerticalRow().apply {
            setPadding(toPxInt(12), toPxInt(10), toPxInt(12), toPxInt(12))
        }

        val actionContainer = createVerticalRow().apply {
            background = createRoundedDrawable(cardColor, 14f)
        }
        // Any title and message that are present are joined with a newline. maxLines 0 lets them
        // wrap over as many lines as needed.
        if (title != null || message != null) {
            actionContainer.addView(
                createText(
                    listOfNotNull(title, message).joinToString("\n"),
                    13f,
                    textSecondaryColor,
                    400,
                    maxLines = 0,
                    gravity = Gravity.CENTER,
                ).apply {
                    setPadding(toPxInt(16), toPxInt(14), toPxInt(16), toPxInt(14))
                },
            )
        }
        items.forEach { (actionTitle, danger, onClick) ->
            if (actionContainer.childCount > 0) actionContainer.addView(createDivider())
            actionContainer.addView(
                createText(
                    actionTitle,
                    17f,
                    if (danger) colorDanger else colorPrimary,
                    400,
                    gravity = Gravity.CENTER,
                ).apply {
                    minHeight = toPxInt(56)
                    setOnClickListener {
                        // The sheet is closed before onClick runs.
                        dialog.dismiss()
                        onClick()
                    }
                },
                createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPxInt(56)),
            )
        }

        // Kept outside the action card with its own rounded background, then added 8dp below it.
        val cancel = createText("取消", 17f, colorPrimary, 600, gravity = Gravity.CENTER).apply {
            background = createRoundedDrawable(cardColor, 14f)
            setOnClickListener { dialog.dismiss() }
        }
        root.addView(actionContainer)
        root.addView(cancel, createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPxInt(56)).apply {
            topMargin = toPxInt(8)
        })
        // setContentView runs before findViewById, since the sheet container is looked up after
        // the content is set.
        dialog.setContentView(root)
        // Let the rounded cards show through the sheet container.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        dialog.show()
    }

    fun createLayoutParams(width: Int, height: Int): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(width, height)
    }

    private fun View.layoutParamsOf(width: Int, height: Int): LinearLayout.LayoutParams {
        // Copies existing params, so a view keeps its weight, size and margins, and the margin set
        // by a row helper never changes the view's original params object. Only views without
        // LinearLayout params get the given width and height.
        val existing = layoutParams as? LinearLayout.LayoutParams
        return existing?.let { LinearLayout.LayoutParams(it) }
            ?: createLayoutParams(width, height)
    }

    // Dims the view while pressed; the touch is not consumed.
    @SuppressLint("ClickableViewAccessibility")
    fun attachPressFeedback(view: View) {
        // The alpha is restored on up or cancel only; a move off the view keeps it dimmed until
        // one of those arrives.
        view.setOnTouchListener { target, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> target.alpha = 0.6f
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> target.alpha = 1f
            }
            false
        }
    }
}
