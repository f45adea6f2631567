/*
 * Bottom-anchored tip popup built on CustomPopupWindow and configured through a chainable builder.
 * TBuilder re-declares the base setters so that chains keep returning TBuilder, and it holds the
 * button listener; build always uses the merchant tip layout. On construction the window finds its
 * close, left and right text views in that layout and routes their clicks to the listener. show
 * toggles between showing and dismissing.
 */
package com.ellevan.abcplus.widget.popwindow

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.ellevan.abcplus.R
import com.evratix.common.widget.popwindow.CustomPopupWindow

class MerchantInfoTipPopWindow(builder: TBuilder) :
    CustomPopupWindow(builder) {

    companion object {
        /**
         * 外部实例化 Builder 的入口
         *
         * @return Builder
         */
        fun builder(): TBuilder {
            // Each call returns a fresh builder, so settings are not shared between windows.
            return TBuilder()
        }
    }

    init {
        // The !! makes construction throw if the content layout lacks any of these three ids.
        val tv_left = mContentView.findViewById<TextView>(R.id.tv_left)!!
        val tv_right = mContentView.findViewById<TextView>(R.id.tv_right)!!
        val tv_close = mContentView.findViewById<TextView>(R.id.tv_close)!!

        // Closing fires the same callback as the left button and then hides the window; the left
        // and right buttons themselves leave the window open.
        tv_close.setOnClickListener {
            builder.l?.onLeftClicke()
            hide()
        }
        tv_left.setOnClickListener {
            builder.l?.onLeftClicke()
        }
        tv_right.setOnClickListener {
            builder.l?.onRightClicke()
        }
    }

    override fun initLayout() {
        super.initLayout()

    }

    /**
     * 收起显示
     */
    override fun show() {
        // Calling show on a visible window dismisses it instead, so repeated calls alternate
        // between open and closed.
        if (isShowing) {
            dismiss()
            return
        }
        // Dims the background by the builder's alpha before the window appears.
        setWindowAlpha(mAlpha)
        // Without a parent view, the content view itself serves as the anchor for showAtLocation;
        // in both cases the window sits at the bottom, horizontally centred, with no offset.
        if (mParentView == null) {
            showAtLocation(mContentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        } else {
            showAtLocation(mParentView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    class TBuilder : Builder() {

        var tipStr: String? = null

        var l: OnMerchantInfoTipButtonClicklisenler? = null

        /**
         * Returns the builder so the listener can be set inside a chain; passing null clears it.
         */
        fun OnMerchantInfoTipButtonClicklisenler(listener: OnMerchantInfoTipButtonClicklisenler?): TBuilder {
            this.l = listener
            return this
        }

        /**
         * @param contentViewId 自定义窗口的文件 id
         */
        override fun contentView(contentViewId: Int): TBuilder {
            super.contentView(contentViewId)
            return this
        }

        /**
         * @param customListener CustomPopupWindow中能获取布局中各个组件的生命周期接口
         */
        override fun customListener(customListener: CustomPopupWindowListener): TBuilder {
            super.customListener(customListener)
            return this
        }

        /**
         * @param parentView CustomPopupWindow
         * 依附在该视图
         */
        override fun parentView(parentView: View): TBuilder {
            super.parentView(parentView)
            return this
        }

        override fun with(context: Activity): TBuilder {
            super.with(context)
            return this
        }

        override fun isWrap(isWrap: Boolean): TBuilder {
            super.isWrap(isWrap)
            return this
        }

        override fun isOutsideTouch(isOutsideTouch: Boolean): TBuilder {
            super.isOutsideTouch(isOutsideTouch)
            return this
        }

        override fun isFocus(isFocus: Boolean): TBuilder {
            super.isFocus(isFocus)
            return this
        }

        /**
         * @param width
         * 窗口宽
         */
        override fun width(width: Int): TBuilder {
            super.width(width)
            return this
        }

        /**
         * @param height
         * 窗口高
         */
        override fun height(height: Int): TBuilder {
            super.height(height)
            return this
        }

        /**
         * @param backgroundDrawable
         * 窗口的背景
         */
        override fun backgroundDrawable(backgroundDrawable: Drawable): TBuilder {
            super.backgroundDrawable(backgroundDrawable)
            return this
        }

        /**
         * @param backgroundAlpha
         * 背景变暗度
         */
        override fun backgroundAlpha(backgroundAlpha: Float): TBuilder {
            super.backgroundAlpha(backgroundAlpha)
            return this
        }

        /**
         * @param animationStyle
         * 窗口出场入场动画
         */
        override fun animationStyle(animationStyle: Int): TBuilder {
            super.animationStyle(animationStyle)
            return this
        }

        override fun build(): MerchantInfoTipPopWindow {
            // Overwrites any id given through contentView, so this window always inflates the
            // merchant tip layout whose ids init looks up.
            contentViewId = R.layout.ppw_for_merchant_info_tip
            return MerchantInfoTipPopWindow(this)
        }
    }

    /**
     * Both callbacks are invoked from the view click handlers, and onLeftClicke also fires when
     * the close view is tapped.
     */
    interface OnMerchantInfoTipButtonClicklisenler {
        fun onLeftClicke();
        fun onRightClicke();
    }

}
