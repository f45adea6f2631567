/*
 * Draws a selectable card that previews one scoreboard style. It paints a rounded frame, a header
 * label with an optional VIP badge, then sample entries rendered by BleScoreboardRenderer inside
 * the content area. Setters store state and invalidate; the style and match-rule setters also
 * rebuild the sample entries. Those entries read team names, the target score, the accumulate
 * setting and duel groups from stored settings. Because the renderer keeps a global style, onDraw
 * swaps this card's style in and always restores the previous one.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreboardStylePreviewView extends View {

    /**
     * Pixels per renderer grid unit in the preview. BASIC uses the larger factor, so it gets
     * fewer, bigger units.
     */
    public static final float SCALE_NORMAL = 1.04F;
    public static final float SCALE_BASIC = 1.22F;

    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint vipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint vipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<BleScoreboardRenderer.Entry> entries = new ArrayList<>();

    public BleScoreboardRenderer.Style style = BleScoreboardRenderer.Style.SIMPLE;
    public boolean previewSelected;
    public boolean showVipBadge;
    public boolean matchRuleEnabled;
    /**
     * Stays 11 until setMatchRuleEnabled finds a positive stored target.
     */
    public int pointsToWin = 11;

    public ScoreboardStylePreviewView(Context context) {
        super(context);
        initPaints();
    }

    public ScoreboardStylePreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScoreboardStylePreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setStyle(@NonNull BleScoreboardRenderer.Style style) {
        this.style = style;
        rebuildEntries();
        invalidate();
    }

    public void setPreviewSelected(boolean previewSelected) {
        this.previewSelected = previewSelected;
        invalidate();
    }

    public void setShowVipBadge(boolean showVipBadge) {
        this.showVipBadge = showVipBadge;
        invalidate();
    }

    public void setMatchRuleEnabled(boolean matchRuleEnabled) {
        this.matchRuleEnabled = matchRuleEnabled;
        // The stored target is read even when the rule is being turned off. A non-positive value
        // keeps the previous number.
        int storedTarget = RecordTimeHelper.getTargetScore(getContext());
        if (storedTarget > 0) {
            pointsToWin = storedTarget;
        }
        rebuildEntries();
        invalidate();
    }

    /**
     * Rounds to whole pixels, so dp(0.5f) becomes 1 px at density 1 or 1.5.
     */
    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void drawVipBadge(@NonNull Canvas canvas, @NonNull RectF badge) {
        vipPaint.setColor(0xFFFF8A00);
        canvas.drawRoundRect(badge, badge.height() / 2f, badge.height() / 2f, vipPaint);
        vipTextPaint.setColor(Color.WHITE);
        vipTextPaint.setTextSize(dp(9f));
        Paint.FontMetrics metrics = vipTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph box
        // on the badge's middle line.
        float baseline = badge.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText("VIP", badge.centerX(), baseline, vipTextPaint);
    }

    public final void initPaints() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        // Runs during construction, before any setter, so the first entries have no match-rule
        // text and use the SIMPLE style.
        rebuildEntries();

        framePaint.setStyle(Paint.Style.FILL);

        strokePaint.setStyle(Paint.Style.STROKE);
        // The frame in onDraw is inset by 1 dp, so this 2 dp stroke, centred on the edge, stays
        // inside the view.
        strokePaint.setStrokeWidth(dp(2f));

        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        dividerPaint.setStyle(Paint.Style.FILL);
        vipPaint.setStyle(Paint.Style.FILL);
        vipTextPaint.setStyle(Paint.Style.FILL);
        vipTextPaint.setTextAlign(Paint.Align.CENTER);
        vipTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public final void rebuildEntries() {
        entries.clear();
        // With the match rule on, both round suffixes read "(0)" and a points-format label is
        // added. With it off, they are empty.
        String away = matchRuleEnabled ? "(0)" : "";
        String home = matchRuleEnabled ? "(0)" : "";
        String gameMode = matchRuleEnabled ? pointsToWin + "分赛制" : "";
        // Round info is shown only when the match rule is on and the score-accumulate setting is
        // off.
        boolean showRound = matchRuleEnabled
                && !SharePreferenceUtils.getBoolean(getContext(), "sp_match_score_accumulate", false);
        // Grouped duel preview needs grouping on and at least two active players; otherwise it
        // falls through to the two-team sample.
        if (style == BleScoreboardRenderer.Style.DUEL
                && DuelPlayerScoreboard.isGrouped(getContext())
                && DuelPlayerScoreboard.getActivePlayers(getContext()).size() >= 2) {
            Map<String, String> scores = DuelPlayerScoreboard.buildGroupScoreMap(getContext());
            for (Map.Entry<String, String> score : scores.entrySet()) {
                // Group keys ending in "group:1" use group 1's name and other group keys use group
                // 2's. Non-group keys get an empty group name.
                String group = DuelPlayerScoreboard.isGroupKey(score.getKey())
                        ? DuelPlayerScoreboard.getGroupName(getContext(),
                                score.getKey().endsWith("group:1") ? 1 : 2)
                        : "";
                // The map key becomes the entry id and the map value fills the slot that holds the
                // team name in the fallback path. Every score shows "0".
                entries.add(new BleScoreboardRenderer.Entry(score.getKey(), score.getValue(), "0",
                        away, gameMode, null, null, showRound, group));
            }
            // Returning here keeps the two-team sample from being added as well.
            return;
        }

        // Sample scores are 2 and 13 for DUEL and 88 and 76 otherwise. DUEL shows stored team
        // names, other styles fixed A and B labels.
        String homeLabel = style == BleScoreboardRenderer.Style.DUEL ? "2" : "88";
        String awayLabel = style == BleScoreboardRenderer.Style.DUEL ? "13" : "76";
        String homeName = style == BleScoreboardRenderer.Style.DUEL
                ? RecordTimeHelper.getHomeTeamName(getContext()) : "A队";
        String awayName = style == BleScoreboardRenderer.Style.DUEL
                ? RecordTimeHelper.getAwayTeamName(getContext()) : "B队";
        entries.add(new BleScoreboardRenderer.Entry("home", homeName, homeLabel,
                away, gameMode, null, null, showRound));
        entries.add(new BleScoreboardRenderer.Entry("away", awayName, awayLabel,
                home, gameMode, null, null, showRound));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cornerRadius = dp(12f);
        // The 1 dp inset keeps the frame's stroke inside the view bounds.
        RectF button = new RectF(dp(1f), dp(1f), getWidth() - dp(1f), getHeight() - dp(1f));
        framePaint.setColor(previewSelected ? 0xFFFFF9EF : 0xFFF8F9FC);
        canvas.drawRoundRect(button, cornerRadius, cornerRadius, framePaint);
        strokePaint.setColor(previewSelected ? 0xFFFF9800 : 0xFFE2E6EE);
        canvas.drawRoundRect(button, cornerRadius, cornerRadius, strokePaint);

        float headerHeight = dp(25f);
        textPaint.setTextSize(dp(12f));
        textPaint.setColor(previewSelected ? 0xFFFF8A00 : 0xFF262E3A);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the label vertically within the 25 dp header band.
        float baseline = button.top + headerHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        RectF badge = null;
        if (showVipBadge) {
            float badgeWidth = dp(34f);
            float badgeHeight = dp(16f);
            badge = new RectF(button.right - dp(8f) - badgeWidth, button.top + dp(5f),
                    button.right - dp(8f), button.top + dp(5f) + badgeHeight);
        }
        // With a badge, the label centres in the space left of it. Example at density 2, view 300
        // px wide: button spans 2 to 298, badge left = 214, so the centre is (2 + 206) / 2 = 104.
        float labelCenter = badge == null
                ? button.centerX()
                : (button.left + badge.left - dp(4f)) / 2f;
        canvas.drawText(style.label, labelCenter, baseline, textPaint);
        if (badge != null) {
            drawVipBadge(canvas, badge);
        }
        dividerPaint.setColor(previewSelected ? 0x5AFF9800 : 0xFFE7EAF1);
        // The divider is at least 1 px thick, even where half a dp rounds lower.
        canvas.drawRect(button.left + dp(9f), button.top + headerHeight,
                button.right - dp(9f), button.top + headerHeight
                        + Math.max(1f, dp(0.5f)), dividerPaint);

        RectF contentBounds = new RectF(button.left + dp(7f), button.top + headerHeight + dp(4f),
                button.right - dp(7f), button.bottom - dp(7f));
        // NONE shows placeholder text instead of a scoreboard and skips the renderer entirely.
        if (style == BleScoreboardRenderer.Style.NONE) {
            titlePaint.setTextSize(dp(15f));
            titlePaint.setColor(previewSelected ? 0xFFFF9800 : 0xFF667085);
            Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
            float titleBaseline = contentBounds.centerY()
                    - (titleMetrics.ascent + titleMetrics.descent) / 2f;
            canvas.drawText("不显示记分牌", contentBounds.centerX(), titleBaseline, titlePaint);
            return;
        }

        // Clipping keeps renderer output inside the content area. The save count lets the finally
        // block undo the clip, translate and scale together.
        int saveCount = canvas.save();
        canvas.clipRect(contentBounds);
        // The renderer draws with a global style, so swap it in temporarily.
        BleScoreboardRenderer.Style previousStyle = BleScoreboardRenderer.getActiveStyle();
        BleScoreboardRenderer.setCurrentStyle(style);
        try {
            float baseScale = style == BleScoreboardRenderer.Style.BASIC ? SCALE_BASIC : SCALE_NORMAL;
            // The grid size is content size divided by scale, rounded. Example: 208 px at 1.04
            // gives 200 columns exactly; any rounding slack is split evenly by the translate
            // below.
            int columns = Math.max(1, Math.round(contentBounds.width() / baseScale));
            int rows = Math.max(1, Math.round(contentBounds.height() / baseScale));
            float scaledWidth = columns * baseScale;
            float scaledHeight = rows * baseScale;
            canvas.translate(
                    contentBounds.left + (contentBounds.width() - scaledWidth) / 2f,
                    contentBounds.top + (contentBounds.height() - scaledHeight) / 2f);
            // After this, one renderer unit equals baseScale pixels on screen.
            canvas.scale(baseScale, baseScale);
            if (style == BleScoreboardRenderer.Style.DUEL) {
                // The last argument is divided by baseScale so that after canvas scaling it
                // measures 1 dp on screen.
                BleScoreboardRenderer.drawDuelScoreboard(canvas, columns, rows, entries,
                        dp(1f) / baseScale);
            } else {
                // Non-duel styles always show a fixed 00:00 clock in the preview.
                BleScoreboardRenderer.drawScoreboard(canvas, columns, rows, entries, "00:00",
                        dp(1f) / baseScale);
            }
        } finally {
            BleScoreboardRenderer.setCurrentStyle(previousStyle);
            canvas.restoreToCount(saveCount);
        }
    }
}
