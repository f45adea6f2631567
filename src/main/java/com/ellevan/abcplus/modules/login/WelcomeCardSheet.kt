/*
 * Builds the welcome sheet where a newly logged-in user can set an avatar and nickname. The
 * constructor stacks the title, avatar picker, name row, hint, error line, confirm button and skip
 * link through addSection. On confirm, submit chains up to three requests held in subscriptions:
 * the avatar upload, the name change, then a reload of the login user's info, after which the
 * sheet hides. An error in the upload or name step stops the chain, re-enables the button and
 * shows the message above it, while the reload step hides the sheet whether it succeeds or fails.
 */
package com.ellevan.abcplus.modules.login

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams
import com.ellevan.abcplus.data.source.repository.UserInfoRepository
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign
import rx.subscriptions.CompositeSubscription

class WelcomeCardSheet(
    private val host: WelcomeCardActivity,
    design: ShareDesign,
    private val originalName: String
) : LoginSheet(host, design) {
    /**
     * This is owned here but cleared by WelcomeCardActivity.onDestroy, so callbacks stop once the
     * activity is gone.
     */
    val subscriptions = CompositeSubscription()
    private val avatarView = ImageView(host).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val editHint = design.createText("点击修改", 12f, design.textSecondaryColor, weight = 500)
    /**
     * Stays hidden until showMessage gets a non-null text.
     */
    private val messageView = design.createText("", 13f, 0xFFFF3B30.toInt(), gravity = Gravity.CENTER).apply {
        visibility = View.GONE
    }
    private val confirmButton = LoginButton(
        host,
        design,
        "好了",
        design.textPrimaryColor,
        inverseInkColor(design)
    )
    private val nameInput: EditText
    /**
     * Only loadAvatar sets this, and null means no new image was picked, so submit skips the
     * upload.
     */
    private var avatarUri: Uri? = null

    init {
        add(
            design.createText(
                "欢迎来到${host.getString(R.string.app_name)}",
                19f,
                design.textPrimaryColor,
                weight = 700,
                gravity = Gravity.CENTER
            ),
            topDp = 18f
        )
        add(
            design.createText(
                "给自己换个头像和名字，分享集锦时球友能认出你",
                14.5f,
                design.textSecondaryColor,
                maxLines = 0,
                gravity = Gravity.CENTER
            ),
            topDp = 10f
        )
        add(buildAvatar(), topDp = 18f, width = design.toPxInt(88), height = design.toPxInt(88))

        nameInput = createInputField(design, 17f, 600, "").apply {
            setText(originalName)
            imeOptions = EditorInfo.IME_ACTION_DONE
            contentDescription = "昵称"
            // The hint hides while the field is being edited, and gaining focus also clears any
            // error shown on the field.
            setOnFocusChangeListener { _, hasFocus ->
                editHint.visibility = if (hasFocus) View.GONE else View.VISIBLE
                if (hasFocus) error = null
            }
            // Any editor action, not just Done, closes the keyboard and consumes the event.
            setOnEditorActionListener { _, _, _ ->
                hideKeyboard()
                true
            }
        }
        val nameRow = createRowLayout(design).apply {
            addView(nameInput, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f).apply {
                leftMargin = design.toPxInt(16)
            })
            addView(editHint, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                leftMargin = design.toPxInt(8)
                rightMargin = design.toPxInt(16)
            })
            // Tapping anywhere in the row focuses the field, puts the cursor after the last
            // character and opens the keyboard.
            setOnClickListener {
                nameInput.requestFocus()
                nameInput.setSelection(nameInput.length())
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(nameInput, 0)
            }
        }
        add(nameRow, topDp = 16f, height = design.toPxInt(52))
        add(
            design.createText(
                "以后也可以在「我的 → 编辑资料」里改",
                12.5f,
                design.textSecondaryColor,
                gravity = Gravity.CENTER
            ),
            topDp = 8f
        )
        add(messageView, topDp = 20f)
        confirmButton.setOnAction { submit() }
        add(confirmButton, topDp = 20f, height = design.toPxInt(52))
        add(
            design.createText(
                "跳过",
                15f,
                design.textSecondaryColor,
                weight = 600,
                gravity = Gravity.CENTER
            ).apply {
                // Skip closes the sheet without saving anything.
                setOnClickListener { hide() }
                design.attachPressFeedback(this)
            },
            topDp = 6f,
            height = design.toPxInt(44)
        )
    }

    /**
     * When the sheet is asked to close, the check below needs the panel attached to a window,
     * because otherwise the root insets are null and the sheet simply hides.
     */
    override fun requestHide() {
        // First close the keyboard if it is open for the name field, otherwise close the sheet
        if (nameInput.hasFocus() &&
            ViewCompat.getRootWindowInsets(panel)?.isVisible(WindowInsetsCompat.Type.ime()) == true) {
            hideKeyboard()
        } else {
            hide()
        }
    }

    private fun buildAvatar(): View {
        // The placeholder is an oval gradient showing the first character of originalName. That
        // character is taken by code point, so an emoji or other surrogate pair stays whole, and
        // an empty name shows the fallback glyph instead.
        val placeholder = FrameLayout(host).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(0xFF5E5CE6.toInt(), 0xFF0A84FF.toInt())
            ).apply { shape = GradientDrawable.OVAL }
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setOval(0, 0, view.width, view.height)
                }
            }
            // Clipping to the oval outline also rounds the picked image in avatarView, which is
            // stacked on top and covers the letter once loaded.
            clipToOutline = true
            addView(
                design.createText(
                    originalName.takeIf { it.isNotEmpty() }
                        ?.let { String(Character.toChars(it.codePointAt(0))) }
                        ?: "球",
                    34f,
                    Color.WHITE,
                    weight = 800,
                    gravity = Gravity.CENTER
                ),
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            )
            addView(avatarView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        val badge = ImageView(host).apply {
            setImageDrawable(LoginGlyph(LoginGlyph.Kind.CAMERA, design.cardColor, 0f, design.textPrimaryColor))
            background = design.createRoundedDrawable(design.textPrimaryColor, 12f)
            setPadding(design.toPxInt(6), design.toPxInt(6), design.toPxInt(6), design.toPxInt(6))
        }
        val badgeHost = FrameLayout(host).apply {
            background = design.createRoundedDrawable(design.cardColor, 15f)
            addView(badge, FrameLayout.LayoutParams(design.toPxInt(24), design.toPxInt(24), Gravity.CENTER))
        }
        return FrameLayout(host).apply {
            clipChildren = false
            contentDescription = "更换头像"
            addView(placeholder, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(
                badgeHost,
                FrameLayout.LayoutParams(design.toPxInt(30), design.toPxInt(30), Gravity.END or Gravity.BOTTOM).apply {
                    rightMargin = -design.toPxInt(2)
                    bottomMargin = -design.toPxInt(2)
                }
            )
            setOnClickListener {
                hideKeyboard()
                host.openGallery()
            }
        }.also { panel.clipChildren = false }
    }

    fun loadAvatar(uri: Uri) {
        avatarUri = uri
        Glide.with(host).load(uri).centerCrop().into(avatarView)
        // Clears any earlier error, such as a failed upload, once a new image is chosen.
        showMessage(null)
    }

    private fun submit() {
        val name = nameInput.text.toString().trim()
        val nameChanged = name != originalName
        val uri = avatarUri
        // If the trimmed name is unchanged and no new image was picked, the sheet closes with no
        // request.
        if (!nameChanged && uri == null) {
            hide()
            return
        }
        // The name is validated only when it differs from originalName, so an existing name that
        // breaks the rules can still be kept.
        if (nameChanged) WelcomeCard.validateName(name)?.let {
            showError(it)
            return
        }
        hideKeyboard()
        // Loading stays on until the chain ends in hide, or until showError resets it.
        confirmButton.loading = true
        val userInfoRepository = AppApplication.getAppInstance().getUserInfoRepository()
        // The avatar upload runs first, and the name change starts only after it succeeds, so a
        // failed upload means the name is not saved.
        if (uri != null) {
            subscriptions.add(
                subscribeWithCallbacks(
                    LoginFlow.uploadAvatarFromModel(uri),
                    onSuccess = { saveUserName(nameChanged, userInfoRepository, name) },
                    onError = { _, _ -> showError("头像上传失败") }
                )
            )
        } else {
            saveUserName(nameChanged, userInfoRepository, name)
        }
    }

    private fun saveUserName(
        nameChanged: Boolean,
        userInfoRepository: UserInfoRepository,
        name: String
    ) {
        // If only the avatar changed, there is no name request and the flow goes straight to the
        // refresh.
        if (!nameChanged) {
            refreshUserInfo(userInfoRepository)
            return
        }
        val params = UpdateUserInfoTaskParams()
        params.setName(name)
        subscriptions.add(
            subscribeWithCallbacks(
                userInfoRepository.changeUserInfo(params),
                onSuccess = { refreshUserInfo(userInfoRepository) },
                onError = { message, _ -> showError(message) }
            )
        )
    }

    /**
     * Reloads the current login user's info after the saves. The sheet closes on either outcome,
     * since the earlier requests have already succeeded by this point.
     */
    private fun refreshUserInfo(userInfoRepository: UserInfoRepository) {
        subscriptions.add(
            subscribeWithCallbacks(
                userInfoRepository.currentLoginUserInfo,
                onSuccess = { hide() },
                onError = { _, _ -> hide() }
            )
        )
    }

    private fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(nameInput.windowToken, 0)
        // Clearing focus also brings back editHint through the focus listener.
        nameInput.clearFocus()
    }

    private fun showError(message: String) {
        confirmButton.loading = false
        showMessage(message)
    }

    private fun showMessage(message: String?) {
        messageView.text = message
        messageView.visibility = if (message == null) View.GONE else View.VISIBLE
        (confirmButton.layoutParams as? LinearLayout.LayoutParams)?.let {
            // The button's top margin drops from 20 to 12 dp while a message shows, tightening the
            // gap below the error text. The as? cast leaves the margin alone if the parent's
            // params are not LinearLayout ones.
            it.topMargin = design.toPxInt(if (message == null) 20 else 12)
            confirmButton.layoutParams = it
        }
    }
}
