package com.ellevan.abcplus.base.interfaces;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Hears the connection to a marker button.
 */
public interface IBleConnectListener {

    void onStartConnect();

    void onConnectFail(BleDevice bleDevice, BleException exception);

    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** Every change of the connection state; listeners that need only the events above skip it. */
    default void onConnectionStateChange(BleDevice bleDevice, BluetoothGatt gatt, int status, int newState) {
    }
}
