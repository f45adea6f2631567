package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.Locale;

/**
 * Recording screen fragment that coordinates the camera, basketball AI, scoreboard, multi-camera
 * routing and the dialogs shown around recording.
 */
public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final float WEAK_SIGNAL_THRESHOLD = -98.0F;
    public static final String BLE_PANEL_TRACE_TAG = "BlePanelTrace";
    public static final long BUTTON_HOLD_MS = 500L;
    public static final long ANIM_SHORT_DURATION_MS = 220L;
    public static final long AUTO_STOP_TIMEOUT_MS = 5000L;
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";

    public CameraXManager cameraManager;
    public Bitmap previewBitmap;
    public RecordReturnEntity returnEntity;
    public TextView labelView;
    public boolean pendingFlag;
    public boolean stopPending;

    public boolean isAutoStopRequested;
    public boolean autoStopPending = false;
    public boolean armed;
    public boolean flagP2 = false;
    public boolean cameraStartRejected;
    public boolean isPendingPreviewStart;
    public boolean convertingVideo;
    public boolean receiverRegistered;
    public String sportType = "basketball";
    public int basketballOrientation;
    public int cachedPreviewState = -1;
    public int aiFailureCount;
    public int previewRestoreAttempts;
    public WifiDirectHostController wifiDirectHostController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public BasketballShotController basketballShotController;
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    @Nullable
    public RecordCameraRoleDialog cameraRoleDialog;
    @Nullable
    public Dialog cameraSetupDialog;
    @Nullable
    public Dialog activeDialog;

    public static final int MODE_ALTERNATE = 1;
    public int defaultCourtRole = 2;
    public int shotWindowSeconds = 60;
    public final Handler handler = new RecordHandler(this);
    public final Runnable deferredRunnable;
    public final BroadcastReceiver bluetoothReceiver;

    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    @BindView(com.ellevan.abcplus.R.id.ll_record_menu_basketball_ai)
    LinearLayout llRecordMenuBasketballAi;
    @BindView(com.ellevan.abcplus.R.id.iv_record_menu_basketball_ai_switch)
    ImageView ivRecordMenuBasketballAiSwitch;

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
            basketballShotController.stopDetection();
            basketballShotController.resetCounters();
        }
        refreshRecordMenu();
        notifyActivityStateChanged(isCameraRecording());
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
        if (!isLandscapeRotation(basketballOrientation)) {
            ToastCompat.INSTANCE.show("请横屏后设置支架位置");
            return;
        }

        toggleSettingsDrawer(false, true);

        Dialog dialog = new Dialog(mActivity);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(18), dpToPx(16), dpToPx(18), dpToPx(18));
        root.setBackground(createRoundedBackground(Color.parseColor("#F7FFFFFF"), dpToPx(18), Color.parseColor("#22FFFFFF"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText("支架相对篮筐位置");
        titleView.setTextColor(Color.parseColor("#171717"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(-1, -2));

        TextView hintView = new TextView(mActivity);
        hintView.setText("选择后自动映射右上角半场投篮点");
        hintView.setTextColor(Color.parseColor("#747474"));
        hintView.setTextSize(12);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintParams.topMargin = dpToPx(4);
        root.addView(hintView, hintParams);

        BasketballStandPositionPreviewView previewView = new BasketballStandPositionPreviewView(mActivity);
        // While the role dialog is open, its pending value takes precedence over the stored camera
        // role.
        long currentRole = cameraRoleDialog == null ? RecordTimeHelper.getCameraRole(mActivity) : RecordCameraRoleDialog.getHostTime(cameraRoleDialog);
        int currentPosition = BasketballCourtCalibration.getPositionForRole(mActivity, currentRole);
        previewView.setSelectedPosition(currentPosition);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, dpToPx(112));
        previewParams.topMargin = dpToPx(14);
        root.addView(previewView, previewParams);

        LinearLayout buttonRow = new LinearLayout(mActivity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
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
                wifiDirectSubCameraController.forwardMarker(action, markerType, serverTime, teamId);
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
            wifiDirectSubCameraController.release();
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
        if (isCameraRecording()) {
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
        root.setBackground(createRoundedBackground(Color.WHITE, dpToPx(18), Color.parseColor("#FFE8ECF2"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#1D232E"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(-1, -2));

        TextView messageView = new TextView(mActivity);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#687282"));
        messageView.setTextSize(13);
        messageView.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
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
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, dpToPx(44));
        rowParams.topMargin = dpToPx(14);
        root.addView(buttonRow, rowParams);

        if (showCancel) {
            TextView cancelView = createPillView("取消", false);
            cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, -1, 1);
            cancelParams.rightMargin = dpToPx(8);
            buttonRow.addView(cancelView, cancelParams);
        }

        TextView confirmView = createPillView(confirmText, true);
        confirmView.setOnClickListener(v -> onWarningConfirmed(checkBox, dialog, onConfirmed, v));
        buttonRow.addView(confirmView, new LinearLayout.LayoutParams(0, -1, 1));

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
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || isCameraRecording()) {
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
        root.setBackground(createRoundedBackground(Color.WHITE, dpToPx(18), Color.parseColor("#FFE8ECF2"), dpToPx(1)));

        TextView titleView = new TextView(mActivity);
        titleView.setText("录制已自动优化");
        titleView.setTextColor(Color.parseColor("#1D232E"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(-1, -2));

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
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
        messageParams.topMargin = dpToPx(8);
        root.addView(messageView, messageParams);

        TextView confirmView = createPillView("我知道了", true);
        confirmView.setOnClickListener(v -> onHighResWarningAckClicked(dialog, v));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, dpToPx(44));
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

}
