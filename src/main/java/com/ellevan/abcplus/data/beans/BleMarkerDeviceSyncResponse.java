/*
 * Gson fills deviceName from the JSON key device_name, and the object can also be Java-serialized.
 */
package com.ellevan.abcplus.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The name the server keeps for a BLE marker button.
 */
public class BleMarkerDeviceSyncResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Without this annotation Gson would look for a key named deviceName.
     */
    @SerializedName("device_name")
    private String deviceName;

    public BleMarkerDeviceSyncResponse() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
