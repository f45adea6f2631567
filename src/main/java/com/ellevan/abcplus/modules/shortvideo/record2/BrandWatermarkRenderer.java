/*
 * Draws a bundled PNG watermark into the lower-left corner of a frame canvas, and can also export
 * a pre-scaled copy of it as a PNG file. Both paths size the logo the same way: 28% of the frame's
 * shorter side, capped at 360 px and at the bitmap's own width, with its aspect ratio kept.
 * exportWatermarkFile uses loadWatermarkBitmap and returns null when the preference switch is off,
 * when decoding fails or when writing fails.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class BrandWatermarkRenderer {

    public static void drawWatermark(@NonNull Canvas canvas,
                                     int width,
                                     int height,
                                     @Nullable Bitmap watermark) {
        drawWatermarkWithOffset(canvas, width, height, watermark, 0);
    }

    /**
     * @param bottomInsetPx 底部需要避让的像素，
     *                      水印底边放在“画面底 - inset - margin”处，但不会高出画面顶部的 margin 范围。
     */
    public static void drawWatermarkWithOffset(@NonNull Canvas canvas,
                                               int width,
                                               int height,
                                               @Nullable Bitmap watermark,
                                               int bottomInsetPx) {
        // Null, recycled or empty bitmaps draw nothing, so the result of loadWatermarkBitmap can
        // be passed straight in.
        if (watermark == null || watermark.isRecycled() || watermark.getWidth() <= 0 || watermark.getHeight() <= 0) {
            return;
        }
        // Example for a 1080x1920 frame and a 600x200 logo: base is 1080, margin is max(10, 19.44)
        // = 19.44, width is min(302.4, 360, 600) = 302.4, and height is 200 × 302.4/600 = 100.8.
        float base = Math.max(1f, Math.min(width, height));
        final float margin = Math.max(10f, base * 0.018f);
        float targetW = base * 0.28f;
        targetW = Math.min(targetW, 360f);
        targetW = Math.min(targetW, watermark.getWidth());
        float targetH = watermark.getHeight() * (targetW / watermark.getWidth());
        float desiredBottom = height - margin - Math.max(0, bottomInsetPx);
        // With no inset the bottom edge sits at 1920 − 19.44 = 1900.56. A large inset is clamped
        // so that the top edge stays at least one margin below the top of the frame.
        float bottom = Math.max(margin + targetH, desiredBottom);
        float left = margin;
        RectF destination = new RectF(left, bottom - targetH, left + targetW, bottom);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // An alpha of 220 out of 255 makes the logo slightly translucent.
        paint.setAlpha(220);
        canvas.drawBitmap(watermark, new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), destination, paint);
    }

    public static boolean isWatermarkEnabled(@NonNull Context context) {
        return SharePreferenceUtils.getBoolean(context, "sp_watermark_open", true);
    }

    @Nullable
    public static Bitmap loadWatermarkBitmap(@NonNull Context context) {
        try (InputStream inputStream = context.getAssets().open("water3.png")) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static File exportWatermarkFile(@NonNull Context context, @NonNull File directory, int width, int height) {
        if (!isWatermarkEnabled(context)) {
            return null;
        }
        Bitmap watermark = loadWatermarkBitmap(context);
        if (watermark == null) {
            return null;
        }

        float base = Math.max(1f, Math.min(width, height));
        float targetW = base * 0.28f;
        targetW = Math.min(targetW, 360f);
        targetW = Math.min(targetW, watermark.getWidth());
        // Sizes are rounded to whole pixels with a 2 px floor, so createScaledBitmap never gets a
        // zero size for tiny frames.
        int finalW = Math.max(2, Math.round(targetW));
        int finalH = Math.max(2, Math.round(watermark.getHeight() * targetW / watermark.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(watermark, finalW, finalH, true);
        // createScaledBitmap may return the same instance when no scaling is needed, so the source
        // is recycled only when it is a separate copy.
        if (scaled != watermark) {
            watermark.recycle();
        }

        File output = new File(directory, "brand_watermark.png");
        try (FileOutputStream stream = new FileOutputStream(output)) {
            if (!scaled.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                return null;
            }
            return output;
        } catch (Exception ignored) {
            return null;
        } finally {
            // The scaled bitmap is released on every path, after compress has finished writing.
            scaled.recycle();
        }
    }
}
