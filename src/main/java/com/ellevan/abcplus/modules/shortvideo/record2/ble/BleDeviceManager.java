/*
 * Keeps marker Bluetooth LE buttons connected and turns their button notifications into click
 * events for registered listeners. A timer runs scan rounds. Each round tries a primary scan, then
 * a fallback scan, then direct reconnects by stored MAC, and connects marker devices it finds. A
 * GATT callback per connection adds the device to the remembered cache, subscribes to its button
 * characteristic and starts recovery scans after unexpected disconnects. Notifications are posted
 * to the main-looper handler, grouped into click counts per MAC, and may be paired across two
 * devices before dispatch. Shared sets and maps are guarded by the manager's monitor, and
 * scanGeneration makes callbacks from cancelled rounds drop out.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.BleMarkerDeviceSyncResponse;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.ellevan.abcplus.modules.shortvideo.record2.SystemTTS;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide manager reached through getInstance. Scan, cache and recovery state is changed
 * under synchronized(this), while click grouping runs on the main-looper handler.
 */
public class BleDeviceManager {

    public static final String TAG_MANAGER = "BleDeviceManager";
    public static final String TAG_TRACE = "BlePanelTrace";

    /**
     * Has three roles: how long to wait after the latest accepted press before dispatching, the
     * gap after which a press starts a new group, and the largest difference between two devices'
     * group starts that still pairs them.
     */
    public static final long CLICK_WINDOW_MS = 850L;
    public static final long CLICK_DEBOUNCE_MS = 850L;
    /**
     * Added by forgetDevice. While it runs, shouldSkipAutoConnect keeps scan results from
     * reconnecting that MAC.
     */
    public static final long AUTO_RECONNECT_COOLDOWN_MS = 30_000L;
    /**
     * Normal spacing between scan rounds. finishScan measures it from the round's start, so a long
     * round shortens the wait.
     */
    public static final long SCAN_RESTART_DELAY_MS = 60_000L;
    /**
     * After an unexpected disconnect, up to MAX_RECOVERY_ROUNDS rounds run at this spacing instead
     * of SCAN_RESTART_DELAY_MS.
     */
    public static final long RECOVERY_INTERVAL_MS = 10_000L;
    public static final int MAX_RECOVERY_ROUNDS = 10;

    /**
     * Set to null by release, which lets getInstance build a new manager. resumeScanAfterRecovery
     * compares against it.
     */
    public static BleDeviceManager instance;

    /**
     * True while the automatic scan loop should keep scheduling rounds. scheduleAutoScan does
     * nothing when it is false.
     */
    public volatile boolean scanning = false;
    /**
     * True only while a BleManager scan is actually running. setScanState mirrors changes to
     * listeners.
     */
    public volatile boolean scanActive = false;
    /**
     * While set, automatic start requests are not run. They only save resumeContext for
     * exitManualScanMode.
     */
    public volatile boolean manualScanMode = false;

    public Timer scanTimer;
    /**
     * Incremented on every schedule, stop and manual-mode entry. Timer tasks and scan callbacks
     * carry the value they started with and stop if it no longer matches.
     */
    public long scanGeneration;

    // 已连接且可复用的设备缓存（单一真源）
    public final LinkedHashMap<String, BleDevice> rememberedDevices = new LinkedHashMap<>();

    /**
     * Lazily filled by getBluetoothAdapter. It is volatile so other threads see the cached
     * adapter.
     */
    public volatile BluetoothAdapter bluetoothAdapter;
    /**
     * Context used by scheduled rounds. Null means scheduleAutoScan does nothing.
     */
    public Context scanContext;

    /**
     * Recovery rounds still to run. runAutoScanRound decrements it, and stopAutoScanNow and a
     * completed recovery reset it to 0.
     */
    public int recoveryRoundsLeft;

    /**
     * Pending click group per MAC, read and written by the handler-driven press and dispatch code.
     */
    public final LinkedHashMap<String, ClickGroup> clickGroups = new LinkedHashMap<>();
    public static final int MSG_DISPATCH_BUTTON = 1;

    /**
     * Uptime deadline per MAC before auto-connect is allowed again. Expired entries are pruned
     * when read.
     */
    public final LinkedHashMap<String, Long> cooldownUntil = new LinkedHashMap<>();
    /**
     * Owner tags that want scanning. The loop is stopped when the last tag is released.
     */
    public final Set<String> retainedBy = new LinkedHashSet<>();
    /**
     * MACs that dropped without a manual disconnect. rememberDevice removes a MAC when it
     * reconnects and ends recovery once the set is empty.
     */
    public final Set<String> recoveryTargets = new LinkedHashSet<>();
    /**
     * MACs with a connect in flight. connectDevice and reconnectKnownDevices add to it atomically,
     * so a second request for the same MAC is ignored. Every GATT callback outcome removes the MAC
     * again.
     */
    public final Set<String> connectingDevices = new LinkedHashSet<>();
    /**
     * MACs already subscribed for button notifications. handleDeviceDisconnected removes a MAC so
     * a reconnect subscribes again.
     */
    public final Set<String> notifiedDevices = new LinkedHashSet<>();

    /**
     * Saved when an automatic start is requested in manual mode, so exitManualScanMode knows
     * whether to resume.
     */
    public Context resumeContext;

    /**
     * Main-looper handler that fires click dispatches. A pending dispatch is identified by what ==
     * MSG_DISPATCH_BUTTON and obj == MAC.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages for a MAC whose group was already removed, for example by pairing, fall
            // through as no-ops here.
            if (msg.what != MSG_DISPATCH_BUTTON) {
                return;
            }

            Object payload = msg.obj;
            if (!(payload instanceof String)) {
                return;
            }

            String mac = (String) payload;
            ClickGroup group = clickGroups.get(mac);
            if (group == null) {
                return;
            }

            // If BleButtonClickTiming still reports window time left since the last press, the
            // dispatch is posted again for that remainder instead of firing.
            long now = SystemClock.uptimeMillis();
            long remaining = BleButtonClickTiming.remainingClickWindow(now, group.lastClickMs);
            if (remaining > 0L) {
                postDispatchMessage(mac, group.clickCount, remaining);
                return;
            }

            // When exactly one other device started a group near this one, both are held until
            // CLICK_WINDOW_MS has passed since the later of their last presses. Example: last
            // presses at 1000 and 1400, now 1900, remaining 850 - 500 = 350 ms, so the dispatch is
            // posted again.
            Map.Entry<String, ClickGroup> pairEntry = findPairedGroupEntry(mac, group);
            if (pairEntry != null) {
                ClickGroup pairGroup = pairEntry.getValue();
                long pairReference = Math.max(group.lastClickMs, pairGroup.lastClickMs);
                long remainingCombination = CLICK_WINDOW_MS - (SystemClock.uptimeMillis() - pairReference);
                if (remainingCombination > 0L) {
                    postDispatchMessage(mac, group.clickCount, remainingCombination);
                } else {
                    String pairMac = pairEntry.getKey();
                    // The partner's own pending dispatch is cancelled and both groups are removed,
                    // so the combination is delivered once rather than as two single clicks.
                    handler.removeMessages(MSG_DISPATCH_BUTTON, pairMac);
                    clickGroups.remove(mac);
                    clickGroups.remove(pairMac);
                    dispatchCombination(mac, group, pairMac, pairGroup);
                }
                return;
            }

            // Uses the wall-clock time of the latest press, falling back to the current time if
            // none was stored.
            long dispatchEventTimeMs = group.eventTimeMs > 0L ? group.eventTimeMs : System.currentTimeMillis();
            dispatchButton(mac, group.clickCount, dispatchEventTimeMs);
            clickGroups.remove(mac);
        }
    };

    /**
     * Only the last four methods must be implemented. The others default to no-ops or to
     * forwarding.
     */
    public interface BleStateListener {

        default void onScanStateChanged(boolean active) {

        }

