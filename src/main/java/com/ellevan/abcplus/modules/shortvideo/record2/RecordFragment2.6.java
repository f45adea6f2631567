package com.ellevan.abcplus.modules.shortvideo.record2;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.MultiCameraMessage;
import com.ellevan.abcplus.modules.shortvideo.record2.service.MyForegroundService;
import com.ellevan.abcplus.modules.shortvideo.record2.util.AudioPlayer;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.media.VideoInfo;
import java.util.AbstractMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//主要类 录制
public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {

    @BindView(R.id.v_record_settings_scrim)
    View vRecordSettingsScrim;
    @BindView(R.id.v_record_settings_controls_scrim)
    View vRecordSettingsControlsScrim;
    @BindView(R.id.ll_record_settings_drawer)
    LinearLayout llRecordSettingsDrawer;
    @BindView(R.id.ll_record_settings_toggle)
    LinearLayout llRecordSettingsToggle;

    public boolean finishPending;
    public boolean stopInProgress;
    public boolean suppressSaveDialog;
    public boolean interruptedByLifecycle;

    public long elapsedTime = 0L;

    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public static final long BUTTON_HOLD_MS = 500L;
    public static final String LOCAL_KWS_TRACE_TAG = "LocalKwsTrace";
    public static final float LOW_SIGNAL_THRESHOLD = -98.0F;

    public CameraXManager cameraManager;
    public IRecordListener recordListener;
    public PreviewOverlayController previewOverlayController;
    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    public SettingsPopWindwow settingsPopWindow;

    // ==================== 运动诊断：控制器 ====================
    public BasketballShotController basketballShotController;

    public LinearAdapter bleAdapter;
    public RecordReturnEntity returnEntity;
    public String sportType = "basketball";
    public String pendingVideoPath = "";
    public int defaultCourtRole = 2;

    public int sportSubscribeFailCount;
    public int shotPeriodSeconds = 60;

    public final Handler handler = new RecordHandler(this);

    public RecordThermalMonitor thermalMonitor;

    public boolean settingsDrawerOpen;
    public boolean pendingUiRefresh;
    public int selectedIndex;

    @BindView(R.id.fl_manual_marker_button)
    FrameLayout flManualMarkerButton;
    @BindView(R.id.sv_record)
    PreviewView sv_record;
    @BindView(R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    @BindView(R.id.v_basketball_court_calibration_overlay)
    BasketballCourtManualCalibrationOverlayView basketballCourtCalibrationOverlayView;
    @BindView(R.id.cover_view)
    View coverView;
    @BindView(R.id.btn_record)
    RecordButton btn_record;

    public boolean trimServiceRunning;
    public LinearLayoutManager layoutManager;
    public boolean launchingLocalVideoSelect;

    /**
     * Cancelling first lets repeated taps restart the pulse from 0.92 instead of stacking
     * animations.
     */
    public final void pulseManualMarkerButton() {
        View flManualMarkerButton = this.flManualMarkerButton;
        if (flManualMarkerButton == null) {
            return;
        }
        flManualMarkerButton.animate().cancel();
        this.flManualMarkerButton.setScaleX(0.92F);
        this.flManualMarkerButton.setScaleY(0.92F);
        this.flManualMarkerButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(140L).start();
    }

    public final void refreshSportPose() {
        getSportPoseController().refresh();
    }

    public final boolean isRecordFeatureEnabled() {
        Context context = mActivity;
        // Falls back to getContext() when mActivity is null.
        return RecordFeatureFlags.isBasketballAiEnabled(context == null ? getContext() : context);
    }

    public final void pauseVoiceRecognitionForPreview() {
        getVoiceRecognitionController().pauseForFullscreen();
    }

    /**
     * 发送篮球比分同步
     */
    public final void syncScoreboardToPeers(boolean force) {
        // A null scoreboard means there is nothing to send.
        JSONObject scoreboard = buildScoreboardJson(force);
        if (scoreboard == null) {
            return;
        }
        try {
            JSONObject envelope = MultiCameraMessage.buildScoreboardSync(scoreboard);
            // Role 1 sends to the host controller; every other role sends to the sub controller. A
            // missing controller drops the message silently.
            if (RecordTimeHelper.getCameraRole(mActivity) == 1L) {
                if (wifiDirectSubCameraController != null) {
                    wifiDirectSubCameraController.sendToHost(envelope);
                }
                return;
            }
            if (wifiDirectHostController != null) {
                wifiDirectHostController.sendToSub(envelope);
            }
        } catch (Exception e) {
            Log.i("MultiCameraStatus", "Sync scoreboard failed: " + e.getMessage());
        }
    }

    public final void startTrimService(@NonNull String action, @Nullable String content) {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, MyForegroundService.class);
        intent.setAction(action);
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        // STOP intents carry no target intent.
        if (!"cn.goodball.trim.STOP".equals(action)) {
            intent.putExtra("target_intent", buildTargetIntent());
        }
        // Only START uses startForegroundService; other actions reach the service through
        // startService. On Android 8+ a service started this way must call startForeground
        // promptly.
        if ("cn.goodball.trim.START".equals(action)) {
            ContextCompat.startForegroundService(mActivity, intent);
        } else {
            mActivity.startService(intent);
        }
        // The flag is true after any action except STOP and false only after STOP. It is not
        // touched when there is no Activity.
        trimServiceRunning = !"cn.goodball.trim.STOP".equals(action);
    }

    public final void stopOfflineSpeechHighlights(@NonNull String reason) {
        StringBuilder builder = new StringBuilder()
                .append("stage=record_fragment action=stop_offline_speech_highlights reason=").append(reason)
                .append(" recordState=");
        CameraXManager cameraManager = this.cameraManager;
        // Logs -1 as the record state when there is no camera manager.
        android.util.Log.i(LOCAL_KWS_TRACE_TAG,
                builder.append(cameraManager == null ? -1 : cameraManager.getRecordState()).toString());
        getVoiceRecognitionController().stopOfflineHighlights();
    }

    public final void updateRecordUi(boolean bleConnected, boolean interrupted) {
        getRecordUiController().applyRecordState(bleConnected, interrupted);
    }

    public final void releaseMonitors() {
        RecordThermalMonitor thermalMonitor = this.thermalMonitor;
        if (thermalMonitor != null) {
            thermalMonitor.stop();
        }
        BasketballShotController basketballShotController = this.basketballShotController;
        if (basketballShotController != null) {
            basketballShotController.release();
        }
    }

    /**
     * An ongoing calibration counts only while the feature is enabled.
     */
    public boolean isCourtCalibrating() {
        if (isRecordFeatureEnabled()) {
            BasketballCourtManualCalibrationOverlayView overlayView = this.basketballCourtCalibrationOverlayView;
            if (overlayView != null && overlayView.isCalibrating()) {
                return true;
            }
        }
        return false;
    }

    public final void openLocalVideoSelect(String videoPath, VideoInfo info) {
        Activity activity = this.mActivity;
        // The local video screen is started only while the Activity is alive. The camera is
        // released and the flag is set before the launch.
        if (activity != null && !activity.isFinishing() && !this.mActivity.isDestroyed()) {
            notifyTrimState("OK");
            CameraXManager cameraManager = this.cameraManager;
            if (cameraManager != null) {
                cameraManager.releaseCamera();
            }
            resetView();
            launchingLocalVideoSelect = true;
            LocalVideoSelectActivity.start(this.mActivity, videoPath, info);
        }
    }

    /**
     * selectedScene is a one-element array used as an out value. It is only written when no
     * half-court option applies.
     */
    public final void buildCameraRoleOptions(@NonNull LinearLayout layout, long cameraRole, @NonNull long[] selectedScene) {
        layout.removeAllViews();
        TextView view = new TextView(mActivity);
        view.setText(cameraRole == 1L ? "\u526f\u673a\u4f4d\u7528\u9014"
                : "\u5f53\u524d\u4f5c\u4e3a\u4e3b\u673a\u4f4d\uff0c\u7ed3\u675f\u5f55\u5236\u540e\u8fdb\u5165\u9884\u526a\u8f91\u9875\u9762\u5e76\u6c47\u603b\u6240\u6709\u7247\u6bb5\u3002");
        view.setTextColor(Color.parseColor("#D9E1EA"));
        view.setTextSize(13.0F);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layout.addView(view, new LinearLayout.LayoutParams(-1, -2));
        // Only role 1 gets scene options; other roles see just the description text.
        if (cameraRole != 1L) {
            return;
        }
        if (!SportSceneUtil.supportsHalfCourt(sportType)) {
            selectedScene[0] = 0L;
            return;
        }
        addCameraRoleOption(layout, SportSceneUtil.getHalfCourtLabel(sportType),
                "\u540c\u4e00\u5757\u573a\u5730\u7684\u526f\u673a\u4f4d\uff0c\u540e\u7eed\u63a5\u6536\u4e3b\u673a\u4f4d\u6253\u70b9\u5e76\u56de\u4f20\u540c\u7ec4\u7247\u6bb5\u3002",
                0L, selectedScene);
        addCameraRoleOption(layout, SportSceneUtil.getCrossCourtLabel(sportType),
                "\u4e0d\u540c\u573a\u5730\u7d20\u6750\uff0c\u4e0d\u505a\u540c\u573a\u673a\u4f4d\u5bf9\u9f50\uff0c\u53ea\u4f5c\u4e3a\u72ec\u7acb\u4e32\u70e7\u7247\u6bb5\u3002",
                1L, selectedScene);
    }

    public final void setCameraPreviewEnabled(boolean enabled) {
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.setPreviewEnabled(enabled);
        }
    }

    public final void dismissPreviewOverlay() {
        PreviewOverlayController controller = previewOverlayController;
        if (controller != null) {
            controller.dismiss();
        }
    }

    public final boolean appendBleDeviceScore(@NonNull JSONArray array, @NonNull MyBleDevice device, @Nullable String slot) {
        return appendScoreEntry(array, device.getId(), getDeviceDisplayName(device), device.score, device.totalBall,
                device.okBall, device.setWins, slot);
    }

    public final void recordPoseLabelAt(long timestamp) {
        if (isPoseLabelingActive()) {
            getSportPoseController().labelAt(timestamp);
        }
    }

    public final boolean isShotTrackingAvailable() {
        return isRecordFeatureEnabled() && SportSceneUtil.isShotTrackingSupported(mActivity);
    }

    public final void hideSettingsPopup(int position, View view) {
        settingsPopWindow.hide();
    }

    public final void updateTimeAndScore(long timestamp) {
        recordPoseLabelAt(timestamp);
        getScoreMarkerController().updateTime(timestamp);
    }

    public final void applySportSceneFlag(boolean enabled) {
        RecordFeatureFlags.setSportSceneEnabled(mActivity, enabled);
        SportSceneUtil.setSceneEnabled(mActivity, enabled);
    }

    public final void stopRecording(String markStopReason) {
        stopAndReleaseCamera(markStopReason, null);
    }

    /**
     * Returns false and adds nothing when sourceId is empty. Negative counts are written as 0. The
     * return value tests the raw values. Example: score -3 and totalBall 2 store score 0 and
     * totalBall 2, and return true.
     */
    public final boolean appendScoreEntry(@NonNull JSONArray array, @NonNull String sourceId, @NonNull String name,
            int score, int totalBall, int okBall, int setWins, @Nullable String slot) {
        boolean empty = TextUtils.isEmpty(sourceId);
        boolean hasScore = false;
        if (empty) {
            return false;
        }
        try {
            String entryId = MultiCameraScoreboardPolicy.resolveEntryId(sourceId, slot);
            JSONObject object = new JSONObject().put("id", entryId).put("name", name).put("score", Math.max(0, score))
                    .put("totalBall", Math.max(0, totalBall)).put("okBall", Math.max(0, okBall))
                    .put("setWins", Math.max(0, setWins));
            if (!TextUtils.isEmpty(slot)) {
                object.put("slot", slot);
            }
            // sourceId is added only when slot resolution changed the id, so the original id still
            // travels with the entry.
            if (!TextUtils.equals(entryId, sourceId)) {
                object.put("sourceId", sourceId);
            }
            array.put(object);
            if (score > 0 || totalBall > 0 || okBall > 0 || setWins > 0) {
                hasScore = true;
            }
        } catch (JSONException e) {}
        return hasScore;
    }

    /**
     * Requires cameraManager to be non-null for saveRecord. Screen state, including the trim
     * service, is reset before message 0 is sent with returnEntity.
     */
    public final void finishRecord() {
        resetScreenState();
        finishPending = false;
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(0, returnEntity));
        RecordTimeHelper.getInstance().saveRecord(cameraManager.currentRecord);
        markFinishStage("finish_record");
        AudioPlayer.stop();
    }

    /**
     * A null context gives false. Otherwise true only when the recording resolution is above FHD.
     */
    public final boolean hasRecordingRiskContent(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        return getRecordingResolution(context).isAboveFhd();
    }

    public final void resetAllControllers() {
        refreshRecordSettings();
        clearCalibrationOverlay();
        getScoreMarkerController().refreshScoreboardState();
        refreshPreviewOverlay();
        updateSportSceneLabel();
        updateBleConnectedUi2(false);
        setupCourtCalibrationOverlay();
        refreshRecordMenu();
        refreshBasketballAiMenu();
        showHighResolutionWarning();
        retryHighResolutionWarning();
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.refreshPreview();
        }
        getVoiceRecognitionController().refreshPreview();
    }

    public final void markScoreAtCurrentTime() {
        if (!isSportSceneActive()) {
            return;
        }
        long now = System.currentTimeMillis();
        recordPoseLabelAt(now);
        updateMarkerBadge(getScoreMarkerController().recordManualGoodBall(now));
        pulseManualMarkerButton();
    }

    public final void setRecordControlsVisible(boolean visible) {
        getRecordUiController().setCameraSwitchVisible(visible);
        setSettingsToggleVisible(visible);
    }

    /**
     * Callers can rely on afterStopAction running exactly once. With no camera manager or no
     * running capture, it is posted to the handler rather than run inline. Otherwise it is handed
     * to interruptRecordingThen.
     */
    public final void stopAndReleaseCamera(String markStopReason, @Nullable Runnable afterStopAction) {
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager == null) {
            if (afterStopAction != null) {
                handler.post(afterStopAction);
            }
            return;
        }
        if (!cameraManager.isCaptureRunning()) {
            if (afterStopAction != null) {
                handler.post(afterStopAction);
            }
            return;
        }

        // The interruption flag and stop reason are set before interruptRecordingThen is called,
        // so they are already in place when the stop proceeds.
        interruptedByLifecycle = true;
        markStopReason(markStopReason);
        updateRecordUi(isBleConnected(), true);
        stopOfflineSpeechHighlights("lifecycle_interruption_" + markStopReason);
        dismissPreviewOverlay();
        resetCalibration();
        releaseMonitors();

        // The field is read again here; it is the same manager checked above.
        this.cameraManager.interruptRecordingThen(afterStopAction);
        notifyActivityStateChanged(false);
        this.cameraManager.clearSubtitleEntries();
        btn_record.reset();
        refreshRecordButton();
        resetHighlightState();
        LinearAdapter bleAdapter = this.bleAdapter;
        if (bleAdapter != null) {
            bleAdapter.setEnabled(false);
            this.bleAdapter.updateData();
        }
        if (isPoseEnabled()) {
            updatePoseOverlay(true);
        }
    }

    public final void handleSportModeSwitch(boolean enableModeOne) {
        Context context = mActivity;
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            return;
        }
        // Mode switching applies only to basketball; other sports are left unchanged.
        if (!"basketball".equals(sportType)) {
            return;
        }
        // The previous mode must be read before setBasketballMode below. It is compared with the
        // new mode at the end and passed to saveBleScoreboardStyle.
        boolean wasPose = RecordTimeHelper.isModeOne(context);

        // The scoreboard style is saved before storing mode one. When leaving, the BLE style is
        // saved using the previous mode.
        if (enableModeOne) {
            saveScoreboardStyle(context);
        }
        RecordTimeHelper.setBasketballMode(context, enableModeOne ? 1L : 0L);
        // elapsedTime receives the mode just stored (0 or 1), read back from storage rather than
        // taken from the argument.
        this.elapsedTime = RecordTimeHelper.getBasketballMode(context);

        if (enableModeOne) {
            clearCalibrationOverlay();
        } else {
            saveBleScoreboardStyle(context, wasPose);
            BasketballShotOverlayView basketballShotOverlayView = this.basketballShotOverlayView;
            if (basketballShotOverlayView != null) {
                basketballShotOverlayView.setShowShotCounter(false);
                if (!isRecordFeatureEnabled()) {
                    this.basketballShotOverlayView.hide();
                }
            }
            clearCalibrationOverlay();
        }

        refreshPreviewOverlay();
        updateBleConnectedUi2(false);
        updateSportSceneLabel();
        BasketballShotController basketballShotController = this.basketballShotController;
        if (basketballShotController != null) {
            basketballShotController.refreshShotChart(
                    enableModeOne ? "basketball_mode_training" : "basketball_mode_match");
        }
        // The overlay is refreshed again after the shot counter is reset to 0/0.
        if (enableModeOne) {
            updateShotCounter(0, 0);
            refreshPreviewOverlay();
        }
        // A real mode change needs a full voice preview refresh. Re-selecting the same mode only
        // reapplies the score config.
        if (wasPose != enableModeOne) {
            getVoiceRecognitionController().refreshPreview();
        } else {
            getVoiceRecognitionController().applyScoreConfig();
        }
    }

    public final void resetScreenState() {
        suppressSaveDialog = false;
        stopInProgress = false;
        pendingVideoPath = "";
        getRecordUiController().dismissTrimDialog();
        // STOP is sent only if the service was marked running. The flag is still cleared
        // afterwards, because startTrimService returns without touching it when there is no
        // Activity.
        if (trimServiceRunning) {
            startTrimService("cn.goodball.trim.STOP", null);
        }
        trimServiceRunning = false;
    }

    /**
     * True only for a role-0 device in a half-court sport whose host link is connected and in
     * cross-field mode.
     */
    public final boolean isHostCameraReady() {
        Context context = mActivity != null ? mActivity : getContext();
        if (context == null) return false;
        if (!SportSceneUtil.supportsHalfCourt(sportType)) return false;
        if (RecordTimeHelper.getCameraRole(context) != 0L) return false;
        return wifiDirectHostController != null
                && wifiDirectHostController.isConnected()
                && wifiDirectHostController.isCrossFieldMode();
    }

    public final void restorePreviewIfNeeded() {
        Activity activity = this.mActivity;
        if (activity != null && !activity.isFinishing() && !this.mActivity.isDestroyed()) {
            if (this.cameraManager == null) {
                return;
            }
            View coverView = this.coverView;
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            // A manager that is shutting down is swapped for a new one before restorePreview is
            // asked of it.
            if (this.cameraManager.isShuttingDown()) {
                recreateCameraIfNeeded("restorePreviewIfNeeded");
            }
            // The field is read again because recreateCameraIfNeeded may have replaced the
            // manager.
            CameraXManager cameraManager = this.cameraManager;
            if (cameraManager != null) {
                cameraManager.restorePreview("restorePreviewIfNeeded");
            }
        }
    }

    public final void recreateCameraIfNeeded(@NonNull String reason) {
        // All three views are needed to build a manager; without them the current one is kept.
        if (mActivity == null || sv_record == null || coverView == null) {
            return;
        }
        Log.i("RecordFragment2", "recreate CameraXManager: " + reason);
        // The old manager is released only if it is not already shutting down. It is replaced in
        // either case.
        if (cameraManager != null && !cameraManager.isShuttingDown()) {
            cameraManager.releaseCamera();
        }
        cameraManager = new CameraXManager(mActivity, recordListener, sv_record, coverView);
        cameraManager.setRecordingCompatibilityListener(getRecordingCompatibilityListener());
        cameraManager.setSportScene(sportType);
    }

    public final void toggleSettingsDrawer(boolean show, boolean animate) {
        // The open flag and toggle state are updated before the null check, so they follow the
        // request even when the drawer view is not bound.
        this.settingsDrawerOpen = show;
        updateSettingsToggleState();
        View drawer = this.llRecordSettingsDrawer;
        if (drawer == null) {
            return;
        }
        // Cancelling also drops a pending hide end action, because withEndAction only runs when an
        // animation ends normally. So reopening during a hide animation never triggers
        // onSettingsDrawerHidden afterwards.
        drawer.animate().cancel();
        if (show) {
            setMoreOptionsVisible(false);
            refreshSettingsOptions();
            refreshResolutionOptions();
            refreshSceneOptions();
            View vRecordSettingsScrim = this.vRecordSettingsScrim;
            if (vRecordSettingsScrim != null) {
                vRecordSettingsScrim.setVisibility(View.VISIBLE);
            }
            View vRecordSettingsControlsScrim = this.vRecordSettingsControlsScrim;
            if (vRecordSettingsControlsScrim != null) {
                vRecordSettingsControlsScrim.setVisibility(View.VISIBLE);
                this.vRecordSettingsControlsScrim.bringToFront();
            }
            this.llRecordSettingsDrawer.setVisibility(View.VISIBLE);
            adjustSettingsDrawerHeight();
            // Height is adjusted once now and again after the next layout pass, when the drawer's
            // measured size is available.
            this.llRecordSettingsDrawer.post(() -> adjustSettingsDrawerHeight());
            // Z-order: the drawer goes above the scrims, then the toggle above the drawer, so the
            // toggle stays tappable while the drawer is open.
            this.llRecordSettingsDrawer.bringToFront();
            View llRecordSettingsToggle = this.llRecordSettingsToggle;
            if (llRecordSettingsToggle != null) {
                llRecordSettingsToggle.bringToFront();
            }
            float offset = dpToPx(8.0F);
            if (!animate) {
                this.llRecordSettingsDrawer.setAlpha(1.0F);
                this.llRecordSettingsDrawer.setScaleX(1.0F);
                this.llRecordSettingsDrawer.setScaleY(1.0F);
                this.llRecordSettingsDrawer.setTranslationY(0.0F);
                return;
            }
            this.llRecordSettingsDrawer.setAlpha(0.0F);
            this.llRecordSettingsDrawer.setScaleX(0.96F);
            this.llRecordSettingsDrawer.setScaleY(0.96F);
            this.llRecordSettingsDrawer.setTranslationY(offset);
            this.llRecordSettingsDrawer.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).translationY(0.0F)
                    .setDuration(180L).start();
        } else {
            if (!animate) {
                View vRecordSettingsScrim = this.vRecordSettingsScrim;
                if (vRecordSettingsScrim != null) {
                    vRecordSettingsScrim.setVisibility(View.GONE);
                }
                View vRecordSettingsControlsScrim = this.vRecordSettingsControlsScrim;
                if (vRecordSettingsControlsScrim != null) {
                    vRecordSettingsControlsScrim.setVisibility(View.GONE);
                }
                // The instant hide leaves the same alpha, scale and offset as the animated hide
                // ends with.
                this.llRecordSettingsDrawer.setVisibility(View.GONE);
                this.llRecordSettingsDrawer.setAlpha(0.0F);
                this.llRecordSettingsDrawer.setScaleX(0.96F);
                this.llRecordSettingsDrawer.setScaleY(0.96F);
                this.llRecordSettingsDrawer.setTranslationY(dpToPx(8.0F));
                return;
            }
            // Scrims stay visible until the animation ends; onSettingsDrawerHidden runs only then.
            this.llRecordSettingsDrawer.animate().alpha(0.0F).scaleX(0.96F).scaleY(0.96F).translationY(dpToPx(8.0F))
                    .setDuration(140L).withEndAction(() -> onSettingsDrawerHidden()).start();
        }
    }

    /**
     * The sub-camera controller is told after stopRecord is issued. The progress dialog is skipped
     * while suppressSaveDialog is set.
     */
    public final void stopRecordingAndSave() {
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager == null) {
            return;
        }
        cameraManager.stopRecord();
        WifiDirectSubCameraController controller = wifiDirectSubCameraController;
        if (controller != null) {
            controller.notifyRecordStopped();
        }
        if (!suppressSaveDialog) {
            showProgressDialog("record_stop_click", "\u6b63\u5728\u4fdd\u5b58\u5f55\u50cf");
        }
    }

    /**
     * The flag is stored even when tracking is unavailable. The controller is created only when it
     * is enabled and available. An existing controller refreshes its chart either way.
     */
    public final void setShotTrackingEnabled(boolean enabled) {
        RecordFeatureFlags.setBasketballAiEnabled(mActivity, enabled);
        if (enabled && isShotTrackingAvailable()) {
            ensureBasketballShotController();
            refreshBasketballAiMenu();
        }
        BasketballShotController basketballShotController = this.basketballShotController;
        if (basketballShotController != null) {
            basketballShotController.refreshShotChart("record_menu_switch");
        }
    }

    /**
     * Unlike finishRecord, this does not reset screen state, send the handler message or release
     * the camera.
     */
    public final void finishTrimKeepCamera() {
        finishPending = false;
        RecordTimeHelper.getInstance().saveRecord(cameraManager.currentRecord);
        markFinishStage("finish_trim_without_releasing_camera");
        AudioPlayer.stop();
    }

    public final boolean isPoseEnabled() {
        return getSportPoseController().isEnabled();
    }

    public final void restoreAfterDetailRetry() {
        Activity activity = this.mActivity;
        if (activity != null && !activity.isFinishing() && !this.mActivity.isDestroyed() && cameraManager != null) {
            resetRecordControls();
            int recordState = cameraManager.getRecordState();
            // The preview is restored only for record state -1. Other states only get their
            // controls reset.
            if (recordState == -1) {
                cameraManager.restorePreview("return_from_recorded_detail_retry");
            }
            StringBuilder builder = new StringBuilder().append("restore after detail retry state=").append(recordState)
                    .append(", clickable=");
            RecordButton btn_record = this.btn_record;
            android.util.Log.i("RecordFragment2",
                    builder.append(btn_record != null && btn_record.isClickable()).toString());
        }
    }

    /**
     * On disable, detection stops and the overlay hides before the menu is rebuilt.
     */
    public final void onCameraRoleChanged(boolean enabled) {
        if (!enabled) {
            BasketballShotController basketballShotController = this.basketballShotController;
            if (basketballShotController != null) {
                basketballShotController.stopDetection();
                this.basketballShotController.hideOverlay();
            }
        }
        RecordCameraRoleDialog dialog = this.cameraRoleDialog;
        if (dialog != null) {
            RecordCameraRoleDialog.refresh(dialog);
        }
        refreshRecordMenu();
        if (!enabled) {
            updateShotDetection(false);
        }
        notifyActivityStateChanged(isFullscreenMode());
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.refreshPreview();
        }
    }

    /**
     * INVISIBLE keeps the toggle's layout space. Hiding the toggle closes the drawer without
     * animation.
     */
    public void setSettingsToggleVisible(boolean visible) {
        View llRecordSettingsToggle = this.llRecordSettingsToggle;
        if (llRecordSettingsToggle != null) {
            llRecordSettingsToggle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.llRecordSettingsToggle.setEnabled(visible);
            this.llRecordSettingsToggle.setClickable(visible);
            if (visible) {
                this.llRecordSettingsToggle.bringToFront();
            }
        }
        if (!visible) {
            toggleSettingsDrawer(false, false);
        }
        updateSettingsToggleLayout();
    }

    public final void applyOptionStyle(@NonNull TextView view, boolean selected) {
        // -1 is opaque white. The other colors are #AARRGGBB, so "#142A3342" is mostly
        // transparent.
        view.setTextColor(selected ? -1 : Color.parseColor("#D3DCE8"));
        view.setBackground(createRoundedBackground(Color.parseColor(selected ? "#FFFF8A00" : "#142A3342"), dpToPx(12.0F),
                Color.parseColor(selected ? "#FFFFB15E" : "#22FFFFFF"), dpToPx(1.0F)));
    }

    public final void switchCameraRole(boolean enableSport) {
        // The counter is bumped before the enable check, so even a disable call advances it. Any
        // model preparation still running from an earlier enable then carries an older attempt
        // number than the latest call.
        final int attempt = ++sportSubscribeFailCount;
        if (!enableSport) {
            applySportSceneFlag(false);
            onCameraRoleChanged(false);
            return;
        }

        applySportSceneFlag(true);
        onCameraRoleChanged(true);

        // The background task gets the application context, never the Activity, so it does not
        // hold a reference to the screen. When the fragment has no Activity, it falls back to the
        // application instance.
        final Context context = mActivity != null ? mActivity.getApplicationContext() : AppApplication.getAppInstance();
        // 在后台准备篮球模型，attempt 用于区分最近一次请求
        TaskExecutor.execute(() -> prepareBasketballModelAsync(context, attempt));
    }

    /**
     * Returns 0 when the adapter or its device map is missing.
     */
    public final int getSelectedDeviceCount() {
        LinearAdapter bleAdapter = this.bleAdapter;
        if (bleAdapter != null) {
            AbstractMap deviceMap = bleAdapter.deviceMap;
            if (deviceMap != null) {
                return deviceMap.size();
            }
        }
        return 0;
    }

    public final boolean isPoseCounting() {
        return getSportPoseController().isCounting();
    }

    /**
     * Does nothing without an Activity and camera. When detection is not needed, it only stops it.
     */
    public final void refreshShotDetection() {
        if (mActivity != null && cameraManager != null) {
            if (!isShotDetectionNeeded()) {
                BasketballShotController basketballShotController = this.basketballShotController;
                if (basketballShotController != null) {
                    basketballShotController.stopDetection();
                }
                return;
            }
            updateShotDetection(false);
        }
    }
}
