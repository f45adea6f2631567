// Stand-in for sherpa-onnx's KeywordSpotterConfig (not served).
package com.k2fsa.sherpa.onnx;

/**
 * Of these settings only keywordsFile is ever read back, by KeywordSpotter; sherpa-onnx also hands
 * the model, feature and search settings to its native spotter.
 */
public class KeywordSpotterConfig {
    private FeatureConfig featConfig;
    private OnlineModelConfig modelConfig;
    private String keywordsFile;
    private int maxActivePaths;
    private float keywordsScore;
    private float keywordsThreshold;
    private int numTrailingBlanks;

    public void setFeatConfig(FeatureConfig featConfig) {
        this.featConfig = featConfig;
    }

    public void setModelConfig(OnlineModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }

    public String getKeywordsFile() {
        return keywordsFile;
    }

    public void setKeywordsFile(String keywordsFile) {
        this.keywordsFile = keywordsFile;
    }

    public void setMaxActivePaths(int maxActivePaths) {
        this.maxActivePaths = maxActivePaths;
    }

    public void setKeywordsScore(float keywordsScore) {
        this.keywordsScore = keywordsScore;
    }

    public void setKeywordsThreshold(float keywordsThreshold) {
        this.keywordsThreshold = keywordsThreshold;
    }

    public void setNumTrailingBlanks(int numTrailingBlanks) {
        this.numTrailingBlanks = numTrailingBlanks;
    }
}
