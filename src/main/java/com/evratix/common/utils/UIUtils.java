package com.evratix.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Calendar;

/**
 * Drawable, resource and window helpers.
 */
public class UIUtils {

    /**
     * Two clicks closer than this count as one.
     */
    public static final long FAST_CLICK_INTERVAL_MS = 500;

    /**
     * The year the platform started serving; read by getTSServiceYear.
     */
    public static final int TS_SERVICE_START_YEAR = 2017;

    private static long sLastClickTime;

    /**
     * The drawable with its bounds set, ready for TextView.setCompoundDrawables.
     */
    public static Drawable getCompoundDrawables(Context context, int resId) {
        // 0 clears the image (ChapterDetailFragment.onResponseError).
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * As getCompoundDrawables, tinted with the colour resource colorRes; callers also hand in a colour
     * itself (the detail screens' toolbar colours), which is taken as it is.
     */
    public static Drawable getCompoundDrawables(Context context, int resId, int colorRes) {
        Drawable drawable = getCompoundDrawables(context, resId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            int color;
            try {
                color = ContextCompat.getColor(context, colorRes);
            } catch (android.content.res.Resources.NotFoundException colour) {
                color = colorRes;
            }
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    /**
     * The id of a resource by its name and type ("id", "mipmap" ...); 0 when there is none.
     */
    public static int getResourceByName(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * True when called again within FAST_CLICK_INTERVAL_MS of the last call.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * How many years the platform has served, counting the current one.
     */
    public static int getTSServiceYear() {
        return Calendar.getInstance().get(Calendar.YEAR) - TS_SERVICE_START_YEAR + 1;
    }
}
