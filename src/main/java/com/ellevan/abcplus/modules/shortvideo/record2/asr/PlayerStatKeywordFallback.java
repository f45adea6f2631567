/*
 * Suppresses markers within PLAYER_COMMAND_WINDOW_MS after the last player command; a command at
 * 10000 blocks a marker at 11500.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

final class PlayerStatKeywordFallback {

    static final long PLAYER_COMMAND_WINDOW_MS = 1500L;

    /**
     * Half of Long.MIN_VALUE keeps the subtraction from overflowing, so markers pass before any
     * command.
     */
    private long lastPlayerCommandMs = Long.MIN_VALUE / 2L;

    public PlayerStatKeywordFallback() {
    }

    public void onPlayerCommand(long eventMs) {
        lastPlayerCommandMs = eventMs;
    }

    public boolean shouldDeliverMarker(long markerMs) {
        return markerMs - lastPlayerCommandMs > PLAYER_COMMAND_WINDOW_MS;
    }
}
