/*
 * Draws a horizontal row of device entries (round avatar, short name and score) near the bottom of
 * a landscape frame so they can be burned into the video. drawEntries lays out the row and returns
 * its bounds, or null when nothing is drawn, and calls drawAvatar, drawTitle and drawValue for
 * each entry. The paints and the clip path are configured once in the constructor and reused on
 * every draw, and all sizes go through dp using the density read at construction.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;

import java.util.List;

final class BleDevicePanelBurnInRenderer {
    /**
     * Used on each draw to read the sport scene and basketball mode, which decide whether anything
     * is drawn.
     */
    public final Context appContext;

    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint initialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by all avatars; it is reset before each oval is added.
     */
    public final Path clipPath = new Path();

    public final float density;

    public BleDevicePanelBurnInRenderer(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.density = context.getResources().getDisplayMetrics().density;

        titlePaint.setColor(Color.WHITE);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.argb(204, 0, 0, 0));

        rightTextPaint.setColor(Color.WHITE);
        rightTextPaint.setFakeBoldText(true);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setShadowLayer(dp(3f), 0f, dp(1.2f), Color.argb(204, 0, 0, 0));

        accentPaint.setColor(Color.parseColor("#FF6A3D"));

        initialPaint.setColor(Color.WHITE);
        initialPaint.setFakeBoldText(true);
        initialPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Returns null for a basketball round, a portrait or square frame, an empty list or
     * non-positive sizes. Items are at most 90dp wide and shrink to share the width left inside
     * 12dp margins, and the row is centered. For example, at density 2 with width 800 and 10
     * entries, safeWidth is 752 and each item is 75.2 px wide, so the row starts at x = 24.
     */
    @Nullable
    public RectF drawEntries(
            @NonNull Canvas canvas,
            int width,
            int height,
            @NonNull java.util.List<BleScoreboardRenderer.Entry> entries
    ) {
        if (LinearAdapter.isBasketballRound(SportSceneUtil.getSportScene(appContext),
                RecordTimeHelper.getBasketballMode(appContext))) {
            return null;
        }

        // width <= height excludes portrait frames, so only landscape output gets the row.
        if (width <= height || entries.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }

        float margin = dp(12f);
        float itemWidth = dp(90f);
        float itemHeight = dp(90f);

        float safeWidth = Math.max(1f, width - margin * 2f);
        float dynamicItemWidth = Math.min(itemWidth, safeWidth / entries.size());
        float totalWidth = dynamicItemWidth * entries.size();

        float bottom = height - dp(18f);
        // On a very short frame the top is held at 8dp rather than going above the frame.
        float top = Math.max(dp(8f), bottom - itemHeight);
        float left = (width - totalWidth) * 0.5f;

        // With item height fixed at 90dp, 0.45 × 90 = 40.5dp is clamped to 40dp, so avatars are
        // 40dp and initials 17.6dp.
        float avatarSize = Math.min(dp(40f), Math.max(dp(28f), itemHeight * 0.45f));
        titlePaint.setTextSize(dp(10f));
        rightTextPaint.setTextSize(dp(18f));
        initialPaint.setTextSize(avatarSize * 0.44f);

        for (int i = 0; i < entries.size(); i++) {
            BleScoreboardRenderer.Entry entry = entries.get(i);
            // A null entry still keeps its slot, so later entries keep their positions by index.
            if (entry == null) {
                continue;
            }

            float itemLeft = left + i * dynamicItemWidth;
            float avatarLeft = itemLeft + dp(5f);
            float avatarBottom = bottom - dp(5f);
            RectF avatarRect = new RectF(avatarLeft, avatarBottom - avatarSize, avatarLeft + avatarSize, avatarBottom);

            drawAvatar(canvas, entry, avatarRect);
            drawTitle(canvas, entry.name, avatarRect.centerX(), avatarRect.top - dp(6f));
            // The score is right-aligned 5dp inside the item's right edge and vertically centered
            // at 56% of the item height.
            drawValue(canvas, entry.score, itemLeft + dynamicItemWidth - dp(5f), top + itemHeight * 0.56f);
        }

        return new RectF(left, top, left + totalWidth, bottom);
    }

    /**
     * A missing or recycled bitmap is reloaded from avatarPath at three times the circle's width.
     * If that also fails, an accent-colored circle with the name's first character (or "A" for an
     * empty name) is drawn instead.
     */
    public final void drawAvatar(
            @NonNull Canvas canvas,
            @NonNull BleScoreboardRenderer.Entry entry,
            @NonNull RectF rect
    ) {
        Bitmap bitmap = entry.avatarBitmap;
        if ((bitmap == null || bitmap.isRecycled()) && !TextUtils.isEmpty(entry.avatarPath)) {
            bitmap = BleScoreboardRenderer.loadAvatarCompat(entry.avatarPath, Math.round(rect.width() * 3f));
        }

        if (bitmap == null || bitmap.isRecycled()) {
            canvas.drawOval(rect, accentPaint);
            Paint.FontMetrics fm = initialPaint.getFontMetrics();
            String initial = TextUtils.isEmpty(entry.name) ? "A" : entry.name.substring(0, 1);
            // Ascent is negative, so shifting the baseline by half of (ascent + descent) centers
            // the glyph box on the circle's center.
            float y = rect.centerY() - (fm.ascent + fm.descent) * 0.5f;
            canvas.drawText(initial, rect.centerX(), y, initialPaint);
            return;
        }

        clipPath.reset();
        clipPath.addOval(rect, Path.Direction.CW);
        // save and restore keep the oval clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        canvas.restore();
    }

    /**
     * Names longer than six characters are cut to six. Lifting the baseline by the descent puts
     * the text bottom at the given y, which is 6dp above the avatar.
     */
    public final void drawTitle(@NonNull Canvas canvas, @NonNull String title, float centerX, float baseline) {
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        String text = title.length() > 6 ? title.substring(0, 6) : title;
        canvas.drawText(text, centerX, baseline - fm.descent, titlePaint);
    }

    /**
     * Empty values show "+0", and a value with neither "/" nor a leading "+" gets one, so "5"
     * becomes "+5" while "3/5" stays unchanged.
     */
    public final void drawValue(@NonNull Canvas canvas, @NonNull String value, float right, float centerY) {
        Paint.FontMetrics fm = rightTextPaint.getFontMetrics();
        String score = TextUtils.isEmpty(value) ? "+0" : value;
        if (!score.contains("/") && !score.startsWith("+")) {
            score = "+" + score;
        }
        canvas.drawText(score, right, centerY - (fm.ascent + fm.descent) * 0.5f, rightTextPaint);
    }

    public final float dp(float value) {
        return value * density;
    }
}
