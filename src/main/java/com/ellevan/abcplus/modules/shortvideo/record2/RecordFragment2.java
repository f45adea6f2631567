package com.ellevan.abcplus.modules.shortvideo.record2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import androidx.camera.core.CameraSelector;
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
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.utils.ConvertUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import android.graphics.drawable.GradientDrawable;
import com.jakewharton.rxbinding.view.RxView;
import java.util.concurrent.TimeUnit;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import androidx.annotation.NonNull;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.ClassicWearableDeviceUtil;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.home.mine.MineActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleSettingActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoFolderActivity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.MultiCameraMessage;
import com.evratix.common.utils.SharePreferenceUtils;
import java.util.Collection;
import androidx.core.content.ContextCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.service.MyForegroundService;
import com.fenrerix.shortvideo.media.VideoInfo;
import java.util.AbstractMap;
import org.json.JSONArray;
import org.json.JSONException;
import android.content.IntentFilter;
import android.os.Build;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.utils.VipUtils;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService;
import java.util.LinkedHashSet;
import java.util.Set;
import android.content.res.ColorStateList;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import java.util.Locale;
import androidx.appcompat.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import java.io.IOException;
import com.ellevan.abcplus.modules.shortvideo.record2.service.OverlayPermissionHelper;
import com.evratix.common.utils.ToastUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.os.Looper;
import android.os.Message;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver.FileReceiverActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender.FileSenderActivity;
import com.fenrerix.shortvideo.recodrender.RecordManager;
import java.lang.ref.WeakReference;

/**
 * Record screen fragment. Its state lives in public fields so that the static accessors below can
 * read and write it from nested, anonymous and outside classes.
 */
/**
 * Recording screen fragment. It serves as the IRecordView and receives trim callbacks. Its BLE,
 * preview-overlay, clip and permission controllers are each built lazily on first request and then
 * reused.
 */
//主要类 录制
/**
 * Recording screen fragment that coordinates the camera, basketball AI, scoreboard, multi-camera
 * routing and the dialogs shown around recording.
 */
/**
 * Recording screen that acts as the record view and the video-trim listener, and holds one
 * controller per feature. The controllers and most state fields are public so code outside this
 * class can reach them directly.
 */
/**
 * 使用 CameraX 的拍摄页
 */
public class RecordFragment2 extends TSFragment<IBasePresenter> implements IRecordView, TrimVideoListener {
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
    /**
     * May be null. Check it before calling show or dismiss.
     */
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
    public TextView statusText;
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

    public Bitmap previewBitmap;     // 预览图（拍照返回）
    /**
     * CameraX manager
     */
    public CameraXManager cameraManager;

    public RecordReturnEntity returnEntity; // 录完后返回的实体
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
    /**
     * Recording time display container
     */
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
    /**
     * Recording time display
     */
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
    /**
     * The clip line
     */
    @BindView(cn.goodball.cut.R.id.v_line)
    View v_line;
    public SportPoseController sportPoseController;

    // ==================== 运动诊断：控制器 ====================
    public BasketballShotController basketballShotController;
    public RecordThermalMonitor thermalMonitor;
    public boolean isPreviewing = false;
    public boolean isFirstResume = true;
    public long elapsedTime = 0L;
    public boolean isCountingDown = false;
    public boolean isPaused = false;
    /**
     * The default sport is basketball, so a mode must be chosen before recording until
     * basketballModeChosen is set.
     */
    public String sportType = "basketball";
    /**
     * Final, so it is created once with the fragment and never replaced.
     * getServeRallyClipController always hands out this same instance.
     */
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    public String lastTriggerSource = "";
    public String multiCameraStatusText = "";
    /**
     * The reference is final but the contents are not. getWifiDevices returns this very list, so a
     * caller that adds or clears entries changes the fragment's own state.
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
            RecordFragment2.this.countdownSeconds--;
            // The count is decremented before this check, so the run that reaches zero does not
            // post itself again. Starting from 60, the runnable runs 60 times. The sound plays on
            // the 50th run, when the count becomes exactly 10.
            if (RecordFragment2.this.countdownSeconds > 0) {
                if (RecordFragment2.this.countdownSeconds == 10) {
                    AudioPlayer.play(RecordFragment2.parentActivity(RecordFragment2.this), "countdown.mp3");
                }
                RecordFragment2.getHandler(RecordFragment2.this).postDelayed(this, 1000L);
            }
        }
    };
    /**
     * All delayed record steps, overlay updates and BLE callbacks share this handler. Posts made
     * through it therefore run in order.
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
        // deferredRunnable and bluetoothReceiver are final, so they must be assigned here in the
        // constructor.
        deferredRunnable = () -> reloadRecordState();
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
                if (RecordFragment2.isNoMuted(RecordFragment2.this)) {
                    RecordFragment2.this.finishRecord();
                    return;
                }
                RecordFragment2.this.finishRecordAndExit();
            }

            @Override
            public void onCombine(String message) {
                // Combine progress, SRT progress and trim messages all go to the same trim path
                // setter.
                RecordFragment2.this.showTrimProgress(message);
            }

            @Override
            public void onCombineFinish() {
                // Both combine and SRT completion end in onFinishTrim(null); the SRT path
                // argument is not used.
                RecordFragment2.this.onFinishTrim(null);
            }

            @Override
            public void onRecordingRecoveryRequired(String folderPath, String videoPath) {
                Log.e("RecordFragment2",
                        "Recording Finalize timed out; preserved for recovery. folder=" + folderPath + ", path=" + videoPath);
                RecordFragment2.this.onHighLoadRecordStopped();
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
                if (RecordFragment2.getVoiceGuide(RecordFragment2.this) != null) {
                    RecordFragment2.getVoiceGuide(RecordFragment2.this).removePanel();
                }
                RecordFragment2.this.getScoreMarkerController().savePlayerEvents();
                RecordFragment2.this.onCameraRecordingStarted();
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
                RecordFragment2.this.onFinishTrim(null);
            }

            @Override
            public void onSrtProgress(String message) {
                RecordFragment2.this.showTrimProgress(message);
            }

            @Override
            public void onStorageSafetyStop(long availableBytes) {
                RecordFragment2.this.onStorageSafetyStop(availableBytes);
            }

            @Override
            public void onTrimVideo(String message) {
                RecordFragment2.this.showTrimProgress(message);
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
            // Type 3 releases it only when isCameraNotOpenYet() is true. Any other type
            // does nothing more.
            @Override
            public void recordError(int errorType) {
                RecordFragment2.this.logRecordingEvent("record_error_" + errorType);
                RecordFragment2.this.finalizing = false;
                RecordFragment2.this.onHighLoadRecordStopped();
                RecordFragment2.this.resetView();
                if (errorType != 1) {
                    if (errorType != 2) {
                        if (errorType == 3 && RecordFragment2.this.isCameraNotOpenYet()) {
                            RecordFragment2.this.releaseCameraAfterError();
                        }
                    } else {
                        RecordFragment2.this.releaseCameraAfterError();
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
                        + "x" + height + ", pendingDetail=" + RecordFragment2.this.pendingOpenDetail + ", folder="
                        + RecordFragment2.this.currentFilePath);
                // A discarded result clears returnEntity and posts the discard handling to
                // handler, so it runs after this callback has returned. This path also skips the
                // high-load stop call that kept results make.
                if (RecordFragment2.accessShouldDiscardResult(RecordFragment2.this)) {
                    RecordFragment2.setReturnEntity(RecordFragment2.this, null);
                    Handler handler = RecordFragment2.getHandler(RecordFragment2.this);
                    handler.post(() -> handleDiscardedResult(RecordFragment2.this));
                    return;
                }
                RecordFragment2.this.onHighLoadRecordStopped();
                // The entity is stored before the result is handled, so the handling call sees the
                // new path, size and resolution.
                RecordFragment2.setReturnEntity(RecordFragment2.this, new RecordReturnEntity(folder, videoPath, width, height, durationText, sizeBytes));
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
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This block runs off the UI thread. The text is handed back through
                        // runOnUiThread, and the label is checked for null again there.
                        long recordedBytes;
                        if (RecordFragment2.getCameraManager(RecordFragment2.this) == null) {
                            recordedBytes = 0L;
                        } else {
                            recordedBytes = RecordFragment2.getCameraManager(RecordFragment2.this).currentRecordedBytes;
                        }
                        // A positive byte count is shown first, with a "~" prefix when it is only
                        // an estimate. A zero count, including the case with no camera manager,
                        // falls through to the size of the file at the output path. Nothing is
                        // shown if that path is empty or the file does not exist yet.
                        if (recordedBytes > 0L) {
                            String sizeText = new StringBuilder()
                                    .append(RecordFragment2.getCameraManager(RecordFragment2.this).isRecordSizeEstimated() ? "~" : "")
                                    .append(ConvertUtils.byte2FitMemorySizeUnit(recordedBytes)).toString();
                            RecordFragment2.hostActivity(RecordFragment2.this).runOnUiThread(new Runnable() {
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
                        if (RecordFragment2.getCameraManager(RecordFragment2.this) != null
                                && !TextUtils.isEmpty(CameraXManager.getVideoPath(RecordFragment2.getCameraManager(RecordFragment2.this)))) {
                            File file = new File(CameraXManager.getVideoPath(RecordFragment2.getCameraManager(RecordFragment2.this)));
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

    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    /**
     * Five seconds, written as 5 * 1000L so the product is computed as a long.
     */
    public static final long AUTO_STOP_TIMEOUT_MS = 5 * 1000L;
    /**
     * 1.8 seconds, in milliseconds.
     */
    public static final long LONG_DELAY_MS = 1800L;
    public static final int MODE_ALTERNATE = 1;
    /**
     * May be null, like activeDialog.
     */
    @Nullable
    public Dialog confirmDialog;
    public boolean noMute;
    public boolean isStopping;
    public String currentFilePath;
    public int currentMode;
    public boolean settingsPanelShown;
    /**
     * Starting length of the shot window, in seconds. decrementCountdown lowers it by one per call
     * with no lower bound, so repeated calls take it below zero.
     */
    public int shotWindowSeconds = 60;

    // Throttled click bindings for the record screen controls.
    private void bindClickListeners() {
        // The press animation starts only when canToggleAiRecording() is true. onClick still
        // forwards every tap to onRecordButtonClick, whatever shouldStartClickAnimation returned.
        btn_record.setListener(new RecordButton.OnRecordTouchListener() {
            @Override
            public boolean shouldStartClickAnimation() {
                return canToggleAiRecording();
            }

            @Override
            public void onClick() {
                RecordFragment2.this.onRecordClick();
            }

            @Override
            public void onLongClick() {
            }
        });

        // Every control below uses the same pattern. throttleFirst passes the first tap and drops
        // any later tap inside the window: with a 1 second window, a second tap 400 ms after the
        // first is ignored. bindToLifecycle ends the subscription with the fragment's lifecycle,
        // so no handler runs after that point. Screen-level actions use 1 second, menu toggles 250
        // to 350 ms, and the two scrims 120 ms.
        RxView.clicks(ll_change)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onStopRecordEvent);

