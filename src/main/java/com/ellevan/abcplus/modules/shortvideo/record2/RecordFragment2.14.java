package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver.FileReceiverActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender.FileSenderActivity;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.evratix.baseproject.base.TSFragment;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.recodrender.RecordManager;
import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * 使用 CameraX 的拍摄页
 */
public class RecordFragment2 extends TSFragment implements IRecordView, TrimVideoListener {
    public final ServeRallyClipController serveRallyClipController = new ServeRallyClipController();
    public TextView statusText;
    public CameraXManager cameraManager;
    public RecordPermissionController permissionController;
    public WifiDirectSubCameraController wifiDirectSubCameraController;
    public WifiDirectHostController wifiDirectHostController;
    public RecordUiController recordUiController;
    public PreviewOverlayController previewOverlayController;
    public ScoreMarkerController scoreMarkerController;
    public BasketballShotController basketballShotController;
    public SportPoseController sportPoseController;
    public AudioManager audioManager;
    public VoiceRecognitionController voiceRecognitionController;
    public RecordingVoiceGuide voiceGuide;
    public RecordThermalMonitor thermalMonitor;
    public boolean previewPaused = false;
    public boolean finalizing;
    public boolean isRecording;
    public boolean isRecordLocked;
    public boolean autoStopPending = false;
    public boolean firstVisible = true;
    public boolean recordFinished;
    public boolean cameraSwitching = false;
    public long lastActionTime;
    public float lastX;
    public float lastY;
    public long elapsedTime = 0L;
    public boolean armed;
    public boolean isSettingsShown;
    public String currentFilePath;
    public Bitmap previewBitmap;
    public RecordReturnEntity returnEntity;
    public BleDeviceController bleDeviceController;
    public SettingsPopWindwow settingsPopWindow;
    public LinearAdapter bleAdapter;
    public boolean bleScanning;
    public SportSceneSelectionController sportSceneSelectionController;
    public String sportType = "basketball";

    /**
     * Dialog for choosing the camera role (host or sub camera) and, for the sub camera, the court
     * mode. hostTime holds the role and guestTime the court mode. Role taps are saved through
     * RecordTimeHelper at once, not on confirm.
     */
    public final class RecordCameraRoleDialog {
        public final Dialog dialog = new Dialog(requireContext());
        public final TextView vipBadge;
        public final TextView hostButton;
        public final TextView guestButton;
        public final LinearLayout angleRow;
        public final TextView angleValueText;
        public final LinearLayout aiRow;
        public final Switch aiSwitch;
        public final TextView aiHintText;
        public final LinearLayout pairingSection;
        public final RecyclerView deviceList;
        public final TextView deviceHintText;
        public final LinearLayout deviceListContainer;
        public final WifiPeerAdapter peerAdapter;
        // 机位：0 主机位，1 副机位
        public long hostTime;
        // 副机位拍摄模式
        public long guestTime;

        private RecordCameraRoleDialog() {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_record_camera_role, null);
            vipBadge = dialogView.findViewById(R.id.tvVipBadge);
            hostButton = dialogView.findViewById(R.id.btnHostRole);
            guestButton = dialogView.findViewById(R.id.btnGuestRole);
            angleRow = dialogView.findViewById(R.id.llHalfCourtRow);
            angleValueText = dialogView.findViewById(R.id.tvAngleValue);
            aiRow = dialogView.findViewById(R.id.llAiSwitchRow);
            aiSwitch = dialogView.findViewById(R.id.swAiSwitch);
            aiHintText = dialogView.findViewById(R.id.tvAiHint);
            pairingSection = dialogView.findViewById(R.id.llPairingSection);
            deviceList = dialogView.findViewById(R.id.rvRoleDeviceList);
            deviceHintText = dialogView.findViewById(R.id.tvDeviceHint);
            deviceListContainer = dialogView.findViewById(R.id.llRoleDeviceList);
            peerAdapter = new WifiPeerAdapter();
            bindDialogEvents(dialogView);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(this::onDialogDismiss);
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
            RecordFragment2.prepareSubCamera(RecordFragment2.this);
            dialog.dismiss();
            Intent intent = new Intent(RecordFragment2.inboundActivity(RecordFragment2.this), FileSenderActivity.class);
            startActivity(intent);
        }