        default void onDeviceButtonClicked(BleDevice bleDevice, int clickTimes) {

        }

        /**
         * Forwards to the two-argument form, so listeners that override only that form still
         * receive clicks.
         */
        default void onDeviceButtonClicked(BleDevice bleDevice, int clickTimes, long eventTimeMs) {
            onDeviceButtonClicked(bleDevice, clickTimes);
        }

        default void onDeviceButtonNotification(BleDevice bleDevice, long eventTimeMs) {

        }

        /**
         * By default a two-device combination is delivered as two ordinary click callbacks, first
         * device first.
         */
        default void onTwoDeviceButtonClicked(BleDevice firstDevice, int firstClickTimes, long firstEventTimeMs,
                                              BleDevice secondDevice, int secondClickTimes, long secondEventTimeMs) {
            onDeviceButtonClicked(firstDevice, firstClickTimes, firstEventTimeMs);
            onDeviceButtonClicked(secondDevice, secondClickTimes, secondEventTimeMs);
        }

        void onRefreshBleList();

        void onDeviceConnected(BleDevice bleDevice);

        void onDeviceDisconnected(BleDevice bleDevice);

        void onScanFinished(List<BleDevice> results);

    }

    public static final String[] DEVICE_NAMES = {
            "一号", "二号", "三号", "四号", "五号",
            "六号", "七号", "八号", "九号", "十号"
    };

    /**
     * Clamps the index to at least 1. Indexes 1 to 10 pick DEVICE_NAMES[index-1], so 0 and
     * negatives give the first entry. Example: 11 is past the array and returns the fallback
     * label.
     */
    public static String getDeviceNameByIndex(int index) {
        int safeIndex = Math.max(1, index);
        if (safeIndex <= DEVICE_NAMES.length) {
            return DEVICE_NAMES[safeIndex - 1];
        }
        return "打点器";
    }

    /**
     * Logs the request and hands the text to SystemTTS.
     */
    public static void speak(String source, String text, Context context) {
        Log.i(TAG_TRACE, source + "_speech request text=" + text);
        SystemTTS.getInstance(context).speak(text);
    }

    public static String describeDevice(BleDevice bleDevice) {
        if (bleDevice == null) {
            return "null";
        }
        return "{mac=" + bleDevice.getMac() + ", rssi=" + bleDevice.getRssi() + "}";
    }

