/*
 * Reads screen density and width from system resources; dp2px rounds, so 10 dp at density 2.75
 * gives 28 px.
 */
package com.fenrerix.shortvideo.utils;

import android.content.res.Resources;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