        /**
         * Host path. Role 0 is saved, and guestTime is stored unchanged, before the receiver page
         * is launched.
         */
        public final void onCreateConnectionClick(View view) {
            RecordTimeHelper.setCameraRole(RecordFragment2.pickActivity(RecordFragment2.this), 0L);
            RecordTimeHelper.setSubCameraMode(RecordFragment2.lookupActivity(RecordFragment2.this), guestTime);
            RecordFragment2.onCameraRoleChanged(RecordFragment2.this);
            RecordFragment2.prepareHostCamera(RecordFragment2.this);
            dialog.dismiss();
            Intent intent = new Intent(RecordFragment2.launchActivity(RecordFragment2.this), FileReceiverActivity.class);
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
            RecordFragment2.updateTextView(RecordFragment2.this, hostButton, hostButton.isSelected());
            RecordFragment2.updateTextView(RecordFragment2.this, guestButton, guestButton.isSelected());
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
            boolean isFirstHalf = basketball && RecordFragment2.isAiSwitchOn(RecordFragment2.this);
            aiRow.setVisibility(basketball ? View.VISIBLE : View.GONE);
            angleRow.setVisibility(View.GONE);
            if (basketball) {
                angleValueText.setText(RecordFragment2.getStringAt(RecordFragment2.this,
                        BasketballCourtCalibration.getPositionForRole(RecordFragment2.lifeActivity(RecordFragment2.this), hostTime)));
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

            boolean vipUnlocked = RecordFragment2.isVipUser(RecordFragment2.this);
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
                rightParams.leftMargin = RecordFragment2.dp2px(RecordFragment2.this, 8.0F);
                optionRow.addView(fullCourtOption, rightParams);
                pairingSection.addView(optionRow);
            } else {
                // Sports without half court always use mode 0, so onSearchClick stores 0 for them.
                guestTime = 0L;
            }

            TextView searchButton = createPrimaryButton("搜索");
            searchButton.setOnClickListener(this::onSearchClick);
            // The 10dp gap is added only when the option row sits above the search button.
            addButtonRow(searchButton, supportsHalfCourt ? RecordFragment2.dp2px(RecordFragment2.this, 10.0F) : 0);
        }

        public void showDialog() {
            // The role is read from storage on every show, so the dialog reflects the saved state
            // rather than the last unconfirmed tap.
            applyRole(RecordTimeHelper.getCameraRole(RecordFragment2.boundActivity(RecordFragment2.this)));
            dialog.show();
        }

        public void applyRole(long role) {
            // Runs the pause action before any state is refreshed.
            RecordFragment2.runPauseAction(RecordFragment2.this);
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
            params.width = Math.min(screenWidth - RecordFragment2.dp2px(RecordFragment2.this, 64.0F),
                    RecordFragment2.dp2px(RecordFragment2.this, 312.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        public final void addButtonRow(@NonNull TextView buttonView, int topMargin) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    RecordFragment2.dp2px(RecordFragment2.this, 40.0F)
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
            textView.setBackground(RecordFragment2.buildRoundRectDrawable(RecordFragment2.this, Color.parseColor("#FFFF8A00"),
                    RecordFragment2.dp2px(RecordFragment2.this, 10.0F), Color.TRANSPARENT, 0.0F));
            textView.setPadding(RecordFragment2.dp2px(RecordFragment2.this, 12.0F), 0,
                    RecordFragment2.dp2px(RecordFragment2.this, 12.0F), 0);
            return textView;
        }

        public final TextView createOptionView(@NonNull String label, boolean selected) {
            TextView textView = new TextView(RecordFragment2.workingActivity(RecordFragment2.this));
            textView.setText(label);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(selected ? Color.WHITE : Color.parseColor("#DCE3EC"));
            textView.setTextSize(12.0F);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackground(RecordFragment2.buildRoundRectDrawable(RecordFragment2.this,
                    Color.parseColor(selected ? "#FFFF8A00" : "#1BFFFFFF"),
                    RecordFragment2.dp2px(RecordFragment2.this, 12.0F),
                    Color.parseColor(selected ? "#FFFFB15E" : "#26FFFFFF"),
                    RecordFragment2.dp2px(RecordFragment2.this, 1.0F)
            ));
            textView.setPadding(RecordFragment2.dp2px(RecordFragment2.this, 8.0F),
                    RecordFragment2.dp2px(RecordFragment2.this, 6.0F),
                    RecordFragment2.dp2px(RecordFragment2.this, 8.0F),
                    RecordFragment2.dp2px(RecordFragment2.this, 6.0F));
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
            boolean vipUnlocked = RecordFragment2.checkSubCameraAllowed(RecordFragment2.this);
            if (!vipUnlocked) {
                return;
            }
            hostTime = 1L;
            RecordTimeHelper.setCameraRole(RecordFragment2.panelActivity(RecordFragment2.this), hostTime);
            RecordFragment2.onSubCameraSelected(RecordFragment2.this, guestTime);
            refreshRoleState();
        }

        /**
         * A dismissal from close, confirm, outside touch or back all ends here.
         */
        public final void onDialogDismiss(DialogInterface dialogInterface) {
            sizeDialogWindow();
        }
    }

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
                    RecordFragment2.getCameraManager(fragment).releaseCamera();
                    fragment.resetView();
                    RecordFragment2.postResetDelayed(fragment, 120L);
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
