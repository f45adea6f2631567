package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

/**
 * Receives the VideoRecordEvents of one recording and hands each to the manager together with the
 * generation and the flags the recording was started with.
 */
public class VideoRecordEventListener implements Consumer<VideoRecordEvent> {
    public final CameraXManager manager;
    public final long generation;
    public final boolean allowFallback;
    public final boolean allowFullRecording;
    public final boolean allowSportScene;

    public VideoRecordEventListener(CameraXManager manager, long generation, boolean allowFallback,
                                    boolean allowFullRecording, boolean allowSportScene) {
        this.manager = manager;
        this.generation = generation;
        this.allowFallback = allowFallback;
        this.allowFullRecording = allowFullRecording;
        this.allowSportScene = allowSportScene;
    }

    @Override
    public void accept(VideoRecordEvent event) {
        CameraXManager.forwardRecordEvent(manager, generation, allowFallback, allowFullRecording, allowSportScene, event);
    }
}
