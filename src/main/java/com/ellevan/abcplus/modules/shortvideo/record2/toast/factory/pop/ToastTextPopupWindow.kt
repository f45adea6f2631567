/*
 * Wraps a PopupWindow around an inflated text layout and remembers the gravity and offsets used to
 * place it. PopToast sets text and position on it, then calls showAt with an activity's decor
 * view. showAt falls back to bottom placement when no gravity was given.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.toast.factory.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil

internal class ToastTextPopupWindow(var context: Context) : PopupWindow() {
    companion object {
        const val TAG = "ToastPopupWindow"
    }

    private var messageView: AppCompatTextView? = null
    /**
     * NO_GRAVITY means unset; showAt replaces it the first time the popup is shown.
     */
    var gravity: Int = Gravity.NO_GRAVITY
    var xOffset = 0
    var yOffset = 0

    init {
        initView()
    }

    private fun initView() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.uilib_toast_text_popup_window, null)
        messageView = contentView.findViewById(R.id.tv_message)
        // 设置弹窗内容
        this.contentView = contentView
        // 设置弹窗宽度
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹窗高度
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置可触摸弹出框
        this.isTouchable = true
        // 不获取焦点
        this.isFocusable = false
        // 点击外部不消失
        this.isOutsideTouchable = false
        // Fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }

    fun setTextResId(@StringRes resId: Int) {
        messageView?.text = context.resources.getText(resId)
    }

    fun setMessage(s: CharSequence?) {
        // Null or blank text is ignored and the previous text stays.
        if (s.isNullOrBlank()){
            return
        }
        messageView?.text = s
    }

    /**
     * @param parentView 相对谁定位
     */
    fun showAt(parentView: View) {
        try {
            // This rewrites the stored fields. A caller's yOffset is replaced by 118 dp converted
            // to pixels, and later calls reuse bottom gravity.
            if (gravity == Gravity.NO_GRAVITY) {
                gravity = Gravity.BOTTOM
                yOffset = DensityUtil.dpToPxRounded(AppApplication.getAppInstance(), 118f)
            }
            showAtLocation(parentView, gravity, xOffset, yOffset)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }
}
