/*
 * Converts camera frames held as three separate YUV planes, with chroma shared by each 2×2 block
 * of pixels, into ARGB bitmaps that are upright for the frame's rotation. Either a CameraX
 * ImageProxy or raw plane byte arrays with their strides go in. The planes are first decoded into
 * a per-thread int buffer, then copied into an unrotated bitmap. When the rotation is not 0, that
 * bitmap is drawn through a rotation matrix onto a second bitmap. Callers can pass a
 * ReusableBitmap so repeated frames of the same size keep drawing into the same two bitmaps
 * instead of allocating new ones.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public final class ImageProxyBitmapConverter {

    /**
     * One scratch pixel array per thread, grown on demand and never shrunk. A caller gets the
     * shared array back, so the next conversion on the same thread overwrites it, and it may be
     * longer than width*height.
     */
    public static final ThreadLocal<int[]> pixelBuffers = new ThreadLocal<>();

    /**
     * Caller-owned pair of bitmap slots: the primary slot holds the unrotated decode and the
     * secondary slot holds the rotated result, so both can exist within one conversion without
     * clashing.
     */
    public static final class ReusableBitmap {
        public Bitmap primaryBitmap;
        public Bitmap secondaryBitmap;

        @NonNull
        public Bitmap getOrCreate(int width, int height, boolean useSecondary) {
            // A slot is reused only if it is live and exactly width×height; otherwise a new
            // ARGB_8888 bitmap replaces it. The old one is not recycled here. A bitmap returned
            // earlier from a slot is the same object the next call draws into.
            Bitmap bitmap = useSecondary ? secondaryBitmap : primaryBitmap;
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (useSecondary) {
                    secondaryBitmap = bitmap;
                } else {
                    primaryBitmap = bitmap;
                }
            }
            return bitmap;
        }

        /**
         * Frees both slots and nulls them, so a later getOrCreate allocates fresh bitmaps.
         */
        public void recycle() {
            if (primaryBitmap != null && !primaryBitmap.isRecycled()) {
                primaryBitmap.recycle();
            }
            if (secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
                secondaryBitmap.recycle();
            }
            primaryBitmap = null;
            secondaryBitmap = null;
        }
    }

    @Nullable
    public static Bitmap toBitmap(@NonNull ImageProxy image) {
        // Without a reusable holder, every call allocates new bitmaps that the caller then owns.
        return toBitmapReusing(image, null);
    }

    @Nullable
    public static Bitmap toBitmapReusing(
            @NonNull ImageProxy image,
            @Nullable ReusableBitmap reusableBitmap
    ) {
        Image mediaImage = image.getImage();
        // A proxy that carries no backing media image yields null rather than a bitmap.
        if (mediaImage == null) {
            return null;
        }
        int[] pixels = imageToArgbPixels(mediaImage);
        if (pixels == null) {
            return null;
        }

        Bitmap argbBitmap = obtainBitmap(reusableBitmap, mediaImage.getWidth(), mediaImage.getHeight(), false);
        // setPixels copies out of the thread-local buffer straight away, so the buffer can be
        // overwritten by the next frame.
        argbBitmap.setPixels(pixels, 0, mediaImage.getWidth(), 0, 0, mediaImage.getWidth(), mediaImage.getHeight());

        int rotation = image.getImageInfo().getRotationDegrees();
        // At 0° the unrotated bitmap is the result; with a holder, that is the primary slot
        // itself.
        if (rotation == 0) {
            return argbBitmap;
        }

        // At 90° or 270° the output swaps width and height, e.g. a 640×480 frame becomes 480×640.
        // Any other value keeps the size and, through the identity matrix, draws the frame
        // unchanged.
        int targetWidth = rotation == 90 || rotation == 270 ? argbBitmap.getHeight() : argbBitmap.getWidth();
        int targetHeight = rotation == 90 || rotation == 270 ? argbBitmap.getWidth() : argbBitmap.getHeight();
        Bitmap rotatedBitmap = obtainBitmap(reusableBitmap, targetWidth, targetHeight, true);
        Canvas canvas = new Canvas(rotatedBitmap);
        // Clears whatever an earlier frame left in a reused secondary bitmap before drawing.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.setMatrix(rotationMatrix(rotation, argbBitmap.getWidth(), argbBitmap.getHeight()));
        canvas.drawBitmap(argbBitmap, 0f, 0f, null);
        // With no holder, the unrotated bitmap is only an intermediate and is released once it has
        // been drawn into the rotated one.
        if (reusableBitmap == null && rotatedBitmap != argbBitmap && !argbBitmap.isRecycled()) {
            argbBitmap.recycle();
        }
        return rotatedBitmap;
    }

    @Nullable
    public static Bitmap convertYuvToBitmap(
            int width,
            int height,
            int rotationDegrees,
            @NonNull byte[] yBytes,
            @NonNull byte[] uBytes,
            @NonNull byte[] vBytes,
            int yRowStride,
            int yPixelStride,
            int uRowStride,
            int uPixelStride,
            int vRowStride,
            int vPixelStride,
            @Nullable ReusableBitmap reusableBitmap
    ) {
        // Same pipeline as toBitmapReusing, but fed from byte arrays. A non-positive size or
        // stride makes this return null.
        int[] pixels = yuvToArgbPixels(
                width,
                height,
                yBytes,
                uBytes,
                vBytes,
                yRowStride,
                yPixelStride,
                uRowStride,
                uPixelStride,
                vRowStride,
                vPixelStride
        );
        if (pixels == null) {
            return null;
        }

        Bitmap argbBitmap = obtainBitmap(reusableBitmap, width, height, false);
        argbBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (rotationDegrees == 0) {
            return argbBitmap;
        }

        int targetWidth = rotationDegrees == 90 || rotationDegrees == 270 ? argbBitmap.getHeight() : argbBitmap.getWidth();
        int targetHeight = rotationDegrees == 90 || rotationDegrees == 270 ? argbBitmap.getWidth() : argbBitmap.getHeight();
        Bitmap rotatedBitmap = obtainBitmap(reusableBitmap, targetWidth, targetHeight, true);
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.setMatrix(rotationMatrix(rotationDegrees, argbBitmap.getWidth(), argbBitmap.getHeight()));
        canvas.drawBitmap(argbBitmap, 0f, 0f, null);
        return rotatedBitmap;
    }

    /**
     * Decodes into the thread-local buffer, one chroma sample per 2×2 block. Pixel (5,3) reads
     * chroma column 2 of row 1. Indices past an array's end give opaque black instead of throwing.
     */
    @Nullable
    public static int[] yuvToArgbPixels(
            int width,
            int height,
            @NonNull byte[] yBytes,
            @NonNull byte[] uBytes,
            @NonNull byte[] vBytes,
            int yRowStride,
            int yPixelStride,
            int uRowStride,
            int uPixelStride,
            int vRowStride,
            int vPixelStride
    ) {
        // A zero or negative stride or dimension would make the index arithmetic meaningless, so
        // such input is refused outright.
        if (width <= 0 || height <= 0 || yRowStride <= 0 || yPixelStride <= 0 || uRowStride <= 0
                || uPixelStride <= 0 || vRowStride <= 0 || vPixelStride <= 0) {
            return null;
        }

        int[] pixels = pixelBuffers.get();
        // The buffer is replaced only when too small. A 1280×720 frame needs 921600 ints; a later
        // smaller frame reuses that array.
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
            pixelBuffers.set(pixels);
        }
        for (int y = 0; y < height; y++) {
            // The row offsets use the strides, so padding at the end of each plane row is skipped
            // rather than read as pixels.
            int yRow = y * yRowStride;
            int uRow = (y >> 1) * uRowStride;
            int vRow = (y >> 1) * vRowStride;
            for (int x = 0; x < width; x++) {
                int yIndex = yRow + x * yPixelStride;
                int uIndex = uRow + (x >> 1) * uPixelStride;
                int vIndex = vRow + (x >> 1) * vPixelStride;
                if (yIndex < yBytes.length && uIndex < uBytes.length && vIndex < vBytes.length) {
                    pixels[y * width + x] = yuvToRgbPixel(
                            yBytes[yIndex] & 0xFF,
                            uBytes[uIndex] & 0xFF,
                            vBytes[vIndex] & 0xFF
                    );
                } else {
                    pixels[y * width + x] = 0xFF000000;
                }
            }
        }
        return pixels;
    }

    /**
     * The same per-pixel decode, reading the first three planes of a media image directly. Fewer
     * than three planes yields null.
     */
    @Nullable
    public static int[] imageToArgbPixels(@NonNull Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return null;
        }

        // Reads go through duplicates, so the planes' own position and limit are left untouched
        // for other users of the image.
        ByteBuffer yBuffer = planes[0].getBuffer().duplicate();
        ByteBuffer uBuffer = planes[1].getBuffer().duplicate();
        ByteBuffer vBuffer = planes[2].getBuffer().duplicate();

        // The U plane's strides are used for the V plane as well.
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int[] pixels = pixelBuffers.get();
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
            pixelBuffers.set(pixels);
        }

        for (int y = 0; y < height; y++) {
            int yRow = y * yRowStride;
            int uRow = (y >> 1) * uRowStride;
            for (int x = 0; x < width; x++) {
                int yIndex = yRow + x * yPixelStride;
                int uvCol = x >> 1;
                int uIndex = uRow + uvCol * uPixelStride;
                // Bounds are checked against each buffer's limit. An index beyond it gives opaque
                // black for that pixel.
                if (yIndex >= yBuffer.limit() || uIndex >= uBuffer.limit() || uIndex >= vBuffer.limit()) {
                    pixels[y * width + x] = 0xFF000000;
                    continue;
                }
                pixels[y * width + x] = yuvToRgbPixel(
                        yBuffer.get(yIndex) & 0xFF,
                        uBuffer.get(uIndex) & 0xFF,
                        vBuffer.get(uIndex) & 0xFF
                );
            }
        }
        return pixels;
    }

    /**
     * Integer BT.601 limited-range conversion with 8-bit fixed-point coefficients. For example,
     * Y=16 and U=V=128 give c=d=e=0, so each channel is 128>>8=0, black. Y=235 gives c=219 and
     * (298*219+128)>>8=255 on each channel, white.
     */
    public static int yuvToRgbPixel(int y, int u, int v) {
        // Luma below 16 is treated as 16, so it can never push the channels negative through c.
        int c = Math.max(0, y - 16);
        int d = u - 128;
        int e = v - 128;

        int r = clampToByte((298 * c + 409 * e + 128) >> 8);
        int g = clampToByte((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clampToByte((298 * c + 516 * d + 128) >> 8);
        // Alpha is always fully opaque, and red, green and blue are packed in ARGB order.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int clampToByte(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    /**
     * Maps source coordinates (width×height) onto the rotated canvas. At 90° a point (x,y) goes to
     * (height−y, x), so for 640×480 the corner (0,0) lands at (480,0).
     */
    @NonNull
    public static Matrix rotationMatrix(int rotationDegrees, int width, int height) {
        Matrix matrix = new Matrix();
        switch (rotationDegrees) {
            case 90:
                matrix.postRotate(90f);
                matrix.postTranslate(height, 0f);
                break;
            case 180:
                // At 180°, (x,y) becomes (width−x, height−y), which keeps the image inside the
                // same-sized canvas.
                matrix.postRotate(180f);
                matrix.postTranslate(width, height);
                break;
            case 270:
                // At 270°, (x,y) becomes (y, width−x).
                matrix.postRotate(270f);
                matrix.postTranslate(0f, width);
                break;
            // Any value other than 90, 180 or 270 returns the identity matrix.
            default:
                break;
        }
        return matrix;
    }

    @NonNull
    public static Bitmap obtainBitmap(
            @Nullable ReusableBitmap reusableBitmap,
            int width,
            int height,
            boolean useSecondary
    ) {
        // With a holder the bitmap comes from, and stays in, the chosen slot. Without one the
        // caller gets a new bitmap each time.
        if (reusableBitmap != null) {
            return reusableBitmap.getOrCreate(width, height, useSecondary);
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
