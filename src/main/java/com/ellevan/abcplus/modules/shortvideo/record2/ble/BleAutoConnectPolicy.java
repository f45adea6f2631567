/*
 * Keeps the set of manually disconnected MAC addresses behind a pluggable Store. Each query or
 * change reads the whole set from the store, and each change writes a whole new set back.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class BleAutoConnectPolicy {
  public interface Store {
    @NonNull
    Set<String> read();

    void write(@NonNull Set<String> macs);
  }

  public final Store store;

  public BleAutoConnectPolicy(@NonNull Store store) {
    this.store = store;
  }

  @NonNull
  public static String normalizeMac(@Nullable String mac) {
    // Trims and upper-cases the address, so " aa:bb " and "AA:BB" match; null becomes "".
    return mac == null ? "" : mac.trim().toUpperCase(Locale.US);
  }

  public boolean isManuallyDisconnected(@Nullable String mac) {
    return store.read().contains(normalizeMac(mac));
  }

  public void setManuallyDisconnected(@Nullable String mac, boolean disconnected) {
    String normalizedMac = normalizeMac(mac);
    // Null or blank addresses are never stored.
    if (normalizedMac.isEmpty()) {
      return;
    }
    // Works on a copy, so the set returned by read is never modified in place and write always
    // receives a fresh set.
    Set<String> macs = new HashSet<>(store.read());
    if (disconnected) {
      macs.add(normalizedMac);
    } else {
      macs.remove(normalizedMac);
    }
    store.write(macs);
  }
}
