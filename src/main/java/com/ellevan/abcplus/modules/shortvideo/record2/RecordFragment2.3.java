package com.ellevan.abcplus.modules.shortvideo.record2;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.ClassicWearableDeviceUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.util.AudioPlayer;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Recording screen fragment. It serves as the IRecordView and receives trim callbacks. Its BLE,
 * preview-overlay, clip and permission controllers are each built lazily on first request and then
 * reused.
 */
public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final int STATE_IDLE = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final long ANIM_SHORT_DURATION_MS = 220L;
    public static final long LONG_DELAY_MS = 1800L;
    public static final long BUTTON_HOLD_MS = 500L;
    public static final String VOLUME_MARKER_TRACE_TAG = "VolumeMarkerTrace";
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public RecordClipController clipController;
    public PreviewOverlayController previewOverlayController;
    public BleDeviceController bleDeviceController;
    public RecordPermissionController permissionController;
    @Nullable
    public Dialog confirmDialog;
    public boolean stopPending;
    public boolean trimInProgress;
    public boolean trimFloating;
    public boolean trimStarted;
    public boolean pendingOpenDetail;
    public String currentFilePath;
    public boolean isPendingPreviewStart;
    public int previewRestoreAttempts;
    @BindView(R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    @BindView(R.id.v_ble_score_pulse_overlay)
    BleScorePulseOverlayView bleScorePulseOverlayView;
    @BindView(R.id.v_ble_scoreboard_overlay)
    BleScoreboardOverlayView bleScoreboardOverlayView;
    @BindView(R.id.btn_record)
    RecordButton btn_record;
    public TextView statusText;
    @BindView(R.id.cover_view)
    View coverView;
    public LinearAdapter bleAdapter;
    public boolean isAiAvailable;
    public boolean armed;
    @Nullable
    public ObjectAnimator panelAnimator;
    public boolean bleScanning;
    public int angle;
    @BindView(R.id.iv_ble_scan_refresh)
    ImageView ivBleScanRefresh;
    @BindView(R.id.iv_preview_watermark)
    ImageView ivPreviewWatermark;
    @BindView(R.id.iv_preview)
    ImageView iv_preview;
    @BindView(R.id.iv_record_back)
    ImageView iv_record_back;
    public float lastY;
    public long lastActionTime;
    @BindView(R.id.ll_preview_record_info)
    LinearLayout llPreviewRecordInfo;
    @BindView(R.id.ll_record_top_controls)
    LinearLayout llRecordTopControls;
    @BindView(R.id.ll_right_container)
    LinearLayout llRightContainer;
    public Bitmap previewBitmap;
    public CameraXManager cameraManager;
    public RecordReturnEntity returnEntity;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @Nullable
    public Dialog cameraSetupDialog;
    public boolean cameraReleased;
    @BindView(R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(R.id.myrecycleview)
    RecyclerView rv_record;
    @BindView(R.id.tv_preview_record_size)
    TextView tvPreviewRecordSize;
    @BindView(R.id.tv_preview_record_storage)
    TextView tvPreviewRecordStorage;
    @BindView(R.id.tv_preview_record_timer)
    TextView tvPreviewRecordTimer;
    @BindView(R.id.tv_preview_subtitle)
    TextView tvPreviewSubtitle;
    @BindView(R.id.tv_record_volume_value)
    TextView tvRecordVolumeValue;
    @BindView(R.id.tv_voice_recognition_status)
    TextView tvVoiceRecognitionStatus;
    public RecordThermalMonitor thermalMonitor;
    public boolean autoStopPending = false;
    public String pendingVideoPath = "";
    /**
     * Final list: it is filled and cleared in place and never replaced.
     */
    public final ArrayList<WifiP2pDevice> wifiDevices = new ArrayList<>();
    /**
     * Default shot window. startRecordSequence raises it to 64.
     */
    public int shotWindowSeconds = 60;
    /**
     * All delayed record steps, overlay updates and BLE callbacks share this handler. Posts made
     * through it therefore run in order.
     */
    public final Handler handler = new RecordHandler(this);
    /**
     * Hides the controls through the static accessor. The true argument is passed as-is to the
     * hide routine.
     */
    public final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFragment2.accessHideControls(RecordFragment2.this, true);
        }
    };
    public final Runnable deferredRunnable;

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
            getRecordUiController().updateTrimProgress(message);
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
        return fragment.getWifiSubCameraController();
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
                    return RecordFragment2.getBleActivity(RecordFragment2.this);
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
                    RecordFragment2.accessUpdateBleConnectedUi(RecordFragment2.this, connected);
                }
            });
        }
        return bleDeviceController;
    }

    public final boolean hasConnectedBleDevice() {
        return getBleDeviceController().hasConnectedDevice();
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
            // -1 is ValueAnimator.INFINITE, so the icon spins one full turn every 850 ms until the
            // animator is stopped elsewhere.
            panelAnimator.setRepeatCount(-1);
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
                            ? RecordFragment2.getServeRallyClip(RecordFragment2.this).getClipCount() : 0;
                }

                @Override
                @Nullable
                public Context getContext() {
                    // Same context rule as the BLE host: the activity when attached, otherwise the
                    // fragment's context.
                    return RecordFragment2.getPreviewHostActivity(RecordFragment2.this) != null
                            ? RecordFragment2.getPreviewHostContextActivity(RecordFragment2.this)
                            : RecordFragment2.this.getContext();
                }

                @Override
                public int getScoreForTeam(String teamName) {
                    return RecordFragment2.getScoreMarker(RecordFragment2.this).getTeamScore(teamName);
                }

                @Override
                public boolean isManualMarkerModeEnabled() {
                    return RecordFragment2.accessIsManualMarkerModeEnabled(RecordFragment2.this);
                }

                @Override
                public boolean isVoiceTeamScoreboardActive() {
                    // The score marker field can still be null here. In that case the voice team
                    // scoreboard counts as inactive.
                    return RecordFragment2.getScoreMarkerField(RecordFragment2.this) != null
                            && RecordFragment2.getScoreMarkerField(RecordFragment2.this).getVoiceTeamsMode();
                }

                @Override
                @NonNull
                public String resolveTeamDisplayName(@NonNull String rawName) {
                    return RecordFragment2.accessResolveTeamDisplayName(RecordFragment2.this, rawName);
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
        getBleDeviceController().dispatchDeviceEvent(device, key, time);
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
                        + ", released=" + (cameraManager != null && cameraManager.isShuttingDown())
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
        if (cameraManager == null || cameraManager.isShuttingDown() || recordingState == 3) {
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
                    RecordFragment2.accessFinishRecord(RecordFragment2.this);
                }

                @Override
                @Nullable
                public Activity getActivity() {
                    return RecordFragment2.getClipHostActivity(RecordFragment2.this);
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
                    return RecordFragment2.accessGetRecordListener(RecordFragment2.this);
                }

                @Override
                public void openRecordedVideoDetail(@NonNull String path) {
                    RecordFragment2.accessOpenRecordedVideoDetail(RecordFragment2.this, path);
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
        getRecordUiController().updateOrientationLayout();
        // 1 = Configuration.ORIENTATION_PORTRAIT
        if (getResources().getConfiguration().orientation == 1) {
            adjustPortraitLayout();
        }
        getRecordUiController().refreshControls();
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
        getSportPoseController().startDetection();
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
                    return RecordFragment2.getPermissionHostActivity(RecordFragment2.this);
                }

                @Override
                public void onRecordPermissionsReady() {
                    // If no camera manager exists yet, readiness is ignored. The
                    // permission-pending flag is then left unchanged and the camera is not opened.
                    if (RecordFragment2.getCameraManager(RecordFragment2.this) != null) {
                        // The pending flag is cleared before the camera opens. The ready hook runs
                        // last, after openCamera has been called.
                        RecordFragment2.accessSetPermissionPending(RecordFragment2.this, false);
                        RecordFragment2.getCameraManager(RecordFragment2.this).openCamera();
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
        return getRecordClipController().isRecording();
    }

    public final void onBleScanClick(Void unused) {
        handleBleScanAction();
    }
}
