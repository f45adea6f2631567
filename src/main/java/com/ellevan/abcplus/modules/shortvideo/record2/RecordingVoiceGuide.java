/*
 * Builds and places a floating panel on the recording screen that lists example voice commands.
 * updateContent decides whether to show the panel and fills its rows from the BLE connection
 * state, the scoring mode and the stored marker keywords. When there is at least one row, it
 * attaches the panel to the root and registers this object as a pre-draw listener. Before each
 * frame, onPreDraw finds a free rectangle clear of the back button, the bottom controls and the
 * scoreboard, and then sizes and moves the panel. The done button saves a seen flag, so later
 * calls to updateContent remove the panel instead of showing it. windowOffset, locationBuffer and
 * panelBounds carry state between these calls.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.List;

/**
 * Registered as a pre-draw listener only while the panel is attached; addOnPreDrawListener and
 * removeOnPreDrawListener are always called together with adding and removing the panel.
 */
final class RecordingVoiceGuide implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Preference key for the seen flag. Once it is true, every call to updateContent removes the
     * panel, so the guide is never shown again.
     */
    public static final String SEEN_KEY = "record_voice_guide_seen";

    public final RelativeLayout rootLayout;
    public final LinearLayout guidePanel;
    public final LinearLayout examplesContainer;
    public final View backButton;
    public final View settingsToggle;
    public final View recordButton;
    public final BleScoreboardOverlayView scoreboardOverlay;
    /**
     * Screen position of the root, refreshed at the start of every onPreDraw. Other views' screen
     * coordinates subtract it to become root-relative, so clampBelowView relies on onPreDraw
     * having set it first.
     */
    public final int[] windowOffset = new int[2];
    /**
     * Scratch buffer that each getLocationOnScreen call overwrites, so no array is allocated per
     * frame. Read it straight after the call that filled it.
     */
    public final int[] locationBuffer = new int[2];
    /**
     * Bounds applied by the last layout pass, compared in onPreDraw to skip repeated relayouts.
     * updateContent empties it to force a fresh measurement.
     */
    public final Rect panelBounds = new Rect();

    public RecordingVoiceGuide(RelativeLayout root) {
        rootLayout = root;
        // Inflated without attaching, so the panel only joins the root once updateContent has rows
        // to show. Passing the root still gives it RelativeLayout params, which onPreDraw casts
        // and edits.
        guidePanel = (LinearLayout) LayoutInflater.from(root.getContext())
                .inflate(R.layout.record_voice_guide, root, false);
        examplesContainer = guidePanel.findViewById(R.id.voice_guide_examples);
        backButton = root.findViewById(R.id.iv_record_back);
        settingsToggle = root.findViewById(R.id.ll_record_settings_toggle);
        recordButton = root.findViewById(R.id.btn_record);
        scoreboardOverlay = root.findViewById(R.id.v_ble_scoreboard_overlay);

        // Backgrounds are built in code through createRoundedBackground, so the corner radii scale
        // with density. A stroke colour of 0 means no border.
        guidePanel.setBackground(createRoundedBackground(0xF3191C1F, 19, 0x29FFFFFF));
        examplesContainer.setBackground(createRoundedBackground(0x0CFFFFFF, 10, 0x15FFFFFF));
        guidePanel.findViewById(R.id.voice_guide_mic)
                .setBackground(createRoundedBackground(0x23FFB21F, 10, 0));
        View done = guidePanel.findViewById(R.id.voice_guide_done);
        done.setBackground(createRoundedBackground(0xFFFFB21F, 10, 0));
        done.setOnClickListener(this::onDoneClicked);
    }

    public static boolean isVoiceGuideSeen(Context context) {
        return SharePreferenceUtils.getBoolean(context, SEEN_KEY, false);
    }

    /** Keeps the given bottom edge above a visible anchor view. */
    public final int clampBelowView(View anchor, int top) {
        // A hidden anchor or one not yet measured has no reliable position, so the bottom edge
        // passes through unchanged. Note that the parameter named top holds a bottom edge.
        if (!anchor.isShown() || anchor.getHeight() == 0) {
            return top;
        }
        anchor.getLocationOnScreen(locationBuffer);
        // Example at density 3: anchor at screen y 1700 and root at y 100 gives 1700 - 100 - 36 =
        // 1564, so the bottom edge drops to 1564 if it was lower.
        return Math.min(top, locationBuffer[1] - windowOffset[1] - dp(12));
    }

    public void markSeenAndDismiss() {
        // When the panel is detached or hidden, nothing happens and the seen flag is not saved.
        if (!guidePanel.isShown()) {
            return;
        }
        SharePreferenceUtils.saveBoolean(rootLayout.getContext(), SEEN_KEY, true);
        removePanel();
    }

    public final void addExample(String code, String hint, int color) {
        // Dividers go only between rows. Two examples produce row, divider, row, which is three
        // children.
        if (examplesContainer.getChildCount() > 0) {
            View divider = new View(rootLayout.getContext());
            divider.setBackgroundColor(0x18FFFFFF);
            // The divider is 1 pixel tall, not 1 dp.
            examplesContainer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        LinearLayout row = new LinearLayout(rootLayout.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(32));
        // The screen-reader label joins the code and the hint with a full-width comma.
        row.setContentDescription(code + "，" + hint);
        examplesContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View dot = new View(rootLayout.getContext());
        dot.setBackground(createRoundedBackground(color, 4, 0));
        row.addView(dot, dp(7), dp(7));

        // The code text sits in curly quotes and has weight 1, so it takes whatever width the dot
        // and the hint leave. The hint is capped at 108 dp.
        TextView codeView = createTextView("“" + code + "”", 14, Color.WHITE);
        codeView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        LinearLayout.LayoutParams codeParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        codeParams.setMarginStart(dp(7));
        row.addView(codeView, codeParams);

        TextView hintView = createTextView(hint, 12, 0xFFC5C8CA);
        hintView.setMaxWidth(dp(108));
        row.addView(hintView);
    }

    /**
     * Rounds to the nearest pixel. For example, 12 dp at density 2.75 gives 33 px.
     */
    public final int dp(int value) {
        return Math.round(value * rootLayout.getResources().getDisplayMetrics().density);
    }

    public void removePanel() {
        // A detached panel means nothing is registered, so repeated calls are harmless.
        if (guidePanel.getParent() == null) {
            return;
        }
        // A ViewTreeObserver that is no longer alive throws when a listener is removed from it, so
        // the removal is skipped in that case.
        if (rootLayout.getViewTreeObserver().isAlive()) {
            rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        rootLayout.removeView(guidePanel);
    }

    public final TextView createTextView(String text, int sizeSp, int color) {
        TextView view = new TextView(rootLayout.getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        // Labels never wrap. Overflow is cut with an ellipsis at the end.
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public final void onDoneClicked(View view) {
        markSeenAndDismiss();
    }

    public final GradientDrawable createRoundedBackground(int color, int radiusDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        // Because 0 doubles as "no stroke", a fully transparent border cannot be requested.
        if (strokeColor != 0) {
            drawable.setStroke(dp(1), strokeColor);
        }
        return drawable;
    }

    /**
     * Order matters here: check the seen flag, set the intro text, clear the old rows, add team
     * rows, add the marker row, then either remove the panel when it is empty or attach it.
     */
    public void updateContent(boolean bleConnected, boolean autoMadeConfigured, boolean couldMissBasket,
            boolean microphoneReady) {
        Context context = rootLayout.getContext();
        // Once the guide has been dismissed, every refresh removes the panel and stops early.
        if (isVoiceGuideSeen(context)) {
            removePanel();
            return;
        }
        ((TextView) guidePanel.findViewById(R.id.voice_guide_intro))
                .setText(microphoneReady ? R.string.record_voice_guide_intro
                        : R.string.record_voice_guide_enable);
        // Old rows are cleared first, so repeated refreshes do not pile up duplicates.
        examplesContainer.removeAllViews();
        if (bleConnected) {
            String homeTeam = RecordTimeHelper.getHomeTeamName(context);
            String awayTeam = RecordTimeHelper.getAwayTeamName(context);
            // Identical team names would make the two examples indistinguishable, so fixed home
            // and away labels replace both.
            if (homeTeam.equals(awayTeam)) {
                homeTeam = "主队";
                awayTeam = "客队";
            }
            // With autoMadeConfigured, the home row shows a two-point command adding 2 and the
            // away row a three-point command adding 3. Otherwise both rows use the one-point
            // wording. Example: home "A" without it gives code "A一分" and hint "A加 1 分".
            addExample(homeTeam + (autoMadeConfigured ? "两分" : "一分"),
                    homeTeam + (autoMadeConfigured ? "加 2 分" : "加 1 分"), 0xFFFA8585);
            addExample(awayTeam + (autoMadeConfigured ? "三分" : "一分"),
                    awayTeam + (autoMadeConfigured ? "加 3 分" : "加 1 分"), 0xFF81B9F4);
        }
        // Only the first variant of the first stored keyword is shown.
        List<String> markerKeywords = VoiceMarkerKeywordUtil.loadKeywords(context);
        if (!markerKeywords.isEmpty()) {
            String marker = VoiceMarkerKeywordUtil.firstKeyword(markerKeywords.get(0));
            // The hint is chosen in this order: if couldMissBasket is set and the marker equals
            // the missed keyword, it records a missed shot; else if it equals the made keyword, a
            // made shot; otherwise it marks a highlight. The missed check wins.
            String markerHint = marker.equals(BasketballVoiceCommandUtil.getMadeKeyword(context))
                    ? "记录投篮命中" : "标记精彩瞬间";
            addExample(marker, couldMissBasket
                    && marker.equals(BasketballVoiceCommandUtil.getMissedKeyword(context))
                    ? "记录投篮未中" : markerHint, 0xFFFFC159);
        }
        // No rows means there is nothing to teach, so the panel is taken off instead of showing an
        // empty box.
        if (examplesContainer.getChildCount() == 0) {
            removePanel();
            return;
        }
        // Row content may have changed height, so clearing the cached bounds makes the next
        // onPreDraw measure and place the panel again.
        panelBounds.setEmpty();
        // The panel and the listener are attached once, together, matching the paired removal in
        // removePanel.
        if (guidePanel.getParent() == null) {
            rootLayout.addView(guidePanel);
            rootLayout.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    /** Places the panel clear of the back button, the bottom controls and the scoreboard. */
    @Override
    public boolean onPreDraw() {
        // All later coordinates are made relative to the root's screen origin found here.
        rootLayout.getLocationOnScreen(windowOffset);
        int rootWidth = rootLayout.getWidth();
        int rootHeight = rootLayout.getHeight();
        // A square root counts as landscape.
        boolean portrait = rootHeight > rootWidth;
        int left = dp(portrait ? 17 : 12);
        // The cutout's left safe inset is reduced by the root's own x offset. With an inset of 80,
        // a root at x 0 gains 80 px, while a root already at x 80 gains nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && rootLayout.getRootWindowInsets() != null) {
            DisplayCutout cutout = rootLayout.getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                left += Math.max(0, cutout.getSafeInsetLeft() - windowOffset[0]);
            }
        }
        int maxWidth = dp(portrait ? 300 : 284);
        // Example in portrait at density 3 with a root 900 px wide: left = 51, maxWidth = 900,
        // width = min(900, 900 - 51 - 36) = 813.
        int width = Math.min(maxWidth, rootWidth - left - dp(12));
        int top = dp(8);
        int bottom = rootHeight - dp(12);

        if (backButton.isShown()) {
            backButton.getLocationOnScreen(locationBuffer);
            // The top edge moves to 8 dp below the back button.
            top = Math.max(top, locationBuffer[1] - windowOffset[1] + backButton.getHeight() + dp(8));
        }
        // The settings toggle and the record button are only avoided in portrait. In landscape the
        // bottom stays 12 dp above the root's edge.
        if (portrait) {
            bottom = clampBelowView(settingsToggle, bottom);
            bottom = clampBelowView(recordButton, bottom);
        }

        // Only the scoreboard panel's vertical extent is used, shifted by the overlay's
        // root-relative top.
        RectF scoreboard = scoreboardOverlay.isShown() ? scoreboardOverlay.getLastPanelRectCopy() : null;
        if (scoreboard != null) {
            scoreboardOverlay.getLocationOnScreen(locationBuffer);
            float boardTop = locationBuffer[1] - windowOffset[1];
            // A scoreboard centred in the lower half pushes the bottom edge above it. One in the
            // upper half pushes the top edge below it, but only in portrait; in landscape it is
            // ignored.
            if (boardTop + scoreboard.centerY() > rootHeight / 2f) {
                bottom = Math.min(bottom, (int) (boardTop + scoreboard.top) - dp(8));
            } else if (portrait) {
                top = Math.max(top, (int) (boardTop + scoreboard.bottom) + dp(8));
            }
        }
        // When no room is left, the current layout stays and the frame draws normally.
        if (width <= 0 || bottom <= top) {
            return true;
        }
        // Unchanged bounds return true without touching the params, so the relayout that
        // setLayoutParams triggers does not repeat forever.
        if (panelBounds.left == left && panelBounds.top == top && panelBounds.right == left + width
                && panelBounds.bottom == bottom) {
            return true;
        }
        panelBounds.set(left, top, left + width, bottom);
        // Width is forced exactly, while height may grow only up to the free band, so the measured
        // height never exceeds bottom - top.
        guidePanel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.AT_MOST));
        int panelHeight = guidePanel.getMeasuredHeight();
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) guidePanel.getLayoutParams();
        params.width = width;
        params.height = panelHeight;
        params.leftMargin = left;
        // In portrait the panel rests on the bottom of the free band; in landscape it is centred.
        // Example: top 100, bottom 700, panel 300 gives 400 in portrait and 100 + 150 = 250 in
        // landscape.
        params.topMargin = portrait ? bottom - panelHeight : top + (bottom - top - panelHeight) / 2;
        guidePanel.setLayoutParams(params);
        // Returning false cancels this frame, so the panel is first drawn at its new position
        // after the relayout.
        return false;
    }
}
