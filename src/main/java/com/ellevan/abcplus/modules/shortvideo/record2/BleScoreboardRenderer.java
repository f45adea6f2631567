/*
 * Draws sports-style scoreboard overlays onto an Android Canvas, either directly or into a new
 * ARGB bitmap through renderToBitmap, in one of several visual styles. drawScoreboardByStyle reads
 * the active style, which is a thread-local override first and otherwise the volatile global, and
 * hands off to a per-style layout. Each layout sizes itself from the smaller viewport side,
 * centres horizontally with computeCenteredX, picks its top edge with computeVerticalOffset, and
 * returns the bounds it drew or null. Entries carry normalized names and scores. Avatars come from
 * the entry's own bitmap or from a shared LRU cache of decoded, rotated, square-cropped files,
 * guarded by CACHE_LOCK.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only static drawing helpers plus process-wide render state: the global style and title, the
 * per-thread overrides and the avatar cache.
 */
public final class BleScoreboardRenderer {
    /**
     * Each style pairs a numeric code, which fromCode looks up, with a display label. Declaration
     * order also drives next().
     */
    public enum Style {
        NONE(-1, "无"),
        BASIC(5, "基础记分牌"),
        DUEL(6, "单挑记分牌"),
        SIMPLE(0, "经典记分牌"),
        TV_BATTLE(4, "联赛记分牌"),
        ESPN(1, "中比分条"),
        NBA_TV(2, "潮流记分牌"),
        MINIMAL(3, "小比分条");

        public final int code;
        @NonNull
        public final String label;

