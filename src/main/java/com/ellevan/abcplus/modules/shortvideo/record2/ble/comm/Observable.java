/*
 * Contract for registering observers and broadcasting a BLE device disconnection to them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble.comm;

import com.clj.fastble.data.BleDevice;

public interface Observable {
     void addObserver(Observer observer);

     void deleteObserver(Observer observer);

     void notifyObserver(BleDevice bleDevice);
}
