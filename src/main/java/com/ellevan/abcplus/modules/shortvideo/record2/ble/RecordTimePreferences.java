/*
 * Reads four integer recording-time settings through `SharePreferenceUtils` on the application
 * context, and writes each default on the first read so that later reads return the stored value.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;

import com.evratix.common.utils.SharePreferenceUtils;

final class RecordTimePreferences {

    public final Context appContext;

    public RecordTimePreferences(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns false in every case and ignores `context`.
     */
    public boolean isRecordTimeEnabled(Context context) {
        return false;
    }

    public int getRecordTimeStart() {
        return getOrInitInt("sp_record_time_start", 8);
    }

    public int getRecordTimeEnd() {
        return getOrInitInt("sp_record_time_end", 2);
    }

    public int getRecordTimeStart2() {
        return getOrInitInt("sp_record_time_start2", 8);
    }

    public int getRecordTimeEnd2() {
        return getOrInitInt("sp_record_time_end2", 2);
    }

    /**
     * Sums only the first start/end pair; with the defaults this is 8 + 2 = 10.
     */
    public int getRecordTimeTotal() {
        return getRecordTimeStart() + getRecordTimeEnd();
    }

    /**
     * A stored value of -100 is treated as unset, is overwritten with the default, and the default
     * is returned.
     */
    public final int getOrInitInt(String key, int defaultValue) {
        int value = SharePreferenceUtils.getInterger(appContext, key);
        if (value == -100) {
            SharePreferenceUtils.setInterger(appContext, key, defaultValue);
            return defaultValue;
        }
        return value;
    }
}