        Style(int code, @NonNull String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Maps a stored code back to a style. The codes of BASIC, ESPN and MINIMAL, and any
         * unknown code, all yield SIMPLE. So fromCode(1) gives SIMPLE, fromCode(4) gives TV_BATTLE
         * and fromCode(-1) gives NONE.
         */
        @NonNull
        public static Style fromCode(int code) {
            for (Style style : values()) {
                if (style.code == code) {
                    if (style == BASIC || style == ESPN || style == MINIMAL) {
                        return SIMPLE;
                    }
                    return style;
                }
            }
            return SIMPLE;
        }

        /**
         * Cycles in declaration order and wraps from MINIMAL back to NONE. Unlike fromCode it does
         * not skip the folded styles, so cycling can land on BASIC, ESPN or MINIMAL.
         */
        @NonNull
        public Style next() {
            Style[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Immutable row of scoreboard data. The widest constructor normalizes its inputs, so readers
     * can rely on non-null name, score, subtitle, note and tag. Only kind is stored as given; it
     * must be non-null because isVoiceEntry calls methods on it.
     */
    public static final class Entry {
        /**
         * Category string. isVoiceEntry checks it for an exact value and prefixes, and the roster
         * grid looks for a "group:1" suffix when colouring tags.
         */
        @NonNull
        public final String kind;
        @NonNull
        public final String name;
        /**
         * Kept as text. Most layouts pass it through normalizeScore, but drawPlayerColumn and
         * drawPlayerCard print it as stored.
         */
        @NonNull
        public final String score;
        /**
         * Free text whose digits feed the foul badges and the TV_BATTLE level, through
         * parseLeadingDigits.
         */
        @NonNull
        public final String subtitle;
        /**
         * Shown in parentheses by the duel card, and as the pair line under the roster grid when
         * the first entry has one.
         */
        @NonNull
        public final String note;
        /**
         * Makes the duel and roster layouts reserve room for a foul badge beside the name and draw
         * it.
         */
        public final boolean highlighted;
        /**
         * Name prefix that the roster grid recolours, but only when the displayed name still
         * begins with it.
         */
        @NonNull
        public final String tag;
        @Nullable
        public final String avatarPath;
        /**
         * Preferred over avatarPath when present. A recycled bitmap counts as absent.
         */
        @Nullable
        public final Bitmap avatarBitmap;

        /**
         * The shorter constructors delegate to the widest one, filling missing values with an
         * empty subtitle, note or tag, a null bitmap and highlighted false.
         */
        public Entry(@NonNull String kind, @NonNull String name, @NonNull String score, @Nullable String avatarPath) {
            this(kind, name, score, "", avatarPath, null);
        }

        public Entry(@NonNull String kind, @NonNull String name, @NonNull String score, @NonNull String subtitle, @Nullable String avatarPath, @Nullable Bitmap avatarBitmap) {
            this(kind, name, score, subtitle, "", avatarPath, avatarBitmap);
        }

        public Entry(@NonNull String kind, @NonNull String name, @NonNull String score, @NonNull String subtitle, @NonNull String note, @Nullable String avatarPath, @Nullable Bitmap avatarBitmap) {
            this(kind, name, score, subtitle, note, avatarPath, avatarBitmap, false);
        }

        public Entry(@NonNull String kind, @NonNull String name, @NonNull String score, @NonNull String subtitle, @NonNull String note, @Nullable String avatarPath, @Nullable Bitmap avatarBitmap, boolean highlighted) {
            this(kind, name, score, subtitle, note, avatarPath, avatarBitmap, highlighted, "");
        }

        /**
         * A null or blank name becomes "DEVICE". Any case of "voice" becomes "voice", and every
         * other name is trimmed and upper-cased. TextUtils.isEmpty treats null as empty, so a null
         * score becomes "0" and a null subtitle or note becomes an empty string.
         */
        public Entry(@NonNull String kind, @NonNull String name, @NonNull String score, @NonNull String subtitle, @NonNull String note, @Nullable String avatarPath, @Nullable Bitmap avatarBitmap, boolean highlighted, @Nullable String tag) {
            this.kind = kind;
            this.name = normalizeName(name);
            this.score = TextUtils.isEmpty(score) ? "0" : score;
            this.subtitle = TextUtils.isEmpty(subtitle) ? "" : subtitle;
            this.note = TextUtils.isEmpty(note) ? "" : note;
            this.highlighted = highlighted;
            this.tag = tag == null ? "" : tag;
            this.avatarPath = avatarPath;
            this.avatarBitmap = avatarBitmap;
        }
    }

    /**
     * Per-style sizing and colour table built by getStyleSpec. cellScale times the smaller
     * viewport side, clamped to minSize..maxSize, gives the base unit. cornerRadius through
     * accentHeight are multiples of that unit in the generic layout, and the int fields are packed
     * ARGB colours.
     */
    public static final class StyleSpec {
        public final float cellScale;
        public final float minSize;
        public final float maxSize;
        public final float cornerRadius;
        public final float padding;
        public final float gap;
        public final float spacing;
        /**
         * In the generic layout this multiple becomes the unit that drawPlayerColumn uses to size
         * its column and avatar, rather than a padding.
         */
        public final float itemPadding;
        public final float scoreTextSize;
        public final float nameTextSize;
        public final float subTextSize;
        /**
         * Besides the accent strip height, this raises the bottom margin computed by
         * computeBottomMargin.
         */
        public final float accentHeight;
        public final int cardColor;
        public final int cardStrokeColor;
        public final int columnColor;
        public final int columnStrokeColor;
        public final int panelColor;
        public final int panelStrokeColor;
        public final int dividerColor;
        public final int accentColor;
        public final int accentLineColor;
        public final int scoreColor;
        public final int nameColor;
        public final int subColor;
        public final int avatarFillColor;
        public final int avatarTextColor;
        public final int avatarStrokeColor;
        /**
         * Turns on the accent strip and the TIME caption; the generic layout suppresses the
         * caption for ESPN anyway.
         */
        public final boolean showTimer;
        /**
         * When true, names lose fake bold in the generic layout.
         */
        public final boolean lightNames;

        public StyleSpec(float cellScale, float minSize, float maxSize, float cornerRadius, float padding, float gap,
                         float spacing, float itemPadding, float scoreTextSize, float nameTextSize, float subTextSize,
                         float accentHeight, int cardColor, int cardStrokeColor, int columnColor, int columnStrokeColor,
                         int panelColor, int panelStrokeColor, int dividerColor, int accentColor, int accentLineColor,
                         int scoreColor, int nameColor, int subColor, int avatarFillColor, int avatarTextColor,
                         int avatarStrokeColor, boolean showTimer, boolean lightNames) {
            this.cellScale = cellScale;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.cornerRadius = cornerRadius;
            this.padding = padding;
            this.gap = gap;
            this.spacing = spacing;
            this.itemPadding = itemPadding;
            this.scoreTextSize = scoreTextSize;
            this.nameTextSize = nameTextSize;
            this.subTextSize = subTextSize;
            this.accentHeight = accentHeight;
            this.cardColor = cardColor;
            this.cardStrokeColor = cardStrokeColor;
            this.columnColor = columnColor;
            this.columnStrokeColor = columnStrokeColor;
            this.panelColor = panelColor;
            this.panelStrokeColor = panelStrokeColor;
            this.dividerColor = dividerColor;
            this.accentColor = accentColor;
            this.accentLineColor = accentLineColor;
            this.scoreColor = scoreColor;
            this.nameColor = nameColor;
            this.subColor = subColor;
            this.avatarFillColor = avatarFillColor;
            this.avatarTextColor = avatarTextColor;
            this.avatarStrokeColor = avatarStrokeColor;
            this.showTimer = showTimer;
            this.lightNames = lightNames;
        }
    }

    /**
     * Fallback title used when no custom title is set. drawTitle swaps it for APP_TITLE.
     */
    @NonNull
    public static final String DEFAULT_TITLE = "\u8d5b\u573a\u89c6\u9891 demo-video.example";

    @NonNull
    public static final String APP_TITLE = "\u8d5b\u573a\u89c6\u9891 APP  \u81ea\u52a8\u5408\u6210 demo-video.example";

    public static final float DEFAULT_SCALE = 0.8f;
    /**
     * Shrink factor applied to the SIMPLE, TV_BATTLE and NBA_TV sizes, and reported by
     * getStyleScale.
     */
    public static final float SCALE_FACTOR = 0.8f;

    /**
     * Most decoded avatars kept at once. The eviction hook recycles whatever bitmap it drops.
     */
    public static final int AVATAR_CACHE_LIMIT = 24;
    /**
     * Heavy italic face used by the duel and roster layouts through createScorePaint.
     */
    public static final Typeface BOLD_TYPEFACE = Typeface.create("sans-serif-black", Typeface.BOLD_ITALIC);
    @NonNull
    public static final String LOG_TAG = "BleScoreboard";
    /**
     * Guards bitmapCache and also every draw of an avatar bitmap. This keeps clearing or eviction
     * from recycling a bitmap while another thread is drawing it.
     */
    public static final Object CACHE_LOCK = new Object();
    /**
     * Process-wide style, read only when the current thread has no style override. setCurrentStyle
     * keeps ESPN and MINIMAL out of it.
     */
    public static volatile Style currentStyle = Style.SIMPLE;
    /**
     * Per-thread overrides that renderToBitmap sets for one render. They hold the style, the title
     * returned by getActiveTitle, and whether the duel and roster layouts pin themselves near the
     * top in portrait.
     */
    public static final ThreadLocal<Style> styleOverride = new ThreadLocal<>();
    public static final ThreadLocal<String> titleOverride = new ThreadLocal<>();
    public static final ThreadLocal<Boolean> flagOverride = new ThreadLocal<>();
    /**
     * Global title. setCustomTitle never stores an empty value here.
     */
    @NonNull
    public static volatile String customTitle = DEFAULT_TITLE;
    public static final LinkedHashMap<String, Bitmap> bitmapCache =
            new LinkedHashMap<String, Bitmap>(AVATAR_CACHE_LIMIT, 0.75f, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    // Runs after each put. When a 25th entry arrives, the least recently used
                    // bitmap is recycled and removed, so any reference still held elsewhere turns
                    // unusable; drawAvatar therefore checks isRecycled.
                    boolean remove = size() > AVATAR_CACHE_LIMIT;
                    if (remove) {
                        Bitmap bitmap = eldest.getValue();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    return remove;
                }
            };

    /**
     * Null, ESPN and MINIMAL all fall back to SIMPLE. Every other style, NONE and BASIC included,
     * is stored as given.
     */
    public static void setCurrentStyle(@Nullable Style style) {
        currentStyle = style == null || !showsAvatars(style) ? Style.SIMPLE : style;
    }


    /**
     * Trims the input. Null, empty or whitespace-only text resets the title to DEFAULT_TITLE.
     */
    public static void setCustomTitle(@Nullable String title) {
        String value = title == null ? "" : title.trim();
        customTitle = TextUtils.isEmpty(value) ? DEFAULT_TITLE : value;
    }


    /**
     * Bottom-anchored render with no extra lift.
     */
    public static Bitmap renderScoreboard(int width, int height, List<Entry> entries, String title, Style style, String customTitle) {
        return renderScoreboardWithOffset(width, height, entries, title, style, customTitle, 0.0f);
    }

    public static Bitmap renderScoreboardWithOffset(int width, int height, List<Entry> entries, String title, Style style, String customTitle, float extraOffset) {
        return renderToBitmap(width, height, entries, title, style, customTitle, extraOffset, false);
    }

    /**
     * Allocates a width by height bitmap, draws the layout for the given style into it and returns
     * it. The caller owns the result. If drawing throws a RuntimeException, the bitmap is recycled
     * before the exception propagates, so nothing half-drawn escapes.
     */
    public static Bitmap renderToBitmap(int width, int height, List<Entry> entries, String title, Style style, String customTitle, float extraOffset, boolean topAnchored) {
        // The thread-local overrides are restored afterwards so nested renders keep their own state
        Style previousStyle = styleOverride.get();
        String previousTitle = titleOverride.get();
        Boolean previousFlag = flagOverride.get();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            styleOverride.set(style);
            titleOverride.set(customTitle);
            flagOverride.set(topAnchored);
            // Layout runs in the viewport's width and height. Scaling the canvas by viewport.scale
            // maps those units onto bitmap pixels.
            ScoreboardExportViewport viewport = ScoreboardExportViewport.forDimensions(width, height);
            Canvas canvas = new Canvas(bitmap);
            float scale = viewport.scale;
            canvas.scale(scale, scale);
            int viewportWidth = viewport.width;
            int viewportHeight = viewport.height;
            // The last argument is a distance from the bottom edge: computeBottomMargin plus
            // extraOffset converted from bitmap pixels into viewport units. With scale 2 and
            // extraOffset 40 the board rises 20 more units. Negative offsets are ignored, and the
            // 0.0001 floor avoids dividing by zero.
            drawScoreboard(canvas, viewportWidth, viewportHeight, entries, title,
                    computeBottomMargin(viewportHeight, viewportWidth >= viewportHeight)
                            + Math.max(0.0f, extraOffset) / Math.max(viewport.scale, 0.0001f));
        } catch (RuntimeException e) {
            bitmap.recycle();
            throw e;
        } finally {
            if (previousStyle == null) {
                styleOverride.remove();
            } else {
                styleOverride.set(previousStyle);
            }
            if (previousTitle == null) {
                titleOverride.remove();
            } else {
                titleOverride.set(previousTitle);
            }
            if (previousFlag == null) {
                flagOverride.remove();
            } else {
                flagOverride.set(previousFlag);
            }
        }
        return bitmap;
    }


    /**
     * Full-canvas entry point with no safeFrame. In most placements computeVerticalOffset reads
     * topMarginOrOffset as the distance of the card from the bottom.
     */
    @Nullable
    public static RectF drawScoreboard(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, @NonNull String title, float topMarginOrOffset) {
        return drawScoreboardInRect(canvas, width, height, entries, title, topMarginOrOffset, null);
    }

    /**
     * Like drawScoreboard, but a safeFrame, when large enough, confines and anchors the layout.
     */
    @Nullable
    public static RectF drawScoreboardInRect(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, @NonNull String title, float offsetY, @Nullable RectF safeFrame) {
        return drawScoreboardByStyle(canvas, width, height, entries, title, offsetY, safeFrame, 0.0f);
    }

    /**
     * Bottom margin in viewport units, grown slightly by the active style's accentHeight. In
     * landscape, 1080 high with the default spec (accentHeight 0.1): 1080 × 0.0276 ≈ 29.8, inside
     * 18..34. In portrait, 1920 high with SIMPLE (accentHeight 0): 69.1, clamped down to 44.
     */
    public static float computeBottomMargin(int height, boolean landscape) {
        StyleSpec spec = getStyleSpec(getActiveStyle(), landscape);
        if (landscape) {
            return clampFloat(height * (spec != null ? 0.026f + spec.accentHeight * 0.016f : 0.026f), 18.0f, 34.0f);
        }
        return clampFloat(height * (spec != null ? 0.036f + spec.accentHeight * 0.018f : 0.036f), 22.0f, 44.0f);
    }

    /**
     * SIMPLE, TV_BATTLE and NBA_TV report SCALE_FACTOR; every other style reports 1.
     */
    public static float getStyleScale(@NonNull Style style) {
        if (style == Style.SIMPLE) {
            return SCALE_FACTOR;
        }
        if (style == Style.TV_BATTLE || style == Style.NBA_TV) {
            return SCALE_FACTOR;
        }
        return 1.0f;
    }

    /**
     * The thread-local override wins over currentStyle.
     */
    @NonNull
    public static Style getActiveStyle() {
        return styleOverride.get() == null ? currentStyle : styleOverride.get();
    }

    /**
     * A non-null override is returned as is, even an empty string. Only the global title falls
     * back to DEFAULT_TITLE when empty.
     */
    @NonNull
    public static String getActiveTitle() {
        if (titleOverride.get() != null) {
            return titleOverride.get();
        }
        return TextUtils.isEmpty(customTitle) ? DEFAULT_TITLE : customTitle;
    }

    /**
     * computeVerticalOffset without a safeFrame.
     */
    public static float computeTopY(int height, float cardHeight, float topMarginOrOffset, boolean landscape) {
        return computeVerticalOffset(height, cardHeight, topMarginOrOffset, landscape, null);
    }

    public static float computeVerticalOffset(int height, float cardHeight, float topMarginOrOffset, boolean landscape, @Nullable RectF safeFrame) {
        // With a safeFrame the card sits on the frame's bottom edge and topMarginOrOffset is
        // ignored. A frame 100..500 in a 600-high view with an 80-high card gives a top of 420. A
        // 450-high card would want 50, but it is held at the frame top of 100 and overflows
        // downward.
        if (safeFrame != null) {
            float bottom = safeFrame.bottom;
            float maxTop = Math.max(safeFrame.top, Math.min(bottom - cardHeight, (float) height - cardHeight));
            return clampFloat(bottom - cardHeight, safeFrame.top, maxTop);
        }
        // Portrait drawing with no style override on this thread uses a fixed top position. That
        // is 11.2% of the height clamped to 72..126, or 12.8% clamped to 86..148 for NBA_TV, then
        // kept 24 units from both edges. A height of 1280 gives 143.4, clamped to 126.
        if (!landscape && styleOverride.get() == null) {
            float topY = getActiveStyle() == Style.NBA_TV
                    ? clampFloat(height * 0.128f, 86.0f, 148.0f)
                    : clampFloat(height * 0.112f, 72.0f, 126.0f);
            return Math.min(Math.max(topY, 24.0f), Math.max(24.0f, height - cardHeight - 24.0f));
        }
        // Otherwise the value is a distance from the bottom: height 1080, offset 30 and a 100-high
        // card give a top of 950.
        return height - topMarginOrOffset - cardHeight;
    }

    /**
     * Without a safeFrame the card is centred in the width. With one, it is centred in the frame
     * and clamped inside both frame and viewport. When the frame is narrower than the card, the
     * frame's centre is kept and clamped only to the viewport margins. For example: width 1000,
     * card 400, frame 100..400 and margin 20 give 50.
     */
    public static float computeCenteredX(int width, float cardWidth, float margin, @Nullable RectF safeFrame) {
        if (safeFrame == null) {
            return (width - cardWidth) / 2.0f;
        }
        float centered = safeFrame.left + (safeFrame.width() - cardWidth) / 2.0f;
        float minLeft = Math.max(0.0f, safeFrame.left);
        float maxLeft = Math.min((float) width - cardWidth, safeFrame.right - cardWidth);
        if (maxLeft < minLeft) {
            return clampFloat(centered, margin, Math.max(margin, (float) width - cardWidth - margin));
        }
        return clampFloat(centered, minLeft, maxLeft);
    }

    /**
     * Clamps the frame into the viewport. A result narrower than 120 or shorter than 60 units
     * returns null, so callers fall back to full-width sizing. A null input stays null.
     */
    @Nullable
    public static RectF clipToViewport(@Nullable RectF clipRect, int width, int height) {
        if (clipRect == null) {
            return null;
        }
        RectF safe = new RectF(
                clampFloat(clipRect.left, 0.0f, Math.max(0.0f, width - 1.0f)),
                clampFloat(clipRect.top, 0.0f, Math.max(0.0f, height - 1.0f)),
                clampFloat(clipRect.right, 1.0f, width),
                clampFloat(clipRect.bottom, 1.0f, height)
        );
        if (safe.width() < 120.0f || safe.height() < 60.0f) {
            return null;
        }
        return safe;
    }

    /**
     * max is applied last, so when min exceeds max the result is min. Several layouts rely on this
     * to let a minimum size win over a small available width.
     */
    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Recycles every cached bitmap under the lock, so bitmaps earlier returned by loadAvatarBitmap
     * turn unusable. drawAvatar then falls back to the drawn initial.
     */
    public static void clearBitmapCache() {
        synchronized (CACHE_LOCK) {
            for (Bitmap bitmap : bitmapCache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * True only for TV_BATTLE, ESPN, NBA_TV and MINIMAL.
     */
    public static boolean isExtendedStyle(@NonNull Style style) {
        return style != Style.NONE && style != Style.BASIC && style != Style.DUEL && style != Style.SIMPLE;
    }

    /**
     * Reference size in viewport units, taken from the smaller side. DUEL uses its own ratio and
     * range. Other styles use their spec: landscape 1920×1080 with the default spec gives 1080 ×
     * 0.1008 ≈ 108.9, within 73.6..121.6.
     */
    public static float computeBaseUnit(int width, int height) {
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        if (getActiveStyle() == Style.DUEL) {
            return clampFloat(minDim * (width >= height ? 0.14f : 0.13f), 68.0f, 150.0f);
        }
        StyleSpec spec = getStyleSpec(getActiveStyle(), width >= height);
        return clampFloat(minDim * spec.cellScale, spec.minSize, spec.maxSize);
    }

    /**
     * Draws one translucent pill showing "home:away" scores. Home and away are the first two
     * entries that are non-null and not voice entries. With no such entry nothing is drawn and
     * null is returned, and a lone player gets a placeholder opponent scoring 0.
     */
    @Nullable
    public static RectF drawBasicScoreboard(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, float offsetY, @Nullable RectF safeFrame) {
        Entry home = null;
        Entry away = null;
        for (Entry entry : entries) {
            if (entry == null || isVoiceEntry(entry)) {
                continue;
            }
            if (home == null) {
                home = entry;
            } else {
                away = entry;
                break;
            }
        }
        if (home == null) {
            return null;
        }
        if (away == null) {
            away = new Entry("away", "\u5bf9\u624b", "0", "", null, null);
        }
        boolean landscape = width >= height;
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.026f, 12.0f, 26.0f);
        RectF safe = clipToViewport(safeFrame, width, height);
        // A usable safeFrame bounds the width; otherwise the viewport width less a margin on each
        // side does.
        float maxWidth = safe != null ? Math.max(1.0f, safe.width()) : (float) width - margin * 2.0f;
        String scoreText = normalizeScore(home.score) + ":" + normalizeScore(away.score);

        Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setFakeBoldText(true);
        // The score text is 6.6% (landscape) or 5.6% (portrait) of the smaller side, clamped from
        // 30 up to 70 or 58. The pill height follows at 1.34 times the text size, within its own
        // range.
        scorePaint.setTextSize(clampFloat(landscape ? minDim * 0.066f : minDim * 0.056f, 30.0f, landscape ? 70.0f : 58.0f));
        scorePaint.setShadowLayer(Math.max(3.0f, minDim * 0.006f), 0.0f, minDim * 0.003f, Color.argb(185, 0, 0, 0));

        float height0 = clampFloat(scorePaint.getTextSize() * 1.34f, landscape ? 46.0f : 42.0f, landscape ? 86.0f : 72.0f);
        // Width is the measured text plus an allowance for the rounded ends, and at least 2.25
        // heights. When maxWidth is below that minimum, clampFloat returns the minimum, so the
        // pill can be wider than maxWidth.
        float width0 = clampFloat(scorePaint.measureText(scoreText) + height0 * 1.12f, height0 * 2.25f, maxWidth);
        float left = computeCenteredX(width, width0, margin, safe);
        float top = computeVerticalOffset(height, height0, offsetY, landscape, safe);
        RectF rect = new RectF(left, top, left + width0, top + height0);

        float radius = height0 * 0.22f;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(54, 0, 0, 0));
        // A copy shifted down by 10% of the height, drawn first so the pill covers all but a
        // sliver along its lower edge.
        RectF shadowRect = new RectF(rect);
        shadowRect.offset(0.0f, height0 * 0.1f);
        canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(156, 20, 24, 32));
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        Paint.FontMetrics fm = scorePaint.getFontMetrics();
        // ascent is negative, so this centres the glyph box on the rect: an ascent of -40 and a
        // descent of 10 put the baseline 15 below the centre.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) * 0.5f;
        canvas.drawText(scoreText, rect.centerX(), baseline, scorePaint);
        return rect;
    }

    /**
     * Draws a dark board with four tabs on its top edge and two groups of white digit tiles, red
     * for home and blue for away, then lays voice chips out below it. Returns the union of board
     * and chips, only the chips when there is no team, or null when nothing was drawn.
     */
    @Nullable
    public static RectF drawSimpleScoreboard(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, float offsetY, @Nullable RectF safeFrame) {
        // Voice and highlight entries become chips, the first two others are the teams
        List<Entry> teams = new ArrayList<>();
        List<Entry> highlights = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry == null) {
                continue;
            }
            if (isVoiceEntry(entry)) {
                highlights.add(entry);
                continue;
            }
            // Non-voice entries after the second are dropped.
            if (teams.size() < 2) {
                teams.add(entry);
            }
        }
        boolean landscape = width >= height;
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.026f, 14.0f, 28.0f);
        RectF safe = clipToViewport(safeFrame, width, height);
        float maxWidth = safe != null ? Math.max(1.0f, safe.width()) : (float) width - margin * 2.0f;
        StyleSpec spec = getStyleSpec(Style.SIMPLE, landscape);
        // Height comes from the SIMPLE spec: landscape with a 1080 smaller side gives 1080 × 0.116
        // ≈ 125.3, clamped to 124.8.
        float boardHeight = clampFloat(minDim * spec.cellScale, spec.minSize, spec.maxSize);
        // Width is 30.4% (landscape) or 56% (portrait) of the viewport, but at least 4.9 or 4.4
        // heights and never above maxWidth. At landscape 1920, 583.7 is raised to 611.5.
        float boardWidth = clampFloat(width * (landscape ? 0.38f : 0.7f) * SCALE_FACTOR,
                Math.min(maxWidth, (landscape ? 4.9f : 4.4f) * boardHeight), maxWidth);
        float left = computeCenteredX(width, boardWidth, margin, safe);
        float top = computeVerticalOffset(height, boardHeight, offsetY, landscape, safe);
        RectF board = new RectF(left, top, left + boardWidth, top + boardHeight);
        float corner = boardHeight * 0.14f;
        RectF bounds;
        // The board is drawn only when there is a team. Its rect is still built either way,
        // because the chips use it as their anchor.
        if (!teams.isEmpty()) {
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(Color.argb(70, 0, 0, 0));
            RectF shadowRect = new RectF(board);
            shadowRect.offset(0.0f, boardHeight * 0.075f);
            canvas.drawRoundRect(shadowRect, corner, corner, shadowPaint);

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.argb(238, 30, 16, 14));
            canvas.drawRoundRect(board, corner, corner, bgPaint);

            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(Math.max(1.2f, boardHeight * 0.014f));
            strokePaint.setColor(Color.argb(96, 255, 255, 255));
            canvas.drawRoundRect(board, corner, corner, strokePaint);