    public static String describeDevices(Collection<BleDevice> devices) {
        if (devices == null) {
            return "null";
        }
        // Works on an array snapshot. Non-BleDevice or null elements print as "null", and the
        // output looks like count=2[mac1, mac2].
        Object[] array = devices.toArray();
        StringBuilder builder = new StringBuilder();
        builder.append("count=").append(array.length).append("[");
        boolean first = true;
        for (Object item : array) {
            BleDevice bleDevice = item instanceof BleDevice ? (BleDevice) item : null;
            if (!first) {
                builder.append(", ");
            }
            if (bleDevice == null) {
                builder.append("null");
            } else {
                builder.append(bleDevice.getMac());
            }
            first = false;
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Lazy synchronized singleton. After release sets instance to null, the next call creates a
     * fresh manager with empty state.
     */
    public static synchronized BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    /**
     * Caches the first non-null adapter from BleManager. A null result is not cached, so the next
     * call asks again.
     */
    public final BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter adapter = bluetoothAdapter;
        if (adapter != null) {
            return adapter;
        }

        adapter = BleManager.getInstance().getBluetoothAdapter();
        bluetoothAdapter = adapter;
        return adapter;
    }

    /**
     * Reports a marker to the server. It needs a context, local MAC and hardware id, and it
     * returns silently without a login token or app component.
     */
    public final void syncMarkerDevice(Context context,
                                       String localMac,
                                       String hardwareId,
                                       String deviceName,
                                       String triggerSource) {
        if (context == null || TextUtils.isEmpty(localMac) || TextUtils.isEmpty(hardwareId)) {
            return;
        }

        AuthBean authBean = AppApplication.currentAuth();
        if (authBean == null || TextUtils.isEmpty(authBean.getToken())
                || AppApplication.AppComponentHolder.getComponent() == null) {
            Log.i(TAG_MANAGER, "skip marker sync without login/component, hardwareId=" + hardwareId);
            return;
        }

        UserInfoClient userInfoClient = AppApplication.AppComponentHolder.getComponent()
                .serviceManager()
                .getUserInfoClient();
        // Normalises the id. Example: " aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF". The
        // device name is trimmed, and null becomes "".
        String normalizedHardwareId = hardwareId.trim().toUpperCase(Locale.US);
        Context appContext = context.getApplicationContext();
        String normalizedDeviceName = deviceName == null ? "" : deviceName.trim();

        // Runs the request on the io scheduler and handles the result on the main thread. A
        // success goes to onMarkerSyncResponse, and an error is only logged.
        userInfoClient.syncBleMarkerDevice(
                        normalizedHardwareId,
                        normalizedDeviceName,
                        triggerSource,
                        "android",
                        appContext.getPackageName(),
                        "1.8.5",
                        185,
                        Build.MANUFACTURER,
                        Build.BRAND,
                        Build.MODEL,
                        String.valueOf(Build.VERSION.SDK_INT),
                        Build.VERSION.RELEASE
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onMarkerSyncResponse(appContext, localMac, response),
                        throwable -> logMarkerSyncFailure(normalizedHardwareId, triggerSource, throwable)
                );
    }

    public final void onMarkerSyncResponse(Context context, String localMac, BleMarkerDeviceSyncResponse response) {
        applyMarkerSyncResponse(context, localMac, response);
    }

    /**
     * Adopts the server's device name as the local label. An empty name or one equal to the stored
     * "ble_name_<mac>" value changes nothing.
     */
    public final void applyMarkerSyncResponse(Context context,
                                              String localMac,
                                              BleMarkerDeviceSyncResponse response) {
        if (response == null || TextUtils.isEmpty(response.getDeviceName())) {
            return;
        }

        String serverName = response.getDeviceName().trim();
        String cachedName = (String) SPUtils.get(context, "ble_name_" + localMac, "");
        if (serverName.equals(cachedName)) {
            return;
        }

        SPUtils.put(context, "ble_name_" + localMac, serverName);

        // Re-announcing a remembered device as connected lets listeners redraw it with the new
        // name.
        BleDevice currentDevice = rememberedDevices.get(localMac);
        if (currentDevice != null) {
            notifyDeviceConnected(currentDevice);
        }

        Log.i(TAG_MANAGER, "marker name synced from server, localMac=" + localMac + ", name=" + serverName);
    }

    public static void logMarkerSyncFailure(String hardwareId, String triggerSource, Throwable throwable) {
        Log.w(TAG_MANAGER, "marker sync failed, hardwareId=" + hardwareId
                + ", event=" + triggerSource + ", error=" + throwable.getMessage());
    }

    /**
     * On API 31+ scan and connect permissions are required. Older versions need fine location
     * instead.
     */
    @NonNull
    public String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * Returns false as soon as any required permission is not granted.
     */
    public boolean hasBlePermissions(Context context) {
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestBlePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(), requestCode);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Does nothing when there is no adapter or it is already on. On API 31+ without connect
     * permission it returns without asking.
     */
    public void requestBluetoothEnable(Activity activity) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002);
        }
    }

    /**
     * Unlike startAutoScanIfEnabled, this does not resubscribe buttons. It also reschedules
     * immediately when the loop is idle between rounds, replacing that round's pending timer.
     */
    public final void startAutoScanNow(Context context) {
        synchronized (this) {
            if (manualScanMode) {
                resumeContext = context;
                Log.i(TAG_TRACE, "auto_scan immediate skipped manual_scan_mode");
                return;
            }

            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }

            scanContext = context;
            // scanning must be true before scheduleAutoScan, whose guard returns otherwise.
            if (!scanning) {
                scanning = true;
            }
            // 正在扫描时不重新排期
            if (scanActive) {
                return;
            }
            scheduleAutoScan(0L);
        }
    }

    /**
     * Resubscribes every remembered device using the characteristic cached on the application.
     * Devices without a cached characteristic, or already in notifiedDevices, are skipped inside
     * subscribeButtonNotify.
     */
    public final void notifyConnectedButtons(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof AppApplication)) {
            return;
        }
        AppApplication app = (AppApplication) appContext;
        List<BleDevice> devices = getKnownDevices();
        Log.i(TAG_TRACE, "notify_connected_buttons devices=" + describeDevices(devices)
                + ", characteristics=" + app.characteristicCache.size());
        if (devices == null || devices.isEmpty()) {
            return;
        }

        for (BleDevice device : devices) {
            if (device == null || TextUtils.isEmpty(device.getMac())) {
                continue;
            }
            subscribeButtonNotify(device, app.characteristicCache.get(device.getMac()));
        }
    }

    /**
     * Caches the device under its MAC, replacing any earlier object, and clears its cooldown and
     * connecting flag.
     */
    public synchronized void rememberDevice(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            Log.i(TAG_TRACE, "remember ignored device=" + describeDevice(bleDevice));
            return;
        }

        cooldownUntil.remove(bleDevice.getMac());
        connectingDevices.remove(bleDevice.getMac());
        rememberedDevices.put(bleDevice.getMac(), bleDevice);
        // When the last recovery target comes back during active recovery, recovery ends. The next
        // round is scheduled at the normal delay, which replaces the pending recovery timer.
        if (recoveryTargets.remove(bleDevice.getMac())) {
            if (recoveryTargets.isEmpty() && recoveryRoundsLeft > 0) {
                recoveryRoundsLeft = 0;
                Log.i(TAG_TRACE, "recovery_scan completed device=" + describeDevice(bleDevice));
                scheduleAutoScan(SCAN_RESTART_DELAY_MS);
            }
        }
        Log.i(TAG_TRACE, "remember " + describeDevice(bleDevice)
                + ", cache=" + describeDevices(rememberedDevices.values()));
    }

    /**
     * Drops the device from the cache and starts a cooldown, so the next scan that sees it does
     * not reconnect it right away.
     */
    public synchronized void forgetDevice(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            Log.i(TAG_TRACE, "forget ignored device=" + describeDevice(bleDevice));
            return;
        }

        rememberedDevices.remove(bleDevice.getMac());
        startReconnectCooldown(bleDevice);
        Log.i(TAG_TRACE, "forget " + describeDevice(bleDevice)
                + ", cache=" + describeDevices(rememberedDevices.values()));
    }

    public synchronized long getCooldownRemainingMs(BleDevice bleDevice) {
        return readCooldownRemainingMs(bleDevice);
    }

    /**
     * Unsynchronized body, called from synchronized methods. Example: deadline 50000, uptime 45000
     * returns 5000. At or past the deadline the entry is removed and 0 is returned.
     */
    public final long readCooldownRemainingMs(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return 0L;
        }
        Long until = cooldownUntil.get(bleDevice.getMac());
        if (until == null) {
            return 0L;
        }
        long remainingMs = until - SystemClock.uptimeMillis();
        if (remainingMs <= 0L) {
            cooldownUntil.remove(bleDevice.getMac());
            return 0L;
        }
        return remainingMs;
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while connections change.
     */
    public synchronized List<BleDevice> getKnownDevices() {
        return new ArrayList<>(rememberedDevices.values());
    }

    public synchronized String describeKnownDevices() {
        return describeDevices(rememberedDevices.values());
    }

    public synchronized int getKnownDeviceCount() {
        return rememberedDevices.size();
    }

    public synchronized boolean isKnownDevice(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        return rememberedDevices.containsKey(mac);
    }

    public boolean isScanActive() {
        return scanActive;
    }

    /**
     * Asks BleManager directly, independent of the remembered cache.
     */
    public boolean isConnected(String mac) {
        return !TextUtils.isEmpty(mac) && BleManager.getInstance().isConnected(mac);
    }

    public void connectDevice(Context context, BleDevice bleDevice) {
        if (context == null || bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        // Non-marker devices, user-blocked MACs and MACs still in cooldown are never connected
        // from here.
        if (!BleMarkerScanPolicy.isMarkerDevice(bleDevice)
                || shouldSkipAutoConnect(bleDevice)) {
            Log.i(TAG_TRACE, "connect_device rejected by name/manual-disconnect policy mac="
                    + bleDevice.getMac());
            return;
        }

        String targetMac = bleDevice.getMac();
        // The remembered check and the add to connectingDevices happen under one lock, so two scan
        // hits for the same MAC start only one connect.
        synchronized (this) {
            if (rememberedDevices.containsKey(targetMac)
                    || !connectingDevices.add(targetMac)) {
                return;
            }
        }

        Log.i(TAG_TRACE, "connect_device start " + describeDevice(bleDevice)
                + ", cache=" + describeKnownDevices());
        try {
            BleManager.getInstance().connect(
                    bleDevice,
                    createGattCallback(context.getApplicationContext(), targetMac, "scan")
            );
        } catch (Throwable throwable) {
            // If connect throws before any callback, the connecting flag is removed so a later
            // scan can try again.
            synchronized (this) {
                connectingDevices.remove(targetMac);
            }
            Log.w(TAG_TRACE, "connect_device start_failed mac=" + targetMac, throwable);
        }
    }

    /**
     * 按已保存的 MAC 直接发起连接，返回成功发起的连接数。
     */
    public int reconnectKnownDevices(Context context, String reason) {
        if (context == null) {
            return 0;
        }

        // For each stored MAC it skips user-blocked ones, ones whose remote name is not a marker
        // name or cannot be read (including a missing adapter), ones already connected, and ones
        // remembered or already connecting. Only connects that start without throwing are counted.
        Context appContext = context.getApplicationContext();
        int attempts = 0;
        for (String targetMac : BleKnownDeviceStore.getKnownDeviceMacs(appContext)) {
            if (BleKnownDeviceStore.isManuallyDisconnected(appContext, targetMac)) {
                continue;
            }
            try {
                String remoteName = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(targetMac).getName();
                if (!BleMarkerScanPolicy.isMarkerName(remoteName)) {
                    Log.i(TAG_TRACE, "direct_reconnect skip_unverified_name mac=" + targetMac);
                    continue;
                }
            } catch (Exception exception) {
                Log.w(TAG_TRACE, "direct_reconnect name_unavailable mac=" + targetMac, exception);
                continue;
            }
            boolean alreadyConnected = false;
            try {
                // A failing connection query counts as not connected.
                alreadyConnected = BleManager.getInstance().isConnected(targetMac);
            } catch (Throwable ignored) {
            }
            if (alreadyConnected) {
                Log.i(TAG_TRACE, "direct_reconnect skip_already_connected reason="
                        + reason + ", mac=" + targetMac);
                continue;
            }
            synchronized (this) {
                if (rememberedDevices.containsKey(targetMac)
                        || !connectingDevices.add(targetMac)) {
                    continue;
                }
            }
            try {
                Log.i(TAG_TRACE, "direct_reconnect start reason=" + reason + ", mac=" + targetMac);
                BleManager.getInstance().connect(
                        targetMac,
                        createGattCallback(appContext, targetMac, "direct_" + reason)
                );
                attempts++;
            } catch (Throwable throwable) {
                synchronized (this) {
                    connectingDevices.remove(targetMac);
                }
                Log.w(TAG_TRACE, "direct_reconnect start_failed reason="
                        + reason + ", mac=" + targetMac, throwable);
            }
        }
        Log.i(TAG_TRACE, "direct_reconnect requested reason=" + reason
                + ", attempts=" + attempts + ", known=" + BleKnownDeviceStore.getKnownDeviceMacs(appContext));
        return attempts;
    }

    /**
     * Builds the callback for one connection attempt. requestedMac is used to clear the connecting
     * flag even when a callback reports a null device, and source labels the log lines.
     */
    public final BleGattCallback createGattCallback(Context context, String requestedMac, String source) {
        return new BleGattCallback() {
            // Set only in onConnectSuccess. While it is false, a later disconnect skips recovery,
            // toasts and listener updates.
            public boolean markerAccepted;

            @Override
            public void onStartConnect() {
                Log.i(TAG_TRACE, "connect_callback onStart source=" + source
                        + ", mac=" + requestedMac + ", cache=" + describeKnownDevices());
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Removes both the requested and the reported MAC in case the two differ.
                synchronized (BleDeviceManager.this) {
                    connectingDevices.remove(requestedMac);
                    if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getMac())) {
                        connectingDevices.remove(bleDevice.getMac());
                    }
                }
                Log.i(TAG_TRACE, "connect_callback onFail source=" + source
                        + ", requestedMac=" + requestedMac
                        + ", device=" + describeDevice(bleDevice)
                        + ", exception=" + (exception == null ? "null" : exception.toString())
                        + ", cache=" + describeKnownDevices());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The user blocked the device while it was connecting. It is disconnected at once,
                // and markerAccepted stays false, so the disconnect callback only clears flags.
                if (BleKnownDeviceStore.isManuallyDisconnected(context, requestedMac)) {
                    synchronized (BleDeviceManager.this) {
                        connectingDevices.remove(requestedMac);
                    }
                    if (bleDevice != null) {
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                    return;
                }
                String acceptedMac = bleDevice == null ? requestedMac : bleDevice.getMac();
                // BleKnownDeviceStore decides from the GATT connection whether this is a supported
                // marker and stores it if so. A rejected device is disconnected.
                markerAccepted = BleKnownDeviceStore.addKnownDeviceIfSupported(context, acceptedMac, gatt);
                if (!markerAccepted) {
                    synchronized (BleDeviceManager.this) {
                        connectingDevices.remove(requestedMac);
                    }
                    Log.w(TAG_TRACE, "connect_callback reject_non_marker source=" + source
                            + ", requestedMac=" + requestedMac
                            + ", device=" + describeDevice(bleDevice));
                    if (bleDevice != null) {
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                    return;
                }
                rememberDevice(bleDevice);
                Log.i(TAG_TRACE, "connect_callback onSuccess source=" + source
                        + ", device=" + describeDevice(bleDevice)
                        + ", status=" + status
                        + ", gattServices=" + (gatt == null || gatt.getServices() == null ? -1 : gatt.getServices().size())
                        + ", cache=" + describeKnownDevices());

                // rememberDevice ran first, so the count includes this device. Example: the third
                // remembered device with no stored name gets the third name from DEVICE_NAMES.
                String deviceName = (String) SPUtils.get(context, "ble_name_" + bleDevice.getMac(), "");
                if (TextUtils.isEmpty(deviceName)) {
                    int knownCount = getKnownDeviceCount();
                    deviceName = getDeviceNameByIndex(Math.max(1, knownCount));
                    SPUtils.put(context, "ble_name_" + bleDevice.getMac(), deviceName);
                }
                ToastCompat.INSTANCE.show(deviceName + "连接成功");
                // Speaks the connection event and reports the device to the server, reusing the
                // name stored just above.
                syncConnectedDevice(context, bleDevice);

                if (context.getApplicationContext() instanceof AppApplication) {
                    AppApplication app = (AppApplication) context.getApplicationContext();
                    // Looks for one fixed service UUID and, inside it, one fixed characteristic
                    // UUID. A match is cached per MAC for later resubscription and subscribed now.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().equals("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                                    app.characteristicCache.put(bleDevice.getMac(), characteristic);
                                    subscribeButtonNotify(bleDevice, characteristic);
                                }
                            }
                        }
                    }
                }

                notifyDeviceConnected(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                synchronized (BleDeviceManager.this) {
                    connectingDevices.remove(requestedMac);
                }
                Log.i(TAG_TRACE, "connect_callback onDisconnected source=" + source
                        + ", active=" + isActiveDisConnected
                        + ", status=" + status
                        + ", device=" + describeDevice(bleDevice)
                        + ", cacheBefore=" + describeKnownDevices());
                // Only devices accepted as markers get disconnect handling.
                if (!markerAccepted) {
                    return;
                }
                // The cache and recovery state are updated before the toast, speech and listener
                // calls, so listeners already see the device gone.
                handleDeviceDisconnected(context, bleDevice, isActiveDisConnected, status);
                if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getMac())) {
                    String deviceName = (String) SPUtils.get(context, "ble_name_" + bleDevice.getMac(), "");
                    ToastCompat.INSTANCE.show(deviceName + "断开连接");
                    announceDisconnection(context, bleDevice);
                    notifyDeviceDisconnected(bleDevice);
                }
            }
        };
    }

    /**
     * Guarded by synchronizing on the list itself. Dispatch loops iterate snapshots.
     */
    public List<BleStateListener> listeners = new ArrayList<>();

    public void addListener(BleStateListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
                Log.i(TAG_TRACE, "listener add size=" + listeners.size()
                        + ", listener=" + listener.getClass().getName());
            }
        }
    }

    public void removeListener(BleStateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
                Log.i(TAG_TRACE, "listener remove size=" + listeners.size()
                        + ", listener=" + listener.getClass().getName());
            }
        }
    }

    /**
     * The copy lets a listener add or remove listeners while being notified.
     */
    public final List<BleStateListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Owner tags form a set, so retaining the same tag twice needs only one release. Example: with
     * A and B retained, releasing A keeps scanning and releasing B stops it.
     */
    public void retainScan(Context context, String ownerTag) {
        if (TextUtils.isEmpty(ownerTag)) {
            return;
        }
        synchronized (this) {
            retainedBy.add(ownerTag);
        }
        requestAutoScan(context);
    }

    public void releaseRetainer(String ownerTag) {
        if (TextUtils.isEmpty(ownerTag)) {
            return;
        }
        boolean shouldStop;
        synchronized (this) {
            retainedBy.remove(ownerTag);
            // The stop also happens when the tag was unknown and no owners remain.
            shouldStop = retainedBy.isEmpty();
        }
        if (shouldStop) {
            stopAutoScanNow();
        }
    }

    /**
     * Stores the application context and hands the start to AppApplication.postBleTask instead of
     * running it on the caller's thread.
     */
    public void requestAutoScan(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            return;
        }

        AppApplication.getAppInstance().postBleTask(() -> runDeferredAutoScan(appContext));
    }

    public final void runDeferredAutoScan(Context context) {
        startAutoScanIfEnabled(context);
    }

    /**
     * Every request resubscribes connected buttons, even while scanning. Only the first start
     * while idle schedules an immediate round.
     */
    public final synchronized void startAutoScanIfEnabled(Context context) {
        if (manualScanMode) {
            resumeContext = context;
            Log.i(TAG_TRACE, "auto_scan start skipped manual_scan_mode");
            return;
        }

        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        Log.i(TAG_TRACE, "auto_scan start requested isScanning=" + scanning + ", cache=" + describeKnownDevices());
        notifyConnectedButtons(context);
        if (scanning) {
            return;
        }

        scanning = true;
        scanContext = context;
        scheduleAutoScan(0L);
    }

    /**
     * 立即请求自动扫描；若当前正在扫描则不重新排期。
     */
    public void requestAutoScanImmediate(Context context) {
        // Same path as requestAutoScan but ends in startAutoScanNow, which skips button
        // resubscription.
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        AppApplication.getAppInstance()
                .postBleTask(() -> startAutoScanNow(appContext));
    }

    /**
     * Each call cancels the previous timer, creates a new daemon timer and takes a new generation.
     * Any round already queued under the old generation finds a mismatch and returns. Negative
     * delays are treated as 0.
     */
    public final void scheduleAutoScan(long delayMs) {
        Context context;
        long generation;
        synchronized (this) {
            if (!scanning || scanContext == null) {
                return;
            }
            if (scanTimer != null) {
                scanTimer.cancel();
            }
            scanTimer = new Timer("BleAutoScan", true);
            generation = ++scanGeneration;
            context = scanContext;
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runAutoScanRound(context, generation);
                }
            }, Math.max(0L, delayMs));
        }
    }

    /**
     * Recovery numbering: with recoveryRoundsLeft at 10 this is attempt 1 and leaves 9. With 1
     * left it is attempt 10 and leaves 0.
     */
    public final void runAutoScanRound(Context context, long generation) {
        long roundStartedAt = SystemClock.uptimeMillis();
        boolean recoveryRound;
        int recoveryAttempt;
        synchronized (this) {
            if (!scanning || generation != scanGeneration) {
                return;
            }
            recoveryRound = recoveryRoundsLeft > 0;
            recoveryAttempt = recoveryRound ? MAX_RECOVERY_ROUNDS + 1 - recoveryRoundsLeft : 0;
            if (recoveryRound) {
                recoveryRoundsLeft--;
            }
        }
        Log.i(TAG_TRACE, "auto_scan round mode="
                + (recoveryRound ? "recovery" : "normal")
                + ", recoveryRound=" + recoveryAttempt
                + ", recoveryTargets=" + describeRecoveryTargets());
        // This BleMarkerScanPolicy call precedes the primary phase. The fallback phase calls
        // startScan instead, and finishScan and stopScan call startServiceScan again.
        BleMarkerScanPolicy.startServiceScan();
        setScanState(true);
        // A fresh map per round collects accepted markers. It is passed on to the fallback phase
        // and then to finishScan.
        startScanInternal(context, generation, recoveryRound, roundStartedAt, false,
                new LinkedHashMap<String, BleDevice>());
        Log.i(TAG_TRACE, "refresh_list_from_scan_timer cache=" + describeKnownDevices());
        // Listeners refresh when a round starts, not when it finishes.
        for (BleStateListener listener : snapshotListeners()) {
            listener.onRefreshBleList();
        }
    }

    /**
     * Phase flow: if the primary scan accepts no marker, a fallback scan runs. If that also finds
     * none, stored MACs are reconnected directly. The round then ends in finishScan, which
     * schedules the next one. A scan that fails to start or throws also ends the round, so the
     * loop keeps going.
     */
    public final void startScanInternal(Context context,
                                        long generation,
                                        boolean recoveryRound,
                                        long roundStartedAt,
                                        boolean fallbackAfterPrimaryEmpty,
                                        LinkedHashMap<String, BleDevice> discoveredMarkers) {
        try {
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onLeScan(BleDevice bleDevice) {
                    super.onLeScan(bleDevice);
                }

                @Override
                public void onScanFinished(List<BleDevice> allDeviceList) {
                    if (!isScanGenerationActive(generation)) {
                        return;
                    }
                    Log.i(TAG_TRACE, "scan_finished phase="
                            + (fallbackAfterPrimaryEmpty ? "fallback" : "primary")
                            + ", result=" + describeDevices(allDeviceList)
                            + ", accepted=" + discoveredMarkers.size()
                            + ", cache=" + describeKnownDevices());
                    // The fallback is posted to the main handler, so it starts after this callback
                    // has returned.
                    if (!fallbackAfterPrimaryEmpty && discoveredMarkers.isEmpty()) {
                        BleMarkerScanPolicy.startScan();
                        handler.post(() -> retryFallbackScan(
                                generation, context, recoveryRound, roundStartedAt, discoveredMarkers));
                        return;
                    }
                    if (fallbackAfterPrimaryEmpty && discoveredMarkers.isEmpty()) {
                        reconnectKnownDevices(
                                context,
                                recoveryRound ? "recovery_scan_empty" : "auto_scan_empty");
                    }
                    finishScan(generation, recoveryRound, roundStartedAt, discoveredMarkers);
                }

                @Override
                public void onScanning(BleDevice result) {
                    // Callbacks from a cancelled generation are dropped.
                    if (!isScanGenerationActive(generation) || result == null) {
                        return;
                    }
                    if (!BleMarkerScanPolicy.isMarkerDevice(result)) {
                        Log.i(TAG_TRACE, "scan_device name_rejected " + describeDevice(result));
                        return;
                    }
                    // A marker is recorded as found even if it is then skipped for cooldown. A
                    // marker without a MAC is not recorded, and connectDevice ignores it.
                    if (!TextUtils.isEmpty(result.getMac())) {
                        discoveredMarkers.put(result.getMac(), result);
                    }
                    if (!isKnownDevice(result.getMac())) {
                        if (shouldSkipAutoConnect(result)) {
                            Log.i(TAG_TRACE, "scan_device skip_auto_reconnect_cooldown "
                                    + describeDevice(result)
                                    + ", remainMs=" + getCooldownRemainingMs(result)
                                    + ", cache=" + describeKnownDevices());
                            return;
                        }
                        Log.i(TAG_TRACE, "scan_device connect_attempt " + describeDevice(result)
                                + ", cache=" + describeKnownDevices());
                        connectDevice(context, result);
                    } else {
                        // A scan hit for an already remembered MAC refreshes its cached object and
                        // clears its cooldown and connecting flag.
                        rememberDevice(result);
                    }
                }

                @Override
                public void onScanStarted(boolean success) {
                    Log.i(TAG_TRACE, "scan_started phase="
                            + (fallbackAfterPrimaryEmpty ? "fallback" : "primary")
                            + ", success=" + success
                            + ", cache=" + describeKnownDevices());
                    if (!isScanGenerationActive(generation)) {
                        return;
                    }
                    // A failed start ends the round at once, so the next round is still scheduled.
                    if (!success) {
                        finishScan(generation, recoveryRound, roundStartedAt, discoveredMarkers);
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.w(TAG_MANAGER, "start ble scan ignored", throwable);
            Log.w(TAG_TRACE, "scan_start_exception", throwable);
            finishScan(generation, recoveryRound, roundStartedAt, discoveredMarkers);
        }
    }

    public final synchronized boolean isScanGenerationActive(long generation) {
        return scanning && generation == scanGeneration;
    }

    /**
     * Listeners hear only real changes. Repeated calls with the same value are ignored.
     */
    public final void setScanState(boolean active) {
        if (scanActive == active) {
            return;
        }
        scanActive = active;
        for (BleStateListener listener : snapshotListeners()) {
            listener.onScanStateChanged(active);
        }
    }

    private void retryFallbackScan(long generation,
                                   Context context,
                                   boolean recoveryRound,
                                   long roundStartedAt,
                                   LinkedHashMap<String, BleDevice> discoveredMarkers) {
        // Rechecked because the loop may have been stopped or rescheduled between posting and
        // running.
        if (!isScanGenerationActive(generation)) {
            return;
        }
        Log.i(TAG_TRACE, "scan_primary_empty start_fallback");
        startScanInternal(
                context, generation, recoveryRound, roundStartedAt, true, discoveredMarkers);
    }

    public final void resumeScanAfterRecovery(Context context) {
        synchronized (this) {
            // A released manager stays stopped: release() disconnects its buttons, and their
            // disconnects arrive after it has handed over to the next getInstance().
            if (manualScanMode || instance != this) {
                return;
            }
            // handleDeviceDisconnected has just set recoveryRoundsLeft, so the immediate round
            // scheduled here runs in recovery mode.
            scanContext = context;
            if (!scanning) {
                scanning = true;
            }
            scheduleAutoScan(0L);
        }
    }

    /**
     * True for a null device, a user-blocked MAC or a MAC whose cooldown has not expired.
     */
    public synchronized boolean shouldSkipAutoConnect(BleDevice bleDevice) {
        return bleDevice == null
                || BleKnownDeviceStore.isManuallyDisconnected(AppApplication.getAppInstance(), bleDevice.getMac())
                || readCooldownRemainingMs(bleDevice) > 0L;
    }

    public final void finishScan(long generation,
                                 boolean recoveryRound,
                                 long roundStartedAt,
                                 LinkedHashMap<String, BleDevice> discoveredMarkers) {
        // A stale generation neither notifies listeners nor schedules.
        if (!isScanGenerationActive(generation)) {
            return;
        }
        BleMarkerScanPolicy.startServiceScan();
        setScanState(false);
        List<BleDevice> result = new ArrayList<>(discoveredMarkers.values());
        for (BleStateListener listener : snapshotListeners()) {
            listener.onScanFinished(result);
        }

        // Checked again because the listener calls ran outside the lock and may have stopped the
        // loop.
        synchronized (this) {
            if (!scanning || generation != scanGeneration) {
                return;
            }
            // The last recovery round ended without every target returning, so the remaining
            // targets are given up.
            if (recoveryRound && recoveryRoundsLeft == 0) {
                Log.i(TAG_TRACE, "recovery_scan exhausted targets=" + recoveryTargets);
                recoveryTargets.clear();
            }
            long nextDelayMs = recoveryRoundsLeft > 0
                    ? RECOVERY_INTERVAL_MS : SCAN_RESTART_DELAY_MS;
            // The wait counts from the round's start. Example: a normal round started at 0 and
            // finished at 12000 waits 60000 - 12000 = 48000 ms. A recovery round that took 12000
            // ms gives max(0, -2000), so the next one starts at once.
            long elapsedMs = SystemClock.uptimeMillis() - roundStartedAt;
            long waitMs = Math.max(0L, nextDelayMs - elapsedMs);
            scheduleAutoScan(waitMs);
        }
    }

    /**
     * 优先使用厂商广播数据中的硬件 MAC，解析不到时退回设备地址。
     */
    public final String resolveHardwareId(BleDevice bleDevice) {
        // Walks the advertising data as [length][type][payload] structures. The length covers the
        // type byte and payload, so the next structure starts at index + length + 1. Parsing stops
        // at a zero length or a structure running past the array. A manufacturer-specific
        // structure (type 0xFF) of length 9 or more holds six bytes after its two-byte company id.
        byte[] rawScanRecord = bleDevice == null ? null : bleDevice.getScanRecord();
        if (rawScanRecord != null) {
            for (int index = 0; index < rawScanRecord.length; ) {
                int length = rawScanRecord[index] & 0xFF;
                if (length == 0) {
                    break;
                }
                int fieldEnd = index + length;
                int typeIndex = index + 1;
                if (typeIndex >= rawScanRecord.length || fieldEnd >= rawScanRecord.length) {
                    break;
                }
                int adType = rawScanRecord[typeIndex] & 0xFF;
                if (adType == 0xFF && length >= 9 && index + 9 < rawScanRecord.length) {
                    // 跳过长度、类型和两字节厂商 ID
                    String hardwareId = parseMacFromBytes(rawScanRecord, index + 4);
                    if (!TextUtils.isEmpty(hardwareId)) {
                        return hardwareId;
                    }
                }
                index = fieldEnd + 1;
            }
        }
        // Fallback: the device address trimmed and upper-cased, or "" without a device or MAC.
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return "";
        }
        return bleDevice.getMac().trim().toUpperCase(Locale.US);
    }

    /**
     * Reads six bytes from index in reverse order as colon-separated hex. Example: 11 22 33 44 55
     * 66 gives "66:55:44:33:22:11". A range past the array, or bytes that are all 00 or FF, gives
     * "", which makes resolveHardwareId fall back.
     */
    public final String parseMacFromBytes(byte[] bytes, int index) {
        if (bytes == null || index < 0 || index + 6 > bytes.length) {
            return "";
        }
        StringBuilder macBuilder = new StringBuilder(17);
        boolean hasReadableValue = false;
        for (int i = index + 5; i >= index; i--) {
            int byteValue = bytes[i] & 0xFF;
            if (byteValue != 0 && byteValue != 0xFF) {
                hasReadableValue = true;
            }
            if (macBuilder.length() > 0) {
                macBuilder.append(':');
            }
            macBuilder.append(String.format(Locale.US, "%02X", byteValue));
        }
        return hasReadableValue ? macBuilder.toString() : "";
    }

    /**
     * The deadline uses uptimeMillis, a monotonic clock, so wall-clock changes do not shorten or
     * extend it.
     */
    public final synchronized void startReconnectCooldown(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        long until = SystemClock.uptimeMillis() + AUTO_RECONNECT_COOLDOWN_MS;
        cooldownUntil.put(bleDevice.getMac(), until);
        Log.i(TAG_TRACE, "auto_reconnect_cooldown start device=" + describeDevice(bleDevice)
                + ", blockedMs=" + AUTO_RECONNECT_COOLDOWN_MS);
    }

    /**
     * 处理设备断开：用户主动断开的设备不再恢复，其余设备进入 10 轮、间隔 10 秒的恢复扫描。
     */
    public void handleDeviceDisconnected(Context context, BleDevice bleDevice,
                                         boolean isActiveDisConnected, int status) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        // Clears every per-MAC state for the device. A user-blocked MAC is dropped from recovery.
        // Any other disconnect adds the MAC to the targets and resets the counter to the full
        // count, even mid-recovery. Example: A drops, four rounds pass, B drops: ten more rounds
        // run for both.
        Context appContext = context == null ? null : context.getApplicationContext();
        boolean manuallyDisconnected = BleKnownDeviceStore.isManuallyDisconnected(appContext, bleDevice.getMac());
        synchronized (this) {
            rememberedDevices.remove(bleDevice.getMac());
            connectingDevices.remove(bleDevice.getMac());
            cooldownUntil.remove(bleDevice.getMac());
            notifiedDevices.remove(bleDevice.getMac());
            if (manuallyDisconnected) {
                recoveryTargets.remove(bleDevice.getMac());
            } else {
                recoveryTargets.add(bleDevice.getMac());
                recoveryRoundsLeft = MAX_RECOVERY_ROUNDS;
            }
        }
        // Removing the cached characteristic keeps notifyConnectedButtons from resubscribing a
        // dead connection.
        if (appContext instanceof AppApplication) {
            ((AppApplication) appContext).characteristicCache.remove(bleDevice.getMac());
        }
        if (manuallyDisconnected) {
            Log.i(TAG_TRACE, "device_disconnected user_blocked mac=" + bleDevice.getMac());
            return;
        }
        Log.w(TAG_TRACE, "device_disconnected active=" + isActiveDisConnected
                + ", status=" + status
                + ", device=" + describeDevice(bleDevice)
                + ", recoveryIntervalMs=" + RECOVERY_INTERVAL_MS
                + ", recoveryRounds=" + MAX_RECOVERY_ROUNDS);

        // The running scan is cancelled and recovery starts through the posted resume. In manual
        // mode the targets and counter stay set, so a later scan start runs recovery rounds.
        if (appContext != null && !manualScanMode) {
            stopScan();
            AppApplication.getAppInstance()
                    .postBleTask(() -> resumeScanAfterRecovery(appContext));
        } else if (manualScanMode) {
            Log.i(TAG_TRACE, "device_disconnected recovery deferred in manual_scan_mode");
        }
    }

    /**
     * Subscribes only once per MAC: the add to notifiedDevices under the lock decides which caller
     * owns the subscription. Null devices, empty MACs and characteristics without a service are
     * ignored.
     */
    public final void subscribeButtonNotify(BleDevice device, BluetoothGattCharacteristic characteristic) {
        Log.i(TAG_TRACE, "notify_button subscribe device=" + describeDevice(device)
                + ", hasCharacteristic=" + (characteristic != null)
                + ", hasService=" + (characteristic != null && characteristic.getService() != null));
        if (device == null || TextUtils.isEmpty(device.getMac()) || characteristic == null
                || characteristic.getService() == null) {
            return;
        }
        synchronized (this) {
            if (!notifiedDevices.add(device.getMac())) {
                Log.i(TAG_TRACE, "notify_button skip_already_owned device=" + describeDevice(device));
                return;
            }
        }
        BleManager.getInstance().notify(
                device,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG_TRACE, "notify_button success device=" + describeDevice(device));
                        BleButtonDiagnosticLogger.logDeviceFlag(
                                AppApplication.getAppInstance(), "manager", device, true, "notify success");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(TAG_MANAGER, "notify button failed: " + exception);
                        Log.i(TAG_TRACE, "notify_button failure device=" + describeDevice(device)
                                + ", exception=" + (exception == null ? "null" : exception.toString()));
                        BleButtonDiagnosticLogger.logDeviceFlag(
                                AppApplication.getAppInstance(),
                                "manager",
                                device,
                                false,
                                exception == null ? "null" : exception.toString());
                    }

                    // Each change counts as a button event whatever the payload. Both timestamps
                    // are taken on arrival: uptime for click timing, wall clock for listeners. The
                    // work is posted to the main handler.
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        long uptimeMs = SystemClock.uptimeMillis();
                        long eventTimeMs = System.currentTimeMillis();
                        Log.i(TAG_TRACE, "notify_button changed device=" + describeDevice(device)
                                + ", dataLength=" + (data == null ? -1 : data.length));
                        BleButtonDiagnosticLogger.logDeviceDataAt(
                                AppApplication.getAppInstance(),
                                "manager",
                                device,
                                data,
                                uptimeMs,
                                eventTimeMs);
                        handler.post(() -> handleButtonNotification(device.getMac(), uptimeMs, eventTimeMs));
                    }
                }
        );
    }

    /**
     * Listeners first get the raw notification for remembered devices. The press is then debounced
     * and grouped.
     */
    public final void handleButtonNotification(String mac, long uptimeMs, long eventTimeMs) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }

        BleDevice knownDevice = findDeviceByMac(mac);
        if (knownDevice != null) {
            for (BleStateListener listener : snapshotListeners()) {
                listener.onDeviceButtonNotification(knownDevice, eventTimeMs);
            }
        }

        ClickGroup existing = clickGroups.get(mac);
        long deltaMs = existing == null ? -1L : uptimeMs - existing.lastClickMs;

        // A debounced press is logged and dropped without moving lastClickMs, so the debounce
        // counts from the last accepted press.
        if (existing != null
                && BleButtonClickTiming.isWithinDebounce(uptimeMs, existing.lastClickMs)) {
            BleButtonDiagnosticLogger.logTimingSnapshot(
                    AppApplication.getAppInstance(),
                    mac,
                    uptimeMs,
                    existing.groupStartMs,
                    deltaMs,
                    existing.clickCount,
                    true
            );
            return;
        }

        // A gap larger than CLICK_WINDOW_MS starts a new group. Example: last press at 1000, a
        // press at 1900 (gap 900) starts fresh, while one at 1600 that is not debounced adds to
        // the existing count.
        if (existing == null || uptimeMs - existing.lastClickMs > CLICK_WINDOW_MS) {
            existing = new ClickGroup();
            existing.groupStartMs = uptimeMs;
            existing.clickCount = 0;
        }

        existing.lastClickMs = uptimeMs;
        existing.eventTimeMs = eventTimeMs;
        existing.clickCount = BleButtonClickTiming.nextClickCount(existing.clickCount);
        clickGroups.put(mac, existing);
        BleButtonDiagnosticLogger.logTimingSnapshot(
                AppApplication.getAppInstance(),
                mac,
                uptimeMs,
                existing.groupStartMs,
                deltaMs,
                existing.clickCount,
                false
        );

        // Each accepted press re-posts the dispatch and cancels the previous one for this MAC, so
        // dispatch happens CLICK_WINDOW_MS after the latest press.
        postDispatchMessage(mac, existing.clickCount, CLICK_WINDOW_MS);
        Log.i(TAG_TRACE, "schedule_button mac=" + mac
                + ", groupedCount=" + existing.clickCount + ", cache=" + describeKnownDevices());
    }

    public final void postDispatchMessage(String mac, int clickCount, long delayMs) {
        Message message = Message.obtain();
        message.what = MSG_DISPATCH_BUTTON;
        message.obj = mac;
        message.arg1 = Math.max(1, Math.min(clickCount, 4));
        // Cancels any pending dispatch for this MAC before posting the new one.
        handler.removeMessages(MSG_DISPATCH_BUTTON, mac);
        handler.sendMessageDelayed(message, Math.max(0L, delayMs));
    }

    /**
     * Returns a partner only when exactly one other group started within CLICK_WINDOW_MS. Example:
     * A started at 1000 and B at 1600 pair. If C also started at 1700, null is returned and each
     * is dispatched alone.
     */
    public final Map.Entry<String, ClickGroup> findPairedGroupEntry(String mac, ClickGroup group) {
        Map.Entry<String, ClickGroup> pairEntry = null;
        for (Map.Entry<String, ClickGroup> entry : clickGroups.entrySet()) {
            if (entry == null || TextUtils.equals(mac, entry.getKey())) {
                continue;
            }
            ClickGroup candidate = entry.getValue();
            if (candidate == null) {
                continue;
            }
            if (Math.abs(group.groupStartMs - candidate.groupStartMs) <= CLICK_WINDOW_MS) {
                if (pairEntry != null) {
                    return null;
                }
                pairEntry = entry;
            }
        }
        return pairEntry;
    }

    /**
     * Searches only remembered devices, so presses from a MAC that has left the cache are not
     * dispatched.
     */
    public final BleDevice findDeviceByMac(String mac) {
        List<BleDevice> devices = getKnownDevices();
        if (devices == null) {
            return null;
        }
        for (BleDevice item : devices) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(mac, item.getMac())) {
                return item;
            }
        }
        return null;
    }

    public final void dispatchButton(String mac, int clickCount, long eventTimeMs) {
        BleDevice target = findDeviceByMac(mac);
        if (target == null) {
            Log.i(TAG_TRACE, "dispatch_button skip_no_target mac=" + mac
                    + ", clickTimes=" + clickCount + ", cache=" + describeKnownDevices());
            return;
        }

        Log.i(TAG_TRACE, "dispatch_button target=" + describeDevice(target)
                + ", clickTimes=" + clickCount);
        BleButtonDiagnosticLogger.logEventDetail(
                AppApplication.getAppInstance(),
                "manager",
                mac,
                clickCount,
                "dispatch"
        );
        for (BleStateListener listener : snapshotListeners()) {
            listener.onDeviceButtonClicked(target, clickCount, eventTimeMs);
        }
    }

    /**
     * The left side is the MAC whose dispatch fired. If either device has left the cache, both
     * groups go out as single dispatches, and dispatchButton drops the missing one.
     */
    public final void dispatchCombination(String leftMac, ClickGroup leftGroup,
                                          String rightMac, ClickGroup rightGroup) {
        BleDevice leftDevice = findDeviceByMac(leftMac);
        BleDevice rightDevice = findDeviceByMac(rightMac);
        if (leftDevice == null || rightDevice == null) {
            dispatchButton(leftMac, leftGroup.clickCount, leftGroup.eventTimeMs);
            dispatchButton(rightMac, rightGroup.clickCount, rightGroup.eventTimeMs);
            return;
        }
        Log.i(TAG_TRACE, "dispatch_button_combination first=" + describeDevice(leftDevice)
                + "/clicks=" + leftGroup.clickCount
                + ", second=" + describeDevice(rightDevice)
                + "/clicks=" + rightGroup.clickCount);
        BleButtonDiagnosticLogger.logEventDetail(
                AppApplication.getAppInstance(), "manager", leftMac,
                leftGroup.clickCount, "two_device_combination_first");
        BleButtonDiagnosticLogger.logEventDetail(
                AppApplication.getAppInstance(), "manager", rightMac,
                rightGroup.clickCount, "two_device_combination_second");
        for (BleStateListener listener : snapshotListeners()) {
            listener.onTwoDeviceButtonClicked(
                    leftDevice,
                    leftGroup.clickCount,
                    leftGroup.eventTimeMs,
                    rightDevice,
                    rightGroup.clickCount,
                    rightGroup.eventTimeMs);
        }
    }

    /**
     * Ignored while any owner still retains scanning.
     */
    public void requestAutoScanStop() {
        synchronized (this) {
            if (!retainedBy.isEmpty()) {
                Log.i(TAG_TRACE, "auto_scan stop ignored, retainedBy=" + retainedBy);
                return;
            }
        }
        stopAutoScanNow();
    }

    public final void stopAutoScanNow() {
        Log.i(TAG_TRACE, "auto_scan stop requested cache=" + describeKnownDevices());

        // Bumping the generation makes in-flight timer tasks and scan callbacks drop out. Recovery
        // targets and rounds are cleared too.
        synchronized (this) {
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            scanning = false;
            scanContext = null;
            resumeContext = null;
            scanGeneration++;
            recoveryRoundsLeft = 0;
            recoveryTargets.clear();
        }
        stopScan();
    }

    /**
     * The finally block reports the scan as inactive even when cancelling throws.
     */
    public void stopScan() {
        try {
            BleManager.getInstance().cancelScan();
        } catch (Throwable throwable) {
            Log.w(TAG_MANAGER, "cancel ble scan ignored", throwable);
        } finally {
            BleMarkerScanPolicy.startServiceScan();
            setScanState(false);
        }
    }

    public void notifyDeviceConnected(BleDevice bleDevice) {
        for (BleStateListener listener : snapshotListeners()) {
            listener.onDeviceConnected(bleDevice);
        }
    }

    public void syncMarkerRename(Context context, BleDevice bleDevice, String deviceName) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        syncMarkerDevice(context, bleDevice.getMac(), resolveHardwareId(bleDevice), deviceName, "rename");
    }

    /**
     * Resubscribes one device from the application's characteristic cache. Without a cached entry,
     * nothing is subscribed.
     */
    public void notifyButtonForDevice(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        subscribeButtonNotify(bleDevice, AppApplication.getAppInstance().characteristicCache.get(bleDevice.getMac()));
    }

    /**
     * Speaks the event first, then assigns a default name if none is stored, using the same index
     * rule as the connect callback, and reports the device to the server.
     */
    public void syncConnectedDevice(Context context, BleDevice bleDevice) {
        announceDeviceEvent(context, bleDevice, "连接成功", "connection");

        if (context == null || bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }

        String deviceName = (String) SPUtils.get(context, "ble_name_" + bleDevice.getMac(), "");
        if (TextUtils.isEmpty(deviceName)) {
            int index = getKnownDeviceCount();
            deviceName = getDeviceNameByIndex(Math.max(1, index));
            SPUtils.put(context, "ble_name_" + bleDevice.getMac(), deviceName);
        }

        syncMarkerDevice(
                context,
                bleDevice.getMac(),
                resolveHardwareId(bleDevice),
                deviceName,
                "connect"
        );
    }

    public void announceDisconnection(Context context, BleDevice bleDevice) {
        announceDeviceEvent(context, bleDevice, "断开连接", "disconnection");
    }

    /**
     * Speech is on by default. RecordTimeHelper.migrateVoiceOpen runs before the preference is
     * read.
     */
    public final void announceDeviceEvent(Context context,
                                          BleDevice bleDevice,
                                          String eventText,
                                          String source) {
        if (context == null || bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }

        Context appContext = context.getApplicationContext();
        RecordTimeHelper.migrateVoiceOpen(appContext);
        boolean voiceEnabled = SharePreferenceUtils.getBoolean(appContext, "sp_voice_open", true);
        if (!voiceEnabled) {
            Log.i(TAG_TRACE, source + "_speech skipped voiceEnabled=false device="
                    + describeDevice(bleDevice));
            return;
        }

        String deviceName = (String) SPUtils.get(appContext, "ble_name_" + bleDevice.getMac(), "");
        if (TextUtils.isEmpty(deviceName)) {
            // A count of 0 still names the device after the first entry, because
            // getDeviceNameByIndex clamps to 1.
            deviceName = getDeviceNameByIndex(getKnownDeviceCount());
            SPUtils.put(appContext, "ble_name_" + bleDevice.getMac(), deviceName);
        }

        String finalDeviceName = deviceName + eventText;
        // Posted to the main handler, so release's removeCallbacksAndMessages also drops pending
        // speech.
        handler.post(() -> speak(source, finalDeviceName, appContext));
    }

    public void notifyDeviceDisconnected(BleDevice bleDevice) {
        for (BleStateListener listener : snapshotListeners()) {
            listener.onDeviceDisconnected(bleDevice);
        }
    }

    /**
     * Stops the loop like stopAutoScanNow, but keeps recovery targets and rounds, retainers and
     * any saved resumeContext.
     */
    public void enterManualScanMode() {
        synchronized (this) {
            manualScanMode = true;
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            scanning = false;
            scanContext = null;
            scanGeneration++;
        }
        stopScan();
        Log.i(TAG_TRACE, "manual_scan_mode entered, recoveryTargets=" + describeRecoveryTargets());
    }

    public final synchronized String describeRecoveryTargets() {
        return recoveryTargets.toString();
    }

    /**
     * Resumes automatic scanning only if a start was requested while manual mode was on.
     */
    public void exitManualScanMode() {
        Context ctx;
        synchronized (this) {
            manualScanMode = false;
            ctx = resumeContext;
            resumeContext = null;
        }
        Log.i(TAG_TRACE, "manual_scan_mode exited, recoveryTargets=" + describeRecoveryTargets()
                + ", resumeAutoScan=" + (ctx != null));
        if (ctx != null) {
            requestAutoScan(ctx);
        }
    }

    /**
     * Clears retainers and manual mode, stops the loop and drops pending dispatches and speech
     * before clearing caches. It then disconnects everything and clears the singleton. Disconnect
     * callbacks that arrive afterwards find instance != this in resumeScanAfterRecovery and do not
     * restart scanning.
     */
    public void release() {
        synchronized (this) {
            retainedBy.clear();
            manualScanMode = false;
            resumeContext = null;
        }
        stopAutoScanNow();
        handler.removeCallbacksAndMessages(null);
        clickGroups.clear();
        synchronized (this) {
            rememberedDevices.clear();
            cooldownUntil.clear();
            recoveryTargets.clear();
            connectingDevices.clear();
            notifiedDevices.clear();
        }
        Log.i(TAG_TRACE, "release clear cache");
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        instance = null;
    }

    /**
     * Clears the user-block flag and any cooldown, so the next scan that sees the device may
     * reconnect it at once.
     */
    public void unblockDevice(Context context, String mac) {
        BleKnownDeviceStore.setManuallyDisconnected(context, mac, false);
        synchronized (this) {
            cooldownUntil.remove(mac);
        }
    }

    /**
     * The block flag is set before disconnecting, so the disconnect callback sees it and starts no
     * recovery for this MAC.
     */
    public void blockDevice(Context context, BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            return;
        }
        BleKnownDeviceStore.setManuallyDisconnected(context, bleDevice.getMac(), true);
        synchronized (this) {
            recoveryTargets.remove(bleDevice.getMac());
        }
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * Press group for one MAC: groupStartMs is the uptime of the first press and is used for
     * pairing, lastClickMs and eventTimeMs belong to the latest accepted press, and clickCount
     * comes from BleButtonClickTiming.nextClickCount. The private constructor means only this
     * manager creates groups.
     */
    public static final class ClickGroup {
        public long groupStartMs;
        public long lastClickMs;
        public long eventTimeMs;
        public int clickCount;

        private ClickGroup() {
        }
    }

}
