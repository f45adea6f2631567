/*
 * Draws a small rounded score panel onto any canvas in one of three looks, and stores the chosen
 * look in shared preferences. All geometry and painting happen in drawScoreboardWithOffset;
 * drawScoreboard passes it no bottom offset, and the bitmap methods give it a fresh ARGB canvas.
 * Every size is scaled from the shorter side of the target area, so the panel keeps its
 * proportions on any surface. drawText centers each label on a given y. loadStyle and saveStyle
 * convert between Style and its int code, and fromCode turns any unknown code into MINIMAL.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.evratix.common.utils.SharePreferenceUtils;

import java.util.Locale;

public final class PersonalScoreboardRenderer {

    private static final String PREF_STYLE = "sp_personal_scoreboard_style";

    public static void drawScoreboard(@NonNull Canvas canvas, int width, int height, int score, @NonNull Style style) {
        drawScoreboardWithOffset(canvas, width, height, score, style, false, 0f);
    }

    public static void drawScoreboardWithOffset(@NonNull Canvas canvas, int width, int height, int score,
            @NonNull Style style, boolean bottomOffsetEnabled, float bottomOffsetPx) {
        // The short side is clamped to at least 1 so the scale never reaches zero. For a 1080x1920
        // area, shortSide is 1080 and scale is 3. Margin is max(36, 32.4) = 36, the board is 174
        // high, and a MINIMAL board is 348 wide.
        float shortSide = Math.max(1f, Math.min(width, height));
        float scale = shortSide / 360f;
        float margin = Math.max(12f * scale, shortSide * 0.03f);
        float boardHeight = 58f * scale;
        float boardWidth = style == Style.MINIMAL ? 116f * scale : 138f * scale;

        float left = margin;
        float top = margin;
        if (bottomOffsetEnabled) {
            // With the offset on, the board's bottom edge sits the offset plus one margin above
            // the bottom of the area. A negative offset counts as 0, and top is never less than
            // margin. Example: height 1920, offset 200, margin 36 and board 174 give a top of
            // 1510.
            float maxTop = Math.max(margin, height - Math.max(0f, bottomOffsetPx) - margin - boardHeight);
            top = maxTop;
        }

        RectF rect = new RectF(left, top, left + boardWidth, top + boardHeight);

        // One paint is reused for every shape in a style, so each branch sets the colour again
        // before drawing.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (style == Style.MINIMAL) {
            paint.setColor(Color.argb(220, 16, 19, 24));
            canvas.drawRoundRect(rect, 10f * scale, 10f * scale, paint);
            paint.setColor(Color.rgb(255, 151, 55));
            canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.left + 7f * scale, rect.bottom),
                    4f * scale, 4f * scale, paint);
            drawText(canvas, "得分", left + 20f * scale, rect.centerY(), 14f * scale,
                    Color.rgb(205, 210, 218), Paint.Align.LEFT, false);
            // A negative score is drawn as 0.
            drawText(canvas, String.valueOf(Math.max(0, score)), rect.right - 14f * scale, rect.centerY(),
                    30f * scale, Color.WHITE, Paint.Align.RIGHT, true);
        } else if (style == Style.COURT) {
            paint.setColor(Color.argb(235, 245, 246, 248));
            canvas.drawRoundRect(rect, 8f * scale, 8f * scale, paint);
            paint.setColor(Color.rgb(221, 92, 49));
            canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.left + 48f * scale, rect.bottom),
                    8f * scale, 8f * scale, paint);
            drawText(canvas, "PTS", left + 24f * scale, rect.centerY(), 13f * scale,
                    Color.WHITE, Paint.Align.CENTER, true);
            drawText(canvas, String.valueOf(Math.max(0, score)), rect.right - 20f * scale, rect.centerY(),
                    30f * scale, Color.rgb(24, 27, 33), Paint.Align.RIGHT, true);
        } else {
            paint.setColor(Color.argb(235, 8, 12, 15));
            canvas.drawRoundRect(rect, 6f * scale, 6f * scale, paint);
            // The outline is drawn over the filled box with the same radius. The paint goes back
            // to FILL afterwards, although drawText builds its own paint.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f * scale);
            paint.setColor(Color.rgb(55, 221, 160));
            canvas.drawRoundRect(rect, 6f * scale, 6f * scale, paint);
            paint.setStyle(Paint.Style.FILL);
            drawText(canvas, "SCORE", left + 14f * scale, rect.centerY(), 11f * scale,
                    Color.rgb(55, 221, 160), Paint.Align.LEFT, true);
            // "%02d" pads a single digit, so 7 shows as "07". Locale.US keeps ASCII digits.
            drawText(canvas, String.format(Locale.US, "%02d", Math.max(0, score)), rect.right - 14f * scale,
                    rect.centerY(), 29f * scale, Color.rgb(235, 255, 247), Paint.Align.RIGHT, true);
        }
    }

    public static void drawText(Canvas canvas, String text, float x, float centerY, float textSize, int color,
            Paint.Align align, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of (ascent + descent) moves the baseline down
        // and centers the glyphs on centerY. For ascent -28 and descent 7, the baseline sits at
        // centerY + 10.5.
        canvas.drawText(text, x, centerY - (fontMetrics.ascent + fontMetrics.descent) / 2f, paint);
    }

    @NonNull
    public static Style loadStyle(@NonNull Context context) {
        // A stored code that matches no Style becomes MINIMAL through fromCode.
        return Style.fromCode(SharePreferenceUtils.getInterger(context, PREF_STYLE));
    }

    @NonNull
    public static Bitmap renderToBitmap(int width, int height, int score, @NonNull Style style) {
        return renderToBitmapWithOffset(width, height, score, style, false, 0f);
    }

    @NonNull
    public static Bitmap renderToBitmapWithOffset(int width, int height, int score, @NonNull Style style,
            boolean bottomOffsetEnabled, float bottomOffsetPx) {
        // The bitmap is at least 2x2, but drawing still uses the width and height as given.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(2, width), Math.max(2, height),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawScoreboardWithOffset(canvas, width, height, score, style, bottomOffsetEnabled, bottomOffsetPx);
        return bitmap;
    }

    public static void saveStyle(@NonNull Context context, @NonNull Style style) {
        SharePreferenceUtils.setInterger(context, PREF_STYLE, style.code);
    }

    /**
     * The code is the int kept in preferences and the label is the text shown for each look.
     */
    public enum Style {
        MINIMAL(0, "简洁"),
        COURT(1, "赛场"),
        DIGITAL(2, "数字");

        public final int code;
        @NonNull
        public final String label;

        Style(int code, @NonNull String label) {
            this.code = code;
            this.label = label;
        }

        @NonNull
        public static Style fromCode(int code) {
            for (Style style : values()) {
                if (style.code == code) {
                    return style;
                }
            }
            return MINIMAL;
        }
    }
}
