/*
 * Holds the credentials and engine model for a cloud speech service, normalised so the getters
 * never return null. Credentials are trimmed, with null mapped to empty, and an empty model falls
 * back to 16k_zh. isReady requires all three credentials to be non-empty. missingConfigMessage
 * reports a missing app id first, then either missing secret, then a generic text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 腾讯语音识别配置。
 */
public final class TencentAsrConfig {

    static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples per second × 0.2 s × 2 bytes per sample gives 6400.
     */
    static final int BYTES_PER_200MS_PCM = 6_400;

    private final String appId;
    private final String secretId;
    private final String secretKey;
    private final String engineModelType;

    private TencentAsrConfig(String appId, String secretId, String secretKey, String engineModelType) {
        this.appId = safe(appId);
        this.secretId = safe(secretId);
        this.secretKey = safe(secretKey);
        this.engineModelType = TextUtils.isEmpty(engineModelType) ? "16k_zh" : engineModelType;
    }

    @NonNull
    public static TencentAsrConfig fromBuildConfig() {
        return new TencentAsrConfig(
                System.getProperty("tencent.asr.appid", ""),
                System.getProperty("tencent.asr.secretid", ""),
                System.getProperty("tencent.asr.secretkey", ""),
                "16k_zh"
        );
    }

    @NonNull
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getEngineModelType() {
        return engineModelType;
    }

    @NonNull
    public String getSecretId() {
        return secretId;
    }

    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(secretId)
                && !TextUtils.isEmpty(secretKey);
    }

    @NonNull
    public String missingConfigMessage() {
        if (TextUtils.isEmpty(appId)) {
            return "tt语音识别缺少 AppID，请在 local.properties 配置 tencent.asr.appid";
        }
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            return "tt语音识别缺少 SecretId/SecretKey";
        }
        return "tt语音识别配置不完整";
    }
}
