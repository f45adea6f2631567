package com.ellevan.abcplus.modules.shortvideo.record2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.util.AudioPlayer;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ConvertUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final int SHOT_INPUT_NONE = 0;
    public static final int SHOT_INPUT_COURT = 1;
    /**
     * The durations in this group are in milliseconds.
     */
    public static final long PANEL_ANIMATION_MS = 220L;
    public static final long TOAST_SHORT_MS = 1800L;
    public static final long TOAST_LONG_MS = 2200L;
    public static final long CLICK_DEBOUNCE_MS = 500L;
    /**
     * This field is static and not final, so a change applies to every instance and outlives any
     * one fragment. 600 seconds is ten minutes.
     */
    public static int maxRecordSeconds = 600;
    public static final int REQUEST_CODE_PERMISSIONS = 33003;
    public static final String TAG_BLE_PANEL = "BlePanelTrace";
    public static final String TAG_LOCAL_KWS = "LocalKwsTrace";
    public static final String TAG_VOLUME_MARKER = "VolumeMarkerTrace";
    public static final String SP_HIGH_RESOLUTION_AI_WARNING_NO_REMIND = "sp_high_resolution_ai_warning_no_remind";
    public static final String SP_HIGH_RESOLUTION_BURN_IN_WARNING_ACK = "sp_high_resolution_burn_in_warning_ack";
    public static final long SHORT_TIMEOUT_MS = 3000L;
    public static final long LONG_TIMEOUT_MS = 5000L;
    public static final float SILENCE_DB = -98.0F;
    public RecordClipController clipController;
    public VoiceRecognitionController voiceRecognitionController;
    public PreviewOverlayController previewOverlayController;
    public ScoreMarkerController scoreMarkerController;
    public BleDeviceController bleDeviceController;
    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public RecordPermissionController permissionController;
    public boolean bleScanning;
    @Nullable
    public Dialog cameraSetupDialog;
    @Nullable
    public Dialog activeDialog;
    public AudioManager audioManager;
    public RecordUiController recordUiController;
    public SportSceneSelectionController sportSceneSelectionController;
    public boolean isRecording;
    public boolean finalizing;
    public boolean stopPending;
    public boolean isAiAvailable;
    public boolean isPendingPreviewStart;
    public boolean isSettingsShown;
    public boolean isBasketballMode;
    public boolean convertingVideo;
    public boolean pendingStop;
    public String statusText;
    public boolean isDeviceReady;
    public int previewRestoreAttempts;
    public boolean multiCameraReady;
    public boolean multiCameraForcedFhd;
    public boolean launchingLocalVideoSelect;
    public boolean recordPending;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_court_calibration_overlay)
    BasketballCourtManualCalibrationOverlayView basketballCourtCalibrationOverlayView;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    @BindView(com.ellevan.abcplus.R.id.v_ble_score_pulse_overlay)
    BleScorePulseOverlayView bleScorePulseOverlayView;
    @BindView(com.ellevan.abcplus.R.id.v_ble_scoreboard_overlay)
    BleScoreboardOverlayView bleScoreboardOverlayView;
    @BindView(com.ellevan.abcplus.R.id.ble_btn)
    Button ble_btn;
    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    public TextView statusTextView;
    public int aiFailureCount;
    @BindView(com.ellevan.abcplus.R.id.cover_view)
    View coverView;
    public LinearAdapter bleAdapter;
    public boolean sentDisconnectNotify;
    public LinearLayoutManager layoutManager;
    public SettingsPopWindwow settingsPopWindow;
    public boolean autoStopPending;
    @BindView(com.ellevan.abcplus.R.id.fl_ble_scan_capsule)
    FrameLayout flBleScanCapsule;
    @BindView(com.ellevan.abcplus.R.id.fl_manual_marker_button)
    FrameLayout flManualMarkerButton;
    @BindView(com.ellevan.abcplus.R.id.fl_record_volume_button)
    FrameLayout flRecordVolumeButton;
    public boolean switching;
    public boolean armed;
    public boolean isAutoStopRequested;
    public boolean isRecordLocked;
    @Nullable
    public ObjectAnimator panelAnimator;
    public boolean aiEnabled;
    public int sensorOrientation;
    @BindView(com.ellevan.abcplus.R.id.iv_ble_scan_refresh)
    ImageView ivBleScanRefresh;
    @BindView(com.ellevan.abcplus.R.id.iv_preview_watermark)
    ImageView ivPreviewWatermark;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_basketball_ai_switch)
    ImageView ivRecordMenuBasketballAiSwitch;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_manual_marker_switch)
    ImageView ivRecordMenuManualMarkerSwitch;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_power_saving_switch)
    ImageView ivRecordMenuPowerSavingSwitch;
    @BindView(com.ellevan.abcplus.R.id.iv_change)
    ImageView iv_change;
    @BindView(com.ellevan.abcplus.R.id.iv_finish)
    ImageView iv_finish;
    @BindView(com.ellevan.abcplus.R.id.iv_preview)
    ImageView iv_preview;
    @BindView(com.ellevan.abcplus.R.id.iv_record_back)
    ImageView iv_record_back;
    @BindView(com.ellevan.abcplus.R.id.iv_reset)
    ImageView iv_reset;
    public float lastTapX;
    public float lastTapY;
    public long lastTapAt;
    @BindView(com.ellevan.abcplus.R.id.ll_multi_camera_status)
    LinearLayout llMultiCameraStatus;
    @BindView(com.ellevan.abcplus.R.id.ll_pose_game_status)
    LinearLayout llPoseGameStatus;
    @BindView(com.ellevan.abcplus.R.id.ll_preview_camera_switch)
    LinearLayout llPreviewCameraSwitch;
    @BindView(com.ellevan.abcplus.R.id.ll_preview_record_info)
    LinearLayout llPreviewRecordInfo;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_basketball_ai)
    LinearLayout llRecordMenuBasketballAi;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_calibration)
    LinearLayout llRecordMenuCalibration;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_camera)
    LinearLayout llRecordMenuCamera;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_config)
    LinearLayout llRecordMenuConfig;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_manual_marker)
    LinearLayout llRecordMenuManualMarker;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_power_saving)
    LinearLayout llRecordMenuPowerSaving;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_drawer)
    LinearLayout llRecordSettingsDrawer;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_drawer_content)
    LinearLayout llRecordSettingsDrawerContent;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_toggle)
    LinearLayout llRecordSettingsToggle;
    @BindView(com.ellevan.abcplus.R.id.ll_record_top_controls)
    LinearLayout llRecordTopControls;
    @BindView(com.ellevan.abcplus.R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    @BindView(com.ellevan.abcplus.R.id.ll_right_container)
    LinearLayout llRightContainer;
    @BindView(com.ellevan.abcplus.R.id.ll_change)
    LinearLayout ll_change;
    @BindView(com.ellevan.abcplus.R.id.ll_mine)
    LinearLayout ll_mine;
    @BindView(com.ellevan.abcplus.R.id.ll_setting)
    LinearLayout ll_setting;
    @BindView(com.ellevan.abcplus.R.id.ll_video)
    LinearLayout ll_video;
    public Bitmap previewBitmap;
    public CameraXManager cameraManager;
    public RecordReturnEntity returnEntity;
    public boolean isSubCamera;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @Nullable
    public Dialog wifiConnectDialog;
    public boolean isPowerSaving;
    @BindView(com.ellevan.abcplus.R.id.v_pose_skeleton_overlay)
    PoseSkeletonOverlayView poseSkeletonOverlayView;
    @BindView(com.ellevan.abcplus.R.id.rl_jump_rope_overlay)
    RelativeLayout rlJumpRopeOverlay;
    @BindView(com.ellevan.abcplus.R.id.rl_choose)
    RelativeLayout rl_choose;
    @BindView(com.ellevan.abcplus.R.id.rl_cover)
    RelativeLayout rl_cover;
    @BindView(com.ellevan.abcplus.R.id.rl_record)
    RelativeLayout rl_record;
    @BindView(com.ellevan.abcplus.R.id.rl_record_time)
    RelativeLayout rl_record_time;
    @BindView(com.ellevan.abcplus.R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(com.ellevan.abcplus.R.id.myrecycleview)
    RecyclerView rv_record;
    @BindView(com.ellevan.abcplus.R.id.seek_record_volume)
    SeekBar seekRecordVolume;
    @BindView(com.ellevan.abcplus.R.id.sv_record_settings_drawer)
    View svRecordSettingsDrawer;
    @BindView(com.ellevan.abcplus.R.id.sv_record)
    PreviewView sv_record;
    @BindView(com.ellevan.abcplus.R.id.tv_basketball_ai_debug_info)
    TextView tvBasketballAiDebugInfo;
    @BindView(com.ellevan.abcplus.R.id.tv_current_sport_scene)
    TextView tvCurrentSportScene;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_count)
    TextView tvJumpRopeCount;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_countdown)
    TextView tvJumpRopeCountdown;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_status)
    TextView tvJumpRopeStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_timer)
    TextView tvJumpRopeTimer;
    @BindView(com.ellevan.abcplus.R.id.tv_jump_rope_title)
    TextView tvJumpRopeTitle;
    @BindView(com.ellevan.abcplus.R.id.tv_manual_marker_badge)
    TextView tvManualMarkerBadge;
    @BindView(com.ellevan.abcplus.R.id.tv_max_time)
    TextView tvMaxTime;
    @BindView(com.ellevan.abcplus.R.id.tv_multi_camera_status)
    TextView tvMultiCameraStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_pose_game_status)
    TextView tvPoseGameStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_preview_record_size)
    TextView tvPreviewRecordSize;
    @BindView(com.ellevan.abcplus.R.id.tv_preview_record_storage)
    TextView tvPreviewRecordStorage;
    @BindView(com.ellevan.abcplus.R.id.tv_preview_record_timer)
    TextView tvPreviewRecordTimer;
    @BindView(com.ellevan.abcplus.R.id.tv_preview_subtitle)
    TextView tvPreviewSubtitle;
    @BindView(com.ellevan.abcplus.R.id.tv_record_camera_role_selector)
    TextView tvRecordCameraRoleSelector;
    @BindView(com.ellevan.abcplus.R.id.tv_record_volume_value)
    TextView tvRecordVolumeValue;
    @BindView(com.ellevan.abcplus.R.id.tv_voice_recognition_status)
    TextView tvVoiceRecognitionStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_record_time)
    TextView tv_record_time;
    @BindView(com.ellevan.abcplus.R.id.tv_tips)
    TextView tv_tips;
    @BindView(com.ellevan.abcplus.R.id.tv_tips_time_short)
    TextView tv_tips_time_short;
    public RecordingVoiceGuide voiceGuide;
    @BindView(com.ellevan.abcplus.R.id.v_jump_rope_body_frame)
    View vJumpRopeBodyFrame;
    @BindView(com.ellevan.abcplus.R.id.v_multi_camera_status_dot)
    View vMultiCameraStatusDot;
    @BindView(com.ellevan.abcplus.R.id.v_pose_game_status_dot)
    View vPoseGameStatusDot;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_controls_scrim)
    View vRecordSettingsControlsScrim;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_scrim)
    View vRecordSettingsScrim;
    @BindView(com.ellevan.abcplus.R.id.v_tap_focus_indicator)
    View vTapFocusIndicator;
    @BindView(cn.goodball.cut.R.id.v_line)
    View v_line;
    public SportPoseController sportPoseController;
    public BasketballShotController basketballShotController;
    public RecordThermalMonitor thermalMonitor;
    public boolean isPreviewing = false;
    public boolean isFirstResume = true;
    public long elapsedTime = 0L;
    public boolean isCountingDown = false;
    public boolean isPaused = false;
    public String sportType = "basketball";
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    public String lastTriggerSource = "";
    public String multiCameraStatusText = "";
    /**
     * The list reference is final, so every holder of it sees changes made through this field.
     */
    public final ArrayList<WifiP2pDevice> wifiDevices = new ArrayList<>();
    public int cachedPreviewState = -1;
    /**
     * Defaults to 2, which matches neither SHOT_INPUT_NONE nor SHOT_INPUT_COURT.
     */
    public int shotInput = 2;
    /**
     * This is the starting value for countdownRunnable. The runnable decrements it in place and
     * leaves it at zero, so it must be set again before another countdown.
     */
    public int countdownSeconds = 60;
    // Ticks the countdown once per second and plays the countdown sound when ten seconds are left.
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFragment2.accessDecrementCountdown(RecordFragment2.this);
            // The count is decremented before this check, so the run that reaches zero does not
            // post itself again. Starting from 60, the runnable runs 60 times. The sound plays on
            // the 50th run, when the count becomes exactly 10.
            if (RecordFragment2.accessCountdownSeconds(RecordFragment2.this) > 0) {
                if (RecordFragment2.accessCountdownSeconds(RecordFragment2.this) == 10) {
                    AudioPlayer.playAsset(RecordFragment2.parentActivity(RecordFragment2.this), "countdown.mp3");
                }
                RecordFragment2.accessHandler(RecordFragment2.this).postDelayed(this, 1000L);
            }
        }
    };
    /**
     * countdownRunnable is declared above this field but only reads the handler when it runs, so
     * this field order is fine.
     */
    public final Handler handler = new RecordHandler(this);
    /**
     * This runnable only switches basketball mode on; nothing here turns it off.
     */
    public final Runnable basketballModeRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFragment2.accessSetBasketballMode(RecordFragment2.this, true);
        }
    };
    public final Runnable deferredRunnable;
    public final BroadcastReceiver bluetoothReceiver;
    public IRecordListener recordListener;

    public RecordFragment2() {
        RecordFragment2 fragment = this;
        // deferredRunnable and bluetoothReceiver are final, so they must be assigned here in the
        // constructor.
        deferredRunnable = () -> fragment.reloadRecordState();
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast delivered here is forwarded without reading the intent. Which
                // actions arrive depends on the filter the receiver is registered with.
                RecordFragment2.accessOnBluetoothStateChanged(RecordFragment2.this);
            }
        };
        recordListener = new IRecordListener() {
            // This is a static helper so the posted lambda below can call it with the captured
            // fragment. A static member inside an anonymous class needs Java 16 or later.
            public static void handleDiscardedResult(RecordFragment2 fragment) {
                RecordFragment2.accessOnResultDiscarded(fragment);
            }

            @Override
            public void finishAll() {
                // accessIsNoMuted picks between the two finish paths, and exactly one of them
                // runs.
                if (RecordFragment2.accessIsNoMuted(RecordFragment2.this)) {
                    RecordFragment2.accessFinishAllInternal(RecordFragment2.this);
                    return;
                }
                RecordFragment2.accessFinishAllWithExit(RecordFragment2.this);
            }

            @Override
            public void onCombine(String message) {
                // Combine progress, SRT progress and trim messages all go to the same trim path
                // setter.
                RecordFragment2.accessSetTrimPath(RecordFragment2.this, message);
            }

            @Override
            public void onCombineFinish() {
                // Both combine and SRT completion end in onRecordSaved(null); the SRT path
                // argument is not used.
                RecordFragment2.this.onRecordSaved(null);
            }

            @Override
            public void onRecordingRecoveryRequired(String folderPath, String videoPath) {
                Log.e("RecordFragment2",
                        "Recording Finalize timed out; preserved for recovery. folder=" + folderPath + ", path=" + videoPath);
                RecordFragment2.accessOnHighLoadRecordStopped(RecordFragment2.this);
                ToastCompat.INSTANCE.show("\u5f55\u50cf\u5df2\u5b89\u5168\u4fdd\u7559\uff0c\u6b63\u5728\u8fdb\u5165\u96c6\u9526\u6062\u590d");
                // TextUtils.isEmpty covers both null and empty folder paths. Only a non-empty
                // folder goes to the cluster step; otherwise the view is reset.
                if (!TextUtils.isEmpty(folderPath)) {
                    RecordFragment2.accessOnAutoStopClusterRequired(RecordFragment2.this, folderPath);
                } else {
                    RecordFragment2.this.resetView();
                }
            }

            @Override
            public void onRecordingStarted() {
                // voiceGuide may be null. The guide is cancelled before player events are saved
                // and before the high-load state starts.
                if (RecordFragment2.accessVoiceGuide(RecordFragment2.this) != null) {
                    RecordFragment2.accessVoiceGuide(RecordFragment2.this).cancel();
                }
                RecordFragment2.accessScoreMarkerController(RecordFragment2.this).savePlayerEvents();
                RecordFragment2.accessOnHighLoadRecordStarted(RecordFragment2.this);
            }

            @Override
            public void onSensorChanged(int orientation) {
                RecordFragment2 fragment = RecordFragment2.this;
                // Only a real change updates the adapter mode and redraws the overlays, so
                // repeated readings of the same orientation do nothing. bleAdapter must be set
                // before the first differing orientation arrives.
                if (orientation != fragment.sensorOrientation) {
                    fragment.sensorOrientation = orientation;
                    fragment.bleAdapter.setMode(orientation);
                    RecordFragment2.this.refreshOverlayViews();
                }
            }

            @Override
            public void onSrtFinish(String srtVideoPath) {
                RecordFragment2.this.onRecordSaved(null);
            }

            @Override
            public void onSrtProgress(String message) {
                RecordFragment2.accessSetTrimPath(RecordFragment2.this, message);
            }

            @Override
            public void onStorageSafetyStop(long availableBytes) {
                RecordFragment2.accessOnHighResolutionStoppedByStorage(RecordFragment2.this, availableBytes);
            }

            @Override
            public void onTrimVideo(String message) {
                RecordFragment2.accessSetTrimPath(RecordFragment2.this, message);
            }

            @Override
            public void openCameraError() {
                ToastCompat.INSTANCE.show("\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u5934\uff0c\u8bf7\u68c0\u67e5\u6444\u50cf\u5934\u6743\u9650\u540e\u91cd\u8bd5\u3002");
                // The record button is made unclickable here, and nothing in this listener makes
                // it clickable again.
                RecordFragment2.this.btn_record.setClickable(false);
            }

            // Every error does the same four steps first: it logs "record_error_" plus the type,
            // clears finalizing, ends the high-load state and resets the view. Only then does the
            // type add a step. Type 1 plays the guide audio. Type 2 always releases the camera.
            // Type 3 releases it only when shouldSkipToneUntilOpenCamera() is true. Any other type
            // does nothing more.
            @Override
            public void recordError(int errorType) {
                RecordFragment2.accessSaveOperationLog(RecordFragment2.this, "record_error_" + errorType);
                RecordFragment2.accessSetFinalizing(RecordFragment2.this, false);
                RecordFragment2.accessOnHighLoadRecordStopped(RecordFragment2.this);
                RecordFragment2.this.resetView();
                if (errorType != 1) {
                    if (errorType != 2) {
                        if (errorType == 3 && RecordFragment2.accessPermissionController(RecordFragment2.this).shouldSkipToneUntilOpenCamera()) {
                            RecordFragment2.accessPermissionController(RecordFragment2.this).releaseCamera();
                        }
                    } else {
                        RecordFragment2.accessPermissionController(RecordFragment2.this).releaseCamera();
                    }
                } else {
                    RecordFragment2.accessPlayGuideAudio(RecordFragment2.this);
                }
            }

            @Override
            public void returnPhoto(Bitmap bitmap) {
                RecordFragment2.this.showChoosePic(bitmap);
            }

            @Override
            public void returnVideo(String videoPath, String folder, String durationText, long sizeBytes, int width, int height) {
                Log.i("RecordFragment2",
                        "record result callback: path=" + videoPath + ", duration=" + durationText + ", size=" + sizeBytes + ", resolution=" + width
                        + "x" + height + ", pendingDetail=" + RecordFragment2.accessIsPendingDetail(RecordFragment2.this) + ", folder="
                        + RecordFragment2.accessVideoFolder(RecordFragment2.this));
                // A discarded result clears returnEntity and posts the discard handling to
                // handler, so it runs after this callback has returned. This path also skips the
                // high-load stop call that kept results make.
                if (RecordFragment2.accessShouldDiscardResult(RecordFragment2.this)) {
                    RecordFragment2.accessSetReturnEntity(RecordFragment2.this, null);
                    Handler handler = RecordFragment2.accessHandler(RecordFragment2.this);
                    RecordFragment2 fragment1 = RecordFragment2.this;
                    handler.post(() -> handleDiscardedResult(fragment1));
                    return;
                }
                RecordFragment2.accessOnHighLoadRecordStopped(RecordFragment2.this);
                // The entity is stored before the result is handled, so the handling call sees the
                // new path, size and resolution.
                RecordFragment2.accessSetReturnEntity(RecordFragment2.this, new RecordReturnEntity(folder, videoPath, width, height, durationText, sizeBytes));
                RecordFragment2.accessHandleRecordResult(RecordFragment2.this);
            }

            @Override
            public void updataRecordTime(long time) {
                TextView tv_record_time = RecordFragment2.this.tv_record_time;
                // When the label is not bound, the callback returns early, so the size text below
                // is not refreshed either.
                if (tv_record_time == null) {
                    return;
                }
                // The time arrives in milliseconds and is shown in whole seconds, with the
                // remainder dropped; for example, 65400 ms shows as 65 seconds.
                tv_record_time.setText(DateUtil.formatSeconds(time / 1000L));
                // Shows the live size estimate while recording, or the size of the output file when no estimate is known.
                TaskExecutor.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // This block runs off the UI thread. The text is handed back through
                        // runOnUiThread, and the label is checked for null again there.
                        long recordedBytes;
                        if (RecordFragment2.accessCameraManager(RecordFragment2.this) == null) {
                            recordedBytes = 0L;
                        } else {
                            recordedBytes = RecordFragment2.accessCameraManager(RecordFragment2.this).getRecordedBytes();
                        }
                        // A positive byte count is shown first, with a "~" prefix when it is only
                        // an estimate. A zero count, including the case with no camera manager,
                        // falls through to the size of the file at the output path. Nothing is
                        // shown if that path is empty or the file does not exist yet.
                        if (recordedBytes > 0L) {
                            String sizeText = new StringBuilder()
                                    .append(RecordFragment2.accessCameraManager(RecordFragment2.this).isEstimatedSize() ? "~" : "")
                                    .append(ConvertUtils.byte2FitMemorySizeUnit(recordedBytes)).toString();
                            RecordFragment2.uiActivity(RecordFragment2.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView tvMaxTime = RecordFragment2.this.tvMaxTime;
                                    if (tvMaxTime != null) {
                                        tvMaxTime.setText(sizeText);
                                    }
                                }
                            });
                            return;
                        }
                        if (RecordFragment2.accessCameraManager(RecordFragment2.this) != null
                                && !TextUtils.isEmpty(RecordFragment2.accessCameraManager(RecordFragment2.this).getOutputPath())) {
                            File file = new File(RecordFragment2.accessCameraManager(RecordFragment2.this).getOutputPath());
                            if (file.exists()) {
                                String sizeText = ConvertUtils.byte2FitMemorySizeUnit(file.length());
                                RecordFragment2.boundActivity(RecordFragment2.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView tvMaxTime = RecordFragment2.this.tvMaxTime;
                                        if (tvMaxTime != null) {
                                            tvMaxTime.setText(sizeText);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * hostActivity, attachedActivity and currentActivity all return the same mActivity field.
     */
    public static Activity hostActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity attachedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessSetBasketballMode(RecordFragment2 fragment, boolean enabled) {
        fragment.setBasketballMode(enabled);
    }

    public static boolean accessCanStartRecording(RecordFragment2 fragment) {
        return fragment.canStartRecording();
    }

    public static Activity currentActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessRestartPreview(RecordFragment2 fragment, boolean forced, int attempt) {
        fragment.restartPreview(forced, attempt);
    }
}
