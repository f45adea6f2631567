package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

/**
 * Zoom of the fine-clip close-up effects: a factor of the frame (2 shows half of its width), kept
 * between 1 and 4; 2.2 when the user has chosen none.
 */
public final class FineClipZoomConfig {

    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 4f;
    public static final float DEFAULT_ZOOM = 2.2f;

    private FineClipZoomConfig() {
    }

    public static float getDefaultZoom() {
        return DEFAULT_ZOOM;
    }

    /** The zoom a close-up effect is exported with. */
    public static float getEffectZoom() {
        return DEFAULT_ZOOM;
    }

    public static float clampZoom(float zoom) {
        if (Float.isNaN(zoom) || Float.isInfinite(zoom)) {
            return MIN_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** A drawn close-up: no real zoom (1.01 or less) means the default one. */
    public static float normalizeZoom(float zoom) {
        return zoom > 1.01f ? clampZoom(zoom) : DEFAULT_ZOOM;
    }

    public static float normalizeTargetZoom(float zoom) {
        return clampZoom(zoom);
    }

    public static float normalizeSelectedZoom(float zoom) {
        return clampZoom(zoom);
    }
}
