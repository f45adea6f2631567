/*
 * Records a channel name from the manifest meta-data into private preferences once per install,
 * then reads it back. init writes the value on a start that finds none stored. getInstallChannel
 * returns the default if nothing has been stored yet.
 */
package com.ellevan.abcplus.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for install channel attribution (an analytics service): at the first start it records
 * the channel the manifest names (meta-data "CHANNEL"), and reports nothing anywhere.
 */
public final class ChannelAttributionManager {
    static final String PREFS = "channel_attribution";
    static final String KEY_CHANNEL = "install_channel";
    static final String DEFAULT_CHANNEL = "official";

    private ChannelAttributionManager() {
    }

    public static void init(Application application) {
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The early return keeps the first recorded channel. Later starts never overwrite it, even
        // if the manifest value changes.
        if (prefs.contains(KEY_CHANNEL)) return;
        prefs.edit().putString(KEY_CHANNEL, readChannel(application)).apply();
    }

    public static String getInstallChannel(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CHANNEL, DEFAULT_CHANNEL);
    }

    private static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // String.valueOf also covers meta-data values that are not strings, such as numbers.
            if (meta != null && meta.get("CHANNEL") != null) return String.valueOf(meta.get("CHANNEL"));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing meta-data bundle, a missing key or an unknown package name all give the
        // default.
        return DEFAULT_CHANNEL;
    }
}