        RxView.clicks(llPreviewCameraSwitch)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onDelayedTaskSignal);

        // The settings toggle uses a 300 ms window, so opening and then quickly closing the panel
        // still registers both taps once they are more than 300 ms apart.
        RxView.clicks(llRecordSettingsToggle)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onScanRefreshSignal);

        RxView.clicks(flRecordVolumeButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onResetRequest);

        // The scrims use the shortest window, 120 ms, so a tap that closes a panel is dropped only
        // if it lands within 120 ms of the previous tap on the same scrim.
        RxView.clicks(vRecordSettingsScrim)
                .throttleFirst(120, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onVolumePanelDismissed);

        RxView.clicks(vRecordSettingsControlsScrim)
                .throttleFirst(120, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMarkerPanelDismissed);

        RxView.clicks(llRecordMenuConfig)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuConfigClick);

        RxView.clicks(llRecordMenuCalibration)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuCalibrationClick);

        RxView.clicks(llRecordMenuCamera)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuCameraClick);

        RxView.clicks(llRecordMenuBasketballAi)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuBasketballAiClick);

        RxView.clicks(llRecordMenuPowerSaving)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuPowerSavingClick);

        RxView.clicks(llRecordMenuManualMarker)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onRecordToggled);

        // The marker button uses 350 ms, so two separate marks can be placed less than a second
        // apart, while a double tap inside 350 ms counts once.
        RxView.clicks(flManualMarkerButton)
                .throttleFirst(350, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onStopClicked);

        RxView.clicks(ll_mine)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onRecordCompleteClick);

        RxView.clicks(ll_setting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onSaveClick);

        RxView.clicks(ll_video)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onVideoClick);

        RxView.clicks(flBleScanCapsule)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onBleScanCapsuleClick);

        RxView.clicks(iv_reset)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onResetClick);

        RxView.clicks(iv_finish)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onFinishClick);

        // Exit goes through confirmExit and shares the 1 second window, so repeated back taps
        // cannot stack up several confirmations within that second.
        RxView.clicks(iv_record_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::confirmExit);
    }

    /**
     * Builds the initial screen state. updateRecordUi receives whether a sport scene is active,
     * with false as its second flag. The high-resolution warning is shown and then retried in the
     * same pass.
     */
    private void initScreen() {
        refreshPreviewOverlay();
        updateRecordUi(isSportSceneActive(), false);
        bringVolumeControlsToFront();
        showHighResolutionWarningIfNeeded();
        retryHighResolutionWarning();
    }

    // Static accessors used by the fragment's nested and anonymous classes.
    public static Activity grabActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity baseActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity windowActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callRefreshStatusViews(RecordFragment2 fragment) {
        fragment.refreshStatusViews();
    }

    public static Activity activeActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity menuActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity lifeActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Returns the fragment's own list, typed as a raw ArrayList, not a copy.
     */
    public static ArrayList getWifiDevices(RecordFragment2 fragment) {
        return fragment.wifiDevices;
    }

    public static Activity ownerContext(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Reads the isDeviceReady field directly rather than calling isBleConnected(), which
     * callIsBleConnected uses. The result reflects only that field.
     */
    public static boolean isBleConnectedOf(RecordFragment2 fragment) {
        return fragment.isDeviceReady;
    }

    public static Activity pivotActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static boolean callIsDoubleCameraMode(RecordFragment2 fragment) {
        return fragment.isDoubleCameraMode();
    }

    public static Activity ribbonActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Delegates to shouldAutoStopRecording() and adds no check of its own.
     */
    public static boolean callShouldAutoStopRecording(RecordFragment2 fragment) {
        return fragment.shouldAutoStopRecording();
    }

    public static Activity ownerActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity rootActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity boundHostActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity inboundActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity fetchActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * The zoom flag is passed unchanged to setShotEnabled.
     */
    public static void applyZoomMode(RecordFragment2 fragment, boolean zoom) {
        fragment.setShotEnabled(zoom);
    }

    public static Activity standActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity supportActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity hostContext(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callStopPoseTracking(RecordFragment2 fragment) {
        fragment.stopPoseDetection();
    }

    public static void callStopDurationTimer(RecordFragment2 fragment) {
        fragment.stopDurationTimer();
    }

    /**
     * Forwards the key code unchanged to isLandscapeRotation and returns its answer.
     */
    public static boolean checkKeyCode(RecordFragment2 fragment, int keyCode) {
        return fragment.isQuarterTurnRotation(keyCode);
    }

    public static Activity resolveHostActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Raw field read with no synchronization. The value is whatever was last written to
     * isStopping.
     */
    public static boolean isStoppingOf(RecordFragment2 fragment) {
        return fragment.isStopping;
    }

    public static Activity resolvedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static boolean callIsBleConnected(RecordFragment2 fragment) {
        return fragment.isBleConnected();
    }

    public static PreviewOverlayController getPreviewOverlay(RecordFragment2 fragment) {
        return fragment.getPreviewOverlayController();
    }

    /**
     * Returns the field as is, which may be null before a recording path has been assigned.
     */
    public static String getCurrentFilePath(RecordFragment2 fragment) {
        return fragment.currentFilePath;
    }

    public static void callSetOptionTextSelected(RecordFragment2 fragment, TextView view, boolean selected) {
        fragment.setOptionTextSelected(view, selected);
    }

    public static boolean callIsManualMarkerEnabled(RecordFragment2 fragment) {
        return fragment.isManualMarkerEnabled();
    }

    public static ScoreMarkerController getScoreMarker(RecordFragment2 fragment) {
        return fragment.getScoreMarkerController();
    }

    /**
     * Raw field read, like isStoppingOf.
     */
    public static boolean isRecordingOf(RecordFragment2 fragment) {
        return fragment.isRecording;
    }

    public static void callUpdateWearableVolumeMarker(RecordFragment2 fragment) {
        fragment.updateWearableVolumeMarker();
    }

    public static void callOnSpeechText(RecordFragment2 fragment, String text) {
        fragment.onSpeechText(text);
    }

    public static Activity primaryActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Stores the entity, null included, and returns it so the caller can assign and use it in one
     * expression.
     */
    public static RecordReturnEntity setReturnEntity(RecordFragment2 fragment, RecordReturnEntity entity) {
        fragment.returnEntity = entity;
        return entity;
    }

    public static String getSportType(RecordFragment2 fragment) {
        return fragment.sportType;
    }

    public static Activity holdingActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callUpdateRecordingState(RecordFragment2 fragment, boolean state, long timeMs) {
        fragment.updateRecordingState(state, timeMs);
    }

    public static void callResetRecordState(RecordFragment2 fragment) {
        fragment.resetRecordState();
    }

    public static boolean callIsRecordingAllowed(RecordFragment2 fragment) {
        return fragment.isRecordingAllowed();
    }

    public static Activity trackedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * The countdown is the shot window field itself, so this reads the value that
     * decrementCountdown lowers.
     */
    public static int getCountdown(RecordFragment2 fragment) {
        return fragment.shotWindowSeconds;
    }

    public static ServeRallyClipController getServeRallyClipController(RecordFragment2 fragment) {
        return fragment.serveRallyClipController;
    }

    public static void callStopSubCameraSegment(RecordFragment2 fragment) {
        fragment.stopSubCameraSegment();
    }

    public static Activity mainActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static boolean callIsRecordFeatureEnabled(RecordFragment2 fragment) {
        return fragment.isRecordFeatureEnabled();
    }

    /**
     * Post-decrement: returns the value before subtracting. With shotWindowSeconds at 60 this
     * returns 60 and leaves 59. At 0 it returns 0 and leaves -1.
     */
    public static int decrementCountdown(RecordFragment2 fragment) {
        return fragment.shotWindowSeconds--;
    }

    public static Activity carrierActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static RecordingVoiceGuide getVoiceGuide(RecordFragment2 fragment) {
        return fragment.voiceGuide;
    }

    public static String callGetCourtPositionLabel(RecordFragment2 fragment, int position) {
        return fragment.getCourtPositionLabel(position);
    }

    public static Activity surfaceActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static boolean callIsHostCameraReady(RecordFragment2 fragment) {
        return fragment.isHostCameraReady();
    }

    public static void callOnCameraRecordingStarted(RecordFragment2 fragment) {
        fragment.onCameraRecordingStarted();
    }

    public static boolean callIsFeatureAvailable(RecordFragment2 fragment) {
        return fragment.isFeatureAvailable();
    }

    public static void callOnPreviewSizeChanged(RecordFragment2 fragment, int width, int height) {
        fragment.onPreviewSizeChanged(width, height);
    }

    public static void callSyncScoreboardToPeers(RecordFragment2 fragment, boolean isWidthGreater) {
        fragment.syncScoreboardToPeers(isWidthGreater);
    }

    public static void callStopOfflineSpeechHighlights(RecordFragment2 fragment, String rawText) {
        fragment.stopOfflineSpeechHighlights(rawText);
    }

    public static Activity helperActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity layoutActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity cachedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Writes the finalizing field, whatever the method name suggests, and returns the value
     * written so it can be used inline.
     */
    public static boolean setSwitching(RecordFragment2 fragment, boolean v) {
        fragment.finalizing = v;
        return v;
    }

    public static Activity workingActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity linkedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callOnHighResolutionSelected(RecordFragment2 fragment, RecordingResolution resolution) {
        fragment.onHighResolutionSelected(resolution);
    }

    public static RecordPermissionController getPermissionController(RecordFragment2 fragment) {
        return fragment.getRecordPermissionController();
    }

    public static Activity obtainActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity sharedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity guideActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callRefreshVolumeControls(RecordFragment2 fragment) {
        fragment.refreshVolumeControls();
    }

    public static Activity boundActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Returns the field as is. It stays null until something assigns a listener.
     */
    public static IRecordListener getRecordListener(RecordFragment2 fragment) {
        return fragment.recordListener;
    }

    public static String callLookupDeviceName(RecordFragment2 fragment, String openId) {
        return fragment.lookupDeviceName(openId);
    }

    /**
     * Always the single handler created with the fragment, since the field is final.
     */
    public static Handler getHandler(RecordFragment2 fragment) {
        return fragment.handler;
    }

    public static Activity dialogActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callInitCameraPreview(RecordFragment2 fragment) {
        fragment.initCameraPreview();
    }

    /**
     * Reads the field directly, whereas getScoreMarker goes through getScoreMarkerController().
     * The two can return different objects only if that getter does more than read the field.
     */
    public static ScoreMarkerController scoreMarkerControllerOf(RecordFragment2 fragment) {
        return fragment.scoreMarkerController;
    }

    public static Activity contextualActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callSetScoreboardTeamName(RecordFragment2 fragment, String teamName) {
        fragment.setScoreboardTeamName(teamName);
    }

    public static void callHandleRecordFolder(RecordFragment2 fragment, String filePath) {
        fragment.handleRecordFolder(filePath);
    }

    public static Activity anchorActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callOnStorageLow(RecordFragment2 fragment, long available) {
        fragment.onStorageLow(available);
    }

    public static void callRefreshRecordButton(RecordFragment2 fragment) {
        fragment.refreshRecordButton();
    }

    public static Activity topActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity ambientActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callOpenRecordedVideoDetail(RecordFragment2 fragment, String videoPath) {
        fragment.openRecordedVideoDetail(videoPath);
    }

    public static void callResumeRecording(RecordFragment2 fragment) {
        fragment.resumeRecording();
    }

    public static Activity focusActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity mirrorActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity cursorActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity readActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity borrowActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity hostedActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity frameActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * The delay is passed through in milliseconds. AUTO_STOP_TIMEOUT_MS is 5000 of them.
     */
    public static void callStartAutoStop(RecordFragment2 fragment, long delayMillis) {
        fragment.startAutoStop(delayMillis);
    }

    public static Activity sceneActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static boolean callHasRecordedRally(RecordFragment2 fragment) {
        return fragment.hasRecordedRally();
    }

    public static void callSendSubCameraCommand(RecordFragment2 fragment, String command) {
        fragment.sendSubCameraCommand(command);
    }

    public static boolean callIsRecordingEnabled(RecordFragment2 fragment) {
        return fragment.isRecordingEnabled();
    }

    /**
     * Goes through getAudioManager() rather than reading the audioManager field directly.
     */
    public static AudioManager audioManagerOf(RecordFragment2 fragment) {
        return fragment.getAudioManager();
    }

    public static Activity panelActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Raw read of noMute. No getter logic is applied.
     */
    public static boolean isNoMuted(RecordFragment2 fragment) {
        return fragment.noMute;
    }

    public static Activity parentActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Returns the field as is, which may be null if no host controller has been assigned.
     */
    public static WifiDirectHostController getWifiDirectHost(RecordFragment2 fragment) {
        return fragment.wifiDirectHostController;
    }

    public static void callRefreshRecordMenu(RecordFragment2 fragment) {
        fragment.refreshRecordMenu();
    }

    public static Activity outerActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callShowResolutionOptimizedDialog(RecordFragment2 fragment, RecordingResolution resolution, float sizeGb) {
        fragment.showResolutionOptimizedDialog(resolution, sizeGb);
    }

    public static void callUpdateCountdownView(RecordFragment2 fragment) {
        fragment.updateCountdownView();
    }

    public static void callReleaseWifiDirectSubCamera(RecordFragment2 fragment) {
        fragment.releaseWifiDirectSubCamera();
    }

    public static Activity screenActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callUpdateBleConnectedUi(RecordFragment2 fragment, boolean mode) {
        fragment.updateBleConnectedUi(mode);
    }

    public static boolean callCanToggleAiRecording(RecordFragment2 fragment) {
        return fragment.canToggleAiRecording();
    }

    public static Activity viewActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity runningActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callRefreshPreviewOverlay(RecordFragment2 fragment) {
        fragment.refreshPreviewOverlay();
    }

    /**
     * Exposes the TAG field so nested classes can log under the fragment's own tag.
     */
    public static String tagOf(RecordFragment2 fragment) {
        return fragment.TAG;
    }

    public static void callSwitchCameraRole(RecordFragment2 fragment, boolean isReversed) {
        fragment.switchCameraRole(isReversed);
    }

    /**
     * Dismisses the given dialog. The dialog must not be null, or the call throws a
     * NullPointerException.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static Activity visibleActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callShowPreviewOverlayMessage(RecordFragment2 fragment, String message) {
        fragment.showPreviewOverlayMessage(message);
    }

    /**
     * Delegates the conversion to dpToPx, so the rounding is whatever that method applies.
     */
    public static int callDpToPx(RecordFragment2 fragment, float dp) {
        return fragment.dpToPx(dp);
    }

    public static CameraXManager getCameraManager(RecordFragment2 fragment) {
        return fragment.cameraManager;
    }

    public static Activity localActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static String callGetVoiceRouteCode(RecordFragment2 fragment, String normalized) {
        return fragment.getVoiceRouteCode(normalized);
    }

    public static GradientDrawable callCreateRoundedDrawable(RecordFragment2 fragment, int color, float radius, int strokeColor, float strokeWidth) {
        return fragment.createRoundedDrawable(color, radius, strokeColor, strokeWidth);
    }

    /**
     * May return null, since cameraRoleDialog is marked Nullable.
     */
    public static RecordCameraRoleDialog getCameraRoleDialog(RecordFragment2 fragment) {
        return fragment.cameraRoleDialog;
    }

    public static Activity enclosingActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callHandleOfflineSpeechHighlight(RecordFragment2 fragment, String speechText, String senderId, long timestampMs, int seatIndex) {
        fragment.handleOfflineSpeechHighlight(speechText, senderId, timestampMs, seatIndex);
    }

    public static Activity containerActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Stores the dialog, null included, and returns it for use in an assignment expression.
     * Passing null clears the reference held by the fragment.
     */
    public static RecordCameraRoleDialog setCameraRoleDialog(RecordFragment2 fragment, RecordCameraRoleDialog dialog) {
        fragment.cameraRoleDialog = dialog;
        return dialog;
    }

    public static Activity previewActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callHandleVoiceCommand(RecordFragment2 fragment, String speech, String normalized, String voiceRoute, long duration, int seat) {
        fragment.handleVoiceCommand(speech, normalized, voiceRoute, duration, seat);
    }

    public static Activity recordActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity cameraActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity overlayActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callHandleFullCourtVoiceScore(RecordFragment2 fragment, String speech, String normalized, String voiceRoute, long duration, int seat) {
        fragment.handleFullCourtVoiceScore(speech, normalized, voiceRoute, duration, seat);
    }

    public static Activity contextActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity targetActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity sourceActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity callerActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity homeActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void callShowCameraRoleDialog(RecordFragment2 fragment) {
        fragment.showCameraRoleDialog();
    }
    public static final int STATE_IDLE = 0;
    public static final long ANIM_SHORT_DURATION_MS = 220L;
    public static final long BUTTON_HOLD_MS = 500L;
    public static final String VOLUME_MARKER_TRACE_TAG = "VolumeMarkerTrace";
    public boolean trimInProgress;
    public boolean trimFloating;
    public boolean trimStarted;
    public boolean pendingOpenDetail;
    public int angle;
    public float lastY;
    public long lastActionTime;
    public boolean cameraReleased;
    public String pendingVideoPath = "";

    /**
     * Hides the volume panel after a delay
     */
    public final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFragment2.this.animateVolumePanelHide(true);
        }
    };

    // Static accessors used by the callbacks and the handler.
    public static void accessRefreshRecordState(RecordFragment2 fragment) {
        fragment.refreshRecordState();
    }

    public static Activity getBleHostActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static TextView accessCreateMenuTextView(RecordFragment2 fragment, String text, boolean selected) {
        return fragment.createMenuTextView(text, selected);
    }

    public static Activity outerActivity1(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity2(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity getBleHostContextActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity3(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity4(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity5(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessApplyRecordingUiState(RecordFragment2 fragment, boolean enabled) {
        fragment.applyRecordingUiState(enabled);
    }

    public static Activity outerActivity6(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity7(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity8(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessHandleRecordBleClick(RecordFragment2 fragment, String mac, int key, long time) {
        fragment.handleRecordBleClick(mac, key, time);
    }

    public static Activity getActivityForPose(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity9(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * A non-empty message replaces pendingVideoPath. An empty or null message keeps the last one,
     * so the service keeps showing the previous text. Nothing runs once the activity is finishing
     * or destroyed.
     */
    private void showTrimProgress(String message) {
        Activity mActivity = this.mActivity;
        if (mActivity != null && !mActivity.isFinishing() && !this.mActivity.isDestroyed()) {
            if (!TextUtils.isEmpty(message)) {
                pendingVideoPath = message;
            }
            // The trim service is only updated while a trim is running or has started. When
            // nothing is pending, it falls back to the generic "trimming" string.
            if (trimInProgress || trimStarted) {
                startTrimService("cn.goodball.trim.UPDATE",
                        TextUtils.isEmpty(pendingVideoPath) ? getResources().getString(R.string.trimming) : pendingVideoPath);
            }
            // While trim progress is shown as a floating window, the in-fragment progress UI is
            // left untouched. hideTrimFloating clears this flag to bring it back.
            if (trimFloating) {
                return;
            }
            getRecordUiController().postTrimProgress(message);
        }
    }

    public static Activity outerActivity10(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessHandleRecordBleCommand(RecordFragment2 fragment, String mac, BleMarkerCommand command, long time) {
        fragment.handleRecordBleCommand(mac, command, time);
    }

    public static Activity outerActivity11(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity12(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    private void onDelayedTaskSignal(Void unused) {
        switchCamera();
    }

    public static boolean accessIsScoreboardEnabled(RecordFragment2 fragment) {
        return fragment.isScoreboardEnabled();
    }

    public static void accessOpenBleSettingPage(RecordFragment2 fragment, String mac) {
        fragment.openBleSettingPage(mac);
    }

    public static Activity outerActivity13(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static WifiDirectSubCameraController accessGetWifiSubCameraController(RecordFragment2 fragment) {
        return fragment.getSubCameraController();
    }

    private void onScanRefreshSignal(Void unused) {
        toggleRecordingState();
    }

    public static boolean accessIsVoiceMarkerEnabled(RecordFragment2 fragment) {
        return fragment.isVoiceMarkerEnabled();
    }

    public static Activity outerActivity14(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity15(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessPostRecordDelayed(RecordFragment2 fragment, long delayMs) {
        fragment.postRecordDelayed(delayMs);
    }

    public static Activity outerActivity16(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessHandleBleKeyEvent(RecordFragment2 fragment, String mac, int key, long time) {
        fragment.handleBleKeyEvent(mac, key, time);
    }

    public static Activity outerActivity17(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity18(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity19(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessHandleBleScoreEvent(RecordFragment2 fragment, String mac, String team, int key, long time) {
        fragment.handleBleScoreEvent(mac, team, key, time);
    }

    public static Activity outerActivity20(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessHandleRemoteCommand(RecordFragment2 fragment, String command) {
        fragment.handleRemoteCommand(command);
    }

    public static boolean accessIsAutoMarkerEnabled(RecordFragment2 fragment) {
        return fragment.isAutoMarkerEnabled();
    }

    public static JSONObject accessBuildStatusJson(RecordFragment2 fragment, boolean full) {
        return fragment.buildStatusJson(full);
    }

    public static Activity outerActivity21(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity22(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity23(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessApplyStatusJson(RecordFragment2 fragment, JSONObject object) {
        fragment.applyStatusJson(object);
    }

    public static Activity outerActivity24(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity25(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    /**
     * Rounds to the nearest pixel, so 16 dp at density 2.75 gives 44 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public static Runnable accessGetAutoHideRunnable(RecordFragment2 fragment) {
        return fragment.autoHideRunnable;
    }

    public static void accessRefreshVoiceStatus(RecordFragment2 fragment) {
        fragment.refreshVoiceStatus();
    }

    public static Activity outerActivity26(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessStartRecordFromPrepared(RecordFragment2 fragment, boolean prepared) {
        fragment.startRecordFromPrepared(prepared);
    }

    /**
     * Arguments go through setArguments, so the system restores them when it recreates the
     * fragment.
     */
    public static RecordFragment2 newInstance(Bundle args) {
        RecordFragment2 fragment = new RecordFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public static Activity outerActivity27(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessUpdateTipText(RecordFragment2 fragment, String text, boolean visible) {
        fragment.updateTipText(text, visible);
    }

    public static Activity outerActivity28(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessUpdateSubCameraUi(RecordFragment2 fragment) {
        fragment.updateSubCameraUi();
    }

    public static Activity outerActivity29(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity30(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static Activity outerActivity31(RecordFragment2 fragment) {
        return fragment.mActivity;
    }

    public static void accessApplyCaptureState(RecordFragment2 fragment, boolean enabled, boolean animate) {
        fragment.applyCaptureState(enabled, animate);
    }

    /**
     * Built on first call and kept for the fragment's lifetime. The host reads fragment fields on
     * every call, so it sees the current adapter, views and camera manager, not the values at
     * creation time.
     */
    @NonNull
    public final BleDeviceController getBleDeviceController() {
        if (bleDeviceController == null) {
            bleDeviceController = new BleDeviceController(handler, new BleDeviceController.Host() {
                @Override
                @Nullable
                public Activity getActivity() {
                    return RecordFragment2.hostActivity(RecordFragment2.this);
                }

                @Override
                @Nullable
                public LinearAdapter getBleAdapter() {
                    return RecordFragment2.this.bleAdapter;
                }

                @Override
                @Nullable
                public RecyclerView getBleRecyclerView() {
                    return RecordFragment2.this.rv_record;
                }

                @Override
                @Nullable
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this);
                }

                @Override
                @Nullable
                public Context getContext() {
                    // Prefers the attached activity as context. It falls back to the fragment's
                    // own context only when mActivity is null.
                    return RecordFragment2.getBleHostActivity(RecordFragment2.this) != null
                            ? RecordFragment2.getBleHostContextActivity(RecordFragment2.this)
                            : RecordFragment2.this.getContext();
                }

                @Override
                public void onRecordBleClick(@NonNull String mac, int key, long time) {
                    RecordFragment2.accessHandleRecordBleClick(RecordFragment2.this, mac, key, time);
                }

                @Override
                public void onRecordBleCommand(@NonNull String mac, @NonNull BleMarkerCommand command, long time) {
                    RecordFragment2.accessHandleRecordBleCommand(RecordFragment2.this, mac, command, time);
                }

                @Override
                public void openBleSetting(@NonNull String mac) {
                    RecordFragment2.accessOpenBleSettingPage(RecordFragment2.this, mac);
                }

                @Override
                public void setRightContainerVisible(boolean visible) {
                    // The container may be unbound when BLE callbacks arrive. GONE also frees its
                    // layout space, unlike INVISIBLE.
                    View llRightContainer = RecordFragment2.this.llRightContainer;
                    if (llRightContainer != null) {
                        llRightContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void speak(@NonNull String text) {
                    RecordFragment2.getScoreMarker(RecordFragment2.this).speakScoreText(text);
                }

                @Override
                public void updateBleConnectedUi(boolean connected) {
                    RecordFragment2.callUpdateBleConnectedUi(RecordFragment2.this, connected);
                }
            });
        }
        return bleDeviceController;
    }

    public final boolean hasConnectedBleDevice() {
        return getBleDeviceController().hasConnectedDevices();
    }

    /**
     * Toggles manual marker mode relative to its current value, so two quick calls cancel each
     * other out.
     */
    public final void onManualMarkerToggle(Void unused) {
        setManualMarkerMode(!isManualMarkerMode());
    }

    /**
     * Stamps the click with wall-clock time, the same time base that callers of
     * handleRecordBleClick pass in.
     */
    public final void handleRecordBleClickNow(String mac, int key) {
        handleRecordBleClick(mac, key, System.currentTimeMillis());
    }

    /**
     * Negative delays are clamped to 0. The post is dropped entirely when the activity is absent,
     * finishing or destroyed, so no delayed record step outlives the screen.
     */
    public final void postRecordDelayed(long delayMs) {
        Activity mActivity = this.mActivity;
        if (mActivity != null && !mActivity.isFinishing() && !this.mActivity.isDestroyed()) {
            handler.postDelayed(this::onRecordDelayElapsed, Math.max(0L, delayMs));
        }
    }

    /**
     * The animator is created once, bound to the ImageView present on the first call. If the view
     * is rebound later, the old animator still targets the old view.
     */
    public final void startScanAnimation() {
        ImageView ivBleScanRefresh = this.ivBleScanRefresh;
        if (ivBleScanRefresh == null) {
            return;
        }
        if (panelAnimator == null) {
            panelAnimator = ObjectAnimator.ofFloat(ivBleScanRefresh, View.ROTATION, new float[]{0.0F, 360.0F});
            panelAnimator.setDuration(850L);
            panelAnimator.setInterpolator(new LinearInterpolator());
            // The icon spins one full turn every 850 ms until the
            // animator is stopped elsewhere.
            panelAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // Guards against restarting a running animation, which would snap the rotation back to 0.
        if (!panelAnimator.isStarted()) {
            panelAnimator.start();
        }
    }

    /**
     * A maxVolume of zero or below shows 0% instead of dividing by zero. For example, volume 7 of
     * 15 gives 46.67, which rounds to 47%.
     */
    public final void updateVolumePercent(int volume, int maxVolume) {
        // The label may not be bound yet, or may already be unbound. In that case the update is
        // skipped.
        if (tvRecordVolumeValue == null) {
            return;
        }
        int percent = maxVolume <= 0 ? 0 : Math.round((volume * 100.0f) / maxVolume);
        tvRecordVolumeValue.setText(percent + "%");
    }

    /**
     * Unlike the host getters, the ViewRefs capture the bound views once, when the controller is
     * first built. Views bound later are not picked up, so the first request should come after
     * view binding.
     */
    @NonNull
    public final PreviewOverlayController getPreviewOverlayController() {
        if (previewOverlayController == null) {
            PreviewOverlayController.Host host = new PreviewOverlayController.Host() {
                @Override
                public int getAngle() {
                    return RecordFragment2.this.angle;
                }

                @Override
                @Nullable
                public LinearAdapter getBleAdapter() {
                    return RecordFragment2.this.bleAdapter;
                }

                @Override
                @Nullable
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this);
                }

                @Override
                public int getCompletedRallyCount() {
                    // Rally clips are counted only for volleyball; every other sport reports 0.
                    return SportSceneUtil.isVolleyball(RecordFragment2.getSportType(RecordFragment2.this))
                            ? RecordFragment2.getServeRallyClipController(RecordFragment2.this).getClipCount() : 0;
                }

                @Override
                @Nullable
                public Context getContext() {
                    // Same context rule as the BLE host: the activity when attached, otherwise the
                    // fragment's context.
                    return RecordFragment2.hostActivity(RecordFragment2.this) != null
                            ? RecordFragment2.hostActivity(RecordFragment2.this)
                            : RecordFragment2.this.getContext();
                }

                @Override
                public int getScoreForTeam(String teamName) {
                    return RecordFragment2.getScoreMarker(RecordFragment2.this).getTeamScore(teamName);
                }

                @Override
                public boolean isManualMarkerModeEnabled() {
                    return RecordFragment2.this.isManualMarkerModeEnabled();
                }

                @Override
                public boolean isVoiceTeamScoreboardActive() {
                    // The score marker field can still be null here. In that case the voice team
                    // scoreboard counts as inactive.
                    return RecordFragment2.scoreMarkerControllerOf(RecordFragment2.this) != null
                            && RecordFragment2.scoreMarkerControllerOf(RecordFragment2.this).getVoiceTeamsMode();
                }

                @Override
                @NonNull
                public String resolveTeamDisplayName(@NonNull String rawName) {
                    return RecordFragment2.this.resolveTeamDisplayName(rawName);
                }

                @Override
                public String resolveVoiceScoreTarget(String target) {
                    return RecordFragment2.getScoreMarker(RecordFragment2.this).resolveSharedTeamName(target);
                }
            };
            PreviewOverlayController.ViewRefs viewRefs = new PreviewOverlayController.ViewRefs(ivPreviewWatermark,
                    tvPreviewSubtitle,
                    llPreviewRecordInfo,
                    tvPreviewRecordTimer,
                    tvPreviewRecordSize,
                    tvPreviewRecordStorage,
                    tvVoiceRecognitionStatus,
                    basketballShotOverlayView,
                    bleScoreboardOverlayView,
                    bleScorePulseOverlayView,
                    rv_record,
                    rl_root,
                    llRecordTopControls,
                    iv_record_back,
                    iv_preview);
            previewOverlayController = new PreviewOverlayController(handler, host, viewRefs);
        }
        return previewOverlayController;
    }

    /**
     * Falls back to the fragment context when mActivity is null, e.g. before attach.
     */
    public final boolean isClassicWearableConnected() {
        Context mActivity = this.mActivity;
        return ClassicWearableDeviceUtil.isConnected(mActivity == null ? getContext() : mActivity);
    }

    public final void onRecordSettingsClick(Void unused) {
        showRecordSettings();
    }

    public void dispatchBleDeviceEvent(BleDevice device, int key, long time) {
        getBleDeviceController().postSingleDevice(device, key, time);
    }

    /**
     * Restores the screen after returning from the recorded-video detail page. All pending flags
     * and the path are cleared first, and resetRecordState runs before the bitmap and entity are
     * dropped.
     */
    public final void restoreAfterDetailReturn() {
        android.util.Log.i(
                "RecordFragment2",
                "restore after recorded detail return: state=" + (cameraManager == null ? -1 : cameraManager.getRecordingState())
                        + ", released=" + (cameraManager != null && cameraManager.released)
                        + ", trimInProgress=" + trimInProgress
                        + ", pendingOpenDetail=" + pendingOpenDetail
                        + ", hasEntity=" + (returnEntity != null)
                        + ", hasBitmap=" + (previewBitmap != null));
        isPendingPreviewStart = false;
        previewRestoreAttempts = 0;
        pendingOpenDetail = false;
        currentFilePath = null;
        stopPending = false;
        resetRecordState();
        previewBitmap = null;
        returnEntity = null;
        View coverView = this.coverView;
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        // With no camera manager, the logged and checked state is -1. A missing manager, one that
        // is shutting down, or recording state 3 all force a fresh manager before the view is
        // reset.
        int recordingState = cameraManager != null ? cameraManager.getRecordingState() : -1;
        if (cameraManager == null || cameraManager.released || recordingState == 3) {
            recreateCameraManager("return_from_recorded_detail");
        }
        // The view is reset before any record work is queued. A start attempt then runs after 80
        // ms and a retry check after 600 ms. Both go through the same handler, so they run in that
        // order.
        resetView();
        postRecordDelayed(80L);
        handler.postDelayed(this::restoreAfterDetailRetry, 600L);
    }

    /**
     * Widens the shot window from the default 60 to 64 seconds for this sequence.
     */
    public void startRecordSequence() {
        shotWindowSeconds = 64;
        // The start sound is delayed by 500 ms, while recordStartRunnable is posted right away.
        // The record start is therefore queued well before the sound plays.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioPlayer.play(RecordFragment2.getActivityForPose(RecordFragment2.this), "start.mp3");
            }
        }, 500L);
        handler.post(recordStartRunnable);
    }

    /**
     * Built once on first request. Its host forwards finish, detail-opening and prepared-start
     * calls back to this fragment through the static accessors.
     */
    @NonNull
    public final RecordClipController getRecordClipController() {
        if (clipController == null) {
            clipController = new RecordClipController(new RecordClipController.Host() {
                @Override
                public void finishRecord() {
                    RecordFragment2.this.finishRecord();
                }

                @Override
                @Nullable
                public Activity getActivity() {
                    return RecordFragment2.hostActivity(RecordFragment2.this);
                }

                @Override
                @Nullable
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this);
                }

                @Override
                @Nullable
                public Context getContext() {
                    // Unlike the other hosts, this one always uses the fragment's own context and
                    // never the activity.
                    return RecordFragment2.this.getContext();
                }

                @Override
                @NonNull
                public IRecordListener getRecordListener() {
                    return RecordFragment2.getRecordListener(RecordFragment2.this);
                }

                @Override
                public void openRecordedVideoDetail(@NonNull String path) {
                    RecordFragment2.callOpenRecordedVideoDetail(RecordFragment2.this, path);
                }

                @Override
                public void startRecordFromPrepared(boolean prepared) {
                    RecordFragment2.accessStartRecordFromPrepared(RecordFragment2.this, prepared);
                }
            });
        }
        return clipController;
    }

    public final boolean hasMarkers() {
        return getMarkerCount() > 0;
    }

    public final void onBackClick(Void unused) {
        handleBackAction();
    }

    /**
     * The orientation layout is applied before the controls are refreshed, so the controls measure
     * against the new layout.
     */
    public void refreshLayout() {
        applyOrientationLayout();
        getRecordUiController().initLayout();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustPortraitLayout();
        }
        getRecordUiController().layoutTopBar();
        updateScoreboardLayout();
        // Every layout refresh collapses the panel and hides the settings panel, so neither
        // survives a rotation open. Volume controls are raised before the settings panel is
        // hidden.
        setPanelExpanded(false);
        bringVolumeControlsToFront();
        setSettingsPanelVisible(false);
    }

    /**
     * Acts only when a trim is running and its progress is floating. The flag is cleared before
     * the HIDE_FLOATING intent is sent, so later showTrimProgress calls drive the in-fragment UI
     * again.
     */
    public final void hideTrimFloating() {
        if (trimInProgress && trimFloating) {
            trimFloating = false;
            String text;
            // The same fallback as showTrimProgress: the last non-empty message if there is one,
            // otherwise the generic "trimming" text.
            if (TextUtils.isEmpty(pendingVideoPath)) {
                text = getResources().getString(R.string.trimming);
            } else {
                text = pendingVideoPath;
            }
            startTrimService("cn.goodball.trim.HIDE_FLOATING", text);
            getRecordUiController().showTrimProgress(text);
        }
    }

    public final void startPoseDetection() {
        getSportPoseController().startPoseDetection();
    }

    /**
     * Built once on first request. Permission results are routed back through this host.
     */
    @NonNull
    public final RecordPermissionController getRecordPermissionController() {
        if (permissionController == null) {
            permissionController = new RecordPermissionController(new RecordPermissionController.Host() {
                @Override
                @Nullable
                public Activity getActivity() {
                    return RecordFragment2.hostActivity(RecordFragment2.this);
                }

                @Override
                public void onRecordPermissionsReady() {
                    // If no camera manager exists yet, readiness is ignored. The
                    // permission-pending flag is then left unchanged and the camera is not opened.
                    if (RecordFragment2.getCameraManager(RecordFragment2.this) != null) {
                        // The pending flag is cleared before the camera opens. The ready hook runs
                        // last, after openCamera has been called.
                        RecordFragment2.this.isPendingPreviewStart = false;
                        RecordFragment2.getCameraManager(RecordFragment2.this).restartCamera();
                        RecordFragment2.accessOnPermissionsReady(RecordFragment2.this);
                    }
                }

                @Override
                public void setRecordButtonClickable(boolean clickable) {
                    RecordButton btn_record = RecordFragment2.this.btn_record;
                    // The button may be unbound when a permission result arrives late.
                    if (btn_record != null) {
                        btn_record.setClickable(clickable);
                    }
                }

                @Override
                public void showWarning(@NonNull String message) {
                    RecordFragment2.this.showSnackWarningMessage(message);
                }
            });
        }
        return permissionController;
    }

    public final boolean isClipRecording() {
        return getRecordClipController().hasClips();
    }

    public final void onBleScanClick(Void unused) {
        handleBleScanAction();
    }
    public static final long ANIM_LONG_DURATION_MS = 2200L;
    public static final float WEAK_SIGNAL_THRESHOLD = -98f;
    /**
     * Mutable and static, so the limit of 600 is shared by every instance of this fragment.
     */
    public static int recordDurationLimit = 10 * 60;
    public boolean recordInterrupted = false;
    public boolean recordStartInProgress;
    public boolean isFirstLoad = true;

    public final void switchSportScene(@NonNull String sportScene) {
        // The scene cannot change during a recording. Pose tracking and rally clips are reset
        // before sportType changes, and the new scene is persisted before the camera and menus are
        // refreshed.
        if (isRecording()) {
            ToastCompat.INSTANCE.show("录像中不能切换场景");
            return;
        }
        stopPoseDetection();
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
                    return RecordFragment2.this.isBasketballAiEnabled();
                }

                @Override
                public boolean isRecording() {
                    return cameraManager != null && cameraManager.isRecordingActive();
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
        if (bleAdapter == null || bleAdapter.list == null || bleAdapter.list.isEmpty()) {
            return false;
        }
        for (MyBleDevice mine : bleAdapter.list.values()) {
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
        if (basketballCourtCalibrationOverlayView == null || !basketballCourtCalibrationOverlayView.isShowing()) {
            return;
        }
        basketballCourtCalibrationOverlayView.dismiss();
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
        if (cameraManager == null || !cameraManager.isRecordingActive() || cameraManager.elapsedBase <= 0L) return false;
        updateTimeAndScore(System.currentTimeMillis()); return true;
    }

    /**
     * Stroke width is rounded and clamped at zero: 1.4f gives 1 and -2f gives 0.
     */
    @NonNull public final GradientDrawable buildRoundedDrawable(int fillColor, float cornerRadius, int borderColor, float borderWidth) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(fillColor); drawable.setCornerRadius(cornerRadius); drawable.setStroke(Math.max(0, Math.round(borderWidth)), borderColor); return drawable; }

    public final void startPreviewOverlay() { getPreviewOverlayController().start(); }

    public final boolean checkStorageBeforeRecord() {
        if (!getRecordPermissionController().hasEnoughStorage()) {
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
        // Returning here leaves autoStopPending and recordingInterrupted unset. A later call will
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
        recordingInterrupted = true;
        Log.i("RecordFragment2", "record interrupted, marker data saved: " + reason);
    }

    public final void startPoseDetectionNow() { getSportPoseController().startPoseDetection(); }

    @NonNull public final ScoreMarkerController getScoreMarkerController() { if (scoreMarkerController == null) scoreMarkerController = new ScoreMarkerController(handler, new ScoreMarkerController.Host() {
        @Override
        public boolean isVoiceOpen() {
            return RecordFragment2.this.voiceOpen;
        }

        @Override
        public boolean hasConnectedBleDevices() {
            return RecordFragment2.this.hasConnectedBleDevices();
        }

        @Override
        public boolean isVoiceOnlyScoreboardMode() {
            return RecordFragment2.this.isVoiceOnlyScoreboardMode();
        }

        @Override
        public boolean shouldSpeakTwoTeamScore() {
            // Two-team scores are spoken only on role 0 while the WiFi Direct host controller
            // exists, is connected and is in cross-field mode.
            return RecordTimeHelper.getCameraRole(mActivity) == 0L
                    && RecordFragment2.getWifiDirectHost(RecordFragment2.this) != null
                    && RecordFragment2.getWifiDirectHost(RecordFragment2.this).isConnected()
                    && RecordFragment2.getWifiDirectHost(RecordFragment2.this).isCrossFieldMode();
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
            return RecordFragment2.this.resolveFullCourtScoreTeam(scoreMode);
        }

        @Override
        public boolean shouldRecordVoiceTeamLocally(@NonNull String team) {
            return FullCourtVoiceControlPolicy.usesLocal(
                    FullCourtVoiceControlPolicy.routeFor(RecordFragment2.accessFullCourtVoiceState(RecordFragment2.this), team));
        }

        @Override
        @NonNull
        public String resolveTeamDisplayName(@NonNull String team) {
            return RecordFragment2.this.resolveTeamDisplayName(team);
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
            RecordFragment2.this.syncPreviewOverlay();
        }

        @Override
        public void updateBleConnectedUi(boolean resetAdapter) {
            RecordFragment2.callUpdateBleConnectedUi(RecordFragment2.this, resetAdapter);
        }

        @Override
        public void onMarkerRecorded(@NonNull String data, @NonNull String duration, long recordMode, int toastType) {
            RecordFragment2.this.onMarkerRecorded(data, duration, recordMode, toastType);
        }

        @Override
        public void onVoiceTeamScoreRecorded(@NonNull String data, @NonNull String team, @NonNull String scoreMode, long recordMode, int toastType) {
            RecordFragment2.this.onVoiceTeamScoreRecorded(data, team, scoreMode, recordMode, toastType);
        }

        @Override
        public void onVoiceTeamMarkerRecorded(@NonNull String data, @NonNull String note, @NonNull String team, long recordMode, int toastType) {
            RecordFragment2.this.onVoiceTeamMarkerRecorded(data, note, team, recordMode, toastType);
        }

        @Override
        public void showBleScorePulse(@NonNull String scoreMode) {
            RecordFragment2.this.showBleScorePulse(scoreMode);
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
            wifiDirectSubCameraController.announceSubCamera();
        }
    }

    public final void startRecording(boolean resumeSession) {
        if (cameraManager != null && cameraManager.isRecordingActive()) {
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
        boolean hasResumeSession = session != null || (cameraManager != null && cameraManager.hasPendingSegmentedSession());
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
        if (isBasketballModelMissing()) getBasketballShotController().onRecordPrepare(resume); else if (basketballShotController != null) basketballShotController.stop();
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
            return RecordFragment2.this.shouldDockRecordButtonRight();
        }

        @Override
        public void startRecordFromPrepared(boolean resumeSession) {
            RecordFragment2.accessStartRecordFromPrepared(RecordFragment2.this, resumeSession);
        }

        @Override
        public void handleRecordClick() {
            RecordFragment2.this.handleRecordClick();
        }

        @Override
        public void animateRecordButtonForState(boolean prepared, boolean reset) {
            RecordFragment2.this.animateRecordButtonForState(prepared, reset);
        }
    }, new SportPoseController.ViewRefs(llPoseGameStatus, vPoseGameStatusDot, tvPoseGameStatus, poseSkeletonOverlayView, rlJumpRopeOverlay, tvJumpRopeStatus, tvJumpRopeCount, tvJumpRopeTimer, tvJumpRopeCountdown)); return sportPoseController; }

    public void hideRecordPanels() { getRecordUiController().hideControls(); }

    public final void onExitConfirmed(DialogInterface dialogInterface, int which) {
        saveAndExit();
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
            basketballShotController.stop();
        }
    }
    public static final String AI_WARNING_NO_REMIND_KEY = "sp_high_resolution_ai_warning_no_remind";
    public boolean initialized;
    public boolean viewCreated;
    public long lastClickTime;
    public boolean firstResume = true;
    public boolean paused = false;
    public TextView infoTextView;
    public boolean cameraStartRejected;
    public boolean resumeAllowed;
    public boolean stopRequested;
    public int basketballOrientation;

    @NonNull
    public final WifiDirectSubCameraController getSubCameraController() {
        if (wifiDirectSubCameraController == null) {
            wifiDirectSubCameraController = new WifiDirectSubCameraController(
                    handler,
                    new WifiDirectSubCameraController.Host() {
                        @Nullable
                        @Override
                        public Activity getActivity() {
                            return RecordFragment2.hostActivity(RecordFragment2.this);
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
                            RecordFragment2.this.stopSubCameraSegment();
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
                                ToastCompat.INSTANCE.show("副机位已连接主机位");
                                RecordFragment2.this.updateMultiCameraStatus(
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
                            RecordFragment2.this.updateMultiCameraStatus( status, active);
                        }

                        @Override
                        public void applyHostScoreboardState(@Nullable JSONObject json) {
                            RecordFragment2.this.applyScoreboardUpdate(json);
                        }

                        @Override
                        public void requestWifiP2pPermissions(@NonNull String[] permissions, int requestCode) {
                            RecordFragment2.this.requestPermissions(permissions, requestCode);
                        }

                        @Nullable
                        @Override
                        public JSONObject getLocalScoreboardState() {
                            return RecordFragment2.accessBuildStatusJson(RecordFragment2.this, false);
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
                    RecordFragment2.this.updateVolumePercent(progress,
                            seekBar == null ? 0 : seekBar.getMax());
                    // Changes made in code update the level display but never write the system
                    // volume. Only a drag by the user reaches setStreamVolume, so syncing the bar
                    // from the system volume cannot echo back.
                    if (!fromUser) {
                        return;
                    }
                    AudioManager audioManager = RecordFragment2.audioManagerOf(RecordFragment2.this);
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
                            .removeCallbacks(RecordFragment2.accessGetAutoHideRunnable(RecordFragment2.this));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    RecordFragment2.resetRecordState(RecordFragment2.this);
                }
            });
        }
    }

    public void showSettingsPopup() {
        String tip = getString(R.string.record_setting);
        isSettingsShown = isRecordFeatureEnabled();
        bleScanning = BleDeviceManager.getInstance().isScanActive();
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
            updateMultiCameraStatus("主机位：全场事件未发送，副机位数据通道未连接", false);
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
            updateMultiCameraStatus(sent
                    ? (isSubWindow ? "主机位：客队比分已同步，等待副机位片段" : "主机位：主队比分已同步，副机位继续录像")
                    : "主机位：全场事件发送失败，数据通道未连接", sent);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Full-court marker sent=" + sent + ", group=" + role + ", name=" + markerType + ", requestClip=" + isSubWindow);
        } catch (Exception exception) {
            updateMultiCameraStatus("主机位：全场事件发送失败 " + exception.getMessage(), false);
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
        cameraManager.clearSubtitleCues();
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
    public void onFinishTrim(String videoPath) {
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
                    RecordFragment2.getCameraManager(RecordFragment2.this).rebindIfIdle();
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
                                        long role) {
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
        button.setBackground(createRoundedDrawable(
                selected ? Color.parseColor("#FF7A1A") : Color.TRANSPARENT,
                dpToPx(14),
                Color.parseColor("#FFFF7A1A"),
                dpToPx(1.2f)
        ));
        button.setOnClickListener(v -> onStandPositionSelected(role, position, stand, dialog, v));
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
        getRecordUiController().showTrimProgress(pendingVideoPath);
        stopAndReleaseCamera("user_exit", this::finishWithCanceled);
    }

    public void initRecycleView() {
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv_record.setLayoutManager(layoutManager);
        bleAdapter = new LinearAdapter(mActivity);
        rv_record.setAdapter(bleAdapter);
        // The BLE list starts hidden even though its adapter is set here.
        rv_record.setVisibility(View.GONE);
        android.util.Log.i("BlePanelTrace", "fragment initRecycleView adapter=" + describeBleDevices() + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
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
            cameraManager.setShotChartState(false, false);
            return;
        }
        Context context = mActivity != null ? mActivity : getContext();
        boolean voiceOn = context != null && SharePreferenceUtils.getBoolean(context, "sp_voice_recognition_open", false);
        boolean modelMissing = isBasketballModelMissing();
        boolean sceneOn = voiceOn && isVoiceScoreScene();
        // AI recognition must be on, and in addition either the basketball model is missing or
        // voice recognition is on in a voice-score scene. With no context, voiceOn is false.
        boolean enabled = RecordFeatureFlags.isBasketballAiEnabled(context) && (modelMissing || sceneOn);
        cameraManager.setShotChartState(enabled, enabled);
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
            updateMultiCameraStatus("主机位：本机已打点，副机位数据通道未连接", false);
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Skip marker trigger: recording=" + (cameraManager != null && cameraManager.isRecordingActive()) + ", socket=" + connected);
            return;
        }
        try {
            // A clip is requested from the sub camera only outside cross-field mode. In
            // cross-field mode the marker carries only the scoreboard, and the sub camera keeps
            // recording.
            boolean requestClip = !wifiDirectHostController.isCrossFieldMode();
            // This status is set before sending, then replaced by the result below.
            updateMultiCameraStatus(requestClip ? "主机位：发送打点到副机位" : "主机位：异场串烧打点，正在同步比分", true);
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
            updateMultiCameraStatus(sent
                    ? (requestClip ? "主机位：打点已发送，等待副机位片段" : "主机位：异场串烧比分已同步，副机位继续录像")
                    : "主机位：打点发送失败，数据通道未连接", sent);
        } catch (Exception exception) {
            updateMultiCameraStatus("主机位：打点发送失败 " + exception.getMessage(), false);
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
        stopPoseDetection();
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
        if (RecordTimeHelper.getInstance().getEventCount() > 0) {
            if (RecordTimeHelper.toBasketballMode(elapsedTime) == 1L) {
                RecordTimeHelper.getInstance().flushToStore(cameraManager.elapsedBase);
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
        cameraManager.clearSubtitleCues();
        btn_record.reset();
        getRecordUiController().showTrimProgress(pendingVideoPath);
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
            ToastCompat.INSTANCE.show("检测到" + getShotCount() + "个进球，正在生成预剪辑片段");
        } else if (isSportPoseActive()) {
            ToastCompat.INSTANCE.show("检测到" + getSportPoseMode() + "个回合，正在生成预剪辑片段");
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
            updateMultiCameraStatus("主机位：无法确认副机位串烧打点，数据通道未连接", false);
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
            updateMultiCameraStatus(sent ? "主机位：副机位串烧片段剪辑中" : "主机位：副机位串烧打点确认失败", sent);
        } catch (Exception exception) {
            com.tencent.mm.opensdk.utils.Log.i("MultiCameraStatus", "Confirm montage marker failed: " + exception.getMessage());
            updateMultiCameraStatus("主机位：副机位串烧打点确认失败", false);
        }
    }

    public final void stopRecordFlow() {
        stopOfflineSpeechHighlights("record_stop");
    }

    public boolean finishPending;
    public boolean stopInProgress;
    public boolean suppressSaveDialog;
    public boolean interruptedByLifecycle;
    public static final String LOCAL_KWS_TRACE_TAG = "LocalKwsTrace";
    public static final float LOW_SIGNAL_THRESHOLD = -98.0F;
    public int defaultCourtRole = 2;

    public int sportSubscribeFailCount;
    public int shotPeriodSeconds = 60;

    public boolean settingsDrawerOpen;
    public boolean pendingUiRefresh;
    public int selectedIndex;

    public boolean trimServiceRunning;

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
        getSportPoseController().handleRecordStateChanged(shouldDockRecordButtonRight());
    }

    public final boolean isRecordFeatureEnabled() {
        Context context = mActivity;
        // Falls back to getContext() when mActivity is null.
        return RecordFeatureFlags.isBasketballAiEnabled(context == null ? getContext() : context);
    }

    public final void pauseVoiceRecognitionForPreview() {
        getVoiceRecognitionController().stopRecognition();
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
                    wifiDirectSubCameraController.sendMarkerPayload(envelope);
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
                builder.append(cameraManager == null ? -1 : cameraManager.getRecordingState()).toString());
        getVoiceRecognitionController().stopRecognition();
    }

    public final void updateRecordUi(boolean bleConnected, boolean interrupted) {
        getRecordUiController().resetRecordButton(bleConnected, interrupted);
    }

    public final void releaseMonitors() {
        RecordThermalMonitor thermalMonitor = this.thermalMonitor;
        if (thermalMonitor != null) {
            thermalMonitor.onStop();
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
            if (overlayView != null && overlayView.isShowing()) {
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
                cameraManager.release();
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
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only role 1 gets scene options; other roles see just the description text.
        if (cameraRole != 1L) {
            return;
        }
        if (!SportSceneUtil.supportsHalfCourt(sportType)) {
            selectedScene[0] = 0L;
            return;
        }
        addCameraRoleOption(layout, SportSceneUtil.halfCourtLabel(sportType),
                "\u540c\u4e00\u5757\u573a\u5730\u7684\u526f\u673a\u4f4d\uff0c\u540e\u7eed\u63a5\u6536\u4e3b\u673a\u4f4d\u6253\u70b9\u5e76\u56de\u4f20\u540c\u7ec4\u7247\u6bb5\u3002",
                0L, selectedScene);
        addCameraRoleOption(layout, SportSceneUtil.fullCourtLabel(sportType),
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
            controller.stop();
        }
    }

    public final boolean appendBleDeviceScore(@NonNull JSONArray array, @NonNull MyBleDevice device, @Nullable String slot) {
        return appendScoreEntry(array, device.getMac(), getBleDeviceDisplayName(device), device.count, device.totalCount,
                device.okCount, device.setWins, slot);
    }

    public final void recordPoseLabelAt(long timestamp) {
        if (isPoseLabelingActive()) {
            getSportPoseController().tryRecordRallyClip(timestamp);
        }
    }

    public final boolean isShotTrackingAvailable() {
        return isRecordFeatureEnabled() && SportSceneUtil.isShotRecognitionEnabled(mActivity);
    }

    public final void hideSettingsPopup(int position, View view) {
        settingsPopWindow.hide();
    }

    public final void updateTimeAndScore(long timestamp) {
        recordPoseLabelAt(timestamp);
        getScoreMarkerController().recordVolumeHardwareScore(timestamp);
    }

    public final void applySportSceneFlag(boolean enabled) {
        RecordFeatureFlags.setSportSceneEnabled(mActivity, enabled);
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
            String entryId = MultiCameraScoreboardPolicy.resolveRoleId(sourceId, slot);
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
        RecordTimeHelper.getInstance().flushToStore(cameraManager.recordStartTimeMs);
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
        showHighResolutionWarningIfNeeded();
        retryHighResolutionWarning();
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.restartPreview();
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
        if (!cameraManager.isRecordingActive()) {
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
        saveInterruptedRecordMarkers(markStopReason);
        notifyActivityStateChanged(false);
        this.cameraManager.clearSubtitleCues();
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
            basketballShotController.refreshShotChartSetting(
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
            if (this.cameraManager.released) {
                recreateCameraIfNeeded("restorePreviewIfNeeded");
            }
            // The field is read again because recreateCameraIfNeeded may have replaced the
            // manager.
            CameraXManager cameraManager = this.cameraManager;
            if (cameraManager != null) {
                cameraManager.restartPreview();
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
        if (cameraManager != null && !cameraManager.released) {
            cameraManager.release();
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
        cameraManager.stopActiveRecording();
        WifiDirectSubCameraController controller = wifiDirectSubCameraController;
        if (controller != null) {
            controller.requestStop();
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
            basketballShotController.refreshShotChartSetting("record_menu_switch");
        }
    }

    /**
     * Unlike finishRecord, this does not reset screen state, send the handler message or release
     * the camera.
     */
    public final void finishTrimKeepCamera() {
        finishPending = false;
        RecordTimeHelper.getInstance().flushToStore(cameraManager.recordStartTimeMs);
        markFinishStage("finish_trim_without_releasing_camera");
        AudioPlayer.stop();
    }

    public final boolean isPoseEnabled() {
        return getSportPoseController().isPoseEnabled();
    }

    public final void restoreAfterDetailRetry() {
        Activity activity = this.mActivity;
        if (activity != null && !activity.isFinishing() && !this.mActivity.isDestroyed() && cameraManager != null) {
            resetRecordControls();
            int recordState = cameraManager.getRecordingState();
            // The preview is restored only for record state -1. Other states only get their
            // controls reset.
            if (recordState == -1) {
                cameraManager.restartPreview();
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
                basketballShotController.stop();
                this.basketballShotController.hideOverlay();
            }
        }
        RecordCameraRoleDialog dialog = this.cameraRoleDialog;
        if (dialog != null) {
            RecordCameraRoleDialog.requestRefresh(dialog);
        }
        refreshRecordMenu();
        if (!enabled) {
            updateShotDetection(false);
        }
        notifyActivityStateChanged(isFullscreenMode());
        CameraXManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.restartPreview();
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
        // The other colors are #AARRGGBB, so "#142A3342" is mostly
        // transparent.
        view.setTextColor(selected ? Color.WHITE : Color.parseColor("#D3DCE8"));
        view.setBackground(createRoundedDrawable(Color.parseColor(selected ? "#FFFF8A00" : "#142A3342"), dpToPx(12.0F),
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
            AbstractMap deviceMap = bleAdapter.list;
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
                    basketballShotController.stop();
                }
                return;
            }
            updateShotDetection(false);
        }
    }
    public static final long RETRY_DELAY_MS = 3000L;
    public boolean multiCameraEnabled;
    public boolean shotChartEnabled;

    public int rotationDegrees;

    public boolean classicWearableConnected;
    public boolean trimDone;
    public boolean previewBusy;
    public boolean recordSwitching;
    public boolean onTimer;
    public boolean vipMember = false;
    public boolean bluetoothReceiverRegistered;
    public int recordMode;
    public String trimStatusText = "";

    public void refreshBleList() {
        android.util.Log.i("BlePanelTrace",
                "fragment refreshBleList start adapter=" + describeBleDevices()
                        + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        getBleDeviceController().refreshList();
        updateBleScanCapsule(BleDeviceManager.getInstance().isScanActive());
        getVoiceRecognitionController().onBleScoreDevicesChanged();

        syncScoreboardToPeers(true);
    }

    /**
     * Normalized positions -2, -1, 1 and 2 get their own labels. Any other value, including 0,
     * falls back to the last label.
     */
    @NonNull
    public final String getCourtPositionLabel(int position) {
        int normalizedPosition = BasketballCourtCalibration.normalizePosition(position);
        if (normalizedPosition == -2) {
            return "左底角";
        }
        if (normalizedPosition == -1) {
            return "左45°";
        }
        if (normalizedPosition == 1) {
            return "右45°";
        }
        if (normalizedPosition == 2) {
            return "右底角";
        }
        return "垂直";
    }

    public final void applyPanelBackground(@NonNull LinearLayout panel, boolean highlighted) {
        // Colours are #AARRGGBB. Highlighted uses fill alpha 0x2E (46/255, about 18%) and stroke
        // alpha 0xC8 (about 78%). Normal uses 0x14 (about 8%) and 0x24 (about 14%).
        int fillColor = Color.parseColor(highlighted ? "#2EFF8A00" : "#142A303C");
        int strokeColor = Color.parseColor(highlighted ? "#C8FF8A00" : "#24FFFFFF");
        panel.setBackground(createRoundedDrawable(
                fillColor,
                dpToPx(16.0F),
                strokeColor,
                dpToPx(1.0F)));
    }

    @Override
    public void onStartTrim() {
        // A finishing or destroyed activity cannot start the service or read resources, so the
        // call is ignored.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        // 视频处理状态
        convertingVideo = true;
        stopPending = true;
        trimDone = false;

        trimStatusText = getResources().getString(com.ellevan.abcplus.R.string.trimming);
        startTrimService("cn.goodball.trim.START",
                trimStatusText);
        getRecordUiController().showTrimProgress(trimStatusText);
    }

    /**
     * Shows the legacy BLE list in place of the right container, or hides it. Everything returns
     * early when the list view is not bound.
     */
    public final void applyBleDevicePanelLayout(boolean showPanel) {
        if (rv_record == null) {
            android.util.Log.i("BlePanelTrace",
                    "fragment applyBleDevicePanelLayout skipped null_rv, hasBleDevices="
                            + showPanel + ", adapter=" + describeBleDevices());
            return;
        }

        // The panel needs both the caller's request and a ready sport scene.
        boolean panelVisible = showPanel && isSportSceneReady();

        if (llRightContainer != null) {
            // The right container and the list are mutually exclusive: the container hides exactly
            // when the list shows.
            llRightContainer.setVisibility(panelVisible ? View.GONE : View.VISIBLE);
        }

        if (!panelVisible) {
            rv_record.setVisibility(View.GONE);
            android.util.Log.i("BlePanelTrace",
                    "fragment legacy_ble_panel visible=false, reason="
                            + getBleStatusReason(showPanel)
                            + ", connected=" + getBleConnectedCount()
                            + ", adapter=" + getSegmentCount()
                            + ", adapterDetail=" + describeBleDevices()
                            + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices()
                            + ", style=" + getScoreboardStyle()
                            + ", activeStyle=" + BleScoreboardRenderer.getActiveStyle()
                            + ", hasScoreboardStyle=" + shouldShowScoreboard()
                            + ", manualMarker=" + isManualMarkerEnabled()
                            + ", landscape=" + isQuarterTurnRotation(rotationDegrees));
            return;
        }

        boolean landscape = isQuarterTurnRotation(rotationDegrees);
        // Past the early return showPanel is always true, so orientation follows landscape alone.
        // The list runs horizontally in landscape and vertically otherwise.
        int legacyBleOrientation = (landscape && showPanel)
                ? LinearLayoutManager.HORIZONTAL
                : LinearLayoutManager.VERTICAL;
        if (layoutManager != null && layoutManager.getOrientation() != legacyBleOrientation) {
            layoutManager.setOrientation(legacyBleOrientation);
        }

        // The cast requires rv_record to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv_record.getLayoutParams();
        // Every rule and margin this method sets is cleared first. Otherwise anchors from the
        // previous orientation would stay active after a rotation.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;

        // In landscape the list is centred at the bottom with an 18dp margin. Otherwise it sits on
        // the left edge, vertically centred, with a 12dp margin.
        if (landscape && showPanel) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.bottomMargin = dipToPixels(18);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = dipToPixels(12);
        }

        rv_record.setLayoutParams(params);
        rv_record.setVisibility(View.VISIBLE);
        android.util.Log.i("BlePanelTrace", "fragment legacy_ble_panel visible=true, connected="
                + getBleConnectedCount()
                + ", adapter=" + getSegmentCount()
                + ", adapterDetail=" + describeBleDevices()
                + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices()
                + ", style=" + getScoreboardStyle()
                + ", activeStyle=" + BleScoreboardRenderer.getActiveStyle()
                + ", landscape=" + landscape
                + ", left=" + params.leftMargin
                + ", bottom=" + params.bottomMargin
                + ", orientation=" + (layoutManager == null ? -1 : layoutManager.getOrientation()));
    }

    public final int getBleConnectedCount() {
        return BleDeviceManager.getInstance().getKnownDeviceCount();
    }

    public final boolean isSportPoseActive() {
        return getSportPoseController().isJumpRopeScene();
    }

    /**
     * When shot detection is ready, the reset goes through setShotEnabled(false), so the pose
     * controller is notified as well. Otherwise detection is only stopped.
     */
    public final void resetBasketballShot() {
        if (mActivity == null || cameraManager == null) {
            return;
        }

        if (isShotDetectionReady()) {
            setShotEnabled(false);
            return;
        }

        if (basketballShotController != null) {
            basketballShotController.stop();
        }
    }

    public final void refreshBlePanelAdapter() {
        android.util.Log.i("BlePanelTrace",
                "fragment refreshBlePanelAdapter connectedCount=" + getBleConnectedCount()
                        + ", beforeAdapter=" + describeBleDevices()
                        + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        // The adapter reloads only when at least one device is known, so an empty cache never
        // wipes the current list.
        if (bleAdapter != null && getBleConnectedCount() > 0) {
            bleAdapter.updateData();
        }
        android.util.Log.i("BlePanelTrace",
                "fragment refreshBlePanelAdapter done adapter=" + describeBleDevices());
    }

    public final boolean isFeatureFlagEnabled() {
        return isPowerSavingEnabled();
    }

    /**
     * 检查VIP状态
     */
    public final boolean syncVipState() {
        AuthBean authBean = AppApplication.currentAuth();
        UserInfoBean userInfo = authBean == null ? null : authBean.getUser();
        // A missing auth or user counts as not a member. The field is logged only when it changes,
        // but it is always overwritten.
        boolean isVip = userInfo != null && VipUtils.checkIsMember(userInfo.getVip());
        if (vipMember != isVip) {
            android.util.Log.i("LocalKwsTrace", "stage=record_fragment action=sync_vip old="
                    + vipMember + " new=" + isVip);
        }
        vipMember = isVip;
        return isVip;
    }

    /**
     * Each setting is re-applied only when it differs from the cached field. Otherwise the current
     * state is refreshed in place.
     */
    public final void syncSettingsState() {
        String latestSportType = SportSceneUtil.getSportScene(mActivity);
        if (!TextUtils.equals(sportType, latestSportType)) {
            setSportType(latestSportType);
        }
        boolean latestMultiCam = isMultiCameraEnabled();
        if (latestMultiCam != multiCameraEnabled) {
            switchCameraRole(latestMultiCam);
        } else {
            // 角色未变时同步当前角色状态
            onCameraRoleChanged(latestMultiCam);
        }
        boolean latestShotChart = RecordFeatureFlags.isBasketballShotChartEnabled(mActivity);
        if (latestShotChart != shotChartEnabled) {
            setRecordMenuSwitch(latestShotChart);
        } else if (basketballShotController != null) {
            basketballShotController.refreshShotChartSetting("record_settings_dismiss");
        }
    }

    @NonNull
    public final RecordingResolution getRecordingResolution(@NonNull Context context) {
        // Lens facing defaults to 1 when no camera manager exists yet.
        int lensFacing = cameraManager == null
                ? 1
                : cameraManager.getLensFacing();
        return RecordingResolution.resolve(context, lensFacing);
    }

    public final boolean isManualMarkerEnabled() {
        return RecordFeatureFlags.isManualMarkerModeEnabled(mActivity == null ? getContext() : mActivity);
    }

    public final void refreshRecordPanel() {
        if (isHostCameraReady()) {
            syncScoreboardToPeers(true);
        }
    }

    /**
     * 更新经典蓝牙耳机对应的录制音量标记。
     */
    public final void updateWearableVolumeMarker() {
        // Logged only on change, but the volume button is refreshed on every call.
        boolean classicConnected = isClassicWearableConnected();
        if (classicWearableConnected != classicConnected) {
            android.util.Log.i("VolumeMarkerTrace", "classic wearable volume marker connected=" + classicConnected);
        }
        classicWearableConnected = classicConnected;
        RecordTimeHelper.hasHeadsetSource.setValue(classicConnected);
        updateVolumeButton();
    }

    public final boolean needsLandscapeLayout() {
        return isPortrait()
                || isQuarterTurnRotation(rotationDegrees)
                || hasScores()
                || shouldShowScoreboard();
    }

    /**
     * Acts only when the forced-FHD flag actually changes.
     */
    public final void applyResolutionOverride() {
        boolean shouldForceFhd = WifiDirectConnectionCenter.INSTANCE.isMultiCameraActive();
        if (multiCameraForcedFhd == shouldForceFhd) {
            return;
        }
        multiCameraForcedFhd = shouldForceFhd;
        Log.i(TAG, "Multi-camera recording resolution override changed. forcedFhd=" + shouldForceFhd);
        updateSportSceneLabel();

        // 分辨率变化时重启预览以应用新分辨率
        if (cameraManager != null && !cameraManager.isRecordingActive()) {
            cameraManager.restartPreview();
        }
        // 不再强制 FHD 时重新弹出画质警告
        if (!shouldForceFhd) {
            showHighResolutionWarningIfNeeded();
            retryHighResolutionWarning();
        }
    }

    public final void setManualMarkerMode(boolean enabled) {
        RecordFeatureFlags.setManualMarkerModeEnabled(mActivity == null ? getContext() : mActivity, enabled);
        refreshManualMarkerUi();
        refreshPreviewOverlay();
        notifyActivityStateChanged(isRecording());
        if (basketballShotController != null) {
            basketballShotController.refreshShotChartSetting("manual_marker_mode");
        }
    }

    public RecordReturnEntity getReturnEntity() {
        return returnEntity;
    }

    /**
     * Any rotation other than 90 or 270 counts as portrait, including 0, 180 and unexpected
     * values.
     */
    public final boolean isPortrait() {
        return rotationDegrees != 90 && rotationDegrees != 270;
    }

    public final void resetRecordingState() {
        recordPending = false;
        refreshRecordButton();
    }

    public final void updateVoiceGuide() {
        if (voiceGuide == null) {
            return;
        }

        // The guide shows only while resumed and not armed, with an idle, streaming preview and no
        // pending result. Any failing condition falls through to hide. sv_record must be bound
        // here. A null stream state makes the comparison false.
        if (isResumed() && !armed) {
            // 仅在空闲预览且非副机时显示语音引导
            boolean isCameraPreviewReady = cameraManager != null
                    && !cameraManager.isRecordingActive()
                    && !previewBusy
                    && !stopPending
                    && previewBitmap == null
                    && returnEntity == null
                    && sv_record.getPreviewStreamState().getValue() == PreviewView.StreamState.STREAMING
                    && RecordTimeHelper.getCameraRole(mActivity) != 1L;
            if (isCameraPreviewReady) {
                voiceGuide.updateContent(
                        isVoiceScoreSupported(),
                        "basketball".equals(sportType),
                        isVoiceScoreScene(),
                        isVoiceRecognitionActive());
                return;
            }
        }

        voiceGuide.removePanel();
    }

    public final boolean isRecordingActive() {
        return isHostCameraReady();
    }

    public final void syncOfflineSpeech(@NonNull String reason) {
        if (cameraManager == null) {
            android.util.Log.i("LocalKwsTrace", "stage=record_fragment action=sync_offline_speech_skip reason="
                    + reason + " recordState=-1");
            return;
        }
        // Speech is synced only while recording and not in state 3. With no camera manager, the
        // log reports state -1.
        int recordState = cameraManager.getRecordingState();
        boolean shouldSync = cameraManager.isRecordingActive()
                && recordState != 3;
        if (!shouldSync) {
            android.util.Log.i("LocalKwsTrace", "stage=record_fragment action=sync_offline_speech_skip reason="
                    + reason + " recordState=" + recordState);
            return;
        }
        syncOfflineSpeechNow(reason);
    }

    /**
     * Applies a scoreboard snapshot from another camera to the local device list. It returns
     * without changing anything when the state, activity, adapter or its device map is missing.
     */
    public final void applyScoreboardUpdate(@Nullable JSONObject state) {
        if (state == null || mActivity == null || bleAdapter == null || bleAdapter.list == null) {
            return;
        }
        // An absent or empty "entries" array leaves everything untouched, including the match
        // name, which is only applied after this check.
        JSONArray entries = state.optJSONArray("entries");
        if (entries == null || entries.length() == 0) {
            return;
        }
        if (state.has("matchName")) {
            RecordTimeHelper.setMatchName(mActivity, state.optString("matchName", ""));
        }
        List<JSONObject> validEntries = new ArrayList<>();
        List<MultiCameraScoreboardPolicy.IncomingEntry> incomingEntries = new ArrayList<>();
        // validEntries and incomingEntries are filled in the same order, so resolvedEntry.index
        // below points straight into validEntries. Entries with a missing or empty id are skipped
        // in both lists.
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null || TextUtils.isEmpty(entry.optString("id", ""))) {
                continue;
            }
            String incomingId = entry.optString("id", "");
            validEntries.add(entry);
            incomingEntries.add(new MultiCameraScoreboardPolicy.IncomingEntry(
                    incomingId,
                    entry.optString("slot", null),
                    RecordTimeHelper.isVoiceLabel(incomingId)));
        }
        if (validEntries.isEmpty()) {
            return;
        }
        List<MultiCameraScoreboardPolicy.ResolvedIncomingEntry> resolvedEntries =
                MultiCameraScoreboardPolicy.resolveEntries(incomingEntries);
        List<String> knownIds = new ArrayList<>();
        // Iterates over a copy of the values. Only devices that BleDeviceManager knows, with a
        // non-empty id that is not a voice label, can serve as placeholder targets.
        for (MyBleDevice device : new ArrayList<>(bleAdapter.list.values())) {
            if (device == null || TextUtils.isEmpty(device.getMac()) || RecordTimeHelper.isVoiceLabel(device.getMac())) {
                continue;
            }
            if (BleDeviceManager.getInstance().isKnownDevice(device.getMac())) {
                knownIds.add(device.getMac());
            }
        }
        // Camera role 1 is what this method treats as a sub camera. updateVoiceGuide uses the same
        // test to keep the guide off.
        boolean subCamera = RecordTimeHelper.getCameraRole(mActivity) == 1L;
        List<String> placeholders = MultiCameraScoreboardPolicy.pickPlaceholders(subCamera, knownIds);
        LinkedHashMap<String, MyBleDevice> merged = new LinkedHashMap<>();
        boolean updated = false;
        boolean homeRoleApplied = false;
        boolean awayRoleApplied = false;
        for (MultiCameraScoreboardPolicy.ResolvedIncomingEntry resolvedEntry : resolvedEntries) {
            JSONObject entry = validEntries.get(resolvedEntry.index);
            // Entries that resolve to no target id are dropped rather than added under an empty
            // key.
            String id = MultiCameraScoreboardPolicy.resolveDisplayName(resolvedEntry, placeholders);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            String scorerName = entry.optString("name", "");
            if (TextUtils.isEmpty(scorerName)) {
                scorerName = "打点器";
            }
            // 角色只由 slot 决定
            if ("home".equals(resolvedEntry.role)) {
                RecordTimeHelper.setHomeTeamName(mActivity, scorerName);
                homeRoleApplied = true;
            } else if ("away".equals(resolvedEntry.role)) {
                RecordTimeHelper.setAwayTeamName(mActivity, scorerName);
                awayRoleApplied = true;
            }
            // The name is also stored under "ble_name_" + id, so it persists beyond this adapter
            // instance.
            SPUtils.put(mActivity, "ble_name_" + id, scorerName);
            MyBleDevice device = bleAdapter.list.get(id);
            // addDevice is expected to insert under id. If the lookup still fails, the entry is
            // skipped.
            if (device == null) {
                bleAdapter.addDevice(id, scorerName);
                device = bleAdapter.list.get(id);
            }
            if (device == null) {
                continue;
            }
            device.setName(scorerName);
            // Missing or negative counts become 0, for example score -3 becomes 0.
            device.count = Math.max(0, entry.optInt("score", 0));
            device.totalCount = Math.max(0, entry.optInt("totalBall", 0));
            device.okCount = Math.max(0, entry.optInt("okBall", 0));
            device.setWins = Math.max(0, entry.optInt("setWins", 0));
            merged.put(id, device);
            updated = true;
        }
        // If no entry reached a device, team names and the device map stay as they were.
        if (!updated) {
            return;
        }
        // State-level team names are only a fallback for a side that no entry claimed through its
        // slot role.
        if (!homeRoleApplied && state.has("homeTeamName")) {
            RecordTimeHelper.setHomeTeamName(mActivity, state.optString("homeTeamName", ""));
        }
        if (!awayRoleApplied && state.has("awayTeamName")) {
            RecordTimeHelper.setAwayTeamName(mActivity, state.optString("awayTeamName", ""));
        }
        // merged holds incoming entries first, in their resolved order, and then existing devices
        // not in the snapshot that are still known or are voice labels. Every other device
        // disappears from the list.
        for (Map.Entry<String, MyBleDevice> entry : bleAdapter.list.entrySet()) {
            if (entry == null || TextUtils.isEmpty(entry.getKey()) || merged.containsKey(entry.getKey())) {
                continue;
            }
            if (BleDeviceManager.getInstance().isKnownDevice(entry.getKey()) ||
                    RecordTimeHelper.isVoiceLabel(entry.getKey())) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        // Clearing and refilling keeps the same map instance the adapter holds while replacing its
        // contents.
        bleAdapter.list.clear();
        bleAdapter.list.putAll(merged);
        // Count state is rebuilt from merged, so it only holds devices that are still shown.
        RecordTimeHelper.getInstance().clearState();
        for (Map.Entry<String, MyBleDevice> entry : merged.entrySet()) {
            MyBleDevice device = entry.getValue();
            if (device != null) {
                RecordTimeHelper.getInstance().updateCount(entry.getKey(), device.count);
            }
        }
        BleScoreboardRenderer.setCustomTitle(RecordTimeHelper.buildMatchTitle(mActivity));
        bleAdapter.notifyDataSetChanged();
        updateBleConnectedUi(false);
        if (shouldShowScoreboard()) {
            refreshPreviewOverlay();
        }
        android.util.Log.i("MultiCameraScoreboard", "apply sub=" + subCamera
                + ", state=" + state
                + ", adapter=" + describeBleDevices());
    }

    /**
     * The manager is fetched lazily and cached. Without a context it returns null and tries again
     * on the next call.
     */
    @Nullable
    public final AudioManager getAudioManager() {
        if (audioManager != null) {
            return audioManager;
        }
        Context context = mActivity != null ? mActivity : getContext();
        if (context == null) {
            return null;
        }
        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        if (systemService instanceof AudioManager) {
            audioManager = (AudioManager) systemService;
        }
        return audioManager;
    }

    public final boolean isSportPoseRunning() {
        return getSportPoseController().isPoseAnalysisAvailable();
    }

    public final void hideSettingsDrawer() {
        // The drawer cannot be hidden through this method while armed.
        if (armed || llRecordSettingsDrawer == null) {
            return;
        }
        llRecordSettingsDrawer.setVisibility(View.GONE);
        if (vRecordSettingsScrim != null) {
            vRecordSettingsScrim.setVisibility(View.GONE);
        }
        if (vRecordSettingsControlsScrim != null) {
            vRecordSettingsControlsScrim.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set only after a successful registration, so a call with no context can be
     * repeated later. A second call after success does nothing.
     */
    public final void registerBluetoothReceiver() {
        Context context = mActivity != null ? mActivity : getContext();
        if (context == null) {
            return;
        }
        if (bluetoothReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From API 33 a receiver needs an explicit export flag. It is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(bluetoothReceiver, filter);
        }
        bluetoothReceiverRegistered = true;
    }

    public final boolean isVoiceScoreScene() {
        Context context = mActivity != null ? mActivity : getContext();
        if (context == null) {
            return false;
        }
        return VoiceScoreScenePolicy.isBasketballEnabled(
                sportType,
                RecordTimeHelper.isModeOne(context));
    }

    public final void refreshPreviewOverlay() {
        getPreviewOverlayController().refresh();
    }

    public final void applyPowerSavingMode(boolean enabled) {
        RecordFeatureFlags.setPowerSavingModeEnabled(mActivity == null ? getContext() : mActivity, enabled);
        updatePowerSavingSwitch();
        notifyActivityStateChanged(isRecording());
        if (cameraManager != null && !cameraManager.isRecordingActive()) {
            cameraManager.restartPreview();
        }
    }

    /**
     * Returns 0 when no shot controller exists.
     */
    public final int getShotCount() {
        return basketballShotController == null ? 0 : basketballShotController.getRecordedMadeCount();
    }

    public final boolean isPowerSavingEnabled() {
        return RecordFeatureFlags.isPowerSavingModeEnabled(mActivity == null ? getContext() : mActivity);
    }

    /**
     * The dialog is dismissed before the sport mode switches. afterConfirm is optional and runs
     * last.
     */
    public final void onWarningConfirmed(Dialog dialog, Runnable afterConfirm, View view) {
        dialog.dismiss();
        switchSportMode(true);
        if (afterConfirm != null) {
            afterConfirm.run();
        }
    }

    /**
     * The fields are nulled after release, so later null-guarded calls skip them instead of
     * reusing released controllers.
     */
    public final void releaseControllers() {
        if (basketballShotController != null) {
            basketballShotController.release();
            basketballShotController = null;
        }
        if (thermalMonitor != null) {
            thermalMonitor.release();
            thermalMonitor = null;
        }
    }

    /**
     * Needs a context, a basketball, football or volleyball sport type, and a visible scoreboard.
     */
    public final boolean isVoiceScoreSupported() {
        Context context = mActivity != null ? mActivity : getContext();
        return context != null
                && ("basketball".equals(sportType)
                || "football".equals(sportType)
                || SportSceneUtil.isVolleyball(sportType))
                && shouldShowScoreboard();
    }

    /**
     * While a recording has started, the button stays clickable so it can stop it. Otherwise it is
     * clickable only when no switch is in progress and the recording state is 1.
     */
    public final void updateRecordButton() {
        if (btn_record == null) {
            return;
        }

        // 检查相机录制状态
        if (cameraManager != null && cameraManager.isRecordingActive()) {
            btn_record.setClickable(true);
            btn_record.startRecord();
        } else {
            btn_record.reset();
            btn_record.setClickable(!recordSwitching &&
                    cameraManager != null && cameraManager.getRecordingState() == 1);
        }
    }

    /**
     * Detection toggles only for basketball in an active scene with shot detection ready and a
     * recording state other than -1. Every other path stops detection.
     */
    public final void setShotEnabled(boolean enabled) {
        if ("basketball".equals(sportType) && isSportSceneActive()) {
            getSportPoseController().handleRecordStateChanged(enabled);
            if (isShotDetectionReady()) {
                if (cameraManager == null || cameraManager.getRecordingState() == -1) {
                    if (basketballShotController != null) {
                        basketballShotController.stop();
                    }
                } else {
                    getBasketballShotController().syncWithSettings();
                }
            } else if (basketballShotController != null) {
                basketballShotController.stop();
            }
        } else {
            BasketballShotController shotController = basketballShotController;
            if (shotController != null) {
                shotController.stop();
            }
            getSportPoseController().handleRecordStateChanged(enabled);
        }
    }

    public final int getSportPoseMode() {
        return getSportPoseController().getRallyClipCount();
    }

    public final boolean isVolumePanelVisible() {
        return llRecordVolumePanel != null && llRecordVolumePanel.getVisibility() == View.VISIBLE;
    }
    @Nullable
    public Dialog promptDialog;
    @Nullable
    public Dialog basketballModeDialog;
    public boolean cameraReady;
    public boolean resumed;
    public boolean processingResult;
    public boolean uiInitialized;
    public int basketballAiFailureCount;
    public boolean basketballModeChosen;
    public boolean volumePanelVisible;
    public boolean devicePopupShowing;
    public boolean aiVisible;
    public boolean syncingVolumeSeekBar;
    public boolean hasSysCameraOpen;
    public int previewOffset;
    public Bitmap bitmap;
    public CameraXManager cameraXManager;
    @Nullable
    public Dialog sceneDialog;
    public boolean featurePanelRequested;
    public boolean isMember = false;
    public boolean voiceOpen = true;
    public boolean finalizeWaitScheduled = false;
    public int lastDisplayRotation = -1;

    public final void onMatchModeClick(Dialog dialog, Runnable runnable, View view) {
        // Dismisses first, then stores match mode (training false), then runs the pending action
        // if one was given.
        dialog.dismiss();
        setBasketballTrainingMode(false);
        if (runnable != null) {
            runnable.run();
        }
    }

    public final void releaseBleController() {
        BleDeviceController controller = bleDeviceController;
        if (controller != null) {
            controller.release();
            bleDeviceController = null;
        }
    }

    public final boolean needsBasketballModeSelection() {
        return "basketball".equals(sportType) && !basketballModeChosen;
    }

    /**
     * Result-pending flags (stop requested, processing, bitmap or return entity) make the button
     * reset and unclickable. A paused camera shows the recording UI, and record state 3 disables
     * the button whether or not it is still recording.
     */
    public final void syncRecordButtonState() {
        CameraXManager cameraXManager = this.cameraManager;
        if (cameraXManager != null && btn_record != null) {
            if (cameraXManager.isPaused()) {
                applyRecordingUi();
                return;
            }
            if (!stopRequested && !processingResult && bitmap == null && returnEntity == null) {
                int state = cameraXManager.getRecordingState();
                if (cameraXManager.isRecordingActive()) {
                    if (state == 3) {
                        btn_record.reset();
                        btn_record.setClickable(false);
                        return;
                    }
                    syncRecordingState("sync_record_ui_recording");
                    applyRecordingUi();
                    return;
                }
                btn_record.reset();
                boolean z = true;
                int finalizing;
                if (state == 3) {
                    finalizing = 1;
                } else {
                    finalizing = 0;
                }
                // The earlier check already guarantees bitmap and returnEntity are null here, so
                // in practice the button is clickable exactly when the state is not 3.
                btn_record.setClickable(finalizing != 0 || bitmap != null || returnEntity != null ? false : z);
                LinearAdapter adapter = this.bleAdapter;
                if (adapter != null) {
                    adapter.setEnabled(false);
                    this.bleAdapter.updateData();
                }
                hideRecordTimer();
                showIdleControls();
                updateSceneControls(isSceneSwitchAllowed(), false);
                refreshIdleUi();
                // The finalizing hint is shown after the idle controls are restored, so it appears
                // on top of the idle UI.
                if (finalizing != 0) {
                    showFinalizingHint();
                }
                return;
            }
            btn_record.reset();
            btn_record.setClickable(false);
        }
    }

    public final void syncWifiDirectState() {
        Context mActivity = this.mActivity;
        long cameraRole = RecordTimeHelper.getCameraRole(mActivity == null ? getContext() : mActivity);
        WifiDirectConnectionCenter center = WifiDirectConnectionCenter.INSTANCE;
        WifiDirectService.Role role = center.getRole();
        if (!center.isConnected()) {
            View llMultiCameraStatus = this.llMultiCameraStatus;
            if (llMultiCameraStatus != null) {
                // The status is refreshed in both branches.
                llMultiCameraStatus.setVisibility(View.GONE);
            }
            refreshMultiCameraStatus();
            return;
        }
        refreshMultiCameraStatus();
        // Only matching pairs sync: role 0 with HOST, or role 1 with CLIENT. A mismatched role and
        // connection type leaves both controllers untouched.
        if (cameraRole == 0L && role == WifiDirectService.Role.HOST) {
            getWifiDirectHostController().syncScoreboard();
            return;
        }
        if (cameraRole == 1L && role == WifiDirectService.Role.CLIENT) {
            getSubCameraController().resendSubReady();
        }
    }

    @NonNull
    public final BleScoreboardRenderer.Style getScoreboardStyle() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        // Without any context the default scoreboard style is used.
        if (mActivity == null) {
            return BleScoreboardRenderer.getActiveStyle();
        }
        return BleScoreboardRenderer.Style.fromCode(SharePreferenceUtils.getInterger(mActivity, "sp_ble_scoreboard_style"));
    }

    public boolean isRecording() {
        CameraXManager cameraXManager = this.cameraManager;
        return cameraXManager != null && cameraXManager.isRecordingActive();
    }

    public final void onBasketballModeDialogDismissed(Dialog dialog, DialogInterface di) {
        // Identity check: a stale dismiss from an older dialog must not null out the current one.
        if (basketballModeDialog == dialog) {
            basketballModeDialog = null;
        }
    }

    public final void releasePreviewOverlay() {
        PreviewOverlayController controller = previewOverlayController;
        if (controller != null) {
            controller.release();
            previewOverlayController = null;
        }
    }

    public final boolean shouldShowHighResolutionAiWarning() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        boolean z = false;
        if (mActivity == null) {
            return false;
        }
        // Once the user ticks "don't remind" in the confirm dialog, this warning is never shown
        // again.
        if (SharePreferenceUtils.getBoolean(mActivity, "sp_high_resolution_ai_warning_no_remind", false)) {
            return false;
        }
        return "basketball".equals(sportType) && isBasketballAiEnabled() && getRecordingResolution(mActivity).isAboveFhd() ? true : z;
    }

    public final void syncVolumeSeekBar() {
        AudioManager manager = getAudioManager();
        if (manager != null && seekRecordVolume != null) {
            // The max is at least 1 so the seek bar never
            // gets a zero range. Progress is clamped into [0, max], so a reported volume of 20 on
            // a max of 15 shows 15.
            int max = Math.max(1, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            int progress = Math.max(0, Math.min(manager.getStreamVolume(AudioManager.STREAM_MUSIC), max));
            // Marks the progress change below as programmatic
            syncingVolumeSeekBar = true;
            seekRecordVolume.setMax(max);
            seekRecordVolume.setProgress(progress);
            // Must be cleared before updating the label so that later user drags are treated as
            // real changes.
            syncingVolumeSeekBar = false;
            updateVolumePercent(progress, max);
            return;
        }
        // Without an audio manager or seek bar the percent label is reset to 0 of 0.
        updateVolumePercent(0, 0);
    }

    public final void disableBasketballAi(@NonNull String reason) {
        // The failure count keeps growing with every call. The AI is turned off and its indicator
        // cleared each time.
        basketballAiFailureCount++;
        setBasketballAiActive(false);
        refreshAiIndicator(false);
        android.util.Log.w(TAG, "Basketball AI disabled after fatal unavailable: " + reason);
    }

    public final boolean isQuarterTurnRotation(int rotation) {
        return rotation == 90 || rotation == 270;
    }

    public final void applyWideDialogSize(Dialog dialog, DialogInterface di) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        // Width is the screen width less 32dp of margin, capped at 420dp. A 400dp screen gives
        // 368dp and a 600dp screen gives 420dp.
        params.width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(32.0F), dpToPx(420.0F));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public final void releasePermissionController() {
        permissionController = null;
    }

    public final boolean canSwitchSportScene() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        // True only when there is no context or the current scene is not supported for the record
        // mode. Either scoreboard mode being enabled also blocks switching.
        return (mActivity == null || !LinearAdapter.isBasketballRound(SportSceneUtil.getSportScene(mActivity), RecordTimeHelper.getBasketballMode(mActivity)))
                && !isMultiCameraScoreboardEnabled() && !isDuelScoreboardEnabled();
    }

    public final void refreshVoiceRecognition() {
        getVoiceRecognitionController().applyScoreConfig();
    }

    public final void bindSportSceneClick() {
        View tvCurrentSportScene = this.tvCurrentSportScene;
        if (tvCurrentSportScene == null) {
            return;
        }
        tvCurrentSportScene.setOnClickListener(view -> onSportSceneClick(view));
    }

    public final void handleScoreMarker(String deviceId, int type, long timestamp) {
        // The marker time is recorded before dispatch, for both score and BLE markers.
        recordMarkerTime(timestamp);
        getScoreMarkerController().onBleClick(deviceId, type, timestamp);
    }

    public final boolean shouldStartVoiceRecognition() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        // Needs a context, the stored recognition switch on (default off), voice input not blocked
        // and the microphone not busy.
        return mActivity != null && SharePreferenceUtils.getBoolean(mActivity, "sp_voice_recognition_open", false)
                && !isVoiceInputBlocked() && !isMicrophoneBusy();
    }

    public final void releaseRecordUi() {
        // Pending UI tasks are cancelled before the controller is released and dropped.
        cancelRecordUiTasks();
        RecordUiController controller = recordUiController;
        if (controller != null) {
            controller.releaseDialog();
            recordUiController = null;
        }
    }

    public final boolean canStartRecording() {
        CameraXManager cameraXManager = this.cameraManager;
        // Starting needs a camera manager, record state 1, no pending stop or result, and a ready
        // multi-camera setup when that mode is on. In basketball the mode must also have been
        // chosen.
        if (cameraXManager != null && !stopRequested && !processingResult && bitmap == null && returnEntity == null) {
            if (cameraXManager.isRecordingActive()) {
                return false;
            }
            if (cameraXManager.getRecordingState() != 1) {
                return false;
            }
            if (isMultiCameraMode() && !isMultiCameraReady()) {
                return false;
            }
            return !needsBasketballModeSelection();
        }
        return false;
    }

    public final boolean syncVoiceOpen() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        RecordTimeHelper.migrateVoiceOpen(mActivity);
        boolean z = false;
        boolean open;
        // Voice is on by default. Without any context it is treated as off.
        if (mActivity != null && SharePreferenceUtils.getBoolean(mActivity, "sp_voice_open", true)) {
            open = true;
        } else {
            open = false;
        }
        // Logs only when the value actually changes.
        if (voiceOpen != open) {
            android.util.Log.i("LocalKwsTrace",
                    new StringBuilder().append("stage=record_fragment action=sync_voice_open old=").append(voiceOpen)
                    .append(" new=").append(open).append(" hasContext=").append(mActivity != null ? true : z).toString());
        }
        voiceOpen = open;
        return open;
    }

    public final void bringVolumeControlsToFront() {
        View llRecordVolumePanel = this.llRecordVolumePanel;
        // Only visible views are raised. The button is raised last, so it ends
        // above the panel.
        if (llRecordVolumePanel != null && llRecordVolumePanel.getVisibility() == View.VISIBLE) {
            this.llRecordVolumePanel.bringToFront();
        }
        View flRecordVolumeButton = this.flRecordVolumeButton;
        if (flRecordVolumeButton != null && flRecordVolumeButton.getVisibility() == View.VISIBLE) {
            this.flRecordVolumeButton.bringToFront();
        }
    }

    public final void handleBleMarker(@NonNull String deviceId, @NonNull BleMarkerCommand command, long timestamp) {
        recordMarkerTime(timestamp);
        getScoreMarkerController().handleBleMarkerCommand(deviceId, command, timestamp);
    }

    public final boolean isVoiceRecognitionRunning() {
        return getVoiceRecognitionController().isRunning();
    }

    public final void onHighResolutionWarningConfirm(CheckBox box, Dialog dialog, Runnable runnable, View view) {
        // The "don't remind" choice is saved before dismissing, and the pending action runs after
        // dismissal.
        if (box.isChecked()) {
            SharePreferenceUtils.saveBoolean(mActivity, "sp_high_resolution_ai_warning_no_remind", true);
        }
        dialog.dismiss();
        if (runnable != null) {
            runnable.run();
        }
    }

    public final void releaseSportPose() {
        SportPoseController sportPoseController = this.sportPoseController;
        if (sportPoseController != null) {
            sportPoseController.release();
            this.sportPoseController = null;
        }
    }

    public final void showBasketballModeDialog(@NonNull String reason) {
        showBasketballModeDialog(reason, null);
    }

    public final void syncCameraRole() {
        Context mActivity = this.mActivity;
        long cameraRole = RecordTimeHelper.getCameraRole(mActivity == null ? getContext() : mActivity);
        RecordCameraRoleDialog cameraRoleDialog = this.cameraRoleDialog;
        if (cameraRoleDialog != null) {
            cameraRoleDialog.applyRole(cameraRole);
        }
        // Role 1 enters sub-camera mode. Every other value, including 0, enters host mode.
        if (cameraRole == 1L) {
            enterSubCameraMode();
        } else {
            enterHostCameraMode();
        }
    }

    @Override
    public int getBodyLayoutId() {
        return com.ellevan.abcplus.R.layout.activity_publish_recordvideo;
    }

    @Nullable
    public final VideoInfo buildVideoInfo() {
        RecordReturnEntity returnEntity = this.returnEntity;
        Uri uri = null;
        if (returnEntity != null && !TextUtils.isEmpty(returnEntity.videoPath)) {
            VideoInfo info = new VideoInfo();
            info.setPath(this.returnEntity.videoPath);
            info.setCoverPath(this.returnEntity.coverPath);
            info.setName(new File(this.returnEntity.videoPath).getName());
            info.setCreateTime(String.valueOf(System.currentTimeMillis()));
            info.setRotation(this.returnEntity.rotation);
            info.setWidth(this.returnEntity.width);
            info.setHeight(this.returnEntity.height);
            // Duration is stored in seconds; VideoInfo takes milliseconds
            try {
                // Seconds are parsed, negatives clamp to 0 and the product caps at
                // Integer.MAX_VALUE. "12" gives 12000 and "3000000" caps at 2147483647. A null or
                // non-numeric duration throws and falls back to 0.
                info.setDuration((int) Math.min(2147483647L, Math.max(0L, Long.parseLong(this.returnEntity.duration)) * 1000L));
            } catch (Exception e) {
                info.setDuration(0);
            }
            CameraXManager cameraXManager = this.cameraManager;
            // Without a camera manager the info carries a null Uri.
            info.setUri(cameraXManager != null ? cameraXManager.getOutputUri() : uri);
            return info;
        }
        return null;
    }

    public final void requestBleConnection() {
        if (mActivity == null) {
            return;
        }
        BleDeviceManager manager = BleDeviceManager.getInstance();
        if (!manager.hasBlePermissions(mActivity)) {
            // Missing BLE permissions are requested with code 33003, and the connection is not
            // started in this call.
            requestPermissions(manager.getRequiredPermissions(), BLE_PERMISSION_REQUEST_CODE);
            return;
        }
        startBleConnection();
    }

    public final void onStandPositionSelected(long role, int position, BasketballStandPositionPreviewView view, Dialog dialog, View button) {
        // The position is stored before the role dialog refresh, so the refresh happens after the
        // new value is saved.
        BasketballCourtCalibration.savePositionForRole(mActivity, role, position);
        view.setSelectedPosition(position);
        RecordCameraRoleDialog cameraRoleDialog = this.cameraRoleDialog;
        if (cameraRoleDialog != null) {
            RecordCameraRoleDialog.requestRefresh(cameraRoleDialog);
        }
        ToastCompat.INSTANCE.show("\u5df2\u9009\u62e9" + BasketballCourtCalibration.describePosition(position));
        dialog.dismiss();
    }

    public final void applyNarrowDialogSize(Dialog dialog, DialogInterface di) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        // Narrower variant: 36dp margin, capped at 360dp. A 400dp screen gives 360dp and a 380dp
        // screen gives 344dp.
        params.width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(36.0F), dpToPx(360.0F));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Every dialog reference is cleared after dismissal, and the scene selection controller is
     * dropped with them.
     */
    public final void dismissAllDialogs() {
        Dialog dialog = promptDialog;
        if (dialog != null) {
            dialog.dismiss();
            promptDialog = null;
        }
        Dialog sceneDialog = this.sceneDialog;
        if (sceneDialog != null) {
            sceneDialog.dismiss();
            this.sceneDialog = null;
        }
        Dialog modeDialog = basketballModeDialog;
        if (modeDialog != null) {
            modeDialog.dismiss();
            basketballModeDialog = null;
        }
        sportSceneSelectionController = null;
    }

    public final void showBasketballModeDialog(@NonNull String reason, @Nullable Runnable runnable) {
        Activity mActivity = this.mActivity;
        // Does nothing if the activity is gone, recording is running, the sport is not basketball,
        // or this dialog is already showing.
        if (mActivity != null && !mActivity.isFinishing() && !this.mActivity.isDestroyed()) {
            if (isRecording()) {
                return;
            }
            if (!"basketball".equals(sportType)) {
                return;
            }
            Dialog dialog = basketballModeDialog;
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            Dialog modeDialog = new Dialog(this.mActivity);
            // It has to be requested before setContentView.
            modeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            modeDialog.setCanceledOnTouchOutside(true);
            View view = View.inflate(this.mActivity, com.ellevan.abcplus.R.layout.dialog_basketball_record_mode, null);
            View trainingView = (LinearLayout) view.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_training);
            View matchView = (LinearLayout) view.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match);
            View trainingBadge = (TextView) view.findViewById(com.ellevan.abcplus.R.id.tv_basketball_mode_training_last_badge);
            View matchBadge = (TextView) view.findViewById(com.ellevan.abcplus.R.id.tv_basketball_mode_match_last_badge);
            boolean hasLastMode = RecordTimeHelper.isBasketballMode(this.mActivity);
            boolean lastTraining = RecordTimeHelper.isModeZero(this.mActivity);
            int i = 8;
            // The badge marks the mode that was chosen last time
            if (trainingBadge != null) {
                trainingBadge.setVisibility(hasLastMode && lastTraining ? 0 : 8);
            }
            if (matchBadge != null) {
                matchBadge.setVisibility(hasLastMode && !lastTraining ? 0 : i);
            }
            if (trainingView != null) {
                trainingView.setSelected(false);
                trainingView.setOnClickListener(clicked -> onTrainingModeClick(modeDialog, runnable, clicked));
            }
            if (matchView != null) {
                matchView.setSelected(false);
                matchView.setOnClickListener(clicked -> onMatchModeClick(modeDialog, runnable, clicked));
            }
            // The same width is applied to both the content view and the window, so the layout and
            // the window agree.
            int width = getDialogWidth();
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            modeDialog.setContentView(view);
            Window window = modeDialog.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own background and corners
                // show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setWindowAnimations(com.ellevan.abcplus.R.style.BasketballRecordModeDialogAnimation);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(window.getAttributes());
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
            // The dismiss callback clears the field only for this dialog, so a newer dialog stored
            // later is not forgotten.
            modeDialog.setOnDismissListener(di -> onBasketballModeDialogDismissed(modeDialog, di));
            basketballModeDialog = modeDialog;
            android.util.Log.i(TAG, "show basketball record mode dialog. reason=" + reason);
            modeDialog.show();
        }
    }

    public final void toggleRecordingState() {
        toggleCameraSetup(!hasSysCameraOpen, true);
    }

    @Nullable
    public final JSONObject buildMultiCameraScoreboardState(boolean force) {
        if (isMultiCameraScoreboardEnabled()) {
            LinearAdapter adapter = this.bleAdapter;
            if (adapter != null && adapter.list != null) {
                JSONArray array = new JSONArray();
                boolean changed;
                String homeName;
                String awayName;
                // With no devices two zeroed placeholder entries are sent. The non-short-circuit |
                // makes sure both are added even if the first reports a change.
                if (this.bleAdapter.list.isEmpty()) {
                    boolean homeChanged = addPlayerScoreEntry(array, "p1", getPlayerName("p1"), 0, 0, 0, 0, "home");
                    changed = addPlayerScoreEntry(array, "p2", getPlayerName("p2"), 0, 0, 0, 0, "away") | homeChanged;
                    homeName = getPlayerName("p1");
                    awayName = getPlayerName("p2");
                } else {
                    // Only non-controller devices with an address that the BLE manager reports
                    // connected count as connected for ordering. The LinkedHashSet keeps their map
                    // order and drops duplicates.
                    Set<String> connected = new LinkedHashSet<>();
                    // Iterates over a copy so changes to the adapter's map during the loop do not
                    // disturb it.
                    for (MyBleDevice device : new ArrayList<>(this.bleAdapter.list.values())) {
                        if (device != null && !TextUtils.isEmpty(device.getMac()) && !RecordTimeHelper.isControllerDevice(device.getMac())
                                && BleDeviceManager.getInstance().isConnected(device.getMac())) {
                            connected.add(device.getMac());
                        }
                    }
                    List<String> addresses = MultiCameraScoreboardPolicy.orderKnownIds(new ArrayList<>(this.bleAdapter.list.keySet()), connected);
                    boolean duelMode = DuelPlayerScoreboard.isDuelStyle(mActivity);
                    changed = false;
                    int teamIndex = 0;
                    homeName = null;
                    awayName = null;
                    for (String address : addresses) {
                        // Skips devices whose duel flag does not match the current duel mode.
                        // Controller devices are always kept.
                        if (DuelPlayerScoreboard.isPlayerKey(address) != duelMode && !RecordTimeHelper.isControllerDevice(address)) {
                            continue;
                        }
                        MyBleDevice device = this.bleAdapter.list.get(address);
                        if (device == null) {
                            continue;
                        }
                        String side;
                        // The first two team devices become the home and away sides
                        if (!duelMode && !RecordTimeHelper.isControllerDevice(address) && teamIndex < 2) {
                            side = teamIndex == 0 ? "home" : "away";
                            String teamName = getDeviceTeamName(device);
                            if (teamIndex == 0) {
                                homeName = teamName;
                            } else {
                                awayName = teamName;
                            }
                            teamIndex++;
                        } else {
                            side = null;
                        }
                        // Compound OR on the right keeps every remaining device's entry added,
                        // whatever the earlier results were.
                        changed |= addDeviceScoreEntry(array, device, side);
                    }
                }
                if (array.length() != 0 && (force || changed)) {
                    try {
                        // Device team names win over the stored home and away names. The stored
                        // names are used only when no team device filled a side, for example in
                        // duel mode.
                        JSONObject object = new JSONObject().put("version", 2)
                                .put("matchName", RecordTimeHelper.getMatchName(mActivity))
                                .put("homeTeamName", TextUtils.isEmpty(homeName) ? RecordTimeHelper.getHomeTeamName(mActivity) : homeName)
                                .put("awayTeamName", TextUtils.isEmpty(awayName) ? RecordTimeHelper.getAwayTeamName(mActivity) : awayName)
                                .put("entries", array);
                        android.util.Log.i("MultiCameraScoreboard", "build state=" + object);
                        return object;
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public final void dispatchScoreMarker(String deviceId, int type, long timestamp) {
        handleScoreMarker(deviceId, type, timestamp);
    }

    public final void onDurationOptionSelected(long[] selected, long duration, LinearLayout layout, View view) {
        // The one-element array acts as a mutable holder shared with the option listeners, so the
        // re-render sees the new choice.
        selected[0] = duration;
        setMaxRecordDuration(duration);
        renderDurationOptions(layout, 1L, selected);
    }

    public final void onPromptDialogDismissed(Dialog dialog, DialogInterface di) {
        // Same identity rule as the basketball mode dialog: only the dialog currently held clears
        // the field.
        if (promptDialog == dialog) {
            promptDialog = null;
        }
    }

    public final void releaseVoiceRecognition() {
        VoiceRecognitionController controller = voiceRecognitionController;
        if (controller != null) {
            controller.release();
            voiceRecognitionController = null;
        }
    }

    public final void updateShotCounter(int made, int total) {
        BasketballShotOverlayView basketballShotOverlayView = this.basketballShotOverlayView;
        // Without the overlay the camera's shot chart stats are not updated either.
        if (basketballShotOverlayView == null) {
            return;
        }
        basketballShotOverlayView.applyShotCounts(made, total);
        this.basketballShotOverlayView.setShowShotCounter(true);
        CameraXManager cameraXManager = this.cameraManager;
        if (cameraXManager != null) {
            cameraXManager.updateShotChartStats(made, total);
        }
    }

    public final void refreshFeaturePanel() {
        // When no panel was requested it is always hidden. A requested but unavailable panel
        // triggers a new request instead of being shown.
        if (!featurePanelRequested) {
            showFeaturePanel(false);
            return;
        }
        if (isFeaturePanelAvailable()) {
            showFeaturePanel(true);
        } else {
            requestFeaturePanel();
        }
    }

    @Override
    public void initData() {
        btn_record.setInnerColorId(com.ellevan.abcplus.R.color.themeColor);
        AuthBean authBean = AppApplication.currentAuth();
        UserInfoBean user;
        if (authBean == null) {
            user = null;
        } else {
            user = authBean.getUser();
        }
        // Member status is false when there is no auth bean or user.
        isMember = user != null && VipUtils.checkIsMember(user.getVip());
        btn_record.setRecordConfig(false, 18000000);
        bindClickListeners();
        setupPreviewTouch();
    }
    public static final String BLE_PANEL_TRACE_TAG = "BlePanelTrace";
    public TextView labelView;
    public boolean pendingFlag;
    public boolean flagP2 = false;
    public boolean receiverRegistered;

    @Override
    public void initView(View rootView) {
        // The scene is read before anything else, because the camera manager and the controllers
        // below are set up from sportType.
        sportType = SportSceneUtil.getSportScene(mActivity);
        resetSubCameraRole();
        updateSportSceneLabel();
        bindSportSceneClick();
        if (cameraManager != null) {
            cameraManager.setSportScene(sportType);
        }
        getSportPoseController();
        if (isRecordFeatureEnabled()) {
            getBasketballShotController();
        }
        hideSettingsDrawer();
        setupCourtCalibrationOverlay();
        clearCalibrationOverlay();
        getRecordUiController().computeSlideOffset();
        resetRecordUi();
        initRecycleView();
        hidePreviewOverlay();
        initVolumePanel();
        hideMultiCameraStatusIfDisconnected();
        // Screen setup is queued on the view's message queue so that it runs after initView
        // returns.
        rootView.post(this::initScreen);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing RecordActivity2 on the back stack instead of
     * stacking a new one. The fragment arguments are forwarded as extras.
     */
    public final Intent buildRecordActivityIntent() {
        Intent intent = new Intent(mActivity, RecordActivity2.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }


    public final void onHighResolutionSelected(@NonNull RecordingResolution resolution) {
        // Bumping the counter invalidates any model preparation still in flight, so its late
        // result fails the requestId check in onModelPrepared and cannot restart the AI that high
        // resolution just turned off.
        aiFailureCount++;
        if (basketballShotController != null) {
            basketballShotController.stop();
            basketballShotController.resetTrackState();
        }
        refreshRecordMenu();
        notifyActivityStateChanged(isRecording());
        android.util.Log.w(TAG, "Basketball AI disabled silently for high resolution. resolution="
                + resolution.getLabel());
    }

    public final void onResolutionDialogDismissed(Dialog dialog, DialogInterface dialogInterface) {
        // Clears the field only when it still refers to this dialog, so a stale dismiss cannot
        // drop the reference to a newer one.
        if (cameraSetupDialog == dialog) {
            cameraSetupDialog = null;
        }
    }

    /**
     * A failed preparation turns the sport scene flags off and reports the role change as false.
     * Only a successful preparation creates the shot controller and starts the AI.
     */
    public final void onModelPrepared(int requestId, @NonNull SecureBasketballModelManager.PrepareResult result) {
        // Ignore results of requests that were superseded
        if (requestId != aiFailureCount) {
            return;
        }
        if (!result.isSuccess()) {
            setSportSceneFlags(false);
            onCameraRoleChanged(false);
            return;
        }

        getBasketballShotController();
        startBasketballAi();
    }

    /**
     * Nulling the field after reset makes repeated release calls no-ops.
     */
    public final void releaseWifiDirectHost() {
        if (wifiDirectHostController != null) {
            wifiDirectHostController.reset();
            wifiDirectHostController = null;
        }
    }

    /**
     * Requires the record feature, the basketball scene and a landscape rotation. The settings
     * drawer is closed before the dialog opens.
     */
    public final void showStandPositionDialog() {
        if (!isRecordFeatureEnabled()) {
            return;
        }
        if (!"basketball".equals(sportType)) {
            ToastCompat.INSTANCE.show("请先切换到篮球场景");
            return;
        }
        if (!isQuarterTurnRotation(basketballOrientation)) {
            ToastCompat.INSTANCE.show("请横屏后设置支架位置");
            return;
        }

        toggleSettingsDrawer(false, true);

        Dialog dialog = new Dialog(mActivity);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(18), dpToPx(16), dpToPx(18), dpToPx(18));
        root.setBackground(createRoundedDrawable(Color.parseColor("#F7FFFFFF"), dpToPx(18), Color.parseColor("#22FFFFFF"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText("支架相对篮筐位置");
        titleView.setTextColor(Color.parseColor("#171717"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView hintView = new TextView(mActivity);
        hintView.setText("选择后自动映射右上角半场投篮点");
        hintView.setTextColor(Color.parseColor("#747474"));
        hintView.setTextSize(12);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dpToPx(4);
        root.addView(hintView, hintParams);

        BasketballStandPositionPreviewView previewView = new BasketballStandPositionPreviewView(mActivity);
        // While the role dialog is open, its pending value takes precedence over the stored camera
        // role.
        long currentRole = cameraRoleDialog == null ? RecordTimeHelper.getCameraRole(mActivity) : RecordCameraRoleDialog.hostTimeOf(cameraRoleDialog);
        int currentPosition = BasketballCourtCalibration.getPositionForRole(mActivity, currentRole);
        previewView.setSelectedPosition(currentPosition);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(112));
        previewParams.topMargin = dpToPx(14);
        root.addView(previewView, previewParams);

        LinearLayout buttonRow = new LinearLayout(mActivity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dpToPx(14);
        root.addView(buttonRow, rowParams);
        // Position codes run from -2 to 2, from the left corner through straight-on to the right
        // corner.
        addPositionButton(dialog, buttonRow, previewView, "左底角", -2, currentPosition, currentRole);
        addPositionButton(dialog, buttonRow, previewView, "左侧45°", -1, currentPosition, currentRole);
        addPositionButton(dialog, buttonRow, previewView, "垂直篮筐", 0, currentPosition, currentRole);
        addPositionButton(dialog, buttonRow, previewView, "右侧45°", 1, currentPosition, currentRole);
        addPositionButton(dialog, buttonRow, previewView, "右底角", 2, currentPosition, currentRole);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnShowListener(dialogInterface -> sizeStandPositionDialog(dialog, dialogInterface));
        dialog.show();
    }

    public final void retryPendingPreview() {
        if (!isPendingPreviewStart) {
            return;
        }
        // Every early exit clears the pending flag, so no further 300 ms retry is posted and the
        // loop ends.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || stopPending || convertingVideo) {
            isPendingPreviewStart = false;
            return;
        }
        if (previewBitmap != null || returnEntity != null) {
            isPendingPreviewStart = false;
            return;
        }
        // With no camera manager there is nothing to wait for, so the button is re-enabled rather
        // than left stuck unclickable.
        if (cameraManager == null) {
            isPendingPreviewStart = false;
            if (btn_record != null) {
                btn_record.setClickable(true);
            }
            return;
        }
        if (cameraManager.isRecordingActive()) {
            isPendingPreviewStart = false;
            updateRecordButton();
            syncOfflineSpeech("pending_preview_active_recording");
            return;
        }
        int cameraState = cameraManager.getRecordingState();
        // State 1 is the point where the deferred record click is replayed. The pending flag is
        // cleared first so that onRecordClick cannot re-enter this wait.
        if (cameraState == 1) {
            isPendingPreviewStart = false;
            if (btn_record != null) {
                btn_record.setClickable(true);
            }
            Log.i("RecordFragment2", "preview restored, start pending record");
            onRecordClick();
            return;
        }
        if (cameraState == 2) {
            isPendingPreviewStart = false;
            updateRecordButton();
            syncOfflineSpeech("pending_preview_already_recording");
            return;
        }
        // Polls every 300 ms for at most 12 attempts, about 3.6 s in total. The camera is
        // re-kicked when the state is -1 and on attempts 4, 8 and 12.
        if (previewRestoreAttempts < 12) {
            previewRestoreAttempts++;
            if (cameraState == -1 || previewRestoreAttempts % 4 == 0) {
                cameraManager.scheduleOnHandler("pending_start_retry_" + previewRestoreAttempts);
            }
            handler.postDelayed(this::retryPendingPreview, 300L);
            return;
        }
        // Timed out: the pending start is dropped, and the button stays disabled only when the
        // state is 3.
        isPendingPreviewStart = false;
        cameraStartRejected = false;
        if (btn_record != null) {
            btn_record.setClickable(cameraState != 3);
        }
        refreshRecordButton();
        Log.w("RecordFragment2", "preview restore timed out before record start, state=" + cameraState);
    }

    /**
     * Falls back to getContext when mActivity is null.
     */
    public final boolean isBasketballModelMissing() {
        Context context = mActivity != null ? mActivity : getContext();
        return "basketball".equals(sportType) && isSportSceneActive() && !hasBasketballModel(context);
    }

    public final void routeRecordCommand(@NonNull String action, @NonNull String markerType, long serverTime, int teamId) {
        // Routing order matters. A voice action while the host camera is ready goes to both sides
        // first. Next comes an action-specific route code, where "p2" selects the second target. A
        // role-1 device forwards to the host, and only then is the marker triggered locally.
        boolean shouldDualRoute = FullCourtVoiceControlPolicy.routeForFlag(
                isHostCameraReady() && RecordTimeHelper.isVoiceLabel(action)
        ) == FullCourtVoiceControlPolicy.Route.BOTH;
        if (shouldDualRoute) {
            sendFullCourtMarker(action, markerType, serverTime, teamId, true);
            return;
        }

        String dualTargetDeviceId = getVoiceRouteCode(action);
        if (!TextUtils.isEmpty(dualTargetDeviceId)) {
            sendFullCourtMarker(action, markerType, serverTime, teamId, "p2".equals(dualTargetDeviceId));
            return;
        }

        // On a role-1 device the marker is dropped when no sub-camera controller exists; it is
        // never triggered locally.
        if (RecordTimeHelper.getCameraRole(mActivity) == 1L) {
            if (wifiDirectSubCameraController != null) {
                wifiDirectSubCameraController.sendSubMarker(action, markerType, serverTime, teamId);
            }
            return;
        }
        sendMarkerTrigger(action, markerType, serverTime, teamId);
    }

    /**
     * Preparation runs on the caller's thread. The result is handed to the UI thread only while
     * the fragment still has an activity; otherwise it is dropped.
     */
    public final void prepareBasketballModelAsync(Context context, int requestId) {
        SecureBasketballModelManager.PrepareResult result = SecureBasketballModelManager.prepareModelForRecognition(context);
        // Checked after preparation, because the fragment may have detached while the model was
        // being prepared.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> onModelPrepared(requestId, result));
    }

    /**
     * Stores the acknowledgement under BURN_IN_WARNING_ACK_KEY before closing the dialog.
     */
    public final void onHighResWarningAckClicked(Dialog dialog, View v) {
        SharePreferenceUtils.saveBoolean(mActivity, BURN_IN_WARNING_ACK_KEY, true);
        dialog.dismiss();
    }

    /**
     * Nulling the field after release makes repeated release calls no-ops.
     */
    public final void releaseWifiDirectSubCamera() {
        if (wifiDirectSubCameraController != null) {
            wifiDirectSubCameraController.stop();
            wifiDirectSubCameraController = null;
        }
    }

    public final void showPreviewOverlayMessage(@NonNull String message) {
        getPreviewOverlayController().onTeamChanged(message);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That is
     * swallowed, and the flag is cleared either way, so repeated calls are harmless.
     */
    public final void unregisterScreenReceiver() {
        Context context = mActivity != null ? mActivity : getContext();
        if (context != null && receiverRegistered) {
            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiverRegistered = false;
        }
    }

    /**
     * Allowed either when flagP2 is set or when the style is not enabled in BleScoreboardRenderer.
     */
    public final boolean canShowScoreboard(@NonNull BleScoreboardRenderer.Style style) {
        return flagP2 || !BleScoreboardRenderer.isStyleEnabled(style);
    }

    public void updateScoreboardEntry(String teamId, int scoreDelta) {
        getScoreMarkerController().addScoreNow(teamId, scoreDelta);
    }

    public final void onSceneSwitchClicked(View v) {
        if (isRecording()) {
            ToastCompat.INSTANCE.show("录像中不能切换场景");
            return;
        }
        getSportSceneSelectionController().showDialog();
    }

    public final void sizeResolutionDialog(Dialog dialog, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // Width is the screen minus 36 dp, capped at 360 dp. For example, 1080 px at density 3
        // gives min(1080 - 108, 1080) = 972 px.
        layoutParams.width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(36), dpToPx(360));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * The style is saved only when it is not NONE, shows avatars and canShowScoreboard allows it.
     * Otherwise the previous saved value stays.
     */
    public final void saveScoreboardStyle(@NonNull Context context) {
        BleScoreboardRenderer.Style style = getScoreboardStyle();
        if (style != BleScoreboardRenderer.Style.NONE
                && BleScoreboardRenderer.showsAvatars(style)
                && canShowScoreboard(style)) {
            SharePreferenceUtils.setInterger(context, "sp_last_ble_scoreboard_style", style.code);
        }
    }

    /**
     * When the activity is gone, onConfirmed runs immediately without any dialog. When another
     * confirm dialog is already showing, this call is ignored and onConfirmed never runs.
     */
    public final void showBasketballConfirmDialog(@NonNull RecordingResolution resolution,
                                             @NonNull String title,
                                             @NonNull String message,
                                             @NonNull String confirmText,
                                             boolean showCancel,
                                             @Nullable Runnable onConfirmed) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            if (onConfirmed != null) {
                onConfirmed.run();
            }
            return;
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }

        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside can dismiss the dialog only when a cancel button is offered, so a
        // confirm-only dialog must be answered explicitly.
        dialog.setCanceledOnTouchOutside(showCancel);

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(20), dpToPx(18), dpToPx(20), dpToPx(16));
        root.setBackground(createRoundedDrawable(Color.WHITE, dpToPx(18), Color.parseColor("#FFE8ECF2"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#1D232E"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(mActivity);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#687282"));
        messageView.setTextSize(13);
        messageView.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dpToPx(8);
        root.addView(messageView, messageParams);

        final CheckBox checkBox = new CheckBox(mActivity);
        checkBox.setText("不再提醒");
        checkBox.setTextColor(Color.parseColor("#687282"));
        checkBox.setTextSize(13);
        checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#FFFF8A00")));
        checkBox.setChecked(false);
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        checkBoxParams.topMargin = dpToPx(10);
        root.addView(checkBox, checkBoxParams);

        LinearLayout buttonRow = new LinearLayout(mActivity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44));
        rowParams.topMargin = dpToPx(14);
        root.addView(buttonRow, rowParams);

        if (showCancel) {
            TextView cancelView = createPillView("取消", false);
            cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cancelParams.rightMargin = dpToPx(8);
            buttonRow.addView(cancelView, cancelParams);
        }

        TextView confirmView = createPillView(confirmText, true);
        confirmView.setOnClickListener(v -> onHighResolutionWarningConfirm(checkBox, dialog, onConfirmed, v));
        buttonRow.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.ellevan.abcplus.R.style.BasketballRecordModeDialogAnimation);
        }
        dialog.setOnShowListener(dialogInterface -> sizeCameraRoleDialog(dialog, dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onSceneDialogDismissed(dialog, dialogInterface));
        // Stored before show so that the isShowing guard above rejects a second dialog requested
        // while this one is up.
        activeDialog = dialog;
        dialog.show();
    }

    /**
     * The AI menu row is shown only in the basketball scene. The switch icon and the accessibility
     * text both follow isSportSceneActive.
     */
    public final void refreshBasketballAiMenu() {
        boolean basketballSelected = "basketball".equals(sportType);
        if (llRecordMenuBasketballAi != null) {
            llRecordMenuBasketballAi.setVisibility(basketballSelected ? View.VISIBLE : View.GONE);
            llRecordMenuBasketballAi.setContentDescription(
                    isSportSceneActive() ? "AI识球，已开启" : "AI识球，已关闭"
            );
        }
        if (ivRecordMenuBasketballAiSwitch != null) {
            ivRecordMenuBasketballAiSwitch.setImageResource(
                    isSportSceneActive()
                            ? com.ellevan.abcplus.R.mipmap.btn_open
                            : com.ellevan.abcplus.R.mipmap.btn_close
            );
        }
    }

    public final boolean isFeatureAvailable() {
        return true;
    }

    /**
     * Debounce: each accepted score cancels the pending deferredRunnable and re-posts it, so a
     * burst of scores within 500 ms runs it once, 500 ms after the last one.
     */
    public void scheduleRestartRecord(int team, int score) {
        if (getScoreMarkerController().addScoreToSlot(team, score)) {
            handler.removeCallbacks(deferredRunnable);
            handler.postDelayed(deferredRunnable, 500L);
        }
    }

    /**
     * Restarts only when the activity is still alive and nothing is recording, so a late deferred
     * call cannot toggle an active recording off.
     */
    public final void restartRecordIfIdle() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || isRecording()) {
            return;
        }
        onRecordClick();
    }

    public final void onHighResWarningConfirmClicked(Dialog dialog, View v) {
        SharePreferenceUtils.saveBoolean(mActivity, BURN_IN_WARNING_ACK_KEY, true);
        dialog.dismiss();
    }

    public final void applyRallyClipEvent(@Nullable String action, long triggerTimeMs) {
        getRecordClipController().addClip(action, triggerTimeMs);
    }

    public final void showResolutionOptimizedDialog(@NonNull RecordingResolution resolution, float androidFps) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // At most one setup dialog is shown at a time, tracked through cameraSetupDialog.
        if (cameraSetupDialog != null && cameraSetupDialog.isShowing()) {
            return;
        }

        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(20), dpToPx(18), dpToPx(20), dpToPx(16));
        root.setBackground(createRoundedDrawable(Color.WHITE, dpToPx(18), Color.parseColor("#FFE8ECF2"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText("录制已自动优化");
        titleView.setTextColor(Color.parseColor("#1D232E"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(mActivity);
        // The fps part is omitted when fps is 0 or negative. %.0f rounds, e.g. 29.97 gives "约
        // 30fps".
        String fpsText = androidFps > 0 ? String.format(Locale.CHINA, "，当前约 %.0ffps", androidFps) : "";
        messageView.setText("当前录像分辨率为" + resolution.getLabel()
                + fpsText
                + "。为保证录像流畅，已停止实时烧入记分牌、命中率和水印等信息。首次性能探测文件会删除并自动重新录制；已有正常录像片段会保留。");
        messageView.setTextColor(Color.parseColor("#687282"));
        messageView.setTextSize(13);
        messageView.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dpToPx(8);
        root.addView(messageView, messageParams);

        TextView confirmView = createPillView("我知道了", true);
        confirmView.setOnClickListener(v -> onHighResWarningAckClicked(dialog, v));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44));
        confirmParams.topMargin = dpToPx(16);
        root.addView(confirmView, confirmParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.ellevan.abcplus.R.style.BasketballRecordModeDialogAnimation);
        }
        dialog.setOnShowListener(dialogInterface -> sizeResolutionDialog(dialog, dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onResolutionDialogDismissed(dialog, dialogInterface));
        cameraSetupDialog = dialog;
        dialog.show();
    }
    public static final long DEFERRED_DELAY_MS = 1800L;
    public static final int BLE_PERMISSION_REQUEST_CODE = 33003;
    public final Runnable deferredUpdateRunnable = () -> RecordFragment2.applyDeferredUpdate(this, true);
    public Runnable pendingTaskRunnable;

    public boolean cameraSwitching;
    public boolean recordingInterrupted = false;
    public boolean captureBlocked = false;
    public boolean previewBound;
    public boolean hasPendingStart;
    public float zoomLevel;
    public TextView tvTip;
    public long firstRecordTime;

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
            basketballShotController.syncWithSettings();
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
        refreshBleList();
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
        panel.setBackground(createRoundedDrawable(0xFFFFFFFF, dpToPx(18), 0xFFE8ECF2, dpToPx(1)));

        TextView title = new TextView(mActivity);
        title.setText("录像性能提醒");
        title.setTextColor(Color.parseColor("#1D232E"));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView desc = new TextView(mActivity);
        desc.setText("当前选择" + recordingResolution.getLabel() + "画质。为保证录制流畅，"
                + "水印、记分牌、命中率等信息只在录制页显示，不会写进原视频。");
        desc.setTextColor(Color.parseColor("#687282"));
        desc.setTextSize(13);
        desc.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dpToPx(8);
        panel.addView(desc, descParams);

        View confirm = createPillView("我知道了", true);
        confirm.setOnClickListener(v -> onHighResWarningConfirmClicked(dialog, v));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44));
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
            ToastCompat.INSTANCE.show("录像中不能切换镜头");
            return;
        }
        cameraManager.switchCamera();
        updateSportSceneLabel();
        showHighResolutionWarningIfNeeded();
        retryHighResolutionWarning();
    }

    /**
     * Stopping is checked first, so an active recording can always be stopped even if permissions
     * have since been revoked.
     */
    public final void onRecordClick() {
        if (cameraManager != null && cameraManager.isRecordingActive()) {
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
            ToastCompat.INSTANCE.show("正在保存录像");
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
        if (cameraManager.isRecordingActive()) {
            if (recordingState == 3) {
                ToastCompat.INSTANCE.show("正在保存录像");
                return;
            }
            stopRecordingAndSave();
            return;
        }
        // Until a basketball mode is chosen, the tap asks for it; the choice goes on to start.
        if (needsBasketballModeSelection() && recordingState == 1) {
            showBasketballModeDialog("record_click", () -> startRecordingAfterDelay());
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
                if (isBasketballAiActive() && needsBasketballModeSelection()) {
                    // In basketball AI mode the mode dialog comes first, and recording starts with
                    // a delay after it is confirmed.
                    showBasketballModeDialog("record_click", () -> startRecordingAfterDelay());
                } else {
                    if (isSportPoseRunning()) {
                        stopSportPose();
                    }
                    // Clips of an interrupted recording are kept: the clip controller asks to resume.
                    if (getRecordClipController().hasClips()) {
                        onRecordButtonPressed();
                        break;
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
        if (cameraManager != null && cameraManager.isRecordingActive()) {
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
        if (cameraManager == null || cameraManager.released) {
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
                || !SportSceneUtil.supportsScoreboard(sportType)) {
            return;
        }
        prepareCameraRoleDialog();
        if (cameraRoleDialog == null) {
            cameraRoleDialog = new RecordCameraRoleDialog();
        }
        cameraRoleDialog.showDialog();
    }

    public final void updateSportSceneLabel() {
        if (tvCurrentSportScene == null) {
            return;
        }
        String scene = SportSceneUtil.sportSceneLabelOf(sportType);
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
            ToastCompat.INSTANCE.show("正在安全保存录像");
            return true;
        }
        // With a pending result the fragment does not consume back (returns false) and leaves it
        // to the host.
        if (previewBitmap != null || returnEntity != null) {
            ToastCompat.INSTANCE.show("退出");
            return false;
        }
        if (cameraManager.isRecordingActive()) {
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
            if (cameraManager.isRecordingActive() && recordingState != 3) {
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
            cameraManager.clearSubtitleCues();
            cameraManager.release();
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
        getVoiceRecognitionController().keepPreviewWarm();
        if (!isPoseTrackingActive()) {
            applyScoreboardState(false);
        }
        // Shot detection keeps running during a recording and stops only for the preview.
        boolean isRecording = cameraManager != null && cameraManager.isRecordingActive();
        if (basketballShotController != null && !isRecording) {
            basketballShotController.stop();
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
                ToastCompat.INSTANCE.show("扫描打点器需要附近设备权限");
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
        if (cameraManager != null && cameraManager.released) {
            recreateCameraManager("onResume_after_detail");
        }
        if (cameraManager != null) {
            cameraManager.registerOrientationSensor(mActivity);
            refreshRecordButton();
            if (!cameraManager.isRecordingActive()) {
                showHighResolutionWarningIfNeeded();
                retryHighResolutionWarning();
                // Preview-only steps; none of them runs while a recording continues across resume.
                postRecordDelayed(120L);
            }
        }
        if (recordingInterrupted) {
            // The flag is cleared before the toast, so the message shows once per interruption.
            recordingInterrupted = false; // 重置
            ToastCompat.INSTANCE.show("录像已中断，打点记录已保存");
        }
        refreshResumeState();
        if (cameraManager != null && cameraManager.isRecordingActive()) {
            setShotEnabled(false);
            syncOfflineSpeech("on_resume_recording");
        } else {
            getVoiceRecognitionController().preparePreview();
            if (basketballShotController != null) {
                basketballShotController.stop();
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
    public boolean isStartRequestedByPress;

    /**
     * Set while a recording start has been requested and the start callback is awaited
     */
    public boolean startRequested;

    /**
     * Set while the preview is restarted before recording again
     */
    public boolean restartRequested;

    public int btnState;

    /**
     * Shot id and result of the last corrected basketball shot
     */
    public int lastCorrectedShotId = -1;
    public boolean lastCorrectedShotMade;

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
        if (b != null && b.list != null && BleDeviceManager.getInstance().isKnownDevice(userId)) {
            int playerCommandIndex = 0;
            for (String knownDeviceId : bleAdapter.list.keySet()) {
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
        getSportPoseController().clearSceneState();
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
        getSportPoseController().stopPoseDetection();
    }

    public final void resetMarkerSession(@NonNull String reason) {
        // Every marker source is cleared before the log line, so the logged counts show the state
        // after the reset. The adapter is disabled until the next recording start enables it.
        serveRallyClipController.reset();
        RecordTimeHelper.getInstance().reset(mActivity);
        if (bleDeviceController != null) {
            bleDeviceController.refreshList();
        }
        if (scoreMarkerController != null) {
            scoreMarkerController.resetState();
        }
        updateMarkerBadge(0);
        if (cameraManager != null) {
            cameraManager.clearSubtitleCues();
        }
        if (bleAdapter != null) {
            bleAdapter.clearAll();
            bleAdapter.updateData();
            bleAdapter.setEnabled(false);
        }
        android.util.Log.i("RecordFragment2",
                "finished record marker session reset reason=" + reason + ", adapter=" + describeBleDevices()
                + ", scoreDevices=" + RecordTimeHelper.getInstance().getScoreMap().size());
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
        updateMarkerBadge(getScoreMarkerController().getManualGoodBallCount());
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
        if (cameraManager != null && !(cameraManager.getRecordingState() != -1)) {
            cameraManager.restartPreview();
        }
        handler.postDelayed(() -> {
            restartRecordIfIdle();
        }, ANIM_SHORT_DURATION_MS);
    }

    public final void addManualMarker(String playerId, long timeMs, @Nullable String extra) {
        getScoreMarkerController().recordPlayerMarker(playerId, timeMs, playerId, extra != null ? extra : playerId);
    }

    public final void removeLastMarker() {
        getScoreMarkerController().undoLastScore();
    }

    public final void prepareRecording(boolean poseTemplate) {
        cameraManager.restoreSession();
        cameraManager.sportScene = sportType;
        cameraManager.updateSportScene();
        // The recorder is prepared on the calling thread, and the start itself is posted to the UI
        // thread.
        mActivity.runOnUiThread(() -> {
            beginRecording(poseTemplate);
        });
    }

    public final void beginRecording(boolean button) {
        // A start is only attempted while the camera manager reports record state 1.
        if (cameraManager == null || cameraManager.getRecordingState() != 1) {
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
            if (cameraManager != null && (cameraManager.getRecordingState() != -1) && cameraManager.getRecordingState() != 3) {
                if (made) {
                    getScoreMarkerController().recordManualGoodBall(timestamp);
                }
                int attempts = Math.max(0, basketballShotOverlayView.getShotCounterAttempts());
                int madeCount = Math.max(0, basketballShotOverlayView.getShotCounterMade());
                int displayedMade;
                if (basketballShotController != null && basketballShotController.isFeatureEnabled()
                        && isShotCorrectionEnabled() && attempts > 0
                        && basketballShotController.hasRecentShot(5000L)) {
                    // This is a correction, not a new attempt, so attempts stays the same. The
                    // previous result is the last correction when the same shot was already
                    // corrected, so repeated corrections of one shot compare against the corrected
                    // value and not the detector's original result.
                    int shotId = basketballShotController.getShotEventCount();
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
                boolean showCounter = SportSceneUtil.isShotRecognitionEnabled(mActivity);
                basketballShotOverlayView.applyShotCounts(attempts, displayedMade);
                basketballShotOverlayView.setShowShotCounter(showCounter);
                cameraManager.setShotChartState(showCounter, showCounter);
                cameraManager.updateShotChartStats(displayedMade, attempts);
                refreshPreviewOverlay();
                updateScore(attempts, displayedMade);
            }
        }
    }

    public final void scheduleNextAttempt(boolean enabled, int attempt) {
        scheduleAttempt(enabled, attempt + 1);
    }

    public final void finishClipping() {
        // An interrupted recording's clips are merged at the end, after the user confirms.
        if (getClipController().hasClips()) {
            getClipController().showEndRecordConfirm();
            return;
        }
        getClipController().onStopRecord();
    }

    public void discardRecording() {
        applyScoreboardState(false);
        cameraManager.release();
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
                        Log.e(RecordFragment2.tagOf(RecordFragment2.this), "Exception here");
                    }
                }
            });
        }
        // Waits 120ms (220 - 100) before the next step.
        postRecordDelayed(ANIM_SHORT_DURATION_MS - 100);
    }

    public void updateRecordUi() {
        getRecordUiController().layoutTopBar();
    }

    public final void dismissRecordUi() {
        getRecordUiController().releaseDialog();
    }

    @Override
    public void resetView() {
        // Nothing is touched once the activity is finishing or destroyed.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (cameraManager == null || !(cameraManager.getRecordingState() != -1)) {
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
        getRecordUiController().resetControlsTranslation();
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
            getRecordUiController().animateSlideOut();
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
        if (cameraManager == null || cameraManager.getRecordingState() != 2) {
            logStartFailure("start_callback_without_recording_state");
            return;
        }
        if (wifiDirectSubCameraController != null && cameraManager.isRecordingActive()) {
            wifiDirectSubCameraController.resetStopRequested();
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
                bleAdapter.clearAll();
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
    public void setPresenter(IBasePresenter presenter) {

    }
    public static final int STATE_RECORDING = 1;
    public static final long SHORT_DELAY_MS = 3000L;
    public static final float MIN_SIGNAL_STRENGTH = -98.0F;
    public boolean trimMovedToBackground;
    public boolean menuShowing;
    public LinearAdapter bleDeviceAdapter;
    public boolean touchDragging;
    public int screenRotation;
    public float lastTouchX;
    public float lastTouchY;
    public RecordReturnEntity recordReturnEntity;
    public boolean released = false;
    public String trimTitle = "";
    public Runnable pendingTask;

    public void updateScoreText(String text) {
        getScoreMarkerController().setScoreText(text);
    }

    public final void updateMultiCameraStatus(@NonNull String statusText, boolean ready) {
        // The state fields, the resolution override and the voice controller are updated before
        // any view check. They stay current even while the status views aren't bound.
        this.multiCameraStatusText = statusText;
        this.multiCameraReady = ready;
        applyResolutionOverride();
        VoiceRecognitionController controller = voiceRecognitionController;
        if (controller != null) {
            controller.applyScoreConfig();
        }
        if (llMultiCameraStatus != null && tvMultiCameraStatus != null) {
            // When multi-camera is inactive the status row is hidden and the log line is skipped.
            if (!WifiDirectConnectionCenter.INSTANCE.isMultiCameraActive()) {
                llMultiCameraStatus.setVisibility(View.GONE);
                return;
            }
            llMultiCameraStatus.setVisibility(View.VISIBLE);
            tvMultiCameraStatus.setText(statusText);
            View vMultiCameraStatusDot = this.vMultiCameraStatusDot;
            if (vMultiCameraStatusDot != null) {
                vMultiCameraStatusDot.setBackgroundResource(ready
                        ? com.ellevan.abcplus.R.drawable.bg_pose_status_dot_ready
                        : com.ellevan.abcplus.R.drawable.bg_pose_status_dot_idle);
            }
            Log.i("MultiCameraStatus", statusText);
        }
    }

    /** Debug summary of the BLE devices held by the adapter. */
    public final String describeBleDevices() {
        LinearAdapter adapter = this.bleDeviceAdapter;
        if (adapter != null && adapter.list != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("count=");
            builder.append(this.bleDeviceAdapter.list.size());
            builder.append("[");
            boolean first = true;
            for (MyBleDevice device : this.bleDeviceAdapter.list.values()) {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                // Null entries print as "null" so the count still matches the listed items.
                if (device == null) {
                    builder.append("null");
                    continue;
                }
                builder.append(device.getMac());
                builder.append("/count=");
                builder.append(device.count);
                builder.append("/ok=");
                builder.append(device.okCount);
                builder.append("/total=");
                builder.append(device.totalCount);
                builder.append("/hasBle=");
                builder.append(device.bleDevice != null);
            }
            return builder.append("]").toString();
        }
        return "null";
    }

    public final void handleFullCourtVoiceScore(@NonNull String team, @NonNull String command, @NonNull String source,
            long timeMs, int points) {
        // The current recording, channel and montage state is logged before routing so each voice
        // score can be traced.
        FullCourtVoiceControlPolicy.Route route = FullCourtVoiceControlPolicy.routeFor(isHostCameraReady(), team);
        StringBuilder builder = new StringBuilder().append("Full-court voice score route team=").append(team)
                .append(", route=").append(route).append(", recording=");
        CameraXManager manager = this.cameraManager;
        StringBuilder builder1 = builder.append(manager != null && manager.isRecordingActive()).append(", channel=");
        WifiDirectHostController controller = wifiDirectHostController;
        StringBuilder builder2 = builder1.append(controller != null && controller.isConnected())
                .append(", secondaryMontage=");
        WifiDirectHostController controller1 = wifiDirectHostController;
        Log.i("MultiCameraStatus",
                builder2.append(controller1 != null && controller1.isCrossFieldMode()).toString());
        // The DEFAULT route takes the ordinary record-command path and skips the delayed task
        // below.
        if (route == FullCourtVoiceControlPolicy.Route.DEFAULT) {
            routeRecordCommand(command, source, timeMs, points);
            return;
        }
        // Other routes either send a marker to peers or only push the scoreboard. Both then
        // schedule the delayed task.
        if (FullCourtVoiceControlPolicy.usesRemote(route)) {
            sendFullCourtMarker(command, source, timeMs, points, true);
        } else {
            syncScoreboardToPeers(true);
        }
        scheduleDelayedTask();
    }

    public final void onSettingsPopupClick(Void v) {
        // The settings drawer is closed before the popup opens so the two don't overlap.
        toggleSettingsDrawer(false, true);
        showSettingsPopup();
    }

    public final void showHighResolutionWarningIfNeeded() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        if (mActivity != null) {
            Activity mActivity1 = this.mActivity;
            // This needs the attached activity, not just a context, because a dialog is shown.
            // Once the burn-in warning is acknowledged it is never shown again.
            if (mActivity1 != null && !mActivity1.isFinishing() && !this.mActivity.isDestroyed() && !isRecording()
                    && !SharePreferenceUtils.getBoolean(mActivity, BURN_IN_WARNING_ACK_KEY, false)) {
                RecordingResolution resolution = getRecordingResolution(mActivity);
                if (!resolution.isAboveFhd()) {
                    return;
                }
                CameraXManager manager = this.cameraManager;
                if (!CameraXManager.isBurnInLowFpsFlagged(mActivity, resolution,
                        manager == null ? 1 : manager.getLensFacing())) {
                    return;
                }
                Dialog dialog = activeDialog;
                if (dialog != null && dialog.isShowing()) {
                    // Try again once the dialog on screen has gone.
                    // The check is posted again every 420 ms while another dialog is showing. Each
                    // retry re-runs every condition, so recording or acknowledging the warning
                    // meanwhile stops the loop.
                    handler.postDelayed(() -> showHighResolutionWarningIfNeeded(), 420L);
                    return;
                }
                showResolutionWarningDialog(resolution);
            }
        }
    }

    @NonNull
    public final BleScoreboardRenderer.Style loadScoreboardStyle(@NonNull Context context) {
        int code = SharePreferenceUtils.getInterger(context, "sp_last_ble_scoreboard_style");
        BleScoreboardRenderer.Style style = BleScoreboardRenderer.Style.fromCode(code);
        // The stored style is kept only when its code isn't -100, it isn't NONE, it shows avatars
        // and it can currently be shown. Any other case falls back to SIMPLE.
        if (code != -100 && style != BleScoreboardRenderer.Style.NONE && BleScoreboardRenderer.showsAvatars(style)
                && canShowScoreboard(style)) {
            return style;
        }
        return BleScoreboardRenderer.Style.SIMPLE;
    }

    public final void resetScoreboard() {
        getScoreMarkerController().announceCurrentScore();
    }

    public final void hideMultiCameraStatusIfDisconnected() {
        if (llMultiCameraStatus != null && !WifiDirectConnectionCenter.INSTANCE.isMultiCameraActive()) {
            llMultiCameraStatus.setVisibility(View.GONE);
        }
    }

    public final boolean shouldShowBleScoreboard() {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        // The scoreboard-disabled setting wins over any style. Without a context only the style
        // decides.
        if (mActivity != null && RecordTimeHelper.isScoreboardDisabled(mActivity)) {
            return false;
        }
        return getScoreboardStyle() != BleScoreboardRenderer.Style.NONE;
    }

    public final void onCameraRoleClick(Void v) {
        showCameraRoleDialog();
    }

    public void moveTrimToBackground() {
        // This acts only while a stop is pending. Without overlay permission it returns with the
        // trim dialog still on screen.
        if (mActivity != null && stopPending) {
            String title = TextUtils.isEmpty(trimTitle)
                    ? getResources().getString(com.ellevan.abcplus.R.string.trimming)
                    : trimTitle;
            if (!OverlayPermissionHelper.checkOverlayPermission(mActivity)) {
                return;
            }
            // The order is: set the flag, dismiss the dialog, start the floating trim service,
            // show the toast, then move the task to the back.
            trimMovedToBackground = true;
            getRecordUiController().dismissTrimDialog();
            startTrimService("cn.goodball.trim.SHOW_FLOATING", title);
            ToastUtils.showToast(mActivity,
                    "\u5df2\u8f6c\u5165\u540e\u53f0\u526a\u8f91\uff0c\u5b8c\u6210\u540e\u4f1a\u4fdd\u5b58\u5230\u76f8\u518c");
            mActivity.moveTaskToBack(true);
        }
    }

    @NonNull
    public final String getBleDeviceDisplayName(@NonNull MyBleDevice device) {
        String key = device.getMac();
        // Keys p1 and p2 always take their names from getDefaultDeviceName, so team names override
        // any stored device name. Other keys use the stored name, then the device's own name, then
        // a fixed label.
        if (!"p1".equals(key) && !"p2".equals(key)) {
            Context mActivity = this.mActivity;
            if (mActivity == null) {
                mActivity = getContext();
            }
            String name = "";
            if (mActivity != null) {
                name = (String) SPUtils.get(mActivity, "ble_name_" + key, "");
            }
            if (TextUtils.isEmpty(name)) {
                name = device.getName();
            }
            return TextUtils.isEmpty(name) ? "\u6253\u70b9\u5668" : name;
        }
        return getDefaultDeviceName(key);
    }

    public final void updateScore(int homeScore, int awayScore) {
        // Negative scores are clamped to 0. For example, -1 and 5 are shown as 0 and 5.
        getScoreMarkerController().setScoreText(Math.max(0, homeScore) + "\u4ef2" + Math.max(0, awayScore));
    }

    public final void refreshRecordMenu() {
        updateVoiceGuide();
        refreshBasketballAiMenu();
        boolean calibrationSupported = SportSceneUtil.isBasketball(sportType);
        View llRecordMenuCalibration = this.llRecordMenuCalibration;
        if (llRecordMenuCalibration != null) {
            llRecordMenuCalibration.setVisibility(calibrationSupported ? View.VISIBLE : View.GONE);
        }
        if (tvRecordCameraRoleSelector == null) {
            return;
        }
        long role = RecordTimeHelper.getCameraRole(mActivity);
        String roleLabel = RecordTimeHelper.getCameraRoleLabel(role);
        // Only role 1 in a sport that supports half court shows a sub-camera mode label (mode 1 or
        // otherwise). Every other role uses its plain label.
        String label = role == 1L && SportSceneUtil.supportsHalfCourt(sportType)
                ? RecordTimeHelper.getSubCameraMode(mActivity) == 1L ? "\u526f\u673a\u4f4d\u00b7\u5168\u573a"
                : "\u526f\u673a\u4f4d\u00b7\u534a\u573a" : roleLabel;
        tvRecordCameraRoleSelector.setText(label);
        RecordCameraRoleDialog dialog = this.cameraRoleDialog;
        if (dialog != null) {
            // An open role dialog is refreshed so it matches the new label.
            RecordCameraRoleDialog.requestRefresh(dialog);
        }
        hideMultiCameraStatusIfDisconnected();
    }

    public final int dipToPixels(int dp) {
        // The cast truncates. For example, 3dp at density 2.625 gives 7.875, which becomes 7 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final boolean hasSegmentsOrBleConnections() {
        return getBleConnectedCount() > 0 || getSegmentCount() > 0;
    }

    public final void onSwitchCameraClick(Void v) {
        toggleSettingsDrawer(false, true);
        switchCamera();
    }

    @NonNull
    public final String getDefaultDeviceName(@NonNull String key) {
        Context mActivity = this.mActivity;
        if (mActivity == null) {
            mActivity = getContext();
        }
        String fallback = "\u8bbe\u5907";
        // Without any context nothing can be read or stored, so fixed labels are returned.
        if (mActivity == null) {
            if ("p1".equals(key)) {
                return "\u4e3b\u961f";
            }
            if ("p2".equals(key)) {
                return "\u5ba2\u961f";
            }
            return "\u8bbe\u5907";
        }
        // Duel-player names are checked before the p1/p2 rules. If neither the saved nor the
        // default duel name is set, the later rules still apply.
        if (DuelPlayerScoreboard.isPlayerKey(key)) {
            String name = DuelPlayerScoreboard.buildPlayerNameMap(mActivity).get(key);
            if (TextUtils.isEmpty(name)) {
                name = DuelPlayerScoreboard.buildGroupScoreMap(mActivity).get(key);
            }
            if (!TextUtils.isEmpty(name)) {
                // Every resolved name is written back under "ble_name_" + key, the same key later
                // lookups read.
                SPUtils.put(mActivity, "ble_name_" + key, name);
                return name;
            }
        }
        if ("p1".equals(key)) {
            String name = RecordTimeHelper.getHomeTeamName(mActivity);
            SPUtils.put(mActivity, "ble_name_" + key, name);
            return name;
        }
        if ("p2".equals(key)) {
            String name = RecordTimeHelper.getAwayTeamName(mActivity);
            SPUtils.put(mActivity, "ble_name_" + key, name);
            return name;
        }
        if ("volume_hardware".equals(key)) {
            String name = RecordTimeHelper.getWristDeviceName(mActivity);
            SPUtils.put(mActivity, "ble_name_" + key, name);
            return name;
        }
        String name = (String) SPUtils.get(mActivity, "ble_name_" + key, "");
        return !TextUtils.isEmpty(name) ? name : fallback;
    }

    public final void showMarkerMessage(String message) {
        getScoreMarkerController().showMessage(message);
    }

    public final void updatePowerSavingSwitch() {
        boolean powerSaving = isPowerSavingEnabled();
        ImageView ivRecordMenuPowerSavingSwitch = this.ivRecordMenuPowerSavingSwitch;
        if (ivRecordMenuPowerSavingSwitch != null) {
            ivRecordMenuPowerSavingSwitch.setImageResource(powerSaving ? com.ellevan.abcplus.R.mipmap.btn_open
                    : com.ellevan.abcplus.R.mipmap.btn_close);
        }
        View llRecordMenuPowerSaving = this.llRecordMenuPowerSaving;
        if (llRecordMenuPowerSaving != null) {
            llRecordMenuPowerSaving.setContentDescription(powerSaving
                    ? "\u7701\u7535\u6a21\u5f0f\uff0c\u5df2\u5f00\u542f"
                    : "\u7701\u7535\u6a21\u5f0f\uff0c\u5df2\u5173\u95ed");
        }
    }

    public final void resetSubCameraMode() {
        // The mode is written and the sub-camera controller notified only when the mode isn't
        // already 0, so repeated calls do nothing.
        if (mActivity != null && SportSceneUtil.supportsHalfCourt(sportType)
                && RecordTimeHelper.getSubCameraMode(mActivity) != 0L) {
            RecordTimeHelper.setSubCameraMode(mActivity, 0L);
            WifiDirectSubCameraController controller = wifiDirectSubCameraController;
            if (controller != null) {
                controller.announceSubCamera();
            }
        }
    }

    public final boolean isBasketballShotRecognitionRunning() {
        BasketballShotController controller = this.basketballShotController;
        return controller != null && controller.isRunning();
    }

    public final void onCameraRoleToggleClick(Void v) {
        // The role switch passes the opposite of whether a sport scene is active.
        switchCameraRole(!isSportSceneActive());
    }

    public void onBleDeviceConnected(BleDevice device) {
        getBleDeviceController().notifyDevice(device);
    }

    public final void updatePreviewOverlay() {
        getPreviewOverlayController().refresh();
    }

    public final void startCourtCalibration() {
        // The checks run in order: feature enabled, basketball scene, landscape, overlay bound.
        // Only the scene and orientation failures tell the user why.
        if (!isRecordFeatureEnabled()) {
            return;
        }
        if (!"basketball".equals(sportType)) {
            ToastCompat.INSTANCE.show("\u8bf7\u5148\u5207\u6362\u5230\u7bee\u7403\u573a\u666f");
            return;
        }
        if (!isQuarterTurnRotation(screenRotation)) {
            ToastCompat.INSTANCE.show("\u8bf7\u6a2a\u5c4f\u540e\u8bbe\u7f6e\u7403\u573a\u8303\u56f4");
            return;
        }
        if (basketballCourtCalibrationOverlayView == null) {
            return;
        }
        boolean mirrored = false;
        toggleSettingsDrawer(false, true);
        BasketballShotOverlayView basketballShotOverlayView = this.basketballShotOverlayView;
        int sourceWidth;
        if (basketballShotOverlayView == null) {
            sourceWidth = 0;
        } else {
            sourceWidth = basketballShotOverlayView.getSourceWidthForCalibration();
        }
        BasketballShotOverlayView basketballShotOverlayView1 = this.basketballShotOverlayView;
        int sourceHeight;
        if (basketballShotOverlayView1 == null) {
            sourceHeight = 0;
        } else {
            sourceHeight = basketballShotOverlayView1.getSourceHeightForCalibration();
        }
        // Fall back to the preview size when the overlay has no source frame yet.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            View sv_record = this.sv_record;
            sourceWidth = Math.max(1, sv_record == null ? 0 : sv_record.getWidth());
            View sv_record1 = this.sv_record;
            sourceHeight = Math.max(1, sv_record1 == null ? 0 : sv_record1.getHeight());
        }
        CameraXManager manager = this.cameraManager;
        // Lens value 0 is the only case that marks the calibration as mirrored.
        if (manager != null && manager.getLensFacing() == CameraSelector.LENS_FACING_FRONT) {
            mirrored = true;
        }
        BasketballShotOverlayView basketballShotOverlayView2 = this.basketballShotOverlayView;
        if (basketballShotOverlayView2 != null) {
            // The shot overlay is told calibration is active and the preview is enabled before
            // calibration starts on the saved court data.
            basketballShotOverlayView2.setCourtCalibrationActive(true);
        }
        setCameraPreviewEnabled(true);
        basketballCourtCalibrationOverlayView.show(BasketballCourtCalibration.loadPoints(mActivity),
                sourceWidth, sourceHeight, mirrored);
    }

    public final void adjustSettingsDrawerHeight() {
        View svRecordSettingsDrawer = this.svRecordSettingsDrawer;
        if (svRecordSettingsDrawer != null && llRecordSettingsDrawer != null && llRecordSettingsDrawerContent != null) {
            ViewGroup.LayoutParams layoutParams = svRecordSettingsDrawer.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            View rl_root = this.rl_root;
            int rootHeight;
            if (rl_root == null) {
                rootHeight = 0;
            } else {
                rootHeight = rl_root.getHeight();
            }
            View llRecordSettingsToggle = this.llRecordSettingsToggle;
            int toggleBottom;
            if (llRecordSettingsToggle == null) {
                toggleBottom = 0;
            } else {
                toggleBottom = llRecordSettingsToggle.getBottom();
            }
            // Only limit the height in landscape or on short screens; otherwise wrap the content.
            if (!isQuarterTurnRotation(screenRotation) && (rootHeight <= 0 || rootHeight >= dpToPx(520.0F))
                    || rootHeight <= 0) {
                // Layout params are set only on change, so repeated calls don't trigger extra
                // layout passes.
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    this.svRecordSettingsDrawer.setLayoutParams(layoutParams);
                }
                return;
            }
            // Beyond the wrap case the drawer is capped at 16dp above the toggle's bottom edge, or
            // 32dp short of the root when the toggle isn't laid out yet. Never below 44dp, never
            // above the root less 32dp. For example, in dp, root 400 and toggle bottom 300 give
            // available 284 and max = max(44, min(368, 284)) = 284.
            int available = toggleBottom > 0 ? toggleBottom - dpToPx(16.0F) : rootHeight - dpToPx(32.0F);
            int max = Math.max(dpToPx(44.0F), Math.min(rootHeight - dpToPx(32.0F), available));
            int width = this.svRecordSettingsDrawer.getWidth();
            // Before the scroll view is laid out its width is 0, so the drawer's inner width
            // (minus padding) stands in. If that is also 0 the height is left unchanged.
            if (width <= 0) {
                width = llRecordSettingsDrawer.getWidth() - llRecordSettingsDrawer.getPaddingLeft()
                        - llRecordSettingsDrawer.getPaddingRight();
            }
            if (width <= 0) {
                return;
            }
            // Measuring at an exact width with unspecified height yields the content's full
            // natural height, which decides whether the drawer must be capped.
            llRecordSettingsDrawerContent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measuredHeight = llRecordSettingsDrawerContent.getMeasuredHeight();
            // The final height is the measured content clamped to [44dp, max]. With max 284dp,
            // content of 500dp gets 284 and scrolls, and content of 20dp still gets 44.
            int min = Math.min(max, Math.max(dpToPx(44.0F), measuredHeight));
            // Skipping equal heights keeps this method cheap to call on every layout change.
            if (layoutParams.height != min) {
                layoutParams.height = min;
                this.svRecordSettingsDrawer.setLayoutParams(layoutParams);
            }
        }
    }

    @NonNull
    public final BasketballShotController getBasketballShotController() {
        // The controller is created once and reused. The overlay and debug views are passed in at
        // that moment.
        if (basketballShotController == null) {
            basketballShotController = new BasketballShotController(handler, new BasketballShotController.Host() {
                @Override
                @NonNull
                public Context getBasketballContext() {
                    // With no activity attached, the application context keeps the returned
                    // context non-null.
                    return RecordFragment2.grabActivity(RecordFragment2.this) != null
                            ? RecordFragment2.viewActivity(RecordFragment2.this)
                            : AppApplication.getAppInstance();
                }

                @Override
                public long getBasketballRecordStartWallMs() {
                    // 0 stands for "no recording start" when there is no camera manager.
                    return RecordFragment2.getCameraManager(RecordFragment2.this) == null ? 0L
                            : RecordFragment2.getCameraManager(RecordFragment2.this).recordStartTimeMs;
                }

                @Override
                @Nullable
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this);
                }

                @Override
                @NonNull
                public String getCurrentSportScene() {
                    return RecordFragment2.getSportType(RecordFragment2.this);
                }

                @Override
                public boolean hasConnectedBleDevices() {
                    return RecordFragment2.this.hasConnectedBleDevice();
                }

                @Override
                public boolean isBasketballLandscape() {
                    RecordFragment2 fragment = RecordFragment2.this;
                    return fragment.isQuarterTurnRotation(fragment.screenRotation);
                }

                @Override
                public boolean isBasketballRecording() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this) != null
                            && RecordFragment2.getCameraManager(RecordFragment2.this).isRecordingActive();
                }

                @Override
                public boolean isBasketballShotRecognitionOpen() {
                    return SportSceneUtil.isShotRecognitionEnabled(
                            RecordFragment2.screenActivity(RecordFragment2.this) != null
                                    ? RecordFragment2.attachedActivity(RecordFragment2.this)
                                    : RecordFragment2.this.getContext());
                }

                @Override
                public boolean isBasketballVoiceOpen() {
                    return RecordFragment2.this.voiceOpen;
                }

                @Override
                public boolean isManualMarkerModeEnabled() {
                    return RecordFragment2.this.isManualMarkerEnabled();
                }

                @Override
                public void onBasketballShotRecognitionFatalUnavailable(@NonNull String message) {
                    RecordFragment2.handleShotRecognitionUnavailable(RecordFragment2.this, message);
                }
            }, basketballShotOverlayView, tvBasketballAiDebugInfo);
        }
        return basketballShotController;
    }

    public final boolean shouldShowCornerPreview() {
        return getSportPoseController().hasRemotePreview();
    }

    public final void onPowerSavingToggleClick(Void v) {
        setPowerSavingEnabled(!isPowerSavingEnabled());
    }

    public final void notifyActivityStateChanged(boolean recording) {
        Activity mActivity = this.mActivity;
        // Only a RecordActivity2 host receives the recording state. Any other host is ignored.
        if (mActivity instanceof RecordActivity2) {
            ((RecordActivity2) mActivity).setRecordingState(recording, isFeatureFlagEnabled());
        }
    }
    public boolean flagR;
    public float lastX;
    public boolean flagQ = true;

    public boolean flagT = false;
    public TextView bleStatusText;
    public boolean flagO;
    public boolean flagG;
    public boolean awaitingBluetoothEnable;
    public boolean flagH;
    public boolean flagH5;
    public boolean flagI;


    /**
     * Copies the saved Bluetooth scoreboard style into "sp_ble_scoreboard_style", but only when
     * every guard passes: the choice was automatic, the current style is NONE, and the last stored
     * style is not -100. A NONE style is never written, so an earlier stored value stays in place.
     */
    public final void saveBleScoreboardStyle(@NonNull Context context, boolean autoSelected) {
        if (!autoSelected) {
            return;
        }
        BleScoreboardRenderer.Style currentStyle = getScoreboardStyle();
        if (currentStyle != BleScoreboardRenderer.Style.NONE) {
            return;
        }
        // A stored value of -100 stops the copy, so whatever is in "sp_ble_scoreboard_style" is
        // left unchanged.
        int currentStored = SharePreferenceUtils.getInterger(context, "sp_last_ble_scoreboard_style");
        if (currentStored == -100) {
            return;
        }
        BleScoreboardRenderer.Style bleStyle = loadScoreboardStyle(context);
        if (bleStyle != BleScoreboardRenderer.Style.NONE) {
            SharePreferenceUtils.setInterger(context, "sp_ble_scoreboard_style", bleStyle.code);
        }
    }
    /**
     * Starts the Bluetooth device scan used for recording. It does nothing without an attached
     * activity.
     */
    public final void startBleRecording() {
        if (mActivity == null) {
            return;
        }
        BleDeviceManager manager = BleDeviceManager.getInstance();
        // With Bluetooth off, this only asks the system to enable it and raises
        // awaitingBluetoothEnable. No scan starts on this call.
        if (!manager.isBluetoothEnabled()) {
            awaitingBluetoothEnable = true;
            manager.requestBluetoothEnable(mActivity);
            ToastCompat.INSTANCE.show(getString(R.string.please_open_blue));
            return;
        }
        // The flag is cleared before scanning, so a later Bluetooth-on event is not taken as a
        // pending request.
        awaitingBluetoothEnable = false;
        updateBleScanCapsule(true);
        // The host activity's own restart path is preferred. Any other activity falls back to the
        // manager's immediate auto-scan.
        if (mActivity instanceof RecordActivity2) {
            ((RecordActivity2) mActivity).restartBleScan();
        } else {
            manager.requestAutoScanImmediate(mActivity);
        }
        // The state is re-checked 12 s (12000 ms) after the scan starts. Each call posts a new
        // callback, so repeated calls queue several refreshes.
        handler.postDelayed(this::refreshBleState, 12000L);
    }

    /**
     * The volume button is shown, enabled and clickable only while AI is available.
     */
    public final void updateVolumeButton() {
        // The bound view can be null when the layout is not bound. The active-state reset below
        // still runs in that case.
        if (flRecordVolumeButton != null) {
            flRecordVolumeButton.setVisibility(isAiAvailable ? View.VISIBLE : View.GONE);
            flRecordVolumeButton.setEnabled(isAiAvailable);
            flRecordVolumeButton.setClickable(isAiAvailable);
            if (isAiAvailable) {
                // Raises the button above its sibling views so the preview overlays don't cover
                // it.
                flRecordVolumeButton.bringToFront();
            }
        }
        if (!isAiAvailable) {
            // Leaving the button active after AI becomes unavailable would leave a hidden control
            // in the on state.
            setVolumeButtonActive(false);
        }
    }

    // ==================== Members the controllers' hosts and the listeners call ====================

    public static final String TAG = "RecordFragment2";

    /**
     * Starts the recording once the start sequence has been queued.
     */
    public final Runnable recordStartRunnable = () -> startRecordFromPrepared(false);

    public final void startRecordFromPrepared(boolean prepared) {
        startRecording(prepared);
    }

    public final void abortRecording(@NonNull String reason) {
        if (cameraManager != null) {
            cameraManager.discardPendingOutput(reason);
        }
        finalizing = false;
        onHighLoadRecordStopped();
    }

    public final void finishRecordAndExit() {
        finishRecord();
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public static boolean accessFullCourtVoiceState(RecordFragment2 fragment) {
        return fragment.isMultiCameraMode() && fragment.multiCameraReady;
    }

    /**
     * Shows the recorded result, adds it to the clips and opens its detail page when one was asked
     * for.
     */
    public static void accessHandleRecordResult(RecordFragment2 fragment) {
        RecordReturnEntity entity = fragment.returnEntity;
        if (entity == null) {
            fragment.resetView();
            return;
        }
        fragment.currentFilePath = entity.videoPath;
        fragment.getRecordClipController().addClip(entity.videoPath, System.currentTimeMillis());
        fragment.showChooseVideo(entity.videoPath, entity.secondaryPath);
        fragment.finishRecording("record_stop", entity.videoPath);
        if (fragment.pendingOpenDetail) {
            fragment.pendingOpenDetail = false;
            fragment.openRecordedVideoDetail(entity.videoPath);
        }
    }

    public static void accessOnAutoStopClusterRequired(RecordFragment2 fragment, String folderPath) {
        fragment.currentFilePath = folderPath;
        fragment.openLocalVideoFolder();
    }

    public static void accessOnBluetoothStateChanged(RecordFragment2 fragment) {
        fragment.updateBleScanCapsule(true);
        fragment.refreshBleList();
    }

    public final void onHighLoadRecordStopped() {
        isRecording = false;
        if (thermalMonitor != null) {
            thermalMonitor.onStop();
        }
        notifyActivityStateChanged(false);
    }

    public static void accessOnPermissionsReady(RecordFragment2 fragment) {
        fragment.isPendingPreviewStart = false;
        fragment.refreshRecordButton();
    }

    public static void accessOnResultDiscarded(RecordFragment2 fragment) {
        fragment.onHighLoadRecordStopped();
        fragment.resetView();
    }

    public static void accessPlayGuideAudio(RecordFragment2 fragment) {
        fragment.getScoreMarkerController().speakVoiceText("录像失败，请重新开始录像");
    }

    public final void logRecordingEvent(@NonNull String event) {
        android.util.Log.i(TAG, "record event: " + event + ", sport=" + sportType + ", recording=" + isRecording);
    }

    public final void logStartFailure(@NonNull String reason) {
        android.util.Log.w(TAG, "record start failed: " + reason);
        startRequested = false;
        if (btn_record != null) {
            btn_record.setClickable(true);
        }
    }

    public static boolean accessShouldDiscardResult(RecordFragment2 fragment) {
        return fragment.released || fragment.mActivity == null || fragment.mActivity.isFinishing();
    }

    public final boolean addDeviceScoreEntry(@NonNull JSONArray array, @NonNull MyBleDevice device, @Nullable String side) {
        return appendBleDeviceScore(array, device, side);
    }

    public final void applyOrientationLayout() {
        applyRecordUiState(needsLandscapeLayout(), false);
    }

    public final void adjustPortraitLayout() {
        layoutManualMarkerButton();
        adjustSettingsDrawerHeight();
    }

    public final void updateScoreboardLayout() {
        refreshOverlayViews();
    }

    public final void setPanelExpanded(boolean expanded) {
        settingsPanelShown = expanded;
        if (!expanded) {
            hideRecordVolumePanel();
        }
    }

    public final void setSettingsPanelVisible(boolean visible) {
        if (visible != settingsDrawerOpen) {
            toggleSettingsDrawer(visible, false);
        }
    }

    public final void setSettingsShown(boolean shown) {
        isSettingsShown = shown;
    }

    public final boolean settingsShown() {
        return isSettingsShown;
    }

    public static void applyDeferredUpdate(RecordFragment2 fragment, boolean force) {
        if (fragment.pendingUiRefresh || force) {
            fragment.pendingUiRefresh = false;
            fragment.updateBleConnectedUi2(false);
        }
    }

    public final JSONObject buildStatusJson(boolean full) {
        return buildMultiCameraScoreboardState(full);
    }

    public final void applyStatusJson(@Nullable JSONObject object) {
        applyScoreboardUpdate(object);
    }

    public final JSONObject buildScoreboardJson(boolean force) {
        return buildMultiCameraScoreboardState(force);
    }

    public final void applyRecordUiState(boolean landscape, boolean recording) {
        updateRecordUi(landscape, recording);
    }

    public final void applyRecordingUi() {
        applyRecordUiState(needsLandscapeLayout(), true);
        if (rl_record_time != null) {
            rl_record_time.setVisibility(View.VISIBLE);
        }
    }

    public final void applyRecordingUiState(boolean enabled) {
        if (enabled) {
            applyRecordingUi();
        } else {
            hideRecordTimer();
        }
    }

    public final void applyCaptureState(boolean enabled, boolean animate) {
        setRecordControlsVisible(enabled);
        if (btn_record != null) {
            btn_record.setClickable(enabled);
        }
        getRecordUiController().resetRecordButton(isRecording(), animate);
    }

    public final void hideRecordTimer() {
        if (rl_record_time != null) {
            rl_record_time.setVisibility(View.GONE);
        }
    }

    public final Intent buildTargetIntent() {
        return buildRecordActivityIntent();
    }

    public final void cancelRecordUiTasks() {
        handler.removeCallbacks(autoHideRunnable);
        handler.removeCallbacks(deferredUpdateRunnable);
    }

    public final void checkBlePermissionsAndStart() {
        if (!BleDeviceManager.getInstance().isBluetoothEnabled()) {
            BleDeviceManager.getInstance().requestBluetoothEnable(mActivity);
            return;
        }
        handleBleScanAction();
    }

    public final void handleBleScanAction() {
        if (ble_btn != null && !BleDeviceManager.getInstance().isBluetoothEnabled()) {
            ToastCompat.INSTANCE.show(getString(R.string.please_open_blue));
            return;
        }
        startScanAnimation();
        requestBleConnection();
    }

    public static boolean checkSwitching(RecordFragment2 fragment) {
        return fragment.hasConnectedBleDevice() || fragment.isClassicWearableConnected();
    }

    public final void clearCalibrationOverlay() {
        if (basketballCourtCalibrationOverlayView != null) {
            basketballCourtCalibrationOverlayView.setVisibility(View.GONE);
        }
    }

    public final void setupCourtCalibrationOverlay() {
        if (basketballCourtCalibrationOverlayView == null || mActivity == null) {
            return;
        }
        boolean supported = SportSceneUtil.isBasketball(sportType);
        basketballCourtCalibrationOverlayView.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public final void resetCalibration() {
        clearCalibrationOverlay();
        hideCourtCalibrationOverlay();
    }

    public final void clearPendingRecordState() {
        recordPending = false;
        startRequested = false;
        restartRequested = false;
        handler.removeCallbacks(recordStartRunnable);
    }

    public final void clearPendingTasks() {
        handler.removeCallbacks(recordStartRunnable);
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(deferredRunnable);
        handler.removeCallbacks(deferredUpdateRunnable);
    }

    public final void clearPreviewSession() {
        isPreviewing = false;
        previewRestoreAttempts = 0;
        isPendingPreviewStart = false;
    }

    public final GradientDrawable createRoundedDrawable(int color, float radius, int strokeColor, float strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0f) {
            drawable.setStroke(Math.round(strokeWidth), strokeColor);
        }
        return drawable;
    }

    public final void ensureBasketballShotController() {
        getBasketballShotController();
    }

    public final void enterHostCameraMode() {
        isSubCamera = false;
        getWifiDirectHostController().startHostChannel();
        updateSubCameraUi();
    }

    public final void enterSubCameraMode() {
        isSubCamera = true;
        releaseWifiDirectHost();
        getSubCameraController().start();
        updateSubCameraUi();
    }

    public final void updateSubCameraUi() {
        if (tvRecordCameraRoleSelector != null && mActivity != null) {
            tvRecordCameraRoleSelector.setText(RecordTimeHelper.getCameraRoleLabel(RecordTimeHelper.getCameraRole(mActivity)));
        }
        refreshMultiCameraStatus();
    }

    public final void refreshMultiCameraStatus() {
        updateMultiCameraStatus(multiCameraStatusText, multiCameraReady);
    }

    public final void updateCameraRole() {
        syncCameraRole();
    }

    public final int getMarkerCount() {
        return getScoreMarkerController().getManualGoodBallCount();
    }

    public final int getSegmentCount() {
        return bleAdapter == null ? 0 : bleAdapter.getItemCount();
    }

    public final boolean hasScores() {
        return getSegmentCount() > 0;
    }

    public final String getPlayerName(@NonNull String playerKey) {
        if (mActivity == null) {
            return playerKey;
        }
        return "p1".equals(playerKey) ? RecordTimeHelper.getHomeTeamName(mActivity) : RecordTimeHelper.getAwayTeamName(mActivity);
    }

    public final String getDeviceTeamName(@NonNull MyBleDevice device) {
        return getBleDeviceDisplayName(device);
    }

    public final int getDialogWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return Math.min(screenWidth - dpToPx(48f), dpToPx(360f));
    }

    public static void resetRecordState(RecordFragment2 fragment) {
        fragment.restartAutoHideTimer();
    }

    public final void restartAutoHideTimer() {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, LONG_TIMEOUT_MS);
    }

    public static boolean isDeviceReadyOf(RecordFragment2 fragment) {
        return fragment.syncingVolumeSeekBar;
    }

    public final void handleBackAction() {
        if (!onBackPressed() && mActivity != null) {
            mActivity.finish();
        }
    }

    public static void handleHighResolutionAiUnsupported(RecordFragment2 fragment, RecordingResolution resolution) {
        fragment.disableBasketballAi("high_resolution_" + resolution.getLabel());
        fragment.showHighResolutionAiWarning();
    }

    public static void handleHighResolutionBurnInDisabled(RecordFragment2 fragment, RecordingResolution resolution, float fps) {
        fragment.showResolutionOptimizedDialog(resolution, fps);
    }

    public static void handleShotRecognitionUnavailable(RecordFragment2 fragment, String reason) {
        fragment.disableBasketballAi(reason);
        ToastCompat.INSTANCE.show("投篮识别暂不可用");
    }

    public final boolean hasBasketballModel(@Nullable Context context) {
        return context != null && SecureBasketballModelManager.isModelAvailable(context);
    }

    public final boolean hasConnectedBleDevices() {
        return hasConnectedBleDevice();
    }

    public final boolean isBleConnected() {
        return hasConnectedBleDevice() || getBleConnectedCount() > 0;
    }

    public final void hidePreviewOverlay() {
        dismissPreviewOverlay();
    }

    public static void setAiSwitchOn(RecordFragment2 fragment, boolean on) {
        RecordFeatureFlags.setBasketballAiEnabled(fragment.mActivity, on);
        fragment.refreshBasketballAiMenu();
    }

    public final boolean isBasketballAiEnabled() {
        return isRecordFeatureEnabled();
    }

    public final boolean isBasketballAiActive() {
        return "basketball".equals(sportType) && isBasketballAiEnabled() && isSportSceneActive();
    }

    public final void setBasketballAiActive(boolean active) {
        aiEnabled = active;
        RecordFeatureFlags.setBasketballAiEnabled(mActivity, active);
    }

    public final void refreshAiIndicator(boolean on) {
        if (ivRecordMenuBasketballAiSwitch != null) {
            ivRecordMenuBasketballAiSwitch.setImageResource(on ? R.mipmap.btn_open : R.mipmap.btn_close);
        }
    }

    public final boolean isAiWarningSuppressed() {
        return mActivity != null && SharePreferenceUtils.getBoolean(mActivity, SP_HIGH_RESOLUTION_AI_WARNING_NO_REMIND, false);
    }

    public final boolean isHighResolutionSelected() {
        return mActivity != null && getRecordingResolution(mActivity).isAboveFhd();
    }

    public final boolean isDuelScoreboardEnabled() {
        return DuelPlayerScoreboard.isDuelStyle(mActivity);
    }

    public final boolean isMultiCameraScoreboardEnabled() {
        return isMultiCameraMode() && shouldShowBleScoreboard();
    }

    public final boolean isMultiCameraEnabled() {
        return isSportSceneActive();
    }

    public final boolean isMultiCameraMode() {
        return WifiDirectConnectionCenter.INSTANCE.isMultiCameraActive();
    }

    public final boolean isMultiCameraReady() {
        return multiCameraReady;
    }

    public final boolean isFeaturePanelAvailable() {
        return featurePanelRequested && !isRecording();
    }

    public final boolean isFullscreenMode() {
        return isRecording() || isSubCamera;
    }

    public final boolean isManualMarkerMode() {
        return isManualMarkerEnabled();
    }

    public final boolean isManualMarkerModeEnabled() {
        return isManualMarkerEnabled();
    }

    public final boolean isMicrophoneBusy() {
        return audioManager != null && (audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    public final boolean isVoiceInputBlocked() {
        return !voiceOpen;
    }

    public final boolean isVoiceRecognitionActive() {
        return voiceRecognitionController != null && voiceRecognitionController.isRunning();
    }

    public final void syncVoiceOpenState() {
        voiceOpen = syncVoiceOpen();
    }

    public final boolean isPoseLabelingActive() {
        return isSportPoseActive() && isPoseCounting();
    }

    public final boolean isPoseTrackingActive() {
        return getSportPoseController().isCountingOrFinished();
    }

    public final void refreshPoseController() {
        getSportPoseController().startPreparing();
    }

    public final void stopSportPose() {
        getSportPoseController().stopPoseDetection();
    }

    public final void updatePoseOverlay(boolean visible) {
        if (poseSkeletonOverlayView != null) {
            poseSkeletonOverlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final boolean isSceneSwitchAllowed() {
        return !isRecording() && canSwitchSportScene();
    }

    public final boolean isShotCorrectionEnabled() {
        return isBasketballAiEnabled() && shotChartEnabled;
    }

    public final boolean isShotCounterEnabled() {
        return isBasketballAiEnabled() && "basketball".equals(sportType);
    }

    public final boolean isShotDetectionNeeded() {
        return isBasketballAiActive() && isShotTrackingAvailable();
    }

    public final boolean isShotDetectionReady() {
        return basketballShotController != null;
    }

    public final boolean isShotRecognitionActive() {
        return isBasketballShotRecognitionRunning();
    }

    public final void updateShotDetection(boolean enabled) {
        if (enabled) {
            getBasketballShotController().start();
        } else if (basketballShotController != null) {
            basketballShotController.stop();
        }
    }

    public final boolean isSportSceneActive() {
        return mActivity != null && RecordFeatureFlags.isSportSceneEnabled(mActivity);
    }

    public final void setSportSceneFlags(boolean enabled) {
        applySportSceneFlag(enabled);
    }

    public final boolean isSportSceneReady() {
        return isSportSceneActive() && SportSceneUtil.supportsScoreboard(sportType);
    }

    public final void setSportType(@NonNull String type) {
        sportType = type;
        updateSportSceneLabel();
    }

    public final boolean shouldShowScoreboard() {
        return shouldShowBleScoreboard() && (isBleConnected() || isVoiceScoreScene());
    }

    public final void markFinishStage(@NonNull String stage) {
        lastTriggerSource = stage;
        logRecordingEvent("finish_stage_" + stage);
    }

    public final void markStopReason(@NonNull String reason) {
        lastTriggerSource = reason;
        logRecordingEvent("stop_reason_" + reason);
    }

    public final void notifyRecordingStarted() {
        notifyActivityStateChanged(true);
        syncScoreboardToPeers(true);
    }

    public final void notifyTrimState(@NonNull String state) {
        trimDone = "OK".equals(state);
        trimInProgress = false;
        hideTrimFloating();
    }

    public static void onRoleDialogConfirmed(RecordFragment2 fragment) {
        fragment.syncCameraRole();
        fragment.updateSubCameraUi();
    }

    public static void onCameraRoleChanged(RecordFragment2 fragment) {
        fragment.onCameraRoleChanged(fragment.isMultiCameraEnabled());
    }

    public static void onSubCameraSelected(RecordFragment2 fragment, long mode) {
        RecordTimeHelper.setSubCameraMode(fragment.mActivity, mode);
        fragment.updateSubCameraUi();
    }

    public static void startSubCameraRecord(RecordFragment2 fragment, boolean triggerCountdown, int attempt) {
        if (triggerCountdown) {
            fragment.startRecordSequence();
        } else {
            fragment.startRecordFromPrepared(false);
        }
    }

    public static void resetRecordStateAndUi(RecordFragment2 fragment) {
        fragment.resetRecordState();
        fragment.resetRecordUi();
    }

    public final void reloadRecordState() {
        resetRecordState();
        refreshRecordPanel();
    }

    public final void resetRecordState() {
        resetRecordingState();
        isRecording = false;
        finalizing = false;
        stopPending = false;
        returnEntity = null;
    }

    public final void resetRecordUi() {
        hideRecordTimer();
        setRecordControlsVisible(true);
        if (btn_record != null) {
            btn_record.setClickable(true);
        }
    }

    public final void resetRecord() {
        resetView();
    }

    public final void resetRecordControls() {
        resetRecordUi();
        refreshRecordButton();
    }

    public final void resetRecordOverlay() {
        resetPreviewOverlay();
    }

    public final void resetPanelState() {
        setPanelExpanded(false);
        hideRecordVolumePanel();
    }

    public final void resetHighlightState() {
        stopOfflineSpeechHighlights("reset");
    }

    public final void resetSubCameraRole() {
        isSubCamera = false;
        resetSubCameraMode();
    }

    public final void refreshRecordButton() {
        updateRecordButton();
    }

    public final void refreshRecordState() {
        syncRecordButtonState();
    }

    public final void refreshIdleUi() {
        refreshRecordMenu();
        updateBleScanCapsule(false);
    }

    public final void showIdleControls() {
        setRecordControlsVisible(true);
    }

    public final void showFinalizingHint() {
        ToastCompat.INSTANCE.show("正在保存录像");
    }

    public final void setIdleHintVisible(boolean visible) {
        if (tv_tips != null) {
            tv_tips.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void refreshRecordSettings() {
        syncSettingsState();
    }

    public final void refreshSettingsOptions() {
        refreshRecordMenu();
    }

    public final void refreshResolutionOptions() {
        applyResolutionOverride();
    }

    public final void refreshSceneOptions() {
        updateSportSceneLabel();
    }

    public final void setMoreOptionsVisible(boolean visible) {
        if (llRecordSettingsDrawerContent != null) {
            llRecordSettingsDrawerContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void refreshResumeState() {
        resumed = true;
        syncSettingsState();
    }

    public final void refreshBleListOnResume() {
        refreshBleList();
    }

    public final void releasePreviewController() {
        releasePreviewOverlay();
    }

    public final void recordMarkerTime(long timeMs) {
        lastActionTime = timeMs;
        refreshMarkerBadge();
    }

    public final void recreateCameraManager(@NonNull String reason) {
        recreateCameraIfNeeded(reason);
    }

    public final void restorePreview(@NonNull String reason) {
        logRecordingEvent("restore_preview_" + reason);
        restorePreviewIfNeeded();
    }

    public final void retryHighResolutionWarning() {
        showHighResolutionWarningIfNeeded();
    }

    public final void onSceneDialogDismissed(Dialog dialog, DialogInterface dialogInterface) {
        if (sceneDialog == dialog) {
            sceneDialog = null;
        }
    }

    public final void onSettingsDrawerHidden() {
        settingsDrawerOpen = false;
        if (llRecordSettingsDrawer != null) {
            llRecordSettingsDrawer.setVisibility(View.GONE);
        }
    }

    public final void onVolumeOptionClicked(long[] currentPos, long posMs, LinearLayout panel, View view) {
        currentPos[0] = posMs;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            child.setSelected(child == view);
        }
    }

    public final void setMaxRecordDuration(long durationSeconds) {
        maxRecordSeconds = (int) durationSeconds;
        recordDurationLimit = (int) durationSeconds;
    }

    public final void renderDurationOptions(LinearLayout layout, long unit, long[] selected) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Object tag = child.getTag();
            boolean isSelected = tag instanceof Long && ((Long) tag) * unit == selected[0];
            child.setSelected(isSelected);
            if (child instanceof TextView) {
                applyOptionStyle((TextView) child, isSelected);
            }
        }
    }

    public final void showFeaturePanel(boolean show) {
        featurePanelRequested = show;
        if (llRecordSettingsDrawer != null) {
            toggleSettingsDrawer(show, true);
        }
    }

    public final void requestFeaturePanel() {
        showFeaturePanel(true);
    }

    public final void requestStopRecording(@NonNull String reason, @NonNull String message) {
        ToastCompat.INSTANCE.show(message);
        stopRecording(reason);
    }

    public final void scheduleAttempt(boolean enabled, int attempt) {
        if (!enabled || attempt > 3) {
            return;
        }
        handler.postDelayed(() -> restartPreview(true, attempt), SHORT_TIMEOUT_MS);
    }

    public final void restartPreview(boolean forced, int attempt) {
        previewRestoreAttempts = attempt;
        if (cameraManager != null && (forced || !(cameraManager.getRecordingState() != -1))) {
            cameraManager.restartPreview();
        }
    }

    public final void scheduleDelayedTask() {
        handler.removeCallbacks(deferredUpdateRunnable);
        handler.postDelayed(deferredUpdateRunnable, SHORT_TIMEOUT_MS);
    }

    public final void setBasketballTrainingMode(boolean training) {
        RecordTimeHelper.setBasketballMode(mActivity, training ? 0L : 1L);
        basketballModeChosen = true;
    }

    public final void onTrainingModeClick(Dialog dialog, Runnable runnable, View view) {
        dialog.dismiss();
        setBasketballTrainingMode(true);
        if (runnable != null) {
            runnable.run();
        }
    }

    public final void setBasketballMode(boolean enabled) {
        isBasketballMode = enabled;
        basketballModeChosen = enabled;
    }

    public final void setPowerSavingEnabled(boolean enabled) {
        isPowerSaving = enabled;
        applyPowerSavingMode(enabled);
    }

    public final void setRecordMenuSwitch(boolean on) {
        shotChartEnabled = on;
        if (cameraManager != null) {
            cameraManager.setShotChartEnabled(on);
        }
    }

    public final void setVolumeButtonActive(boolean active) {
        if (flRecordVolumeButton != null) {
            flRecordVolumeButton.setSelected(active);
            flRecordVolumeButton.setClickable(active);
        }
    }

    public final void setVolumeMarkerEnabled(boolean enabled) {
        volumePanelVisible = enabled;
        updateWearableVolumeMarker();
    }

    public final void updateBleScanCapsuleFromVolume() {
        updateBleScanCapsule(volumePanelVisible);
    }

    public final void stopBleScanAnimation() {
        bleScanning = false;
        if (ivBleScanRefresh != null) {
            ivBleScanRefresh.clearAnimation();
            ivBleScanRefresh.animate().cancel();
            ivBleScanRefresh.setRotation(0f);
        }
    }

    public final void stopRecord() {
        stopRecordingAndSave();
    }

    public final void stopVoiceRecognition() {
        if (voiceRecognitionController != null) {
            voiceRecognitionController.stopRecognition();
        }
    }

    public final void stopDurationTimer() {
        handler.removeCallbacks(countdownRunnable);
        isCountingDown = false;
    }

    public final void startAutoStop(long delayMillis) {
        autoStopPending = true;
        handler.postDelayed(() -> {
            autoStopPending = false;
            if (isRecording()) {
                stopRecording("auto_stop");
            }
        }, delayMillis);
    }

    public final boolean shouldAutoStopRecording() {
        return isAutoStopRequested || autoStopPending;
    }

    public final void startBasketballAi() {
        setShotTrackingEnabled(true);
    }

    public final void startBleConnection() {
        requestBleConnection();
    }

    public final void startRecordingNow() {
        startRecording(false);
    }

    public final void styleModeButton(TextView button, boolean selected) {
        applyOptionStyle(button, selected);
    }

    public final void setOptionTextSelected(TextView view, boolean selected) {
        applyOptionStyle(view, selected);
    }

    public final void switchSportMode(boolean enableModeOne) {
        handleSportModeSwitch(enableModeOne);
    }

    public final void syncOfflineSpeechNow(@NonNull String reason) {
        startOfflineSpeechHighlights(reason);
    }

    public final void syncRecordingState() {
        syncRecordButtonState();
    }

    public final void syncRecordingState(@NonNull String reason) {
        logRecordingEvent("sync_recording_state_" + reason);
        syncOfflineSpeech(reason);
        notifyActivityStateChanged(true);
    }

    public final void toggleCameraSetup(boolean show, boolean animate) {
        toggleSettingsDrawer(show, animate);
    }

    public final void updateRecordLayout(boolean landscape, boolean recording) {
        updateRecordUi(landscape, recording);
    }

    public final void updateSettingsToggleLayout() {
        layoutManualMarkerButton();
    }

    public final void updateSettingsToggleState() {
        if (llRecordSettingsToggle != null) {
            llRecordSettingsToggle.setSelected(settingsDrawerOpen);
        }
    }

    public final void updateBleConnectedUi(boolean connected) {
        updateBleConnectedUi2(connected);
    }

    public final void updateCountdownView() {
        if (tvJumpRopeCountdown != null) {
            tvJumpRopeCountdown.setText(String.valueOf(countdownSeconds));
        }
    }

    public final void updateRecordingState(boolean recording, long timeMs) {
        isRecording = recording;
        elapsedTime = timeMs;
        if (tv_record_time != null) {
            tv_record_time.setText(DateUtil.formatSeconds(timeMs / 1000L));
        }
    }

    public final void updateTipText(String text, boolean visible) {
        if (tv_tips != null) {
            tv_tips.setText(text);
            tv_tips.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void refreshStatusViews() {
        refreshMultiCameraStatus();
        refreshVoiceStatus();
    }

    public final void refreshVoiceStatus() {
        refreshVoiceRecognition();
    }

    public final void refreshVolumeControls() {
        syncVolumeSeekBar();
        updateVolumeButton();
    }

    public final void resumeRecording() {
        startRecording(true);
    }

    public final boolean isRecordingAllowed() {
        return canStartRecording();
    }

    public final boolean isRecordingEnabled() {
        return isRecordFeatureEnabled();
    }

    public final boolean isScoreboardEnabled() {
        return shouldShowBleScoreboard();
    }

    public final boolean isVoiceMarkerEnabled() {
        return voiceOpen && isVoiceScoreSupported();
    }

    public final boolean isAutoMarkerEnabled() {
        return isBasketballAiActive();
    }

    public final boolean isDoubleCameraMode() {
        return isMultiCameraMode();
    }

    public final boolean canToggleAiRecording() {
        return !isRecording() && "basketball".equals(sportType);
    }

    public final boolean hasRecordedRally() {
        return serveRallyClipController.getClipCount() > 0;
    }

    public final void initCameraPreview() {
        setCameraPreviewEnabled(true);
    }

    public final String lookupDeviceName(String openId) {
        return getDefaultDeviceName(openId);
    }

    public final void onPreviewSizeChanged(int width, int height) {
        refreshOverlayViews();
    }

    public final void onSpeechText(String text) {
        handleOfflineSpeechHighlight(text, "", System.currentTimeMillis(), 0);
    }

    public final void handleOfflineSpeechHighlight(String speechText, String senderId, long timestampMs, int seatIndex) {
        getScoreMarkerController().recordPlayerScoreWithLabel(speechText, timestampMs, null);
    }

    public final void onSportSceneClick(View view) {
        onSceneSwitchClicked(view);
    }

    public final void onStorageLow(long available) {
        onStorageSafetyStop(available);
    }

    public final void openBleSettingPage(String mac) {
        openBleSettings(mac);
    }

    public final void openRecordedVideoDetail(String videoPath) {
        if (mActivity == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        VideoInfo info = new VideoInfo();
        info.setPath(videoPath);
        openLocalVideoSelect(videoPath, info);
    }

    public final void sendSubCameraCommand(String command) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "command");
            json.put("command", command);
            getSubCameraController().sendMarkerPayload(json);
        } catch (JSONException e) {
            android.util.Log.w(TAG, "sub camera command not sent", e);
        }
    }

    public final void setScoreboardTeamName(String teamName) {
        RecordTimeHelper.setHomeTeamName(mActivity, teamName);
        refreshPreviewOverlay();
    }

    public final void handleRecordFolder(String filePath) {
        currentFilePath = filePath;
    }

    public final void handleRemoteCommand(String command) {
        if ("start".equals(command)) {
            startRecordFromPrepared(false);
        } else if ("stop".equals(command)) {
            stopRecordingAndSave();
        }
    }

    public final void handleRecordBleClick(String mac, int key, long time) {
        getScoreMarkerController().onBleClick(mac, key, time);
    }

    public final void handleRecordBleCommand(String mac, BleMarkerCommand command, long time) {
        getScoreMarkerController().handleBleMarkerCommand(mac, command, time);
    }

    public final void handleBleKeyEvent(String mac, int key, long time) {
        handleRecordBleClick(mac, key, time);
    }

    public final void handleBleScoreEvent(String mac, String team, int key, long time) {
        getScoreMarkerController().addScoreAtTime(team, key, time, true);
    }

    public final boolean isVoiceOnlyScoreboardMode() {
        return isVoiceScoreScene() && !hasConnectedBleDevice();
    }

    @Nullable
    public final String resolveFullCourtScoreTeam(@NonNull String teamKey) {
        return isMultiCameraMode() ? teamKey : null;
    }

    @NonNull
    public final String resolveTeamDisplayName(@NonNull String teamKey) {
        if (mActivity != null) {
            if ("home".equals(teamKey) || "p1".equals(teamKey)) {
                return RecordTimeHelper.getHomeTeamName(mActivity);
            }
            if ("away".equals(teamKey) || "p2".equals(teamKey)) {
                return RecordTimeHelper.getAwayTeamName(mActivity);
            }
        }
        return getDefaultDeviceName(teamKey);
    }

    public final void syncPreviewOverlay() {
        refreshPreviewOverlay();
        syncScoreboardToPeers(false);
    }

    public final void onMarkerRecorded(@NonNull String teamKey, @NonNull String displayName, long timestamp, int scoreType) {
        showMarkerMessage(displayName);
        recordMarkerTime(timestamp);
        syncScoreboardToPeers(false);
    }

    public final void onVoiceTeamScoreRecorded(@NonNull String voiceTeam, @NonNull String scoreTeam, @NonNull String displayName,
                                               long timestamp, int scoreType) {
        showBleScorePulse(scoreTeam);
        onMarkerRecorded(scoreTeam, displayName, timestamp, scoreType);
    }

    public final void onVoiceTeamMarkerRecorded(@NonNull String voiceTeam, @NonNull String scoreTeam, @NonNull String displayName,
                                                long timestamp, int scoreType) {
        onMarkerRecorded(scoreTeam, displayName, timestamp, scoreType);
    }

    public final void showBleScorePulse(@NonNull String teamKey) {
        refreshPreviewOverlay();
        if (bleScorePulseOverlayView != null) {
            bleScorePulseOverlayView.invalidate();
        }
    }

    public final boolean shouldDockRecordButtonRight() {
        return needsLandscapeLayout();
    }

    public final void handleRecordClick() {
        onRecordClick();
    }

    public final void animateRecordButtonForState(boolean dockRecordRight, boolean immediate) {
        getRecordUiController().resetRecordButton(isRecording(), immediate);
        updateRecordUi(dockRecordRight, isRecording());
    }

    public final RecordClipController getClipController() {
        return getRecordClipController();
    }

    @NonNull
    public final SportSceneSelectionController getSportSceneSelectionController() {
        if (sportSceneSelectionController == null) {
            sportSceneSelectionController = new SportSceneSelectionController(new SportSceneSelectionController.Host() {
                @Override
                public Activity getActivity() {
                    return RecordFragment2.hostActivity(RecordFragment2.this);
                }

                @Override
                public int getAngle() {
                    return RecordFragment2.this.angle;
                }

                @NonNull
                @Override
                public String getCurrentSportScene() {
                    return RecordFragment2.this.sportType;
                }

                @Override
                public void onSportSceneSelected(@NonNull String sceneKey) {
                    RecordFragment2.this.switchSportScene(sceneKey);
                }
            });
        }
        return sportSceneSelectionController;
    }

    @NonNull
    public final WifiDirectHostController getWifiDirectHostController() {
        if (wifiDirectHostController == null) {
            wifiDirectHostController = new WifiDirectHostController(handler, new WifiDirectHostController.Host() {
                @Nullable
                @Override
                public Activity getActivity() {
                    return RecordFragment2.hostActivity(RecordFragment2.this);
                }

                @Nullable
                @Override
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.this.cameraManager;
                }

                @Nullable
                @Override
                public LinearAdapter getBleAdapter() {
                    return RecordFragment2.this.bleAdapter;
                }

                @Nullable
                @Override
                public JSONObject getLocalScoreboardState() {
                    return RecordFragment2.this.buildScoreboardJson(false);
                }

                @Override
                public void onHostMultiCameraStatus(@NonNull String text, boolean persist) {
                    RecordFragment2.this.updateMultiCameraStatus(text, persist);
                }

                @Override
                public void updateBleConnectedUi(boolean connected) {
                    RecordFragment2.this.updateBleConnectedUi(connected);
                }

                @Override
                public void onRemoteManualScore(@NonNull String playerKey, int delta) {
                    RecordFragment2.this.getScoreMarkerController().addScoreNow(playerKey, delta);
                }

                @Override
                public void onRemoteBleClick(@NonNull String mac, int clickTimes, long tsMillis) {
                    RecordFragment2.this.handleRecordBleClick(mac, clickTimes, tsMillis);
                }

                @Override
                public void onRemoteMontageMarker(@NonNull String group, @NonNull String name, int clickTimes, long tsMillis) {
                    RecordFragment2.this.getScoreMarkerController().recordMarkerEvent(group, tsMillis, group, name, null);
                }

                @Override
                public void applyRemoteScoreboardState(@Nullable JSONObject state) {
                    RecordFragment2.this.applyScoreboardUpdate(state);
                }

                @Override
                public void requestWifiP2pPermissions(@NonNull String[] perms, int requestCode) {
                    RecordFragment2.this.requestPermissions(perms, requestCode);
                }

                @Override
                public void speakCurrentScoreboardScore() {
                    RecordFragment2.this.getScoreMarkerController().announceCurrentScore();
                }
            });
        }
        return wifiDirectHostController;
    }

    @NonNull
    public final VoiceRecognitionController getVoiceRecognitionController() {
        if (voiceRecognitionController == null) {
            voiceRecognitionController = new VoiceRecognitionController(new VoiceRecognitionController.Host() {
                @Override
                public Context getContext() {
                    Context context = RecordFragment2.hostActivity(RecordFragment2.this);
                    return context != null ? context : RecordFragment2.this.getContext();
                }

                @Override
                public CameraXManager getCameraXManager() {
                    return RecordFragment2.this.cameraManager;
                }

                @Override
                public boolean isLifeRecordScene() {
                    return "life".equals(RecordFragment2.this.sportType);
                }

                @Override
                public boolean shouldHandleVoiceTeamScore() {
                    return RecordFragment2.this.isVoiceScoreScene();
                }

                @Override
                public boolean shouldHandleFullCourtVoiceTeamMarker() {
                    return RecordFragment2.this.isMultiCameraMode();
                }

                @Override
                public boolean shouldHandleVoiceShotResult() {
                    return RecordFragment2.this.isShotCounterEnabled();
                }

                @Override
                public boolean hasConnectedBleDevices() {
                    return RecordFragment2.this.hasConnectedBleDevice();
                }

                @Override
                public boolean shouldProtectRecordingFromRealtimeAsr() {
                    return RecordFragment2.this.isBasketballShotRecognitionRunning();
                }

                @Override
                public void handleVoiceTeamScore(@NonNull String teamName, int delta, long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordVoiceScore(teamName, delta, timestampMs);
                }

                @Override
                public void handleVoiceTeamMarker(@NonNull String teamName, long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordVoiceTeamScore(teamName, timestampMs);
                }

                @Override
                public void handleVoicePlayerStat(String playerName, String statName, long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordPlayerStatsScore(playerName, statName, timestampMs);
                }

                @Override
                public void handleVoiceShotResult(boolean made, long timestampMs) {
                    RecordFragment2.this.onShotDetected(made, timestampMs);
                }

                @Override
                public void onVoiceRecognitionStatusChanged(boolean visible, @NonNull String status) {
                    if (RecordFragment2.this.tvVoiceRecognitionStatus != null) {
                        RecordFragment2.this.tvVoiceRecognitionStatus.setText(status);
                        RecordFragment2.this.tvVoiceRecognitionStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void speakCurrentTime() {
                    RecordFragment2.this.getScoreMarkerController().speakVoiceText(
                            DateUtil.formatSeconds(RecordFragment2.this.elapsedTime / 1000L));
                }

                @Override
                public void speakCurrentScoreboardScore() {
                    RecordFragment2.this.getScoreMarkerController().announceCurrentScore();
                }

                @Override
                public void handleVoiceScoreUndo() {
                    RecordFragment2.this.getScoreMarkerController().undoLastScore();
                }

                @Override
                public void handleVoiceRallyEnd(long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordRallyEnd(timestampMs);
                }

                @Override
                public void handleVoiceServeStart(long timestampMs) {
                    RecordFragment2.this.applyRallyClipEvent("serve", timestampMs);
                }

                @Override
                public void playVoiceAdAsset(@NonNull String assetFileName) {
                    // While the ad plays, recognition ignores what it hears; its end starts the cooldown.
                    AudioPlayer.play(RecordFragment2.hostActivity(RecordFragment2.this), assetFileName, new AudioPlayer.PlaybackListener() {
                        @Override
                        public void onPlaybackStarted() {
                            VoiceAdCommandUtil.startAdPlayback();
                        }

                        @Override
                        public void onPlaybackFinished() {
                            VoiceAdCommandUtil.applyCooldown();
                        }
                    });
                }

                @Override
                public void handleVoiceHighlight(@NonNull String label, long timestampMs, @Nullable String detail) {
                    RecordFragment2.this.getScoreMarkerController().recordPlayerScoreWithLabel(label, timestampMs, detail);
                }

                @Override
                public void handlePlayerSeparateHighlight(@NonNull String playerName, @NonNull String label, long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordPlayerScoreByName(playerName, label, timestampMs);
                }

                @Override
                public void handleLifeSpeechEndpoint(long timestampMs) {
                    RecordFragment2.this.getScoreMarkerController().recordLifeSpeech(timestampMs);
                }
            });
        }
        return voiceRecognitionController;
    }

    public final void refreshOverlayViews() {
        refreshPreviewOverlay();
    }

    public final void onMenuConfigClick(Void v) {
        onSettingsPopupClick(v);
    }

    public final void onMenuCalibrationClick(Void v) {
        toggleSettingsDrawer(false, true);
        startCourtCalibration();
    }

    public final void onMenuCameraClick(Void v) {
        onCameraRoleClick(v);
    }

    public final void onMenuBasketballAiClick(Void v) {
        setAiSwitchOn(this, !isBasketballAiEnabled());
        refreshAiIndicator(isBasketballAiEnabled());
    }

    public final void onMenuPowerSavingClick(Void v) {
        onPowerSavingToggleClick(v);
    }

    public final void onRecordToggled(Void v) {
        onManualMarkerToggle(v);
    }

    public final void onStopClicked(Void v) {
        markScoreAtCurrentTime();
        pulseManualMarkerButton();
    }

    public final void onRecordCompleteClick(Void v) {
        openMineScreen();
    }

    public final void onSaveClick(Void v) {
        onRecordSettingsClick(v);
    }

    public final void onVideoClick(Void v) {
        onOpenLocalVideos(v);
    }

    public final void onBleScanCapsuleClick(Void v) {
        onBleScanClicked(v);
    }

    public final void onResetClick(Void v) {
        onDiscardClicked(v);
    }

    public final void onFinishClick(Void v) {
        onFinishClicked(v);
    }

    public final void confirmExit(Void v) {
        onBackClick(v);
    }

    public static void finishRecord(RecordFragment2 fragment, String state) {
        fragment.markFinishStage("handler_" + state);
        fragment.notifyTrimState(state);
    }

    public final void onRecordDelayElapsed() {
        restorePreviewIfNeeded();
        refreshRecordState();
    }

    public final void restoreCameraIfNeeded() {
        recreateCameraIfNeeded("basketball_restore");
    }

    public final boolean onOverlayTouch(View view, android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
            lastTapX = event.getX();
            lastTapY = event.getY();
            lastTapAt = System.currentTimeMillis();
            onTapFocus(lastTapX, lastTapY);
        }
        return true;
    }

    public final void refreshBleState() {
        bleScanning = false;
        stopBleScanAnimation();
        updateBleScanCapsule(false);
        refreshBleList();
    }

    public final boolean addPlayerScoreEntry(@NonNull JSONArray array, @NonNull String playerId, @NonNull String name,
            int score, int totalBall, int okBall, int setWins, @Nullable String slot) {
        return appendScoreEntry(array, playerId, name, score, totalBall, okBall, setWins, slot);
    }

    public final void addCameraRoleOption(@NonNull LinearLayout layout, @NonNull String title, @NonNull String description,
            long value, @NonNull long[] selectedScene) {
        TextView option = createMenuTextView(title, selectedScene[0] == value);
        option.setOnClickListener(v -> {
            selectedScene[0] = value;
            buildCameraRoleOptions(layout, 1L, selectedScene);
        });
        LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionParams.topMargin = dpToPx(10f);
        layout.addView(option, optionParams);
        TextView desc = new TextView(mActivity);
        desc.setText(description);
        desc.setTextColor(Color.parseColor("#9EA8B6"));
        desc.setTextSize(12f);
        layout.addView(desc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void updateSceneControls(boolean allowed, boolean animate) {
        if (tvCurrentSportScene != null) {
            tvCurrentSportScene.setEnabled(allowed);
            tvCurrentSportScene.setAlpha(allowed ? 1f : 0.5f);
        }
    }

    public final void sizeStandPositionDialog(Dialog dialog, DialogInterface dialogInterface) {
        applyNarrowDialogSize(dialog, dialogInterface);
    }

    public final void sizeCameraRoleDialog(Dialog dialog, DialogInterface dialogInterface) {
        applyWideDialogSize(dialog, dialogInterface);
    }

    public final void showRecordSettings() {
        toggleSettingsDrawer(!settingsDrawerOpen, true);
    }

    public final void showProgressDialog(@NonNull String stage, @NonNull String message) {
        markFinishStage(stage);
        getRecordUiController().showTrimProgress(message);
    }

    public final void prepareCameraRoleDialog() {
        syncVipState();
        if (cameraRoleDialog != null) {
            cameraRoleDialog.refreshState();
        }
    }

    public final void applyRecordControlsState(boolean bleConnected, boolean visible) {
        setRecordControlsVisible(visible);
        updateBleScanCapsule(!bleConnected);
    }

    /**
     * Receives the screen's usage events. No analytics SDK is bundled, so events go to the log.
     */
    public interface EventTracker {
        void onEvent(@NonNull String eventId, @NonNull String param, long count);
    }

    @NonNull
    public final EventTracker getAnalytics() {
        return (eventId, param, count) -> android.util.Log.i(TAG, "event " + eventId + " " + param + " x" + count);
    }

    /**
     * True while the camera has not opened since the last release, so an error then needs no
     * camera-error tone of its own.
     */
    public final boolean isCameraNotOpenYet() {
        return cameraManager == null || cameraManager.getRecordingState() == -1;
    }

    public final void releaseCameraAfterError() {
        if (cameraManager != null) {
            cameraManager.release();
        }
        cameraReleased = true;
    }

    public final boolean isBasketballVoiceOpen() {
        return voiceOpen;
    }


    /**
     * Lists Wi-Fi Direct peers in the camera-role dialog. Rows are built in code, not inflated.
     */
    public final class WifiPeerAdapter extends RecyclerView.Adapter<WifiPeerAdapter.VH> {
        public final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

        private WifiPeerAdapter() {
        }

        /**
         * Replaces the whole list. Duplicates in the input are kept as separate rows.
         */
        public void setDevices(@NonNull Collection<? extends WifiP2pDevice> devices) {
            peers.clear();
            peers.addAll(devices);
            // Rebinds every row, because clear-and-add gives no per-item change information.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row views are passed into VH, so binding never has to look them up.
            LinearLayout root = new LinearLayout(mActivity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 14f), RecordFragment2.callDpToPx(RecordFragment2.this, 12f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 14f), RecordFragment2.callDpToPx(RecordFragment2.this, 12f));
            root.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#14222A36"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 16f), Color.parseColor("#22FFFFFF"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));

            LinearLayout body = new LinearLayout(mActivity);
            body.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 lets the text column take the leftover width. The status pill
            // on the right keeps its content width.
            root.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView name = new TextView(mActivity);
            name.setTextColor(Color.WHITE);
            name.setTextSize(15f);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            body.addView(name);

            TextView address = new TextView(mActivity);
            address.setTextColor(Color.parseColor("#A9B5C4"));
            address.setTextSize(11f);
            // Long addresses are cut to two lines with an ellipsis so the row height stays
            // bounded.
            address.setMaxLines(2);
            address.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams addressParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addressParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 4f);
            body.addView(address, addressParams);

            TextView status = new TextView(mActivity);
            status.setGravity(Gravity.CENTER);
            status.setTextColor(Color.WHITE);
            status.setTextSize(12f);
            status.setTypeface(Typeface.DEFAULT_BOLD);
            status.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 14f), Color.TRANSPARENT, 0));
            status.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 7f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 7f));
            root.addView(status);

            return new VH(root, name, address, status);
        }


        /**
         * A peer that is already connected only gets a toast. Only other peers start a connection.
         */
        public final void onDeviceClick(WifiP2pDevice item, View view) {

            if (item.status == WifiP2pDevice.CONNECTED) {
                ToastCompat.INSTANCE.show("该设备已连接");
                return;
            }

            RecordFragment2.accessGetWifiSubCameraController(RecordFragment2.this).connectToDevice(item);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            WifiP2pDevice item = peers.get(position);
            // TextUtils.isEmpty covers both null and "", so an unnamed device still shows the
            // placeholder label.
            holder.name.setText(TextUtils.isEmpty(item.deviceName) ? "未命名设备" : item.deviceName);
            // The status is shown as its raw WifiP2pDevice int code next to the address.
            holder.address.setText("地址 " + item.deviceAddress + " · " + item.status);
            holder.status.setText(item.status == WifiP2pDevice.CONNECTED ? "已连接" : "连接");
            // The listener captures the item bound at this moment. Rebinding the row replaces it.
            holder.itemView.setOnClickListener(view -> WifiPeerAdapter.this.onDeviceClick(item, view));
        }

        @Override
        public int getItemCount() {
            return peers.size();
        }

        public final class VH extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView address;
            public final TextView status;

            public VH(@NonNull View itemView, @NonNull TextView name, @NonNull TextView address, @NonNull TextView status) {
                super(itemView);
                this.name = name;
                this.address = address;
                this.status = status;
            }
        }
    }

    /**
     * Dialog for choosing the camera role (host or sub camera) and, for the sub camera, the court
     * mode. hostTime holds the role and guestTime the court mode. Role taps are saved through
     * RecordTimeHelper at once, not on confirm.
     */
    public final class RecordCameraRoleDialog {
        public final LinearLayout rootLayout;
        public final TextView hostButton;
        public final TextView guestButton;
        public final FrameLayout guestContainer;
        public final TextView vipBadge;
        public final LinearLayout angleRow;
        public final TextView angleValueText;
        public final LinearLayout aiRow;
        public final Switch aiSwitch;
        public final TextView aiHintText;
        public final LinearLayout pairingSection;
        public final LinearLayout deviceListContainer;
        public final TextView deviceHintText;
        public final RecyclerView deviceList;
        public final WifiPeerAdapter peerAdapter;
        /**
         * Field initializers run before the constructor body, so requireContext() throws if the
         * fragment is not attached when the dialog is created.
         */
        public final Dialog dialog = new Dialog(requireContext());
        // 机位：0 主机位，1 副机位
        public long hostTime;
        // 副机位拍摄模式
        public long guestTime;

        public RecordCameraRoleDialog() {
            rootLayout = new LinearLayout(mActivity);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 12f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 13f));
            rootLayout.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#F21A1F29"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 14f), Color.parseColor("#2EFFFFFF"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));

            LinearLayout titleRow = new LinearLayout(mActivity);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            rootLayout.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(mActivity);
            title.setText("机位设置");
            title.setTextColor(Color.WHITE);
            title.setTextSize(16f);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            ImageView close = new ImageView(mActivity);
            close.setImageResource(R.mipmap.ico_title_close);
            close.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#14FFFFFF"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), Color.TRANSPARENT, 0));
            close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            titleRow.addView(close, new LinearLayout.LayoutParams(RecordFragment2.callDpToPx(RecordFragment2.this, 26f), RecordFragment2.callDpToPx(RecordFragment2.this, 26f)));
            close.setOnClickListener(view -> RecordCameraRoleDialog.this.onCancelClick(view));

            LinearLayout roleRow = new LinearLayout(mActivity);
            roleRow.setOrientation(LinearLayout.HORIZONTAL);
            roleRow.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 4f), RecordFragment2.callDpToPx(RecordFragment2.this, 4f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 4f), RecordFragment2.callDpToPx(RecordFragment2.this, 4f));
            roleRow.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#202B3442"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 14f), Color.parseColor("#26FFFFFF"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams roleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, RecordFragment2.callDpToPx(RecordFragment2.this, 50f));
            roleParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 10f);
            rootLayout.addView(roleRow, roleParams);

            hostButton = createOptionView("主机位", false);
            guestButton = createOptionView("副机位", false);
            roleRow.addView(hostButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            guestParams.leftMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 4f);

            guestContainer = new FrameLayout(mActivity);
            // Clipping is off on the container so the badge can draw beyond the container's bounds
            // without being cut off.
            guestContainer.setClipChildren(false);
            guestContainer.setClipToPadding(false);

            // Add the guest button to the container
            guestContainer.addView(guestButton, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Add the VIP badge on top of the container
            vipBadge = new TextView(mActivity);
            vipBadge.setText("VIP");
            vipBadge.setTextColor(Color.WHITE);
            vipBadge.setTextSize(7f);
            vipBadge.setTypeface(Typeface.DEFAULT_BOLD);
            vipBadge.setGravity(Gravity.CENTER);
            vipBadge.setMinWidth(RecordFragment2.callDpToPx(RecordFragment2.this, 26f));
            vipBadge.setBackgroundResource(R.drawable.bg_record_settings_vip_badge);
            // The badge starts hidden.
            vipBadge.setVisibility(View.GONE);

            // Badge pinned to the top-right corner: 14dp tall, at least 26dp wide, inset 3dp from
            // the top and 4dp from the right.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, RecordFragment2.callDpToPx(RecordFragment2.this, 14f), Gravity.TOP | Gravity.END);
            badgeParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 3f);
            badgeParams.rightMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 4f);
            guestContainer.addView(vipBadge, badgeParams);

            roleRow.addView(guestContainer, guestParams);

            angleRow = new LinearLayout(mActivity);
            angleRow.setOrientation(LinearLayout.HORIZONTAL);
            angleRow.setGravity(Gravity.CENTER_VERTICAL);
            angleRow.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 8f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 10f), RecordFragment2.callDpToPx(RecordFragment2.this, 8f));
            angleRow.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#142A303C"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), Color.parseColor("#28FFFFFF"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams angleRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            angleRowParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 8f);
            rootLayout.addView(angleRow, angleRowParams);

            LinearLayout angleTextContent = new LinearLayout(mActivity);
            angleTextContent.setOrientation(LinearLayout.VERTICAL);
            TextView angleLabel = new TextView(mActivity);
            angleLabel.setText("篮球角度");
            angleLabel.setTextColor(Color.WHITE);
            angleLabel.setTextSize(13f);
            angleLabel.setTypeface(Typeface.DEFAULT_BOLD);
            angleTextContent.addView(angleLabel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            angleRow.addView(angleTextContent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            // An empty value is set here. The real value is filled in later.
            angleValueText = createOptionView("", false);
            angleValueText.setTextColor(Color.WHITE);
            angleValueText.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), Color.parseColor("#FFFFB15E"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams angleValueParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            angleValueParams.leftMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 8f);
            angleRow.addView(angleValueText, angleValueParams);
            angleRow.setOnClickListener(view -> RecordCameraRoleDialog.this.onAngleRowClick(view));

            aiRow = new LinearLayout(mActivity);
            aiRow.setOrientation(LinearLayout.HORIZONTAL);
            aiRow.setGravity(Gravity.CENTER_VERTICAL);
            aiRow.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 12f), RecordFragment2.callDpToPx(RecordFragment2.this, 8f),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 10f), RecordFragment2.callDpToPx(RecordFragment2.this, 8f));
            aiRow.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#142A303C"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12f), Color.parseColor("#28FFFFFF"), RecordFragment2.callDpToPx(RecordFragment2.this, 1f)));
            TextView aiLabel = new TextView(mActivity);
            aiLabel.setText("AI识球");
            aiLabel.setTextColor(Color.WHITE);
            aiLabel.setTextSize(13f);
            aiLabel.setTypeface(Typeface.DEFAULT_BOLD);
            aiRow.addView(aiLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            aiSwitch = new Switch(mActivity);
            aiSwitch.setText("");
            aiSwitch.setMinWidth(RecordFragment2.callDpToPx(RecordFragment2.this, 42f));
            aiRow.addView(aiSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            aiRow.setOnClickListener(view -> RecordCameraRoleDialog.this.onAiRowClick(view));
            aiSwitch.setOnCheckedChangeListener((compoundButton, checked) -> RecordCameraRoleDialog.this.onAiSwitchChanged(compoundButton, checked));


            aiHintText = new TextView(mActivity);
            aiHintText.setTextColor(Color.parseColor("#D4DCE6"));
            aiHintText.setTextSize(11f);
            aiHintText.setLineSpacing(RecordFragment2.callDpToPx(RecordFragment2.this, 2f), 1f);
            LinearLayout.LayoutParams aiHintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            aiHintParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 9f);
            rootLayout.addView(aiHintText, aiHintParams);

            pairingSection = new LinearLayout(mActivity);
            pairingSection.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams pairingParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pairingParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 9f);
            rootLayout.addView(pairingSection, pairingParams);

            deviceListContainer = new LinearLayout(mActivity);
            deviceListContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams deviceContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deviceContainerParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 9f);
            rootLayout.addView(deviceListContainer, deviceContainerParams);

            TextView listTitle = new TextView(mActivity);
            listTitle.setText("搜索到的设备");
            listTitle.setTextColor(Color.WHITE);
            listTitle.setTextSize(12f);
            listTitle.setTypeface(Typeface.DEFAULT_BOLD);
            deviceListContainer.addView(listTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            deviceHintText = new TextView(mActivity);
            deviceHintText.setText("点击“搜索”后显示可连接设备");
            deviceHintText.setTextColor(Color.parseColor("#A9B5C4"));
            deviceHintText.setTextSize(11f);
            deviceHintText.setPadding(0, RecordFragment2.callDpToPx(RecordFragment2.this, 6f), 0, 0);
            deviceListContainer.addView(deviceHintText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            deviceList = new RecyclerView(mActivity);
            deviceList.setLayoutManager(new LinearLayoutManager(mActivity));
            // With nested scrolling off and wrap_content height, the list grows with its rows
            // inside the dialog.
            deviceList.setNestedScrollingEnabled(false);
            deviceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            peerAdapter = new WifiPeerAdapter();
            deviceList.setAdapter(peerAdapter);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listParams.topMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 6f);
            deviceListContainer.addView(deviceList, listParams);
            // The peer list starts hidden, so only the hint area shows at first.
            deviceListContainer.setVisibility(View.GONE);

            // Both times are loaded before refreshUi at the end of the constructor. refreshUi runs
            // last, after every view field is assigned.
            hostTime = RecordTimeHelper.getCameraRole(mActivity);
            guestTime = RecordTimeHelper.getSubCameraMode(mActivity);
            hostButton.setOnClickListener(view -> RecordCameraRoleDialog.this.selectHostRole(view));
            // The click target is the container, which spans both the guest button and the badge
            // area.
            guestContainer.setOnClickListener(view -> RecordCameraRoleDialog.this.selectGuestRole(view));
            dialog.setContentView(rootLayout);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent window lets the rounded root background and its corners show
                // instead of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            dialog.setOnShowListener(dialogInterface -> RecordCameraRoleDialog.this.onDialogShow(dialogInterface));
            dialog.setOnDismissListener(dialogInterface -> RecordCameraRoleDialog.this.onDialogDismiss(dialogInterface));
            refreshUi();
        }

        public final void refreshUi() {
            refreshRoleState();
        }

        public final void refreshState() {
            refreshRoleState();
        }

        public final void onAiToggle(CompoundButton buttonView, boolean isChecked) {
            applyAiSwitch(buttonView, isChecked);
        }

        public final void onAiClick(View view) {
            dialog.dismiss();
            RecordFragment2.this.openMineScreen();
        }

        public final void onHostSelected(View view) {
            guestTime = 0L;
            RecordTimeHelper.setSubCameraMode(RecordFragment2.hostActivity(RecordFragment2.this), guestTime);
            refreshPairingSection();
        }

        public final void onGuestSelected(View view) {
            guestTime = 1L;
            RecordTimeHelper.setSubCameraMode(RecordFragment2.hostActivity(RecordFragment2.this), guestTime);
            refreshPairingSection();
        }

        public final void onAngleRowClick(View view) {
            dialog.dismiss();
            RecordFragment2.this.showStandPositionDialog();
        }

        public static void requestRefresh(RecordCameraRoleDialog roleDialog) {
            roleDialog.refreshState();
        }

        public static long hostTimeOf(RecordCameraRoleDialog roleDialog) {
            return roleDialog.hostTime;
        }

        public final void onDialogDismiss(DialogInterface dialogInterface) {
            // Clears the fragment's reference only if it still points to this dialog. A newer
            // dialog that replaced it keeps its reference.
            if (getCameraRoleDialog(RecordFragment2.this) == this) {
                setCameraRoleDialog(RecordFragment2.this, null);
            }
        }

        public final void applyAiSwitch(CompoundButton compoundButton, boolean checked) {
            RecordFragment2.setAiSwitchOn(RecordFragment2.this, checked);
        }

        public final void handleAiRowClick(View view) {
            RecordFragment2.setAiSwitchOn(RecordFragment2.this, !RecordFragment2.this.isBasketballAiEnabled());
        }

        /**
         * The host role is saved as soon as it is tapped, without waiting for confirm.
         */
        public final void selectHostRole(View view) {
            hostTime = 0L;
            RecordTimeHelper.setCameraRole(RecordFragment2.menuActivity(RecordFragment2.this), hostTime);
            RecordFragment2.onCameraRoleChanged(RecordFragment2.this);
            refreshRoleState();
        }

        public final void selectGuestRole(View view) {
            // If the sub camera is not allowed, hostTime and the stored role stay unchanged.
            boolean vipUnlocked = RecordFragment2.this.syncVipState();
            if (!vipUnlocked) {
                return;
            }
            hostTime = 1L;
            RecordTimeHelper.setCameraRole(RecordFragment2.panelActivity(RecordFragment2.this), hostTime);
            RecordFragment2.onSubCameraSelected(RecordFragment2.this, guestTime);
            refreshRoleState();
        }

        /**
         * All listeners are bound once here. The device list and its container start hidden until
         * updatePeers has results.
         */
        private void bindDialogEvents(@NonNull View dialogView) {
            dialogView.findViewById(R.id.btnRoleClose).setOnClickListener(this::onCancelClick);
            dialogView.findViewById(R.id.btnRoleConfirm).setOnClickListener(this::onDismissWithAction);
            hostButton.setOnClickListener(this::selectHostRole);
            guestButton.setOnClickListener(this::selectGuestRole);
            aiRow.setOnClickListener(this::onAiRowClick);
            aiSwitch.setOnCheckedChangeListener(this::onAiSwitchChanged);
            deviceList.setLayoutManager(new LinearLayoutManager(dialogView.getContext()));
            deviceList.setAdapter(peerAdapter);
            deviceList.setVisibility(View.GONE);
            deviceListContainer.setVisibility(View.GONE);
        }

        /**
         * Sub camera path. Role 1 and the current court mode are saved before the role callbacks
         * run, so the sender page starts with the stored values. The dialog closes before that
         * page is launched.
         */
        public final void onSearchClick(View view) {
            RecordTimeHelper.setCameraRole(RecordFragment2.carrierActivity(RecordFragment2.this), 1L);
            RecordTimeHelper.setSubCameraMode(RecordFragment2.supportActivity(RecordFragment2.this), guestTime);
            RecordFragment2.onCameraRoleChanged(RecordFragment2.this);
            RecordFragment2.this.enterSubCameraMode();
            dialog.dismiss();
            Intent intent = new Intent(RecordFragment2.inboundActivity(RecordFragment2.this), FileSenderActivity.class);
            startActivity(intent);
        }

        /**
         * Host path. Role 0 is saved, and guestTime is stored unchanged, before the receiver page
         * is launched.
         */
        public final void onCreateConnectionClick(View view) {
            RecordTimeHelper.setCameraRole(RecordFragment2.hostActivity(RecordFragment2.this), 0L);
            RecordTimeHelper.setSubCameraMode(RecordFragment2.hostActivity(RecordFragment2.this), guestTime);
            RecordFragment2.onCameraRoleChanged(RecordFragment2.this);
            RecordFragment2.this.enterHostCameraMode();
            dialog.dismiss();
            Intent intent = new Intent(RecordFragment2.hostActivity(RecordFragment2.this), FileReceiverActivity.class);
            RecordFragment2.this.startActivity(intent);
        }

        /**
         * An empty peer list shows the hint text instead of the list. The outer container stays
         * hidden either way.
         */
        public void updatePeers(@NonNull Collection<? extends WifiP2pDevice> devices) {
            peerAdapter.setDevices(devices);
            deviceListContainer.setVisibility(View.GONE);
            deviceHintText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
            deviceList.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
            // The window is resized only while showing, because window attributes are not applied
            // to a hidden dialog.
            if (dialog.isShowing()) {
                sizeDialogWindow();
            }
        }

        public final void refreshRoleState() {
            // Only 0 and 1 select a button. Any other stored role leaves both buttons unselected.
            hostButton.setSelected(hostTime == 0L);
            guestButton.setSelected(hostTime == 1L);
            vipBadge.setVisibility(View.GONE);
            RecordFragment2.this.applyOptionStyle(hostButton, hostButton.isSelected());
            RecordFragment2.this.applyOptionStyle(guestButton, guestButton.isSelected());
            refreshAiRow();
            refreshPairingSection();
        }

        public final void refreshAiRow() {
            // Guard against views the inflated layout may not contain. If any is missing, the row
            // is left as it is.
            if (angleRow == null || angleValueText == null || aiRow == null || aiSwitch == null) {
                return;
            }

            boolean basketball = "basketball".equals(RecordFragment2.getSportType(RecordFragment2.this));
            // The switch is checked only for basketball and only when the stored AI flag is on.
            boolean isFirstHalf = basketball && RecordFragment2.this.isBasketballAiEnabled();
            aiRow.setVisibility(basketball ? View.VISIBLE : View.GONE);
            angleRow.setVisibility(View.GONE);
            if (basketball) {
                angleValueText.setText(BasketballCourtCalibration.describePosition(BasketballCourtCalibration.getPositionForRole(RecordFragment2.lifeActivity(RecordFragment2.this), hostTime)));
                // The listener is removed so that setting the checked state from stored data does
                // not write back through a listener. Afterwards onAiToggle, not onAiSwitchChanged,
                // receives user changes.
                aiSwitch.setOnCheckedChangeListener(null);
                aiSwitch.setChecked(isFirstHalf);
                aiSwitch.setOnCheckedChangeListener(this::onAiToggle);
            }
        }

        public final void refreshPairingSection() {
            // The section is rebuilt on every refresh. Clearing it first keeps buttons and option
            // rows from piling up.
            pairingSection.removeAllViews();
            deviceListContainer.setVisibility(View.GONE);

            // The host role (0) needs no VIP check and has no court options.
            if (hostTime == 0L) {
                aiHintText.setText("主机位通过接收页创建连接并汇总副机位片段。");
                TextView createButton = createPrimaryButton("创建连接");
                createButton.setOnClickListener(this::onCreateConnectionClick);
                addButtonRow(createButton, 0);
                return;
            }

            boolean vipUnlocked = RecordFragment2.this.syncVipState();
            // Without VIP the sub camera section only offers the upgrade button, wired to
            // onAiClick.
            if (!vipUnlocked) {
                aiHintText.setText("副机位为VIP专享，开通后可连接另一台手机协同录制。");
                TextView upgradeButton = createPrimaryButton("开通VIP");
                upgradeButton.setOnClickListener(this::onAiClick);
                addButtonRow(upgradeButton, 0);
                return;
            }

            aiHintText.setText("副机位通过发送页搜索主机位并手动连接。");
            boolean supportsHalfCourt = SportSceneUtil.supportsHalfCourt(RecordFragment2.getSportType(RecordFragment2.this));
            if (supportsHalfCourt) {
                LinearLayout optionRow = new LinearLayout(RecordFragment2.mainActivity(RecordFragment2.this));
                optionRow.setOrientation(LinearLayout.HORIZONTAL);

                // guestTime 0 selects the half court option and 1 selects the full court option.
                // Any other value selects neither.
                TextView halfCourtOption = createOptionView(SportSceneUtil.halfCourtLabel(RecordFragment2.getSportType(RecordFragment2.this)), guestTime == 0L);
                TextView fullCourtOption = createOptionView(SportSceneUtil.fullCourtLabel(RecordFragment2.getSportType(RecordFragment2.this)), guestTime == 1L);

                halfCourtOption.setOnClickListener(this::onHostSelected);
                fullCourtOption.setOnClickListener(this::onGuestSelected);

                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                optionRow.addView(halfCourtOption, leftParams);

                LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                rightParams.leftMargin = RecordFragment2.callDpToPx(RecordFragment2.this, 8.0F);
                optionRow.addView(fullCourtOption, rightParams);
                pairingSection.addView(optionRow);
            } else {
                // Sports without half court always use mode 0, so onSearchClick stores 0 for them.
                guestTime = 0L;
            }

            TextView searchButton = createPrimaryButton("搜索");
            searchButton.setOnClickListener(this::onSearchClick);
            // The 10dp gap is added only when the option row sits above the search button.
            addButtonRow(searchButton, supportsHalfCourt ? RecordFragment2.callDpToPx(RecordFragment2.this, 10.0F) : 0);
        }

        public void showDialog() {
            // The role is read from storage on every show, so the dialog reflects the saved state
            // rather than the last unconfirmed tap.
            applyRole(RecordTimeHelper.getCameraRole(RecordFragment2.boundActivity(RecordFragment2.this)));
            dialog.show();
        }

        public void applyRole(long role) {
            // Runs the pause action before any state is refreshed.
            RecordFragment2.this.hideRecordVolumePanel();
            hostTime = role;
            guestTime = RecordTimeHelper.getSubCameraMode(RecordFragment2.focusActivity(RecordFragment2.this));
            refreshRoleState();
        }

        /**
         * Width is the smaller of screen width minus 64dp and 312dp. At density 3 on a 1080px
         * screen: 1080 - 192 = 888px versus 936px, so 888px. Other attributes are copied from the
         * window first and kept.
         */
        public final void sizeDialogWindow() {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            params.width = Math.min(screenWidth - RecordFragment2.callDpToPx(RecordFragment2.this, 64.0F),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 312.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        public final void addButtonRow(@NonNull TextView buttonView, int topMargin) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    RecordFragment2.callDpToPx(RecordFragment2.this, 40.0F)
            );
            params.topMargin = topMargin;
            pairingSection.addView(buttonView, params);
        }

        public final TextView createPrimaryButton(@NonNull String label) {
            TextView textView = new TextView(RecordFragment2.baseActivity(RecordFragment2.this));
            textView.setText(label);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(13.0F);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            // A stroke width of 0 with a transparent color means primary buttons have no border.
            textView.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 10.0F), Color.TRANSPARENT, 0.0F));
            textView.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 12.0F), 0,
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12.0F), 0);
            return textView;
        }

        public final TextView createOptionView(@NonNull String label, boolean selected) {
            TextView textView = new TextView(RecordFragment2.workingActivity(RecordFragment2.this));
            textView.setText(label);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(selected ? Color.WHITE : Color.parseColor("#DCE3EC"));
            textView.setTextSize(12.0F);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackground(RecordFragment2.callCreateRoundedDrawable(RecordFragment2.this,
                    Color.parseColor(selected ? "#FFFF8A00" : "#1BFFFFFF"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 12.0F),
                    Color.parseColor(selected ? "#FFFFB15E" : "#26FFFFFF"),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 1.0F)
            ));
            textView.setPadding(RecordFragment2.callDpToPx(RecordFragment2.this, 8.0F),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 6.0F),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 8.0F),
                    RecordFragment2.callDpToPx(RecordFragment2.this, 6.0F));
            return textView;
        }

        public final void onCancelClick(View view) {
            dialog.dismiss();
        }

        /**
         * The dialog is dismissed before the confirm callback runs.
         */
        public final void onDismissWithAction(View view) {
            dialog.dismiss();
            RecordFragment2.onRoleDialogConfirmed(RecordFragment2.this);
        }

        /**
         * Toggling the switch fires whichever change listener is currently attached.
         */
        public final void onAiRowClick(View view) {
            aiSwitch.setChecked(!aiSwitch.isChecked());
        }

        public final void onAiSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            RecordFragment2.setAiSwitchOn(RecordFragment2.this, isChecked);
        }

        /**
         * The window is sized once the dialog shows.
         */
        public final void onDialogShow(DialogInterface dialogInterface) {
            sizeDialogWindow();
        }
    }
    public boolean previewPaused = false;
    public boolean firstVisible = true;
    public boolean recordFinished;

    /**
     * Main-thread handler that holds the fragment weakly, so pending messages do not keep it
     * alive.
     */
    public static class RecordHandler extends Handler {
        public final WeakReference<RecordFragment2> fragmentRef;

        public RecordHandler(RecordFragment2 fragment) {
            // Bound to the main looper, so handleMessage may touch views directly.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RecordFragment2 fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached from its activity
            // are dropped.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // what 0 finishes with "OK", then releases the camera, resets the view and posts a
                // second reset after 120 ms. The finish call comes before the camera release.
                case 0:
                    Intent intent = new Intent();
                    // obj is optional. When it is not a RecordReturnEntity, the recorder's video
                    // path is left as it was.
                    if (msg.obj instanceof RecordReturnEntity) {
                        RecordReturnEntity e = (RecordReturnEntity) msg.obj;
                        intent.putExtra("record_return_entity", e);
                        RecordManager.getInstance().setVideoPath(e.videoPath);
                        VideoInfo info = new VideoInfo();
                        info.setPath(RecordManager.getInstance().getVideoPath());
                    }
                    RecordTimeHelper.getInstance().getCount();
                    RecordFragment2.finishRecord(fragment, "OK");
                    RecordFragment2.getCameraManager(fragment).release();
                    fragment.resetView();
                    fragment.handler.postDelayed(fragment.deferredRunnable, 120L);
                    break;
                case 1:
                    // what 1 expects a String result in obj. A null obj does nothing, and any
                    // other type throws ClassCastException here.
                    String requestCode = (String) msg.obj;
                    if (requestCode != null) {
                        RecordFragment2.finishRecord(fragment, requestCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
