package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import butterknife.BindView;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.service.OverlayPermissionHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;
import com.evratix.common.utils.ToastUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final long CLICK_DEBOUNCE_MS = 500L;
    public static final String AI_WARNING_NO_REMIND_KEY = "sp_high_resolution_ai_warning_no_remind";
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public static final long SHORT_DELAY_MS = 3000L;
    public static final long LONG_DELAY_MS = 5000L;
    public static final float MIN_SIGNAL_STRENGTH = -98.0F;
    public VoiceRecognitionController voiceRecognitionController;
    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    @Nullable
    public Dialog activeDialog;
    public boolean stopPending;
    public boolean trimMovedToBackground;
    public boolean menuShowing;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_court_calibration_overlay)
    BasketballCourtManualCalibrationOverlayView basketballCourtCalibrationOverlayView;
    @BindView(com.ellevan.abcplus.R.id.v_basketball_shot_overlay)
    BasketballShotOverlayView basketballShotOverlayView;
    public LinearAdapter bleDeviceAdapter;
    public boolean touchDragging;
    public int screenRotation;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_power_saving_switch)
    ImageView ivRecordMenuPowerSavingSwitch;
    public float lastTouchX;
    public float lastTouchY;
    @BindView(com.ellevan.abcplus.R.id.ll_multi_camera_status)
    LinearLayout llMultiCameraStatus;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_calibration)
    LinearLayout llRecordMenuCalibration;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_power_saving)
    LinearLayout llRecordMenuPowerSaving;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_drawer)
    LinearLayout llRecordSettingsDrawer;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_drawer_content)
    LinearLayout llRecordSettingsDrawerContent;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_toggle)
    LinearLayout llRecordSettingsToggle;
    public CameraXManager cameraManager;
    public RecordReturnEntity recordReturnEntity;
    public boolean multiCameraReady;
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @BindView(com.ellevan.abcplus.R.id.rl_root)
    RelativeLayout rl_root;
    @BindView(com.ellevan.abcplus.R.id.sv_record_settings_drawer)
    View svRecordSettingsDrawer;
    @BindView(com.ellevan.abcplus.R.id.sv_record)
    PreviewView sv_record;
    @BindView(com.ellevan.abcplus.R.id.tv_basketball_ai_debug_info)
    TextView tvBasketballAiDebugInfo;
    @BindView(com.ellevan.abcplus.R.id.tv_multi_camera_status)
    TextView tvMultiCameraStatus;
    @BindView(com.ellevan.abcplus.R.id.tv_record_camera_role_selector)
    TextView tvRecordCameraRoleSelector;
    @BindView(com.ellevan.abcplus.R.id.v_multi_camera_status_dot)
    View vMultiCameraStatusDot;
    public BasketballShotController basketballShotController;
    public boolean released = false;
    public String sportType = "basketball";
    public String trimTitle = "";
    public String multiCameraStatusText = "";
    public final Handler handler = new RecordHandler(this);
    public final Runnable pendingTask;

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
            controller.onMultiCameraStatusChanged();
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
        if (adapter != null && adapter.deviceMap != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("count=");
            builder.append(this.bleDeviceAdapter.deviceMap.size());
            builder.append("[");
            boolean first = true;
            for (MyBleDevice device : this.bleDeviceAdapter.deviceMap.values()) {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                // Null entries print as "null" so the count still matches the listed items.
                if (device == null) {
                    builder.append("null");
                    continue;
                }
                builder.append(device.getKey());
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
        FullCourtVoiceControlPolicy.Route route = FullCourtVoiceControlPolicy.route(isHostCameraReady(), team);
        StringBuilder builder = new StringBuilder().append("Full-court voice score route team=").append(team)
                .append(", route=").append(route).append(", recording=");
        CameraXManager manager = this.cameraManager;
        StringBuilder builder1 = builder.append(manager != null && manager.isRecording()).append(", channel=");
        WifiDirectHostController controller = wifiDirectHostController;
        StringBuilder builder2 = builder1.append(controller != null && controller.isChannelConnected())
                .append(", secondaryMontage=");
        WifiDirectHostController controller1 = wifiDirectHostController;
        Log.i("MultiCameraStatus",
                builder2.append(controller1 != null && controller1.isSecondaryMontageEnabled()).toString());
        // The DEFAULT route takes the ordinary record-command path and skips the delayed task
        // below.
        if (route == FullCourtVoiceControlPolicy.Route.DEFAULT) {
            routeRecordCommand(command, source, timeMs, points);
            return;
        }
        // Other routes either send a marker to peers or only push the scoreboard. Both then
        // schedule the delayed task.
        if (FullCourtVoiceControlPolicy.shouldSendMarker(route)) {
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
            if (mActivity1 != null && !mActivity1.isFinishing() && !this.mActivity.isDestroyed() && !isCameraRecording()
                    && !SharePreferenceUtils.getBoolean(mActivity, BURN_IN_WARNING_ACK_KEY, false)) {
                RecordingResolution resolution = getRecordingResolution(mActivity);
                if (!resolution.isHighResolution()) {
                    return;
                }
                CameraXManager manager = this.cameraManager;
                if (!CameraXManager.supportsResolution(mActivity, resolution,
                        manager == null ? 1 : manager.getLensFacing())) {
                    return;
                }
                Dialog dialog = activeDialog;
                if (dialog != null && dialog.isShowing()) {
                    // Try again once the dialog on screen has gone.
                    RecordFragment2 fragment = this;
                    // The check is posted again every 420 ms while another dialog is showing. Each
                    // retry re-runs every condition, so recording or acknowledging the warning
                    // meanwhile stops the loop.
                    handler.postDelayed(() -> fragment.showHighResolutionWarningIfNeeded(), 420L);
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
        String key = device.getKey();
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
        boolean calibrationSupported = SportSceneUtil.supportsCourtCalibration(sportType);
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
            RecordCameraRoleDialog.refresh(dialog);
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
        if (DuelPlayerScoreboard.isDuelPlayerKey(key)) {
            String name = (String) DuelPlayerScoreboard.getPlayerNames(mActivity).get(key);
            if (TextUtils.isEmpty(name)) {
                name = (String) DuelPlayerScoreboard.getDefaultPlayerNames(mActivity).get(key);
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
            String name = RecordTimeHelper.getVolumeHardwareName(mActivity);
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
        if (mActivity != null && SportSceneUtil.supportsSubCamera(sportType)
                && RecordTimeHelper.getSubCameraMode(mActivity) != 0L) {
            RecordTimeHelper.setSubCameraMode(mActivity, 0L);
            WifiDirectSubCameraController controller = wifiDirectSubCameraController;
            if (controller != null) {
                controller.onSubCameraModeReset();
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
        getBleDeviceController().addDevice(device);
    }

    public final void updatePreviewOverlay() {
        getPreviewOverlayController().update();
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
        if (!isLandscapeRotation(screenRotation)) {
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
        if (manager != null && manager.getLensFacing() == 0) {
            mirrored = true;
        }
        BasketballShotOverlayView basketballShotOverlayView2 = this.basketballShotOverlayView;
        if (basketballShotOverlayView2 != null) {
            // The shot overlay is told calibration is active and the preview is enabled before
            // calibration starts on the saved court data.
            basketballShotOverlayView2.setCourtCalibrationActive(true);
        }
        setCameraPreviewEnabled(true);
        basketballCourtCalibrationOverlayView.startCalibration(BasketballCourtCalibration.load(mActivity),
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
            if (!isLandscapeRotation(screenRotation) && (rootHeight <= 0 || rootHeight >= dpToPx(520.0F))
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
                            : AppApplication.getAppContext();
                }

                @Override
                public long getBasketballRecordStartWallMs() {
                    // 0 stands for "no recording start" when there is no camera manager.
                    return RecordFragment2.getCameraManager(RecordFragment2.this) == null ? 0L
                            : RecordFragment2.getCameraManager(RecordFragment2.this).recordStartWallMs;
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
                    return RecordFragment2.hasConnectedBleDevicesFor(RecordFragment2.this);
                }

                @Override
                public boolean isBasketballLandscape() {
                    RecordFragment2 fragment = RecordFragment2.this;
                    return RecordFragment2.isLandscapeFor(fragment, fragment.screenRotation);
                }

                @Override
                public boolean isBasketballRecording() {
                    return RecordFragment2.getCameraManager(RecordFragment2.this) != null
                            && RecordFragment2.getCameraManager(RecordFragment2.this).isRecording();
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
                    return RecordFragment2.isVoiceControlOpen(RecordFragment2.this);
                }

                @Override
                public boolean isManualMarkerModeEnabled() {
                    return RecordFragment2.isManualMarkerModeFor(RecordFragment2.this);
                }

                @Override
                public void onBasketballShotRecognitionFatalUnavailable(@NonNull String s) {
                    RecordFragment2.handleShotRecognitionUnavailable(RecordFragment2.this, s);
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
}
