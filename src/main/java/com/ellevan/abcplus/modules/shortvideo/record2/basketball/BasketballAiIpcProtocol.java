/*
 * Defines the shared vocabulary of the Messenger protocol between the basketball AI service and
 * its clients. It holds the integer message codes carried in Message.what, the frame format and
 * transport codes, and the String keys of the request and reply Bundles. It holds only constants,
 * and both sides must agree on every value.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

final class BasketballAiIpcProtocol {

    public BasketballAiIpcProtocol() {
    }

    /**
     * Codes 1, 4, 5 and 6 are requests that the service handles; 2, 3 and 7 are the replies it
     * sends back to Message.replyTo.
     */
    public static final int MSG_ANALYZE_FRAME = 1;
    public static final int MSG_ANALYSIS_RESULT = 2;
    public static final int MSG_ANALYSIS_ERROR = 3;
    public static final int MSG_RESET = 4;
    public static final int MSG_RELEASE = 5;
    public static final int MSG_WARMUP = 6;
    public static final int MSG_WARMUP_RESULT = 7;

    /**
     * Values of FRAME_FORMAT; a missing key is read as RGBA, and any value other than YUV420 takes
     * the RGBA path.
     */
    public static final int FORMAT_RGBA = 1;
    public static final int FORMAT_YUV420 = 2;
    /**
     * Values of FRAME_TRANSPORT; a missing key is read as pipe, and any value other than shared
     * memory is read through the pipe descriptor.
     */
    public static final int TRANSPORT_PIPE = 1;
    public static final int TRANSPORT_SHARED_MEMORY = 2;

    public static final String FRAME_ID = "frame_id";
    public static final String FRAME_TIMESTAMP_MS = "frame_timestamp_ms";
    public static final String FRAME_WIDTH = "frame_width";
    public static final String FRAME_HEIGHT = "frame_height";
    public static final String FRAME_BYTE_COUNT = "frame_byte_count";
    public static final String FRAME_FD = "frame_fd";
    public static final String FRAME_TRANSPORT = "frame_transport";
    public static final String FRAME_SHARED_MEMORY = "frame_shared_memory";
    public static final String FRAME_FORMAT = "frame_format";
    public static final String FRAME_ROTATION_DEGREES = "frame_rotation_degrees";
    /**
     * Plane sizes and strides, read only for YUV420 frames; the three byte counts must each be
     * positive and must add up to FRAME_BYTE_COUNT.
     */
    public static final String Y_BYTE_COUNT = "y_byte_count";
    public static final String U_BYTE_COUNT = "u_byte_count";
    public static final String V_BYTE_COUNT = "v_byte_count";
    public static final String Y_ROW_STRIDE = "y_row_stride";
    public static final String Y_PIXEL_STRIDE = "y_pixel_stride";
    public static final String U_ROW_STRIDE = "u_row_stride";
    public static final String U_PIXEL_STRIDE = "u_pixel_stride";
    public static final String V_ROW_STRIDE = "v_row_stride";
    public static final String V_PIXEL_STRIDE = "v_pixel_stride";

    /**
     * Reply keys; ANALYZE_MS also carries the warm-up duration in MSG_WARMUP_RESULT, and the
     * AI_*_MS timings are -1 for stages that did not run.
     */
    public static final String RESULT = "result";
    public static final String MESSAGE = "message";
    public static final String FATAL_UNAVAILABLE = "fatal_unavailable";
    public static final String ANALYZE_MS = "analyze_ms";
    public static final String AI_PIPE_READ_MS = "ai_pipe_read_ms";
    public static final String AI_BITMAP_MS = "ai_bitmap_ms";
    public static final String AI_DETECT_MS = "ai_detect_ms";
    public static final String ACTIVE_SHOT_WINDOW = "active_shot_window";
    public static final String WARMUP_OK = "warmup_ok";
}
