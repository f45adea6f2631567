/*
 * Holds TTS credentials and three voice-type ids. Credentials are normalised to trimmed non-null
 * strings. Non-positive voice ids fall back through a default chain. `fromBuildConfig` assembles
 * an instance by parsing the voice ids, falling back to the default voice when parsing fails.
 * `isReady` and `missingConfigMessage` let callers check the credentials before signing requests.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tts;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 腾讯云 TTS 配置。
 */
public class TencentTtsConfig {
    /**
     * Used whenever the given default voice type isn't positive.
     */
    public static final int DEFAULT_VOICE_TYPE = 502005;

    private final String secretId;
    private final String secretKey;
    private final String appId;
    private final int defaultVoiceType;
    private final int standardVoiceType;
    private final int longVoiceType;

    private TencentTtsConfig(String secretId, String secretKey, String appId,
                             int defaultVoiceType, int standardVoiceType, int longVoiceType) {
        this.secretId = safe(secretId);
        this.secretKey = safe(secretKey);
        this.appId = safe(appId);
        // Fallback order: a non-positive default becomes `DEFAULT_VOICE_TYPE`, then non-positive
        // standard and long values take the resolved default. For example, (0, -1, 7) gives
        // 502005, 502005 and 7.
        this.defaultVoiceType = defaultVoiceType > 0 ? defaultVoiceType : DEFAULT_VOICE_TYPE;
        this.standardVoiceType = standardVoiceType > 0 ? standardVoiceType : this.defaultVoiceType;
        this.longVoiceType = longVoiceType > 0 ? longVoiceType : this.defaultVoiceType;
    }

    @NonNull
    public static TencentTtsConfig fromBuildConfig() {
        int voiceType = DEFAULT_VOICE_TYPE;
        // A parse failure keeps `DEFAULT_VOICE_TYPE`.
        try {
            voiceType = Integer.parseInt("502005");
        } catch (Exception e) {
            // 解析失败时保留默认音色
        }
        int standardVoiceType;
        try {
            standardVoiceType = Integer.parseInt("502005");
        } catch (Exception e) {
            standardVoiceType = voiceType;
        }
        int longVoiceType;
        try {
            longVoiceType = Integer.parseInt("502005");
        } catch (Exception e) {
            longVoiceType = voiceType;
        }
        return new TencentTtsConfig(
                System.getProperty("tencent.tts.secret.id", "YOUR_TENCENT_SECRET_ID"),
                System.getProperty("tencent.tts.secret.key", "YOUR_TENCENT_SECRET_KEY"),
                System.getProperty("tencent.tts.appid", "YOUR_TENCENT_APP_ID"),
                voiceType,
                standardVoiceType,
                longVoiceType);
    }

    @NonNull
    private static String safe(String raw) {
        // Null becomes "" and whitespace is trimmed, so a value of only spaces counts as empty in
        // `isReady`.
        return raw == null ? "" : raw.trim();
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    public int getDefaultVoiceType() {
        return defaultVoiceType;
    }

    public int getLongVoiceType() {
        return longVoiceType;
    }

    @NonNull
    public String getSecretId() {
        return secretId;
    }

    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    public int getStandardVoiceType() {
        return standardVoiceType;
    }

    /**
     * Only the id and key are required; an empty `appId` still counts as ready.
     */
    public boolean isReady() {
        return !TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(secretKey);
    }

    @NonNull
    public String missingConfigMessage() {
        // The detailed message is returned when either credential is empty; otherwise a generic
        // one.
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            return "tt语音合成缺少 SecretId/SecretKey，请在 local.properties 配置 tencent.tts.secret.id / tencent.tts.secret.key";
        }
        return "tt语音合成配置不完整";
    }
}
