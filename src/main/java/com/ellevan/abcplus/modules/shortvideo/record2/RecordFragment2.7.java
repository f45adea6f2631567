package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.utils.VipUtils;
import com.tencent.mm.opensdk.utils.Log;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public static final int STATE_IDLE = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final long BUTTON_HOLD_MS = 500L;
    public static final String AI_WARNING_NO_REMIND_KEY = "sp_high_resolution_ai_warning_no_remind";
    public static final String BURN_IN_WARNING_ACK_KEY = "sp_high_resolution_burn_in_warning_ack";
    public static final long RETRY_DELAY_MS = 3000L;
    public static final float WEAK_SIGNAL_THRESHOLD = -98.0F;

    @BindView(com.ellevan.abcplus.R.id.btn_record)
    RecordButton btn_record;
    @BindView(com.ellevan.abcplus.R.id.myrecycleview)
    RecyclerView rv_record;
    @BindView(com.ellevan.abcplus.R.id.ll_record_settings_drawer)
    LinearLayout llRecordSettingsDrawer;
    @BindView(com.ellevan.abcplus.R.id.ll_record_volume_panel)
    LinearLayout llRecordVolumePanel;
    @BindView(com.ellevan.abcplus.R.id.ll_right_container)
    LinearLayout llRightContainer;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_scrim)
    View vRecordSettingsScrim;
    @BindView(com.ellevan.abcplus.R.id.v_record_settings_controls_scrim)
    View vRecordSettingsControlsScrim;
    @BindView(com.ellevan.abcplus.R.id.sv_record)
    PreviewView sv_record;
    public boolean multiCameraEnabled;
    public boolean shotChartEnabled;
    public boolean multiCameraForcedFhd;

    public int rotationDegrees;

    public Bitmap previewBitmap;
    public RecordReturnEntity returnEntity;

    public boolean classicWearableConnected;
    public boolean convertingVideo;
    public boolean stopPending;
    public boolean trimDone;
    public boolean recordPending;
    public boolean previewBusy;
    public boolean recordSwitching;
    public boolean onTimer;
    public boolean vipMember = false;
    public boolean autoStopPending = false;
    public String sportType = "basketball";
    public boolean bluetoothReceiverRegistered;
    public int recordMode;
    public LinearAdapter bleAdapter;
    public LinearLayoutManager layoutManager;
    public String trimStatusText = "";
    public final BroadcastReceiver bluetoothReceiver;

    public boolean armed;
    public CameraXManager cameraManager;

    public AudioManager audioManager;
    public BasketballShotController basketballShotController;
    public RecordThermalMonitor thermalMonitor;
    public RecordingVoiceGuide voiceGuide;
    public int shotWindowSeconds = 60;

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
        panel.setBackground(createPanelDrawable(
                fillColor,
                dpToPx(16.0F),
                strokeColor,
                dpToPx(1.0F)));
    }

    @Override
    public void startTrimming() {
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
        getRecordUiController().showProcessingText(trimStatusText);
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
                            + ", landscape=" + isLandscapeRotation(rotationDegrees));
            return;
        }

        boolean landscape = isLandscapeRotation(rotationDegrees);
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
            params.bottomMargin = dpToPxInt(18);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = dpToPxInt(12);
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
            basketballShotController.stopDetection();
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
            basketballShotController.refreshShotChart("record_settings_dismiss");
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
        updateVolumeButton();
    }

    public final boolean needsLandscapeLayout() {
        return isPortrait()
                || isLandscapeRotation(rotationDegrees)
                || hasScores()
                || shouldShowScoreboard();
    }

    /**
     * Acts only when the forced-FHD flag actually changes.
     */
    public final void applyResolutionOverride() {
        boolean shouldForceFhd = RecordingResolution.isMultiCameraFhdForced();
        if (multiCameraForcedFhd == shouldForceFhd) {
            return;
        }
        multiCameraForcedFhd = shouldForceFhd;
        Log.i(TAG, "Multi-camera recording resolution override changed. forcedFhd=" + shouldForceFhd);
        updateSportSceneLabel();

        // 分辨率变化时重启预览以应用新分辨率
        if (cameraManager != null && !cameraManager.isRecording()) {
            cameraManager.restartPreview();
        }
        // 不再强制 FHD 时重新弹出画质警告
        if (!shouldForceFhd) {
            showHighResolutionWarning();
            retryHighResolutionWarning();
        }
    }

    public final void setManualMarkerMode(boolean enabled) {
        RecordFeatureFlags.setManualMarkerModeEnabled(mActivity == null ? getContext() : mActivity, enabled);
        refreshManualMarkerUi();
        refreshPreviewOverlay();
        notifyActivityStateChanged(isCameraRecording());
        if (basketballShotController != null) {
            basketballShotController.refreshShotChart("manual_marker_mode");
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
                    && !cameraManager.isRecording()
                    && !previewBusy
                    && !stopPending
                    && previewBitmap == null
                    && returnEntity == null
                    && sv_record.getPreviewStreamState().getValue() == PreviewView.StreamState.STREAMING
                    && RecordTimeHelper.getCameraRole(mActivity) != 1L;
            if (isCameraPreviewReady) {
                voiceGuide.show(
                        isVoiceScoreSupported(),
                        "basketball".equals(sportType),
                        isVoiceScoreScene(),
                        isVoiceRecognitionActive());
                return;
            }
        }

        voiceGuide.hide();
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
        boolean shouldSync = cameraManager.isRecording()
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
        if (state == null || mActivity == null || bleAdapter == null || bleAdapter.devices == null) {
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
        for (MyBleDevice device : new ArrayList<>(bleAdapter.devices.values())) {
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
            String id = MultiCameraScoreboardPolicy.resolveTargetId(resolvedEntry, placeholders);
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
            MyBleDevice device = bleAdapter.devices.get(id);
            // addDevice is expected to insert under id. If the lookup still fails, the entry is
            // skipped.
            if (device == null) {
                bleAdapter.addDevice(id, scorerName);
                device = bleAdapter.devices.get(id);
            }
            if (device == null) {
                continue;
            }
            device.setName(scorerName);
            // Missing or negative counts become 0, for example score -3 becomes 0.
            device.count = Math.max(0, entry.optInt("score", 0));
            device.totalCount = Math.max(0, entry.optInt("totalBall", 0));
            device.okCount = Math.max(0, entry.optInt("okBall", 0));
            device.setWinCount = Math.max(0, entry.optInt("setWins", 0));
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
        for (Map.Entry<String, MyBleDevice> entry : bleAdapter.devices.entrySet()) {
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
        bleAdapter.devices.clear();
        bleAdapter.devices.putAll(merged);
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

    public final void hideSettingsDrawer2() {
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
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // From API 33 a receiver needs an explicit export flag. It is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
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
        notifyActivityStateChanged(isCameraRecording());
        if (cameraManager != null && !cameraManager.isRecording()) {
            cameraManager.restartPreview();
        }
    }

    /**
     * Returns 0 when no shot controller exists.
     */
    public final int getShotCount() {
        return basketballShotController == null ? 0 : basketballShotController.getMadeCount();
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
        if (cameraManager != null && cameraManager.isRecordingStarted()) {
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
            getSportPoseController().onRecordStateChanged(enabled);
            if (isShotDetectionReady()) {
                if (cameraManager == null || cameraManager.getRecordingState() == -1) {
                    if (basketballShotController != null) {
                        basketballShotController.stopDetection();
                    }
                } else {
                    getBasketballShotController().toggleDetection();
                }
            } else if (basketballShotController != null) {
                basketballShotController.stopDetection();
            }
        } else {
            BasketballShotController shotController = basketballShotController;
            if (shotController != null) {
                shotController.stopDetection();
            }
            getSportPoseController().onRecordStateChanged(enabled);
        }
    }

    public final int getSportPoseMode() {
        return getSportPoseController().getRallyClipCount();
    }

    public final boolean isVolumePanelVisible() {
        return llRecordVolumePanel != null && llRecordVolumePanel.getVisibility() == View.VISIBLE;
    }

}
