package com.ellevan.abcplus.modules.shortvideo.record2;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.utils.VipUtils;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final int STATE_IDLE = 1;
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public VoiceRecognitionController voiceRecognitionController;
    public PreviewOverlayController previewOverlayController;
    public BleDeviceController bleDeviceController;
    public RecordPermissionController permissionController;
    @Nullable
    public Dialog promptDialog;
    @Nullable
    public Dialog basketballModeDialog;
    public RecordUiController recordUiController;
    public SportSceneSelectionController sportSceneSelectionController;
    public boolean cameraReady;
    public boolean stopRequested;
    public boolean paused;
    public boolean resumed;
    public boolean processingResult;
    public boolean uiInitialized;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    public int basketballAiFailureCount;
    public LinearAdapter bleAdapter;
    public boolean basketballModeChosen;
    public boolean volumePanelVisible;
    @BindView(com.ellevan.abcplus.R.id.fl_record_volume_button)
    FrameLayout flRecordVolumeButton;
    public boolean devicePopupShowing;
    public boolean aiVisible;
    public boolean syncingVolumeSeekBar;
    @Nullable
    public ObjectAnimator panelAnimator;
    public boolean hasSysCameraOpen;
    public int previewOffset;
    @BindView(com.ellevan.abcplus.R.id.ll_multi_camera_status)
    LinearLayout llMultiCameraStatus;
    @BindView(com.ellevan.abcplus.R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    public Bitmap bitmap;
    public CameraXManager cameraXManager;
    public RecordReturnEntity returnEntity;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @Nullable
    public Dialog sceneDialog;
    public boolean featurePanelRequested;
    @BindView(com.ellevan.abcplus.R.id.seek_record_volume)
    SeekBar seekRecordVolume;
    @BindView(com.ellevan.abcplus.R.id.tv_current_sport_scene)
    TextView tvCurrentSportScene;
    public SportPoseController sportPoseController;
    public RecordThermalMonitor thermalMonitor;
    public boolean isMember = false;
    public boolean voiceOpen = true;
    public long lastClickTime = 0L;
    public boolean finalizeWaitScheduled = false;
    /**
     * The default sport is basketball, so a mode must be chosen before recording until
     * basketballModeChosen is set.
     */
    public String sportType = "basketball";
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
        CameraXManager cameraXManager = this.cameraXManager;
        if (cameraXManager != null && btn_record != null) {
            if (cameraXManager.isPaused()) {
                applyRecordingUi();
                return;
            }
            if (!stopRequested && !processingResult && bitmap == null && returnEntity == null) {
                int state = this.cameraXManager.getRecordState();
                if (this.cameraXManager.isRecording()) {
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
                    adapter.setRecording(false);
                    this.bleAdapter.refresh();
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
                // Visibility 8 is View.GONE. The status is refreshed in both branches.
                llMultiCameraStatus.setVisibility(8);
            }
            refreshMultiCameraStatus();
            return;
        }
        refreshMultiCameraStatus();
        // Only matching pairs sync: role 0 with HOST, or role 1 with CLIENT. A mismatched role and
        // connection type leaves both controllers untouched.
        if (cameraRole == 0L && role == WifiDirectService.Role.HOST) {
            getWifiDirectHostController().syncState();
            return;
        }
        if (cameraRole == 1L && role == WifiDirectService.Role.CLIENT) {
            getWifiDirectSubCameraController().syncState();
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
            return BleScoreboardRenderer.defaultStyle();
        }
        return BleScoreboardRenderer.Style.fromValue(SharePreferenceUtils.getInterger(mActivity, "sp_ble_scoreboard_style"));
    }

    public boolean isRecording() {
        CameraXManager cameraXManager = this.cameraXManager;
        return cameraXManager != null && cameraXManager.isRecording();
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
        return "basketball".equals(sportType) && isBasketballAiEnabled() && getRecordingResolution(mActivity).isHighResolution() ? true : z;
    }

    public final void syncVolumeSeekBar() {
        AudioManager manager = getAudioManager();
        if (manager != null && seekRecordVolume != null) {
            // Stream 3 is AudioManager.STREAM_MUSIC. The max is at least 1 so the seek bar never
            // gets a zero range. Progress is clamped into [0, max], so a reported volume of 20 on
            // a max of 15 shows 15.
            int max = Math.max(1, manager.getStreamMaxVolume(3));
            int progress = Math.max(0, Math.min(manager.getStreamVolume(3), max));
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

    public final void refreshPreviewOverlay() {
        getPreviewOverlayController().refresh();
    }

    public final void disableBasketballAi(@NonNull String s) {
        // The failure count keeps growing with every call. The AI is turned off and its indicator
        // cleared each time.
        basketballAiFailureCount++;
        setBasketballAiActive(false);
        refreshAiIndicator(false);
        android.util.Log.w(TAG, "Basketball AI disabled after fatal unavailable: " + s);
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
        // 368dp and a 600dp screen gives 420dp. Height -2 is WRAP_CONTENT and gravity 17 is
        // Gravity.CENTER.
        params.width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(32.0F), dpToPx(420.0F));
        params.height = -2;
        params.gravity = 17;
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
        return (mActivity == null || !LinearAdapter.supportsScene(SportSceneUtil.getSportScene(mActivity), RecordTimeHelper.getRecordMode(mActivity)))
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
        RecordFragment2 fragment = this;
        tvCurrentSportScene.setOnClickListener(view -> fragment.onSportSceneClick(view));
    }

    public final void handleScoreMarker(String s, int i, long l) {
        // The marker time is recorded before dispatch, for both score and BLE markers.
        recordMarkerTime(l);
        getScoreMarkerController().onScoreMarker(s, i, l);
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
            controller.release();
            recordUiController = null;
        }
    }

    public final boolean canStartRecording() {
        CameraXManager cameraXManager = this.cameraXManager;
        // Starting needs a camera manager, record state 1, no pending stop or result, and a ready
        // multi-camera setup when that mode is on. In basketball the mode must also have been
        // chosen.
        if (cameraXManager != null && !stopRequested && !processingResult && bitmap == null && returnEntity == null) {
            if (cameraXManager.isRecording()) {
                return false;
            }
            if (this.cameraXManager.getRecordState() != 1) {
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
        RecordTimeHelper.ensureDefaults(mActivity);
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
        // Only visible views (0 is View.VISIBLE) are raised. The button is raised last, so it ends
        // above the panel.
        if (llRecordVolumePanel != null && llRecordVolumePanel.getVisibility() == 0) {
            this.llRecordVolumePanel.bringToFront();
        }
        View flRecordVolumeButton = this.flRecordVolumeButton;
        if (flRecordVolumeButton != null && flRecordVolumeButton.getVisibility() == 0) {
            this.flRecordVolumeButton.bringToFront();
        }
    }

    public final void handleBleMarker(@NonNull String s, @NonNull BleMarkerCommand command, long l) {
        recordMarkerTime(l);
        getScoreMarkerController().onBleMarker(s, command, l);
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

    public final void showBasketballModeDialog(@NonNull String s) {
        showBasketballModeDialog(s, null);
    }

    public final void syncCameraRole() {
        Context mActivity = this.mActivity;
        long cameraRole = RecordTimeHelper.getCameraRole(mActivity == null ? getContext() : mActivity);
        RecordCameraRoleDialog cameraRoleDialog = this.cameraRoleDialog;
        if (cameraRoleDialog != null) {
            cameraRoleDialog.setCameraRole(cameraRole);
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
            info.setVideoPath(this.returnEntity.videoPath);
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
            CameraXManager cameraXManager = this.cameraXManager;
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
        if (!manager.hasPermissions(mActivity)) {
            // Missing BLE permissions are requested with code 33003, and the connection is not
            // started in this call.
            requestPermissions(manager.getRequiredPermissions(), 33003);
            return;
        }
        startBleConnection();
    }

    public final void onStandPositionSelected(long l, int position, BasketballStandPositionPreviewView view, Dialog dialog, View view1) {
        // The position is stored before the role dialog refresh, so the refresh happens after the
        // new value is saved.
        BasketballCourtCalibration.saveStandPosition(mActivity, l, position);
        view.setSelectedPosition(position);
        RecordCameraRoleDialog cameraRoleDialog = this.cameraRoleDialog;
        if (cameraRoleDialog != null) {
            RecordCameraRoleDialog.refresh(cameraRoleDialog);
        }
        ToastCompat.INSTANCE.show("\u5df2\u9009\u62e9" + BasketballCourtCalibration.getStandPositionName(position));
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
        params.height = -2;
        params.gravity = 17;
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
        Dialog dialog1 = basketballModeDialog;
        if (dialog1 != null) {
            dialog1.dismiss();
            basketballModeDialog = null;
        }
        sportSceneSelectionController = null;
    }

    public final void showBasketballModeDialog(@NonNull String s, @Nullable Runnable runnable) {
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
            Dialog dialog1 = new Dialog(this.mActivity);
            // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
            dialog1.requestWindowFeature(1);
            dialog1.setCanceledOnTouchOutside(true);
            View view = View.inflate(this.mActivity, com.ellevan.abcplus.R.layout.dialog_basketball_record_mode, null);
            View trainingView = (LinearLayout) view.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_training);
            View matchView = (LinearLayout) view.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match);
            View trainingBadge = (TextView) view.findViewById(com.ellevan.abcplus.R.id.tv_basketball_mode_training_last_badge);
            View matchBadge = (TextView) view.findViewById(com.ellevan.abcplus.R.id.tv_basketball_mode_match_last_badge);
            boolean hasLastMode = RecordTimeHelper.hasLastBasketballMode(this.mActivity);
            boolean lastTraining = RecordTimeHelper.isLastBasketballModeTraining(this.mActivity);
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
                RecordFragment2 fragment = this;
                trainingView.setOnClickListener(clicked -> fragment.onTrainingModeClick(dialog1, runnable, clicked));
            }
            if (matchView != null) {
                matchView.setSelected(false);
                RecordFragment2 fragment = this;
                matchView.setOnClickListener(clicked -> fragment.onMatchModeClick(dialog1, runnable, clicked));
            }
            // The same width is applied to both the content view and the window, so the layout and
            // the window agree.
            int width = getDialogWidth();
            view.setLayoutParams(new ViewGroup.LayoutParams(width, -2));
            dialog1.setContentView(view);
            Window window = dialog1.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own background and corners
                // show.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setWindowAnimations(com.ellevan.abcplus.R.style.BasketballRecordModeDialogAnimation);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(window.getAttributes());
                params.width = width;
                params.height = -2;
                params.gravity = 17;
                window.setAttributes(params);
            }
            RecordFragment2 fragment = this;
            // The dismiss callback clears the field only for this dialog, so a newer dialog stored
            // later is not forgotten.
            dialog1.setOnDismissListener(di -> fragment.onBasketballModeDialogDismissed(dialog1, di));
            basketballModeDialog = dialog1;
            android.util.Log.i(TAG, "show basketball record mode dialog. reason=" + s);
            dialog1.show();
        }
    }

    public final void toggleRecordingState() {
        toggleCameraSetup(!hasSysCameraOpen, true);
    }

    @Nullable
    public final JSONObject buildMultiCameraScoreboardState(boolean force) {
        if (isMultiCameraScoreboardEnabled()) {
            LinearAdapter adapter = this.bleAdapter;
            if (adapter != null && adapter.devices != null) {
                JSONArray array = new JSONArray();
                boolean changed;
                String homeName;
                String awayName;
                // With no devices two zeroed placeholder entries are sent. The non-short-circuit |
                // makes sure both are added even if the first reports a change.
                if (this.bleAdapter.devices.isEmpty()) {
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
                    for (MyBleDevice device : new ArrayList<>(this.bleAdapter.devices.values())) {
                        if (device != null && !TextUtils.isEmpty(device.getAddress()) && !RecordTimeHelper.isControllerDevice(device.getAddress())
                                && BleDeviceManager.getInstance().isConnected(device.getAddress())) {
                            connected.add(device.getAddress());
                        }
                    }
                    List<String> addresses = MultiCameraScoreboardPolicy.orderDevices(new ArrayList<>(this.bleAdapter.devices.keySet()), connected);
                    boolean duelMode = DuelPlayerScoreboard.isDuelMode(mActivity);
                    changed = false;
                    int teamIndex = 0;
                    homeName = null;
                    awayName = null;
                    for (String address : addresses) {
                        // Skips devices whose duel flag does not match the current duel mode.
                        // Controller devices are always kept.
                        if (DuelPlayerScoreboard.isDuelDevice(address) != duelMode && !RecordTimeHelper.isControllerDevice(address)) {
                            continue;
                        }
                        MyBleDevice device = this.bleAdapter.devices.get(address);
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

    public final void dispatchScoreMarker(String s, int i, long l) {
        handleScoreMarker(s, i, l);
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
        CameraXManager cameraXManager = this.cameraXManager;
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
        AuthBean authBean = AppApplication.peekAuthBean();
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
}
