/*
 * Callback that receives the BLE device whose disconnection an Observable broadcasts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble.comm;

import com.clj.fastble.data.BleDevice;

public interface Observer {
    void disConnected(BleDevice bleDevice);
}
