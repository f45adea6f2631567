/*
 * Builds a code-only dialog asking for a video source: two option rows, a cancel label and a
 * rounded panel whose colors follow the system night mode. showSourceDialog is the entry point. It
 * creates an instance and calls showDialog, which builds the panel and sets nightMode before any
 * option row is made, because createOptionItem reads that flag. Choosing an option dismisses the
 * dialog, then runs the caller's Runnable. Once shown, styleWindow sizes and centers the window.
 */
package com.ellevan.abcplus.modules.home.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evratix.common.utils.ConvertUtils;

public final class VideoSourceDialog {

    public final Activity activity;

    /**
     * Set in showDialog from the current configuration and read by createOptionItem, so it is
     * valid only after showDialog has started.
     */
    public boolean nightMode;

    public VideoSourceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns without showing anything for a null or finishing activity, so no window is added to
     * an activity that is going away.
     */
    public static void showSourceDialog(Activity activity,
                                        Runnable onGolfClick,
                                        Runnable onPhoneAlbumClick) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new VideoSourceDialog(activity).showDialog(onGolfClick, onPhoneAlbumClick);
    }

    public final void showDialog(Runnable onGolfClick,
                                 Runnable onPhoneAlbumClick) {
        if (activity == null) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dpToPx(22), dpToPx(22), dpToPx(22), dpToPx(16));
        // Must be computed before the createOptionItem calls below, which pick their colors from
        // it.
        nightMode = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int dialogBgColor = nightMode ? 0xFF1B1C21 : 0xFFFFFFFF;
        panel.setBackground(createRoundedBackground(dialogBgColor, 24));

        TextView title = new TextView(activity);
        title.setText("选择视频来源");
        int titleColor = nightMode ? 0xFFF2F3F5 : 0xFF111318;
        title.setTextColor(titleColor);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        panel.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams golfParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        golfParams.topMargin = dpToPx(18);
        // Both options pass prominent false and no description, so they use the neutral or night
        // colors and show a single title line.
        panel.addView(createOptionItem("好球集锦", null, false, () -> dismissAndRunFirst(dialog, onGolfClick)), golfParams);

        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.topMargin = dpToPx(12);
        panel.addView(createOptionItem("手机相册", null, false, () -> dismissAndRunSecond(dialog, onPhoneAlbumClick)), phoneParams);

        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextColor(0xFF86909C);
        cancel.setTextSize(15);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dpToPx(14), 0, 0);
        cancel.setOnClickListener(v -> dismissDialog(dialog, v));
        panel.addView(cancel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(panel);
        // Tapping outside the panel cancels the dialog without running either callback.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Width, gravity and dim amount are applied when the dialog is shown, from the activity's
        // current screen width.
        dialog.setOnShowListener(ignored -> styleWindow(dialog, ignored));
        dialog.show();
    }

    public final GradientDrawable createRoundedBackground(int color, float radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dpToPx(radiusDp));
        return background;
    }

    public final GradientDrawable createStrokedBackground(int color, int strokeColor, float radiusDp, float strokeWidthDp) {
        GradientDrawable background = createRoundedBackground(color, radiusDp);
        int strokeWidth = dpToPx(strokeWidthDp);
        background.setStroke(strokeWidth, strokeColor);
        return background;
    }

    /**
     * A prominent item uses fixed highlight colors whatever the night mode. Otherwise nightMode
     * picks between dark and light tones. The description line is added only when non-null.
     */
    public final View createOptionItem(String title,
                                       String description,
                                       boolean prominent,
                                       @NonNull Runnable onClick) {
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dpToPx(18), dpToPx(15), dpToPx(18), dpToPx(15));
        int bgColor = prominent
                ? 0xFFFFF8E8
                : nightMode ? 0xFF25262C : 0xFFF8FAFD;
        int strokeColor = prominent
                ? 0xFFFFB820
                : nightMode ? 0xFF33343B : 0xFFE1E8F2;
        item.setBackground(createStrokedBackground(bgColor, strokeColor, 18, 1.5f));

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        int titleColor = prominent ? 0xFFFFA800 : nightMode ? 0xFFF2F3F5 : 0xFF1D2129;
        titleView.setTextColor(titleColor);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        item.addView(titleView);

        if (description != null) {
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            descriptionView.setTextColor(0xFF86909C);
            descriptionView.setTextSize(13);
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.topMargin = dpToPx(4);
            item.addView(descriptionView, descriptionParams);
        }

        item.setOnClickListener(v -> onClick.run());
        return item;
    }

    /**
     * Returns 0 with no activity, so sizes collapse instead of failing.
     */
    public final int dpToPx(float dp) {
        if (activity == null) {
            return 0;
        }
        return ConvertUtils.dp2px(activity, dp);
    }

    public final void styleWindow(Dialog dialog, DialogInterface ignored) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(0);

        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus 48dp, capped at 360dp. Example: if dpToPx(48) is 144 and
        // dpToPx(360) is 1080 on a 1080px-wide screen, the width is min(936, 1080) = 936.
        int widthPx = Math.min(
                activity.getResources().getDisplayMetrics().widthPixels - dpToPx(48),
                dpToPx(360)
        );
        params.width = widthPx;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Sets how dark the FLAG_DIM_BEHIND dim is, on a scale from 0 (none) to 1 (black).
        params.dimAmount = 0.42f;
        params.windowAnimations = 0;
        window.setAttributes(params);
    }

    /**
     * The dialog is dismissed before the action runs, so a screen or picker opened by the action
     * does not appear under a dialog that is still open.
     */
    public static void dismissAndRunFirst(Dialog dialog, Runnable action) {
        dialog.dismiss();
        action.run();
    }

    public static void dismissAndRunSecond(Dialog dialog, Runnable action) {
        dialog.dismiss();
        action.run();
    }

    public static void runOnItemClick(Runnable action, View view) {
        action.run();
    }

    public static void runOnItemWithHintClick(Runnable action, View view) {
        action.run();
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
