package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;

import java.util.List;

/**
 * Settings of one BLE marker button, opened with its MAC in the "mac" extra: shows its name,
 * address and state, disconnects it (blocking auto reconnect), reconnects it, or forgets it.
 */
public class BleSettingActivity extends AppCompatActivity {
    public static final String EXTRA_MAC = "mac";

    private String mac;
    private TextView tvName;
    private TextView tvMac;
    private TextView tvState;
    private Button btnConnect;

    /**
     * Manager callbacks come from BLE threads, so the views are refreshed on the UI thread.
     */
    private final BleDeviceManager.BleStateListener stateListener = new BleDeviceManager.BleStateListener() {
        @Override
        public void onRefreshBleList() {
            runOnUiThread(BleSettingActivity.this::refresh);
        }

        @Override
        public void onDeviceConnected(BleDevice bleDevice) {
            runOnUiThread(BleSettingActivity.this::refresh);
        }

        @Override
        public void onDeviceDisconnected(BleDevice bleDevice) {
            runOnUiThread(BleSettingActivity.this::refresh);
        }

        @Override
        public void onScanFinished(List<BleDevice> results) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_setting);
        mac = getIntent().getStringExtra(EXTRA_MAC);
        if (TextUtils.isEmpty(mac)) {
            finish();
            return;
        }
        tvName = findViewById(R.id.tv_ble_setting_name);
        tvMac = findViewById(R.id.tv_ble_setting_mac);
        tvState = findViewById(R.id.tv_ble_setting_state);
        btnConnect = findViewById(R.id.btn_ble_setting_connect);
        findViewById(R.id.iv_ble_setting_back).setOnClickListener(v -> finish());
        btnConnect.setOnClickListener(v -> toggleConnection());
        findViewById(R.id.btn_ble_setting_forget).setOnClickListener(v -> forget());
        BleDeviceManager.getInstance().addListener(stateListener);
        refresh();
    }

    @Override
    protected void onDestroy() {
        BleDeviceManager.getInstance().removeListener(stateListener);
        super.onDestroy();
    }

    private void refresh() {
        BleDevice device = BleDeviceManager.getInstance().findDeviceByMac(mac);
        boolean connected = BleManager.getInstance().isConnected(mac);
        String name = device == null ? null : device.getName();
        tvName.setText(TextUtils.isEmpty(name) ? "打点器" : name);
        tvMac.setText(mac);
        tvState.setText(connected ? "已连接" : "未连接");
        btnConnect.setText(connected ? "断开连接" : "重新连接");
        btnConnect.setEnabled(connected || device != null
                || BleKnownDeviceStore.getKnownDeviceMacs(this).contains(mac));
    }

    /**
     * A connected button is blocked and disconnected; a known, disconnected one is unblocked and
     * connected again.
     */
    private void toggleConnection() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        BleDevice device = manager.findDeviceByMac(mac);
        if (BleManager.getInstance().isConnected(mac)) {
            manager.blockDevice(this, device);
        } else {
            // A disconnected button is no longer in the manager's cache: it is reconnected by its
            // saved MAC.
            manager.unblockDevice(this, mac);
            if (device != null) {
                manager.connectDevice(this, device);
            } else {
                manager.reconnectKnownDevices(this, "setting");
            }
        }
        refresh();
    }

    private void forget() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        BleDevice device = manager.findDeviceByMac(mac);
        if (device == null && BleManager.getInstance().getBluetoothAdapter() != null) {
            // A disconnected button is no longer in the manager's cache: it is forgotten by its
            // saved MAC.
            device = new BleDevice(BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac));
        }
        if (device != null) {
            manager.blockDevice(this, device);
            manager.forgetDevice(device);
        }
        finish();
    }
}
