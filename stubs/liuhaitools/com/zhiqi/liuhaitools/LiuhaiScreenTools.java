// Stand-in for liuhaitools' LiuhaiScreenTools (not served): lets a window's content use the area beside a display cutout (notch).
package com.zhiqi.liuhaitools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LiuhaiScreenTools {
    private static final LiuhaiScreenTools INSTANCE = new LiuhaiScreenTools();

    public static LiuhaiScreenTools getInstance() {
        return INSTANCE;
    }

    /** Content may be laid out into the cutout area on the short edges. */
    public void fitNotchScreen(Window window, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }

    /** Content is drawn under a transparent status bar, into the cutout area too. */
    public void applyToWindow(Window window, Activity activity) {
        fitNotchScreen(window, activity);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** The status bar is hidden and content fills the whole screen, cutout area included. */
    public void setFullScreen(Window window, Activity activity) {
        fitNotchScreen(window, activity);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
