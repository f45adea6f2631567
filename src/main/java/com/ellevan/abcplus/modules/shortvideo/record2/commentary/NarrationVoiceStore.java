/*
 * Stores the chosen narration voice id in a private SharedPreferences file, behind a lazily
 * created singleton. Reads and writes both pass the id through NarrationVoice.sanitizeVoiceId, so
 * callers only ever get or store sanitized ids.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevan.abcplus.base.AppApplication;

/**
 * 旁白音色持久化（输出配音用的 voiceType）。
 */
public final class NarrationVoiceStore {

    public static final String PREFS_NAME = "narration_voice";
    public static final String KEY_VOICE_TYPE = "voice_type";

    /**
     * volatile combined with the double-checked lock in getInstance publishes one fully built
     * instance to all threads.
     */
    public static volatile NarrationVoiceStore instance;

    public final SharedPreferences prefs;

    public static NarrationVoiceStore getInstance() {
        if (instance == null) {
            synchronized (NarrationVoiceStore.class) {
                if (instance == null) {
                    instance = new NarrationVoiceStore();
                }
            }
        }
        return instance;
    }

    public NarrationVoiceStore() {
        prefs = AppApplication.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getVoiceType() {
        // 502005 is returned when nothing has been saved, and it goes through the same sanitizing
        // as a stored value.
        int saved = prefs.getInt(KEY_VOICE_TYPE, 502005);
        return NarrationVoice.sanitizeVoiceId(saved);
    }

    public void setVoiceType(int voiceType) {
        prefs.edit().putInt(KEY_VOICE_TYPE, NarrationVoice.sanitizeVoiceId(voiceType)).apply();
    }
}
