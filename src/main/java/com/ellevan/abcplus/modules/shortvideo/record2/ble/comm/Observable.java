package com.ellevan.abcplus.modules.shortvideo.record2.ble.comm;

import com.clj.fastble.data.BleDevice;

public interface Observable {
     void addObserver(Observer obj);

     void deleteObserver(Observer obj);

     /**
      * Pushes one device's disconnect to every registered observer.
      */
     void notifyObserver(BleDevice bleDevice);
}
