// Stand-in for ML Kit's AccuratePoseDetectorOptions (pose detection is not served).
package com.google.mlkit.vision.pose.accurate;

public class AccuratePoseDetectorOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    private AccuratePoseDetectorOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;

        /**
         * Only stored: this stub's getClient ignores it, while in ML Kit it sets the detector's
         * mode.
         */
        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public AccuratePoseDetectorOptions build() {
            return new AccuratePoseDetectorOptions(detectorMode);
        }
    }
}
