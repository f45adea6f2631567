/*
 * Draws up to twelve score-gain cards onto a frame canvas, in a grid centred on the anchor rect's
 * horizontal centre and stacked just above its top edge. drawEntries caps the entry count and
 * derives a scale from the smaller canvas side. It then fills the shared Layout through
 * computeLayout, works out each card's position, and hands the card to drawEntryRow. drawEntryRow
 * draws the rounded card, calls drawAvatar, and lays out the ellipsized name beside the
 * right-aligned formatted score. The rects, paints, clip path and Layout are instance fields that
 * every card and every call reconfigures.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

/**
 * Draws the score-gain cards into frames, stacked in a small grid above the anchor rect.
 */
final class BleScorePulseBurnInRenderer {

    /**
     * Entries past this count are ignored, both when sizing the grid and when drawing.
     */
    public static final int MAX_ENTRIES = 12;

    public final RectF cardRect = new RectF();
    /**
     * Set by drawEntryRow before it calls drawAvatar, which reads it for both the bitmap target
     * and the placeholder oval.
     */
    public final RectF avatarRect = new RectF();
    public final Paint cardFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cardStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final android.text.TextPaint namePaint = new android.text.TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint initialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Path clipPath = new Path();
    /**
     * Overwritten by computeLayout on every drawEntries call and then read while that call's cards
     * are drawn.
     */
    public final Layout layout = new Layout();

