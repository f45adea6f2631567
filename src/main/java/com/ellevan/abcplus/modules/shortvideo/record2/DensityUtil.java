/*
 * Converts between dp and px and reads screen sizes from the default display. cacheScreenSize
 * stores the width and height in static fields, and getScreenType sorts that cached size into
 * bucket 1, 2 or 3. getCachedScreenType stores the bucket so that later calls skip the display
 * lookup.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DensityUtil {

    /**
     * Filled only by cacheScreenSize; a value of 0 means the size has not been read yet.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * A value of -1 means the bucket has not been computed yet.
     */
    public static int cachedScreenType = -1;

    /**
     * Truncates toward zero, unlike dpToPxRounded. At density 2.75, 5 dp gives 13.75, so this
     * returns 13 and the rounded form returns 14. If the display lookup fails, the metrics are
     * empty and the result is 0.
     */
    public static int dpToPxTruncated(Context context, int dp) {
        return (int) (dp * getDisplayMetrics(context).density);
    }

    public static int dpToPxRounded(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPxRoundedInt(Context context, int dp) {
        return dpToPxRounded(context, dp * 1.0f);
    }

    public static int getScreenType(Context context) {
        // The cache is filled only once, so later size changes such as rotation are not picked up
        // here.
        if (screenWidth == 0) {
            cacheScreenSize(context);
        }

        // 按缓存的屏幕宽高返回分档编号
        int kind;
        // Example: 700x1200 gives 2 here. 640x1136 misses this branch because the width must
        // exceed 640, misses the 480x800 branch, then passes the inner range check below and gives
        // 3.
        if (screenWidth <= 720 && screenWidth > 640 && screenHeight <= 1280 && screenHeight > 960) {
            kind = 2;
            Log.d("hwp", "屏幕=720 * 1280");
        } else if (screenWidth <= 480 && screenHeight <= 800) {
            kind = 1;
            Log.d("hwp", "屏幕=480 * 800");
        } else if (screenWidth <= 720 && screenHeight <= 1280) {
            if (screenWidth < 720 && screenWidth >= 640 && screenHeight < 1280 && screenHeight >= 960) {
                kind = 3;
                Log.d("hwp", "屏幕=690~480 * 960~800");
            } else {
                kind = 1;
            }
        } else {
            Log.d("hwp", "屏幕大于=720 * 1280");
            kind = 2;
        }
        return kind;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics;
        } catch (Exception ignore) {
        }
        // When the window service call throws, the newly built metrics are returned with all
        // fields at zero.
        return displayMetrics;
    }


    //获取屏幕真实尺寸
    public static int getRealScreenHeight(Context context) {
        //获取屏幕的物理分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full physical display, including the area taken by system
        // bars, unlike the getMetrics calls elsewhere.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;

    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static int getCachedScreenType(Context context) {
        if (cachedScreenType < 0) {
            cachedScreenType = getScreenType(context);
        }

        return cachedScreenType;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 从 dp 整数值换算 px，并按 0.7535 的系数放大
     */
    public static int scaleDpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Dividing by 0.7535 enlarges the value: 10 dp at density 2 gives 20 / 0.7535 ≈ 26.54,
        // which rounds to 27.
        return (int) ((dp * density + 7e-08) / 0.7535 + 0.5);
    }

    public static int getWindowBarHeight(Context context) {
        return WindowBarUtils.getStatusBarHeight(context);
    }

    public static int getDisplayHeight(Context context) {

        // A null context or a missing window service gives 0 instead of throwing.
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        return wm.getDefaultDisplay().getHeight();
    }


    public static int getDisplayWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static void cacheScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    public static int pxToDp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 45 px at density 3 gives 15 dp, and 46
        // px gives 15.83, which rounds to 16.
        return (int) (pxValue / density + 0.5f);
    }

}
