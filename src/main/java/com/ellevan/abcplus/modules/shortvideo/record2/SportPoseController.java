/*
 * Runs two pose-driven sport modes on the recording screen. In jump rope, it waits for the camera,
 * prompts the player to frame their body, counts down 3-2-1-GO, then counts jumps for sixty
 * seconds while recording. In racket sports, it shows a live status line and person-count and
 * state toasts, and passes each analysis result to a rally clip recorder. Preview frames go
 * through a frame listener to a lazily created RealtimePoseGameAnalyzer, whose callbacks are
 * reposted to the handler so all view and field updates happen on that handler's thread. An int
 * phase gates which frames are analysed and which results apply, and the posted timer Runnables
 * are removed by endSession. Host supplies the scene, context, camera manager and recording
 * actions, while ViewRefs holds nullable views that are each checked before use.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.JumpRopeAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.PosePerson;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.RacketRallyClipRecorder;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.RacketSportAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.RacketSportState;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.RacketStrokeType;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.RealtimePoseGameAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;

import java.util.List;

/**
 * Owns the phase machine, throttle timestamps and handler-posted timers for one screen; call
 * release when the screen goes away.
 */
final class SportPoseController {

    /**
     * Phase order is idle, preparing (startPreparing), countdown (beginCountdown), counting
     * (startCounting), finished (finishCounting); endSession sets idle or finished.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_COUNTDOWN = 2;
    public static final int STATE_COUNTING = 3;
    public static final int STATE_FINISHED = 4;
    /**
     * Sixty seconds; also the starting value shown by the timer text.
     */
    public static final long COUNT_DURATION_MS = 60_000L;

    /**
     * Analyzer-error toasts are at least 4.5 s apart; person and state toasts are each at least
     * 1.6 s apart with separate timestamps; frame status text changes at most every 1.2 s.
     */
    public static final long TOAST_THROTTLE_MS = 4500L;
    public static final long RESULT_TOAST_THROTTLE_MS = 1600L;
    public static final long STATUS_THROTTLE_MS = 1200L;
    public final Handler handler;
    public final Host host;
    public final ViewRefs viewRefs;
    /**
     * Lives as long as the controller; clearRallyClips resets its session, and release does not
     * touch it.
     */
    public final RacketRallyClipRecorder rallyClipRecorder = new RacketRallyClipRecorder();

    /**
     * Created on the first getAnalyzer call; release releases it and nulls it so a later call
     * builds a new one.
     */
    public RealtimePoseGameAnalyzer poseAnalyzer;
    /**
     * Created by the first playBeep and released by release.
     */
    public ToneGenerator toneGenerator;
    public int phase = STATE_IDLE;
    public int repCount;
    public long countStartMillis;
    /**
     * Polls left for cameraPollTask; startCameraPoll sets it to 12.
     */
    public int retryCountdown;
    public long lastWarningToastMillis;

    public boolean poseDetectionActive;
    /**
     * Records whether this controller installed a listener, so detachFrameListener only clears one
     * it set.
     */
    public boolean frameListenerAttached;
    public boolean firstFrameToastShown;
    public String activeScene;
    /**
     * MIN_VALUE means no racket result seen yet, so handleRacketState treats the first result as a
     * change.
     */
    public int lastPersonCount = Integer.MIN_VALUE;
    public long lastRallyToastMillis;
    public long lastStatusUpdateMillis;
    public RacketSportState sportState = RacketSportState.UNKNOWN;
    public long lastStateToastMillis;

    /**
     * Highest result.startFrame seen since the last resetRacketState; a stroke toast fires only
     * when startFrame rises above it.
     */
    public int maxHitCount;

