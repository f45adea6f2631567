/*
 * Sets the BleManager scan rule, either unfiltered or filtered to the marker service UUID, both
 * with a 10-second timeout and without auto-connect. Each call only installs the rule on the
 * shared manager. Name matching is delegated to BleMarkerNamePolicy.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import androidx.annotation.Nullable;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.UUID;

public final class BleMarkerScanPolicy {
  public static final long SCAN_DURATION_MS = 10_000L;
  public static final long FILTERED_SCAN_DURATION_MS = 10_000L;
  /**
   * Same value as BleKnownDeviceStore.SERVICE_UUID, so filtered scans look for the service that
   * known-device registration requires.
   */
  public static final UUID MARKER_SERVICE_UUID =
      UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

  public static void startScan() {
    BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
        .setAutoConnect(false)
        .setScanTimeOut(SCAN_DURATION_MS)
        .build());
  }

  public static void startServiceScan() {
    BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
        .setServiceUuids(new UUID[]{MARKER_SERVICE_UUID})
        .setAutoConnect(false)
        .setScanTimeOut(FILTERED_SCAN_DURATION_MS)
        .build());
  }

  public static boolean isMarkerName(@Nullable String name) {
    return BleMarkerNamePolicy.isMarkerName(name);
  }

  public static boolean isMarkerDevice(@Nullable BleDevice device) {
    if (device == null) {
      return false;
    }
    String deviceName = null;
    try {
      // Any exception from getName leaves the name null, so the match then rests on the scan
      // record's name alone.
      deviceName = device.getName();
    } catch (Exception ignored) {
    }
    return BleMarkerNamePolicy.matchesMarkerName(deviceName, device.getScanRecord());
  }

  @Nullable
  public static String parseLocalName(@Nullable byte[] scanRecord) {
    return BleMarkerNamePolicy.parseLocalName(scanRecord);
  }
}
