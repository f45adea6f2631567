package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import androidx.annotation.NonNull;

/**
 * AI 解说可选的中文播出音色（离线数据）。
 */
public final class NarrationVoice {

    /** 默认解说音色 ID（智小解男声）。 */
    public static final int defaultVoiceId = 502005;

    /** 可选的中文解说音色 ID。 */
    public static final int[] voiceIds = {502005, 502006, 603006, 603005, 502003, 602005, 603004, 502007};

    /** 与 {@link #voiceIds} 一一对应的中文展示名。 */
    public static final String[] voiceNames = {
            "智小解 · 解说男声",
            "智小悟 · 聊天男声",
            "沉稳青叔 · 聊天男声",
            "知心大林 · 聊天男声",
            "智小敏 · 聊天女声",
            "专业梓欣 · 聊天女声",
            "温柔小柠 · 聊天女声",
            "智小虎 · 聊天童声",
    };

    /** 在 {@link #voiceIds} 中查找某音色 ID 的下标，找不到时返回 0。 */
    public static int indexOfVoice(int voiceId) {
        for (int i = 0; i < voiceIds.length; i++) {
            if (voiceIds[i] == voiceId) {
                return i;
            }
        }
        // Index 0 holds defaultVoiceId, so an unknown ID maps to the default voice, consistent
        // with sanitizeVoiceId.
        return 0;
    }

    /**
     * 取某个音色 ID 的展示名。
     *
     * @param voiceId TTS 音色 ID。
     */
    @NonNull
    public static String getVoiceName(int voiceId) {
        // voiceNames must be at least as long as voiceIds, or this throws
        // ArrayIndexOutOfBoundsException.
        return voiceNames[indexOfVoice(voiceId)];
    }

    /**
     * 把任意 voiceId 归一到合法的中文音色（非法则回退默认男声）。
     *
     * @param voiceId 待校验的 TTS 音色 ID。
     */
    public static int sanitizeVoiceId(int voiceId) {
        for (int id : voiceIds) {
            if (id == voiceId) {
                return voiceId;
            }
        }
        return defaultVoiceId;
    }

    /** 取第 index 个中文音色 ID（越界时取默认）。 */
    public static int getVoiceIdAt(int index) {
        if (index >= 0 && index < voiceIds.length) {
            return voiceIds[index];
        }
        return defaultVoiceId;
    }
}
