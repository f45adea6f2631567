package com.ellevan.abcplus.modules.shortvideo.record2;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.home.mine.MineActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleSettingActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoFolderActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public static final long ANIM_SHORT_DURATION_MS = 220L;
    public static final long ANIM_LONG_DURATION_MS = 2200L;
    public static final long BUTTON_HOLD_MS = 500L;
    public static final long LONG_DELAY_MS = 1800L;
    public static final long AUTO_STOP_TIMEOUT_MS = 5000L;
    public static final float WEAK_SIGNAL_THRESHOLD = -98f;
    public static final int STATE_IDLE = 0;
    public static final int MODE_ALTERNATE = 1;
    /**
     * Mutable and static, so the limit of 600 is shared by every instance of this fragment.
     */
    public static int recordDurationLimit = 10 * 60;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_court_calibration_overlay)
    BasketballCourtManualCalibrationOverlayView basketballCourtCalibrationOverlayView;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    @BindView(com.ellevan.abcplus.R.id.ll_pose_game_status)
    LinearLayout llPoseGameStatus;
    @BindView(com.ellevan.abcplus.R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    @BindView(com.ellevan.abcplus.R.id.v_pose_game_status_dot)
    View vPoseGameStatusDot;
    @BindView(com.ellevan.abcplus.R.id.tv_pose_game_status)
    TextView tvPoseGameStatus;
    @BindView(com.ellevan.abcplus.R.id.v_pose_skeleton_overlay)
    PoseSkeletonOverlayView poseSkeletonOverlayView;
    @BindView(com.ellevan.abcplus.R.id.rl_jump_rope_overlay)
    RelativeLayout rlJumpRopeOverlay;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_status)
    TextView tvJumpRopeStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_count)
    TextView tvJumpRopeCount;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_timer)
    TextView tvJumpRopeTimer;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_countdown)
    TextView tvJumpRopeCountdown;
    @BindView(com.ellevan.abcplus.R.id.rl_record_time)
    RelativeLayout rl_record_time;
    @BindView(com.ellevan.abcplus.R.id.tv_tips)
    TextView tv_tips;
    @BindView(com.ellevan.abcplus.R.id.tv_tips_time_short)
    TextView tv_tips_time_short;

    public CameraXManager cameraManager;
    public SportPoseController sportPoseController;
    public RecordUiController recordUiController;
    public ScoreMarkerController scoreMarkerController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public RecordThermalMonitor thermalMonitor;
    public LinearAdapter bleAdapter;
    public LinearLayoutManager layoutManager;
    public SettingsPopWindwow settingsPopWindow;

    public boolean isRecording;
    public boolean isRecordLocked;
    public boolean isPendingPreviewStart;
    public boolean recordInterrupted = false;
    public boolean stopPending;
    public boolean isAutoStopRequested;
    public boolean pendingStop;
    public boolean recordStartInProgress;
    public boolean autoStopPending = false;
    public boolean isFirstLoad = true;
    public long elapsedTime = 0L;

    public TextView statusText;
    public String sportType = "basketball";
    public BasketballShotController basketballShotController;
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    public Bitmap previewBitmap;
    public int aiFailureCount;
    public int cachedPreviewState = -1;

    public long lastActionTime;
    public float lastX, lastY;
    public boolean armed;
    public int shotWindowSeconds = 60;

    public final Handler handler = new RecordHandler(this);
    /**
     * This single instance is what animateVolumePanelHide removes from the handler. A new lambda
     * would not match that removal.
     */
    public final Runnable autoHideRunnable = () -> RecordFragment2.accessHideVolumePanel(this, true);

    public final void switchSportScene(@NonNull String sportScene) {
        // The scene cannot change during a recording. Pose tracking and rally clips are reset
        // before sportType changes, and the new scene is persisted before the camera and menus are
        // refreshed.
        if (isCameraRecording()) {
            ToastCompat.instance.show("录像中不能切换场景");
            return;
        }
        stopPoseTracking();
        serveRallyClipController.reset();
        sportType = sportScene;
        updateSportSceneLabel();
        stopPoseDetection();
        SportSceneUtil.saveSportScene(mActivity, sportType);
        resetSubCameraRole();
        if (cameraManager != null) cameraManager.setSportScene(sportType);
        setShotEnabled(true);
        refreshRecordMenu();
        retryHighResolutionWarning();
        getVoiceRecognitionController().refreshPreview();
    }

    public final void rollbackRecordStartUi(@NonNull String reason) {
        Log.w("RecordFragment2",
                "rollback record start ui: " + reason + ", state=" + (cameraManager == null ? -1 : cameraManager.getRecordingState()));
        // The in-progress and pending-stop flags are cleared first, so the UI refresh below does
        // not show a start that failed.
        recordStartInProgress = false;
        pendingStop = false;
        stopOfflineSpeechHighlights("start_record_failed_" + reason);
        notifyActivityStateChanged(false);
        if (btn_record != null) {
            btn_record.reset();
            btn_record.setClickable(true);
        }
        updateRecordUi();
        clearPendingRecordState();
        if (bleAdapter != null) {
            // The BLE list is disabled and then redrawn so its rows reflect the rolled-back state.
            bleAdapter.setEnabled(false);
            bleAdapter.updateData();
        }
        startPreviewOverlay();
        refreshPreviewOverlay();
    }

    public final void startOfflineSpeechOnRecordStart() {
        startOfflineSpeechHighlights("record_start");
    }
    @NonNull
    public final RecordThermalMonitor getThermalMonitor() {
        // Created on first use. The host reads fields at call time, so it always sees the current
        // sport type and camera manager. The start time is 0 when there is no camera manager.
        if (thermalMonitor == null) {
            thermalMonitor = new RecordThermalMonitor(handler, new RecordThermalMonitor.Host() {
                @Override
                public boolean isBasketballAiEnabled() {
                    return RecordFragment2.accessBasketballAiEnabled(RecordFragment2.this);
                }

                @Override
                public boolean isRecording() {
                    return cameraManager != null && cameraManager.isRecording();
                }

                @Override
                @NonNull
                public String getCurrentSportScene() {
                    return sportType;
                }

                @Override
                public boolean isBasketballShotRecognitionOpen() {
                    return SportSceneUtil.isShotRecognitionEnabled(mActivity != null ? mActivity : RecordFragment2.this.getContext());
                }

                @Override
                public long getRecordStartWallMs() {
                    return cameraManager == null ? 0L : cameraManager.elapsedBase;
                }

                @Override
                @NonNull
                public Context getRecordThermalContext() {
                    // Falls back to the application context when the fragment has no activity, so
                    // the monitor always gets a non-null context.
                    return mActivity != null ? mActivity : AppApplication.getAppInstance();
                }
            });
        }
        return thermalMonitor;
    }
    public final boolean hasAnyBleDeviceSelected() {
        // A null or empty device map counts as no selection. Null entries are skipped. An entry
        // counts if it holds a BLE device or its MAC is a voice label.
        if (bleAdapter == null || bleAdapter.devices == null || bleAdapter.devices.isEmpty()) {
            return false;
        }
        for (MyBleDevice mine : bleAdapter.devices.values()) {
            if (mine == null) continue;
            if (mine.bleDevice != null || RecordTimeHelper.isVoiceLabel(mine.getMac())) {
                return true;
            }
        }
        return false;
    }
    public void onDevicePairSelected(BleDevice a, int voiceA, long cloudA, BleDevice b, int voiceB, long cloudB) {
        getBleDeviceController().postDevicePair(a, voiceA, cloudA, b, voiceB, cloudB);
    }

    public final void onOpenLocalVideos(Void v) {
        openLocalVideoFolder();
    }

    public void reinitLayout() {
        getRecordUiController().initLayout();
        refreshPreviewOverlay();
        if (basketballShotController != null) {
            basketballShotController.refreshStatus();
        }
        refreshRecordMenu();
        updateRecordLayout(needsLandscapeLayout(), false);
    }

    public final void startOfflineSpeechHighlights(@NonNull String reason) {
        android.util.Log.i("LocalKwsTrace",
                "stage=record_fragment action=start_offline_speech_highlights reason=" + reason
                        + " recordState=" + (cameraManager == null ? -1 : cameraManager.getRecordingState())
                        + " localKws=" + true);
        VoiceRecognitionController voiceController = getVoiceRecognitionController();
        // Camera role 1 is treated as the sub camera. Recognition is stopped there, and the footer
        // text is shown only if voice recognition was enabled; otherwise it is empty.
        boolean isSubCamera = RecordTimeHelper.getCameraRole(mActivity) == 1L;
        if (isSubCamera) {
            boolean shouldHighlight = voiceController.isVoiceRecognitionEnabled();
            voiceController.stopRecognition();
            getPreviewOverlayController().setFooterText(shouldHighlight, shouldHighlight ? "语音识别已经开启，副机位禁用" : "");
            android.util.Log.i("LocalKwsTrace",
                    "stage=record_fragment action=start_offline_speech_skip reason=sub_camera");
            return;
        }
        voiceController.startRecognition();
    }
    @NonNull public final RecordUiController getRecordUiController() { if (recordUiController == null) recordUiController = new RecordUiController(this); return recordUiController; }

    public final void hideCourtCalibrationOverlay() {
        if (!isRecordFeatureEnabled()) {
            return;
        }
        // Acts only while calibration is running. It restores the court drawing before the camera
        // preview is disabled.
        if (basketballCourtCalibrationOverlayView == null || !basketballCourtCalibrationOverlayView.isCalibrating()) {
            return;
        }
        basketballCourtCalibrationOverlayView.cancelCalibration();
        if (basketballShotOverlayView != null) {
            basketballShotOverlayView.setCourtCalibrationActive(false);
            basketballShotOverlayView.showCourt();
        }
        setCameraPreviewEnabled(false);
    }

    public final void onBleScanClicked(Void v) {
        checkBlePermissionsAndStart();
    }
    public boolean handleVolumeKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        if (!ensurePermissionReady()) return false;
        // Returns false so the system still handles the volume change unless a recording with a
        // positive start base is running. Returning true consumes the key and records the time and
        // score.
        if (cameraManager == null || !cameraManager.isRecording() || cameraManager.elapsedBase <= 0L) return false;
        updateTimeAndScore(System.currentTimeMillis()); return true;
    }

    /**
     * Stroke width is rounded and clamped at zero: 1.4f gives 1 and -2f gives 0.
     */
    @NonNull public final GradientDrawable buildRoundedDrawable(int fillColor, float cornerRadius, int borderColor, float borderWidth) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(fillColor); drawable.setCornerRadius(cornerRadius); drawable.setStroke(Math.max(0, Math.round(borderWidth)), borderColor); return drawable; }

    public final void startPreviewOverlay() { getPreviewOverlayController().start(); }

    public final boolean checkStorageBeforeRecord() {
        if (!getRecordPermissionController().isStorageLow()) {
            // isRecordLocked mirrors the result of the last storage check, so it is cleared again
            // once space is available.
            isRecordLocked = false;
            return true;
        }
        isRecordLocked = true;
        Log.w("RecordFragment2", "Record start blocked because storage is below safety threshold");
        getRecordPermissionController().showStorageFullDialog();
        return false;
    }

    public final void resetPreviewOverlay() { getPreviewOverlayController().resetViews(); }

    public final void onDiscardClicked(Void v) {
        discardRecording();
        resetView();
    }

    public final void openBleSettings(String address) {
        Activity activity = mActivity;
        // Never starts an activity from a finishing or destroyed activity or a detached fragment.
        // An empty or null address is ignored.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded()) return;
        if (TextUtils.isEmpty(address)) return;
        Intent intent = new Intent(activity, BleSettingActivity.class);
        intent.putExtra("mac", address);
        activity.startActivity(intent);
    }

    // Saves the markers of a recording that was cut off, at most once per recording.
    public final void saveInterruptedRecordMarkers(String reason) {
        // Guarded by autoStopPending, which is set at the end of this method and cleared only by
        // startRecording, so markers are saved once per recording. A non-positive elapsedBase
        // means no recording has started, so there is nothing to save.
        if (autoStopPending || cameraManager == null || cameraManager.elapsedBase <= 0L) return;
        getScoreMarkerController().saveMatchStats(cameraManager.elapsedBase);
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        clearRecordState();
        // Returning here leaves autoStopPending and recordInterrupted unset. A later call will
        // then save the match stats again, even though clearRecordState has already run.
        if (helper.getCount() <= 0) return;

        Context context = mActivity == null ? getContext() : mActivity;
        // With no context, the mode comes from elapsedTime through toBasketballMode rather than
        // from stored settings. The same fallback is used by the score marker host's
        // getRecordMode.
        if (RecordTimeHelper.toBasketballMode(context == null
                ? elapsedTime
                : RecordTimeHelper.getBasketballMode(context)) == 1L) {
            helper.removeAllBefore(cameraManager.elapsedBase);
        }
        // A recording that is still active has its markers flushed to the store. A stopped one
        // instead gets its rally clip applied to the video path, and the helper is reset to the
        // same base time.
        if (cameraManager.isRecordingActive()) helper.flushToStore(cameraManager.elapsedBase);
        else {
            applyRallyClipEvent(cameraManager.getVideoPath(), cameraManager.elapsedBase);
            helper.resetWithTime(cameraManager.elapsedBase);
        }
        autoStopPending = true;
        recordInterrupted = true;
        Log.i("RecordFragment2", "record interrupted, marker data saved: " + reason);
    }

    public final void startPoseDetectionNow() { getSportPoseController().startPoseDetection(); }

    @NonNull public final ScoreMarkerController getScoreMarkerController() { if (scoreMarkerController == null) scoreMarkerController = new ScoreMarkerController(handler, new ScoreMarkerController.Host() {
        @Override
        public boolean isVoiceOpen() {
            return RecordFragment2.accessVoiceOpen(RecordFragment2.this);
        }

        @Override
        public boolean hasConnectedBleDevices() {
            return RecordFragment2.accessHasConnectedBleDevices(RecordFragment2.this);
        }

        @Override
        public boolean isVoiceOnlyScoreboardMode() {
            return RecordFragment2.accessVoiceOnlyScoreboardMode(RecordFragment2.this);
        }

        @Override
        public boolean shouldSpeakTwoTeamScore() {
            // Two-team scores are spoken only on role 0 while the WiFi Direct host controller
            // exists, is connected and is in cross-field mode.
            return RecordTimeHelper.getCameraRole(mActivity) == 0L
                    && RecordFragment2.accessWifiDirectHostController(RecordFragment2.this) != null
                    && RecordFragment2.accessWifiDirectHostController(RecordFragment2.this).isConnected()
                    && RecordFragment2.accessWifiDirectHostController(RecordFragment2.this).isCrossFieldMode();
        }

        @Override
        public int getCompletedRallyCount() {
            return serveRallyClipController.getClipCount();
        }

        @Override
        @Nullable
        public ServeRallyClipController.ClipRange consumeServeRallyClipRange(long timestampMs) {
            // Closing a clip depends on whether the current scene is volleyball, and the result
            // may be null.
            return serveRallyClipController.tryCloseClip(
                    SportSceneUtil.isVolleyball(sportType), timestampMs);
        }

        @Override
        @Nullable
        public String resolveFullCourtScoreTeam(@NonNull String scoreMode) {
            return RecordFragment2.accessResolveFullCourtScoreTeam(RecordFragment2.this, scoreMode);
        }

        @Override
        public boolean shouldRecordVoiceTeamLocally(@NonNull String team) {
            return FullCourtVoiceControlPolicy.usesLocal(
                    FullCourtVoiceControlPolicy.routeFor(RecordFragment2.accessFullCourtVoiceState(RecordFragment2.this), team));
        }

        @Override
        @NonNull
        public String resolveTeamDisplayName(@NonNull String team) {
            return RecordFragment2.accessTeamDisplayName(RecordFragment2.this, team);
        }

        @Override
        @Nullable
        public Context getContext() {
            return mActivity != null ? mActivity : RecordFragment2.this.getContext();
        }

        @Override
        @NonNull
        public String getCurrentSportScene() {
            return sportType;
        }

        @Override
        public long getRecordMode() {
            Context context = mActivity != null
                    ? mActivity
                    : RecordFragment2.this.getContext();
            return context == null ? RecordTimeHelper.toBasketballMode(elapsedTime) : RecordTimeHelper.getBasketballMode(context);
        }

        @Override
        @Nullable
        public LinearAdapter getBleAdapter() {
            return bleAdapter;
        }

        @Override
        @Nullable
        public CameraXManager getCameraXManager() {
            return cameraManager;
        }

        @Override
        public void syncPreviewOverlay() {
            RecordFragment2.accessSyncPreviewOverlay(RecordFragment2.this);
        }

        @Override
        public void updateBleConnectedUi(boolean resetAdapter) {
            RecordFragment2.accessUpdateBleConnectedUi(RecordFragment2.this, resetAdapter);
        }

        @Override
        public void onMarkerRecorded(@NonNull String data, @NonNull String duration, long recordMode, int toastType) {
            RecordFragment2.accessOnMarkerRecorded(RecordFragment2.this, data, duration, recordMode, toastType);
        }

        @Override
        public void onVoiceTeamScoreRecorded(@NonNull String data, @NonNull String team, @NonNull String scoreMode, long recordMode, int toastType) {
            RecordFragment2.accessOnVoiceTeamScoreRecorded(RecordFragment2.this, data, team, scoreMode, recordMode, toastType);
        }

        @Override
        public void onVoiceTeamMarkerRecorded(@NonNull String data, @NonNull String note, @NonNull String team, long recordMode, int toastType) {
            RecordFragment2.accessOnVoiceTeamMarkerRecorded(RecordFragment2.this, data, note, team, recordMode, toastType);
        }

        @Override
        public void showBleScorePulse(@NonNull String scoreMode) {
            RecordFragment2.accessShowBleScorePulse(RecordFragment2.this, scoreMode);
        }
    }); return scoreMarkerController; }

    /**
     * Pending auto-hides are removed first so autoHideRunnable cannot fire after this call. The
     * running animation is cancelled before a new one starts. The instant path sets the same end
     * state the animation reaches (GONE, alpha 0, shifted 8dp), so the next show starts from one
     * known state.
     */
    public final void animateVolumePanelHide(boolean animate) { handler.removeCallbacks(autoHideRunnable); if (llRecordVolumePanel == null || llRecordVolumePanel.getVisibility() != View.VISIBLE) return; llRecordVolumePanel.animate().cancel(); if (!animate) { llRecordVolumePanel.setVisibility(View.GONE); llRecordVolumePanel.setAlpha(0f); llRecordVolumePanel.setTranslationX(dpToPx(8f)); return; } llRecordVolumePanel.animate().alpha(0f).translationX(dpToPx(8f)).setDuration(140L).withEndAction(this::hideRecordVolumePanel).start(); }

    public final void onFinishClicked(Void v) {
        finishRecordAndExit();
    }

    public void openLocalVideoFolder() {
        startActivity(new Intent(mActivity, LocalVideoFolderActivity.class));
    }

    public final void setSubCameraModeAndRefresh(long mode) {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        RecordTimeHelper.setSubCameraMode(activity, mode);
        refreshRecordMenu();
        // The mode is saved before the menu refresh reads it. The sub-camera controller is
        // notified only when this device has role 1.
        if (RecordTimeHelper.getCameraRole(mActivity) == 1L && wifiDirectSubCameraController != null) {
            wifiDirectSubCameraController.onRecordModeChanged();
        }
    }

    public final void startRecording(boolean resumeSession) {
        if (cameraManager != null && cameraManager.isRecording()) {
            updateRecordButton();
            syncOfflineSpeech("start_requested_while_recording");
            return;
        }
        if (!checkStorageBeforeRecord()) return;
        syncVoiceOpenState();
        isPendingPreviewStart = false;

        // An unfinished segmented session forces the recording to resume.
        SegmentedRecordSessionStore.Session session = mActivity != null ? SegmentedRecordSessionStore.loadSession(mActivity) : null;
        // Resume if either the stored session or the camera manager reports an unfinished
        // segmented session, even when resumeSession is false.
        boolean hasResumeSession = session != null || (cameraManager != null && cameraManager.hasSegmentedSession());
        boolean resume = resumeSession || hasResumeSession;
        // Only a stored session restores markers from its start time and replaces the sport scene.
        // A session known only to the camera manager keeps the current ones.
        if (hasResumeSession && session != null) {
            RecordTimeHelper.getInstance().loadRecordsFrom(session.sessionStartMs);
            if (!TextUtils.isEmpty(session.sportScene)) {
                sportType = SportSceneUtil.normalizeSportScene(session.sportScene);
            }
        }
        // These flags must be cleared before a new recording, or saveInterruptedRecordMarkers
        // would return early for it.
        isRecording = false;
        autoStopPending = false;
        recordInterrupted = false;
        getScoreMarkerController().resetScoreboard(resume);
        // On resume, completed rally clips are kept and only the pending one is dropped. A fresh
        // recording clears them all.
        if (resume) serveRallyClipController.clearPending();
        else serveRallyClipController.reset();
        refreshMarkerBadge();
        getBleDeviceController().release();
        // Pose detection, the cached preview state (back to its -1 sentinel) and the auto-stop
        // request are reset only for a fresh recording, so a resumed session keeps them.
        if (!resume) { stopPoseDetection(); cachedPreviewState = -1; isAutoStopRequested = false; }
        if ("basketball".equals(sportType)) getThermalMonitor().onStop();
        // prepareRecord runs only when isBasketballModelMissing() returns true. Otherwise an
        // existing shot controller just has its detection stopped.
        if (isBasketballModelMissing()) getBasketballShotController().prepareRecord(resume); else if (basketballShotController != null) basketballShotController.stopDetection();
        updateRecognitionState();
        if (!resume) getRecordClipController().clearClips();
        rl_record_time.setVisibility(View.GONE);
        tv_tips.setVisibility(View.GONE);
        tv_tips_time_short.setVisibility(View.GONE);
        // Everything above runs on the calling thread. prepareRecording then runs on the
        // TaskExecutor, after the time and tip views are already hidden.
        TaskExecutor.execute(() -> prepareRecording(resume));
    }

    /**
     * The view references are captured on the first call, so this must first run after the views
     * are bound.
     */
    @NonNull public final SportPoseController getSportPoseController() { if (sportPoseController == null) sportPoseController = new SportPoseController(handler, new SportPoseController.Host() {
        @Override
        @NonNull
        public String getCurrentSportScene() {
            return sportType;
        }

        @Override
        @NonNull
        public Context getPoseContext() {
            return mActivity != null ? mActivity : AppApplication.getAppInstance();
        }

        @Override
        @Nullable
        public CameraXManager getCameraXManager() {
            return cameraManager;
        }

        @Override
        public boolean shouldDockRecordButtonRight() {
            return RecordFragment2.accessShouldDockRecordButtonRight(RecordFragment2.this);
        }

        @Override
        public void startRecordFromPrepared(boolean resumeSession) {
            RecordFragment2.accessStartRecordFromPrepared(RecordFragment2.this, resumeSession);
        }

        @Override
        public void handleRecordClick() {
            RecordFragment2.accessHandleRecordClick(RecordFragment2.this);
        }

        @Override
        public void animateRecordButtonForState(boolean prepared, boolean reset) {
            RecordFragment2.accessAnimateRecordButtonForState(RecordFragment2.this, prepared, reset);
        }
    }, new SportPoseController.ViewRefs(llPoseGameStatus, vPoseGameStatusDot, tvPoseGameStatus, poseSkeletonOverlayView, rlJumpRopeOverlay, tvJumpRopeStatus, tvJumpRopeCount, tvJumpRopeTimer, tvJumpRopeCountdown)); return sportPoseController; }

    public void hideRecordPanels() { getRecordUiController().hidePanels(); }

    public final void onExitConfirmed(DialogInterface dialog, int which) {
        // No null checks: cameraManager and mActivity must both be set when the exit dialog is
        // confirmed.
        cameraManager.interruptRecordingNow();
        mActivity.finish();
    }

    public void openMineScreen() { MineActivity.start(mActivity); }

    public final void onRecordButtonPressed() {
        getRecordClipController().onRecordButtonClick();
    }

    public final void scheduleBasketballRestore() {
        if (!"basketball".equals(sportType) || !isSportSceneActive()) return;
        // Both tasks go on the same handler with increasing delays, so the camera restore always
        // runs before the shot reset.
        if (isBasketballModelMissing()) { 
            handler.postDelayed(this::restoreCameraIfNeeded, 700L); 
            handler.postDelayed(this::resetBasketballShot, 1600L); 
        } else if (basketballShotController != null) {
            basketballShotController.stopDetection();
        }
    }

}
