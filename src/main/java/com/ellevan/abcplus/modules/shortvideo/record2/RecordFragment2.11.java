package com.ellevan.abcplus.modules.shortvideo.record2;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;

import java.io.File;
import java.io.IOException;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {

    public static final int BLE_PERMISSION_REQUEST_CODE = 33003;
    public static final String LOCAL_KWS_TRACE_TAG = "LocalKwsTrace";
    public static final String BLE_PANEL_TRACE_TAG = "BlePanelTrace";
    public static final String VOLUME_MARKER_TRACE_TAG = "VolumeMarkerTrace";
    public static final String SP_HIGH_RESOLUTION_AI_WARNING_NO_REMIND = "sp_high_resolution_ai_warning_no_remind";
    public static final String SP_HIGH_RESOLUTION_BURN_IN_WARNING_ACK = "sp_high_resolution_burn_in_warning_ack";

    public static final long ANIM_SHORT_DURATION_MS = 220L;
    public static final long BUTTON_HOLD_MS = 500L;
    public IRecordListener recordListener;
    @BindView(com.ellevan.abcplus.R.id.fl_ble_scan_capsule)
    FrameLayout flBleScanCapsule;
    @BindView(com.ellevan.abcplus.R.id.fl_manual_marker_button)
    FrameLayout flManualMarkerButton;
    /**
     * Recorded video thumbnail
     */
    @BindView(com.ellevan.abcplus.R.id.iv_preview)
    ImageView iv_preview;
    /**
     * The record button
     */
    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    /**
     * Recording Bluetooth button
     */
    @BindView(com.ellevan.abcplus.R.id.ble_btn)
    Button ble_btn;
    @BindView(com.ellevan.abcplus.R.id.rl_record)
    RelativeLayout rl_record;
    @BindView(com.ellevan.abcplus.R.id.rl_choose)
    RelativeLayout rl_choose;
    /**
     * Recording time display
     */
    @BindView(com.ellevan.abcplus.R.id.tv_record_time)
    TextView tv_record_time;
    /**
     * Recording time display container
     */
    @BindView(com.ellevan.abcplus.R.id.rl_record_time)
    RelativeLayout rl_record_time;
    @BindView(com.ellevan.abcplus.R.id.tv_tips)
    TextView tv_tips;
    /**
     * The clip line
     */
    @BindView(cn.goodball.cut.R.id.v_line)
    View v_line;
    @BindView(com.ellevan.abcplus.R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    @BindView(com.ellevan.abcplus.R.id.tv_manual_marker_badge)
    TextView tvManualMarkerBadge;
    @BindView(com.ellevan.abcplus.R.id.v_tap_focus_indicator)
    View vTapFocusIndicator;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_manual_marker)
    LinearLayout llRecordMenuManualMarker;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_manual_marker_switch)
    ImageView ivRecordMenuManualMarkerSwitch;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    /**
     * CameraX manager
     */
    public CameraXManager cameraManager;
    public LinearAdapter bleAdapter;
    public RecordReturnEntity returnEntity;
    public Bitmap previewBitmap;
    public LinearLayoutManager layoutManager;
    public ScoreMarkerController scoreMarkerController;
    public BleDeviceController bleDeviceController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public BasketballShotController basketballShotController;
    public RecordThermalMonitor thermalMonitor;
    public SettingsPopWindwow settingsPopWindow;
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    /**
     * The user sport type
     */
    public String sportType = "basketball";
    public boolean isStartRequestedByPress;
    public boolean isPendingPreviewStart;
    public boolean cameraReleased;
    public boolean isAiAvailable;

    /**
     * Set while a recording start has been requested and the start callback is awaited
     */
    public boolean startRequested;

    public boolean pendingStop;

    public boolean isPreviewing;

    /**
     * Set while the preview is restarted before recording again
     */
    public boolean restartRequested;

    public boolean isAutoStopRequested;

    public boolean isStopping;

    public int btnState;

    /**
     * Shot id and result of the last corrected basketball shot
     */
    public int lastCorrectedShotId = -1;
    public boolean lastCorrectedShotMade;

    public int defaultCourtRole = 2;
    public int shotWindowSeconds = 60;

    public final Handler handler = new RecordHandler(this);

    /**
     * Hides the volume panel after a delay
     */
    public final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFragment2.hideVolumePanel(RecordFragment2.this, true);
        }
    };

    public final Runnable deferredRunnable;

    public final BroadcastReceiver bluetoothReceiver;

    /**
     * Maps a device id to its full-court voice route; "p1" and "p2" are passed through.
     */
    @Nullable
    public final String getVoiceRouteCode(@Nullable String userId) {
        if (!isHostCameraReady() || TextUtils.isEmpty(userId)) {
            return null;
        }
        if ("p1".equals(userId) || "p2".equals(userId)) {
            return userId;
        }
        LinearAdapter b = bleAdapter;
        if (b != null && b.devices != null && BleDeviceManager.getInstance().isKnownDevice(userId)) {
            int playerCommandIndex = 0;
            for (String knownDeviceId : bleAdapter.devices.keySet()) {
                if (!TextUtils.isEmpty(knownDeviceId) && BleDeviceManager.getInstance().isKnownDevice(knownDeviceId)) {
                    if (TextUtils.equals(userId, knownDeviceId)) {
                        return FullCourtVoiceControlPolicy.policyKeyForIndex(playerCommandIndex);
                    }
                    playerCommandIndex++;
                }
            }
            return null;
        }
        return null;
    }

    public final String getBleStatusReason(boolean isBleCapsuleVisible) {
        if (!isBleCapsuleVisible) {
            return "no_ble_devices";
        }
        if (shouldShowScoreboard()) {
            return "scoreboard_style_enabled";
        }
        return "unknown";
    }

    public final void releaseShotController() {
        getSportPoseController().reset();
        if (basketballShotController != null) {
            basketballShotController.release();
        }
    }

    public final void onStorageSafetyStop(long availableBytes) {
        // The auto-stop flag is set before the stop request. When a stop is already running no
        // second request is made, but the toast is still shown.
        isAutoStopRequested = true;
        Log.w("RecordFragment2", "Storage safety stop requested: availableBytes=" + availableBytes
                + ", thresholdBytes=1073741824");
        if (!isStopping) {
            requestStopRecording("storage_safety_stop",
                    "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u6b63\u5728\u5b89\u5168\u4fdd\u5b58\u5f55\u50cf");
        }
        ToastCompat.INSTANCE.show("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5f55\u50cf\u5df2\u81ea\u52a8\u505c\u6b62\u5e76\u4fdd\u5b58");
    }

    public final void refreshBleScanCapsule() {
        updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
    }

    public final void stopPoseDetection() {
        getSportPoseController().stop();
    }

    public final void resetMarkerSession(@NonNull String reason) {
        // Every marker source is cleared before the log line, so the logged counts show the state
        // after the reset. The adapter is disabled until the next recording start enables it.
        serveRallyClipController.reset();
        RecordTimeHelper.getInstance().resetSession();
        if (bleDeviceController != null) {
            bleDeviceController.reset();
        }
        if (scoreMarkerController != null) {
            scoreMarkerController.resetState();
        }
        updateMarkerBadge(0);
        if (cameraManager != null) {
            cameraManager.clearMarkers();
        }
        if (bleAdapter != null) {
            bleAdapter.clearAllStats();
            bleAdapter.updateData();
            bleAdapter.setEnabled(false);
        }
        android.util.Log.i("RecordFragment2",
                "finished record marker session reset reason=" + reason + ", adapter=" + describeBleDevices()
                + ", scoreDevices=" + RecordTimeHelper.getInstance().getScoreDevices().size());
        refreshPreviewOverlay();
    }

    /**
     * Anchors the manual marker button to the top of the settings toggle, shifted above it.
     */
    public final void layoutManualMarkerButton() {
        if (flManualMarkerButton == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = flManualMarkerButton.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        // addRule keeps earlier rules, so every anchor this method might have set before is
        // cleared first. Without this, a layout from the other orientation would leave a stale
        // rule behind. The button is then pinned to the top of the settings toggle, with a -98dp
        // top margin lifting it above the toggle.
        RelativeLayout.LayoutParams relLp = (RelativeLayout.LayoutParams) layoutParams;
        relLp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        relLp.addRule(RelativeLayout.LEFT_OF, 0);
        relLp.addRule(RelativeLayout.RIGHT_OF, 0);
        relLp.addRule(RelativeLayout.START_OF, 0);
        relLp.addRule(RelativeLayout.END_OF, 0);
        relLp.addRule(RelativeLayout.ABOVE, 0);
        relLp.addRule(RelativeLayout.ALIGN_TOP, 0);
        relLp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        relLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        relLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        relLp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        relLp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        relLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        relLp.addRule(RelativeLayout.ALIGN_TOP, com.ellevan.abcplus.R.id.ll_record_settings_toggle);
        relLp.topMargin = dpToPx(-98f);
        relLp.bottomMargin = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            relLp.leftMargin = 0;
            relLp.rightMargin = 0;
            relLp.setMarginStart(0);
            relLp.setMarginEnd(0);
        } else {
            // Both RIGHT and END, and both right and end margins, are set so the 95dp inset holds
            // in either layout direction.
            relLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            relLp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            relLp.leftMargin = 0;
            relLp.setMarginStart(0);
            relLp.rightMargin = dpToPx(95f);
            relLp.setMarginEnd(dpToPx(95f));
        }
        flManualMarkerButton.setLayoutParams(relLp);
        // Brings the button forward so it is drawn above siblings that overlap it.
        flManualMarkerButton.bringToFront();
    }

    public final void refreshMarkerBadge() {
        updateMarkerBadge(getScoreMarkerController().getMarkerCount());
    }

    public final void updateMarkerBadge(int count) {
        if (tvManualMarkerBadge == null) {
            return;
        }
        // The badge is hidden when manual markers are off or the count is 0 or less. Counts above
        // 99 show as "99+".
        if (!isManualMarkerEnabled() || count <= 0) {
            tvManualMarkerBadge.setVisibility(View.GONE);
            return;
        }
        tvManualMarkerBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        tvManualMarkerBadge.setVisibility(View.VISIBLE);
    }

    public final void onTapFocus(float x, float y) {
        if (cameraManager != null && cameraManager.tapToFocus(x, y)) {
            showTapFocusIndicator(x, y);
        }
    }

    public final void showTapFocusIndicator(float centerX, float centerY) {
        if (vTapFocusIndicator == null) {
            return;
        }
        // Before the first layout the width is 0, so the 58dp default keeps the indicator centred
        // on the tap.
        int size = vTapFocusIndicator.getWidth() > 0
                ? vTapFocusIndicator.getWidth()
                : dpToPx(58f);
        // Cancelling skips the previous animation's end action, so on rapid taps an old fade
        // cannot hide the new indicator.
        vTapFocusIndicator.animate().cancel();
        vTapFocusIndicator.setVisibility(View.VISIBLE);
        vTapFocusIndicator.setAlpha(1f);
        vTapFocusIndicator.setScaleX(1.18f);
        vTapFocusIndicator.setScaleY(1.18f);
        vTapFocusIndicator.setX(centerX - size / 2f);
        vTapFocusIndicator.setY(centerY - size / 2f);
        vTapFocusIndicator.bringToFront();
        vTapFocusIndicator.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(0f)
                .setDuration(650)
                .withEndAction(this::hideFocusIndicator)
                .start();
    }

    public final void hideFocusIndicator() {
        if (vTapFocusIndicator == null) {
            return;
        }
        vTapFocusIndicator.setVisibility(View.GONE);
    }

    public final void refreshManualMarkerUi() {
        boolean enabled = isManualMarkerEnabled();
        if (ivRecordMenuManualMarkerSwitch != null) {
            ivRecordMenuManualMarkerSwitch.setImageResource(enabled ? com.ellevan.abcplus.R.mipmap.btn_open : com.ellevan.abcplus.R.mipmap.btn_close);
        }
        if (llRecordMenuManualMarker != null) {
            llRecordMenuManualMarker.setContentDescription(enabled ? "手动打点，已开启" : "手动打点，已关闭");
        }
        if (flManualMarkerButton != null) {
            layoutManualMarkerButton();
            flManualMarkerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        refreshMarkerBadge();
    }

    public final void handleVoiceCommand(@NonNull String action, @NonNull String from, @NonNull String to, long at, int cmdIntValue) {
        FullCourtVoiceControlPolicy.Route route = FullCourtVoiceControlPolicy.routeFor(isHostCameraReady(), action);
        // Only the DEFAULT route goes to the normal record command. Any other route acts only when
        // usesRemote is true and is otherwise dropped.
        if (route == FullCourtVoiceControlPolicy.Route.DEFAULT) {
            routeRecordCommand(from, to, at, cmdIntValue);
            return;
        }
        if (FullCourtVoiceControlPolicy.usesRemote(route)) {
            sendFullCourtMarker(from, to, at, cmdIntValue, true);
        }
    }

    public final void showHighResolutionAiWarning() {
        if (isHighResolutionSelected() && !isAiWarningSuppressed()) {
            ContextWrapper activity = this.mActivity;
            // Falls back to the application context when the fragment has no activity.
            RecordingResolution resolution = getRecordingResolution(activity == null ? AppApplication.getAppInstance() : activity);
            showBasketballConfirmDialog(resolution, "\u9ad8\u5206\u8fa8\u7387\u5f55\u50cf\u63d0\u9192",
                    "\u5f53\u524d\u9009\u62e9" + resolution.getLabel()
                    + "\u5206\u8fa8\u7387\u5f55\u5236\uff0c\u7531\u4e8e\u8bbe\u5907\u6027\u80fd\u95ee\u9898\uff0c\u4e0d\u652f\u6301\u8be5\u5206\u8fa8\u7387\u4e0b\u5f00\u542fAI\u8bc6\u7403",
                    "\u77e5\u9053\u4e86", true, null);
        }
    }

    public final void startRecordingAfterDelay() {
        // Marks the restart before the preview is started. The 220ms delay lets the preview come
        // up before restartRecordIfIdle runs.
        restartRequested = true;
        if (cameraManager != null && !cameraManager.isPreviewActive()) {
            cameraManager.startPreview();
        }
        handler.postDelayed(() -> {
            restartRecordIfIdle();
        }, ANIM_SHORT_DURATION_MS);
    }

    public final void addManualMarker(String playerId, long timeMs, @Nullable String extra) {
        getScoreMarkerController().addMarker(playerId, timeMs, extra);
    }

    public final void removeLastMarker() {
        getScoreMarkerController().removeLastMarker();
    }

    public final void prepareRecording(boolean poseTemplate) {
        cameraManager.prepareRecorder();
        cameraManager.setSportType(sportType);
        // The recorder is prepared on the calling thread, and the start itself is posted to the UI
        // thread.
        mActivity.runOnUiThread(() -> {
            beginRecording(poseTemplate);
        });
    }

    public final void beginRecording(boolean button) {
        // A start is only attempted while the camera manager reports record state 1.
        if (cameraManager == null || cameraManager.getRecordState() != 1) {
            logStartFailure("camera_not_ready");
            waitForPreviewRestore("start_record_camera_not_ready");
            return;
        }
        // startRequested must be set before startRecord, because onCameraRecordingStarted ignores
        // any callback that arrives without it. pendingStop carries the flag into that callback,
        // where it becomes the stop-after-start decision. The record button stays unclickable
        // until the view is reset.
        startRequested = true;
        pendingStop = button;
        if (btn_record != null) {
            btn_record.setClickable(false);
        }
        if (cameraManager.startRecord()) {
            // restartRequested is cleared only when the camera accepts the start. A rejected start
            // leaves it set.
            restartRequested = false;
        } else {
            logStartFailure("camera_start_rejected");
            waitForPreviewRestore("start_record_camera_not_ready");
        }
    }

    @NonNull
    public final CameraXManager.RecordingCompatibilityListener getRecordingCompatibilityListener() {
        return new CameraXManager.RecordingCompatibilityListener() {
            @Override
            public void onHighResolutionAiUnsupported(@NonNull RecordingResolution recordingResolution) {
                RecordFragment2.handleHighResolutionAiUnsupported(RecordFragment2.this, recordingResolution);
            }

            @Override
            public void onHighResolutionBurnInDisabled(@NonNull RecordingResolution recordingResolution, float value) {
                RecordFragment2.handleHighResolutionBurnInDisabled(RecordFragment2.this, recordingResolution, value);
            }
        };
    }

    /**
     * Counts a detected basketball shot. A second detection of a recent shot corrects
     * its made/missed result instead of counting a new attempt.
     */
    public final void onShotDetected(boolean made, long timestamp) {
        if (!isShotCounterEnabled()) {
            return;
        }
        if (basketballShotOverlayView != null) {
            if (cameraManager != null && cameraManager.isPreviewActive() && cameraManager.getRecordState() != 3) {
                getScoreMarkerController().recordShot(made, timestamp);
                int attempts = Math.max(0, basketballShotOverlayView.getShotCounterAttempts());
                int madeCount = Math.max(0, basketballShotOverlayView.getShotCounterMade());
                int displayedMade;
                if (basketballShotController != null && basketballShotController.isEnabled()
                        && isShotCorrectionEnabled() && attempts > 0
                        && basketballShotController.hasRecentShot(5000L)) {
                    // This is a correction, not a new attempt, so attempts stays the same. The
                    // previous result is the last correction when the same shot was already
                    // corrected, so repeated corrections of one shot compare against the corrected
                    // value and not the detector's original result.
                    int shotId = basketballShotController.getLastShotId();
                    boolean previousMade = shotId == lastCorrectedShotId
                            ? lastCorrectedShotMade
                            : basketballShotController.isLastShotMade();
                    // A repeat of the same result only re-sends the current score and leaves the
                    // counters and correction state unchanged.
                    if (made == previousMade) {
                        updateScore(attempts, madeCount);
                        return;
                    }
                    // For example, with 4 attempts and 2 made, a miss corrected to made shows 4/3,
                    // capped at attempts. A made shot corrected to a miss shows 4/1, floored at 0.
                    if (made) {
                        madeCount++;
                        displayedMade = Math.min(attempts, madeCount);
                    } else {
                        madeCount--;
                        displayedMade = Math.max(0, madeCount);
                    }
                    lastCorrectedShotId = shotId;
                    lastCorrectedShotMade = made;
                } else {
                    // This is a new attempt. For example, 3 attempts with 1 made plus a made shot
                    // gives 4/2.
                    attempts++;
                    displayedMade = madeCount + (made ? 1 : 0);
                }
                boolean showCounter = RecordTimeHelper.isShowShotCounter(mActivity);
                basketballShotOverlayView.setShotCounter(attempts, displayedMade);
                basketballShotOverlayView.setShowShotCounter(showCounter);
                cameraManager.setShotCounterVisible(showCounter, showCounter);
                cameraManager.updateShotCounter(attempts, displayedMade);
                refreshPreviewOverlay();
                updateScore(attempts, displayedMade);
            }
        }
    }

    public final void scheduleNextAttempt(boolean enabled, int attempt) {
        scheduleAttempt(enabled, attempt + 1);
    }

    public final void finishClipping() {
        getClipController().finishClip();
    }

    public void discardRecording() {
        applyScoreboardState(false);
        cameraManager.releaseCamera();
        if (returnEntity != null) {
            // The paths are copied before the background task runs, so a later reset that clears
            // returnEntity does not change what gets deleted.
            final String firstPath = returnEntity.primaryPath;
            final String secondPath = returnEntity.secondaryPath;

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(firstPath)) {
                            RecordCommonUtil.deleteFileOrDirectory(new File(firstPath));
                        }
                        if (!TextUtils.isEmpty(secondPath)) {
                            RecordCommonUtil.deleteFileOrDirectory(new File(secondPath));
                        }
                    } catch (IOException e) {
                        Log.e(RecordFragment2.getTag(RecordFragment2.this), "Exception here");
                    }
                }
            });
        }
        // Waits 120ms (220 - 100) before the next step.
        postRecordDelayed(ANIM_SHORT_DURATION_MS - 100);
    }

    public void updateRecordUi() {
        getRecordUiController().refresh();
    }

    public final void dismissRecordUi() {
        getRecordUiController().dismiss();
    }

    @Override
    public void resetView() {
        // Nothing is touched once the activity is finishing or destroyed.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (cameraManager == null || !cameraManager.isPreviewActive()) {
            restorePreview("reset_view");
        }
        isPreviewing = false;
        startRequested = false;
        pendingStop = false;
        rl_record.setVisibility(View.VISIBLE);
        setRecordControlsVisible(true);
        releaseShotController();
        btn_record.setVisibility(View.VISIBLE);
        rl_choose.setVisibility(View.INVISIBLE);
        // The tips are shown only for court role 1.
        if (defaultCourtRole == 1) {
            tv_tips.setVisibility(View.VISIBLE);
        }
        iv_preview.setVisibility(View.INVISIBLE);
        tv_record_time.setText("0:0");
        rl_record_time.setVisibility(View.GONE);
        refreshPreviewOverlay();
        iv_preview.setImageBitmap(null);
        previewBitmap = null;
        returnEntity = null;
        getRecordUiController().reset();
        serveRallyClipController.reset();
        if (scoreMarkerController != null) {
            scoreMarkerController.resetState();
        }
        applyRecordUiState(needsLandscapeLayout(), false);
        btn_record.setClickable(true);
        ble_btn.setEnabled(true);
        updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
        //Hide the clip lines
        v_line.setVisibility(View.GONE);
        if (bleAdapter != null) {
            bleAdapter.updateData();
        }
        syncRecordingState();
        refreshPreviewOverlay();
    }

    @Override
    public void showChoosePic(Bitmap bitmap) {
        if (bitmap != null) {
            btn_record.setClickable(false);
            iv_preview.setVisibility(View.VISIBLE);
            iv_preview.setImageBitmap(bitmap);
            rl_record.setVisibility(View.INVISIBLE);
            setRecordControlsVisible(false);
            releaseShotController();
            flBleScanCapsule.setVisibility(View.INVISIBLE);
            rl_choose.setVisibility(View.VISIBLE);
            previewBitmap = bitmap;
            getRecordUiController().showPreview();
        }
    }

    @Override
    public void showChooseVideo(String path, String extraPath) {
        try {
            v_line.setVisibility(View.VISIBLE);
            btn_record.setClickable(false);
            rl_record.setVisibility(View.INVISIBLE);
            setRecordControlsVisible(false);
            releaseShotController();
            flBleScanCapsule.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
        }
    }

    public final void showVolumePanel() {
        // Without AI the volume marker is switched off and the panel is never shown.
        if (!isAiAvailable) {
            setVolumeMarkerEnabled(false);
            return;
        }
        toggleSettingsDrawer(false, true);
        updateBleScanCapsuleFromVolume();
        if (llRecordVolumePanel == null) {
            return;
        }
        // A pending hide is removed first so an earlier timer cannot hide the panel that is being
        // shown now. The timer starts again after the fade-in.
        handler.removeCallbacks(autoHideRunnable);
        llRecordVolumePanel.animate().cancel();
        llRecordVolumePanel.setVisibility(View.VISIBLE);
        llRecordVolumePanel.bringToFront();
        bringVolumeControlsToFront();
        llRecordVolumePanel.setAlpha(0f);
        llRecordVolumePanel.setTranslationX(dpToPx(8f));
        llRecordVolumePanel.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(160)
                .start();
        restartAutoHideTimer();
    }

    public final void onMarkerPanelDismissed(Void unused) {
        toggleSettingsDrawer(false, true);
    }

    public final void onVolumePanelDismissed(Void unused) {
        toggleSettingsDrawer(false, true);
    }

    public final void onStopRecordEvent(Void unused) {
        stopRecord();
    }

    public final void onResetRequest(Void unused) {
        resetRecord();
    }

    public final void onCameraRecordingStarted() {
        // Only a start requested through beginRecording is handled, and only when the manager
        // reports record state 2.
        if (!startRequested) {
            return;
        }
        if (cameraManager == null || cameraManager.getRecordState() != 2) {
            logStartFailure("start_callback_without_recording_state");
            return;
        }
        if (wifiDirectSubCameraController != null && cameraManager.isRecordingActive2()) {
            wifiDirectSubCameraController.onHostRecordingStarted();
        }
        // pendingStop is read before both flags are cleared, so the decision is made once for this
        // start.
        final boolean shouldStopAfterStart = pendingStop;
        startRequested = false;
        pendingStop = false;
        applyRecordUiState(true, true);
        updateRecordButton();
        notifyActivityStateChanged(true);
        setIdleHintVisible(false);
        syncRecordingState();
        logRecordingEvent("camera_recording_started");
        notifyRecordingStarted();
        if (bleAdapter != null) {
            // A normal start clears the device stats for a fresh session. With stop-after-start
            // the stats are kept and only redrawn.
            if (!shouldStopAfterStart) {
                bleAdapter.clearAllStats();
            } else {
                bleAdapter.updateData();
            }
            bleAdapter.setEnabled(true);
        }
        if (shouldStopAfterStart) {
            refreshPreviewOverlay();
        }
    }

    @NonNull
    public final TextView createMenuTextView(@NonNull String sysModeTxt, boolean isSelected) {
        TextView itemText = new TextView(mActivity);
        itemText.setText(sysModeTxt);
        itemText.setGravity(Gravity.CENTER);
        itemText.setTextSize(14f);
        itemText.setTypeface(Typeface.DEFAULT_BOLD);
        itemText.setSingleLine(true);
        itemText.setIncludeFontPadding(false);
        itemText.setMinHeight(dpToPx(40f));
        itemText.setPadding(dpToPx(12f), 0, dpToPx(12f), 0);
        itemText.setSelected(isSelected);
        styleModeButton(itemText, isSelected);
        return itemText;
    }

    @NonNull
    public final TextView createPillView(@NonNull String titleText, boolean isSelected) {
        TextView pill = new TextView(mActivity);
        pill.setText(titleText);
        pill.setGravity(Gravity.CENTER);
        pill.setTextSize(15f);
        pill.setTypeface(Typeface.DEFAULT_BOLD);
        pill.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#5E6775"));
        pill.setBackground(createRoundedDrawable(
                isSelected ? Color.parseColor("#FFFF8A00") : Color.parseColor("#FFF2F4F7"),
                dpToPx(12f),
                isSelected ? Color.TRANSPARENT : Color.parseColor("#FFE1E5EC"),
                isSelected ? 0f : dpToPx(1f)));
        return pill;
    }

    public final int getPanelWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen width minus 72dp, clamped to between 180dp and 192dp. For example, at density 1 a
        // 360px screen gives 288, so 192; a 240px screen gives 168, so 180.
        return Math.min(Math.max(dpToPx(180f), screenWidth - dpToPx(72f)), dpToPx(192f));
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public int setLeftImg() {
        return com.ellevan.abcplus.R.mipmap.ico_video_close;
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    @Override
    public int setToolBarBackgroud() {
        return com.ellevan.abcplus.R.color.black_deep;
    }

    @Override
    public void setPresenter(Object presenter) {

    }
}
