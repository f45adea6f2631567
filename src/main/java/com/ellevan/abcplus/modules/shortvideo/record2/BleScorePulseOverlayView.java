/*
 * A view that draws up to twelve score-gain cards over the preview, in a grid of at most three
 * columns centred on the anchor rect and stacked above it. With no anchor, the grid sits at the
 * view's horizontal centre and an inset from the bottom. setPulseData turns entries into
 * PulseItems, flags those whose kind is pinned, copies the anchor, sets visibility and
 * invalidates. onDraw derives card sizes from the item count and display density, places each
 * card, and calls drawCard. drawCard renders the frame, avatar, optional badge, ellipsized name
 * and right-aligned score. Paints, cardRect and clipPath are shared by all cards and reconfigured
 * for each one.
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
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Score-gain cards drawn over the preview, stacked into a small top-down grid
 * above the anchor rect.
 */
public class BleScorePulseOverlayView extends View {
    /**
     * Columns are capped at MAX_COLUMNS on top of each size tier's own limit.
     */
    public static final int MAX_ITEMS = 12;
    public static final int MAX_COLUMNS = 3;

    /**
     * The view's own copy of the caller's rect; when it is null, onDraw falls back to a
     * bottom-anchored position.
     */
    @Nullable
    public RectF anchorRect;
    /**
     * Set only by setPulseData; onDraw draws nothing while it is false.
     */
    public boolean active;
    /**
     * Rebuilt from scratch on each setPulseData call and holds at most MAX_ITEMS entries.
     */
    public final List<PulseItem> items = new ArrayList<>();

    public final RectF cardRect = new RectF();
    public final Paint cardFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cardStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint initialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();

    public BleScorePulseOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public BleScorePulseOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BleScorePulseOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

        cardFillPaint.setColor(Color.argb(224, 10, 13, 22));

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

        badgePaint.setColor(Color.parseColor("#FF7A3D"));

        badgeTextPaint.setColor(0xFFFFFFFF);
        badgeTextPaint.setFakeBoldText(true);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPulseData(boolean shouldShow,
                             @Nullable RectF anchorRect,
                             @NonNull List<BleScoreboardRenderer.Entry> entries,
                             @Nullable Set<String> pinnedKinds) {
        // An empty entry list hides the view even when shouldShow is true.
        this.active = shouldShow && !entries.isEmpty();
        // A copy is taken so later changes to the caller's rect do not move the cards.
        this.anchorRect = anchorRect == null ? null : new RectF(anchorRect);
        items.clear();
        Set<String> safePinnedKinds = pinnedKinds == null ? Collections.emptySet() : pinnedKinds;
        for (BleScoreboardRenderer.Entry entry : entries) {
            // Entries without a kind are dropped and do not count toward the cap.
            if (entry == null || TextUtils.isEmpty(entry.kind)) {
                continue;
            }
            // The entry's kind becomes the item id, and the item is highlighted when that kind is
            // in the pinned set.
            items.add(new PulseItem(entry.kind,
                    entry.name,
                    entry.score,
                    entry.avatarPath,
                    entry.avatarBitmap,
                    safePinnedKinds.contains(entry.kind)));
            if (items.size() >= MAX_ITEMS) {
                break;
            }
        }
        // Items can still end up empty when every entry lacks a kind. The view then stays visible,
        // but onDraw draws nothing.
        setVisibility(this.active ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!active || items.isEmpty()) {
            return;
        }

        // Base sizes are multiplied by density * 0.5. At density 3, a single card is 56 * 3 * 0.5
        // = 84 px tall.
        float density = getResources().getDisplayMetrics().density;
        float cardHeight;
        float nominalWidth;
        float maxCardWidth;
        float avatarSize;
        float padding;
        float spacing;
        int maxColumns;
        // Size tiers follow the item count: 1, 2, 3 to 4, 5 to 6, 7 or more. Fewer items get
        // larger cards.
        if (items.size() == 1) {
            cardHeight = 56f * density * 0.5f;
            maxCardWidth = 220f * density * 0.5f;
            nominalWidth = 190f * density * 0.5f;
            avatarSize = 38f * density * 0.5f;
            padding = 12f * density * 0.5f;
            spacing = 8f * density * 0.5f;
            maxColumns = 1;
        } else if (items.size() == 2) {
            cardHeight = 48f * density * 0.5f;
            maxCardWidth = 160f * density * 0.5f;
            nominalWidth = 142f * density * 0.5f;
            avatarSize = 32f * density * 0.5f;
            padding = 10f * density * 0.5f;
            spacing = 6f * density * 0.5f;
            maxColumns = 2;
        } else if (items.size() <= 4) {
            cardHeight = 44f * density * 0.5f;
            maxCardWidth = 154f * density * 0.5f;
            nominalWidth = 136f * density * 0.5f;
            avatarSize = 30f * density * 0.5f;
            padding = 9f * density * 0.5f;
            spacing = 6f * density * 0.5f;
            maxColumns = 3;
        } else if (items.size() <= 6) {
            cardHeight = 40f * density * 0.5f;
            maxCardWidth = 146f * density * 0.5f;
            nominalWidth = 126f * density * 0.5f;
            avatarSize = 27f * density * 0.5f;
            padding = 8f * density * 0.5f;
            spacing = 6f * density * 0.5f;
            maxColumns = 3;
        } else {
            cardHeight = 36f * density * 0.5f;
            maxCardWidth = 132f * density * 0.5f;
            nominalWidth = 116f * density * 0.5f;
            avatarSize = 24f * density * 0.5f;
            padding = 7f * density * 0.5f;
            spacing = 6f * density * 0.5f;
            maxColumns = 3;
        }
        // The margin uses full density, unlike the halved card sizes.
        float marginPx = 16f * density;
        float availableWidth = Math.max(1f, getWidth() - marginPx * 2f);
        // For example, a 1080 px view at density 3 with 7 items has 984 px available, nominal 174
        // and spacing 9. floor(993 / 183) = 5, which is capped to 3 columns, giving 3 rows.
        int columns = Math.min(MAX_COLUMNS, Math.min(items.size(),
                Math.min(maxColumns, Math.max(1, (int) Math.floor((availableWidth + spacing) / (nominalWidth + spacing))))));
        int rows = (items.size() + columns - 1) / columns;
        // Continuing the example, the card width is min(198, (984 - 18) / 3) = 198 px.
        float cardWidth = Math.min(maxCardWidth, (availableWidth - Math.max(0, columns - 1) * spacing) / columns);
        float totalHeight = rows * cardHeight + Math.max(0, rows - 1) * spacing;
        float anchorCenterX = anchorRect == null ? getWidth() / 2f : anchorRect.centerX();
        // With no anchor, a portrait view lifts the grid 132 dp from the bottom, and a landscape
        // or square view 18 dp.
        float fallbackTopInset = getWidth() < getHeight() ? 132f * density : 18f * density;
        // Either way, the grid's top is clamped to the margin, so a tall grid may cover the anchor
        // or extend below the fallback inset.
        float top = anchorRect == null
                ? Math.max(marginPx, getHeight() - fallbackTopInset - totalHeight)
                : Math.max(marginPx, anchorRect.top - 8f * density - totalHeight);

        if (cardWidth <= 0f) {
            return;
        }

        for (int index = 0; index < items.size(); index++) {
            PulseItem item = items.get(index);
            int row = index / columns;
            int column = index % columns;
            int rowItemCount = Math.min(columns, items.size() - row * columns);
            float rowWidth = rowItemCount * cardWidth + Math.max(0, rowItemCount - 1) * spacing;
            // Each row, including a partial last row, is centred on the anchor by itself. It is
            // clamped first to the right margin, then to the left margin.
            float startX = Math.max(marginPx, Math.min(anchorCenterX - rowWidth / 2f, getWidth() - marginPx - rowWidth));
            float itemLeft = startX + column * (cardWidth + spacing);
            float itemTop = top + row * (cardHeight + spacing);
            drawCard(canvas, item, itemLeft, itemTop, cardWidth, cardHeight, avatarSize, padding);
        }
    }

