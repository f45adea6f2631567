/*
 * Resolves color resources through ContextCompat, and returns 0 without a lookup when the context
 * is null or the id is 0.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 深浅色资源工具
 */
public class DarkResourceUtils {

    public static final float DARK_RATIO = 0.8f;

    /**
     * 获取颜色，context 为空或资源 id 为 0 时返回 0
     */
    public static int getColor(Context context, @ColorRes int id) {
        if (context == null || id == 0) {
            return 0;
        }
        return ContextCompat.getColor(context, id);
    }
}