            Paint tabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tabPaint.setColor(Color.argb(238, 30, 16, 14));
            float tabSize = boardHeight * 0.22f;
            float tabRadius = tabSize * 0.42f;
            // Tab centres sit at 14, 38, 62 and 86 percent of the width. Each tab rises 0.66 tab
            // sizes above the top edge and reaches 0.55 into it.
            for (int i = 0; i < 4; i++) {
                float tabX = board.left + (i * 0.24f + 0.14f) * boardWidth;
                float half = tabSize / 2.0f;
                canvas.drawRoundRect(new RectF(tabX - half, board.top - tabSize * 0.66f, tabX + half,
                        board.top + tabSize * 0.55f), tabRadius, tabRadius, tabPaint);
            }
            // Tiles span from 20% of the height down to one corner radius above the bottom. The
            // two groups share the width left after side padding and the centre gap: a board 611.5
            // wide and 124.8 high gives (611.5 - 79.9 - 37.4) / 2 ≈ 247 per group.
            float digitTop = board.top + boardHeight * 0.2f;
            float digitBottom = board.bottom - corner;
            float digitGap = boardHeight * 0.08f;
            float centerGap = boardHeight * 0.3f;
            float sidePadding = boardHeight * 0.32f;
            float groupWidth = (boardWidth - sidePadding * 2.0f - centerGap) / 2.0f;
            float groupLeft = board.left + sidePadding;
            String homeScore = normalizeScore(teams.get(0).score);
            // With only one team, the away group shows "0", which drawDigitTiles pads to "00".
            String awayScore = normalizeScore(teams.size() > 1 ? teams.get(1).score : "0");
            drawDigitTiles(canvas, groupLeft, digitTop, groupWidth, digitBottom, digitGap, homeScore, Color.parseColor("#F1061B"), boardHeight);
            drawDigitTiles(canvas, groupLeft + groupWidth + centerGap, digitTop, groupWidth, digitBottom, digitGap, awayScore, Color.parseColor("#12A7E0"), boardHeight);
            bounds = new RectF(board);
        } else {
            bounds = null;
        }
        // Chips go below the board when a team exists. Otherwise they are placed on their own by
        // computeVerticalOffset.
        RectF chips = drawHighlightChips(canvas, width, height, board, boardHeight, highlights, !teams.isEmpty(), offsetY, landscape, safe);
        if (bounds == null) {
            return chips;
        }
        if (chips != null) {
            bounds.union(chips);
        }
        return bounds;
    }

    /**
     * Lays up to 12 voice chips in a centred grid and returns their union, or null for an empty
     * list. Example, landscape 1080 with a 124.8 board: chip height 57.4, gap 9.2, chip width
     * 259.2 and an area of 1864 give 6 columns. Eight chips then make 2 rows, and the second row
     * holds 2 chips centred on their own.
     */
    @Nullable
    public static RectF drawHighlightChips(@NonNull Canvas canvas, int width, int height, @NonNull RectF anchor, float boardHeight,
                                           @NonNull List<Entry> entries, boolean belowBoard, float offsetY, boolean landscape,
                                           @Nullable RectF safeFrame) {
        if (entries.isEmpty()) {
            return null;
        }
        RectF bounds = null;
        int count = Math.min(entries.size(), 12);
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.026f, 14.0f, 28.0f);
        float chipHeight = clampFloat(boardHeight * 0.46f, 50.0f, 72.0f);
        float gap = clampFloat(chipHeight * 0.16f, 8.0f, 12.0f);
        float chipWidth = clampFloat(minDim * (landscape ? 0.24f : 0.42f), chipHeight * 3.1f, chipHeight * 4.9f);
        // The area is never narrower than 2.6 chip heights, so at least one column always fits.
        float areaWidth = Math.max(chipHeight * 2.6f, safeFrame != null ? safeFrame.width() : width - margin * 2.0f);
        int columns = Math.max(1, Math.min(count, Math.max(1, (int) Math.floor((areaWidth + gap) / (chipWidth + gap)))));
        float columnCount = columns;
        int rows = (int) Math.ceil(count / columnCount);
        // Cells shrink below chipWidth only when the chosen number of columns would not otherwise
        // fit the area.
        float cellWidth = Math.min(chipWidth, (areaWidth - Math.max(0, columns - 1) * gap) / columnCount);
        float blockHeight = rows * chipHeight + Math.max(0, rows - 1) * gap;
        float blockTop;
        if (belowBoard) {
            blockTop = anchor.bottom + gap;
        } else {
            blockTop = computeVerticalOffset(height, blockHeight, offsetY, landscape, safeFrame);
        }
        // If the block would run past the bottom, less one gap, it first moves above the anchor.
        // If it still overflows, it is pinned with its bottom one gap above the edge, though never
        // closer than one gap to the top.
        float limit = height - gap;
        if (blockTop + blockHeight > limit) {
            blockTop = Math.max(gap, anchor.top - blockHeight - gap);
        }
        if (blockTop + blockHeight > limit) {
            blockTop = Math.max(gap, limit - blockHeight);
        }
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            // Each row is centred on its own width, so a short last row stays centred rather than
            // left-aligned.
            int rowCount = Math.min(columns, count - row * columns);
            float rowWidth = rowCount * cellWidth + Math.max(0, rowCount - 1) * gap;
            float chipLeft = (safeFrame != null ? safeFrame.left + (safeFrame.width() - rowWidth) / 2.0f : (width - rowWidth) / 2.0f)
                    + column * (cellWidth + gap);
            float chipTop = row * (chipHeight + gap) + blockTop;
            RectF chip = new RectF(chipLeft, chipTop, chipLeft + cellWidth, chipTop + chipHeight);
            drawHighlightChip(canvas, chip, entries.get(i), chipHeight);
            if (bounds == null) {
                bounds = new RectF(chip);
            } else {
                bounds.union(chip);
            }
        }
        return bounds;
    }

    /**
     * Draws one pill: a shadow, a dark fill, a circular avatar on the left in the default spec's
     * colours, the name in white held to 42% of the width, and "+score" in yellow at the right.
     */
    public static void drawHighlightChip(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Entry entry, float chipHeight) {
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(70, 0, 0, 0));
        RectF shadowRect = new RectF(rect);
        shadowRect.offset(0.0f, chipHeight * 0.08f);
        float radius = chipHeight / 2.0f;
        canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(232, 18, 22, 30));
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        // The avatar is 76% of the chip height, inset 15% of the height from the left end.
        float avatarSize = chipHeight * 0.76f;
        float avatarLeft = rect.left + chipHeight * 0.15f;
        float half = avatarSize / 2.0f;
        RectF avatarRect = new RectF(avatarLeft, rect.centerY() - half, avatarSize + avatarLeft, rect.centerY() + half);
        drawAvatar(canvas, avatarRect, entry, getStyleSpec(Style.NBA_TV, true));

        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.WHITE);
        namePaint.setFakeBoldText(true);
        namePaint.setTextSize(chipHeight * 0.37f);
        namePaint.setTextAlign(Paint.Align.LEFT);
        String name = ellipsizeText(namePaint, entry.name, rect.width() * 0.42f);
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        float nameY = rect.centerY() - (nameMetrics.ascent + nameMetrics.descent) / 2.0f;
        canvas.drawText(name, avatarRect.right + chipHeight * 0.12f, nameY, namePaint);

        Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.parseColor("#FFD45A"));
        scorePaint.setFakeBoldText(true);
        scorePaint.setTextSize(chipHeight * 0.46f);
        scorePaint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics scoreMetrics = scorePaint.getFontMetrics();
        float scoreY = rect.centerY() - (scoreMetrics.ascent + scoreMetrics.descent) / 2.0f;
        canvas.drawText("+" + normalizeScore(entry.score), rect.right - chipHeight * 0.2f, scoreY, scorePaint);
    }

    /**
     * Draws each character of digits on its own white tile across groupWidth. One character gets a
     * leading zero and more than three keep the last three, so "7" shows 07 and "1234" shows 234.
     * An empty string draws nothing. A groupWidth of 200 with two digits and gap 10 gives tiles 95
     * wide.
     */
    public static void drawDigitTiles(@NonNull Canvas canvas, float left, float top, float groupWidth, float bottom, float gap,
                                      @NonNull String digits, int digitColor, float boardHeight) {
        Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tilePaint.setColor(Color.WHITE);
        Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitPaint.setColor(digitColor);
        digitPaint.setFakeBoldText(true);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(boardHeight * 0.68f);
        String text = digits;
        if (text.length() == 1) {
            text = "0" + text;
        }
        if (text.length() > 3) {
            text = text.substring(text.length() - 3);
        }
        float tileWidth = (groupWidth - Math.max(0, text.length() - 1) * gap) / Math.max(1, text.length());
        float x = left;
        for (int i = 0; i < text.length(); i++) {
            RectF tile = new RectF(x, top, x + tileWidth, bottom);
            float radius = boardHeight * 0.025f;
            canvas.drawRoundRect(tile, radius, radius, tilePaint);
            Paint.FontMetrics metrics = digitPaint.getFontMetrics();
            float textY = tile.centerY() - (metrics.ascent + metrics.descent) / 2.0f;
            canvas.drawText(text.substring(i, i + 1), tile.centerX(), textY, digitPaint);
            x += tileWidth + gap;
        }
    }

    /**
     * Draws a dark rounded label with the round number, centred above the anchor. Nothing is drawn
     * for a null or zero-width anchor, or for a round of zero or less. The text size is 22% of the
     * anchor height within 20..42, and the badge top never goes above 4.
     */
    public static void drawRoundBadge(@NonNull Canvas canvas, @Nullable RectF anchor, int round) {
        if (anchor == null || round <= 0 || anchor.width() <= 0.0f) {
            return;
        }
        String text = "\u56de\u5408+" + round;
        float anchorHeight = Math.max(1.0f, anchor.height());
        float textSize = clampFloat(anchorHeight * 0.22f, 20.0f, 42.0f);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float badgeHeight = textSize * 1.55f;
        float badgeWidth = textPaint.measureText(text) + textSize * 0.72f * 2.0f;
        float gap = Math.max(5.0f, anchorHeight * 0.07f);
        float top = Math.max(4.0f, anchor.top - gap - badgeHeight);
        float half = badgeWidth * 0.5f;
        RectF badge = new RectF(anchor.centerX() - half, top, anchor.centerX() + half, top + badgeHeight);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(205, 20, 24, 31));
        float radius = badgeHeight * 0.28f;
        canvas.drawRoundRect(badge, radius, radius, bgPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textY = badge.centerY() - (metrics.ascent + metrics.descent) * 0.5f;
        canvas.drawText(text, badge.centerX(), textY, textPaint);
    }


    /**
     * Routes on the active style. NONE, an empty list or a non-positive size draw nothing and
     * return null. BASIC, DUEL, SIMPLE, NBA_TV and TV_BATTLE have their own layouts, and every
     * other style, which leaves ESPN and MINIMAL, uses the generic split layout below. Only DUEL
     * uses extraOffset.
     */
    @Nullable
    public static RectF drawScoreboardByStyle(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, @NonNull String title, float offsetY, @Nullable RectF safeFrame, float extraOffset) {
        if (getActiveStyle() == Style.NONE || entries.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        if (getActiveStyle() == Style.BASIC) {
            return drawBasicScoreboard(canvas, width, height, entries, offsetY, safeFrame);
        }
        if (getActiveStyle() == Style.DUEL) {
            return drawDuelLayout(canvas, width, height, entries, offsetY, safeFrame, 1.0f, extraOffset);
        }
        if (getActiveStyle() == Style.SIMPLE) {
            return drawSimpleScoreboard(canvas, width, height, entries, offsetY, safeFrame);
        }
        if (getActiveStyle() == Style.NBA_TV) {
            return drawNbaTvScoreboard(canvas, width, height, entries, title, offsetY, safeFrame);
        }
        if (getActiveStyle() == Style.TV_BATTLE) {
            return drawTvBattleScoreboard(canvas, width, height, entries, title, offsetY, safeFrame);
        }
        // Generic layout: the entries split into a left and a right row of player cells around a
        // centre panel showing title, all on a card one base unit high. Voice entries are not
        // filtered out here.
        boolean landscape = width >= height;
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        StyleSpec style = getStyleSpec(getActiveStyle(), landscape);
        // Every size below is a spec multiple of this unit.
        float baseUnit = computeBaseUnit(width, height);
        float corner = style.cornerRadius * baseUnit;
        float padding = style.padding * baseUnit;
        float gap = style.gap * baseUnit;
        float spacing = style.spacing * baseUnit;
        float avatarSize = style.itemPadding * baseUnit;
        float scoreTextSize = style.scoreTextSize * baseUnit;
        float nameTextSize = style.nameTextSize * baseUnit;
        float subTextSize = style.subTextSize * baseUnit;
        float accentHeight = style.accentHeight * baseUnit;
        float margin = clampFloat(minDim * 0.024f, 12.0f, 26.0f);

        Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(style.scoreColor);
        scorePaint.setTextSize(scoreTextSize);
        scorePaint.setFakeBoldText(true);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setShadowLayer(baseUnit * 0.07f, 0.0f, baseUnit * 0.03f, Color.argb(140, 0, 0, 0));

        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(style.nameColor);
        namePaint.setTextSize(nameTextSize);
        namePaint.setFakeBoldText(!style.lightNames);
        namePaint.setTextAlign(Paint.Align.CENTER);

        Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subPaint.setColor(style.subColor);
        subPaint.setTextSize(subTextSize);
        subPaint.setFakeBoldText(true);
        subPaint.setTextAlign(Paint.Align.CENTER);

        List<Entry> left = new ArrayList<>();
        List<Entry> right = new ArrayList<>();
        splitEntries(entries, left, right);

        // Cells are at least 1.48 units wide, or wider if a sample score and name plus gaps need
        // more, so short names do not narrow them.
        float cellWidth = Math.max(baseUnit * 1.48f, Math.max(scorePaint.measureText("88/88"), namePaint.measureText("PLAYER")) + gap * 2.3f);
        float subWidth = Math.max(baseUnit * 1.9f, subPaint.measureText(title) + gap * 2.35f);
        float divider = Math.max(1.8f, baseUnit * 0.022f);
        // Card width is padding, the left cells with spacing, a gap, the centre panel, a gap, the
        // right cells with spacing, then padding. Five entries split into 2 on the left and 3 on
        // the right.
        float totalWidth = left.size() * cellWidth + padding + Math.max(0, left.size() - 1) * spacing + gap + subWidth + gap
                + right.size() * cellWidth + Math.max(0, right.size() - 1) * spacing + padding;

        RectF safe = clipToViewport(safeFrame, width, height);
        float maxWidth = safe != null ? Math.max(1.0f, safe.width()) : (float) width - margin * 2.0f;
        // When the card is too wide for the space, every length and text size scales by maxWidth /
        // totalWidth. Cells and panel are then re-measured with slightly smaller minimums, and
        // cardWidth is rebuilt from those parts.
        if (totalWidth > maxWidth) {
            float layoutScale = maxWidth / totalWidth;
            baseUnit *= layoutScale;
            corner *= layoutScale;
            gap *= layoutScale;
            spacing *= layoutScale;
            avatarSize *= layoutScale;
            accentHeight *= layoutScale;
            scorePaint.setTextSize(scoreTextSize * layoutScale);
            namePaint.setTextSize(nameTextSize * layoutScale);
            subPaint.setTextSize(subTextSize * layoutScale);
            scorePaint.setShadowLayer(baseUnit * 0.07f, 0.0f, baseUnit * 0.03f, Color.argb(140, 0, 0, 0));
            cellWidth = Math.max(baseUnit * 1.42f, Math.max(scorePaint.measureText("88/88"), namePaint.measureText("PLAYER")) + gap * 2.2f);
            subWidth = Math.max(baseUnit * 1.82f, subPaint.measureText(title) + gap * 2.25f);
            padding *= layoutScale;
            divider *= layoutScale;
        }

        float cardWidth = left.size() * cellWidth + padding + Math.max(0, left.size() - 1) * spacing + gap + subWidth + gap
                + right.size() * cellWidth + Math.max(0, right.size() - 1) * spacing + padding;
        // Card height is the base unit, already scaled if the width forced it.
        float cardHeight = baseUnit;
        float left0 = computeCenteredX(width, cardWidth, margin, safe);
        float top = computeVerticalOffset(height, cardHeight, offsetY, landscape, safe);
        float right0 = cardWidth + left0;
        float bottom = top + cardHeight;
        RectF rect = new RectF(left0, top, right0, bottom);

        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cardPaint.setColor(style.cardColor);
        canvas.drawRoundRect(rect, corner, corner, cardPaint);

        // With showTimer, an accent strip of accentHeight runs across the top. Except for ESPN,
        // its lower half is repainted with square corners in accentLineColor.
        if (style.showTimer && accentHeight > 0.0f) {
            Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            accentPaint.setColor(style.accentColor);
            RectF accentRect = new RectF(rect.left, rect.top, rect.right, rect.top + accentHeight);
            canvas.drawRoundRect(accentRect, corner, corner, accentPaint);
            if (getActiveStyle() != Style.ESPN) {
                RectF fillRect = new RectF(accentRect.left, accentRect.centerY(), accentRect.right, accentRect.bottom);
                accentPaint.setColor(style.accentLineColor);
                canvas.drawRect(fillRect, accentPaint);
            }
        }

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1.0f, baseUnit * 0.016f));
        strokePaint.setColor(style.cardStrokeColor);
        canvas.drawRoundRect(rect, corner, corner, strokePaint);

        // Regions run left to right: the left cells, then after one gap the centre panel (inset
        // 0.11 units vertically), then the right cells after another gap.
        float leftCellsWidth = left.size() * cellWidth + Math.max(0, left.size() - 1) * spacing;
        float leftRegionLeft = left0 + padding;
        float subLeft = leftCellsWidth + leftRegionLeft + gap;
        float subRight = subLeft + subWidth;

        float subInset = baseUnit * 0.11f;
        RectF leftRect = new RectF(leftRegionLeft, top, subLeft - gap, bottom);
        RectF subRect = new RectF(subLeft, top + subInset, subRight, bottom - subInset);
        RectF rightRect = new RectF(subRight + gap, top, right0 - padding, bottom);

        // When the left side has no entries its region has zero width, and drawHighlightBand skips
        // it.
        drawHighlightBand(canvas, leftRect, baseUnit, style);
        drawHighlightBand(canvas, rightRect, baseUnit, style);
        drawPanelBackground(canvas, subRect, baseUnit, style);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(style.dividerColor);
        linePaint.setStrokeWidth(divider);
        float lineOffset = gap * 0.52f;
        float lineInset = baseUnit * 0.18f;
        float lineTop = top + lineInset;
        float lineBottom = bottom - lineInset;
        // The divider lines sit halfway into the gaps on either side of the panel.
        canvas.drawLine(subRect.left - lineOffset, lineTop, subRect.left - lineOffset, lineBottom, linePaint);
        canvas.drawLine(subRect.right + lineOffset, lineTop, subRect.right + lineOffset, lineBottom, linePaint);

        drawClockLabel(canvas, subRect, title, subPaint, baseUnit, style);
        // Left entries are pushed against the panel (rightAligned) and right entries start from
        // it, so both teams hug the centre.
        drawPlayerList(canvas, left, leftRect, cellWidth, spacing, avatarSize, scorePaint, namePaint, true, linePaint, baseUnit, style);
        drawPlayerList(canvas, right, rightRect, cellWidth, spacing, avatarSize, scorePaint, namePaint, false, linePaint, baseUnit, style);
        return rect;
    }

    /**
     * Duel layout at double text scale, with no safeFrame and no extra lift.
     */
    @Nullable
    public static RectF drawDuelScoreboard(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, float offsetY) {
        return drawDuelLayout(canvas, width, height, entries, offsetY, null, 2.0f, 0.0f);
    }

    /**
     * Draws a two-player caption card: the names with VS between them, the scores below, and an
     * optional note. Players are the non-null, non-voice entries. More than two players, or a
     * landscape pair whose first kind DuelPlayerScoreboard.isPlayerKey accepts, switches to
     * drawRosterGrid. styleScale is clamped to 1..2 and multiplies every text size.
     */
    @Nullable
    public static RectF drawDuelLayout(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, float offsetY, @Nullable RectF safeFrame, float styleScale, float extraOffset) {
        List<Entry> players = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry != null && !isVoiceEntry(entry)) {
                players.add(entry);
            }
        }
        boolean groupMode = players.size() > 2
                || (width >= height && players.size() >= 2 && DuelPlayerScoreboard.isPlayerKey(players.get(0).kind));
        if (players.size() > 2 || groupMode) {
            return drawRosterGrid(canvas, width, height, players, offsetY, safeFrame, styleScale, extraOffset);
        }
        // This scan picks the same first two players gathered above.
        Entry home = null;
        Entry away = null;
        for (Entry entry : entries) {
            if (entry == null || isVoiceEntry(entry)) {
                continue;
            }
            if (home == null) {
                home = entry;
            } else {
                away = entry;
                break;
            }
        }
        if (home == null) {
            return null;
        }
        // A lone player gets a placeholder opponent scoring 0 that copies the home note and
        // highlight flag.
        if (away == null) {
            away = new Entry("away", "\u5bf9\u624b", "0", "", home.note, null, null, home.highlighted);
        }
        boolean landscape = width >= height;
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.03f, 12.0f, 32.0f);
        RectF safe = clipToViewport(safeFrame, width, height);
        float availableWidth = safe != null ? Math.max(1.0f, safe.width()) : width - margin * 2.0f;
        float cardWidth = Math.min(availableWidth, Math.max(minDim * 0.62f, width * (landscape ? 0.58f : 0.86f)));
        float safeStyleScale = clampFloat(styleScale, 1.0f, 2.0f);
        // Portrait 1080×1920 at scale 1 gives caption 58.3, score 71.3, inner gap 11.7 and a card
        // height of about 66.5 + 11.7 + 82.7 = 160.9.
        float captionTextSize = clampFloat(minDim * (landscape ? 0.052f : 0.054f), 16.0f, 68.0f) * safeStyleScale;
        float scoreTextSize = clampFloat(minDim * (landscape ? 0.064f : 0.066f), 19.0f, 82.0f) * safeStyleScale;
        float noteTextSize = scoreTextSize * 0.72f;
        float innerGap = captionTextSize * 0.2f;
        float cardHeight = captionTextSize * 1.14f + innerGap + scoreTextSize * 1.16f;
        float left0 = computeCenteredX(width, cardWidth, margin, safe);
        float top;
        // In portrait, with no style override or with top anchoring requested, the card sits at
        // 11.5% of the height clamped to 18–34% of the smaller side, less extraOffset, and is held
        // between margin and the bottom margin; 1920 high gives 220.8 before the lift. Otherwise
        // it is bottom-anchored, with landscape forced true.
        if (!landscape && (styleOverride.get() == null || Boolean.TRUE.equals(flagOverride.get()))) {
            top = Math.max(margin, Math.min(
                    clampFloat(height * 0.115f, minDim * 0.18f, minDim * 0.34f) - Math.max(0.0f, extraOffset),
                    Math.max(margin, height - cardHeight - margin)));
        } else {
            top = computeVerticalOffset(height, cardHeight, offsetY, true, safe);
        }
        RectF rect = new RectF(left0, top, left0 + cardWidth, top + cardHeight);
        Paint captionPaint = createScorePaint(captionTextSize, BOLD_TYPEFACE);
        Paint scorePaint = createScorePaint(scoreTextSize, BOLD_TYPEFACE);
        Paint notePaint = createScorePaint(noteTextSize, BOLD_TYPEFACE);
        // Each side gets a band 39% of the card width. Names and scores are centred on the middle
        // of those bands.
        float sideWidth = cardWidth * 0.39f;
        float homeLeft = rect.left + sideWidth * 0.5f;
        float awayRight = rect.right - sideWidth * 0.5f;
        float captionBaseline = rect.top + captionTextSize;
        float badgeSize = captionTextSize * 0.52f;
        float reservedRight = badgeSize * 1.25f;
        float sideSafePadding = captionTextSize * 0.16f;
        float homeMax = sideWidth - sideSafePadding - (home.highlighted ? reservedRight : 0.0f);
        float awayMax = sideWidth - sideSafePadding - (away.highlighted ? reservedRight : 0.0f);
        // Both names shrink the same paint in turn. The away name is measured at the size the home
        // name left, so both end at the smaller size, and never below 60% of the start;
        // ellipsizing handles whatever still overflows.
        shrinkTextSize(captionPaint, home.name, homeMax, captionTextSize * 0.6f);
        shrinkTextSize(captionPaint, away.name, awayMax, captionTextSize * 0.6f);
        homeMax = Math.max(1.0f, homeMax);
        awayMax = Math.max(1.0f, awayMax);
        String homeText = ellipsizeText(captionPaint, home.name, homeMax);
        String awayText = ellipsizeText(captionPaint, away.name, awayMax);
        drawShadowedText(canvas, homeText, homeLeft, captionBaseline, captionPaint);
        drawShadowedText(canvas, "VS", rect.centerX(), captionBaseline, captionPaint);
        drawShadowedText(canvas, awayText, awayRight, captionBaseline, captionPaint);
        if (home.highlighted) {
            drawFoulBadge(canvas, home, homeText, homeLeft, captionBaseline, captionPaint, badgeSize);
        }
        if (away.highlighted) {
            drawFoulBadge(canvas, away, awayText, awayRight, captionBaseline, captionPaint, badgeSize);
        }
        // Scores sit one inner gap plus one score height below the caption baseline.
        float scoreBaseline = captionBaseline + innerGap + scoreTextSize;
        drawShadowedText(canvas, normalizeScore(home.score), homeLeft, scoreBaseline, scorePaint);
        drawShadowedText(canvas, normalizeScore(away.score), awayRight, scoreBaseline, scorePaint);
        // The home note wins; the away note shows only when home has none.
        String note = TextUtils.isEmpty(home.note) ? away.note : home.note;
        if (!TextUtils.isEmpty(note)) {
            String text = "(" + note + ")";
            shrinkTextSize(notePaint, text, cardWidth * 0.28f, Math.max(12.0f, noteTextSize * 0.68f));
            drawShadowedText(canvas, text, rect.centerX(), scoreBaseline, notePaint);
        }
        return rect;
    }

    /**
     * Lays players out in a centred grid of name-over-score cells, with VS marks between
     * neighbours and an optional pair line, and returns the grid bounds. It reads entries.get(0),
     * so the list must be non-empty; drawDuelLayout calls it only with two or more players.
     */
    @Nullable
    public static RectF drawRosterGrid(Canvas canvas, int width, int height, List<Entry> entries, float offsetY, RectF safeFrame, float styleScale, float extraOffset) {
        boolean landscape = width >= height;
        float minDim = Math.min(width, height);
        float margin = clampFloat(minDim * 0.03f, 12.0f, 32.0f);
        RectF safe = clipToViewport(safeFrame, width, height);
        float availableWidth = safe == null ? width - margin * 2.0f : safe.width();
        float safeStyleScale = clampFloat(styleScale, 1.0f, 2.0f);
        // Landscape fits as many columns as 12% of the smaller side (times scale) allows, at least
        // 2 and at most the count; portrait caps at 4. At 1920×1080 and scale 1, 1856 / 129.6
        // gives 14, so 5 players get 5 columns.
        int maxColumns = landscape
                ? Math.min(entries.size(), Math.max(2, (int) (availableWidth / (0.12f * minDim * safeStyleScale))))
                : Math.min(4, entries.size());
        // A group roster, decided by DuelPlayerScoreboard.isGroupKey on the first kind, uses wider
        // cells. It widens further so the longest name plus one text size fills 78% of a column.
        boolean group = DuelPlayerScoreboard.isGroupKey(entries.get(0).kind);
        float width0 = landscape
                ? (group ? 0.36f : 0.22f) * minDim * maxColumns * safeStyleScale
                : width * 0.94f;
        if (group) {
            Paint nameMeasurePaint = createScorePaint(safeStyleScale * (minDim * 0.032f), BOLD_TYPEFACE);
            float longestName = 0.0f;
            for (Entry entry : entries) {
                longestName = Math.max(longestName, nameMeasurePaint.measureText(entry.name));
            }
            width0 = Math.max(width0, maxColumns * (longestName + nameMeasurePaint.getTextSize()) / 0.78f);
        }
        float cardWidth = Math.min(availableWidth, width0);
        int columns = maxColumns;
        int rows = (entries.size() + columns - 1) / columns;
        boolean hasPair = !TextUtils.isEmpty(entries.get(0).note);
        float maxHeight = safe == null ? height * 0.4f : safe.height();
        float targetRowHeight = minDim * 0.17f * clampFloat(styleScale, 1.0f, 2.0f);
        // Rows aim for 17% of the smaller side times scale, but all rows plus the pair line must
        // fit 40% of the height or the safeFrame. Example: 5 entries in 4 portrait columns make 2
        // rows; with height 1920 and a note, min(183.6, 768 / 2.3 ≈ 333.9) keeps 183.6.
        float rowHeight = Math.min(targetRowHeight, maxHeight / ((hasPair ? 0.3f : 0.0f) + rows));
        float pairHeight = hasPair ? rowHeight * 0.3f : 0.0f;
        float cardHeight = rows * rowHeight + pairHeight;
        float left = computeCenteredX(width, cardWidth, margin, safe);
        float top;
        // Same portrait rule as the duel card, without the lower clamp against the smaller side.
        if (!landscape && (styleOverride.get() == null || Boolean.TRUE.equals(flagOverride.get()))) {
            top = Math.max(margin, Math.min(height * 0.115f - Math.max(0.0f, extraOffset), height - cardHeight - margin));
        } else {
            top = computeVerticalOffset(height, cardHeight, offsetY, true, safe);
        }
        float right = left + cardWidth;
        RectF grid = new RectF(left, top, right, top + cardHeight);
        float columnWidth = cardWidth / columns;
        if (landscape && !group) {
            // Keep rows no taller than the column width allows
            rowHeight = Math.min(rowHeight, columnWidth * 0.78f);
            pairHeight = hasPair ? rowHeight * 0.3f : 0.0f;
            float fittedHeight = rows * rowHeight + pairHeight;
            // The grid is placed again with the fitted height, so it stays anchored to the bottom
            // after the rows shrink.
            top = computeVerticalOffset(height, fittedHeight, offsetY, true, safe);
            grid.set(left, top, right, top + fittedHeight);
        }
        // Name size is capped both by row height and by column width.
        float nameTextSize = Math.min(rowHeight * 0.36f, columnWidth * (landscape ? 0.28f : 0.21f));
        float scoreTextSize = rowHeight * 0.44f;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int row = i / columns;
            int column = i % columns;
            int rowCount = Math.min(columns, entries.size() - row * columns);
            // A short last row is centred within the card width.
            float rowLeft = left + (cardWidth - rowCount * columnWidth) * 0.5f;
            float centerX = rowLeft + (column + 0.5f) * columnWidth;
            float rowTop = top + row * rowHeight;
            Paint nameFitPaint = createScorePaint(nameTextSize, BOLD_TYPEFACE);
            float badgeSize = nameTextSize * 0.52f;
            float reservedRight = entry.highlighted ? badgeSize * 1.4f : 0.0f;
            float maxNameWidth = columnWidth * 0.78f - reservedRight;
            // Group names may shrink to 20% of the start size, others to 60%, before ellipsizing
            // takes over.
            shrinkTextSize(nameFitPaint, entry.name, maxNameWidth, nameTextSize * (group ? 0.2f : 0.6f));
            String displayName = ellipsizeText(nameFitPaint, entry.name, maxNameWidth);
            float nameBaseline = rowTop + rowHeight * 0.38f;
            drawShadowedText(canvas, displayName, centerX, nameBaseline, nameFitPaint);
            // Recolours the tag prefix in place: the centred name's left edge plus half the tag
            // width gives the tag centre. Kinds ending in "group:1" get orange and others blue. If
            // ellipsizing or upper-casing changed how the name begins, the tag is left alone.
            if (!TextUtils.isEmpty(entry.tag) && displayName.startsWith(entry.tag)) {
                float nameCenterOffset = nameFitPaint.measureText(displayName) * 0.5f;
                float tagWidth = nameFitPaint.measureText(entry.tag);
                float tagX = centerX - nameCenterOffset + tagWidth * 0.5f;
                int color = entry.kind.endsWith("group:1") ? Color.rgb(255, 169, 68) : Color.rgb(100, 181, 255);
                drawStrokedText(canvas, entry.tag, tagX, nameBaseline, nameFitPaint, color);
            }
            if (entry.highlighted) {
                drawFoulBadge(canvas, entry, displayName, centerX, nameBaseline, nameFitPaint, badgeSize);
            }

            Paint valueFitPaint = createScorePaint(scoreTextSize, BOLD_TYPEFACE);
            String scoreText = normalizeScore(entry.score);
            shrinkTextSize(valueFitPaint, scoreText, columnWidth * 0.75f, scoreTextSize * 0.5f);
            drawShadowedText(canvas, scoreText, centerX, rowTop + rowHeight * 0.88f, valueFitPaint);
            // VS is drawn only on the boundary with the next cell in the same row.
            if (column < rowCount - 1) {
                float boundaryX = rowLeft + (column + 1) * columnWidth;
                drawShadowedText(canvas, "VS", boundaryX, nameBaseline,
                        createScorePaint(nameTextSize * 0.55f, BOLD_TYPEFACE));
            }
        }
        // The pair text is the first entry's note, shrunk to 90% of the card width and drawn just
        // above the grid bottom.
        if (hasPair) {
            Paint pairPaint = createScorePaint(pairHeight * 0.75f, BOLD_TYPEFACE);
            String pairText = entries.get(0).note;
            shrinkTextSize(pairPaint, pairText, cardWidth * 0.9f, pairHeight * 0.45f);
            drawShadowedText(canvas, pairText, grid.centerX(), grid.bottom - pairHeight * 0.15f, pairPaint);
        }
        return grid;
    }

    /**
     * Draws one player cell of the generic layout. A rounded column starts 0.92 units down, with
     * an avatar circle one unit wide overlapping its top, the score in the middle and the name and
     * subtitle near the bottom. baseUnit here is the spec's itemPadding multiple passed through
     * drawPlayerList, not the card unit. The score prints as stored, "0" when empty.
     */
    public static void drawPlayerColumn(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Entry entry, float baseUnit, @NonNull Paint scorePaint, @NonNull Paint namePaint, @NonNull StyleSpec style) {
        Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setColor(style.columnColor);
        RectF columnRect = new RectF(rect.left + baseUnit * 0.12f, rect.top + baseUnit * 0.92f, rect.right - baseUnit * 0.12f, rect.bottom - baseUnit * 0.08f);
        float columnRadius = baseUnit * 0.26f;
        canvas.drawRoundRect(columnRect, columnRadius, columnRadius, columnPaint);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1.0f, baseUnit * 0.034f));
        strokePaint.setColor(style.columnStrokeColor);
        canvas.drawRoundRect(columnRect, columnRadius, columnRadius, strokePaint);

        // Styles other than ESPN add an accent cap to the column, with a rounded top and square
        // lower corners.
        if (getActiveStyle() != Style.ESPN) {
            float accentHeight = Math.max(baseUnit * 0.14f, columnRect.height() * 0.11f);
            RectF accentRect = new RectF(columnRect.left, columnRect.top, columnRect.right, columnRect.top + accentHeight);
            Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            accentPaint.setColor(style.accentLineColor);
            canvas.drawRoundRect(accentRect, baseUnit * 0.22f, baseUnit * 0.22f, accentPaint);
            canvas.drawRect(accentRect.left, accentRect.centerY(), accentRect.right, accentRect.bottom, accentPaint);
        }

        float avatarSize = baseUnit;
        float avatarLeft = columnRect.centerX() - avatarSize / 2.0f;
        RectF avatarRect = new RectF(avatarLeft, rect.top + baseUnit * 0.02f, avatarLeft + avatarSize, rect.top + baseUnit * 1.02f);
        drawAvatar(canvas, avatarRect, entry, style);

        Paint.FontMetrics scoreMetrics = scorePaint.getFontMetrics();
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        String safeName = ellipsizeText(namePaint, entry.name, columnRect.width() - baseUnit * 0.28f);
        // ESPN and MINIMAL left-align the name and subtitle; other styles centre them.
        if (getActiveStyle() == Style.ESPN || getActiveStyle() == Style.MINIMAL) {
            float textLeft = columnRect.left + baseUnit * 0.16f;
            float bottomY = columnRect.bottom - baseUnit * 0.08f - nameMetrics.descent;
            Paint nameRight = new Paint(namePaint);
            nameRight.setTextAlign(Paint.Align.LEFT);
            float scoreY = columnRect.centerY() + columnRect.height() * 0.035f - (scoreMetrics.ascent + scoreMetrics.descent) / 2.0f;
            canvas.drawText(TextUtils.isEmpty(entry.score) ? "0" : entry.score, columnRect.centerX(), scoreY, scorePaint);

            if (!TextUtils.isEmpty(entry.subtitle)) {
                Paint subPaint = new Paint(namePaint);
                subPaint.setTextAlign(Paint.Align.LEFT);
                subPaint.setFakeBoldText(true);
                subPaint.setTextSize(namePaint.getTextSize() * 0.78f);
                // The subtitle uses the name colour at alpha 210, so it reads as secondary text.
                subPaint.setColor(Color.argb(210, Color.red(style.nameColor), Color.green(style.nameColor), Color.blue(style.nameColor)));
                Paint.FontMetrics subMetrics = subPaint.getFontMetrics();
                float subY = bottomY - baseUnit * 0.4f - (subMetrics.descent - nameMetrics.descent) * 0.2f;
                canvas.drawText(ellipsizeText(subPaint, entry.subtitle, columnRect.width() - baseUnit * 0.28f), textLeft, subY, subPaint);
            }
            canvas.drawText(safeName, textLeft, bottomY, nameRight);
        } else {
            float scoreY = columnRect.centerY() - columnRect.height() * 0.06f - (scoreMetrics.ascent + scoreMetrics.descent) / 2.0f;
            canvas.drawText(TextUtils.isEmpty(entry.score) ? "0" : entry.score, columnRect.centerX(), scoreY, scorePaint);
            float bottomY = columnRect.bottom - baseUnit * 0.1f - nameMetrics.descent;
            if (!TextUtils.isEmpty(entry.subtitle)) {
                Paint subPaint = new Paint(namePaint);
                subPaint.setFakeBoldText(true);
                subPaint.setTextSize(namePaint.getTextSize() * 0.76f);
                subPaint.setColor(Color.argb(210, Color.red(style.nameColor), Color.green(style.nameColor), Color.blue(style.nameColor)));
                canvas.drawText(ellipsizeText(subPaint, entry.subtitle, columnRect.width() - baseUnit * 0.28f), columnRect.centerX(), bottomY - baseUnit * 0.42f, subPaint);
            }
            canvas.drawText(safeName, columnRect.centerX(), bottomY, namePaint);
        }
    }

    /**
     * A translucent tint of accentLineColor (alpha 44) behind one team's cells, inset 0.08 units
     * top and bottom. It is skipped for an empty region.
     */
    public static void drawHighlightBand(@NonNull Canvas canvas, @NonNull RectF rect, float baseUnit, @NonNull StyleSpec style) {
        if (rect.width() <= 0.0f) {
            return;
        }
        Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setColor(Color.argb(44, Color.red(style.accentLineColor), Color.green(style.accentLineColor), Color.blue(style.accentLineColor)));
        RectF bandRect = new RectF(rect.left, rect.top + baseUnit * 0.08f, rect.right, rect.bottom - baseUnit * 0.08f);
        float bandRadius = baseUnit * 0.24f;
        canvas.drawRoundRect(bandRect, bandRadius, bandRadius, bandPaint);
    }

    /**
     * Places the cells left to right with spacing between them. rightAligned pushes the whole run
     * against the region's right edge. A divider sits in the middle of each spacing.
     */
    public static void drawPlayerList(@NonNull Canvas canvas, @NonNull List<Entry> entries, @NonNull RectF region, float cellWidth, float spacing, float itemPadding, @NonNull Paint scorePaint, @NonNull Paint namePaint, boolean rightAligned, @NonNull Paint dividerPaint, float baseUnit, @NonNull StyleSpec style) {
        if (entries.isEmpty() || region.width() <= 0.0f) {
            return;
        }
        float totalWidth = entries.size() * cellWidth + Math.max(0, entries.size() - 1) * spacing;
        float startX = rightAligned ? region.right - totalWidth : region.left;
        for (int i = 0; i < entries.size(); i++) {
            float left = startX + i * (cellWidth + spacing);
            RectF columnRect = new RectF(left, region.top, left + cellWidth, region.bottom);
            drawPlayerColumn(canvas, columnRect, entries.get(i), itemPadding, scorePaint, namePaint, style);
            if (i < entries.size() - 1) {
                canvas.drawLine(columnRect.right + spacing / 2.0f, region.top + baseUnit * 0.18f, columnRect.right + spacing / 2.0f, region.bottom - baseUnit * 0.18f, dividerPaint);
            }
        }
    }

    /**
     * When showTimer is on and the style is not ESPN, a small TIME caption sits 0.27 units below
     * the panel top and the title moves 0.08 units down. Otherwise the title is centred.
     */
    public static void drawClockLabel(@NonNull Canvas canvas, @NonNull RectF centerRect, @NonNull String timerText, @NonNull Paint subPaint, float baseUnit, @NonNull StyleSpec style) {
        if (style.showTimer && getActiveStyle() != Style.ESPN) {
            Paint timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            timerPaint.setColor(Color.argb(210, 220, 228, 240));
            timerPaint.setTextAlign(Paint.Align.CENTER);
            timerPaint.setTextSize(baseUnit * 0.14f);
            timerPaint.setFakeBoldText(true);
            Paint.FontMetrics timerMetrics = timerPaint.getFontMetrics();
            float clockY = centerRect.top + baseUnit * 0.27f - (timerMetrics.ascent + timerMetrics.descent) / 2.0f;
            canvas.drawText("TIME", centerRect.centerX(), clockY, timerPaint);
        }

        Paint.FontMetrics metrics = subPaint.getFontMetrics();
        float textY = centerRect.centerY() + ((style.showTimer && getActiveStyle() != Style.ESPN) ? baseUnit * 0.08f : 0.0f) - (metrics.ascent + metrics.descent) / 2.0f;
        canvas.drawText(timerText, centerRect.centerX(), textY, subPaint);
    }

    public static void drawShadowedText(@NonNull Canvas canvas, @NonNull String text, float centerX, float baselineY, @NonNull Paint paint) {
        drawStrokedText(canvas, text, centerX, baselineY, paint, Color.WHITE);
    }

    /**
     * Draws the text twice at the same spot: a black outline of 10.5% of the text size (at least
     * 2.2), then the fill colour on top. It changes the paint's style, stroke width and colour,
     * and leaves it in FILL with fillColor. A paint shared across calls carries that state
     * forward.
     */
    public static void drawStrokedText(Canvas canvas, String text, float centerX, float baselineY, Paint paint, int fillColor) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2.2f, paint.getTextSize() * 0.105f));
        paint.setColor(Color.BLACK);
        canvas.drawText(text, centerX, baselineY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawText(text, centerX, baselineY, paint);
    }

    /**
     * Red pill to the right of a centred name, showing the number taken from the entry's subtitle,
     * or 0 when there is none. The anchor is the name's centre, so half the measured name width
     * reaches its right end. The badge sits 0.8 text sizes above the baseline and widens to fit
     * more digits.
     */
    public static void drawFoulBadge(@NonNull Canvas canvas, @NonNull Entry entry, @NonNull String text, float anchorX, float baseline, @NonNull Paint namePaint, float badgeSize) {
        String foulText = String.valueOf(parseLeadingDigits(entry.subtitle));
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setTypeface(Typeface.DEFAULT_BOLD);
        dotPaint.setTextSize(badgeSize * 0.58f);
        float dotSize = Math.max(badgeSize, dotPaint.measureText(foulText) + badgeSize * 0.42f);
        float centerX = anchorX + namePaint.measureText(text) * 0.5f + dotSize * 0.2f;
        float centerY = baseline - namePaint.getTextSize() * 0.8f;
        RectF rect = new RectF(centerX - dotSize * 0.5f, centerY - badgeSize * 0.5f, centerX + dotSize * 0.5f, centerY + badgeSize * 0.5f);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.rgb(239, 48, 64));
        canvas.drawRoundRect(rect, badgeSize * 0.5f, badgeSize * 0.5f, bgPaint);
        Paint.FontMetrics metrics = dotPaint.getFontMetrics();
        float textY = rect.centerY() - (metrics.ascent + metrics.descent) * 0.5f;
        canvas.drawText(foulText, rect.centerX(), textY, dotPaint);
    }

    /**
     * Fills the centre panel in panelColor and outlines it with panelStrokeColor, both with a
     * radius of 0.22 units.
     */
    public static void drawPanelBackground(@NonNull Canvas canvas, @NonNull RectF panelRect, float baseUnit, @NonNull StyleSpec style) {
        Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelPaint.setColor(style.panelColor);
        float panelRadius = baseUnit * 0.22f;
        canvas.drawRoundRect(panelRect, panelRadius, panelRadius, panelPaint);
        Paint panelStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        panelStroke.setStyle(Paint.Style.STROKE);
        panelStroke.setStrokeWidth(Math.max(1.0f, baseUnit * 0.018f));
        panelStroke.setColor(style.panelStrokeColor);
        canvas.drawRoundRect(panelRect, panelRadius, panelRadius, panelStroke);
    }

    /**
     * Draws a circular avatar using, in order of preference, the entry's bitmap, a bitmap loaded
     * by path at about 2.6 times the circle width (at least 160 px), or a filled circle with the
     * name's first letter. The ring is stroked after restore, so the clip does not cut it.
     */
    public static void drawAvatar(@NonNull Canvas canvas, @NonNull RectF avatarRect, @NonNull Entry entry, @NonNull StyleSpec style) {
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(style.avatarFillColor);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(style.avatarTextColor);
        textPaint.setTextSize(avatarRect.width() * 0.4f);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path clipPath = new Path();
        clipPath.addOval(avatarRect, Path.Direction.CW);
        canvas.save();
        // Clipping to the oval rounds the square bitmap; save and restore keep the clip from
        // leaking into later drawing.
        canvas.clipPath(clipPath);

        Bitmap bitmap = entry.avatarBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            int targetSize = Math.max(160, Math.round(avatarRect.width() * 2.6f));
            bitmap = loadAvatarBitmap(entry.avatarPath, targetSize);
        }
        boolean drawn = false;
        // The draw happens under CACHE_LOCK, so another thread cannot recycle a cached bitmap
        // between the isRecycled check and the draw.
        synchronized (CACHE_LOCK) {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, avatarRect, null);
                drawn = true;
            }
        }
        if (!drawn) {
            if (!TextUtils.isEmpty(entry.avatarPath)) {
                Log.e(LOG_TAG, "avatar fallback to initial, path=" + entry.avatarPath + ", name=" + entry.name);
            }
            canvas.drawOval(avatarRect, fillPaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            String initial = TextUtils.isEmpty(entry.name) ? "A" : entry.name.substring(0, 1).toUpperCase(Locale.getDefault());
            float textY = avatarRect.centerY() - (metrics.ascent + metrics.descent) / 2.0f;
            canvas.drawText(initial, avatarRect.centerX(), textY, textPaint);
        }
        canvas.restore();

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1.4f, avatarRect.width() * 0.058f));
        strokePaint.setColor(style.avatarStrokeColor);
        canvas.drawOval(avatarRect, strokePaint);
    }

    /**
     * Left gets the first floor(n/2) entries and right the rest: 5 entries give 2 and 3, and 1
     * gives 0 and 1.
     */
    public static void splitEntries(@NonNull List<Entry> entries, @NonNull List<Entry> left, @NonNull List<Entry> right) {
        int split = entries.size() / 2;
        for (int i = 0; i < entries.size(); i++) {
            if (i < split) {
                left.add(entries.get(i));
            } else {
                right.add(entries.get(i));
            }
        }
    }

    /**
     * Voice entries are kinds equal to "voice" or prefixed "voice_" or "player_highlight_".
     * Layouts either turn them into chips or skip them.
     */
    public static boolean isVoiceEntry(@NonNull Entry entry) {
        return "voice".equals(entry.kind)
                || entry.kind.startsWith("voice_")
                || entry.kind.startsWith("player_highlight_");
    }

    public static boolean isStyleEnabled(@NonNull Style style) {
        return false;
    }

    /**
     * False only for ESPN and MINIMAL. setCurrentStyle uses this to keep those two out of the
     * global style.
     */
    public static boolean showsAvatars(@NonNull Style style) {
        return style != Style.ESPN && style != Style.MINIMAL;
    }

    public static boolean hasSubtitles(@NonNull Entry home, @NonNull Entry away) {
        return !TextUtils.isEmpty(home.subtitle) || !TextUtils.isEmpty(away.subtitle);
    }

    /**
     * Returns a square targetSize bitmap of the file, shared through bitmapCache, or null for an
     * empty path or any failure. The cache owns the result, which may be recycled on eviction or
     * by clearBitmapCache, so callers check isRecycled. targetSize is not part of the key, so a
     * hit returns the stored size.
     */
    @Nullable
    public static Bitmap loadAvatarBitmap(@Nullable String rawPath, int targetSize) {
        if (TextUtils.isEmpty(rawPath)) {
            return null;
        }
        String path = rawPath.startsWith("file://") ? rawPath.substring("file://".length()) : rawPath;
        synchronized (CACHE_LOCK) {
            // Only the lookup holds the lock. Decoding runs outside it, so slow file work does not
            // block other threads drawing avatars.
            Bitmap cached = bitmapCache.get(path);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Three decoders are tried in turn: decodeFile, then a stream decode, then
            // ImageDecoder on API 28 and later.
            Bitmap decoded = BitmapFactory.decodeFile(path, boundsOptions);
            if (decoded == null) {
                decoded = decodeWithStream(path, boundsOptions);
            }
            if (decoded == null) {
                decoded = decodeWithImageDecoder(path);
            }
            if (decoded == null) {
                Log.e(LOG_TAG, "loadAvatarBitmap failed, path=" + path);
                return null;
            }
            Bitmap rotated = applyExifRotation(decoded, path);
            Bitmap scaled = cropSquareScaled(rotated, targetSize);

            // Intermediates are recycled only when a step produced a new bitmap.
            // Bitmap.createBitmap may hand back its source unchanged, and these identity checks
            // keep the returned bitmap alive.
            if (rotated != decoded && !decoded.isRecycled()) {
                decoded.recycle();
            }
            if (scaled != rotated && rotated != null && !rotated.isRecycled()) {
                rotated.recycle();
            }

            synchronized (CACHE_LOCK) {
                bitmapCache.put(path, scaled);
            }
            Log.e(LOG_TAG, "loadAvatarBitmap success, path=" + path + ", size=" + scaled.getWidth() + "x" + scaled.getHeight());
            return scaled;
        } catch (Throwable t) {
            Log.e(LOG_TAG, "loadAvatarBitmap throwable, path=" + path, t);
            return null;
        }
    }

    /**
     * Joins every decimal digit in the trimmed text into one number, wherever it appears: "2
     * fouls" gives 2, "1 of 3" gives 13. Text with no digit gives 0, as do null and empty input.
     */
    public static int parseLeadingDigits(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String trimmed = text.trim();
        boolean found = false;
        int value = 0;
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if (ch >= '0' && ch <= '9') {
                value = value * 10 + (ch - '0');
                found = true;
            }
        }
        return found ? value : 0;
    }

    public static String normalizeName(String name) {
        return normalizeText(name);
    }

    /**
     * Null or blank text becomes "DEVICE", any case of "voice" becomes lower-case "voice", and
     * anything else is trimmed and upper-cased in the default locale. ellipsizeText calls this
     * too, so every text fitted through it, subtitles included, shows upper-case.
     */
    @NonNull
    public static String normalizeText(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "DEVICE";
        }
        String trimmed = value.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return "DEVICE";
        }
        if ("voice".equalsIgnoreCase(trimmed)) {
            return "voice";
        }
        return trimmed.toUpperCase(Locale.getDefault());
    }

    /**
     * Keeps the first run of up to three digits, skipping any non-digits before it, and clamps to
     * 0..999. " 12a34" gives "12", "x7" gives "7", "1234" gives "123", "0045" gives "4", and text
     * with no digits gives "0".
     */
    @NonNull
    public static String normalizeScore(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        String trimmed = value.trim();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            } else if (builder.length() > 0) {
                break;
            }
            if (builder.length() >= 3) {
                break;
            }
        }
        if (builder.length() == 0) {
            return "0";
        }
        try {
            int number = Integer.parseInt(builder.toString());
            number = Math.max(0, Math.min(999, number));
            return String.valueOf(number);
        } catch (Exception ignored) {
            return "0";
        }
    }

    /**
     * Second attempt for files that decodeFile rejects. Any error gives null, and the stream is
     * closed whenever it was opened.
     */
    @Nullable
    public static Bitmap decodeWithStream(@NonNull String path, @NonNull BitmapFactory.Options options) {
        InputStream inputStream = null;
        Bitmap bitmap;
        try {
            inputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Throwable throwable) {
            bitmap = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Works only from Android P; below that, or on any error, returns null.
     */
    @Nullable
    public static Bitmap decodeWithImageDecoder(@NonNull String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        try {
            ImageDecoder.Source source = ImageDecoder.createSource(new File(path));
            return ImageDecoder.decodeBitmap(source, BleScoreboardRenderer::configureDecoder);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Nullable
    public static Bitmap loadAvatarCompat(@Nullable String rawPath, int targetSize) {
        return loadAvatarBitmap(rawPath, targetSize);
    }

    /**
     * Returns the source unchanged for normal, unknown, flipped or transposed orientations, and
     * when EXIF cannot be read. For 90, 180 and 270 it returns a new rotated, filtered bitmap and
     * leaves recycling the source to the caller.
     */
    @NonNull
    public static Bitmap applyExifRotation(@NonNull Bitmap source, @NonNull String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270f);
                    break;
                default:
                    return source;
            }
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (IOException e) {
            return source;
        }
    }

    /**
     * Centre-crops to the shorter side, then scales to targetSize: 400×300 crops 300×300 starting
     * at x 50 before scaling. The crop is recycled only when scaling produced a different bitmap.
     */
    @NonNull
    public static Bitmap cropSquareScaled(@NonNull Bitmap source, int targetSize) {
        int cropSize = Math.min(source.getWidth(), source.getHeight());
        int left = Math.max(0, (source.getWidth() - cropSize) / 2);
        int top = Math.max(0, (source.getHeight() - cropSize) / 2);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, cropSize, cropSize);
        if (cropped.getWidth() == targetSize && cropped.getHeight() == targetSize) {
            return cropped;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, targetSize, targetSize, true);
        if (scaled != cropped && !cropped.isRecycled()) {
            cropped.recycle();
        }
        return scaled;
    }

    /**
     * White, centred, fake-bold paint in the given face. The round join keeps the outline that
     * drawStrokedText draws from spiking at sharp glyph corners.
     */
    @NonNull
    public static Paint createScorePaint(float textSize, @NonNull Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setFakeBoldText(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10.0f);
        return paint;
    }

    /**
     * Lowers the text size in 8% steps until the text fits maxWidth or reaches minTextSize; 40
     * goes to 36.8, 33.9, 31.2 and so on. The paint changes in place, and text still too wide at
     * the floor is left for ellipsizeText.
     */
    public static void shrinkTextSize(@NonNull Paint paint, @NonNull String text, float maxWidth, float minTextSize) {
        while (paint.measureText(text) > maxWidth && paint.getTextSize() > minTextSize) {
            paint.setTextSize(Math.max(minTextSize, paint.getTextSize() * 0.92f));
        }
    }

    /**
     * Normalizes the text and returns it if it fits. Otherwise it returns the longest prefix plus
     * "..." that fits, or, failing that, only the first character even if that still overflows.
     * Each candidate is measured afresh, one per removed character.
     */
    @NonNull
    public static String ellipsizeText(@NonNull Paint paint, @Nullable String text, float maxWidth) {
        String safeText = normalizeText(text);
        if (paint.measureText(safeText) <= maxWidth) {
            return safeText;
        }
        for (int count = safeText.length() - 1; count > 0; count--) {
            String candidate = safeText.substring(0, count) + "...";
            if (paint.measureText(candidate) <= maxWidth) {
                return candidate;
            }
        }
        return safeText.substring(0, 1);
    }

    /**
     * Builds a new spec on every call. ESPN, MINIMAL, BASIC and SIMPLE have their own tables.
     * NONE, DUEL, TV_BATTLE and NBA_TV share the default table, and that table is what the
     * avatar-drawing layouts get when they pass Style.NBA_TV.
     */
    @NonNull
    public static StyleSpec getStyleSpec(@NonNull Style style, boolean landscape) {
        switch (style) {
            case ESPN:
                return new StyleSpec(
                        landscape ? 0.116f : 0.108f,
                        84.0f,
                        142.0f,
                        0.24f,
                        0.18f,
                        0.22f,
                        0.14f,
                        0.50f,
                        0.34f,
                        0.15f,
                        0.27f,
                        0.08f,
                        Color.argb(214, 12, 16, 24),
                        Color.argb(96, 255, 255, 255),
                        Color.argb(190, 30, 38, 52),
                        Color.argb(82, 255, 255, 255),
                        Color.argb(210, 14, 20, 30),
                        Color.argb(118, 255, 255, 255),
                        Color.argb(92, 255, 255, 255),
                        Color.parseColor("#D4492A"),
                        Color.parseColor("#8E2517"),
                        Color.parseColor("#FFD76B"),
                        Color.parseColor("#F7F8FA"),
                        Color.WHITE,
                        Color.parseColor("#283249"),
                        Color.WHITE,
                        Color.argb(164, 255, 255, 255),
                        true,
                        false
                );
            case MINIMAL:
                return new StyleSpec(
                        landscape ? 0.102f : 0.094f,
                        76.0f,
                        118.0f,
                        0.28f,
                        0.18f,
                        0.18f,
                        0.12f,
                        0.44f,
                        0.30f,
                        0.135f,
                        0.24f,
                        0.0f,
                        Color.argb(188, 10, 14, 20),
                        Color.argb(82, 193, 207, 222),
                        Color.argb(150, 19, 27, 37),
                        Color.argb(72, 210, 220, 228),
                        Color.argb(176, 14, 18, 24),
                        Color.argb(88, 190, 205, 218),
                        Color.argb(68, 190, 205, 218),
                        Color.parseColor("#5DD1FF"),
                        Color.parseColor("#163442"),
                        Color.WHITE,
                        Color.argb(220, 223, 230, 238),
                        Color.WHITE,
                        Color.parseColor("#22384C"),
                        Color.WHITE,
                        Color.argb(132, 190, 225, 255),
                        false,
                        true
                );
            case BASIC:
                return new StyleSpec(
                        landscape ? 0.085f : 0.075f,
                        46.0f,
                        86.0f,
                        0.22f,
                        0.16f,
                        0.18f,
                        0.10f,
                        0.0f,
                        0.58f,
                        0.0f,
                        0.0f,
                        0.0f,
                        Color.argb(220, 8, 10, 14),
                        Color.argb(96, 255, 255, 255),
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.TRANSPARENT,
                        Color.WHITE,
                        Color.TRANSPARENT,
                        false,
                        true
                );
            // drawSimpleScoreboard reads only cellScale, minSize and maxSize from this table.
            // accentHeight 0 keeps computeBottomMargin at its base ratio for SIMPLE.
            case SIMPLE:
                return new StyleSpec(
                        (landscape ? 0.145f : 0.118f) * SCALE_FACTOR,
                        72.0f,
                        124.8f,
                        0.14f,
                        0.14f,
                        0.18f,
                        0.10f,
                        0.0f,
                        0.62f,
                        0.0f,
                        0.0f,
                        0.0f,
                        Color.argb(238, 30, 16, 14),
                        Color.argb(96, 255, 255, 255),
                        Color.WHITE,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.parseColor("#F1061B"),
                        Color.parseColor("#12A7E0"),
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.TRANSPARENT,
                        Color.WHITE,
                        Color.TRANSPARENT,
                        false,
                        true
                );
            // Also supplies the avatar fill, text and ring colours wherever a layout passes
            // Style.NBA_TV.
            default:
                return new StyleSpec(
                        (landscape ? 0.126f : 0.118f) * SCALE_FACTOR,
                        73.6f,
                        121.6f,
                        0.25f,
                        0.20f,
                        0.24f,
                        0.15f,
                        0.54f,
                        0.37f,
                        0.16f,
                        0.29f,
                        0.1f,
                        Color.argb(224, 9, 12, 19),
                        Color.argb(110, 255, 255, 255),
                        Color.argb(200, 27, 34, 48),
                        Color.argb(88, 255, 255, 255),
                        Color.argb(216, 18, 23, 35),
                        Color.argb(126, 255, 255, 255),
                        Color.argb(98, 255, 255, 255),
                        Color.parseColor("#E24E2E"),
                        Color.parseColor("#9D2B14"),
                        Color.parseColor("#FFE082"),
                        Color.parseColor("#F6F7FB"),
                        Color.WHITE,
                        Color.parseColor("#263249"),
                        Color.WHITE,
                        Color.argb(176, 255, 255, 255),
                        true,
                        false
                );
        }
    }

    /**
     * Asks ImageDecoder for a software bitmap, since hardware bitmaps cannot be drawn into the
     * bitmap-backed canvases used here, and accepts an immutable result.
     */
    public static void configureDecoder(
            ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setMutableRequired(false);
    }

    /**
     * Draws a two-team bar: a header strip with the active title and the last five characters of
     * title, then the home team, two score cells, the away team and, when either subtitle is
     * non-empty, a quarter box at the right. Players are chosen as in drawBasicScoreboard.
     */
    @Nullable
    public static RectF drawTvBattleScoreboard(@NonNull Canvas canvas, int width, int height,
                                                @NonNull List<Entry> entries, @NonNull String title,
                                                float offsetY, @Nullable RectF safeFrame) {
        Entry home = null;
        Entry away = null;
        for (Entry entry : entries) {
            if (entry == null || isVoiceEntry(entry)) continue;
            if (home == null) {
                home = entry;
            } else {
                away = entry;
                break;
            }
        }
        if (home == null) {
            return null;
        }
        if (away == null) {
            away = new Entry("away", "对手", "0", "", null, null);
        }

        boolean landscape = width >= height;
        boolean hasSubtitle = hasSubtitles(home, away);
        int foulIndex = computeFoulLevel(home, away);
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.024f, 12.0f, 30.0f);
        // Height is 14% (landscape) or 10% (portrait) of the smaller side times 0.8, clamped to
        // 57.6..124.8 or 57.6..92.8. Landscape 1920×1080 gives about 121.0.
        float baseHeight = clampFloat(minDim * (landscape ? 0.14f : 0.10f) * SCALE_FACTOR, 72.0f * SCALE_FACTOR, (landscape ? 156.0f : 116.0f) * SCALE_FACTOR);
        RectF safe = clipToViewport(safeFrame, width, height);
        float maxWidth = Math.max(1.0f, safe != null ? safe.width() : (float) width - margin * 2.0f);
        // Width is 43.2% or 73.6% of the viewport and at least 5.9 heights; 1920 wide gives 829.4.
        // If the width ends below 6.7 heights, the height shrinks to width / 6.7, never below 34,
        // so the bar keeps its proportions.
        float baseWidth = clampFloat((landscape ? width * 0.54f : width * 0.92f) * SCALE_FACTOR, Math.min(maxWidth, baseHeight * 5.9f), maxWidth);
        if (baseWidth < baseHeight * 6.7f) {
            baseHeight = Math.max(34.0f, baseWidth / 6.7f);
        }
        float left = computeCenteredX(width, baseWidth, margin, safe);
        float top = computeVerticalOffset(height, baseHeight, offsetY, landscape, safe);
        RectF board = new RectF(left, top, left + baseWidth, top + baseHeight);
        float corner = Math.max(1.5f, baseHeight * 0.018f);

        // 阴影
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(Color.argb(82, 0, 0, 0));
        RectF shadowRect = new RectF(board);
        shadowRect.offset(0.0f, baseHeight * 0.07f);
        canvas.drawRoundRect(shadowRect, corner, corner, shadow);

        // 背景
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(242, 15, 13, 16));
        canvas.drawRoundRect(board, corner, corner, bgPaint);

        // The header takes the top 26.5% of the board and the team row takes the rest.
        float topHeight = baseHeight * 0.265f;
        RectF topRect = new RectF(board.left, board.top, board.right, board.top + topHeight);
        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setColor(Color.argb(242, 17, 14, 15));
        // A rounded rect with its lower half repainted square, so only the board's top corners
        // look rounded.
        canvas.drawRoundRect(topRect, corner, corner, topPaint);
        canvas.drawRect(topRect.left, topRect.centerY(), topRect.right, topRect.bottom, topPaint);
        drawHeader(canvas, topRect, title, baseHeight);

        RectF bottomRect = new RectF(board.left, topRect.bottom, board.right, board.bottom);
        float bottomHeight = bottomRect.height();
        // In the 121.0 example the bottom row is 88.9 high: score cells 69.3, logos 51.6, team
        // slots 71.2 and a corner of 61.4 with subtitles. That leaves (829.4 - 61.4 - 138.6 -
        // 142.4) / 2 ≈ 243.5 of name room per team.
        float scoreW = bottomHeight * 0.78f;
        float logoSize = bottomHeight * 0.58f;
        float teamSlotW = logoSize + bottomHeight * 0.22f;
        float cornerW = hasSubtitle ? Math.max(bottomHeight * 0.54f, Math.min(bottomHeight * 0.72f, baseWidth * 0.074f)) : 0.0f;
        float centerW = (baseWidth - cornerW - scoreW * 2.0f - teamSlotW * 2.0f) / 2.0f;
        // When name room falls under 1.1 row heights, scores and logos shrink by up to 28% and
        // name room is recomputed, at least 0.86 row heights. The corner cell takes whatever
        // remains up to the board's right edge.
        if (centerW < bottomHeight * 1.1f) {
            float scale = Math.max(0.72f, centerW / Math.max(1.0f, bottomHeight * 1.1f));
            scoreW *= scale;
            logoSize *= scale;
            teamSlotW = logoSize + bottomHeight * 0.16f;
            centerW = Math.max(bottomHeight * 0.86f,
                    (baseWidth - cornerW * scale - scoreW * 2.0f - teamSlotW * 2.0f) / 2.0f);
        }

        // Cells run left to right: home team, home score, away score, away team, corner.
        RectF leftTeamRect = new RectF(bottomRect.left, bottomRect.top, bottomRect.left + teamSlotW + centerW, bottomRect.bottom);
        RectF leftScoreRect = new RectF(leftTeamRect.right, bottomRect.top, leftTeamRect.right + scoreW, bottomRect.bottom);
        RectF rightScoreRect = new RectF(leftScoreRect.right, bottomRect.top, leftScoreRect.right + scoreW, bottomRect.bottom);
        RectF rightTeamRect = new RectF(rightScoreRect.right, bottomRect.top, rightScoreRect.right + teamSlotW + centerW, bottomRect.bottom);
        RectF cornerRect = new RectF(rightTeamRect.right, bottomRect.top, bottomRect.right, bottomRect.bottom);

        drawLeftTeamRow(canvas, leftTeamRect, home, logoSize, bottomHeight, hasSubtitle, foulIndex);
        drawScoreCell(canvas, leftScoreRect, home.score, bottomHeight);
        drawScoreCell(canvas, rightScoreRect, away.score, bottomHeight);
        drawRightTeamRow(canvas, rightTeamRect, away, logoSize, bottomHeight, hasSubtitle, foulIndex);
        if (hasSubtitle) {
            drawQuarterBox(canvas, cornerRect, bottomHeight, foulIndex);
        }

        // Dark lines separate the score cells and, with subtitles, the corner cell.
        Paint divider = new Paint(Paint.ANTI_ALIAS_FLAG);
        divider.setColor(Color.argb(180, 0, 0, 0));
        divider.setStrokeWidth(Math.max(1.0f, baseHeight * 0.01f));
        canvas.drawLine(leftScoreRect.left, bottomRect.top, leftScoreRect.left, bottomRect.bottom, divider);
        canvas.drawLine(leftScoreRect.right, bottomRect.top, leftScoreRect.right, bottomRect.bottom, divider);
        canvas.drawLine(rightScoreRect.right, bottomRect.top, rightScoreRect.right, bottomRect.bottom, divider);
        if (hasSubtitle) {
            canvas.drawLine(cornerRect.left, board.top, cornerRect.left, board.bottom, divider);
        }

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(Math.max(1.0f, baseHeight * 0.012f));
        border.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawRoundRect(board, corner, corner, border);
        return board;
    }

    /**
     * Centres the active title, not gameNo, in yellow. It shrinks in 8% steps until it fits 54% of
     * the header width or reaches 6.5% of baseHeight. The last five characters of gameNo are drawn
     * at the left.
     */
    public static void drawHeader(@NonNull Canvas canvas, @NonNull RectF header, @NonNull String gameNo, float baseHeight) {
        float textSize = Math.max(header.height() * 0.64f, baseHeight * 0.22f);
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.parseColor("#F5D44C"));
        titlePaint.setTextSize(textSize);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        String defaultTitle = getActiveTitle();
        while (titlePaint.measureText(defaultTitle) > header.width() * 0.54f && titlePaint.getTextSize() > baseHeight * 0.065f) {
            titlePaint.setTextSize(titlePaint.getTextSize() * 0.92f);
        }
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        canvas.drawText(defaultTitle, header.centerX(), header.centerY() - (titleMetrics.ascent + titleMetrics.descent) / 2.0f, titlePaint);

        if (!TextUtils.isEmpty(gameNo)) {
            Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            numberPaint.setColor(Color.argb(205, 238, 230, 210));
            numberPaint.setTextSize(Math.max(header.height() * 0.64f, baseHeight * 0.22f));
            numberPaint.setFakeBoldText(true);
            numberPaint.setTextAlign(Paint.Align.LEFT);
            String number = gameNo.length() > 5 ? gameNo.substring(gameNo.length() - 5) : gameNo;
            Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
            canvas.drawText(number, header.left + baseHeight * 0.12f, header.centerY() - (numberMetrics.ascent + numberMetrics.descent) / 2.0f, numberPaint);
        }
    }

    /**
     * Home half: a dark red block with a lighter top 48%, the avatar at the left and the name
     * centred in the space to its right. With subtitles, four level marks sit under the name.
     */
    public static void drawLeftTeamRow(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Entry entry,
                                       float logoSize, float baseHeight, boolean hasSubtitle, int foulIndex) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#5B071C"));
        canvas.drawRect(rect, bgPaint);

        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(90, 122, 12, 32));
        canvas.drawRect(rect.left, rect.top, rect.right, rect.top + rect.height() * 0.48f, highlightPaint);

        float logoLeft = rect.left + baseHeight * 0.13f;
        RectF logoRect = new RectF(logoLeft, rect.centerY() - logoSize / 2.0f, logoLeft + logoSize, rect.centerY() + logoSize / 2.0f);
        drawAvatar(canvas, logoRect, entry, getStyleSpec(Style.NBA_TV, true));

        RectF nameRect = new RectF(logoRect.right + baseHeight * 0.13f, rect.top, rect.right - baseHeight * 0.12f, rect.bottom);
        drawTeamName(canvas, nameRect, entry.name, Color.WHITE, Paint.Align.CENTER, baseHeight);

        if (hasSubtitle) {
            drawFoulMarks(canvas, nameRect, rect.bottom - baseHeight * 0.17f, Color.parseColor("#F2CA57"), Color.argb(215, 255, 255, 255), baseHeight, foulIndex);
        }
    }

    /**
     * The away half mirrors the home half in light grey. Its left edge slants inward at the top by
     * 0.28 heights, the avatar sits at the right and the name is dark.
     */
    public static void drawRightTeamRow(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Entry entry,
                                        float logoSize, float baseHeight, boolean hasSubtitle, int foulIndex) {
        float slant = baseHeight * 0.28f;
        Path path = new Path();
        path.moveTo(rect.left + slant, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#ECECF0"));
        canvas.drawPath(path, bgPaint);

        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(76, 255, 255, 255));
        Path highlightPath = new Path();
        highlightPath.moveTo(rect.left + slant, rect.top);
        highlightPath.lineTo(rect.right, rect.top);
        highlightPath.lineTo(rect.right, rect.top + rect.height() * 0.48f);
        highlightPath.lineTo(rect.left + slant * 0.5f, rect.top + rect.height() * 0.48f);
        highlightPath.close();
        canvas.drawPath(highlightPath, highlightPaint);

        float logoLeft = rect.right - baseHeight * 0.13f - logoSize;
        RectF logoRect = new RectF(logoLeft, rect.centerY() - logoSize / 2.0f, logoLeft + logoSize, rect.centerY() + logoSize / 2.0f);
        drawAvatar(canvas, logoRect, entry, getStyleSpec(Style.NBA_TV, true));

        RectF nameRect = new RectF(rect.left + slant + baseHeight * 0.10f, rect.top, logoRect.left - baseHeight * 0.12f, rect.bottom);
        drawTeamName(canvas, nameRect, entry.name, Color.parseColor("#232329"), Paint.Align.CENTER, baseHeight);

        if (hasSubtitle) {
            drawFoulMarks(canvas, nameRect, rect.bottom - baseHeight * 0.17f, Color.parseColor("#24242A"), Color.argb(105, 40, 44, 52), baseHeight, foulIndex);
        }
    }

    /**
     * Ellipsizes at 30% of baseHeight, then shrinks the result toward 17%. The text sits 0.06
     * heights above the rect centre to leave room for the marks below.
     */
    public static void drawTeamName(@NonNull Canvas canvas, @NonNull RectF rect, @Nullable String name,
                                    int color, @NonNull Paint.Align align, float baseHeight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(baseHeight * 0.30f);
        paint.setFakeBoldText(true);
        paint.setTextAlign(align);
        String value = ellipsizeText(paint, name, Math.max(1.0f, rect.width() * 0.96f));
        shrinkTextSize(paint, value, rect.width() * 0.96f, baseHeight * 0.17f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textY = rect.centerY() - baseHeight * 0.06f - (metrics.ascent + metrics.descent) / 2.0f;
        float textX = align == Paint.Align.LEFT ? rect.left : (align == Paint.Align.RIGHT ? rect.right : rect.centerX());
        canvas.drawText(value, textX, textY, paint);
    }

    /**
     * Four short bars centred under the name, one of them lit in activeColor: foulIndex 1 lights
     * the first, and 4 or more lights the last. The run is 68% of the name width, at least 0.86
     * heights and at most 88% of that width.
     */
    public static void drawFoulMarks(@NonNull Canvas canvas, @NonNull RectF nameRect, float y, int activeColor, int activeOverlayColor, float baseHeight, int foulIndex) {
        float markWidth = Math.max(baseHeight * 0.86f, nameRect.width() * 0.68f);
        markWidth = Math.min(markWidth, nameRect.width() * 0.88f);
        float segmentGap = baseHeight * 0.045f;
        float segmentWidth = (markWidth - segmentGap * 3.0f) / 4.0f;
        float startX = nameRect.centerX() - markWidth / 2.0f;
        int activeIndex = Math.max(0, Math.min(3, foulIndex - 1));
        Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setStrokeCap(Paint.Cap.SQUARE);
        activePaint.setStrokeWidth(Math.max(1.4f, baseHeight * 0.028f));
        for (int i = 0; i < 4; i++) {
            activePaint.setColor(i == activeIndex ? activeColor : activeOverlayColor);
            float x = startX + i * (segmentWidth + segmentGap);
            canvas.drawLine(x, y, x + segmentWidth, y, activePaint);
        }
    }

    /**
     * Shows the normalized score in white with a soft shadow, shrunk to 78% of the cell width but
     * not below 28% of baseHeight.
     */
    public static void drawScoreCell(@NonNull Canvas canvas, @NonNull RectF rect, @Nullable String score, float baseHeight) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#2A0714"));
        canvas.drawRect(rect, bgPaint);
        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(64, 115, 12, 31));
        canvas.drawRect(rect.left, rect.top, rect.right, rect.top + rect.height() * 0.48f, highlightPaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(baseHeight * 0.58f);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(baseHeight * 0.035f, 0.0f, baseHeight * 0.018f, Color.argb(150, 0, 0, 0));
        String value = normalizeScore(score);
        shrinkTextSize(paint, value, rect.width() * 0.78f, baseHeight * 0.28f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(value, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2.0f, paint);
    }

    /**
     * Shows "Q" followed by the level, never lower than Q1.
     */
    public static void drawQuarterBox(@NonNull Canvas canvas, @NonNull RectF rect, float baseHeight, int quarter) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#111116"));
        canvas.drawRect(rect, bgPaint);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(235, 232, 237, 246));
        paint.setTextSize(baseHeight * 0.34f);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        String value = "Q" + Math.max(1, quarter);
        shrinkTextSize(paint, value, rect.width() * 0.72f, baseHeight * 0.18f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(value, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2.0f, paint);
    }

    /**
     * Adds the digits of both subtitles plus one. Subtitles "1" and "2" give 4, drawn as Q4 with
     * the fourth mark lit; empty subtitles give 1.
     */
    public static int computeFoulLevel(@NonNull Entry home, @NonNull Entry away) {
        return Math.max(1, parseLeadingDigits(home.subtitle) + parseLeadingDigits(away.subtitle) + 1);
    }

    /**
     * Draws a dark board with an orange top strip holding the title, a label box at the left
     * showing gameNo, and up to seven player cards across the rest. Every entry counts, voice ones
     * included, and entries past seven are dropped. drawScoreboardByStyle returns before this on
     * an empty list, so the first entry exists there.
     */
    @Nullable
    public static RectF drawNbaTvScoreboard(@NonNull Canvas canvas, int width, int height, @NonNull List<Entry> entries, @NonNull String gameNo, float offsetY, @Nullable RectF safeFrame) {
        boolean landscape = width >= height;
        float minDim = Math.max(1.0f, (float) Math.min(width, height));
        float margin = clampFloat(minDim * 0.024f, 14.0f, 28.0f);
        RectF safe = clipToViewport(safeFrame, width, height);
        // Portrait uses wider side margins: 6.5% of the width, within 46..82.
        float safeMargin = landscape ? margin : clampFloat(width * 0.065f, 46.0f, 82.0f);
        float available = safe != null ? Math.max(1.0f, safe.width()) : (float) width - safeMargin * 2.0f;
        int display = Math.min(Math.max(entries.size(), 1), 7);
        boolean compact = display > 2;
        // Compact boards, three or more players, are a little shorter. Landscape with a 1080
        // smaller side and two players: 1080 × 0.116 ≈ 125.3, clamped to 123.2.
        float baseHeight = clampFloat(minDim * (landscape ? (compact ? 0.132f : 0.145f) : (compact ? 0.118f : 0.128f)) * SCALE_FACTOR, 76.8f, (compact ? 138.0f : 154.0f) * SCALE_FACTOR);
        float playerScale = display <= 3 ? 0.68f : (display <= 5 ? 0.74f : 0.78f);
        float minWidth = Math.min(available, (landscape ? 5.4f : 4.25f) * baseHeight);
        // Landscape compact width is a share of the viewport that grows with player count (68%,
        // 74% or 78%, times 0.8), capped at the space. Non-compact is 43.2% of the width, at least
        // 5.4 heights. Portrait compact takes 80% of the space, and non-compact 64% of the width,
        // at least 4.25 heights.
        float baseWidth = landscape
                ? (compact
                ? Math.min(width * playerScale * SCALE_FACTOR, available)
                : clampFloat(width * 0.54f * SCALE_FACTOR, minWidth, available))
                : (compact ? available * SCALE_FACTOR : clampFloat(width * 0.80f * SCALE_FACTOR, minWidth, available));
        float left = computeCenteredX(width, baseWidth, margin, safe);
        float top = computeVerticalOffset(height, baseHeight, offsetY, landscape, safe);
        RectF board = new RectF(left, top, left + baseWidth, top + baseHeight);
        float corner = baseHeight * 0.16f;

        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(Color.argb(72, 0, 0, 0));
        RectF shadowRect = new RectF(board);
        shadowRect.offset(0.0f, baseHeight * 0.08f);
        canvas.drawRoundRect(shadowRect, corner, corner, shadow);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(232, 8, 11, 18));
        canvas.drawRoundRect(board, corner, corner, bgPaint);

        RectF headerRect = new RectF(board.left, board.top, board.right, board.top + baseHeight * 0.13f);
        Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(Color.parseColor("#E64021"));
        canvas.drawRoundRect(headerRect, corner, corner, headerPaint);
        canvas.drawRect(headerRect.left, headerRect.centerY(), headerRect.right, headerRect.bottom, headerPaint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(Math.max(1.5f, baseHeight * 0.018f));
        border.setColor(Color.argb(132, 255, 255, 255));
        canvas.drawRoundRect(board, corner, corner, border);

        // Content runs from one corner radius below the top to 8% of the height above the bottom.
        float contentTop = board.top + corner;
        float contentBottom = board.bottom - baseHeight * 0.08f;
        float divider = compact ? clampFloat(baseHeight * 0.035f, 4.0f, 8.0f) : baseHeight * 0.06f;
        float padding = baseHeight * (compact ? 0.07f : 0.10f);
        // The label box is 17% (compact) or 26.5% of the board width, clamped to a range tied to
        // the height.
        float acronymWidth = compact ? clampFloat(baseWidth * 0.17f, baseHeight * 1.35f, baseHeight * 1.9f) : clampFloat(baseWidth * 0.265f, baseHeight * 1.75f, baseHeight * 2.35f);
        RectF acronymRect = new RectF(board.left + padding, contentTop, board.left + padding + acronymWidth, contentBottom);
        RectF playersRect = new RectF(acronymRect.right + divider, contentTop, board.right - padding, contentBottom);

        drawTitle(canvas, board, baseHeight);
        drawTeamLabel(canvas, acronymRect, gameNo, baseHeight);

        if (display == 1) {
            drawPlayerCard(canvas, playersRect, entries.get(0), baseHeight, true, Color.parseColor("#1374E8"), display);
            return board;
        }

        List<Entry> players = entries.subList(0, display);
        // Cards share the space equally after the dividers, and their accents alternate blue and
        // amber.
        float cardWidth = (playersRect.width() - divider * (display - 1)) / display;
        for (int i = 0; i < players.size(); i++) {
            float cardLeft = playersRect.left + i * (cardWidth + divider);
            RectF cardRect = new RectF(cardLeft, playersRect.top, cardLeft + cardWidth, playersRect.bottom);
            int accent = i % 2 == 0 ? Color.parseColor("#1374E8") : Color.parseColor("#F5B43B");
            drawPlayerCard(canvas, cardRect, players.get(i), baseHeight, true, accent, display);
        }
        return board;
    }

    /**
     * Uses APP_TITLE when the active title is the default. The text shrinks in 8% steps to fit the
     * width less 0.28 heights, and the baseline is re-centred on the 0.13-high strip after each
     * step.
     */
    public static void drawTitle(@NonNull Canvas canvas, @NonNull RectF rect, float baseHeight) {
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.argb(235, 255, 255, 255));
        titlePaint.setTextSize(baseHeight * 0.095f);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        float baseline = rect.top + baseHeight * 0.065f - (metrics.ascent + metrics.descent) / 2.0f;
        String text = getActiveTitle();
        if (DEFAULT_TITLE.equals(text)) {
            text = APP_TITLE;
        }
        float maxWidth = rect.width() - baseHeight * 0.28f;
        while (titlePaint.measureText(text) > maxWidth && titlePaint.getTextSize() > baseHeight * 0.06f) {
            titlePaint.setTextSize(titlePaint.getTextSize() * 0.92f);
            metrics = titlePaint.getFontMetrics();
            baseline = rect.top + baseHeight * 0.065f - (metrics.ascent + metrics.descent) / 2.0f;
        }
        canvas.drawText(text, rect.left + baseHeight * 0.14f, baseline, titlePaint);
    }

    /**
     * Dark box with a white bar on its left edge and gameNo centred at 25.5% of baseHeight; the
     * text is not shrunk to fit.
     */
    public static void drawTeamLabel(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull String gameNo, float baseHeight) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(238, 16, 22, 34));
        float corner = baseHeight * 0.10f;
        canvas.drawRoundRect(rect, corner, corner, bgPaint);

        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.argb(230, 255, 255, 255));
        RectF barRect = new RectF(rect.left, rect.top, rect.left + baseHeight * 0.035f, rect.bottom);
        canvas.drawRoundRect(barRect, baseHeight * 0.025f, baseHeight * 0.025f, barPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(baseHeight * 0.255f);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2.0f;
        canvas.drawText(gameNo, rect.centerX(), baseline, textPaint);
    }

    /**
     * Sizes step down in three tiers: two players or fewer, three or four (compact), and five or
     * more (dense). With scoreOnRight the avatar sits at the left, the score is right-aligned at
     * the right and the name sits between them; false mirrors this. The score prints as stored,
     * "0" when empty.
     */
    public static void drawPlayerCard(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull Entry entry, float baseHeight, boolean scoreOnRight, int accentColor, int playerCount) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.argb(236, 22, 29, 43));
        float corner = baseHeight * 0.10f;
        canvas.drawRoundRect(rect, corner, corner, bgPaint);

        Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(accentColor);
        RectF accentRect = new RectF(rect.left, rect.top, rect.right, rect.top + baseHeight * 0.055f);
        canvas.drawRoundRect(accentRect, baseHeight * 0.07f, baseHeight * 0.07f, accentPaint);
        canvas.drawRect(accentRect.left, accentRect.centerY(), accentRect.right, accentRect.bottom, accentPaint);

        boolean compact = playerCount > 2;
        boolean dense = playerCount > 4;
        float padding = baseHeight * (dense ? 0.045f : (compact ? 0.06f : 0.12f));
        float avatarHeight = rect.height() * (dense ? 0.48f : (compact ? 0.56f : 0.68f));
        float avatarSize = Math.min(avatarHeight, rect.width() * (dense ? 0.28f : (compact ? 0.24f : 0.30f)));
        float avatarTop = rect.centerY() - avatarSize / 2.0f;
        float avatarLeft = scoreOnRight ? rect.left + padding : rect.right - padding - avatarSize;
        RectF avatarRect = new RectF(avatarLeft, avatarTop, avatarLeft + avatarSize, avatarTop + avatarSize);
        drawAvatar(canvas, avatarRect, entry, getStyleSpec(Style.NBA_TV, true));

        String score = TextUtils.isEmpty(entry.score) ? "0" : entry.score;
        Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setTextSize(baseHeight * (dense ? 0.31f : (compact ? 0.36f : 0.47f)));
        scorePaint.setFakeBoldText(true);
        scorePaint.setTextAlign(scoreOnRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        scorePaint.setShadowLayer(baseHeight * 0.035f, 0.0f, baseHeight * 0.02f, Color.argb(120, 0, 0, 0));
        float scoreMax = rect.width() * (dense ? 0.30f : (compact ? 0.32f : 0.34f));
        // The score shrinks until it fits 30–34% of the card width, but not below 22% of
        // baseHeight.
        while (scorePaint.measureText(score) > scoreMax && scorePaint.getTextSize() > baseHeight * 0.22f) {
            scorePaint.setTextSize(scorePaint.getTextSize() * 0.92f);
        }
        float scoreX = scoreOnRight ? rect.right - padding : rect.left + padding;
        Paint.FontMetrics metrics = scorePaint.getFontMetrics();
        canvas.drawText(score, scoreX, rect.centerY() - (metrics.ascent + metrics.descent) / 2.0f, scorePaint);
        float scoreWidth = scorePaint.measureText(score);

        // Name room is the span between the avatar and the measured score, less padding. It is
        // floored at 1, so a crowded card still shows one character.
        float textLeft = scoreOnRight ? avatarRect.right + padding * 0.75f : rect.left + padding;
        float textRight = scoreOnRight ? scoreX - scoreWidth - padding * 0.65f : avatarRect.left - padding * 0.75f;
        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.argb(246, 245, 247, 252));
        namePaint.setTextSize(baseHeight * (dense ? 0.105f : (compact ? 0.125f : 0.19f)));
        namePaint.setFakeBoldText(true);
        namePaint.setTextAlign(scoreOnRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        String name = ellipsizeText(namePaint, entry.name, Math.max(1.0f, textRight - textLeft));
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        float nameX = scoreOnRight ? textLeft : textRight;
        canvas.drawText(name, nameX, rect.centerY() - rect.height() * (compact ? 0.04f : 0.12f) - (nameMetrics.ascent + nameMetrics.descent) / 2.0f, namePaint);

        if (!TextUtils.isEmpty(entry.subtitle)) {
            Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            subPaint.setColor(Color.argb(170, 205, 216, 232));
            subPaint.setTextSize(baseHeight * (dense ? 0.065f : (compact ? 0.075f : 0.105f)));
            subPaint.setFakeBoldText(true);
            subPaint.setTextAlign(namePaint.getTextAlign());
            Paint.FontMetrics subMetrics = subPaint.getFontMetrics();
            float subY = rect.centerY() + rect.height() * 0.18f - (subMetrics.ascent + subMetrics.descent) / 2.0f;
            String subText = ellipsizeText(subPaint, entry.subtitle, Math.max(1.0f, textRight - textLeft));
            canvas.drawText(subText, nameX, subY, subPaint);
        }
    }

}
