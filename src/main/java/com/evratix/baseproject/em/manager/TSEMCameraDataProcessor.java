/*
 * Holds a single byte delta that a synchronized setter updates.
 */
package com.evratix.baseproject.em.manager;

public class TSEMCameraDataProcessor {
    byte yDelta = 0;
    public synchronized void setYDelta(byte yDelta) {
        this.yDelta = yDelta;
    }
}
