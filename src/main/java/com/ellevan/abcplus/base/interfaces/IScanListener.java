package com.ellevan.abcplus.base.interfaces;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Hears a BLE scan for marker buttons: its start, each marker seen, and the markers found.
 */
public interface IScanListener {

    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);
}
