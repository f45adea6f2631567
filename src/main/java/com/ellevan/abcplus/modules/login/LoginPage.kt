/*
 * Base Activity for the login flow. onCreate draws an edge-to-edge window themed from ShareDesign
 * and installs a FrameLayout root. It records system-bar and IME insets and then calls
 * onInsetsApplied. Subclasses build their UI with createScrollContainer, addRow and
 * createBackButton. A companion list tracks live pages so finishAll can close the flow, and
 * subscriptions are unsubscribed in onDestroy. launchPage forwards bundle_tourist_login, so each
 * page in the chain sees the same isPresented.
 */
package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.ellevan.abcplus.modules.home.matchshare.ShareDesign
import com.evratix.common.utils.ActivityHandler

import rx.Subscription
import rx.subscriptions.CompositeSubscription

abstract class LoginPage : Activity() {
    lateinit var design: ShareDesign
    lateinit var rootLayout: FrameLayout

    /**
     * The insets are raw pixels, refreshed on each insets dispatch. They stay 0 until the first
     * dispatch.
     */
    var topInset: Int = 0

    var bottomInset: Int = 0

    var imeInset: Int = 0

    /**
     * Read once, on first access, from the launching Intent. It is false when the extra is absent.
     */
    val isPresented by lazy { intent.getBooleanExtra("bundle_tourist_login", false) }

    /**
     * After onDestroy unsubscribes it, a CompositeSubscription unsubscribes anything added later
     * instead of holding it.
     */
    val subscriptions = CompositeSubscription()

    open fun onSetup() = Unit

    open fun onInsetsApplied() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        design = ShareDesign(this)
        // The page is registered here and removed in onDestroy, which keeps activePages limited to
        // pages not yet destroyed.
        activePages += this
        ActivityHandler.getInstance().addActivity(this)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = design.loginBackgroundColor()
        window.setBackgroundDrawable(ColorDrawable(design.loginBackgroundColor()))
        // The window draws behind the system bars, so the bar and IME sizes arrive only through
        // the insets listener below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // A light design gets dark status and navigation bar icons, and a dark design gets
            // light ones.
            isAppearanceLightStatusBars = !design.isDark
            isAppearanceLightNavigationBars = !design.isDark
        }
        rootLayout = FrameLayout(this).apply {
            setBackgroundColor(design.loginBackgroundColor())
        }
        setContentView(rootLayout)
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            topInset = systemBars.top
            bottomInset = systemBars.bottom
            imeInset = ime.bottom
            onInsetsApplied()
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        activePages -= this
        ActivityHandler.getInstance().removeActivityNotFinish(this)
        super.onDestroy()
    }

    fun addSubscription(subscription: Subscription) = subscriptions.add(subscription)

    fun hideKeyboard() {
        // When nothing has focus, rootLayout's window token is used, so the hide call still
        // targets this window.
        val focused = currentFocus ?: rootLayout
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focused.windowToken, 0)
    }

    fun launchPage(cls: Class<*>, extras: Intent.() -> Unit = {}) {
        startActivity(
            Intent(this, cls)
                .putExtra("bundle_tourist_login", isPresented)
                .apply(extras),
        )
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        // Focus is requested at once, but the show request is posted on the view and runs 120 ms
        // later.
        view.postDelayed({
            val input = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.showSoftInput(view, 0)
        }, 120L)
    }

    fun createBackButton(): ImageView {
        return ImageView(this).apply {
            setImageDrawable(LoginGlyph(LoginGlyph.Kind.CHEVRON, design.textPrimaryColor, design.toPxFloat(2.4f)))
            setPadding(design.toPxInt(12), design.toPxInt(12), design.toPxInt(12), design.toPxInt(12))
            contentDescription = "返回"
            setOnClickListener { onBackPressed() }
            design.attachPressFeedback(this)
            // The button adds itself to rootLayout, 44 by 44 at the top-left with an 8 left
            // margin. Callers must not add it again.
            rootLayout.addView(
                this,
                FrameLayout.LayoutParams(design.toPxInt(44), design.toPxInt(44)).apply {
                    leftMargin = design.toPxInt(8)
                },
            )
        }
    }

    fun createScrollContainer(): Pair<ScrollView, LinearLayout> {
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        val scroll = ScrollView(this).apply {
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            clipToPadding = false
            addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Inserting at index 0 keeps the scroll view beneath every other root child, such as the
        // back button, whatever the creation order.
        rootLayout.addView(scroll, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return scroll to content
    }

    /**
     * after becomes the bottom margin, converted by design.toPx. The view is returned so callers
     * can keep a reference while adding it.
     */
    fun LinearLayout.addRow(
        view: View,
        after: Float,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        gravity: Int = Gravity.NO_GRAVITY,
    ): View {
        return view.also {
            addView(
                it,
                LinearLayout.LayoutParams(width, height).apply {
                    this.bottomMargin = design.toPx(after)
                    this.gravity = gravity
                },
            )
        }
    }

    companion object {
        private val activePages = mutableListOf<LoginPage>()

        fun finishAll() {
            // The loop runs over a copy, so removals from activePages in onDestroy cannot disturb
            // the iteration.
            activePages.toList().forEach { it.finish() }
        }
    }
}
