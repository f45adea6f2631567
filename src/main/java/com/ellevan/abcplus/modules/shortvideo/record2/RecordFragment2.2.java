package com.ellevan.abcplus.modules.shortvideo.record2;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Record screen fragment. Its state lives in public fields so that the static accessors below can
 * read and write it from nested, anonymous and outside classes.
 */
public class RecordFragment2 extends TSFragment
        implements IRecordView, TrimVideoListener {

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

    public ScoreMarkerController scoreMarkerController;
    public WifiDirectHostController wifiDirectHostController;
    /**
     * May be null. Check it before calling show or dismiss.
     */
    @Nullable
    public Dialog activeDialog;
    /**
     * May be null, like activeDialog.
     */
    @Nullable
    public Dialog confirmDialog;
    public AudioManager audioManager;
    public boolean isRecording;
    public boolean finalizing;
    public boolean noMute;
    public boolean isStopping;
    public String currentFilePath;
    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    public int currentMode;
    public LinearLayoutManager layoutManager;
    @BindView(com.ellevan.abcplus.R.id.fl_ble_scan_capsule)
    FrameLayout flBleScanCapsule;
    @BindView(com.ellevan.abcplus.R.id.fl_manual_marker_button)
    FrameLayout flManualMarkerButton;
    @BindView(com.ellevan.abcplus.R.id.fl_record_volume_button)
    FrameLayout flRecordVolumeButton;
    public boolean settingsPanelShown;
    public boolean isDeviceReady;
    @BindView(com.ellevan.abcplus.R.id.iv_finish)
    ImageView iv_finish;
    @BindView(com.ellevan.abcplus.R.id.iv_record_back)
    ImageView iv_record_back;
    @BindView(com.ellevan.abcplus.R.id.iv_reset)
    ImageView iv_reset;
    @BindView(com.ellevan.abcplus.R.id.ll_preview_camera_switch)
    LinearLayout llPreviewCameraSwitch;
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
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_toggle)
    LinearLayout llRecordSettingsToggle;
    @BindView(com.ellevan.abcplus.R.id.ll_change)
    LinearLayout ll_change;
    @BindView(com.ellevan.abcplus.R.id.ll_mine)
    LinearLayout ll_mine;
    @BindView(com.ellevan.abcplus.R.id.ll_setting)
    LinearLayout ll_setting;
    @BindView(com.ellevan.abcplus.R.id.ll_video)
    LinearLayout ll_video;
    public CameraXManager cameraManager;
    public RecordReturnEntity returnEntity;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    public RecordingVoiceGuide voiceGuide;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_controls_scrim)
    View vRecordSettingsControlsScrim;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_scrim)
    View vRecordSettingsScrim;
    /**
     * Default sport until another value is assigned. getSportType returns this raw field.
     */
    public String sportType = "basketball";
    /**
     * Final, so it is created once with the fragment and never replaced.
     * getServeRallyClipController always hands out this same instance.
     */
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    /**
     * The reference is final but the contents are not. getWifiDevices returns this very list, so a
     * caller that adds or clears entries changes the fragment's own state.
     */
    public final ArrayList<WifiP2pDevice> wifiDevices = new ArrayList<>();
    /**
     * Starting length of the shot window, in seconds. decrementCountdown lowers it by one per call
     * with no lower bound, so repeated calls take it below zero.
     */
    public int shotWindowSeconds = 60;

    /**
     * Built while the fragment is constructed, holding a reference to this fragment before any
     * view is bound.
     */
    public final Handler handler = new RecordHandler(this);
    public IRecordListener recordListener;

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
                RecordFragment2.onRecordButtonClick(RecordFragment2.this);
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
        RxView.e(ll_change)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onStopRecordEvent);

        RxView.e(llPreviewCameraSwitch)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onDelayedTaskSignal);

        // The settings toggle uses a 300 ms window, so opening and then quickly closing the panel
        // still registers both taps once they are more than 300 ms apart.
        RxView.e(llRecordSettingsToggle)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onScanRefreshSignal);

        RxView.e(flRecordVolumeButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onResetRequest);

        // The scrims use the shortest window, 120 ms, so a tap that closes a panel is dropped only
        // if it lands within 120 ms of the previous tap on the same scrim.
        RxView.e(vRecordSettingsScrim)
                .throttleFirst(120, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onVolumePanelDismissed);

        RxView.e(vRecordSettingsControlsScrim)
                .throttleFirst(120, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMarkerPanelDismissed);

        RxView.e(llRecordMenuConfig)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuConfigClick);

        RxView.e(llRecordMenuCalibration)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuCalibrationClick);

        RxView.e(llRecordMenuCamera)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuCameraClick);

        RxView.e(llRecordMenuBasketballAi)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuBasketballAiClick);

        RxView.e(llRecordMenuPowerSaving)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onMenuPowerSavingClick);

        RxView.e(llRecordMenuManualMarker)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onRecordToggled);

        // The marker button uses 350 ms, so two separate marks can be placed less than a second
        // apart, while a double tap inside 350 ms counts once.
        RxView.e(flManualMarkerButton)
                .throttleFirst(350, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onStopClicked);

        RxView.e(ll_mine)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onRecordCompleteClick);

        RxView.e(ll_setting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onSaveClick);

        RxView.e(ll_video)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onVideoClick);

        RxView.e(flBleScanCapsule)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onBleScanCapsuleClick);

        RxView.e(iv_reset)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onResetClick);

        RxView.e(iv_finish)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onFinishClick);

        // Exit goes through confirmExit and shares the 1 second window, so repeated back taps
        // cannot stack up several confirmations within that second.
        RxView.e(iv_record_back)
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
        showHighResolutionWarning();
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
        fragment.stopPoseTracking();
    }

    public static void callStopDurationTimer(RecordFragment2 fragment) {
        fragment.stopDurationTimer();
    }

    /**
     * Forwards the key code unchanged to isLandscapeRotation and returns its answer.
     */
    public static boolean checkKeyCode(RecordFragment2 fragment, int keyCode) {
        return fragment.isLandscapeRotation(keyCode);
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
    public static IRecordListener getRecordListener2(RecordFragment2 fragment) {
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

    public static Activity attachedActivity(RecordFragment2 fragment) {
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

    public static Activity currentActivity(RecordFragment2 fragment) {
        return fragment.mActivity;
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
}
