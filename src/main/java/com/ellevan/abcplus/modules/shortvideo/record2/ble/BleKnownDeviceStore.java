/*
 * Persists two MAC sets in one private SharedPreferences file: known marker devices, and devices
 * the user disconnected by hand. Its synchronized static methods share the class lock, so
 * read-modify-write updates of the known set do not interleave within the process. Addresses are
 * trimmed, upper-cased and checked with BluetoothAdapter.checkBluetoothAddress, and any that fail
 * are dropped. getKnownDeviceMacs also merges in addresses found in "ble_name_" keys and saves the
 * merged set. The manually disconnected set is handled by a BleAutoConnectPolicy backed by the
 * same preferences.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BleKnownDeviceStore {
  /**
   * Checked on a connected GATT by hasServiceAndCharacteristic; it is the same service UUID that
   * BleMarkerScanPolicy filters scans by.
   */
  public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
  public static final UUID CHARACTERISTIC_UUID =
      UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

  public static final String PREFS_NAME = "share_date";
  public static final String KNOWN_MARKER_MACS_KEY = "ble_known_marker_macs_v1";
  public static final String MANUALLY_DISCONNECTED_KEY = "ble_manually_disconnected_macs_v1";

  @NonNull
  public static synchronized Set<String> getKnownDeviceMacs(@Nullable Context context) {
    // With no context there is nothing to read, so the result is an empty immutable set.
    if (context == null) {
      return Collections.emptySet();
    }
    SharedPreferences prefs = getPreferences(context);
    LinkedHashSet<String> result = loadKnownMacs(prefs);
    boolean changed = false;
    // Also collects MACs stored as "ble_name_<MAC>" keys with a non-empty value.
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      String key = entry.getKey();
      // Skips keys without the prefix and keys whose value renders as an empty string.
      if (key == null || !key.startsWith("ble_name_") || TextUtils.isEmpty(String.valueOf(entry.getValue()))) {
        continue;
      }
      String mac = normalizeMac(key.substring("ble_name_".length()));
      // add returns true only for an address not already present, so the set is rewritten only
      // when the merge found something new.
      if (mac != null && result.add(mac)) {
        changed = true;
      }
    }
    if (changed) {
      // apply updates the in-memory preferences immediately and writes to disk in the background.
      prefs.edit().putStringSet(KNOWN_MARKER_MACS_KEY, result).apply();
    }
    // Returns an unmodifiable copy, so callers cannot alter the set that was just saved.
    return Collections.unmodifiableSet(new LinkedHashSet<>(result));
  }

  public static synchronized boolean isManuallyDisconnected(
      @Nullable Context context, @Nullable String mac) {
    if (context == null) {
      return false;
    }
    return createAutoConnectPolicy(context).isManuallyDisconnected(mac);
  }

  public static synchronized void setManuallyDisconnected(
      @Nullable Context context, @Nullable String mac, boolean disconnected) {
    if (context == null) {
      return;
    }
    createAutoConnectPolicy(context).setManuallyDisconnected(mac, disconnected);
  }

  /**
   * A new policy per call, reading the preferences on each query; the synchronized callers here
   * serialize its read-then-write updates.
   */
  public static BleAutoConnectPolicy createAutoConnectPolicy(@NonNull Context context) {
    SharedPreferences prefs = getPreferences(context);
    return new BleAutoConnectPolicy(new BleAutoConnectPolicy.Store() {
      @NonNull
      @Override
      public Set<String> read() {
        // The set returned by getStringSet must not be modified; BleAutoConnectPolicy copies it
        // before changing it.
        return prefs.getStringSet(MANUALLY_DISCONNECTED_KEY, Collections.emptySet());
      }

      @Override
      public void write(@NonNull Set<String> macs) {
        prefs.edit().putStringSet(MANUALLY_DISCONNECTED_KEY, macs).apply();
      }
    });
  }

  public static boolean hasServiceAndCharacteristic(@Nullable BluetoothGatt gatt) {
    if (gatt == null) {
      return false;
    }
    BluetoothGattService service = gatt.getService(SERVICE_UUID);
    // True only when the service exists and exposes the characteristic; a null gatt gives false.
    return service != null && service.getCharacteristic(CHARACTERISTIC_UUID) != null;
  }

  @Nullable
  public static String normalizeMac(@Nullable String mac) {
    if (TextUtils.isEmpty(mac)) {
      return null;
    }
    String normalized = mac.trim().toUpperCase(Locale.US);
    // The address must be upper-case and colon-separated: " 01:23:45:67:89:ab " becomes
    // "01:23:45:67:89:AB", while "0123456789ab" gives null.
    return BluetoothAdapter.checkBluetoothAddress(normalized) ? normalized : null;
  }

  @NonNull
  public static SharedPreferences getPreferences(@NonNull Context context) {
    // Using the application context returns the same preferences whatever context the caller
    // passes.
    return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  @NonNull
  public static LinkedHashSet<String> loadKnownMacs(@NonNull SharedPreferences prefs) {
    LinkedHashSet<String> result = new LinkedHashSet<>();
    // Stored entries are normalized into a new set, invalid ones are dropped, and the preferences'
    // own set is never modified.
    Set<String> stored = prefs.getStringSet(KNOWN_MARKER_MACS_KEY, null);
    if (stored == null) {
      return result;
    }
    for (String item : stored) {
      String mac = normalizeMac(item);
      if (mac != null) {
        result.add(mac);
      }
    }
    return result;
  }

  public static synchronized boolean addKnownDevice(@Nullable Context context, @Nullable String mac) {
    String normalized = normalizeMac(mac);
    if (context == null || normalized == null) {
      return false;
    }
    SharedPreferences prefs = getPreferences(context);
    LinkedHashSet<String> result = loadKnownMacs(prefs);
    // Writes only when the address is new, but still returns true for a valid address that was
    // already known.
    if (result.add(normalized)) {
      prefs.edit().putStringSet(KNOWN_MARKER_MACS_KEY, result).apply();
    }
    return true;
  }

  public static synchronized boolean addKnownDeviceIfSupported(
      @Nullable Context context, @Nullable String mac, @Nullable BluetoothGatt gatt) {
    // The GATT check comes first, so an unsupported device never touches the preferences.
    if (!hasServiceAndCharacteristic(gatt)) {
      return false;
    }
    return addKnownDevice(context, mac);
  }
}
