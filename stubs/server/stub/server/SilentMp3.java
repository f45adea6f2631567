package stub.server;

/**
 * Silent MP3 audio for the stub server: no speech synthesis or music runs here, so the TTS
 * stand-ins and the seeded music tracks hand back valid MP3 files of silence whose length follows the
 * request. Frames are MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono, with zero side information (no
 * coded samples), 96 bytes and 24 ms each.
 */
final class SilentMp3 {

    private static final int FRAME_BYTES = 96;
    private static final double FRAME_SECONDS = 1152.0 / 48000.0;

    private SilentMp3() {
    }

    static byte[] ofSeconds(double seconds) {
        int frames = Math.max(1, (int) Math.ceil(seconds / FRAME_SECONDS));
        byte[] out = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < frames; i++) {
            int at = i * FRAME_BYTES;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            out[at + 2] = (byte) 0x14; // 32 kbit/s, 48 kHz, no padding
            out[at + 3] = (byte) 0xC0; // mono
        }
        return out;
    }

    /** Silence as long as reading {@code text} aloud takes at about four characters a second. */
    static byte[] forText(String text, double speedFactor) {
        return ofSeconds(Math.max(0.5, text.codePointCount(0, text.length()) / (4.0 * speedFactor)));
    }
}