    /**
     * Draws one card with fixed alpha values. setAlpha replaces the alpha channel, so the fill
     * draws at 235 rather than the 224 set in initPaints.
     */
    public final void drawCard(@NonNull Canvas canvas,
                          @NonNull PulseItem item,
                          float left,
                          float top,
                          float cardWidth,
                          float cardHeight,
                          float avatarSize,
                          float padding) {
        int alpha = 255;
        int fillAlpha = 235;

        cardFillPaint.setAlpha(fillAlpha);
        cardStrokePaint.setAlpha(alpha);
        cardStrokePaint.setStrokeWidth(Math.max(1f, cardHeight * 0.055f));
        cardRect.set(left, top, left + cardWidth, top + cardHeight);
        float radius = cardHeight * 0.42f;
        canvas.drawRoundRect(cardRect, radius, radius, cardFillPaint);
        canvas.drawRoundRect(cardRect, radius, radius, cardStrokePaint);

        float avatarLeft = left + padding;
        float avatarTop = top + (cardHeight - avatarSize) / 2f;
        // Allocated per card and passed to drawAvatar and drawBadge.
        RectF avatarRect = new RectF(avatarLeft, avatarTop, avatarLeft + avatarSize, avatarTop + avatarSize);
        drawAvatar(canvas, item, avatarRect, alpha);

        if (item.highlighted) {
            // The badge is drawn after the avatar so it sits on top of the bitmap or placeholder.
            drawBadge(canvas, avatarRect);
        }

        float textLeft = avatarRect.right + padding * 0.88f;
        float rowRight = left + cardWidth - padding;
        namePaint.setAlpha(alpha);
        scorePaint.setAlpha(alpha);
        namePaint.setTextSize(cardHeight * 0.28f);
        scorePaint.setTextSize(cardHeight * 0.38f);
        initialPaint.setAlpha(alpha);
        initialPaint.setTextSize(avatarRect.height() * 0.44f);

        String scoreText = formatScore(item.score);
        float scoreWidth = scorePaint.measureText(scoreText);
        // The name gets the width left after the score and a 0.7-padding gap, never less than 0.
        float nameMaxWidth = Math.max(0f, rowRight - scoreWidth - padding * 0.7f - textLeft);
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyph box vertically in the card.
        float nameBaseline = top + cardHeight / 2f - (nameMetrics.ascent + nameMetrics.descent) / 2f;
        // Ellipsizing needs a TextPaint, so a copy of namePaint with the current size measures the
        // name.
        canvas.drawText(TextUtils.ellipsize(item.name, new android.text.TextPaint(namePaint), nameMaxWidth, TextUtils.TruncateAt.END)
                        .toString(),
                textLeft,
                nameBaseline,
                namePaint);

        Paint.FontMetrics scoreMetrics = scorePaint.getFontMetrics();
        float scoreBaseline = top + cardHeight / 2f - (scoreMetrics.ascent + scoreMetrics.descent) / 2f;
        scorePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(scoreText, rowRight, scoreBaseline, scorePaint);
        // Alignment returns to LEFT once the score is drawn.
        scorePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Uses the item's bitmap, or loads one from avatarUrl at three times the avatar width with a
     * 120 px minimum. The bitmap is drawn clipped to a circle with the given alpha. Failing both,
     * it draws a placeholder circle with an initial.
     */
    public final void drawAvatar(@NonNull Canvas canvas,
                            @NonNull PulseItem item,
                            @NonNull RectF avatarRect,
                            int alpha) {
        Bitmap bitmap = item.avatarBitmap;
        if ((bitmap == null || bitmap.isRecycled()) && !TextUtils.isEmpty(item.avatarUrl)) {
            bitmap = BleScoreboardRenderer.loadAvatarBitmap(item.avatarUrl, Math.max(120, Math.round(avatarRect.width() * 3f)));
        }
        // Holding BleScoreboardRenderer.CACHE_LOCK keeps the recycled check and the draw together
        // against other code using that lock.
        synchronized (BleScoreboardRenderer.CACHE_LOCK) {
            if (bitmap != null && !bitmap.isRecycled()) {
                clipPath.reset();
                clipPath.addOval(avatarRect, Path.Direction.CW);
                canvas.save();
                canvas.clipPath(clipPath);
                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, null, avatarRect, bitmapPaint);
                canvas.restore();
                return;
            }
        }

        placeholderPaint.setAlpha(alpha);
        canvas.drawOval(avatarRect, placeholderPaint);
        Paint.FontMetrics metrics = initialPaint.getFontMetrics();
        // An empty name shows "A"; otherwise the first char is upper-cased in the default locale.
        String label = TextUtils.isEmpty(item.name) ? "A" : item.name.substring(0, 1).toUpperCase(Locale.getDefault());
        float baseline = avatarRect.centerY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(label, avatarRect.centerX(), baseline, initialPaint);
    }

