package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.MultiCameraMessage;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.Collection;
import org.json.JSONObject;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    /**
     * 5 * 100 = 500 ms.
     */
    public static final long BUTTON_HOLD_MS = 5 * 100L;
    public static final String AI_WARNING_NO_REMIND_KEY = "sp_high_resolution_ai_warning_no_remind";
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    @BindView(R.id.sv_record)
    PreviewView sv_record;
    @BindView(R.id.btn_record)
    RecordButton btn_record;
    @BindView(R.id.cover_view)
    View coverView;
    @BindView(R.id.myrecycleview)
    RecyclerView rv_record;
    @BindView(R.id.fl_record_volume_button)
    FrameLayout flRecordVolumeButton;
    @BindView(R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    @BindView(R.id.seek_record_volume)
    SeekBar seekRecordVolume;
    @Nullable
    public SettingsPopWindwow settingsPopWindow;
    public boolean isSettingsShown;
    public boolean bleScanning;
    public boolean initialized;
    public boolean viewCreated;
    public long lastClickTime;
    public boolean firstResume = true;
    public long elapsedTime = 0L;
    public boolean paused = false;
    public String sportType = "basketball";
    public final Handler handler = new RecordHandler(this);
    public CameraXManager cameraManager;
    public RecordPermissionController permissionController;
    public RecordClipController clipController;
    public RecordThermalMonitor thermalMonitor;
    public TextView infoTextView;

    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;

    public LinearLayoutManager layoutManager;
    public LinearAdapter bleAdapter;
    public boolean cameraStartRejected;
    public boolean stopPending;
    public boolean finalizing;
    public boolean resumeAllowed;
    public boolean stopRequested;
    public int basketballOrientation;
    public String pendingVideoPath = "";

    @NonNull
    public final WifiDirectSubCameraController getSubCameraController() {
        if (wifiDirectSubCameraController == null) {
            wifiDirectSubCameraController = new WifiDirectSubCameraController(
                    handler,
                    new WifiDirectSubCameraController.Host() {
                        @Nullable
                        @Override
                        public Activity getActivity() {
                            return RecordFragment2.getActivityForCamera(RecordFragment2.this);
                        }

                        @Nullable
                        @Override
                        public CameraXManager getCameraXManager() {
                            return RecordFragment2.getCameraManager(RecordFragment2.this);
                        }

                        @Override
                        public boolean hasLocalMarkerDevice() {
                            return RecordFragment2.checkSwitching(RecordFragment2.this);
                        }

                        @Override
                        public void startRecordForSubCamera(boolean triggerRecordCountdown) {
                            RecordFragment2.startSubCameraRecord(RecordFragment2.this, triggerRecordCountdown, 0);
                        }

                        @Override
                        public void stopRecordForSubCameraSegment() {
                            RecordFragment2.runRecordStop(RecordFragment2.this);
                        }

                        @Override
                        public boolean rollRecordForSubCameraSegment() {
                            // Returns false when there is no camera manager, instead of rolling a
                            // clip.
                            return RecordFragment2.getCameraManager(RecordFragment2.this) != null
                                    && RecordFragment2.getCameraManager(RecordFragment2.this).rollSubCameraClip();
                        }

                        @Override
                        public void onSubCameraConnectionChanged(boolean connected) {
                            // Only a new connection is reported here. A disconnect leaves the
                            // toast and status unchanged.
                            if (connected) {
                                ToastCompat.Companion.show("副机位已连接主机位");
                                RecordFragment2.applyDeviceStatus(RecordFragment2.this,
                                        "副机位：P2P 已连接，等待数据通道", true);
                            }
                        }

                        @Override
                        public void onSubCameraPeersAvailable(@NonNull Collection<? extends WifiP2pDevice> devices) {
                            // The peer list is replaced, not merged, so devices missing from the
                            // latest scan are dropped. The role dialog is updated only while it
                            // exists.
                            RecordFragment2.getWifiDevices(RecordFragment2.this).clear();
                            RecordFragment2.getWifiDevices(RecordFragment2.this).addAll(devices);
                            if (RecordFragment2.getCameraRoleDialog(RecordFragment2.this) != null) {
                                RecordFragment2.getCameraRoleDialog(RecordFragment2.this).updatePeers(devices);
                            }
                        }

                        @Override
                        public void onSubCameraMultiCameraStatus(@NonNull String status, boolean active) {
                            RecordFragment2.applyDeviceStatus(RecordFragment2.this, status, active);
                        }

                        @Override
                        public void applyHostScoreboardState(@Nullable JSONObject json) {
                            RecordFragment2.applyJsonState(RecordFragment2.this, json);
                        }

                        @Override
                        public void requestWifiP2pPermissions(@NonNull String[] permissions, int requestCode) {
                            RecordFragment2.this.requestPermissions(permissions, requestCode);
                        }

                        @Nullable
                        @Override
                        public JSONObject getLocalScoreboardState() {
                            return RecordFragment2.buildStatusJson(RecordFragment2.this, false);
                        }
                    });
        }
        return wifiDirectSubCameraController;
    }

    /**
     * The panel starts hidden, fully transparent and shifted 8 dp, and the button starts hidden
     * and disabled. Both stay that way until something else shows them.
     */
    public final void initVolumePanel() {
        if (llRecordVolumePanel != null) {
            llRecordVolumePanel.setVisibility(View.GONE);
            llRecordVolumePanel.setAlpha(0f);
            llRecordVolumePanel.setTranslationX(dpToPx(8));
        }
        if (flRecordVolumeButton != null) {
            flRecordVolumeButton.setVisibility(View.GONE);
            flRecordVolumeButton.setEnabled(false);
            flRecordVolumeButton.setClickable(false);
        }
        registerBluetoothReceiver();
        updateWearableVolumeMarker();
        syncVolumeSeekBar();
        if (seekRecordVolume != null) {
            seekRecordVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While isDeviceReadyOf is true, every progress change is ignored, including
                    // the level display update.
                    if (RecordFragment2.isDeviceReadyOf(RecordFragment2.this)) {
                        return;
                    }
                    RecordFragment2.updateVolumeLevel(RecordFragment2.this, progress,
                            seekBar == null ? 0 : seekBar.getMax());
                    // Changes made in code update the level display but never write the system
                    // volume. Only a drag by the user reaches setStreamVolume, so syncing the bar
                    // from the system volume cannot echo back.
                    if (!fromUser) {
                        return;
                    }
                    AudioManager audioManager = RecordFragment2.getAudioManager(RecordFragment2.this);
                    if (audioManager == null || seekBar == null) {
                        return;
                    }
                    // Progress is clamped to [0, max] before it is applied. For example, progress
                    // 20 with max 15 sets volume 15. Flags 0 means AudioManager shows no system
                    // volume UI.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            Math.max(0, Math.min(progress, seekBar.getMax())),
                            0
                    );
                    RecordFragment2.resetRecordState(RecordFragment2.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The pending volume reset task is removed while the finger is on the bar, so
                    // it cannot fire mid-drag. onStopTrackingTouch calls resetRecordState again
                    // once the drag ends.
                    RecordFragment2.getHandler(RecordFragment2.this)
                            .removeCallbacks(RecordFragment2.getVolumeResetTask(RecordFragment2.this));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    RecordFragment2.resetRecordState(RecordFragment2.this);
                }
            });
        }
    }

    public final void onExitConfirmed(DialogInterface dialogInterface, int which) {
        saveAndExit();
    }

    public void showSettingsPopup() {
        String tip = getString(R.string.record_setting);
        isSettingsShown = isRecordFeatureEnabled();
        bleScanning = RecordFeatureFlags.isBleScanEnabled(mActivity);
        // The popup is built once and reused, so the dismiss listener is attached only once.
        // isSettingsShown and bleScanning are still re-read on every show.
        if (settingsPopWindow == null) {
            settingsPopWindow = SettingsPopWindwow.builder()
                    .tip(tip)
                    .animationStyle(R.style.style_actionPopupAnimation)
                    .onShareItemClickLisener(this::hideSettingsPopup)
                    .with(mActivity)
                    .build();
            settingsPopWindow.setOnDismissListener(this::resetAllControllers);
        }
        settingsPopWindow.show();
    }

    public final void sendFullCourtMarker(@NonNull String role,
                                          @NonNull String markerType,
                                          long posMs,
                                          int value,
                                          boolean isSubWindow) {
        WifiDirectHostController wifiDirectHostController = this.wifiDirectHostController;
        // Full-court markers need all of: an active recording, a connected host channel and
        // cross-field mode. If any is missing, only a failure status is shown.
        if (cameraManager == null || !cameraManager.isRecordingActive() || wifiDirectHostController == null || !wifiDirectHostController.isConnected() || !wifiDirectHostController.isCrossFieldMode()) {
            setMultiCameraStatus("主机位：全场事件未发送，副机位数据通道未连接", false);
            return;
        }
        try {
            String folderPath = cameraManager.getFolderPath();
            long elapsedBase = cameraManager.elapsedBase;
            // The position is forwarded exactly as received, with no unit conversion.
            long posSec = posMs;
            // isSubWindow sets both the clip request and the sender tag ("sub" or "host"). The
            // scoreboard JSON is built with true here, while the other marker senders pass false.
            boolean sent = wifiDirectHostController.sendMarker(MultiCameraMessage.buildMarkerTrigger(
                    folderPath,
                    elapsedBase,
                    role,
                    markerType,
                    posSec,
                    value,
                    8000L,
                    isSubWindow,
                    isSubWindow ? "sub" : "host",
                    buildScoreboardJson(true)
            ));
            setMultiCameraStatus(sent
                    ? (isSubWindow ? "主机位：客队比分已同步，等待副机位片段" : "主机位：主队比分已同步，副机位继续录像")
                    : "主机位：全场事件发送失败，数据通道未连接", sent);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Full-court marker sent=" + sent + ", group=" + role + ", name=" + markerType + ", requestClip=" + isSubWindow);
        } catch (Exception exception) {
            setMultiCameraStatus("主机位：全场事件发送失败 " + exception.getMessage(), false);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Send full-court marker failed: " + exception.getMessage());
        }
    }

    /**
     * Does nothing unless a recording is active. The next segment part is saved before the
     * recording is interrupted, and the BLE list is disabled until it is enabled again elsewhere.
     */
    public final void stopSubCameraSegment() {
        if (cameraManager == null || !cameraManager.isRecordingActive()) {
            return;
        }
        stopOfflineSpeechHighlights("sub_camera_segment_stop");
        dismissPreviewOverlay();
        clearPreviewSession();
        cameraManager.saveNextSegmentPart();
        cameraManager.interruptRecording();
        notifyActivityStateChanged(false);
        cameraManager.clearSubtitleEntries();
        btn_record.reset();
        updateRecordUi();
        clearPendingTasks();
        if (bleAdapter != null) {
            bleAdapter.setEnabled(false);
            bleAdapter.updateData();
        }
        resetPanelState();
        refreshPreviewOverlay();
    }

    @Override
    public void onRecordSaved(String videoPath) {
        // Once the fragment has no activity, the callback is dropped. The work is posted with
        // runOnUiThread because it touches views, so this method can be called from any thread.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordFragment2.resetRecordStateAndUi(RecordFragment2.this);
                RecordFragment2.this.resetView();
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
                if (RecordFragment2.getCameraManager(RecordFragment2.this) != null) {
                    RecordFragment2.getCameraManager(RecordFragment2.this).onRecordCompleted();
                }
            }
        });
    }

    public final void addPositionButton(@NonNull Dialog dialog,
                                        @NonNull LinearLayout actionsRow,
                                        @NonNull final BasketballStandPositionPreviewView stand,
                                        @NonNull String label,
                                        int position,
                                        int currentPosition,
                                        long posMs) {
        TextView button = new TextView(mActivity);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(14f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // Positions are compared after normalizePosition, so two values that normalize to the same
        // spot both count as selected.
        boolean selected = BasketballCourtCalibration.normalizePosition(position)
                == BasketballCourtCalibration.normalizePosition(currentPosition);
        button.setTextColor(selected ? Color.WHITE : Color.parseColor("#FF7A1A"));
        button.setBackground(createStrokedBackground(
                selected ? Color.parseColor("#FF7A1A") : Color.TRANSPARENT,
                dpToPx(14),
                Color.parseColor("#FFFF7A1A"),
                dpToPx(1.2f)
        ));
        button.setOnClickListener(v -> onStandPositionSelected(posMs, position, stand, dialog, v));
        // Width 0 with weight 1 makes every button in the row share the width equally. With 3
        // buttons, each gets a third of the row minus 4 dp margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dpToPx(44), 1f);
        params.leftMargin = dpToPx(4);
        params.rightMargin = dpToPx(4);
        actionsRow.addView(button, params);
    }

    /**
     * Guarded by finalizing, so a second exit request while the first is still saving returns at
     * once. finalizing, stopPending and resumeAllowed are set before the stop starts, so anything
     * that checks them during the stop already sees the exit state. finishWithCanceled runs as the
     * callback of stopAndReleaseCamera, after the camera has stopped.
     */
    public final void saveAndExit() {
        if (cameraManager == null || finalizing) {
            return;
        }
        finalizing = true;
        stopPending = true;
        resumeAllowed = false;
        // pendingVideoPath holds the text handed to showTrimProgress on the next step, not a file
        // path.
        pendingVideoPath = "正在安全保存录像";
        if (btn_record != null) {
            btn_record.setClickable(false);
            btn_record.reset();
        }
        getUiController().showTrimProgress(pendingVideoPath);
        stopAndReleaseCamera("user_exit", this::finishWithCanceled);
    }

    public void initRecycleView() {
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv_record.setLayoutManager(layoutManager);
        bleAdapter = new LinearAdapter(mActivity);
        rv_record.setAdapter(bleAdapter);
        // The BLE list starts hidden even though its adapter is set here.
        rv_record.setVisibility(View.GONE);
        android.util.Log.i("BlePanelTrace", "fragment initRecycleView adapter=" + describeBleDevices() + ", cache=" + BleDeviceManager.getInstance().getCacheSummary());
    }

    public final void resumeRecordOverlay() {
        syncScoreboardToPeers(true);
    }

    public final void updateRecognitionState() {
        if (cameraManager == null) {
            return;
        }
        // Any sport other than basketball turns the shot chart off completely.
        if (!"basketball".equals(sportType)) {
            cameraManager.setShotChartOpen(false, false);
            return;
        }
        Context context = mActivity != null ? mActivity : getContext();
        boolean voiceOn = context != null && SharePreferenceUtils.getBoolean(context, "sp_voice_recognition_open", false);
        boolean modelMissing = isBasketballModelMissing();
        boolean sceneOn = voiceOn && isVoiceScoreScene();
        // AI recognition must be on, and in addition either the basketball model is missing or
        // voice recognition is on in a voice-score scene. With no context, voiceOn is false.
        boolean enabled = RecordTimeHelper.isAiRecognitionEnabled(context) && (modelMissing || sceneOn);
        cameraManager.setShotChartOpen(enabled, enabled);
    }

    public final void sendMarkerTrigger(@NonNull String kind,
                                        @NonNull String side,
                                        long posMs,
                                        int value) {
        // Only the host role forwards markers to the sub camera.
        if (RecordTimeHelper.getCameraRole(mActivity) != 0) {
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Skip marker trigger: not host role");
            return;
        }

        WifiDirectHostController wifiDirectHostController = this.wifiDirectHostController;
        if (cameraManager == null || !cameraManager.isRecordingActive() || wifiDirectHostController == null || !wifiDirectHostController.isConnected()) {
            // connected is computed only for the log line that follows.
            boolean connected = wifiDirectHostController != null && wifiDirectHostController.isConnected();
            setMultiCameraStatus("主机位：本机已打点，副机位数据通道未连接", false);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Skip marker trigger: recording=" + (cameraManager != null && cameraManager.isRecordingActive()) + ", socket=" + connected);
            return;
        }
        try {
            // A clip is requested from the sub camera only outside cross-field mode. In
            // cross-field mode the marker carries only the scoreboard, and the sub camera keeps
            // recording.
            boolean requestClip = !wifiDirectHostController.isCrossFieldMode();
            // This status is set before sending, then replaced by the result below.
            setMultiCameraStatus(requestClip ? "主机位：发送打点到副机位" : "主机位：异场串烧打点，正在同步比分", true);
            boolean sent = wifiDirectHostController.sendMarker(MultiCameraMessage.buildMarkerTrigger(
                    cameraManager.getFolderPath(),
                    cameraManager.elapsedBase,
                    kind,
                    side,
                    posMs,
                    value,
                    8000L,
                    requestClip,
                    "host",
                    buildScoreboardJson(false)
            ));
            setMultiCameraStatus(sent
                    ? (requestClip ? "主机位：打点已发送，等待副机位片段" : "主机位：异场串烧比分已同步，副机位继续录像")
                    : "主机位：打点发送失败，数据通道未连接", sent);
        } catch (Exception exception) {
            setMultiCameraStatus("主机位：打点发送失败 " + exception.getMessage(), false);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Send marker trigger failed: " + exception.getMessage());
        }
    }

    public final void applyScoreboardState(boolean recordActive) {
        getSportPoseController().endSession(recordActive);
    }

    public final void addMarkerItem(@NonNull LinearLayout panel,
                                    @NonNull String title,
                                    @NonNull String desc,
                                    long posMs,
                                    @NonNull long[] currentPos) {
        LinearLayout item = new LinearLayout(mActivity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        // currentPos is a one-element holder that every item in the panel receives. The item whose
        // posMs equals currentPos[0] is drawn as selected.
        boolean selected = currentPos[0] == posMs;
        applyPanelBackground(item, selected);

        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        titleView.setTextColor(selected ? Color.WHITE : Color.parseColor("#EFF4FA"));
        titleView.setTextSize(15f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        item.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        TextView descView = new TextView(mActivity);
        descView.setText(desc);
        descView.setTextColor(Color.parseColor(selected ? "#FFE7C2" : "#9EA8B6"));
        descView.setTextSize(12f);
        descView.setLineSpacing(dpToPx(2), 1.0f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        descParams.topMargin = dpToPx(4);
        item.addView(descView, descParams);

        // The click handler gets the shared holder and the panel, so it can act on all items, not
        // just this one.
        item.setOnClickListener(v -> onVolumeOptionClicked(currentPos, posMs, panel, v));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = dpToPx(8);
        panel.addView(item, params);
    }

    public final void clearRecordState() {
        stopPoseTracking();
    }

    public final void setupPreviewTouch() {
        if (sv_record == null) {
            return;
        }
        sv_record.setOnTouchListener(this::onOverlayTouch);
    }

    public final void onPreviewStateChanged(PreviewView.StreamState state) {
        updateVoiceGuide();
    }

    /**
     * poseActive is read before the teardown below, which stops pose tracking and releases
     * monitors. applyScoreboardState near the end depends on this earlier value, so keep the read
     * above those calls.
     */
    public final void finishRecording(@NonNull String speechReason, @NonNull String filePath) {
        if (cameraManager != null) {
            getScoreMarkerController().saveMatchStats(cameraManager.elapsedBase);
        }
        cameraStartRejected = false;
        boolean poseActive = isPoseEnabled();
        applyRecordControlsState(isBleConnected(), true);
        stopOfflineSpeechHighlights(speechReason);
        dismissPreviewOverlay();
        clearPreviewSession();
        clearRecordState();
        releaseMonitors();
        // The record start is saved only when at least one recording has been counted and the time
        // mode for elapsedTime is 1.
        if (RecordTimeHelper.getInstance().getRecordedCount() > 0) {
            if (RecordTimeHelper.getTimeMode(elapsedTime) == 1L) {
                RecordTimeHelper.getInstance().saveRecordStart(cameraManager.elapsedBase);
            }
        }
        // The same stop flags as in saveAndExit. The record button stays unclickable while the
        // trim progress is shown.
        stopPending = true;
        resumeAllowed = false;
        pendingVideoPath = filePath;
        if (btn_record != null) {
            btn_record.setClickable(false);
        }
        notifyActivityStateChanged(false);
        cameraManager.clearSubtitleEntries();
        btn_record.reset();
        getUiController().showTrimProgress(pendingVideoPath);
        updateRecordUi();
        clearPendingTasks();
        if (bleAdapter != null) {
            bleAdapter.setEnabled(false);
            bleAdapter.updateData();
        }
        if (poseActive) {
            applyScoreboardState(true);
        }
        resetPanelState();
        refreshPreviewOverlay();
        // Shot recognition takes precedence over sport pose for the toast. When neither is active,
        // no toast is shown.
        if (isShotRecognitionActive()) {
            ToastCompat.Companion.show("检测到" + getShotCount() + "个进球，正在生成预剪辑片段");
        } else if (isSportPoseActive()) {
            ToastCompat.Companion.show("检测到" + getSportPoseMode() + "个回合，正在生成预剪辑片段");
        }
        // Clipping starts last, after the record UI and BLE list have been reset.
        finishClipping();
    }

    /**
     * A posMs of zero or less is replaced by System.currentTimeMillis(). This confirmation always
     * requests a clip and is tagged "sub".
     */
    public final void sendConfirmMontageMarker(@NonNull String role,
                                               @NonNull String markerType,
                                               int value,
                                               long posMs) {
        WifiDirectHostController wifiDirectHostController = this.wifiDirectHostController;
        if (cameraManager == null || !cameraManager.isRecordingActive() || wifiDirectHostController == null || !wifiDirectHostController.isConnected()) {
            setMultiCameraStatus("主机位：无法确认副机位串烧打点，数据通道未连接", false);
            return;
        }
        try {
            boolean sent = wifiDirectHostController.sendMarker(MultiCameraMessage.buildMarkerTrigger(
                    cameraManager.getFolderPath(),
                    cameraManager.elapsedBase,
                    role,
                    markerType,
                    posMs > 0 ? posMs : System.currentTimeMillis(),
                    value,
                    8000L,
                    true,
                    "sub",
                    buildScoreboardJson(false)
            ));
            setMultiCameraStatus(sent ? "主机位：副机位串烧片段剪辑中" : "主机位：副机位串烧打点确认失败", sent);
        } catch (Exception exception) {
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Confirm montage marker failed: " + exception.getMessage());
            setMultiCameraStatus("主机位：副机位串烧打点确认失败", false);
        }
    }

    public final void stopRecordFlow() {
        stopOfflineSpeechHighlights("record_stop");
    }

}