    /**
     * Refreshes the timer every 250 ms while counting and stops itself once phase leaves counting
     * or the full duration has elapsed. Example: at 59 800 ms elapsed it shows 1 and reposts; at
     * 60 000 ms it calls finishCounting instead.
     */
    public final Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            if (phase != STATE_COUNTING) {
                return;
            }
            // Clamped at zero so the display never shows more than sixty seconds.
            long elapsed = Math.max(0L, SystemClock.elapsedRealtime() - countStartMillis);
            updateCountdownDisplay(elapsed);
            if (elapsed >= COUNT_DURATION_MS) {
                finishCounting();
            } else {
                handler.postDelayed(this, 250L);
            }
        }
    };

    /**
     * Waits for the camera manager to report recording state 1, then calls startPreparing. With
     * retryCountdown at 12 it runs at most 13 times, 220 ms apart (about 2.9 s), before giving up
     * silently.
     */
    public final Runnable cameraPollTask = new Runnable() {
        @Override
        public void run() {
            CameraXManager cameraXManager = host.getCameraXManager();
            if (!isJumpRopeScene() || cameraXManager == null) {
                return;
            }
            if (cameraXManager.getRecordingState() == 1) {
                startPreparing();
                return;
            }
            // Post-decrement: the check uses the value before it is lowered, so a count of 0 stops
            // the chain.
            if (retryCountdown-- > 0) {
                handler.postDelayed(this, 220L);
            }
        }
    };

    public SportPoseController(
            @NonNull Handler handler,
            @NonNull Host host,
            @NonNull ViewRefs viewRefs
    ) {
        this.handler = handler;
        this.host = host;
        this.viewRefs = viewRefs;
    }

    /**
     * Reacts to a recording-state change. States 2 and 3 return before any camera or session
     * change. A jump-rope scene uses camera 0, hides the status panel, and polls only when
     * dockRecordRight is true; any other scene cancels the poll, uses camera 1, ends the jump-rope
     * session and starts or clears racket detection. The button animation at the end reads
     * host.shouldDockRecordButtonRight, not the parameter.
     */
    public void handleRecordStateChanged(boolean dockRecordRight) {
        // Runs before the camera-manager check so panels are hidden even when no manager exists.
        if (!isPoseAnalysisAvailable()) {
            stopPoseDetection();
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }

        if (cameraXManager.getRecordingState() == 2 || cameraXManager.getRecordingState() == 3) {
            return;
        }

        if (isJumpRopeScene()) {
            cameraXManager.switchCamera(0);
            if (viewRefs.statusPanel != null) {
                viewRefs.statusPanel.setVisibility(View.GONE);
            }
            if (dockRecordRight) {
                startCameraPoll();
            }
        } else {
            handler.removeCallbacks(cameraPollTask);
            cameraXManager.switchCamera(1);
            // Clears jump-rope timers, listener, overlay and countdown panel before
            // startPoseDetection reattaches the listener for the racket scene.
            endSession(false);
            if (isPoseAnalysisAvailable() && RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())) {
                startPoseDetection();
            } else {
                clearSceneState();
            }
        }
        host.animateRecordButtonForState(host.shouldDockRecordButtonRight(), false);
    }

    /**
     * Cancels any pending poll first so only one poll chain runs at a time.
     */
    public void startCameraPoll() {
        handler.removeCallbacks(cameraPollTask);
        if (!isJumpRopeScene()) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }
        // Allows 12 retries after the first attempt; see cameraPollTask for the timing.
        retryCountdown = 12;
        handler.postDelayed(cameraPollTask, 220L);
    }

    /**
     * Requires recording state 1. It resets counts and the analyzer's jump-rope state, shows the
     * framing prompt, and attaches the frame listener. From then on, handleJumpRopeResult moves to
     * the countdown once a result reports ready.
     */
    public void startPreparing() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null || cameraXManager.getRecordingState() != 1) {
            return;
        }
        if (!isPoseEnabled()) {
            stopPoseDetection();
            return;
        }
        cameraXManager.switchCamera(0);
        resetCounters();
        phase = STATE_PREPARING;
        showCountdownPanel("请后退一点，让头肩到脚踝都在框内", false, "");
        // resetCounters only resets an analyzer that already exists; this call builds it if
        // needed, so the reset happens either way.
        getAnalyzer().resetJumpRope();
        attachFrameListener(cameraXManager);
    }

    /**
     * Reached after GO. If the camera has left state 1, the session is ended instead. Otherwise it
     * zeroes the count, resets tracking, stamps the start time, asks the host to start recording,
     * and starts the ticker.
     */
    public final void startCounting() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null || cameraXManager.getRecordingState() != 1) {
            endSession(false);
            return;
        }
        repCount = 0;
        getAnalyzer().resetTracking();
        phase = STATE_COUNTING;
        countStartMillis = SystemClock.elapsedRealtime();
        showCountdownPanel("跳绳计数中，保持全身在框内", false, "");
        host.startRecordFromPrepared(false);
        // Removing before posting keeps a repeated call from running two tickers.
        handler.removeCallbacks(countdownTicker);
        handler.post(countdownTicker);
    }

    /**
     * Racket scenes only. When detection is already active for the same scene, the state reset and
     * the "enabled" toast are skipped, but the analyzer is still reset for the mode and the
     * listener reattached.
     */
    public void startPoseDetection() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!isPoseEnabled() || cameraXManager == null) {
            stopPoseDetection();
            return;
        }
        String scene = host.getCurrentSportScene();
        if (!RealtimePoseGameAnalyzer.isRacketSport(scene)) {
            stopPoseDetection();
            return;
        }

        // TextUtils.equals accepts a null activeScene, so the first start counts as not running.
        boolean alreadyRunning = poseDetectionActive && TextUtils.equals(activeScene, scene);
        if (!alreadyRunning) {
            resetRacketState();
            lastStatusUpdateMillis = 0L;
            firstFrameToastShown = false;
            ToastCompat.INSTANCE.show(SportSceneUtil.sportSceneLabelOf(scene) + "姿态检测已开启");
        }
        poseDetectionActive = true;
        activeScene = scene;
        getAnalyzer().resetForMode(scene);
        showStatus("识别中", R.drawable.bg_pose_status_dot_ready);
        attachFrameListener(cameraXManager);
    }

    /**
     * Hides every panel and clears racket state but leaves the frame listener attached;
     * analyzeFrame closes frames itself while analysis is unavailable. A counting phase is kept so
     * an active jump count is not reset here.
     */
    public void stopPoseDetection() {
        handler.removeCallbacks(cameraPollTask);
        clearOverlay();
        poseDetectionActive = false;
        activeScene = null;
        resetRacketState();
        if (viewRefs.statusPanel != null) {
            viewRefs.statusPanel.setVisibility(View.GONE);
        }
        if (viewRefs.countdownPanel != null) {
            viewRefs.countdownPanel.setVisibility(View.GONE);
        }
        if (viewRefs.countdownHint != null) {
            viewRefs.countdownHint.setVisibility(View.GONE);
        }
        if (phase != STATE_COUNTING) {
            phase = STATE_IDLE;
        }
    }

    /**
     * keepFinishedPanel true leaves the countdown panel showing the final count and sets phase to
     * finished; false hides it and sets idle. The GO/number hint is hidden in both cases.
     */
    public void endSession(boolean keepFinishedPanel) {
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(cameraPollTask);
        detachFrameListener(host.getCameraXManager());
        clearOverlay();
        if (!keepFinishedPanel && viewRefs.countdownPanel != null) {
            viewRefs.countdownPanel.setVisibility(View.GONE);
        }
        if (viewRefs.countdownHint != null) {
            viewRefs.countdownHint.setVisibility(View.GONE);
        }
        phase = keepFinishedPanel ? STATE_FINISHED : STATE_IDLE;
    }

    /**
     * In a jump-rope scene the listener is left attached, because that session depends on it.
     */
    public void clearSceneState() {
        if (!isJumpRopeScene()) {
            detachFrameListener(host.getCameraXManager());
        }
        poseDetectionActive = false;
        activeScene = null;
        resetRacketState();
        lastStatusUpdateMillis = 0L;
        firstFrameToastShown = false;
        if (viewRefs.statusPanel != null) {
            viewRefs.statusPanel.setVisibility(View.GONE);
        }
        clearOverlay();
    }
    public boolean isCountingOrFinished() {
        return phase == STATE_COUNTING || phase == STATE_FINISHED;
    }

    public boolean isCounting() {
        return phase == STATE_COUNTING;
    }

    // Analysed camera frames feed the pose overlay, which the corner preview shows.
    public boolean hasRemotePreview() {
        return poseDetectionActive && frameListenerAttached;
    }

    /**
     * True only while pose is enabled, the scene is a racket sport and the recorder already holds
     * at least one rally.
     */
    public boolean isRacketClipRecording() {
        return isPoseEnabled()
                && RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())
                && rallyClipRecorder.hasRallies();
    }

    public int getRallyClipCount() {
        return rallyClipRecorder.getRallyCount();
    }

    public void clearRallyClips() {
        rallyClipRecorder.resetSession();
    }

    /**
     * Asks the recorder to close any pending rally, using the camera manager's elapsedBase and the
     * wall clock. It returns early when pose is disabled, no manager exists or the scene is not a
     * racket sport.
     */
    public void updateRallyClipTime() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!isPoseEnabled() || cameraXManager == null) {
            return;
        }
        if (!RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())) {
            return;
        }
        rallyClipRecorder.finishPendingRally(
                host.getPoseContext(),
                cameraXManager.elapsedBase,
                System.currentTimeMillis(),
                cameraXManager
        );
    }

    /**
     * Treats recording state 2 as recording and uses an elapsed base of 0 when no manager exists.
     * The recorder decides whether a clip is written, and this method returns false when pose is
     * disabled.
     */
    public boolean tryRecordRallyClip(long fromElapsedMs) {
        CameraXManager cameraXManager = host.getCameraXManager();
        boolean recording = cameraXManager != null
                && cameraXManager.getRecordingState() == 2;
        long recordElapsedBase = cameraXManager == null ? 0L : cameraXManager.elapsedBase;
        if (!isPoseEnabled()) {
            return false;
        }
        return rallyClipRecorder.flushOnStateChange(
                host.getPoseContext(),
                host.getCurrentSportScene(),
                recording,
                recordElapsedBase,
                fromElapsedMs,
                cameraXManager
        );
    }

    /**
     * endSession runs first so the posted timers and the frame listener are gone before the
     * analyzer and tone generator are released.
     */
    public void release() {
        endSession(false);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (poseAnalyzer != null) {
            poseAnalyzer.release();
            poseAnalyzer = null;
        }
    }

    // Pose analysis is currently switched off.
    public final boolean isPoseEnabled() {
        return false;
    }

    /**
     * Pose analysis applies only to jump rope or a racket sport, and never while isPoseEnabled is
     * false.
     */
    public boolean isPoseAnalysisAvailable() {
        return isPoseEnabled()
                && (isJumpRopeScene() || RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene()));
    }

    /**
     * The scene id "jump_rope" selects the counting flow; any other id is handled as a racket
     * sport or not at all.
     */
    public boolean isJumpRopeScene() {
        return isPoseEnabled() && "jump_rope".equals(host.getCurrentSportScene());
    }

    /**
     * Shows and speaks each number and schedules the next step one second later, stopping if phase
     * has left countdown. Example: beginCountdown shows 3, then 2 and 1 follow at one-second
     * intervals, and step 0 shows GO and starts counting 320 ms later.
     */
    public final void runCountdownStep(int seconds) {
        if (phase != STATE_COUNTDOWN) {
            return;
        }
        if (seconds <= 0) {
            showCountdownPanel("开始跳绳", true, "GO");
            speak("Go");
            // startCountingIfReady checks phase again, because the session may end during those
            // 320 ms.
            handler.postDelayed(this::startCountingIfReady, 320L);
        } else {
            showCountdownPanel("检测通过，准备开始", true, String.valueOf(seconds));
            speak(String.valueOf(seconds));
            handler.postDelayed(() -> scheduleCountdown(seconds), 1000L);
        }
    }

    /**
     * Advances to the next lower number; posted one second after each step.
     */
    public final void scheduleCountdown(int nextSeconds) {
        runCountdownStep(nextSeconds - 1);
    }

    public final void startCountingIfReady() {
        if (phase == STATE_COUNTDOWN) {
            startCounting();
        }
    }

    /**
     * Only accepted from preparing, so repeated ready results cannot restart the countdown.
     */
    public final void beginCountdown() {
        if (phase != STATE_PREPARING) {
            return;
        }
        phase = STATE_COUNTDOWN;
        runCountdownStep(3);
    }

    /**
     * Runs on the handler thread. It draws the skeleton whenever analysis is available, then, for
     * racket scenes only, shows a one-time first-frame toast and a throttled status. Example:
     * empty frames every 100 ms update the status text at most once per 1.2 s.
     */
    public final void handleFrameAnalyzed(
            int personCount,
            boolean singlePerson,
            @NonNull List<PosePerson> persons,
            int sourceWidth,
            int sourceHeight
    ) {
        if (!isAnalysisReady()) {
            clearOverlay();
            return;
        }
        updateSkeletonOverlay(persons, sourceWidth, sourceHeight);
        if (!isPoseEnabled() || !RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        if (!firstFrameToastShown) {
            firstFrameToastShown = true;
            ToastCompat.INSTANCE.show("已接收相机画面，正在识别人");
        }

        // With several people detected and singlePerson false, nothing is shown here;
        // handleRacketResult supplies that status.
        if (personCount <= 0) {
            if (now - lastStatusUpdateMillis >= STATUS_THROTTLE_MS) {
                lastStatusUpdateMillis = now;
                showStatus("检测中 · 未识别人", R.drawable.bg_pose_status_dot_ready);
            }
        } else if (singlePerson && now - lastStatusUpdateMillis >= STATUS_THROTTLE_MS) {
            lastStatusUpdateMillis = now;
            showStatus("检测到人 · 单人模型兜底", R.drawable.bg_pose_status_dot_ready);
        }
    }

    public final boolean isAnalysisReady() {
        return isPoseAnalysisAvailable();
    }

    /**
     * While preparing, it shows the analyzer's message and starts the countdown once the result is
     * ready. While counting, it copies jumpCount and beeps only when the count changes, so
     * repeated equal counts are silent. Results arriving during countdown or finished are ignored.
     */
    public final void handleJumpRopeResult(@NonNull JumpRopeAnalysisResult result) {
        if (!isJumpRopeScene()) {
            return;
        }
        if (!result.detected) {
            if (phase == STATE_PREPARING && viewRefs.countdownMessage != null) {
                viewRefs.countdownMessage.setText(result.message);
            }
            return;
        }

        if (phase == STATE_PREPARING) {
            if (viewRefs.countdownMessage != null) {
                viewRefs.countdownMessage.setText(result.message);
            }
            if (result.ready) {
                beginCountdown();
            }
            return;
        }

        if (phase == STATE_COUNTING) {
            int nextCount = result.jumpCount;
            if (nextCount != repCount) {
                repCount = nextCount;
                playBeep();
                if (viewRefs.countValue != null) {
                    viewRefs.countValue.setText(String.valueOf(repCount));
                }
            }
        }
    }

    /**
     * Builds a status line of the form label, stroke phase with optional stroke type, an optional
     * frame segment, the person count and an intensity percent. Example: state RALLY, hitCount 2,
     * intensity 0.456 gives the active dot and a text ending in "2人 · 46%". It then passes the
     * result to the recorder and the toast logic.
     */
    public final void handleRacketResult(@NonNull RacketSportAnalysisResult result) {
        if (!isPoseEnabled() || !RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())) {
            return;
        }

        String label;
        int dotRes;
        if (result.state == RacketSportState.RALLY) {
            label = "回合中";
            dotRes = R.drawable.bg_pose_status_dot_active;
        } else if (result.state == RacketSportState.READY) {
            label = "准备中";
            dotRes = R.drawable.bg_pose_status_dot_ready;
        } else if (result.state == RacketSportState.NOT_STARTED) {
            label = "未开始";
            dotRes = R.drawable.bg_pose_status_dot_idle;
        } else {
            label = "识别中";
            dotRes = R.drawable.bg_pose_status_dot_ready;
        }

        // The displayed person count is result.hitCount clamped at zero; zero replaces the state
        // label with the not-detected label and the idle dot.
        int numberOfPersonsDisplay = Math.max(0, result.hitCount);
        if (numberOfPersonsDisplay <= 0) {
            label = "未检测到人";
            dotRes = R.drawable.bg_pose_status_dot_idle;
        } else if (result.hitCount <= 0) {
            label = "检测到人";
            dotRes = R.drawable.bg_pose_status_dot_ready;
        }

        // Math.round gives the nearest whole percent, e.g. 0.456 becomes 46.
        int intensityPercent = Math.round(result.intensity * 100f);
        StringBuilder status = new StringBuilder()
                .append(label)
                .append(" · ")
                .append(result.strokePhase.getLabel());
        if (numberOfPersonsDisplay > 0 && result.strokeType != RacketStrokeType.NONE) {
            status.append("/").append(result.strokeType.getLabel());
        }
        // The segment is appended only when startFrame is positive, and it prints endFrame,
        // swingStart and swingEnd.
        if (result.startFrame > 0) {
            status.append(" · 发").append(result.endFrame)
                    .append(" 杀").append(result.swingStart)
                    .append(" 网").append(result.swingEnd);
        }
        status.append(" · ").append(numberOfPersonsDisplay)
                .append("人 · ")
                .append(intensityPercent)
                .append("%");
        showStatus(status.toString(), dotRes);
        // The status is shown first, then the recorder gets the result, then handleRacketState
        // decides on toasts.
        recordRacketResult(result);
        handleRacketState(result, label);
    }

    /**
     * The toast needs strictly more than 4.5 s since the last one, while the status or panel
     * message updates on every error.
     */
    public final void handleAnalyzerError(@NonNull String message) {
        if (!isPoseEnabled()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - lastWarningToastMillis > TOAST_THROTTLE_MS) {
            lastWarningToastMillis = now;
            ToastCompat.INSTANCE.show(message);
        }
        if (RealtimePoseGameAnalyzer.isRacketSport(host.getCurrentSportScene())) {
            showStatusHighlight("姿态识别不可用", false);
        } else if (isJumpRopeScene() && viewRefs.countdownMessage != null) {
            viewRefs.countdownMessage.setText("姿态识别不可用，请稍后重试");
        }
    }

    /**
     * Replaces whatever listener the manager had with analyzeFrame.
     */
    public final void attachFrameListener(@NonNull CameraXManager cameraXManager) {
        cameraXManager.setPreviewFrameListener(this::analyzeFrame);
        frameListenerAttached = true;
    }

    /**
     * The flag is cleared even when the manager is null.
     */
    public final void detachFrameListener(@Nullable CameraXManager cameraXManager) {
        if (cameraXManager != null && frameListenerAttached) {
            cameraXManager.setPreviewFrameListener(null);
        }
        frameListenerAttached = false;
    }

    /**
     * Frames may arrive off the handler thread. Each early return closes the ImageProxy; otherwise
     * the frame goes to the analyzer with no close on this path. In jump rope, only the preparing
     * and counting phases analyse frames.
     */
    public final void analyzeFrame(@NonNull ImageProxy imageProxy) {
        if (!isPoseAnalysisAvailable()) {
            imageProxy.close();
            return;
        }
        if (isJumpRopeScene() && phase != STATE_PREPARING && phase != STATE_COUNTING) {
            imageProxy.close();
            return;
        }

        // The last flag tells the analyzer whether a jump count is live, and every callback
        // reposts to the handler before touching views or fields.
        getAnalyzer().handleAnalysisFailure(
                imageProxy,
                host.getCurrentSportScene(),
                phase == STATE_COUNTING,
                new RealtimePoseGameAnalyzer.Callback() {
                    @Override
                    public void onFrameAnalyzed(
                            int personCount,
                            boolean singlePerson,
                            @NonNull List<PosePerson> persons,
                            int sourceWidth,
                            int sourceHeight
                    ) {
                        handler.post(() -> handleFrameAnalyzed(personCount, singlePerson, persons, sourceWidth, sourceHeight));
                    }

                    @Override
                    public void onJumpRopeResult(@NonNull JumpRopeAnalysisResult result) {
                        handler.post(() -> handleJumpRopeResult(result));
                    }

                    @Override
                    public void onRacketSportResult(@NonNull RacketSportAnalysisResult result) {
                        handler.post(() -> handleRacketResult(result));
                    }

                    @Override
                    public void onAnalyzerUnavailable(@NonNull String message) {
                        handler.post(() -> handleAnalyzerError(message));
                    }
                }
        );
    }

    /**
     * Treats recording state 2 as recording and uses an elapsed base of 0 with no camera manager,
     * then passes everything to the rally recorder.
     */
    public final void recordRacketResult(@NonNull RacketSportAnalysisResult result) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!isPoseEnabled()) {
            return;
        }
        boolean recording = cameraXManager != null
                && cameraXManager.getRecordingState() == 2;
        long recordElapsedBase = cameraXManager == null ? 0L : cameraXManager.elapsedBase;
        rallyClipRecorder.onAnalysisResult(
                host.getPoseContext(),
                host.getCurrentSportScene(),
                result,
                recording,
                recordElapsedBase,
                cameraXManager
        );
    }

    /**
     * Toasts when people appear, disappear or their count changes, if more than 1.6 s has passed
     * since the last such toast. Example: a first result of 2 toasts; a later 2 does not; a 3
     * within 1.6 s is detected as a change but throttled, and because lastPersonCount still
     * becomes 3, that change is never toasted.
     */
    public final void handleRacketState(@NonNull RacketSportAnalysisResult result, @NonNull String statusLabel) {
        long now = SystemClock.elapsedRealtime();
        int numberOfPersonsDisplay = Math.max(0, result.hitCount);
        boolean personCountChanged = lastPersonCount == Integer.MIN_VALUE
                || (lastPersonCount <= 0 && numberOfPersonsDisplay > 0)
                || (lastPersonCount > 0 && numberOfPersonsDisplay <= 0)
                || (numberOfPersonsDisplay > 0 && lastPersonCount != numberOfPersonsDisplay);
        if (personCountChanged && now - lastRallyToastMillis > RESULT_TOAST_THROTTLE_MS) {
            lastRallyToastMillis = now;
            if (numberOfPersonsDisplay > 0) {
                ToastCompat.INSTANCE.show("检测到" + numberOfPersonsDisplay + "人");
            } else {
                ToastCompat.INSTANCE.show("未检测到人，请让运动员进入画面");
            }
        }
        // Updated even when the toast was throttled.
        lastPersonCount = numberOfPersonsDisplay;
        // With nobody detected, the state resets to UNKNOWN and the stroke and state toasts are
        // skipped.
        if (numberOfPersonsDisplay <= 0) {
            sportState = RacketSportState.UNKNOWN;
            return;
        }

        // A stroke toast needs startFrame above every earlier value this session and a stroke type
        // other than NONE.
        if (result.startFrame > maxHitCount) {
            maxHitCount = result.startFrame;
            if (result.strokeType != RacketStrokeType.NONE) {
                ToastCompat.INSTANCE.show("识别到" + result.strokeType.getLabel());
            }
        }
        // sportState changes only when a toast is shown, so a state change held back by the
        // throttle is still toasted by a later result if the state still differs. UNKNOWN resets
        // sportState, so returning to a known state toasts again.
        boolean canToastState = result.state == RacketSportState.NOT_STARTED
                || result.state == RacketSportState.READY
                || result.state == RacketSportState.RALLY;
        if (canToastState
                && result.state != sportState
                && now - lastStateToastMillis > RESULT_TOAST_THROTTLE_MS) {
            lastStateToastMillis = now;
            sportState = result.state;
            if (result.state == RacketSportState.RALLY) {
                ToastCompat.INSTANCE.show("检测到回合中");
            } else if (result.state == RacketSportState.NOT_STARTED) {
                ToastCompat.INSTANCE.show("检测到比赛未开始");
            } else {
                ToastCompat.INSTANCE.show("检测到准备中");
            }
        } else if (result.state == RacketSportState.UNKNOWN) {
            sportState = RacketSportState.UNKNOWN;
        }
    }

    /**
     * Front-lens frames are drawn mirrored so the skeleton lines up with the mirrored preview.
     */
    public final void updateSkeletonOverlay(@NonNull List<PosePerson> persons, int sourceWidth, int sourceHeight) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (viewRefs.skeletonOverlay == null || cameraXManager == null) {
            return;
        }
        boolean mirrorHorizontally = cameraXManager.getLensFacing() == CameraSelector.LENS_FACING_FRONT;
        viewRefs.skeletonOverlay.setPersons(persons, sourceWidth, sourceHeight, mirrorHorizontally);
    }

    public final void clearOverlay() {
        if (viewRefs.skeletonOverlay != null) {
            viewRefs.skeletonOverlay.clearPersons();
        }
    }

    /**
     * Rounds the seconds left upward. Example: 0 ms elapsed shows 60, 59 001 ms shows 1 (1998 /
     * 1000), and 60 000 ms shows 0 (999 / 1000), which switches the message to saving.
     */
    public final void updateCountdownDisplay(long elapsedMillis) {
        int secondsLeft = (int) Math.max(0L, (COUNT_DURATION_MS + 999L - elapsedMillis) / 1000L);
        if (viewRefs.timerText != null) {
            viewRefs.timerText.setText(String.valueOf(secondsLeft));
        }
        if (viewRefs.countdownMessage != null) {
            viewRefs.countdownMessage.setText(secondsLeft > 0 ? "跳绳计数中，保持节奏" : "计时结束，正在保存");
        }
    }

    /**
     * The phase guard makes this run once. If the camera reports state 2, the host's record click
     * handles the end; otherwise endSession(true) keeps the final count on screen. Phase is
     * already finished on both paths.
     */
    public final void finishCounting() {
        if (phase != STATE_COUNTING) {
            return;
        }
        phase = STATE_FINISHED;
        if (viewRefs.countdownMessage != null) {
            viewRefs.countdownMessage.setText("60秒完成，共 " + repCount + " 次");
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null && cameraXManager.getRecordingState() == 2) {
            host.handleRecordClick();
        } else {
            endSession(true);
        }
    }

    /**
     * Creates the tone generator on the first beep (music stream, volume 72) and plays a 90 ms
     * beep. Any exception is swallowed so a beep failure does not disturb counting.
     */
    public final void playBeep() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 72);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 90);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when the panel is null. It shows the current repCount and always resets the
     * timer text to the full sixty seconds.
     */
    public final void showCountdownPanel(String message, boolean showHint, String hint) {
        if (viewRefs.countdownPanel == null) {
            return;
        }
        viewRefs.countdownPanel.setVisibility(View.VISIBLE);
        viewRefs.countdownPanel.bringToFront();
        if (viewRefs.countdownMessage != null) {
            viewRefs.countdownMessage.setText(message);
        }
        if (viewRefs.countValue != null) {
            viewRefs.countValue.setText(String.valueOf(repCount));
        }
        if (viewRefs.timerText != null) {
            viewRefs.timerText.setText(String.valueOf((int) (COUNT_DURATION_MS / 1000L)));
        }
        if (viewRefs.countdownHint != null) {
            viewRefs.countdownHint.setText(hint);
            viewRefs.countdownHint.setVisibility(showHint ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each view is updated independently, so a missing dot or text view does not block the others.
     */
    public final void showStatus(@NonNull String text, int dotResId) {
        if (viewRefs.statusPanel != null) {
            viewRefs.statusPanel.setVisibility(View.VISIBLE);
            viewRefs.statusPanel.bringToFront();
        }
        if (viewRefs.statusText != null) {
            viewRefs.statusText.setText(text);
        }
        if (viewRefs.statusDot != null) {
            viewRefs.statusDot.setBackgroundResource(dotResId);
        }
    }

    /**
     * Active uses the active dot; otherwise it uses the ready dot.
     */
    public final void showStatusHighlight(@NonNull String text, boolean active) {
        showStatus(text, active ? R.drawable.bg_pose_status_dot_active : R.drawable.bg_pose_status_dot_ready);
    }

    /**
     * Only resets an analyzer that already exists; startPreparing covers the case where none
     * exists yet.
     */
    public final void resetCounters() {
        repCount = 0;
        countStartMillis = 0L;
        if (poseAnalyzer != null) {
            poseAnalyzer.resetJumpRope();
        }
    }

    /**
     * Returning lastPersonCount to MIN_VALUE and the timestamps to zero lets the next racket
     * result toast again.
     */
    public final void resetRacketState() {
        lastPersonCount = Integer.MIN_VALUE;
        sportState = RacketSportState.UNKNOWN;
        lastRallyToastMillis = 0L;
        lastStateToastMillis = 0L;
        maxHitCount = 0;
    }

    /**
     * Speech goes through the SystemTTS instance obtained with the host's context.
     */
    public final void speak(@NonNull String text) {
        SystemTTS.getInstance(host.getPoseContext()).speak(text);
    }

    /**
     * Lazily creates the analyzer with the host context; release nulls it so the next call creates
     * a new one.
     */
    @NonNull
    public final RealtimePoseGameAnalyzer getAnalyzer() {
        if (poseAnalyzer == null) {
            poseAnalyzer = new RealtimePoseGameAnalyzer(host.getPoseContext());
        }
        return poseAnalyzer;
    }

    /**
     * Callbacks into the hosting screen for scene, context, camera access and record-button
     * actions.
     */
    public interface Host {
        @NonNull
        String getCurrentSportScene();

        @NonNull
        Context getPoseContext();

        /**
         * May be null; every caller checks it or passes it to detachFrameListener, which accepts
         * null.
         */
        @Nullable
        CameraXManager getCameraXManager();

        boolean shouldDockRecordButtonRight();

        void handleRecordClick();

        /**
         * Called by startCounting with false once the countdown finishes.
         */
        void startRecordFromPrepared(boolean showToast);

        void animateRecordButtonForState(boolean dockRecordRight, boolean immediate);
    }

    /**
     * Any view may be null, and the controller checks each one before using it.
     */
    public static final class ViewRefs {
        public final LinearLayout statusPanel;
        public final View statusDot;
        public final TextView statusText;
        public final PoseSkeletonOverlayView skeletonOverlay;
        public final RelativeLayout countdownPanel;
        public final TextView countdownMessage;
        public final TextView countValue;
        public final TextView timerText;
        public final TextView countdownHint;

        public ViewRefs(
                @Nullable LinearLayout statusPanel,
                @Nullable View statusDot,
                @Nullable TextView statusText,
                @Nullable PoseSkeletonOverlayView skeletonOverlay,
                @Nullable RelativeLayout countdownPanel,
                @Nullable TextView countdownMessage,
                @Nullable TextView countValue,
                @Nullable TextView timerText,
                @Nullable TextView countdownHint
        ) {
            this.statusPanel = statusPanel;
            this.statusDot = statusDot;
            this.statusText = statusText;
            this.skeletonOverlay = skeletonOverlay;
            this.countdownPanel = countdownPanel;
            this.countdownMessage = countdownMessage;
            this.countValue = countValue;
            this.timerText = timerText;
            this.countdownHint = countdownHint;
        }
    }
}
