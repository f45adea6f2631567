package com.ellevan.abcplus.modules.shortvideo.record2;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Recording screen that acts as the record view and the video-trim listener, and holds one
 * controller per feature. The controllers and most state fields are public so code outside this
 * class can reach them directly.
 */
public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public boolean flagR;
    public float lastX;
    public float lastY;
    public long lastActionTime;
    public RecordUiController recordUiController;
    public RecordClipController clipController;
    public ScoreMarkerController scoreMarkerController;
    public PreviewOverlayController previewOverlayController;
    public BasketballShotController basketballShotController;
    public SportPoseController sportPoseController;
    public VoiceRecognitionController voiceRecognitionController;
    public BleDeviceController bleDeviceController;
    public WifiDirectHostController wifiDirectHostController;
    public RecordingVoiceGuide voiceGuide;
    public RecordThermalMonitor thermalMonitor;
    public boolean flagP2 = false;
    public boolean flagQ = true;

    public long elapsedTime = 0L;

    public boolean autoStopPending = false;

    public boolean flagT = false;

    public SportSceneSelectionController sportSceneSelectionController;
    @BindView(R.id.fl_record_volume_button)
    FrameLayout flRecordVolumeButton;

    public SettingsPopWindwow settingsPopWindow;
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    public LinearAdapter bleAdapter;
    public TextView bleStatusText;
    public LinearLayoutManager layoutManager;
    public CameraXManager cameraManager;
    public RecordReturnEntity returnEntity;
    public boolean flagO;
    public boolean flagG;
    public boolean awaitingBluetoothEnable;
    public boolean flagH;
    public boolean flagH5;
    public boolean flagI;
    public Bitmap bitmap;
    public boolean isAiAvailable;
    /**
     * Created with the fragment. startBleRecording posts its delayed Bluetooth refresh onto this
     * handler.
     */
    public final Handler handler = new RecordHandler(this);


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
        BleScoreboardRenderer.Style bleStyle = loadBleScoreboardStyle(context);
        if (bleStyle != BleScoreboardRenderer.Style.NONE) {
            SharePreferenceUtils.setInterger(context, "sp_ble_scoreboard_style", bleStyle.code);
        }
    }


    /**
     * Defaults to "basketball" until something assigns another sport.
     */
    public String sportType = "basketball";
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
            ToastCompat.instance.show(getString(R.string.please_open_blue));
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
            root.setPadding(dpToPx(RecordFragment2.this, 14f), dpToPx(RecordFragment2.this, 12f),
                    dpToPx(RecordFragment2.this, 14f), dpToPx(RecordFragment2.this, 12f));
            root.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#14222A36"),
                    dpToPx(RecordFragment2.this, 16f), Color.parseColor("#22FFFFFF"), dpToPx(RecordFragment2.this, 1f)));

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
            addressParams.topMargin = dpToPx(RecordFragment2.this, 4f);
            body.addView(address, addressParams);

            TextView status = new TextView(mActivity);
            status.setGravity(Gravity.CENTER);
            status.setTextColor(Color.WHITE);
            status.setTextSize(12f);
            status.setTypeface(Typeface.DEFAULT_BOLD);
            status.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    dpToPx(RecordFragment2.this, 14f), Color.TRANSPARENT, 0));
            status.setPadding(dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 7f),
                    dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 7f));
            root.addView(status);

            return new VH(root, name, address, status);
        }


        /**
         * A peer that is already connected only gets a toast. Only other peers start a connection.
         */
        public final void onDeviceClick(WifiP2pDevice item, View view) {

            if (item.status == WifiP2pDevice.CONNECTED) {
                ToastCompat.instance.show("该设备已连接");
                return;
            }

            getWifiSubCameraController(RecordFragment2.this).connect(item);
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
     * Builds the camera-role dialog in code: host/guest choice, angle row, AI toggle, pairing area
     * and peer list.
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

        public long hostTime;
        public long guestTime;

        public RecordCameraRoleDialog() {
            rootLayout = new LinearLayout(mActivity);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 12f),
                    dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 13f));
            rootLayout.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#F21A1F29"),
                    dpToPx(RecordFragment2.this, 14f), Color.parseColor("#2EFFFFFF"), dpToPx(RecordFragment2.this, 1f)));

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
            close.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#14FFFFFF"),
                    dpToPx(RecordFragment2.this, 12f), Color.TRANSPARENT, 0));
            close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            titleRow.addView(close, new LinearLayout.LayoutParams(dpToPx(RecordFragment2.this, 26f), dpToPx(RecordFragment2.this, 26f)));
            close.setOnClickListener(view -> RecordCameraRoleDialog.this.onCloseClick(view));

            LinearLayout roleRow = new LinearLayout(mActivity);
            roleRow.setOrientation(LinearLayout.HORIZONTAL);
            roleRow.setPadding(dpToPx(RecordFragment2.this, 4f), dpToPx(RecordFragment2.this, 4f),
                    dpToPx(RecordFragment2.this, 4f), dpToPx(RecordFragment2.this, 4f));
            roleRow.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#202B3442"),
                    dpToPx(RecordFragment2.this, 14f), Color.parseColor("#26FFFFFF"), dpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams roleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(RecordFragment2.this, 50f));
            roleParams.topMargin = dpToPx(RecordFragment2.this, 10f);
            rootLayout.addView(roleRow, roleParams);

            hostButton = getOverlayTextView(RecordFragment2.this, "主机位", false);
            guestButton = getOverlayTextView(RecordFragment2.this, "副机位", false);
            roleRow.addView(hostButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            guestParams.leftMargin = dpToPx(RecordFragment2.this, 4f);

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
            vipBadge.setMinWidth(dpToPx(RecordFragment2.this, 26f));
            vipBadge.setBackgroundResource(R.drawable.bg_record_settings_vip_badge);
            // The badge starts hidden.
            vipBadge.setVisibility(View.GONE);

            // Badge pinned to the top-right corner: 14dp tall, at least 26dp wide, inset 3dp from
            // the top and 4dp from the right.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(RecordFragment2.this, 14f), Gravity.TOP | Gravity.END);
            badgeParams.topMargin = dpToPx(RecordFragment2.this, 3f);
            badgeParams.rightMargin = dpToPx(RecordFragment2.this, 4f);
            guestContainer.addView(vipBadge, badgeParams);

            roleRow.addView(guestContainer, guestParams);

            angleRow = new LinearLayout(mActivity);
            angleRow.setOrientation(LinearLayout.HORIZONTAL);
            angleRow.setGravity(Gravity.CENTER_VERTICAL);
            angleRow.setPadding(dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 8f),
                    dpToPx(RecordFragment2.this, 10f), dpToPx(RecordFragment2.this, 8f));
            angleRow.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#142A303C"),
                    dpToPx(RecordFragment2.this, 12f), Color.parseColor("#28FFFFFF"), dpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams angleRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            angleRowParams.topMargin = dpToPx(RecordFragment2.this, 8f);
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
            angleValueText = createValueText("", false);
            angleValueText.setTextColor(Color.WHITE);
            angleValueText.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    dpToPx(RecordFragment2.this, 12f), Color.parseColor("#FFFFB15E"), dpToPx(RecordFragment2.this, 1f)));
            LinearLayout.LayoutParams angleValueParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            angleValueParams.leftMargin = dpToPx(RecordFragment2.this, 8f);
            angleRow.addView(angleValueText, angleValueParams);
            angleRow.setOnClickListener(view -> RecordCameraRoleDialog.this.onAngleRowClick(view));

            aiRow = new LinearLayout(mActivity);
            aiRow.setOrientation(LinearLayout.HORIZONTAL);
            aiRow.setGravity(Gravity.CENTER_VERTICAL);
            aiRow.setPadding(dpToPx(RecordFragment2.this, 12f), dpToPx(RecordFragment2.this, 8f),
                    dpToPx(RecordFragment2.this, 10f), dpToPx(RecordFragment2.this, 8f));
            aiRow.setBackground(buildRoundedDrawable(RecordFragment2.this, Color.parseColor("#142A303C"),
                    dpToPx(RecordFragment2.this, 12f), Color.parseColor("#28FFFFFF"), dpToPx(RecordFragment2.this, 1f)));
            TextView aiLabel = new TextView(mActivity);
            aiLabel.setText("AI识球");
            aiLabel.setTextColor(Color.WHITE);
            aiLabel.setTextSize(13f);
            aiLabel.setTypeface(Typeface.DEFAULT_BOLD);
            aiRow.addView(aiLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            aiSwitch = new Switch(mActivity);
            aiSwitch.setText("");
            aiSwitch.setMinWidth(dpToPx(RecordFragment2.this, 42f));
            aiRow.addView(aiSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            aiRow.setOnClickListener(view -> RecordCameraRoleDialog.this.onAiRowClick(view));
            aiSwitch.setOnCheckedChangeListener((compoundButton, checked) -> RecordCameraRoleDialog.this.onAiSwitchChanged(compoundButton, checked));


            aiHintText = new TextView(mActivity);
            aiHintText.setTextColor(Color.parseColor("#D4DCE6"));
            aiHintText.setTextSize(11f);
            aiHintText.setLineSpacing(dpToPx(RecordFragment2.this, 2f), 1f);
            LinearLayout.LayoutParams aiHintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            aiHintParams.topMargin = dpToPx(RecordFragment2.this, 9f);
            rootLayout.addView(aiHintText, aiHintParams);

            pairingSection = new LinearLayout(mActivity);
            pairingSection.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams pairingParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pairingParams.topMargin = dpToPx(RecordFragment2.this, 9f);
            rootLayout.addView(pairingSection, pairingParams);

            deviceListContainer = new LinearLayout(mActivity);
            deviceListContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams deviceContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deviceContainerParams.topMargin = dpToPx(RecordFragment2.this, 9f);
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
            deviceHintText.setPadding(0, dpToPx(RecordFragment2.this, 6f), 0, 0);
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
            listParams.topMargin = dpToPx(RecordFragment2.this, 6f);
            deviceListContainer.addView(deviceList, listParams);
            // The peer list starts hidden, so only the hint area shows at first.
            deviceListContainer.setVisibility(View.GONE);

            // Both times are loaded before refreshUi at the end of the constructor. refreshUi runs
            // last, after every view field is assigned.
            hostTime = RecordTimeHelper.getHostTime(mActivity);
            guestTime = RecordTimeHelper.getGuestTime(mActivity);
            hostButton.setOnClickListener(view -> RecordCameraRoleDialog.this.onHostClick(view));
            // The click target is the container, which spans both the guest button and the badge
            // area.
            guestContainer.setOnClickListener(view -> RecordCameraRoleDialog.this.onGuestClick(view));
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
            setAiRecognitionEnabled(RecordFragment2.this, checked);
        }

        public final void handleAiRowClick(View view) {
            toggleAiRecognition(RecordFragment2.this);
        }

        /**
         * guestTime doubles as the role value: 0 means host and 1 means guest. The same value goes
         * to applyCameraRole before the UI is redrawn.
         */
        public final void selectHostRole(View view) {
            guestTime = 0L;
            applyCameraRole(RecordFragment2.this, 0L);
            refreshUi();
        }


        public final void selectGuestRole(View view) {
            guestTime = 1L;
            applyCameraRole(RecordFragment2.this, 1L);
            refreshUi();
        }

    }
}
