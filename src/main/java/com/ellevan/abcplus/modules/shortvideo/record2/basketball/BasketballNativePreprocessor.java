package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import java.nio.ByteBuffer;

/**
 * Fills the detector's float input tensor straight from a YUV_420_888 camera frame: each output
 * pixel is mapped back through the letterbox (scale, padX, padY) into the upright image, then
 * through the frame rotation into the sensor image, and converted with BT.601 to RGB in 0..1.
 * Output pixels outside the image get the letterbox gray (114). Layout is HWC, or CHW when
 * channelsFirst. Returns false when the planes are too short for the given strides, so the caller
 * falls back to its bitmap path.
 */
final class BasketballNativePreprocessor {

    private BasketballNativePreprocessor() {
    }

    static boolean yuv420ToFloatTensor(ByteBuffer out, byte[] data, int width, int height, int rotation,
                                       int yOffset, int uOffset, int vOffset, int yLength, int uLength, int vLength,
                                       int yRowStride, int yPixelStride, int uRowStride, int uPixelStride,
                                       int vRowStride, int vPixelStride, int inputWidth, int inputHeight,
                                       boolean channelsFirst, float scale, float padX, float padY) {
        if (data == null || width <= 0 || height <= 0 || scale <= 0f
                || (height - 1) * yRowStride + (width - 1) * yPixelStride >= yLength
                || ((height - 1) / 2) * uRowStride + ((width - 1) / 2) * uPixelStride >= uLength
                || ((height - 1) / 2) * vRowStride + ((width - 1) / 2) * vPixelStride >= vLength
                || out.capacity() < inputWidth * inputHeight * 3 * 4) {
            return false;
        }
        int turn = ((rotation % 360) + 360) % 360;
        int uprightWidth = turn == 90 || turn == 270 ? height : width;
        int uprightHeight = turn == 90 || turn == 270 ? width : height;
        int plane = inputWidth * inputHeight;
        for (int oy = 0; oy < inputHeight; oy++) {
            for (int ox = 0; ox < inputWidth; ox++) {
                int ux = (int) ((ox + 0.5f - padX) / scale);
                int uy = (int) ((oy + 0.5f - padY) / scale);
                float r = 114f, g = 114f, b = 114f;
                if (ox + 0.5f >= padX && oy + 0.5f >= padY && ux < uprightWidth && uy < uprightHeight) {
                    int sx = turn == 90 ? uy : turn == 180 ? width - 1 - ux : turn == 270 ? width - 1 - uy : ux;
                    int sy = turn == 90 ? height - 1 - ux : turn == 180 ? height - 1 - uy : turn == 270 ? ux : uy;
                    float yv = data[yOffset + sy * yRowStride + sx * yPixelStride] & 0xFF;
                    float uv = (data[uOffset + (sy / 2) * uRowStride + (sx / 2) * uPixelStride] & 0xFF) - 128f;
                    float vv = (data[vOffset + (sy / 2) * vRowStride + (sx / 2) * vPixelStride] & 0xFF) - 128f;
                    r = Math.max(0f, Math.min(255f, yv + 1.402f * vv));
                    g = Math.max(0f, Math.min(255f, yv - 0.344136f * uv - 0.714136f * vv));
                    b = Math.max(0f, Math.min(255f, yv + 1.772f * uv));
                }
                int index = oy * inputWidth + ox;
                if (channelsFirst) {
                    out.putFloat(index * 4, r / 255f);
                    out.putFloat((plane + index) * 4, g / 255f);
                    out.putFloat((2 * plane + index) * 4, b / 255f);
                } else {
                    out.putFloat(index * 12, r / 255f);
                    out.putFloat(index * 12 + 4, g / 255f);
                    out.putFloat(index * 12 + 8, b / 255f);
                }
            }
        }
        return true;
    }
}
