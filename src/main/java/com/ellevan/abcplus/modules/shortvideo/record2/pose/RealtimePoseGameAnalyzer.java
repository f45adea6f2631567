/*
 * Runs pose detection on camera frames one at a time and passes each result to a jump-rope counter
 * or a racket-sport estimator, chosen by game mode. analyzeFrame claims the analyzing flag,
 * creates the detector on first use and hands the frame to it. The detector callback clears the
 * flag, reports frame-level data, then the mode result. A frame that arrives while another is
 * being detected is closed and dropped. release closes the detector so a later analyzeFrame builds
 * a new one, and the reset methods clear per-mode tracking state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RealtimePoseGameAnalyzer {

    public static final String TAG = "RealtimePoseAnalyzer";
    public static final long MIN_FRAME_INTERVAL_MS = 125L;
    public static final long NO_TIMESTAMP = 0L;
    @NonNull
    public final RacketSportActivityEstimator racketSportEstimator = new RacketSportActivityEstimator();
    @NonNull
    public final JumpRopeCounter jumpRopeCounter = new JumpRopeCounter();
    /**
     * Lets only one frame be inside the detector at a time: analyzeFrame sets it with
     * compareAndSet, and it is cleared on every exit path, including both detector callbacks and
     * release.
     */
    public final AtomicBoolean analyzing = new AtomicBoolean(false);
    public final Context appContext;
    /**
     * getOrCreateDetector retries construction on every frame while poseDetector is null, so this
     * flag makes a repeated init failure log only once per analyzer.
     */
    public boolean initFailureLogged;
    public long lastFrameTimestamp;
    @Nullable
    public MlKitAccuratePoseDetector poseDetector;

    public RealtimePoseGameAnalyzer(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    @NonNull
    public static List<PosePerson> emptyPersons() {
        return Collections.emptyList();
    }

    /**
     * Only these three exact, case-sensitive ids take the racket-sport path in analyzeFrame and
     * resetForMode; any other mode, for example "Tennis", gets no sport result.
     */
    public static boolean isRacketSport(@NonNull String sportId) {
        return TextUtils.equals("badminton", sportId)
                || TextUtils.equals("pingpong", sportId)
                || TextUtils.equals("tennis", sportId);
    }

    /**
     * Starts a fresh jump-rope tracking pass and leaves the racket estimator untouched, unlike
     * resetForMode, which resets only the tracker for the given mode.
     */
    public void resetTracking() {
        lastFrameTimestamp = NO_TIMESTAMP;
        jumpRopeCounter.startTracking();
    }

    @Nullable
    public final MlKitAccuratePoseDetector getOrCreateDetector() {
        if (poseDetector != null) {
            return poseDetector;
        }

        try {
            poseDetector = new MlKitAccuratePoseDetector();
            return poseDetector;
        } catch (Throwable t) {
            if (!initFailureLogged) {
                initFailureLogged = true;
                Log.e(TAG, "33-point pose detector init failed", t);
            }
            return null;
        }
    }

    /**
     * The log line and the unavailable callback run only if the first close throws; in that case
     * close is tried once more and any Exception from it is ignored.
     */
    public void handleAnalysisFailure(@NonNull ImageProxy imageProxy,
                                      @NonNull String gameMode,
                                      boolean mirrored,
                                      @NonNull Callback callback) {
        // The frame is released here without running detection.
        try {
            imageProxy.close();
        } catch (Throwable t) {
            try {
                imageProxy.close();
            } catch (Exception ignored) {
            }
            Log.w(TAG, "Pose analysis failed", t);
            callback.onAnalyzerUnavailable("姿态识别异常");
        }
    }

    public final void analyzeFrame(
            @NonNull ImageProxy imageProxy,
            long frameTimestamp,
            @NonNull String gameMode,
            boolean mirrored,
            @NonNull Callback callback) {

        // If another frame is still being detected, this one is closed and skipped with no
        // callback, so the camera can deliver the next frame.
        if (!analyzing.compareAndSet(false, true)) {
            imageProxy.close();
            return;
        }

        MlKitAccuratePoseDetector detector = getOrCreateDetector();

        // The flag is cleared first so later frames can retry creation. The frame is closed
        // because no detector ever received it, and the caller is told the model is unavailable.
        if (detector == null) {
            analyzing.set(false);
            imageProxy.close();
            callback.onAnalyzerUnavailable("33点姿态模型不可用");
            return;
        }

        // On this path the frame is handed to the detector, and this method does not close it
        // afterwards.
        detector.detect(imageProxy, new MlKitAccuratePoseDetector.Callback() {
            @Override
            public void onSuccess(@Nullable PosePerson person, int width, int height) {
                // Cleared before any callback so a new frame can enter while this frame's results
                // are being delivered.
                analyzing.set(false);

                List<PosePerson> persons;
                // The detector yields at most one person, so rawPersonCount is 0 or 1. It counts
                // before quality filtering, while validPersons holds what
                // PosePersonQuality.filterValid keeps.
                if (person == null) {
                    persons = emptyPersons();
                } else {
                    persons = new ArrayList<>(Collections.singletonList(person));
                }

                List<PosePerson> filteredPersons = PosePersonQuality.filterValid(persons);
                callback.onFrameAnalyzed(
                        persons.size(),
                        false,
                        filteredPersons,
                        width,
                        height
                );

                // The mode trackers get the unfiltered list, not filteredPersons, and run after
                // onFrameAnalyzed. Modes other than "jump_rope" and the three racket ids get only
                // the frame callback.
                if ("jump_rope".equals(gameMode)) {
                    callback.onJumpRopeResult(
                            jumpRopeCounter.analyzeFrame(frameTimestamp, persons, mirrored)
                    );
                } else if (isRacketSport(gameMode)) {
                    callback.onRacketSportResult(
                            racketSportEstimator.analyze(frameTimestamp, persons, gameMode)
                    );
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                analyzing.set(false);
                Log.w(TAG, "33-point pose detection failed", e);
                callback.onAnalyzerUnavailable("姿态识别异常");
            }
        });
    }

    /**
     * Clearing the flag here lets frames in again after a release. getOrCreateDetector builds a
     * new detector on the next frame.
     */
    public void release() {
        if (poseDetector != null) {
            poseDetector.close();
            poseDetector = null;
        }

        analyzing.set(false);
    }

    public void resetForMode(@NonNull String gameMode) {
        lastFrameTimestamp = NO_TIMESTAMP;

        if ("jump_rope".equals(gameMode)) {
            jumpRopeCounter.reset();
        } else if (isRacketSport(gameMode)) {
            racketSportEstimator.reset();
        }
    }

    public void resetJumpRope() {
        lastFrameTimestamp = NO_TIMESTAMP;
        jumpRopeCounter.reset();
    }

    /**
     * For an analyzed frame, onFrameAnalyzed always comes before the mode result. When the
     * detector cannot be created or detection fails, onAnalyzerUnavailable is the only call made.
     */
    public interface Callback {

        void onAnalyzerUnavailable(@NonNull String message);

        void onFrameAnalyzed(
                int rawPersonCount,
                boolean sampled,
                @NonNull List<PosePerson> validPersons,
                int frameWidth,
                int frameHeight
        );

        void onJumpRopeResult(@NonNull JumpRopeAnalysisResult result);

        void onRacketSportResult(@NonNull RacketSportAnalysisResult result);
    }
}