    /**
     * Only colours, boldness and alignment are fixed here; stroke width and text sizes depend on
     * card height and are set for each card.
     */
    public BleScorePulseBurnInRenderer() {
        cardFillPaint.setColor(Color.argb(235, 10, 13, 22));
        cardStrokePaint.setStyle(Paint.Style.STROKE);
        cardStrokePaint.setColor(Color.argb(188, 255, 124, 64));

        namePaint.setColor(0xFFFFFFFF);
        namePaint.setFakeBoldText(true);

        scorePaint.setColor(Color.parseColor("#FFCC66"));
        scorePaint.setFakeBoldText(true);

        placeholderPaint.setColor(Color.parseColor("#FF6A3D"));

        initialPaint.setColor(0xFFFFFFFF);
        initialPaint.setFakeBoldText(true);
        initialPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawEntries(@NonNull Canvas canvas,
                     int canvasWidth,
                     int canvasHeight,
                     @NonNull RectF anchorRect,
                     @NonNull List<BleScoreboardRenderer.Entry> entries) {
        int count = Math.min(MAX_ENTRIES, entries.size());
        // Nothing is drawn for an empty canvas, no entries or an empty anchor rect.
        if (canvasWidth <= 0 || canvasHeight <= 0 || count <= 0 || anchorRect.isEmpty()) {
            return;
        }

        // Sizes scale with the smaller canvas side relative to 360 and never drop below 1x: a
        // 720x1280 frame gives 2.0, while a 320-wide one stays at 1.0.
        float scale = Math.max(1f, Math.min(canvasWidth, canvasHeight) / 360f);
        computeLayout(layout, count, scale, canvasWidth);
        if (layout.cardWidth <= 0f) {
            return;
        }

        // For example, two rows of 20-unit cards with a 3-unit gap give 2*20 + 3 = 43 units of
        // height.
        float totalHeight = layout.rows * layout.cardHeight + Math.max(0, layout.rows - 1) * layout.spacing;
        // The grid's bottom sits 8 scaled units above the anchor's top. The clamp keeps the first
        // row at or below the top margin, so a tall grid can overlap the anchor instead.
        float startY = Math.max(layout.margin, anchorRect.top - 8f * scale - totalHeight);
        float anchorCenterX = anchorRect.centerX();

        for (int index = 0; index < count; index++) {
            BleScoreboardRenderer.Entry entry = entries.get(index);
            if (entry == null) {
                // A null entry is skipped but keeps its grid slot, because positions come from the
                // index.
                continue;
            }

            int row = index / layout.columns;
            int column = index % layout.columns;
            // The last row can be partial and is centred by itself. With 5 entries and 3 columns,
            // index 3 is row 1, column 0, and that row holds min(3, 5 - 3) = 2 cards.
            int rowItemCount = Math.min(layout.columns, count - row * layout.columns);
            float rowWidth = rowItemCount * layout.cardWidth + Math.max(0, rowItemCount - 1) * layout.spacing;
            // The row is first pulled left so it ends inside the right margin, then pushed right
            // to the left margin. When a row is wider than the canvas, the left margin wins.
            float startX = Math.max(layout.margin, Math.min(anchorCenterX - rowWidth / 2f, canvasWidth - layout.margin - rowWidth));
            float left = startX + column * (layout.cardWidth + layout.spacing);
            float top = startY + row * (layout.cardHeight + layout.spacing);
            drawEntryRow(canvas, entry, left, top, layout);
        }
    }

    /**
     * Draws one card at the given top-left corner using the sizes in layout, and updates cardRect
     * and avatarRect as it goes.
     */
    public final void drawEntryRow(@NonNull Canvas canvas,
                              @NonNull BleScoreboardRenderer.Entry entry,
                              float left,
                              float top,
                              @NonNull Layout layout) {
        cardStrokePaint.setStrokeWidth(Math.max(1f, layout.cardHeight * 0.055f));
        cardRect.set(left, top, left + layout.cardWidth, top + layout.cardHeight);
        // A radius of 0.42 of the height gives a near-pill shape: a 40 px card gets 16.8 px
        // corners.
        float radius = layout.cardHeight * 0.42f;
        canvas.drawRoundRect(cardRect, radius, radius, cardFillPaint);
        canvas.drawRoundRect(cardRect, radius, radius, cardStrokePaint);

        float avatarLeft = left + layout.padding;
        float avatarTop = top + (layout.cardHeight - layout.avatarSize) / 2f;
        avatarRect.set(avatarLeft, avatarTop, avatarLeft + layout.avatarSize, avatarTop + layout.avatarSize);
        drawAvatar(canvas, entry);

        float textLeft = avatarRect.right + layout.padding * 0.88f;
        float rowRight = left + layout.cardWidth - layout.padding;
        namePaint.setTextSize(layout.cardHeight * 0.28f);
        scorePaint.setTextSize(layout.cardHeight * 0.38f);
        initialPaint.setTextSize(avatarRect.height() * 0.44f);

        String scoreText = formatScore(entry.score);
        float scoreWidth = scorePaint.measureText(scoreText);
        // The name gets whatever width remains after the score and a gap of 0.7 padding; the clamp
        // stops a wide score from making it negative.
        float nameMaxWidth = Math.max(0f, rowRight - scoreWidth - layout.padding * 0.7f - textLeft);
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // text box on the card's vertical centre.
        float nameBaseline = top + layout.cardHeight / 2f - (nameMetrics.ascent + nameMetrics.descent) / 2f;
        CharSequence safeName = TextUtils.ellipsize(entry.name, namePaint, nameMaxWidth, TextUtils.TruncateAt.END);
        canvas.drawText(safeName.toString(), textLeft, nameBaseline, namePaint);

        Paint.FontMetrics scoreMetrics = scorePaint.getFontMetrics();
        float scoreBaseline = top + layout.cardHeight / 2f - (scoreMetrics.ascent + scoreMetrics.descent) / 2f;
        scorePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(scoreText, rowRight, scoreBaseline, scorePaint);
        // Alignment goes back to LEFT so the paint's default alignment holds outside this draw.
        scorePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Prefers the entry's live bitmap. If that is missing or recycled, it loads one from
     * avatarPath at three times the avatar width, at least 64 px. If no usable bitmap results, it
     * draws a filled circle with the name's first character upper-cased.
     */
    public final void drawAvatar(@NonNull Canvas canvas, @NonNull BleScoreboardRenderer.Entry entry) {
        Bitmap bitmap = entry.avatarBitmap;
        if ((bitmap == null || bitmap.isRecycled()) && !TextUtils.isEmpty(entry.avatarPath)) {
            bitmap = BleScoreboardRenderer.loadAvatarBitmap(entry.avatarPath, Math.max(64, Math.round(avatarRect.width() * 3f)));
        }
        // The recycled check and the draw both run while holding BleScoreboardRenderer.CACHE_LOCK,
        // so code synchronizing on that lock cannot act between them.
        synchronized (BleScoreboardRenderer.CACHE_LOCK) {
            if (bitmap != null && !bitmap.isRecycled()) {
                clipPath.reset();
                clipPath.addOval(avatarRect, Path.Direction.CW);
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawBitmap(bitmap, null, avatarRect, bitmapPaint);
                canvas.restore();
                return;
            }
        }

        canvas.drawOval(avatarRect, placeholderPaint);
        Paint.FontMetrics metrics = initialPaint.getFontMetrics();
        // An empty name shows "A"; otherwise the first UTF-16 char is upper-cased in the default
        // locale.
        String label = TextUtils.isEmpty(entry.name) ? "A" : entry.name.substring(0, 1).toUpperCase(Locale.getDefault());
        float baseline = avatarRect.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(label, avatarRect.centerX(), baseline, initialPaint);
    }

    @NonNull
    public final String formatScore(@NonNull String score) {
        if (TextUtils.isEmpty(score)) {
            return "+0";
        }
        if (score.contains("/") || score.startsWith("+") || score.startsWith("-")) {
            return score;
        }
        return "+" + score;
    }

    /**
     * Picks a size tier by count (1, 2, 3 to 4, 5 to 6, 7 or more), with every size multiplied by
     * scale. It then fits as many columns as the canvas allows, up to the tier maximum.
     */
    public final void computeLayout(@NonNull Layout layout, int count, float scale, int canvasWidth) {
        float cardHeight;
        float nominalWidth;
        float maxCardWidth;
        float avatarSize;
        float padding;
        float spacing;
        int maxColumns;

        if (count == 1) {
            cardHeight = 28f * scale;
            maxCardWidth = 110f * scale;
            nominalWidth = 95f * scale;
            avatarSize = 19f * scale;
            padding = 6f * scale;
            spacing = 4f * scale;
            maxColumns = 1;
        } else if (count == 2) {
            cardHeight = 24f * scale;
            maxCardWidth = 80f * scale;
            nominalWidth = 71f * scale;
            avatarSize = 16f * scale;
            padding = 5f * scale;
            spacing = 3f * scale;
            maxColumns = 2;
        } else if (count <= 4) {
            cardHeight = 22f * scale;
            maxCardWidth = 77f * scale;
            nominalWidth = 68f * scale;
            avatarSize = 15f * scale;
            padding = 4.5f * scale;
            spacing = 3f * scale;
            maxColumns = 3;
        } else if (count <= 6) {
            cardHeight = 20f * scale;
            maxCardWidth = 73f * scale;
            nominalWidth = 63f * scale;
            avatarSize = 13.5f * scale;
            padding = 4f * scale;
            spacing = 3f * scale;
            maxColumns = 3;
        } else {
            cardHeight = 18f * scale;
            maxCardWidth = 66f * scale;
            nominalWidth = 58f * scale;
            avatarSize = 12f * scale;
            padding = 3.5f * scale;
            spacing = 3f * scale;
            maxColumns = 3;
        }

        float marginPx = 16f * scale;
        float availableWidth = Math.max(1f, canvasWidth - marginPx * 2f);
        // Counts how many nominal-width cards with gaps fit, with at least 1, then caps by tier
        // and count. At scale 1 on a 360-wide canvas with 5 entries, the available width is 328,
        // floor(331 / 66) = 5, and the result is 3 columns.
        int columns = Math.min(count, Math.min(maxColumns, Math.max(1, (int) Math.floor((availableWidth + spacing) / (nominalWidth + spacing)))));
        // Ceiling division: 5 entries in 3 columns make 2 rows.
        int rows = (count + columns - 1) / columns;
        // Cards may widen to fill the width but stop at the tier maximum; the example above gives
        // min(73, (328 - 6) / 3) = 73.
        float cardWidth = Math.min(maxCardWidth, (availableWidth - Math.max(0, columns - 1) * spacing) / columns);

        layout.cardHeight = cardHeight;
        layout.cardWidth = cardWidth;
        layout.avatarSize = avatarSize;
        layout.padding = padding;
        layout.spacing = spacing;
        layout.margin = marginPx;
        layout.columns = columns;
        layout.rows = rows;
    }

    /**
     * Pixel sizes from the latest computeLayout call. The private constructor leaves this
     * renderer's own field as the only instance.
     */
    public static final class Layout {
        public float cardHeight;
        public float cardWidth;
        public float avatarSize;
        public float padding;
        public float spacing;
        public float margin;
        public int columns;
        public int rows;

        private Layout() {
        }
    }
}
