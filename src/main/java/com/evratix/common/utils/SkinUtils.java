/*
 * Thin wrappers that resolve colors, color state lists and drawables through the application
 * object from BaseApplication.getBaseApplication(), so callers need no Context of their own;
 * resources resolve against the application context's theme rather than an activity's.
 */
package com.evratix.common.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.evratix.common.base.BaseApplication;

public class SkinUtils {
    public SkinUtils() {
    }

    public static int getColor(int resId) {
        return BaseApplication.getBaseApplication().getColor(resId);
    }

    public static void setTextColor(TextView textView, @ColorRes int resId ) {
        textView.setTextColor(getColor(resId));
    }

    public static void setTextAppearance(TextView textView, int resId ) {
        textView.setTextAppearance(resId);
    }

    /**
     * Unlike getColor, this and the drawable getters are instance methods, so a SkinUtils object
     * is needed to call them.
     */
    public ColorStateList getColorStateList(int resId) {
        return BaseApplication.getBaseApplication().getColorStateList(resId);
    }


    public Drawable getDrawable(int resId) {
        return BaseApplication.getBaseApplication().getDrawable(resId);
    }

    /**
     * Makes the same getDrawable call as getDrawable above.
     */
    public Drawable getMipmap(int resId) {
        return BaseApplication.getBaseApplication().getDrawable(resId);
    }
}