    /**
     * badgeSize is used as the circle's radius, 22% of the avatar width. A 60 px avatar gets a
     * 13.2 px badge centred 1.98 px left of its right edge and 3.3 px below its top, with text
     * 16.9 px high.
     */
    public final void drawBadge(@NonNull Canvas canvas, @NonNull RectF avatarRect) {
        float badgeSize = avatarRect.width() * 0.22f;
        float badgeCenterX = avatarRect.right - badgeSize * 0.15f;
        float badgeCenterY = avatarRect.top + badgeSize * 0.25f;
        canvas.drawCircle(badgeCenterX, badgeCenterY, badgeSize, badgePaint);
        badgeTextPaint.setTextSize(badgeSize * 1.28f);
        Paint.FontMetrics metrics = badgeTextPaint.getFontMetrics();
        float baseline = badgeCenterY - (metrics.ascent + metrics.descent) * 0.5f;
        canvas.drawText("D", badgeCenterX, baseline, badgeTextPaint);
    }

    @NonNull
    public final String formatScore(@Nullable String score) {
        if (TextUtils.isEmpty(score)) {
            return "+0";
        }
        if (score.contains("/") || score.startsWith("+") || score.startsWith("-")) {
            return score;
        }
        return "+" + score;
    }

    /**
     * Immutable per-card snapshot built by setPulseData. entryId holds the entry's kind, and
     * highlighted marks a pinned kind.
     */
    public static final class PulseItem {
        @NonNull
        public final String entryId;
        @NonNull
        public final String name;
        @NonNull
        public final String score;
        @Nullable
        public final String avatarUrl;
        @Nullable
        public final Bitmap avatarBitmap;
        public final boolean highlighted;

        public PulseItem(@NonNull String entryId,
                          @NonNull String name,
                          @NonNull String score,
                          @Nullable String avatarUrl,
                          @Nullable Bitmap avatarBitmap,
                          boolean highlighted) {
            this.entryId = entryId;
            this.name = name;
            this.score = score;
            this.avatarUrl = avatarUrl;
            this.avatarBitmap = avatarBitmap;
            this.highlighted = highlighted;
        }
    }
}
