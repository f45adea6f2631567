/*
 * Decides whether a recording session uses markers: the marker must be enabled, the session must
 * not be excluded or discarded, and a UART connection or a legacy start image must be present.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

/** 录制会话是否使用标记的判断策略。 */
final class RecordingMarkerSessionPolicy {
    public RecordingMarkerSessionPolicy() {
    }

    /** 标记开启、未被排除或丢弃，且满足任一来源条件时返回 true。 */
    public static boolean shouldUseMarker(boolean markerEnabled, boolean uartConnected, boolean legacyStartImage,
                     boolean excludeCurrentDisconnected, boolean startDiscarded) {
        return markerEnabled && !excludeCurrentDisconnected && !startDiscarded
                && (uartConnected || legacyStartImage);
    }
}
