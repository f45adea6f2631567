/*
 * Decides whether a BLE device is a marker by comparing its advertised name, trimmed and ignoring
 * case, against one fixed name. The name parsed from the raw scan record takes precedence over the
 * name supplied by the caller.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

final class BleMarkerNamePolicy {
  public BleMarkerNamePolicy() {
  }

  public static boolean isMarkerName(@Nullable String name) {
    return name != null && "iTAG".equalsIgnoreCase(name.trim());
  }

  public static boolean matchesMarkerName(@Nullable String name, @Nullable byte[] scanRecord) {
    String displayName = parseLocalName(scanRecord);
    // The supplied name is used only when the scan record carries no name.
    if (displayName == null) {
      displayName = name;
    }
    return isMarkerName(displayName);
  }

  // Walks the advertising data structures; 0x09 is the complete local name, 0x08 the shortened one.
  @Nullable
  public static String parseLocalName(@Nullable byte[] scanRecord) {
    if (scanRecord == null) {
      return null;
    }
    String shortName = null;
    int index = 0;
    while (index < scanRecord.length) {
      int length = scanRecord[index] & 0xFF;
      // Each length byte counts its type byte plus the data. A zero length, or a structure that
      // would run past the end, stops parsing.
      if (length == 0 || index + length >= scanRecord.length) {
        break;
      }
      int type = scanRecord[index + 1] & 0xFF;
      if ((type == 0x08 || type == 0x09) && length > 1) {
        // For bytes [05, 09, 'a','b','c','d'], length 5 starts the text at index 2 and reads 4
        // bytes, giving "abcd".
        String value = new String(scanRecord, index + 2, length - 1, StandardCharsets.UTF_8).trim();
        if (type == 0x09) {
          return value;
        }
        // A shortened name is kept only as a fallback, because a complete name found later returns
        // immediately.
        shortName = value;
      }
      index += length + 1;
    }
    return shortName;
  }
}
