/*
 * Offers a static icon hook whose empty body leaves the given view unchanged.
 */
package com.ellevan.abcplus.modules.guide;

import android.view.View;

/**
 * 启动图图标动画的占位实现，目前不执行任何操作。
 */
final class SplashIconAnimator {

    public SplashIconAnimator() {
    }

    public static void animateIcon(View iconView) {
    }
}
