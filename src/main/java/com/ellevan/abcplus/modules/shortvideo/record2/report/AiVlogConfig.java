/*
 * Holds the settings of one AI vlog draft as public mutable fields with defaults, and converts
 * them to and from JSON. The settings cover the opening title text, the narration voice and
 * volume, the subtitle style, the trim window, the background music, the narration audio and the
 * cover time. fromJson starts from a default instance and overwrites each field whose key is
 * present. toJson writes every field back under the same key names, so its output parses back
 * through fromJson to the same values, except that string fields lose their surrounding
 * whitespace.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * AI Vlog 草稿配置。
 * <p>
 * 描述片头信息、配音人声与音量、逐句播报字幕样式、裁剪区间、BGM 和封面时间点等参数，
 * 可与 JSON 字符串互相转换。
 */
public class AiVlogConfig {
    /**
     * 片头标题。
     */
    public String openingTitle = "好球剪辑 全场集锦";
    /**
     * 片头副标题。
     */
    public String openingSubtitle = "AI赛后战报";
    /**
     * Logo 本地路径。
     */
    public String logoPath = "";
    /**
     * 配音发音人的展示名。
     */
    public String voiceName = "智小解";
    /**
     * 配音发音人的音色类型。
     */
    public int voiceType = 502005;

    /**
     * 配音语速。
     */
    public float speed = 0f;

    /**
     * 配音音量倍率。
     */
    public float volume = 1f;

    /**
     * 播报文本。
     */
    public String reportText = "";
    /**
     * 逐句播报字幕颜色。
     */
    public String subtitleColor = "#FFFFFF";
    /**
     * 逐句播报字幕字号。
     */
    public int subtitleFontSize = 76;

    /**
     * 源录屏裁剪起点，单位毫秒。
     */
    public long trimStartMs = 0;
    /**
     * 源录屏裁剪终点，单位毫秒。
     */
    public long trimEndMs = 0;

    /**
     * BGM 本地路径，空表示未选择 BGM。
     */
    public String bgmPath = "";
    /**
     * BGM 展示名。
     */
    public String bgmName = "";
    /**
     * BGM 音量倍率。
     */
    public float bgmVolume = 0.28f;
    /**
     * BGM 在音乐文件中的起点，单位毫秒。
     */
    public long bgmStartMs = 0;
    /**
     * 截取的 BGM 时长，单位毫秒。
     */
    public long bgmDurationMs = 0;

    /**
     * 配音音频文件路径。
     */
    public String narrationAudioPath = "";
    /**
     * 配音时长，单位毫秒。
     */
    public long narrationAudioDurationMs = 0;
    /**
     * 配音开始时间，单位毫秒。
     */
    public long narrationStartMs = 0;
    /**
     * 配音文本指纹。
     */
    public String narrationTextHash = "";
    /**
     * 封面时间点，单位毫秒。
     */
    public long coverTimeMs = 0;

    /**
     * 解析 AI Vlog 配置 JSON。
     * <p>
     * 为空、字段缺失或解析失败时使用默认值。
     */
    @NonNull
    public static AiVlogConfig fromJson(@Nullable String json) {
        // Starting from a default instance means that empty input or unparsable JSON still returns
        // a usable config rather than null.
        AiVlogConfig config = new AiVlogConfig();
        // TextUtils.isEmpty covers both null and "", so these return the defaults without creating
        // a JSONObject.
        if (TextUtils.isEmpty(json)) {
            return config;
        }
        try {
            // Invalid JSON throws here, before any field is assigned, so a malformed string yields
            // a config that is entirely default.
            JSONObject object = new JSONObject(json);
            // Fields with a non-trivial default fall back to the current field value, and the rest
            // fall back to "" or 0, which match their declared defaults. A missing key therefore
            // never changes a field.
            config.openingTitle = object.optString("openingTitle", config.openingTitle);
            config.openingSubtitle = object.optString("openingSubtitle", config.openingSubtitle);
            config.logoPath = object.optString("logoPath", "");
            config.voiceName = object.optString("voiceName", config.voiceName);
            config.voiceType = object.optInt("voiceType", config.voiceType);
            // optDouble returns a double that is narrowed to float. For example, "speed": 1.25
            // becomes 1.25f, and an absent key keeps 0f.
            config.speed = (float) object.optDouble("speed", config.speed);
            config.volume = (float) object.optDouble("volume", config.volume);
            config.reportText = object.optString("reportText", "");
            config.subtitleColor = object.optString("subtitleColor", config.subtitleColor);
            config.subtitleFontSize = object.optInt("subtitleFontSize", config.subtitleFontSize);
            config.trimStartMs = object.optLong("trimStartMs", 0L);
            config.trimEndMs = object.optLong("trimEndMs", 0L);
            config.bgmPath = object.optString("bgmPath", "");
            config.bgmName = object.optString("bgmName", "");
            config.bgmVolume = (float) object.optDouble("bgmVolume", config.bgmVolume);
            config.bgmStartMs = object.optLong("bgmStartMs", 0L);
            config.bgmDurationMs = object.optLong("bgmDurationMs", 0L);
            config.narrationAudioPath = object.optString("narrationAudioPath", "");
            config.narrationAudioDurationMs = object.optLong("narrationAudioDurationMs", 0L);
            config.narrationStartMs = object.optLong("narrationStartMs", 0L);
            config.narrationTextHash = object.optString("narrationTextHash", "");
            config.coverTimeMs = object.optLong("coverTimeMs", 0L);
        } catch (Exception ignored) {
        }
        // This is reached both on success and after the swallowed exception.
        return config;
    }

    /**
     * Turns null into "" and strips leading and trailing whitespace; for example, " 好球 " becomes
     * "好球".
     */
    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * 序列化为 JSON 字符串，字符串字段去除首尾空白；失败时返回 "{}"。
     */
    @NonNull
    public String toJson() {
        // Each put returns the same JSONObject, so the chain builds a single object.
        // JSONObject.put rejects NaN or infinite numbers, so a NaN speed, volume or bgmVolume
        // lands in the catch.
        try {
            return new JSONObject()
                    .put("openingTitle", trimOrEmpty(openingTitle))
                    .put("openingSubtitle", trimOrEmpty(openingSubtitle))
                    .put("logoPath", trimOrEmpty(logoPath))
                    .put("voiceName", trimOrEmpty(voiceName))
                    .put("voiceType", voiceType)
                    .put("speed", speed)
                    .put("volume", volume)
                    .put("reportText", trimOrEmpty(reportText))
                    .put("subtitleColor", trimOrEmpty(subtitleColor))
                    .put("subtitleFontSize", subtitleFontSize)
                    .put("trimStartMs", trimStartMs)
                    .put("trimEndMs", trimEndMs)
                    .put("bgmPath", trimOrEmpty(bgmPath))
                    .put("bgmName", trimOrEmpty(bgmName))
                    .put("bgmVolume", bgmVolume)
                    .put("bgmStartMs", bgmStartMs)
                    .put("bgmDurationMs", bgmDurationMs)
                    .put("narrationAudioPath", trimOrEmpty(narrationAudioPath))
                    .put("narrationAudioDurationMs", narrationAudioDurationMs)
                    .put("narrationStartMs", narrationStartMs)
                    .put("narrationTextHash", trimOrEmpty(narrationTextHash))
                    .put("coverTimeMs", coverTimeMs)
                    .toString();
        } catch (Exception e) {
            // "{}" parses back through fromJson into an all-default config, so a failed save
            // degrades to defaults rather than corrupting the draft.
            return "{}";
        }
    }
}
