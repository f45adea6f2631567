package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Classic (not BLE) Bluetooth headsets and wearables, whose volume keys can mark a recording.
 */
public final class ClassicWearableDeviceUtil {

    private ClassicWearableDeviceUtil() {
    }

    /**
     * True while a headset or A2DP device is connected. False with no context, no or disabled
     * Bluetooth, or without the permission to ask.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            return adapter.isEnabled()
                    && (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED);
        } catch (SecurityException e) {
            return false;
        }
    }
}
