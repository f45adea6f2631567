/*
 * Connects BLE button events and the device list to the recording screen, reaching all UI, speech
 * and camera state through the Host interface. postSingleDevice and postDevicePair validate their
 * input and post the work to the handler. handleSingleClick then routes by camera state: while
 * recording it goes to the host's record callback, during a camera rebind it is ignored, and
 * otherwise it goes to the preview handler. handleDevicePair asks BleMarkerCombinationPolicy for a
 * combined command and falls back to two single-click posts. refreshList and removeDevice keep the
 * adapter in step with BleDeviceManager's known devices and log snapshots under TAG, while
 * readBatteryLevel and readRssi speak their results.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleButtonDiagnosticLogger;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.tencent.mm.opensdk.utils.Log;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class BleDeviceController {

    public static final String TAG = "BlePanelTrace";

    /**
     * Every getter may return null, so each caller in this class checks before use and skips the
     * work when the value is missing.
     */
    public interface Host {
        @Nullable
        Context getContext();

        @Nullable
        Activity getActivity();

        @Nullable
        CameraXManager getCameraXManager();

        @Nullable
        LinearAdapter getBleAdapter();

        @Nullable
        RecyclerView getBleRecyclerView();

        void speak(@NonNull String text);

        void setRightContainerVisible(boolean visible);

        void updateBleConnectedUi(boolean recordLayout);

        void openBleSetting(@NonNull String mac);

        void onRecordBleClick(@NonNull String mac, int count, long time);

        void onRecordBleCommand(@NonNull String mac, @NonNull BleMarkerCommand command, long eventTime);
    }

    public final Host host;
    /**
     * All click handling is posted here, so clicks are processed on the handler's thread in the
     * order they were posted.
     */
    public final Handler handler;

    public BleDeviceController(@NonNull Handler handler, @NonNull Host host) {
        this.handler = handler;
        this.host = host;
    }

    public void release() {
        // 无需释放资源
    }

    /**
     * Builds a log summary from adapter.list's values, printing each device's mac, counters and
     * whether it holds a BleDevice; null entries appear as "null".
     */
    public static String describeAdapter(@Nullable LinearAdapter adapter) {
        if (adapter == null || adapter.list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("count=").append(adapter.list.size()).append("[");
        boolean first = true;
        for (MyBleDevice device : adapter.list.values()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            if (device == null) {
                sb.append("null");
                continue;
            }
            sb.append(device.getMac())
                    .append("/count=").append(device.count)
                    .append("/ok=").append(device.okCount)
                    .append("/total=").append(device.totalCount)
                    .append("/hasBle=").append(device.bleDevice != null);
        }
        sb.append("]");
        return sb.toString();
    }

    public static String describeDevice(@Nullable BleDevice device) {
        if (device == null) {
            return "null";
        }
        return "{mac=" + device.getMac() + ", rssi=" + device.getRssi() + "}";
    }

    /**
     * Log summary listing only the macs, e.g. "count=2[AA, null]" when the second element is null.
     */
    public static String describeDeviceList(@Nullable List<BleDevice> devices) {
        if (devices == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("count=").append(devices.size()).append("[");
        boolean first = true;
        for (BleDevice device : devices) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            if (device == null) {
                sb.append("null");
            } else {
                sb.append(device.getMac());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    // 以一位小数播报数值
    public final void speakValue(String label, double value) {
        host.speak(String.format(Locale.US, "%.1f", Double.valueOf(value)));
    }

    /**
     * 读取电池电量（通过指定服务和特征）
     * @param bleDevice 已连接的 BLE 设备
     */
    public final void readBatteryLevel(final com.clj.fastble.data.BleDevice bleDevice) {
        // 蓝牙设备用的服务UUID
        UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
        // 电量特征也使用这个UUID
        UUID characteristicUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

        // 向这个特征发送读取请求
        BleManager.getInstance().read(bleDevice,
                serviceUuid.toString(),
                characteristicUuid.toString(),
                new BleReadCallback() {
                    // The first byte is read as unsigned through & 0xFF, so a raw byte of -56
                    // reports 200; only the number is spoken.
                    @Override
                    public void onReadSuccess(byte[] data) {
                        // 读取成功，回來的 data 就是电量，类型是字节数组（byte[]）
                        // 因为这个特征就1个字節，所以取0位
                        int batteryLevel = data[0] & 0xFF;
                        Log.d("BatteryLevel", "Battery Level: " + batteryLevel + "%");

                        host.speak(String.valueOf(batteryLevel));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        // 读取失败
                        Log.e("BatteryLevel", "Read Battery Level Failed: " + exception.toString());

                        host.speak("电量获取失败");
                    }
                });
    }
    /**
     * Drops a null device, an empty mac or a count of zero or less, for example a count of 0.
     * Otherwise handleSingleClick runs later on the handler rather than inline.
     */
    public void postSingleDevice(@Nullable BleDevice device, int count, long time) {
        if (device == null || TextUtils.isEmpty(device.getMac()) || count <= 0) {
            return;
        }
        handler.post(() -> handleSingleClick(device, count, time));
    }

    /**
     * Counts are not checked here; resolveCommand and the single-click fallback filter them later.
     */
    public void postDevicePair(@Nullable BleDevice deviceA, int countA, long timeA,
                               @Nullable BleDevice deviceB, int countB, long timeB) {
        if (deviceA == null || deviceB == null
                || TextUtils.isEmpty(deviceA.getMac()) || TextUtils.isEmpty(deviceB.getMac())) {
            return;
        }
        handler.post(() -> handleDevicePair(countA, countB, timeA, timeB, deviceA, deviceB));
    }

    /**
     * Based on BleDeviceManager's known-device count, not on the adapter's contents.
     */
    public boolean hasConnectedDevices() {
        return BleDeviceManager.getInstance().getKnownDeviceCount() > 0;
    }

    /**
     * The count is clamped to 1..4 (7 becomes 4). The outcome is one of three: record dispatch,
     * ignore during a camera rebind, or preview dispatch. A null camera manager counts as not
     * recording and not rebinding, so the click goes to preview.
     */
    public final void handleSingleClick(BleDevice device, int count, long time) {
        String mac = device.getMac();
        int boundedCount = Math.max(1, Math.min(count, 4));
        CameraXManager cameraXManager = host.getCameraXManager();
        boolean recording = cameraXManager != null && cameraXManager.isRecordingActive();
        boolean ignoredStartOrStop = !recording && cameraXManager != null && cameraXManager.isRebindInProgress();
        String outcome = recording
                ? "record_dispatch"
                : (ignoredStartOrStop ? "ignore_start_or_stop" : "preview_dispatch");
        if (cameraXManager != null) {
            cameraXManager.logMarkerRoute("ble_single", outcome, boundedCount, time);
        }
        BleButtonDiagnosticLogger.logEventDetail(host.getContext(), "record_controller", mac, boundedCount, outcome);
        if (recording) {
            // A non-positive event time is replaced by the current time before reaching the host.
            long clickTime = time <= 0 ? System.currentTimeMillis() : time;
            host.onRecordBleClick(mac, boundedCount, clickTime);
        } else if (!ignoredStartOrStop) {
            handlePreviewClick(mac, boundedCount);
        }
    }

    /**
     * A combined command is sent only while recording and only when the policy returns one. For
     * example, counts (1,1) during recording become a single MARKER_ONLY event, while counts (1,3)
     * fall back to two single clicks.
     */
    public final void handleDevicePair(int countA, int countB, long timeA, long timeB, BleDevice deviceA, BleDevice deviceB) {
        BleMarkerCommand combinationCommand = BleMarkerCombinationPolicy.resolveCommand(countA, countB);
        CameraXManager cameraXManager = host.getCameraXManager();
        boolean recording = cameraXManager != null && cameraXManager.isRecordingActive();
        if (cameraXManager != null) {
            cameraXManager.logMarkerRoute(
                    "ble_combination",
                    recording ? "record_dispatch" : "non_record_dispatch",
                    countA + countB,
                    Math.max(timeA, timeB)
            );
        }
        // Each device is re-posted separately, so each one gets postSingleDevice's validation and
        // the camera-state routing of handleSingleClick; a zero count is dropped there.
        if (!recording || combinationCommand == null) {
            postSingleDevice(deviceA, countA, timeA);
            postSingleDevice(deviceB, countB, timeB);
            return;
        }
        // The combined event takes the later of the two press times.
        long eventTime = Math.max(timeA, timeB);
        String outcome = combinationCommand == BleMarkerCommand.MARKER_ONLY
                ? "two_device_marker_only"
                : "two_device_undo";
        // The command is logged and dispatched under deviceA's mac only, with count 0 in the
        // diagnostic entry.
        BleButtonDiagnosticLogger.logEventDetail(host.getContext(), "record_controller", deviceA.getMac(), 0, outcome);
        host.onRecordBleCommand(deviceA.getMac(), combinationCommand, eventTime);
    }

    public void notifyDevice(@Nullable BleDevice device) {
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            android.util.Log.i(TAG, "controller notifyDevice skipped device=" + describeDevice(device));
            return;
        }
        BleDeviceManager.getInstance().notifyButtonForDevice(device);
    }

    /**
     * A press of two or more, or a single press with no name saved under "ble_name_" plus the mac,
     * opens that device's settings. A named device is greeted by voice and by toast instead. A
     * null context does nothing.
     */
    public final void handlePreviewClick(@NonNull String mac, int count) {
        Context context = host.getContext();
        if (context == null) {
            return;
        }
        if (count >= 2) {
            host.openBleSetting(mac);
            return;
        }
        String savedName = (String) SPUtils.get(context, "ble_name_" + mac, "");
        if (TextUtils.isEmpty(savedName)) {
            host.openBleSetting(mac);
            return;
        }
        String speechText = savedName + "你好";
        host.speak(speechText);
        ToastCompat.INSTANCE.show(speechText);
    }

    public final void readRssi(BleDevice bleDevice) {
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {
            @Override
            public void onRssiSuccess(int rssi) {
                String mac = bleDevice.getMac();
                Log.d("RSSI", "Device: " + mac + " RSSI: " + rssi);

                host.speak(String.valueOf(rssi));
                // 用RSSI估算设备距离手机的距离（米）：10^((|RSSI| - 59) / 20)
                double distanceInMeters = Math.pow(10.0, (Math.abs(rssi) - 59) / 20.0);
                Log.d("RSSI", "Estimated Distance to " + mac + ": " + distanceInMeters + " meters");
            }

            @Override
            public void onRssiFailure(BleException exception) {
                Log.e("RSSI", "Read RSSI Failed: " + exception.toString());
            }
        });
    }

    /**
     * A null adapter returns without any host UI update. Otherwise the host's connected UI is
     * always refreshed with recordLayout true at the end.
     */
    public void refreshList() {
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter == null) {
            android.util.Log.i(TAG, "controller refreshList skipped null_adapter, cache="
                    + BleDeviceManager.getInstance().describeKnownDevices());
            return;
        }
        List<BleDevice> connectedDevices = BleDeviceManager.getInstance().getKnownDevices();
        boolean hasConnectedDevices = connectedDevices != null && !connectedDevices.isEmpty();
        android.util.Log.i(TAG, "controller refreshList start hasConnected=" + hasConnectedDevices
                + ", snapshot=" + describeDeviceList(connectedDevices)
                + ", adapterBefore=" + describeAdapter(adapter));
        if (hasConnectedDevices) {
            host.setRightContainerVisible(false);
            // The adapter is emptied before each known device is re-notified through
            // BleDeviceManager.
            adapter.clearDevices();
            for (BleDevice device : connectedDevices) {
                notifyDevice(device);
            }
        } else {
            // With no known devices, the right container is shown only while the adapter is empty,
            // and the device list view is hidden in either case.
            boolean hasDevices = adapter.list != null && !adapter.list.isEmpty();
            host.setRightContainerVisible(!hasDevices);
            RecyclerView recyclerView = host.getBleRecyclerView();
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            android.util.Log.i(TAG, "controller refreshList no_connected"
                    + ", hasRemoteDevices=" + hasDevices
                    + ", recyclerHidden=" + (recyclerView != null)
                    + ", adapter=" + describeAdapter(adapter));
        }
        android.util.Log.i(TAG, "controller refreshList before_host_update adapter=" + describeAdapter(adapter)
                + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        host.updateBleConnectedUi(true);
    }

    /**
     * The adapter entry is removed only when both the adapter and the mac are present, but the
     * host UI is refreshed with recordLayout false either way.
     */
    public void removeDevice(@Nullable String mac) {
        LinearAdapter adapter = host.getBleAdapter();
        android.util.Log.i(TAG, "controller removeDevice mac=" + mac
                + ", adapterBefore=" + describeAdapter(adapter)
                + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        if (adapter != null && !TextUtils.isEmpty(mac)) {
            adapter.removeDevice(mac);
        }
        android.util.Log.i(TAG, "controller removeDevice after adapter=" + describeAdapter(adapter)
                + ", cache=" + BleDeviceManager.getInstance().describeKnownDevices());
        host.updateBleConnectedUi(false);
    }
}
