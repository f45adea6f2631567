package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.util.AudioPlayer;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {

    public static final String BLE_PANEL_TRACE_TAG = "BlePanelTrace";
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public static final String LOCAL_KWS_TRACE_TAG = "LocalKwsTrace";
    public static final long AUTO_STOP_TIMEOUT_MS = 5000L;
    public static final long DEFERRED_DELAY_MS = 1800L;
    public static final int STATE_IDLE = 0;
    public static final int BLE_PERMISSION_REQUEST_CODE = 33003;
    public static final String AI_WARNING_NO_REMIND_KEY = "sp_high_resolution_ai_warning_no_remind";
    public final Handler handler = new RecordHandler(this);
    public final Runnable deferredUpdateRunnable = () -> RecordFragment2.applyDeferredUpdate(this, true);
    public final Runnable pendingTaskRunnable;

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static int recordDurationLimit = 600;

    @BindView(R.id.rl_root)
    RelativeLayout rl_root;

    @BindView(R.id.rl_record)
    RelativeLayout rl_record;

    @BindView(R.id.ll_right_container)
    LinearLayout llRightContainer;

    @BindView(R.id.sv_record)
    PreviewView sv_record;

    @BindView(R.id.myrecycleview)
    RecyclerView rv_record;

    @BindView(R.id.btn_record)
    RecordButton btn_record;
    @BindView(R.id.cover_view)
    View coverView;

    @BindView(R.id.fl_ble_scan_capsule)
    FrameLayout flBleScanCapsule;

    @BindView(R.id.ble_btn)
    Button ble_btn;

    @BindView(R.id.iv_ble_scan_refresh)
    ImageView ivBleScanRefresh;

    @BindView(R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;

    @BindView(R.id.tv_current_sport_scene)
    TextView tvCurrentSportScene;
    public IRecordListener recordListener;

    public CameraXManager cameraManager;
    public RecordingVoiceGuide voiceGuide;

    public boolean cameraSwitching;
    public boolean recordingInterrupted = false;
    public boolean captureBlocked = false;
    public boolean trimInProgress;

    public Bitmap previewBitmap;     // 预览图（拍照返回）
    public boolean isAiAvailable;
    public boolean isBasketballMode;
    public int basketballOrientation;
    public int aiFailureCount;
    public long elapsedTime = 0L;
    public boolean previewBound;
    public boolean hasPendingStart;
    public boolean isFirstResume;
    public float zoomLevel;
    public TextView tvTip;

    public RecordReturnEntity returnEntity; // 录完后返回的实体
    public long firstRecordTime;

    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @Nullable
    public Dialog cameraSetupDialog;
    public BasketballShotController basketballShotController;

    public SettingsPopWindwow settingsPopWindow;
    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public boolean cameraStartRejected;
    public boolean isPendingPreviewStart;
    public int previewRestoreAttempts;
    public boolean stopPending;
    public boolean finalizing;
    public boolean convertingVideo;
    public boolean cameraReleased;
    public boolean launchingLocalVideoSelect;
    public RecordUiController recordUiController;
    public ScoreMarkerController scoreMarkerController;
    public String sportType = "basketball";
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();

    public final void updateBleConnectedUi2(boolean timeSync) {
        // -1 in the trace means the view is not bound.
        int beforeVisibility = rv_record == null ? -1 : rv_record.getVisibility();
        int rightVisibilityBefore = llRightContainer == null ? -1 : llRightContainer.getVisibility();
        android.util.Log.i(
                BLE_PANEL_TRACE_TAG,
                "fragment updateBleConnectedUi start animated=" + timeSync
                        + ", connected=" + getBleConnectedCount()
                        + ", adapter=" + describeBleDevices()
                        + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices()
                        + ", savedStyle=" + getScoreboardStyle()
                        + ", activeStyle=" + BleScoreboardRenderer.getActiveStyle()
                        + ", hasScoreboardStyle=" + shouldShowScoreboard()
                        + ", manualMarker=" + isManualMarkerEnabled()
                        + ", basketballAi=" + isRecordFeatureEnabled()
                        + ", sportScene=" + sportType
                        + ", angle=" + basketballOrientation
                        + ", rvVisibilityBefore=" + beforeVisibility
                        + ", rightVisibilityBefore=" + rightVisibilityBefore);

        refreshVoiceRecognition();
        if (isRecordFeatureEnabled() && basketballShotController != null) {
            basketballShotController.startOrStopDetection();
        }
        refreshBlePanelAdapter();
        updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
        // Computed once, so the layout and the trace log use the same value.
        boolean hasCards = hasScores();
        applyBleDevicePanelLayout(hasCards);
        updateRecordUi(needsLandscapeLayout(), timeSync);
        refreshPreviewOverlay();
        android.util.Log.i(
                BLE_PANEL_TRACE_TAG,
                "fragment updateBleConnectedUi done animated=" + timeSync
                        + ", hasBleDevices=" + hasCards
                        + ", dockRight=" + needsLandscapeLayout()
                        + ", adapter=" + describeBleDevices()
                        + ", rvVisibilityAfter=" + (rv_record == null ? -1 : rv_record.getVisibility())
                        + ", rightVisibilityAfter=" + (llRightContainer == null ? -1 : llRightContainer.getVisibility()));
    }

    public final boolean ensurePermissionReady() {
        // A cached true short-circuits; otherwise updateWearableVolumeMarker is expected to
        // refresh isAiAvailable before it is returned.
        if (isAiAvailable) {
            return true;
        }
        updateWearableVolumeMarker();
        return isAiAvailable;
    }

    public final void trackEvent(@NonNull String eventId, @NonNull String param, long count) {
        getAnalytics().onEvent(eventId, param, count);
    }

    public final void finishWithCanceled() {
        // State is reset before the activity check, so it is cleared even when the activity is
        // already finishing or destroyed.
        finalizing = false;
        resetRecordState();
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }

    /**
     * Runs in onShow, when the window exists. Width is the smaller of screen width minus 36dp and
     * 360dp: with a 1080px screen, dpToPx(36)=108 and dpToPx(360)=1080, so the width is 972px.
     */
    public final void layoutResolutionDialog(Dialog dialog, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.copyFrom(window.getAttributes());
        attributes.width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(36), dpToPx(360));
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    public void removeBleDevice(String deviceAddress) {
        android.util.Log.i(BLE_PANEL_TRACE_TAG, "fragment removeBleDevice mac=" + deviceAddress
                + ", beforeAdapter=" + describeBleDevices()
                + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        // Remove first, then notify voice recognition, then redraw, so the list reflects the
        // removal.
        getBleDeviceController().removeDevice(deviceAddress);
        getVoiceRecognitionController().onBleScoreDevicesChanged();
        refreshBleList(true);
    }

    public final void showResolutionWarningDialog(@NonNull RecordingResolution recordingResolution) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // At most one setup dialog at a time; a second request while one is showing is dropped.
        if (cameraSetupDialog != null && cameraSetupDialog.isShowing()) {
            return;
        }

        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dpToPx(20), dpToPx(18), dpToPx(20), dpToPx(16));
        panel.setBackground(createCardBackground(0xFFFFFFFF, dpToPx(18), 0xFFE8ECF2, dpToPx(1)));

        TextView title = new TextView(mActivity);
        title.setText("录像性能提醒");
        title.setTextColor(Color.parseColor("#1D232E"));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        panel.addView(title, new LinearLayout.LayoutParams(-1, -2));

        TextView desc = new TextView(mActivity);
        desc.setText("当前选择" + recordingResolution.getLabel() + "画质。为保证录制流畅，"
                + "水印、记分牌、命中率等信息只在录制页显示，不会写进原视频。");
        desc.setTextColor(Color.parseColor("#687282"));
        desc.setTextSize(13);
        desc.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = dpToPx(8);
        panel.addView(desc, descParams);

        View confirm = createPillView("我知道了", true);
        confirm.setOnClickListener(v -> onHighResWarningConfirmClicked(dialog, v));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, dpToPx(44));
        confirmParams.topMargin = dpToPx(16);
        panel.addView(confirm, confirmParams);

        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.BasketballRecordModeDialogAnimation);
        }
        dialog.setOnShowListener(d -> layoutResolutionDialog(dialog, d));
        dialog.setOnDismissListener(d -> onResolutionDialogDismissed2(dialog, d));
        // The reference is stored before show() so the guard above sees it;
        // onResolutionDialogDismissed2 clears it.
        cameraSetupDialog = dialog;
        dialog.show();
    }

    public void updateBleScanCapsule(boolean animated) {
        if (flBleScanCapsule == null || ble_btn == null || ivBleScanRefresh == null) {
            return;
        }
        int connectedCount = getBleConnectedCount();
        // The capsule shows only with at least one connected device, and only while the record
        // panel is visible or not bound.
        boolean visible = connectedCount > 0 && (rl_record == null || rl_record.getVisibility() == View.VISIBLE);
        flBleScanCapsule.setVisibility(visible ? View.VISIBLE : View.GONE);
        ble_btn.setText("打点器" + connectedCount);
        // The refresh icon animates only when the capsule is visible; in every other case the
        // animation is stopped, so it never runs hidden.
        if (visible && animated) {
            // Raised above its siblings so the spinning icon is drawn on top of the capsule.
            ivBleScanRefresh.bringToFront();
            ivBleScanRefresh.setVisibility(View.VISIBLE);
            startScanAnimation();
        } else {
            ivBleScanRefresh.setVisibility(View.GONE);
            stopBleScanAnimation();
        }
    }

    public void switchCamera() {
        if (cameraManager == null) {
            return;
        }
        int recordingState = cameraManager.getRecordingState();
        // 录制中（2）或正在保存（3）时不允许切换镜头
        if (recordingState == 2 || recordingState == 3) {
            ToastCompat.instance.show("录像中不能切换镜头");
            return;
        }
        cameraManager.switchCamera();
        updateSportSceneLabel();
        showHighResolutionWarning();
        retryHighResolutionWarning();
    }

    /**
     * Stopping is checked first, so an active recording can always be stopped even if permissions
     * have since been revoked.
     */
    public final void onRecordClick() {
        if (cameraManager != null && cameraManager.isRecordingActive2()) {
            stopRecordingAndSave();
            return;
        }
        if (!getRecordPermissionController().checkRecordPermission()) {
            return;
        }
        // If save-media permissions are still missing, the callback re-enters this method once
        // they are granted, so every guard below runs again.
        if (!getRecordPermissionController().ensureSaveMediaPermissions(() -> onRecordClick())) {
            return;
        }
        if (cameraManager == null) {
            return;
        }
        // A stop that is still saving blocks a new start; the toast tells the user why the click
        // did nothing.
        if (stopPending) {
            ToastCompat.instance.show("正在保存录像");
            return;
        }
        // While a converted video, a photo preview or a return entity is pending, clicks are
        // ignored without feedback.
        if (convertingVideo || previewBitmap != null || returnEntity != null) {
            return;
        }
        syncVoiceOpenState();
        elapsedTime = RecordTimeHelper.getBasketballMode(mActivity);
        int recordingState = cameraManager.getRecordingState();
        // When isRecording() is true, state 3 means the file is still being written, so only a
        // toast is shown; any other state stops and saves.
        if (cameraManager.isRecording()) {
            if (recordingState == 3) {
                ToastCompat.instance.show("正在保存录像");
                return;
            }
            stopRecordingAndSave();
            return;
        }
        if (!canStartRecording()) {
            return;
        }
        if (voiceGuide != null) {
            voiceGuide.markSeenAndDismiss();
        }

        // 录像状态：1 可开始录制，2 录制中，3 正在保存
        switch (recordingState) {
            // -1 means no usable recording state, so the preview is restored first and the user
            // has to click again.
            case -1:
                waitForPreviewRestore("record_click_unused");
                break;
            case 1:
                // If sport pose is required but not tracking yet, the click only refreshes the
                // pose controller and does not start recording.
                if (isSportPoseActive() && !isPoseTrackingActive()) {
                    refreshPoseController();
                    break;
                }
                if (isBasketballAiActive()) {
                    // In basketball AI mode the mode dialog comes first, and recording starts with
                    // a delay after it is confirmed.
                    showBasketballModeDialog("record_click", () -> startRecordingAfterDelay());
                } else {
                    if (isSportPoseRunning()) {
                        stopSportPose();
                    }
                    startRecordingNow();
                }
                break;
            case 2:
                stopRecordingAndSave();
                break;
            case 3:
                waitForPreviewRestore("record_click_stopping");
                break;
            default:
                break;
        }
    }

    public final void hideRecordVolumePanel() {
        if (llRecordVolumePanel != null) {
            llRecordVolumePanel.setVisibility(View.GONE);
        }
    }

    public final void onResolutionDialogDismissed2(Dialog dialog, DialogInterface dialogInterface) {
        // Identity check, so dismissing an older dialog does not clear the reference to a newer
        // one.
        if (cameraSetupDialog == dialog) {
            cameraSetupDialog = null;
        }
    }

    public final void waitForPreviewRestore(@NonNull String reason) {
        // While recording, a restore must not run: the pending flag is cleared and only the button
        // and offline speech are synced.
        if (cameraManager != null && cameraManager.isRecording()) {
            isPendingPreviewStart = false;
            updateRecordButton();
            syncOfflineSpeech("preview_restore_while_recording_" + reason);
            return;
        }
        // Re-entry guard: one restore at a time, so repeated clicks don't queue more retries.
        if (isPendingPreviewStart) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()
                || stopPending || convertingVideo || previewBitmap != null || returnEntity != null) {
            return;
        }
        // The button stays unclickable and the attempt counter starts at 0 until the retry posted
        // below settles the restore.
        isPendingPreviewStart = true;
        previewRestoreAttempts = 0;
        if (btn_record != null) {
            btn_record.setClickable(false);
        }
        Log.i("RecordFragment2", "record click waits for preview restore: " + reason
                + ", state=" + (cameraManager == null ? -1 : cameraManager.getRecordingState()));
        // A manager that is missing or shutting down is replaced before scheduling, or the restore
        // would target a dead camera.
        if (cameraManager == null || cameraManager.isShuttingDown()) {
            recreateCameraManager(reason);
        }
        if (cameraManager != null) {
            cameraManager.scheduleOnHandler(reason);
        }
        // The retry runs 320 ms later; onDestroy drops it through
        // removeCallbacksAndMessages(null).
        handler.postDelayed(() -> retryPendingPreview(), 320L);
    }

    public final void showCameraRoleDialog() {
        toggleSettingsDrawer(false, true);
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()
                || !SportSceneUtil.supportsCameraRole(sportType)) {
            return;
        }
        prepareCameraRoleDialog();
        if (cameraRoleDialog == null) {
            cameraRoleDialog = new RecordCameraRoleDialog();
        }
        cameraRoleDialog.show();
    }

    public final void updateSportSceneLabel() {
        if (tvCurrentSportScene == null) {
            return;
        }
        String scene = SportSceneUtil.getSceneName(sportType);
        tvCurrentSportScene.setText(scene);
        tvCurrentSportScene.setContentDescription("当前场景：" + scene);
        tvCurrentSportScene.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onBackPressed() {
        if (settingsShown()) {
            setSettingsShown(true);
            return true;
        }
        // While a recording is being finalized, back is consumed so the save is not cut short.
        if (finalizing) {
            ToastCompat.instance.show("正在安全保存录像");
            return true;
        }
        // With a pending result the fragment does not consume back (returns false) and leaves it
        // to the host.
        if (previewBitmap != null || returnEntity != null) {
            ToastCompat.instance.show("退出");
            return false;
        }
        if (cameraManager.isRecording()) {
            new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("提示")
                    .setMessage("正在录像中，是否确认退出？")
                    .setPositiveButton("确定", (di, which) -> onExitConfirmed(di, which))
                    .setNegativeButton("取消", null)
                    .show();
            // true consumes back; the exit dialog decides whether to leave.
            return true;
        }
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
        return false;
    }

    @Override
    public void onCancel() {
        // Trim was cancelled: state is reset and the activity finishes without setting a result.
        resetRecordState();
        trimInProgress = false;
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        if (cameraManager != null) {
            int recordingState = cameraManager.getRecordingState();
            // State 3 is saving. A recording that is still writing frames is stopped normally,
            // while one caught mid-save is aborted instead.
            if (cameraManager.isRecording() && recordingState != 3) {
                stopRecording("destroy");
            } else if (recordingState == 3) {
                abortRecording("destroy");
            }
        }

        // Controllers are released before the camera below, so none of them is left using a
        // released camera.
        releaseVoiceRecognition();
        releaseControllers();
        releaseSportPose();
        releasePreviewController();
        releaseBleController();
        releaseWifiDirectHost();
        releaseWifiDirectSubCamera();
        releasePermissionController();
        releaseRecordUi();
        dismissAllDialogs();
        serveRallyClipController.reset();
        unregisterScreenReceiver();
        if (scoreMarkerController != null) {
            scoreMarkerController.resetState();
            scoreMarkerController = null;
        }
        if (cameraManager != null) {
            cameraManager.clearSubtitleEntries();
            cameraManager.releaseCamera();
        }
        clearPendingTasks();
        stopBleScanAnimation();
        // Cleared last, so runnables posted during the releases above (retries, overlay resume,
        // deferred updates) never run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The guide holds views of this layout, so it is removed and nulled with the view;
        // onViewCreated builds a new one if it is still unseen.
        if (voiceGuide != null) {
            voiceGuide.removePanel();
        }
        voiceGuide = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voiceGuide != null) {
            voiceGuide.removePanel();
        }
        setSettingsShown(false);
        // Cancels any pending preview restore; the next record click schedules a new one.
        isPendingPreviewStart = false;
        Log.i("RecordFragment2", "onPause: recordingState="
                + (cameraManager == null ? -1 : cameraManager.getRecordingState())
                + ", activityFinishing=" + (mActivity != null && mActivity.isFinishing())
                + ", changingConfigurations=" + (mActivity != null && mActivity.isChangingConfigurations()));
        resetRecordOverlay();
        stopOfflineSpeechHighlights("fragment_pause");
        getVoiceRecognitionController().onPreviewKeepWarm();
        if (!isPoseTrackingActive()) {
            applyScoreboardState(false);
        }
        // Shot detection keeps running during a recording and stops only for the preview.
        boolean isRecording = cameraManager != null && cameraManager.isRecording();
        if (basketballShotController != null && !isRecording) {
            basketballShotController.stopDetection();
        }
        if (cameraManager != null) {
            cameraManager.unregisterSensors(mActivity);
        }
        AudioPlayer.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The BLE code is handled here alone and never reaches the Wi-Fi Direct controllers.
        if (requestCode == BLE_PERMISSION_REQUEST_CODE) {
            if (mActivity == null) {
                return;
            }
            if (!BleDeviceManager.getInstance().hasBlePermissions(mActivity)) {
                ToastCompat.instance.show("扫描打点器需要附近设备权限");
                updateBleScanCapsule(false);
                return;
            }
            startBleRecording();
            return;
        }
        // The host controller gets the result first; if it consumes it, the sub-camera controller
        // is not told.
        if (wifiDirectHostController != null && wifiDirectHostController.onRequestPermissionsResult(requestCode, grantResults)) {
            return;
        }
        if (wifiDirectSubCameraController != null) {
            wifiDirectSubCameraController.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // BLE recording is restarted only after a camera release, and only when Bluetooth is on
        // and permitted; otherwise only the capsule is refreshed.
        if (cameraReleased && mActivity != null
                && BleDeviceManager.getInstance().hasBlePermissions(mActivity)
                && BleDeviceManager.getInstance().isBluetoothEnabled()) {
            startBleRecording();
        } else {
            updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
        }
        registerBluetoothReceiver();
        updateWearableVolumeMarker();
        refreshRecordMenu();
        updateCameraRole();
        updatePowerSavingSwitch();
        syncWifiDirectState();
        // The overlay returns 280 ms after resume, not right away.
        handler.postDelayed(() -> resumeRecordOverlay(), 280L);
        hideTrimFloating();
        // The flag is cleared first, so restoreAfterDetailReturn runs only once per launch of
        // local video selection.
        if (launchingLocalVideoSelect) {
            launchingLocalVideoSelect = false;
            restoreAfterDetailReturn();
        }
        // Runs before sensor registration below, so the sensors and record button attach to the
        // new manager.
        if (cameraManager != null && cameraManager.isShuttingDown()) {
            recreateCameraManager("onResume_after_detail");
        }
        if (cameraManager != null) {
            cameraManager.registerMotionSensor(mActivity);
            refreshRecordButton();
            if (!cameraManager.isRecording()) {
                showHighResolutionWarning();
                retryHighResolutionWarning();
                // Preview-only steps; none of them runs while a recording continues across resume.
                postRecordDelayed(120L);
            }
        }
        if (recordingInterrupted) {
            // The flag is cleared before the toast, so the message shows once per interruption.
            recordingInterrupted = false; // 重置
            ToastCompat.instance.show("录像已中断，打点记录已保存");
        }
        refreshResumeState();
        if (cameraManager != null && cameraManager.isRecording()) {
            setShotEnabled(false);
            syncOfflineSpeech("on_resume_recording");
        } else {
            getVoiceRecognitionController().prepareForPreview();
            if (basketballShotController != null) {
                basketballShotController.stopDetection();
            }
        }
        refreshBleListOnResume();
    }

    @Override
    public void onStop() {
        Log.i("RecordFragment2", "onStop: recordingState="
                + (cameraManager == null ? -1 : cameraManager.getRecordingState())
                + ", activityFinishing=" + (mActivity != null && mActivity.isFinishing())
                + ", changingConfigurations=" + (mActivity != null && mActivity.isChangingConfigurations()));
        // Recording is always stopped when the fragment leaves the foreground; onResume then
        // reports the interruption if recordingInterrupted is set.
        stopRecording("background");
        super.onStop();
        AudioPlayer.stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created first, because the setup calls below depend on cameraManager.
        cameraManager = new CameraXManager(mActivity, recordListener, sv_record, coverView);
        cameraManager.setRecordingCompatibilityListener(getRecordingCompatibilityListener());
        cameraManager.setSportScene(sportType);
        getVoiceRecognitionController();
        // The guide and its preview-state observer exist only until the guide has been seen. The
        // observer is bound to the view lifecycle and is dropped with the view.
        if (!RecordingVoiceGuide.isVoiceGuideSeen(mActivity)) {
            voiceGuide = new RecordingVoiceGuide((RelativeLayout) view.findViewById(R.id.rl_root));
            sv_record.getPreviewStreamState().observe(getViewLifecycleOwner(), state -> onPreviewStateChanged(state));
        }
        getRecordPermissionController().checkPermissionsOnResume();
        updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
        // Posted, so voice recognition stops after view setup has finished.
        handler.post(() -> stopVoiceRecognition());
    }
}
