/*
 * Holds the integer message codes and string payload keys both sides of the keyword-spotting link
 * must share; commands use 1 to 5 and notifications 101 to 106, so the two ranges never overlap.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

final class LocalKwsIpcProtocol {
    static final int MSG_START = 1;
    static final int MSG_STOP = 2;
    static final int MSG_RELEASE = 3;
    static final int MSG_PREPARE = 4;
    static final int MSG_AUDIO_BLOCK = 5;
    static final int MSG_READY = 101;
    static final int MSG_UNAVAILABLE = 102;
    static final int MSG_UNSUPPORTED_KEYWORDS = 103;
    static final int MSG_KEYWORD = 104;
    static final int MSG_SPEECH_ENDPOINT = 105;
    static final int MSG_PREPARED = 106;

    /**
     * Sender and receiver must use these exact strings, since a mismatched key is simply not
     * found.
     */
    static final String KEY_BLOCKED_UNTIL_ELAPSED_MS = "blocked_until_elapsed_ms";
    static final String KEY_EVENT_WALL_TIME_MS = "event_wall_time_ms";
    static final String KEY_KEYWORDS = "keywords";
    static final String KEY_KEYWORD_CONFIG = "keyword_config";
    static final String KEY_KEYWORD = "keyword";
    static final String KEY_MESSAGE = "message";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private LocalKwsIpcProtocol() {
    }
}
