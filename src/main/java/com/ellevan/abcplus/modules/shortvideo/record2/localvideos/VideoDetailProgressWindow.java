/*
 * Sizes a dialog's window: centered, with a width capped by the screen and a density-based
 * maximum, content-wrapping height, and a height limit applied only when the measured content
 * would exceed it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ellevan.abcplus.widget.DialogFadeAnim;

final class VideoDetailProgressWindow {
    public VideoDetailProgressWindow() {
    }

    public static void fitDialogWindow(Dialog dialog) {
        // A null dialog or window leaves nothing to size, so the method returns without changes.
        if (dialog == null || dialog.getWindow() == null) return;
        Window window = dialog.getWindow();
        float density = dialog.getContext().getResources().getDisplayMetrics().density;
        boolean landscape = dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = dialog.getContext().getResources().getDisplayMetrics().heightPixels;
        // Example at density 3 with a 2400 px tall screen: max(360, 2400 - 120) gives 2280. The
        // 120 dp floor only matters on very short screens.
        int maxHeight = Math.max((int) (120 * density), screenHeight - (int) (40 * density));
        // At density 3 with a 1080 px wide portrait screen: min(1080 - 96, 984) gives 984.
        // Landscape allows up to 400 dp.
        int targetWidth = Math.min(screenWidth - (int) (32 * density), (int) ((landscape ? 400 : 328) * density));
        DialogFadeAnim.apply(dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = targetWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        View content = window.getDecorView().findViewById(android.R.id.content);
        // Measuring at the exact target width with unbounded height gives the content's natural
        // height. The window is fixed at maxHeight only when that height is larger; otherwise it
        // keeps WRAP_CONTENT.
        content.measure(View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (content.getMeasuredHeight() > maxHeight) window.setLayout(targetWidth, maxHeight);
    }
}
