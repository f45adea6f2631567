/*
 * Builds and shows a team-picker dialog entirely in code, with no layout resources. A header shows
 * a title, the clip length formatted from durationMs, and a "+points" badge. Below it sit one
 * tappable row for each team from TEAM_HOME to TEAM_AWAY, then a cancel button. Tapping a team row
 * dismisses the dialog and then reports the team constant through OnTeamSelected. A shared flag
 * ensures the callback fires at most once. Cancelling, or touching outside the dialog, dismisses
 * it without calling the callback. The window width is capped and its height is measured from the
 * content, so short content yields a short dialog and tall content scrolls. The static helpers
 * convert dp to pixels and create the styled text views and rounded backgrounds.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * 队伍选择弹窗（主/客队，标题带视频时长，窗口按内容自适应）。
 */
final class QuickClipScoreTeamDialog {

    /**
     * Receives TEAM_HOME (1) or TEAM_AWAY (2), the loop values used for the rows.
     */
    public interface OnTeamSelected {
        void select(int team);
    }

    public QuickClipScoreTeamDialog() {
    }

    public static void showTeamDialog(
            Context context,
            String homeTeam,
            String awayTeam,
            int points,
            long durationMs,
            OnTeamSelected onTeamSelected
    ) {
        // The Dialog is created per call and is not kept anywhere, so each call shows an
        // independent dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 10));
        content.setBackground(createRoundedBackground(context, 0xFF191E27, 18, 0x1AFFFFFF));
        // Header: title + duration + points preview
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout headerText = new LinearLayout(context);
        headerText.setOrientation(LinearLayout.VERTICAL);
        headerText.addView(createTextView(context, "选择队伍", 17, Color.WHITE, true));
        // Negative durations are clamped to zero, and the remainder is truncated to whole seconds.
        // For example, 65000 ms becomes "01:05", 3725000 ms becomes 3725 s and then "1:02:05", and
        // -5 ms becomes "00:00".
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        String durationStr = totalSeconds >= 3600
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
        LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        durationParams.topMargin = dpToPx(context, 4);
        headerText.addView(createTextView(context, "视频 " + durationStr, 11, 0xFF909BAB, false), durationParams);
        // Weight 1 with a width of 0 lets the title column take all the space the points badge
        // does not use.
        header.addView(headerText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView pointsBadge = createTextView(context, "+" + points + " 分", 12, 0xFFFFB547, true);
        pointsBadge.setGravity(Gravity.CENTER);
        pointsBadge.setPadding(dpToPx(context, 10), dpToPx(context, 5), dpToPx(context, 10), dpToPx(context, 5));
        pointsBadge.setBackground(createRoundedBackground(context, 0x20FFB547, 9, Color.TRANSPARENT));
        header.addView(pointsBadge);
        content.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // Guards against handling more than one selection; an array so the click lambdas can share it.
        final boolean[] anyTeamSelected = new boolean[]{false};
        // Each array is indexed by team - 1. This relies on TEAM_HOME being 1 and TEAM_AWAY being
        // 2, so index 0 is home and index 1 is away.
        String[] homeTeamNames = new String[]{"主", "客"};
        int[] teamColors = new int[]{0xFFFF8C82, 0xFF86B7FF};
        String[] teamLabels = new String[]{"主队", "客队"};
        String[] teamNames = new String[]{homeTeam, awayTeam};
        for (int team = QuickClipScoreTimeline.TEAM_HOME; team <= QuickClipScoreTimeline.TEAM_AWAY; team++) {
            // A final copy of the loop variable, so each click lambda captures its own team value.
            final int selectedTeam = team;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(context, 12), dpToPx(context, 10), dpToPx(context, 12), dpToPx(context, 10));
            row.setMinimumHeight(dpToPx(context, 56));
            row.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(0x26FFFFFF),
                    createRoundedBackground(context, 0xFF242C38, 12, 0x14FFFFFF),
                    null
            ));
            row.setFocusable(true);
            // The whole row is announced as one phrase of label, team name and points, because its
            // children are hidden from accessibility below.
            row.setContentDescription(teamLabels[team - 1]
                    + "，" + teamNames[team - 1] + "，加" + points + "分");
            // Accessibility delegation
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Dismissing happens before the callback, so the callback runs with the dialog already
            // closing. The shared flag makes a second quick tap on either row a no-op.
            row.setOnClickListener(v -> {
                if (anyTeamSelected[0]) {
                    return;
                }
                anyTeamSelected[0] = true;
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                dialog.dismiss();
                onTeamSelected.select(selectedTeam);
            });
            // Team badge
            TextView teamBadge = createTextView(context, homeTeamNames[team - 1], 13, teamColors[team - 1], true);
            teamBadge.setGravity(Gravity.CENTER);
            teamBadge.setBackground(createRoundedBackground(context,
                    team == QuickClipScoreTimeline.TEAM_HOME ? 0x26FF8C82 : 0x2686B7FF,
                    9, Color.TRANSPARENT));
            row.addView(teamBadge, new LinearLayout.LayoutParams(dpToPx(context, 28), dpToPx(context, 28)));
            // Team name
            TextView name = createTextView(context, teamNames[team - 1], 15, 0xFFF4F6FA, true);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            nameParams.leftMargin = dpToPx(context, 10);
            nameParams.rightMargin = dpToPx(context, 8);
            row.addView(name, nameParams);
            // Chevron
            row.addView(createTextView(context, "›", 21, 0xFF8D9BAF, false));
            // Suppress accessibility on child views
            for (int i = 0; i < row.getChildCount(); i++) {
                // Children and their descendants are hidden so that screen readers focus only on
                // the row and read its content description.
                row.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The first row (team 1) gets a 14dp gap below the header, and the second row gets 8dp
            // between rows.
            rowParams.topMargin = dpToPx(context, team == 1 ? 14 : 8);
            content.addView(row, rowParams);
        }
        TextView cancel = createTextView(context, "取消", 13, 0xFF99A4B4, false);
        cancel.setGravity(Gravity.CENTER);
        cancel.setFocusable(true);
        cancel.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x1FFFFFFF),
                createRoundedBackground(context, Color.TRANSPARENT, 10, Color.TRANSPARENT),
                null
        ));
        // Cancel only dismisses the dialog and never calls onTeamSelected.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 40)
        );
        cancelParams.topMargin = dpToPx(context, 8);
        content.addView(cancel, cancelParams);
        // Wrap in scroll view with clipped rounded background
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackground(createRoundedBackground(context, 0xFF191E27, 18, Color.TRANSPARENT));
        // Clipping to the rounded outline keeps the scrolling content from drawing outside the
        // 18dp corners.
        scrollView.setClipToOutline(true);
        scrollView.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        dialog.setContentView(scrollView);
        // Window setup
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded scroll view background show as the
            // visible shape instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.45f);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The width is the smaller of the screen width minus 64dp and 280dp. For example, at
            // 1080 px wide with density 3, 1080 - 192 = 888 and 840 wins, giving 840 px.
            int dialogWidth = Math.min(screenWidth - dpToPx(context, 64), dpToPx(context, 280));
            // Auto-shrink to content height
            content.measure(
                    View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // The height cap is the screen height minus 64dp, but never below 120dp. Content
            // taller than the cap is cut to it, and the ScrollView then scrolls.
            int maxHeight = Math.max(dpToPx(context, 120), screenHeight - dpToPx(context, 64));
            int dialogHeight = Math.min(content.getMeasuredHeight(), maxHeight);
            window.setLayout(dialogWidth, dialogHeight);
            window.setGravity(Gravity.CENTER);
        }
        // The dialog is shown only after the window size has been set, so it appears at its final
        // size. With window animations set to 0, it also appears without a transition.
        dialog.show();
    }

    // ---- Helpers ----
    public static TextView createTextView(Context context, String text, int textSizeSp, int color, boolean bold) {
        // setTextSize(float) treats the value as sp, so textSizeSp scales with the user's font
        // size setting.
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSizeSp);
        textView.setTextColor(color);
        // Dropping font padding keeps the small badges and labels tightly centered in their padded
        // backgrounds.
        textView.setIncludeFontPadding(false);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return textView;
    }

    public static GradientDrawable createRoundedBackground(Context context, int fillColor, int radiusDp, int strokeColor) {
        // A 1dp stroke is added only when strokeColor is not fully transparent. Passing
        // Color.TRANSPARENT therefore yields a plain filled shape.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(dpToPx(context, 1), strokeColor);
        }
        return drawable;
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel. For example, 16dp at density 2.625 is 42.0,
        // giving 42, and 10dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
