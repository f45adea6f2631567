// Stand-in for sherpa-onnx's FeatureConfig (not served).
package com.k2fsa.sherpa.onnx;

/**
 * featureDim and dither are kept but never read here, unlike sherpa-onnx, which feeds them to its
 * feature extraction.
 */
public class FeatureConfig {
    private final int sampleRate;
    private final int featureDim;
    private final float dither;

    public FeatureConfig(int sampleRate, int featureDim, float dither) {
        this.sampleRate = sampleRate;
        this.featureDim = featureDim;
        this.dither = dither;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
