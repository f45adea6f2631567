/*
 * Holds one scoreboard row's id, name and counters. While a BleDevice is attached, getMac and
 * getName read from the device instead of the stored fields.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import com.clj.fastble.data.BleDevice;

public class MyBleDevice {

    public String mac;
    public String name;
    /**
     * LinearAdapter treats count as the plain score, totalCount and okCount as shot attempts and
     * makes, and tapCount as the number shown beside the name under a match rule.
     */
    public int count;
    public int totalCount;
    public int okCount;
    public int tapCount;
    /** Sets won, as the multi-camera scoreboard state carries it. */
    public int setWins;
    public BleDevice bleDevice;

    public MyBleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /**
     * name stays null here, and getName reads the BleDevice instead.
     */
    public MyBleDevice(String mac, BleDevice bleDevice) {
        this.mac = mac;
        this.bleDevice = bleDevice;
    }

    public String getMac() {
        if (bleDevice == null) {
            return mac;
        }
        return bleDevice.getMac();
    }

    /**
     * setMac and setName change only the fields, which the getters ignore while a BleDevice is
     * attached.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        if (bleDevice == null) {
            return name;
        }
        return bleDevice.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

}
