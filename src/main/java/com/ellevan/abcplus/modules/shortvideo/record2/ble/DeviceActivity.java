/*
 * Lets the user find, connect, rename-aware label and drop BLE devices, keeping a list adapter in
 * step with scan results and with the shared BleDeviceManager state. A scan runs from the scan
 * button through a task posted via AppApplication, then checks permissions, the Bluetooth adapter
 * and (below Android 12) location, and only then asks AppApplication for a scan whose callbacks
 * feed DeviceAdapter. Connections are queued through AppApplication, and a successful one is
 * remembered in BleDeviceManager so later list rebuilds include it. While the activity is started,
 * it holds BleDeviceManager in manual scan mode and listens for its events, which are moved onto
 * the UI thread before touching the adapter.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.interfaces.IBleConnectListener;
import com.ellevan.abcplus.base.interfaces.IScanListener;
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.comm.ObserverManager;
import com.evratix.common.utils.StatusBarUtils;

import java.util.List;

/**
 * Handles clicks on the scan button and the settings toggle itself. All other views get their own
 * listeners.
 */
public class DeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DeviceActivity";
    /**
     * Checked in onRequestPermissionsResult to tell this screen's BLE permission request apart
     * from others.
     */
    private static final int REQUEST_PERMISSIONS = 2;
    /**
     * Matched in onActivityResult after the user returns from the system location settings screen.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1;
    private Button btnScan;
    private EditText etName;
    private EditText etMac;
    private EditText etUuid;
    private Switch swAuto;
    private LinearLayout layoutSetting;
    private TextView txtSetting;
    private ImageView imgLoading;
    private Animation loadingAnimation;
    private DeviceAdapter deviceAdapter;
    private ProgressDialog progressDialog;
    /**
     * Guards startScan against starting a second scan. It is written only through setScanning,
     * which also keeps the button label and spinner in step.
     */
    private boolean scanning;

    /**
     * BleDeviceManager may report from any thread, so each callback posts its work with
     * runOnUiThread before the adapter or views are touched. The scan list and press count passed
     * in are not used; lists are rebuilt from the manager's known devices instead.
     */
    private final BleDeviceManager.BleStateListener bleStateListener = new BleDeviceManager.BleStateListener() {
        @Override
        public void onDeviceConnected(BleDevice bleDevice) {
            runOnUiThread(() -> handleConnected(bleDevice));
        }

        @Override
        public void onDeviceDisconnected(BleDevice bleDevice) {
            runOnUiThread(() -> handleDisconnected(bleDevice));
        }

        @Override
        public void onDeviceButtonNotification(BleDevice bleDevice, long count) {
            runOnUiThread(() -> handleButtonNotification(bleDevice));
        }

        @Override
        public void onScanFinished(List<BleDevice> devices) {
            runOnUiThread(DeviceActivity.this::handleScanFinished);
        }

        @Override
        public void onRefreshBleList() {
            runOnUiThread(DeviceActivity.this::handleRefreshList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_search);
        initViews();
    }

    private void initViews() {
        StatusBarUtils.transparencyBar(this);
        StatusBarUtils.statusBarLightMode(this);

        // 状态栏占位高度
        View statusBarPlaceholder = findViewById(R.id.v_status_bar_placeholder);
        if (statusBarPlaceholder != null) {
            ViewGroup.LayoutParams params = statusBarPlaceholder.getLayoutParams();
            params.height = DensityUtil.getWindowBarHeight(this);
            statusBarPlaceholder.setLayoutParams(params);
        }

        // 返回按钮
        View backButton = findViewById(cn.goodball.cut.R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackClicked);
        }

        btnScan = findViewById(R.id.btn_scan);
        // The button text doubles as scan state: onClick compares it with the start_scan and
        // stop_scan strings, so it must start as start_scan here.
        btnScan.setText(getString(R.string.start_scan));
        btnScan.setOnClickListener(this);
        etName = findViewById(R.id.et_name);
        etMac = findViewById(R.id.et_mac);
        etUuid = findViewById(R.id.et_uuid);
        swAuto = findViewById(R.id.sw_auto);
        layoutSetting = findViewById(R.id.layout_setting);
        txtSetting = findViewById(R.id.txt_setting);
        txtSetting.setOnClickListener(this);
        // The search settings panel starts hidden, and the toggle label is set to match so the
        // first tap expands it.
        layoutSetting.setVisibility(View.GONE);
        txtSetting.setText(getString(R.string.expand_search_settings));
        imgLoading = findViewById(R.id.img_loading);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // A linear interpolator keeps the loading icon spinning at a constant speed instead of
        // easing at each turn.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // One dialog is created here and reused for every connection attempt, then closed through
        // dismissProgressDialog.
        progressDialog = new ProgressDialog(this);
        deviceAdapter = new DeviceAdapter(this);
        deviceAdapter.setClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                connectBleDevice(bleDevice);
            }

            @Override
            public void onDetail(BleDevice bleDevice) {
                // The detail screen only opens for a connected device and finds it again by the
                // MAC passed as the "mac" extra.
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    Intent intent = new Intent(DeviceActivity.this, BleSettingActivity.class);
                    intent.putExtra("mac", bleDevice.getMac());
                    startActivity(intent);
                }
            }

            @Override
            public void onDisConnect(BleDevice bleDevice) {
                // The device is blocked first. Only if it is already disconnected is it forgotten
                // and its row removed here; otherwise the row stays until a disconnect event
                // reaches handleDisconnected.
                BleDeviceManager.getInstance().blockDevice(DeviceActivity.this, bleDevice);
                if (!BleManager.getInstance().isConnected(bleDevice)) {
                    BleDeviceManager.getInstance().forgetDevice(bleDevice);
                    deviceAdapter.removeExisting(bleDevice);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });

        ListView listView = findViewById(R.id.list_device);
        listView.setAdapter(deviceAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Manual scan mode is entered before the listener is registered and the list is built.
        // onStop undoes these steps in reverse order.
        BleDeviceManager.getInstance().enterManualScanMode();
        BleDeviceManager.getInstance().addListener(bleStateListener);
        showConnectedDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume as well as in onStart, so a fresh start rebuilds it
        // twice in a row.
        showConnectedDevices();
    }

    @Override
    protected void onStop() {
        if (deviceAdapter != null) {
            deviceAdapter.resetFadeState();
        }
        // Any running scan is stopped and the UI reset before the listener is removed and manual
        // scan mode is left, so no scan outlives the visible screen.
        stopScan();
        setScanning(false);
        BleDeviceManager.getInstance().removeListener(bleStateListener);
        BleDeviceManager.getInstance().exitManualScanMode();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop in case the activity is destroyed without onStop running to completion,
        // and closes the progress dialog so it is not left attached to a dead window.
        stopScan();
        setScanning(false);
        dismissProgressDialog();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The scan button's action is chosen by its current label: start_scan runs the full check
        // chain, and stop_scan stops the scan and resets the state.
        if (id == R.id.btn_scan) {
            if (TextUtils.equals(btnScan.getText(), getString(R.string.start_scan))) {
                checkPermissionsAndScan();
            } else if (TextUtils.equals(btnScan.getText(), getString(R.string.stop_scan))) {
                stopScan();
                setScanning(false);
            }
        } else if (id == R.id.txt_setting) {
            if (layoutSetting.getVisibility() == View.VISIBLE) {
                layoutSetting.setVisibility(View.GONE);
                txtSetting.setText(getString(R.string.expand_search_settings));
            } else {
                layoutSetting.setVisibility(View.VISIBLE);
                txtSetting.setText(getString(R.string.retrieve_search_settings));
            }
        }
    }

    private void startScan() {
        if (scanning) {
            return;
        }
        // Scans go through AppApplication, which reports back through IScanListener. A failed
        // start resets the state and shows a toast without touching the list.
        AppApplication.getAppInstance().requestBleScan(new IScanListener() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    setScanning(false);
                    Toast.makeText(DeviceActivity.this, "扫描启动失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On a successful start, stale disconnected rows are dropped before scanning is
                // flagged, so the list holds connected devices plus new results.
                deviceAdapter.removeDisconnectedDevices();
                deviceAdapter.notifyDataSetChanged();
                setScanning(true);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                deviceAdapter.addDevice(bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // When the scan ends, the spinner stops and the known devices are re-added, so
                // remembered devices remain listed after the scan results.
                setScanning(false);
                showConnectedDevices();
            }
        });
    }

    private void stopScan() {
        // Both the app-level scan request and the manager's own scan are cancelled, because a scan
        // may have been started through either path.
        AppApplication.getAppInstance().cancelBleScan();
        BleDeviceManager.getInstance().stopScan();
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Either the GPS or the network provider being on counts as location being enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void checkPermissionsAndScan() {
        // prepareScan runs as a posted BLE task instead of inline, so it can run after the
        // activity has started finishing; prepareScan checks for that first.
        AppApplication.getAppInstance().postBleTask(this::prepareScan);
    }

    private void prepareScan() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BleDeviceManager manager = BleDeviceManager.getInstance();
        if (!manager.hasBlePermissions(this)) {
            // Requesting permissions ends this pass. onRequestPermissionsResult restarts the whole
            // chain once the permissions are granted.
            manager.requestBlePermissions(this, REQUEST_PERMISSIONS);
            return;
        }

        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        // A null adapter means the device has no Bluetooth, so no later step can succeed.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_LONG).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // When Bluetooth is off, the user only gets a toast. There is no enable request, and
            // the user must press scan again.
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        // Below Android 12 (API 31), BLE scans return no results while location services are off,
        // so location is required only on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isGpsEnabled()) {
            // The dialog cannot be dismissed by tapping outside. Cancel closes the activity, and
            // Settings opens the location screen, whose result comes back to onActivityResult.
            new AlertDialog.Builder(this)
                .setTitle(R.string.notifyTitle)
                .setMessage(R.string.gpsNotifyMsg)
                .setNegativeButton(R.string.cancel, this::onGpsDialogCancel)
                .setPositiveButton(R.string.setting, this::openLocationSettings)
                .setCancelable(false)
                .show();
            return;
        }

        startScan();
    }

    private void connectBleDevice(BleDevice bleDevice) {
        // Null devices and devices that are already connected are ignored, so a second tap on a
        // connected row does nothing.
        if (bleDevice == null) {
            return;
        }
        if (!BleManager.getInstance().isConnected(bleDevice)) {
            // Any scan is stopped before the connection is queued so scanning and connecting do
            // not run at the same time.
            stopScan();
            setScanning(false);
            AppApplication.getAppInstance().queueBleConnect(bleDevice, new IBleConnectListener() {
                @Override
                public void onStartConnect() {
                    // The progress dialog is not shown while the activity is finishing, since
                    // showing a dialog on a closing window can fail.
                    if (!isFinishing()) {
                        progressDialog.setMessage("正在连接...");
                        progressDialog.show();
                    }
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    // Logs the display name, the MAC and the exception, using "" or "null" when
                    // the device or the exception is absent.
                    Log.w(TAG, "device connect failed device=" + getDeviceDisplayName(bleDevice)
                        + ", mac=" + (bleDevice == null ? "" : bleDevice.getMac())
                        + ", exception=" + (exception == null ? "null" : exception.toString()));
                    setScanning(false);
                    dismissProgressDialog();
                    Toast.makeText(DeviceActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    setScanning(false);
                    dismissProgressDialog();
                    // Remembering the device puts it into getKnownDevices, so later calls to
                    // showConnectedDevices keep listing it.
                    BleDeviceManager.getInstance().rememberDevice(bleDevice);
                    deviceAdapter.addDevice(bleDevice);
                    deviceAdapter.notifyDataSetChanged();
                    Toast.makeText(DeviceActivity.this, getDeviceDisplayName(bleDevice) + "连接成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    dismissProgressDialog();
                    deviceAdapter.removeExisting(bleDevice);
                    deviceAdapter.notifyDataSetChanged();
                    // Only an unrequested disconnect is passed on to ObserverManager observers. A
                    // user-initiated one just shows its own toast.
                    if (isActiveDisConnected) {
                        Toast.makeText(DeviceActivity.this, getString(R.string.active_disconnected), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DeviceActivity.this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();
                        ObserverManager.getInstance().notifyObserver(bleDevice);
                    }
                }

                @Override
                public void onConnectionStateChange(BleDevice bleDevice, BluetoothGatt gatt, int status, int newState) {
                }
            });
        }
    }

    private void showConnectedDevices() {
        // Rows for connected devices are cleared and each known device is added again, so the list
        // follows BleDeviceManager rather than earlier adapter state.
        List<BleDevice> knownDevices = BleDeviceManager.getInstance().getKnownDevices();
        Log.i(TAG, "show connected devices count=" + knownDevices.size());
        deviceAdapter.removeConnectedDevices();
        for (BleDevice device : knownDevices) {
            deviceAdapter.addDevice(device);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void handleConnected(BleDevice bleDevice) {
        // Events may still arrive before the adapter exists or with no device, and in either case
        // they are ignored.
        if (bleDevice == null || deviceAdapter == null) {
            return;
        }
        Log.i(TAG, "device list connected mac=" + bleDevice.getMac());
        deviceAdapter.addDevice(bleDevice);
        deviceAdapter.notifyDataSetChanged();
    }

    private void handleDisconnected(BleDevice bleDevice) {
        if (bleDevice == null || deviceAdapter == null) {
            return;
        }
        Log.i(TAG, "device list disconnected mac=" + bleDevice.getMac());
        deviceAdapter.removeExisting(bleDevice);
        deviceAdapter.notifyDataSetChanged();
    }

    private void handleButtonNotification(BleDevice bleDevice) {
        if (bleDevice == null || deviceAdapter == null) {
            return;
        }
        // Button presses only highlight a row while this window has focus, for example not while
        // another activity or dialog covers it.
        if (!hasWindowFocus()) {
            return;
        }
        // activateDevice returns the row position for the MAC. A negative value means no matching
        // row, and then nothing scrolls.
        int position = deviceAdapter.activateDevice(bleDevice.getMac());
        if (position >= 0) {
            ListView listView = findViewById(R.id.list_device);
            listView.smoothScrollToPosition(position);
        }
    }

    private void handleScanFinished() {
        showConnectedDevices();
    }

    private void handleRefreshList() {
        showConnectedDevices();
    }

    private void setScanning(boolean scanning) {
        // The flag is stored before the view null check, so the state stays correct even when the
        // views are not yet bound.
        this.scanning = scanning;
        if (imgLoading == null || btnScan == null) {
            return;
        }
        if (scanning) {
            imgLoading.startAnimation(loadingAnimation);
            imgLoading.setVisibility(View.VISIBLE);
            // Switching the label to stop_scan is what makes the next tap on the button stop the
            // scan in onClick.
            btnScan.setText(getString(R.string.stop_scan));
        } else {
            imgLoading.clearAnimation();
            imgLoading.setVisibility(View.INVISIBLE);
            btnScan.setText(getString(R.string.start_scan));
        }
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is showing, so this can be called from every connect
        // outcome and from onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onGpsDialogCancel(DialogInterface dialog, int which) {
        // Declining location settings closes the screen, because scanning cannot proceed on these
        // Android versions.
        finish();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scans again only if location is now on. The call goes straight to startScan and skips the
        // permission and Bluetooth checks.
        if (requestCode == REQUEST_LOCATION_SETTINGS && isGpsEnabled()) {
            startScan();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean hasReqired = BleDeviceManager.getInstance().hasBlePermissions(this);
        if (hasReqired) {
            checkPermissionsAndScan();
        } else {
            Toast.makeText(this, "缺少附近设备权限，无法扫描打点器", Toast.LENGTH_LONG).show();
        }
    }

    private void readRssi(BleDevice bleDevice) {
        // The RSSI result is only logged, not stored or shown.
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {
            @Override
            public void onRssiSuccess(int rssi) {
                Log.i(TAG, "onRssiSuccess: " + rssi);
            }

            @Override
            public void onRssiFailure(BleException exception) {
                Log.i(TAG, "onRssiFailure" + exception.toString());
            }
        });
    }

    private String getDeviceDisplayName(BleDevice device) {
        // Names are resolved in this order: the name saved under "ble_name_" plus the MAC, then
        // the advertised name, then the fixed fallback "设备". For example, a device whose MAC has
        // the saved name "Left" shows "Left" even if it advertises another name.
        if (device == null) {
            return "";
        }
        String remembered = (String)SPUtils.get(this, "ble_name_" + device.getMac(), "");
        if (!TextUtils.isEmpty(remembered)) {
            return remembered;
        }
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            return "设备";
        }
        return deviceName;
    }

    private void setMtu(BleDevice bleDevice, int mtu) {
        // Requests the given MTU for the device and only logs the negotiated value or the failure.
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onMtuChanged(final int mtu) {
                Log.i(TAG, "onMtuChanged: " + mtu);
            }

            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.i(TAG, "onsetMTUFailure" + exception.toString());
            }
        });
    }
}
