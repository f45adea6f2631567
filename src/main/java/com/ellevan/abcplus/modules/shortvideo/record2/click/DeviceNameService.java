/*
 * Resolves the display name for a BLE device type and caches it in shared preferences under
 * "ble_name_" plus the type.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.click;

import android.content.Context;
import android.text.TextUtils;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

public class DeviceNameService {
    public Context context;

    public DeviceNameService(Context context){
        this.context = context;
    }


    public String getDeviceName(String deviceType){
        // "p1" and "p2" always take the current home and away team names from RecordTimeHelper and
        // overwrite whatever was cached.
        if("p1".equals(deviceType)){
            String homeTeamName = RecordTimeHelper.getHomeTeamName(context);
            SPUtils.put(context,"ble_name_"+deviceType,homeTeamName);
            return homeTeamName;
        }else if("p2".equals(deviceType)){
            String awayTeamName = RecordTimeHelper.getAwayTeamName(context);
            SPUtils.put(context,"ble_name_"+deviceType,awayTeamName);
            return awayTeamName;
        }else {
            // Every other type only reads the cache and yields an empty string when nothing is
            // stored.
            String name = (String) SPUtils.get(context, "ble_name_" + deviceType, "");
            if(TextUtils.isEmpty(name)){
                SPUtils.put(context, "ble_name_" + deviceType,name);
            }
            return name;
        }
    }




}
