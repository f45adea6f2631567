/*
 * Works out a smaller logical canvas for drawing a scoreboard onto video of a given pixel size,
 * plus the factor that scales it back up. Videos at or below 1920x1080 keep scale 1.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

final class ScoreboardExportViewport {

    /**
     * Width and height are in drawing units; multiplying them by scale gives back roughly the
     * video's pixels.
     */
    public final int width;
    public final int height;
    public final float scale;

    public ScoreboardExportViewport(int width, int height, float scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public static ScoreboardExportViewport forDimensions(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            throw new IllegalArgumentException("Invalid video dimensions");
        }

        // Examples: 3840x2160 gives 2 and 2, so scale 2 and a 1920x1080 viewport. 1080x2400 gives
        // 1.25 and 1, so scale 1.25 and an 864x1920 viewport. 1280x720 stays at scale 1.
        float maxDimensionScale = Math.max(videoWidth, videoHeight) / 1920f;
        float minDimensionScale = Math.min(videoWidth, videoHeight) / 1080f;
        float scale = Math.max(1f, Math.max(maxDimensionScale, minDimensionScale));
        int viewportWidth = Math.max(1, Math.round(videoWidth / scale));
        int viewportHeight = Math.max(1, Math.round(videoHeight / scale));
        return new ScoreboardExportViewport(viewportWidth, viewportHeight, scale);
    }
}
