/*
 * A password login screen built in code on top of LoginPage: an account field, a password field
 * with a show/hide toggle, an error label, a login button and a link to password recovery. A
 * single text watcher enables the button only while both fields hold text and clears any shown
 * error. login() checks the password length, calls loginV2, stores the returned auth on an IO
 * thread, then saves the account and hands off to LoginFlow.finishLogin. Every failure path ends
 * in postError, which stops the button's loading state and shows the message. Inset values from
 * LoginPage place the back button and pad the scroll area.
 */
package com.ellevan.abcplus.modules.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.password.findpassword.FindPasswordActivity
import rx.schedulers.Schedulers

class PasswordLoginActivity : LoginPage() {
    private lateinit var scroll: View
    private lateinit var accountField: EditText
    private lateinit var passwordField: EditText
    private lateinit var loginButton: LoginButton
    private lateinit var errorLabel: TextView
    private lateinit var backButton: View

    /**
     * Left empty; the screen is assembled in onCreate after super.onCreate.
     */
    override fun onSetup() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rows go into the container in call order, each with the given top margin in dp.
        val (scrollView, container) = createScrollContainer()
        scroll = scrollView
        backButton = createBackButton()
        container.addRow(design.createText("账号密码登录", 28f, design.textPrimaryColor, 700), 8f)
        container.addRow(design.createText("手机号、用户名或邮箱都可以", 14.5f, design.textSecondaryColor), 30f)
        accountField = createInputField(design, 17f, 500, "手机号 / 用户名 / 邮箱").apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setAutofillHints(View.AUTOFILL_HINT_USERNAME)
            imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        container.addRow(createFieldRow(accountField), 12f, height = design.toPxInt(56))
        passwordField = createInputField(design, 17f, 500, "密码").apply {
            // Setting a password inputType makes TextView switch to a monospace typeface, so the
            // current one is saved and put back.
            val oldTypeface = typeface
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            typeface = oldTypeface
            setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
            imeOptions = EditorInfo.IME_ACTION_GO
            // The Go key logs in only when the button is enabled, and it returns true so the
            // action is consumed in every case.
            setOnEditorActionListener { _, _, _ ->
                if (loginButton.isEnabled) login()
                true
            }
        }
        val passwordRow = createFieldRow(passwordField)
        val eye = ImageView(this).apply {
            setImageDrawable(LoginGlyph(LoginGlyph.Kind.EYE_SLASH, design.borderColor, design.toPxFloat(1.5f)))
            setPadding(design.toPxInt(12), design.toPxInt(12), design.toPxInt(12), design.toPxInt(12))
            contentDescription = "显示密码"
            setOnClickListener {
                // True while the password is hidden, so the click reveals it.
                val visible = passwordField.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD
                // The cursor position and typeface are kept across the inputType change; the
                // position is clamped to the text length.
                val selection = passwordField.selectionEnd
                val typeface = passwordField.typeface
                passwordField.inputType = InputType.TYPE_CLASS_TEXT or
                    if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    else InputType.TYPE_TEXT_VARIATION_PASSWORD
                passwordField.typeface = typeface
                passwordField.setSelection(selection.coerceAtMost(passwordField.length()))
                // After revealing, the icon shows EYE; after hiding, it shows EYE_SLASH.
                setImageDrawable(LoginGlyph(
                    if (visible) LoginGlyph.Kind.EYE else LoginGlyph.Kind.EYE_SLASH,
                    design.borderColor,
                    design.toPxFloat(1.5f)
                ))
            }
        }
        passwordRow.addView(
            eye,
            LinearLayout.LayoutParams(design.toPxInt(39), design.toPxInt(39))
        )
        container.addRow(passwordRow, 20f, height = design.toPxInt(56))
        // The label stays hidden until postError fills it in.
        errorLabel = design.createText("", 13f, 0xFFFF3B30.toInt(), maxLines = 0).apply { visibility = View.GONE }
        container.addRow(errorLabel, 20f)
        loginButton = LoginButton(this, design, "登录", design.textPrimaryColor, inverseInkColor(design)).apply {
            // The button starts disabled until the watcher sees text in both fields.
            isEnabled = false
            setOnAction { login() }
        }
        container.addRow(loginButton, 10f, height = design.toPxInt(52))
        container.addRow(createLinkText(design, "忘记密码？", "找回密码") {
            startActivity(Intent(this, FindPasswordActivity::class.java))
        }, 0f, width = ViewGroup.LayoutParams.WRAP_CONTENT)
        // One watcher serves both fields, so editing either one re-checks both lengths.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                errorLabel.visibility = View.GONE
                loginButton.isEnabled = accountField.length() > 0 && passwordField.length() > 0
            }
        }
        accountField.addTextChangedListener(watcher)
        passwordField.addTextChangedListener(watcher)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens on resume only while the account field is empty, so returning with a
        // typed account does not pop it up.
        if (accountField.length() == 0) showKeyboard(accountField)
    }

    /**
     * The back button's top margin equals topInset. The scroll's top padding adds 66 dp below that
     * for the button, and its bottom uses the larger of the bar and keyboard insets plus 24 dp.
     */
    override fun onInsetsApplied() {
        (backButton.layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = topInset
            backButton.layoutParams = this
        }
        scroll.setPadding(design.toPxInt(28), topInset + design.toPxInt(66), design.toPxInt(28), maxOf(bottomInset, imeInset) + design.toPxInt(24))
    }

    private fun createFieldRow(field: EditText): LinearLayout = createRowLayout(design).apply {
        // Zero width with weight 1 makes the field fill whatever the row leaves after trailing
        // views, such as the 39 dp eye.
        addView(field, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
            leftMargin = design.toPxInt(16)
            rightMargin = design.toPxInt(12)
        })
    }

    private fun login() {
        val account = accountField.text.toString()
        val password = passwordField.text.toString()
        // An empty account returns silently, and the loading check blocks a second submit while a
        // request is in flight.
        if (account.isEmpty() || loginButton.loading) return
        // A short password, e.g. 5 characters, is rejected locally without any network call.
        if (password.length < 6) {
            postError("密码长度不能低于6位")
            return
        }
        hideKeyboard()
        loginButton.loading = true
        val app = AppApplication.getAppInstance()
        addSubscription(subscribeWithCallbacks(
            app.userInfoRepository.loginV2(account, password, null)
                .observeOn(Schedulers.io())
                .map { auth ->
                    app.authRepository.saveAuthBean(auth, true)
                    auth
                },
            { auth ->
                if (auth == null) postError(netErrorMessage())
                else {
                    // The account is saved first; any error that finishLogin reports is shown
                    // through postError.
                    LoginFlow.saveAccount(account)
                    LoginFlow.finishLogin(this, false) { message ->
                        postError(message)
                    }
                }
            },
            { message, _ -> postError(message) }
        ))
    }

    /**
     * Clearing loading re-enables submitting; the next edit in either field hides the label again
     * through the watcher.
     */
    private fun postError(message: String) {
        loginButton.loading = false
        errorLabel.text = message
        errorLabel.visibility = View.VISIBLE
    }
}
