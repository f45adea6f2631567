/*
 * The commands that a two-button press can send while recording.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

enum BleMarkerCommand {
    MARKER_ONLY,
    UNDO_SCORE
}
