// Stand-in for FastBle's BleManager (not served): a BLE device stand-in. Scans find the devices handed to
// simulateAdvertising, connects open a GATT to them, and notify subscribers get the data handed to simulateNotification.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application mContext;
    private Handler mHandler;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private final Map<String, BleDevice> mAdvertising = new LinkedHashMap<>();
    private final Map<String, BleDevice> mConnectedDevices = new LinkedHashMap<>();
    private final Map<String, BluetoothGatt> mGatts = new LinkedHashMap<>();
    private final Map<String, BleGattCallback> mGattCallbacks = new LinkedHashMap<>();
    private final Map<String, BleNotifyCallback> mNotifyCallbacks = new LinkedHashMap<>();
    private Runnable mScanFinish;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mContext = application;
    }

    /**
     * This method and the three setters below ignore their arguments in this stub, unlike FastBle,
     * which keeps them for logging, reconnects and timeouts.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setConnectOverTime(long timeMillis) {
        return this;
    }

    public BleManager setOperateTimeout(int timeMillis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private synchronized void post(Runnable runnable, long delayMillis) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(runnable, delayMillis);
    }

    /** Stand-in input: a device now in range, found by the next scans. */
    public synchronized void simulateAdvertising(BleDevice device) {
        mAdvertising.put(device.getMac(), device);
    }

    /** Stand-in input: the device with this MAC sends data on its notified characteristic. */
    public void simulateNotification(String mac, byte[] data) {
        BleNotifyCallback callback;
        synchronized (this) {
            callback = mNotifyCallbacks.get(mac);
        }
        if (callback != null) {
            post(() -> callback.onCharacteristicChanged(data), 0);
        }
    }

    public synchronized void scan(BleScanCallback callback) {
        if (mScanFinish != null) {
            post(() -> callback.onScanStarted(false), 0);
            return;
        }
        List<BleDevice> found = new ArrayList<>(mAdvertising.values());
        post(() -> {
            callback.onScanStarted(true);
            for (BleDevice device : found) {
                callback.onLeScan(device);
                callback.onScanning(device);
            }
        }, 0);
        mScanFinish = () -> {
            synchronized (BleManager.this) {
                mScanFinish = null;
            }
            callback.onScanFinished(found);
        };
        post(mScanFinish, mScanRule.getScanTimeOut());
    }

    public void cancelScan() {
        Runnable finish;
        synchronized (this) {
            finish = mScanFinish;
            if (finish == null) return;
            mHandler.removeCallbacks(finish);
        }
        post(finish, 0);
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BleDevice device;
        synchronized (this) {
            device = mAdvertising.get(mac);
        }
        if (device == null) {
            device = new BleDevice(getBluetoothAdapter().getRemoteDevice(mac), 0, null);
        }
        return connect(device, callback);
    }

    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        post(callback::onStartConnect, 0);
        synchronized (this) {
            // A device that is not advertised fails at once in this stub, unlike FastBle, which
            // attempts the GATT connection and fails only on error or timeout.
            if (!mAdvertising.containsKey(device.getMac())) {
                post(() -> callback.onConnectFail(device, new OtherException("device out of range")), 0);
                return null;
            }
        }
        BluetoothGatt gatt = device.getDevice().connectGatt(mContext, false, callback);
        if (gatt == null) {
            post(() -> callback.onConnectFail(device, new OtherException("gatt connect failed")), 0);
            return null;
        }
        gatt.discoverServices();
        synchronized (this) {
            mConnectedDevices.put(device.getMac(), device);
            mGatts.put(device.getMac(), gatt);
            mGattCallbacks.put(device.getMac(), callback);
        }
        // Success is reported without waiting for service discovery, unlike FastBle, which calls
        // onConnectSuccess only after the services are discovered.
        post(() -> callback.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS), 0);
        return gatt;
    }

    public synchronized boolean isConnected(BleDevice device) {
        return device != null && isConnected(device.getMac());
    }

    public synchronized boolean isConnected(String mac) {
        return mConnectedDevices.containsKey(mac);
    }

    public void disconnect(BleDevice device) {
        BluetoothGatt gatt;
        BleGattCallback callback;
        synchronized (this) {
            if (device == null || mConnectedDevices.remove(device.getMac()) == null) return;
            gatt = mGatts.remove(device.getMac());
            callback = mGattCallbacks.remove(device.getMac());
            mNotifyCallbacks.remove(device.getMac());
        }
        gatt.disconnect();
        gatt.close();
        post(() -> callback.onDisConnected(true, device, gatt, BluetoothGatt.GATT_SUCCESS), 0);
    }

    public void disconnectAllDevice() {
        List<BleDevice> devices;
        synchronized (this) {
            devices = new ArrayList<>(mConnectedDevices.values());
        }
        for (BleDevice device : devices) {
            disconnect(device);
        }
    }

    public void destroy() {
        disconnectAllDevice();
        cancelScan();
    }

    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        synchronized (this) {
            if (!isConnected(device)) {
                post(() -> callback.onNotifyFailure(new OtherException("device not connected")), 0);
                return;
            }
            // Only the callback is kept, one per device, so a later notify replaces it, and
            // nothing is enabled on the characteristic, unlike FastBle, which enables notification
            // and keys callbacks by characteristic.
            mNotifyCallbacks.put(device.getMac(), callback);
        }
        post(callback::onNotifySuccess, 0);
    }

    public void read(BleDevice device, String serviceUuid, String characteristicUuid, BleReadCallback callback) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = device == null ? null : mGatts.get(device.getMac());
        }
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        // The characteristic's cached value is returned without a GATT read, unlike FastBle, which
        // reads it from the device.
        if (characteristic == null || characteristic.getValue() == null) {
            post(() -> callback.onReadFailure(new OtherException("characteristic not readable")), 0);
        } else {
            byte[] value = characteristic.getValue();
            post(() -> callback.onReadSuccess(value), 0);
        }
    }

    public void readRssi(BleDevice device, BleRssiCallback callback) {
        if (isConnected(device)) {
            // The RSSI from scan time is returned, unlike FastBle, which reads it from the
            // connected device.
            post(() -> callback.onRssiSuccess(device.getRssi()), 0);
        } else {
            post(() -> callback.onRssiFailure(new OtherException("device not connected")), 0);
        }
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        if (isConnected(device)) {
            // The requested MTU is echoed back, unlike FastBle, which reports the MTU the device
            // agrees to.
            post(() -> callback.onMtuChanged(mtu), 0);
        } else {
            post(() -> callback.onSetMTUFailure(new OtherException("device not connected")), 0);
        }
    }
}
