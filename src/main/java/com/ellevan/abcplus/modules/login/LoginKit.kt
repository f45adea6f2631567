/*
 * Shared building blocks for the login screens. Colours are chosen from ShareDesign.isDark, and
 * there are builders for rows, input fields, tappable link lines and an agreement line whose spans
 * open the agreement through LoginFlow. subscribeWithCallbacks runs an Observable on the io
 * scheduler and delivers on the main thread. It reduces the BaseSubscribeForV2 callbacks to a
 * single success or error call.
 */
package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

import retrofit2.HttpException

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The ARGB literal is larger than Int.MAX_VALUE, so Kotlin types it as Long, and toInt keeps the
 * same 32 bits as a negative Int colour.
 */
const val ACCENT_COLOR = 0xFF07C160.toInt()

/**
 * Returns near-black for a dark design and white for a light one.
 */
fun inverseInkColor(design: ShareDesign): Int {
    return if (design.isDark) 0xFF111318.toInt() else 0xFFFFFFFF.toInt()
}

fun ShareDesign.loginBackgroundColor(): Int {
    return if (isDark) 0xFF0B0C10.toInt() else 0xFFFFFFFF.toInt()
}

/**
 * Resolved through the application context, so no Activity is needed. subscribeWithCallbacks uses
 * it as the fallback error text.
 */
fun netErrorMessage(): String {
    return AppApplication.getContext().getString(R.string.err_net_not_work)
}

internal fun createRowLayout(design: ShareDesign): LinearLayout {
    return LinearLayout(design.context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = design.createRoundedDrawable(design.scrimColor, 16f)
    }
}

internal fun appendColoredText(
    builder: SpannableStringBuilder,
    design: ShareDesign,
    text: String,
) {
    // start is taken before appending, so the span covers only the new text. EXCLUSIVE_EXCLUSIVE
    // keeps text appended later, such as the next link, from inheriting this colour.
    val start = builder.length
    builder.append(text)
    builder.setSpan(
        ForegroundColorSpan(design.textSecondaryColor),
        start,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

internal fun appendLinkSpan(
    builder: SpannableStringBuilder,
    bracketed: Boolean,
    activity: Activity,
    design: ShareDesign,
    title: String,
    isPrivacy: Boolean,
) {
    val start = builder.length
    // When bracketed, the title is wrapped in 《》 and the clickable span covers the marks too.
    builder.append(if (bracketed) "《$title》" else title)
    builder.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                // isPrivacy is passed through, so one helper serves both the user agreement
                // (false) and the privacy policy (true).
                LoginFlow.openAgreement(activity, isPrivacy)
            }

            // Overriding the draw state replaces ClickableSpan's default link colour and underline
            // with the primary text colour, weight 600 and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = design.textPrimaryColor
                ds.typeface = design.createTypeface(600)
                ds.isUnderlineText = false
            }
        },
        start,
        builder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

internal fun buildAgreementText(
    activity: Activity,
    design: ShareDesign,
    prefix: String,
    size: Float,
    bracketed: Boolean = false,
): TextView {
    // Order is optional prefix, user-agreement link, connector, privacy-policy link. For example,
    // bracketed true gives prefix《用户协议》和《隐私政策》, and false gives prefix用户协议 和 隐私政策.
    val agreement = SpannableStringBuilder().apply {
        if (prefix.isNotEmpty()) {
            appendColoredText(this, design, prefix)
        }
        appendLinkSpan(this, bracketed, activity, design, "用户协议", false)
        appendColoredText(this, design, if (bracketed) "和" else " 和 ")
        appendLinkSpan(this, bracketed, activity, design, "隐私政策", true)
    }
    return design.createText(
        text = agreement,
        size = size,
        color = design.textSecondaryColor,
        gravity = Gravity.CENTER,
        maxLines = 2,
    ).apply {
        // ClickableSpan only receives taps with LinkMovementMethod set. The transparent highlight
        // hides the press tint on the span.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }
}

/**
 * The placeholder size and weight default to the typed text's, so the hint matches unless they are
 * given.
 */
internal fun createInputField(
    design: ShareDesign,
    size: Float,
    weight: Int,
    placeholder: String,
    placeholderSize: Float = size,
    placeholderWeight: Int = weight,
): EditText {
    return EditText(design.context).apply {
        // The null background and zero padding strip EditText's default underline and insets, so
        // the field sits flush in its row.
        background = null
        setPadding(0, 0, 0, 0)
        // Size is converted by the design and applied in PX units, so Android does not scale it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, design.toPxFloat(size))
        setTextColor(design.textPrimaryColor)
        typeface = design.createTypeface(weight)
        includeFontPadding = false
        isSingleLine = true
        setHint(
            SpannableString(placeholder).apply {
                // AbsoluteSizeSpan lets the hint use its own pixel size, independent of the typed
                // text size.
                setSpan(AbsoluteSizeSpan(design.toPx(placeholderSize)), 0, placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The TypefaceSpan(Typeface) constructor exists only from API 28. Older devices
                // show the hint in the field's typeface.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setSpan(TypefaceSpan(design.createTypeface(placeholderWeight)), 0, placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            },
        )
        setHintTextColor(design.borderColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The textCursorDrawable setter needs API 29. The cursor is 2 wide and size + 2 tall,
            // both converted through the design.
            textCursorDrawable = GradientDrawable().apply {
                setColor(design.textPrimaryColor)
                setSize(design.toPxInt(2), design.toPx(size + 2))
            }
        }
    }
}

internal fun createLinkText(
    design: ShareDesign,
    text: String,
    link: String,
    action: () -> Unit,
): TextView {
    // start is the length of text, so only the appended link part gets the primary colour and
    // weight.
    val line = SpannableStringBuilder(text).apply {
        val start = length
        append(link)
        setSpan(ForegroundColorSpan(design.textPrimaryColor), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setSpan(TypefaceSpan(design.createTypeface(600)), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return design.createText(line, size = 12.5f, color = design.textSecondaryColor).apply {
        setPadding(0, design.toPxInt(6), 0, design.toPxInt(6))
        // The click listener sits on the whole TextView, so tapping the plain text also runs
        // action.
        setOnClickListener { action() }
        design.attachPressFeedback(this)
    }
}

/**
 * The returned Subscription must be kept by the caller, for example with
 * LoginPage.addSubscription, to be cancelled.
 */
internal fun <T> subscribeWithCallbacks(
    observable: Observable<T>,
    onSuccess: (T?) -> Unit,
    onError: (String, Int) -> Unit,
): Subscription {
    // Only the first terminal callback is delivered.
    var completed = false
    return observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseSubscribeForV2<T>() {
            override fun onSuccess(data: T?) {
                if (completed) return
                completed = true
                onSuccess.invoke(data)
            }

            override fun onFailure(message: String?, code: Int) {
                if (completed) return
                completed = true
                // A null or blank server message is replaced by the generic network error, while
                // the server code is kept.
                onError.invoke(message?.takeIf { it.isNotBlank() } ?: netErrorMessage(), code)
            }

            override fun onException(throwable: Throwable?) {
                if (completed) return
                completed = true
                // Every exception reports the generic network message. The code is the HTTP status
                // for HttpException and 0 for anything else.
                onError.invoke(netErrorMessage(), (throwable as? HttpException)?.code() ?: 0)
            }

            override fun onCompleted() {
                // If the stream completes before any other callback here fired, onSuccess receives
                // null, so callers must treat null as success without data.
                if (completed) return
                completed = true
                onSuccess.invoke(null)
            }
        })
}
