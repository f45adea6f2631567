/*
 * Holds one YUV image packed into a single byte array, with each plane described by its own
 * offset, length, row stride and pixel stride, plus a rotation normalized into 0..359. Callers
 * sample colour in source coordinates through getRgbAt, or in rotated display coordinates through
 * getRotatedRgbAt and getRotatedYAt. The rotated paths map the point back to source coordinates
 * and clamp it into the frame. All of them then read the planes through readSampleOrDefault.
 * Chroma is read at half resolution in both directions and turned into opaque ARGB by yuvToArgb.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;

final class BasketballYuvFrame {
  /**
   * The shared array; getData returns this same reference, so a write through it changes what
   * every sampler reads.
   */
  public final byte[] data;
  public final int yOffset;
  public final int yLength;
  public final int uOffset;
  public final int uLength;
  public final int vOffset;
  public final int vLength;
  public final int yRowStride;
  public final int yPixelStride;
  public final int uRowStride;
  public final int uPixelStride;
  public final int vRowStride;
  public final int vPixelStride;
  public final int width;
  public final int height;
  public final int rotation;

  public BasketballYuvFrame(
      @NonNull byte[] data,
      int width,
      int height,
      int rotation,
      int yOffset,
      int uOffset,
      int vOffset,
      int yLength,
      int uLength,
      int vLength,
      int yRowStride,
      int yPixelStride,
      int uRowStride,
      int uPixelStride,
      int vRowStride,
      int vPixelStride) {
    this.data = data;
    this.width = width;
    this.height = height;
    // Normalizing here lets the switches below match 90, 180 and 270 even for inputs like -90 or
    // 450; any other angle takes the unrotated default case.
    this.rotation = normalizeDegrees(rotation);
    this.yOffset = yOffset;
    this.uOffset = uOffset;
    this.vOffset = vOffset;
    this.yLength = yLength;
    this.uLength = uLength;
    this.vLength = vLength;
    this.yRowStride = yRowStride;
    this.yPixelStride = yPixelStride;
    this.uRowStride = uRowStride;
    this.uPixelStride = uPixelStride;
    this.vRowStride = vRowStride;
    this.vPixelStride = vPixelStride;
  }

  public int getRgbAt(float sourceX, float sourceY) {
    // Math.round then clamp, so 3.5 reads column 4 and -0.6 reads column 0; Math.max keeps the
    // upper bound at 0 for a zero-width frame.
    int x = clamp(Math.round(sourceX), 0, Math.max(0, width - 1));
    int y = clamp(Math.round(sourceY), 0, Math.max(0, height - 1));
    return getRgbAtPixel(x, y);
  }

  public int getRotatedYAt(int rotatedX, int rotatedY) {
    int sourceX;
    int sourceY;
    // Maps a display point back to the source; for a 640x480 frame at 90 degrees, display (0,0)
    // becomes sourceX 0, sourceY 479, the source's bottom-left pixel.
    switch (rotation) {
      case 90:
        sourceX = rotatedY;
        sourceY = height - 1 - rotatedX;
        break;
      case 180:
        sourceX = width - 1 - rotatedX;
        sourceY = height - 1 - rotatedY;
        break;
      case 270:
        sourceX = width - 1 - rotatedY;
        sourceY = rotatedX;
        break;
      case 0:
      default:
        sourceX = rotatedX;
        sourceY = rotatedY;
        break;
    }
    // Out-of-frame points are pulled to the nearest edge rather than rejected.
    sourceX = clamp(sourceX, 0, Math.max(0, width - 1));
    sourceY = clamp(sourceY, 0, Math.max(0, height - 1));
    int index = yOffset + sourceY * yRowStride + sourceX * yPixelStride;
    // 16 is the lowest video-range luma, so a read outside the Y plane yields black.
    return readSampleOrDefault(index, yOffset, yLength, 16);
  }

  public int getRotation() {
    return rotation;
  }

  public int getDisplayWidth() {
    // A quarter turn swaps the axes: a 640x480 frame at 90 or 270 degrees reports 480x640.
    boolean swapDimensions = rotation == 90 || rotation == 270;
    return swapDimensions ? height : width;
  }

  public int getDisplayHeight() {
    boolean swapDimensions = rotation == 90 || rotation == 270;
    return swapDimensions ? width : height;
  }

  public int getRotatedRgbAt(float rotatedX, float rotatedY) {
    int displayWidth = getDisplayWidth();
    int displayHeight = getDisplayHeight();
    // Clamping in display space first, then again per case, keeps the mapped point inside the
    // source frame whatever the rotation.
    int x = clamp(Math.round(rotatedX), 0, Math.max(0, displayWidth - 1));
    int y = clamp(Math.round(rotatedY), 0, Math.max(0, displayHeight - 1));
    switch (rotation) {
      case 90:
        return getRgbAtPixel(
            clamp(y, 0, Math.max(0, width - 1)),
            clamp(height - 1 - x, 0, Math.max(0, height - 1)));
      case 180:
        return getRgbAtPixel(
            clamp(width - 1 - x, 0, Math.max(0, width - 1)),
            clamp(height - 1 - y, 0, Math.max(0, height - 1)));
      case 270:
        return getRgbAtPixel(
            clamp(width - 1 - y, 0, Math.max(0, width - 1)),
            clamp(x, 0, Math.max(0, height - 1)));
      case 0:
      default:
        return getRgbAtPixel(x, y);
    }
  }

  public final int getRgbAtPixel(int x, int y) {
    int yIndex = yOffset + y * yRowStride + x * yPixelStride;
    // Chroma is subsampled by two in both axes, so pixel (5,3) uses the U and V samples at (2,1),
    // shared with pixels (4..5, 2..3).
    int uvY = y >> 1;
    int uvX = x >> 1;
    int uIndex = uOffset + uvY * uRowStride + uvX * uPixelStride;
    int vIndex = vOffset + uvY * vRowStride + uvX * vPixelStride;

    // Fallbacks of 16, 128 and 128 convert to black, so a missing sample gives an opaque black
    // pixel instead of an exception.
    int yValue = readSampleOrDefault(yIndex, yOffset, yLength, 16);
    int uValue = readSampleOrDefault(uIndex, uOffset, uLength, 128);
    int vValue = readSampleOrDefault(vIndex, vOffset, vLength, 128);
    return yuvToArgb(yValue, uValue, vValue);
  }

  public final int readSampleOrDefault(int index, int regionOffset, int regionLength, int fallback) {
    // The index must lie inside both the plane's own region and the array; & 0xFF turns the signed
    // byte into 0..255.
    if (index < regionOffset || index >= regionOffset + regionLength || index < 0 || index >= data.length) {
      return fallback;
    }
    return data[index] & 0xFF;
  }

  // BT.601 video-range YUV to ARGB in fixed-point arithmetic.
  public static int yuvToArgb(int y, int u, int v) {
    // Luma below 16 is lifted to 16. With u=v=128, y=16 gives 0xFF000000, and y=235 gives c=219,
    // so (298*219+128)>>8 = 255 on every channel, which is white.
    int c = Math.max(0, y - 16);
    int d = u - 128;
    int e = v - 128;

    // The coefficients are scaled by 256, and +128 rounds before the shift. Results can fall
    // outside 0..255, hence the clamps.
    int r = (298 * c + 409 * e + 128) >> 8;
    int g = (298 * c - 100 * d - 208 * e + 128) >> 8;
    int b = (298 * c + 516 * d + 128) >> 8;

    r = clamp(r, 0, 255);
    g = clamp(g, 0, 255);
    b = clamp(b, 0, 255);
    // Alpha is always 0xFF.
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }

  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }

  public static int normalizeDegrees(int degrees) {
    // Java's % keeps the sign, so -90 % 360 is -90, and adding 360 gives 270; 450 becomes 90.
    int normalized = degrees % 360;
    return normalized < 0 ? normalized + 360 : normalized;
  }

  @NonNull
  public byte[] getData() {
    return data;
  }

  public int getYOffset() {
    return yOffset;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getYLength() {
    return yLength;
  }

  public int getULength() {
    return uLength;
  }

  public int getVLength() {
    return vLength;
  }

  public int getYRowStride() {
    return yRowStride;
  }

  public int getURowStride() {
    return uRowStride;
  }

  public int getVRowStride() {
    return vRowStride;
  }

  public int getUPixelStride() {
    return uPixelStride;
  }

  public int getVPixelStride() {
    return vPixelStride;
  }

  public int getUOffset() {
    return uOffset;
  }

  public int getVOffset() {
    return vOffset;
  }

  public int getYPixelStride() {
    return yPixelStride;
  }
}
