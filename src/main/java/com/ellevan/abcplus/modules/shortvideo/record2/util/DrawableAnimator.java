/*
 * Shakes a view sideways by animating translationX through 0, +x, -x, +x/2, -x/2 and back to 0
 * with an accelerate-decelerate curve. The view is made visible when the animation starts, and the
 * offset is reset to 0 on end or cancel so an interrupted shake leaves no displacement.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * View 水平抖动动画工具类。
 */
public class DrawableAnimator {

    public static void shake(final View view) {
        // Defaults to 300 ms with a 4-pixel amplitude.
        shakeWithDuration(view, 300, 4);
    }

    public static void shakeWithDuration(final View view, long duration, float shakeX) {
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(view, "translationX",
                0, shakeX, -shakeX, shakeX / 2, -shakeX / 2, 0);
        shakeAnimator.setDuration(duration);
        shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTranslationX(0);
            }
        });
        shakeAnimator.start();
    }
}
