/*
 * Picks a global-config class, falling back to the default when none is set, and builds a new
 * instance of it on each request. It also shows a view in greyscale or in normal color by drawing
 * it through a hardware layer with a saturation filter. The popup window passes the config's
 * memorial-day flag to that method.
 */
package com.evratix.common.widget.layout;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * @Describe 全局配置管理类
 */

public class GlobalConfigManager {

    /**
     * Holds a class rather than an instance, so a set class needs an accessible no-argument
     * constructor.
     */
    private static Class<? extends IGlobalConfig> mGlobalConfigManager;

    public static IGlobalConfig getGlobalConfigManager() {
        if (mGlobalConfigManager == null) {
            mGlobalConfigManager = DefaultGlobalConfigManager.class;
        }
        try {
            // If reflection fails, the method returns null, so callers must check.
            return mGlobalConfigManager.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setGlobalConfigManager(Class<? extends IGlobalConfig> globalConfigManager) {
        mGlobalConfigManager = globalConfigManager;
    }

    /**
     * 默认实现
     */
    public static class DefaultGlobalConfigManager implements IGlobalConfig {

        @Override
        public boolean checkIsNationalMemorialDay() {
            return false;
        }
    }

    private static Paint colorFilterPaint;
    private static ColorMatrix colorMatrix;

    /**
     * 给 view 设置 ColorFilter
     */
    public static void setViewColorFilter(View view, boolean isGray) {
        if (view == null) {
            return;
        }
        if (colorFilterPaint == null) {
            colorFilterPaint = new Paint();
        }
        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        }
        // A saturation of 0 draws each pixel in grey, and 1 leaves colors unchanged.
        colorMatrix.setSaturation(isGray ? 0 : 1);
        colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // 通过硬件 Layer 将颜色过滤应用到整个 View
        view.setLayerType(View.LAYER_TYPE_HARDWARE, colorFilterPaint);
    }
}
