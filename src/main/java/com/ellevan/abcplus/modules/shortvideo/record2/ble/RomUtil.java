/*
 * Detects the phone maker from Build.MANUFACTURER and Build.BRAND, lower-cased. Each public check
 * passes one or two name fragments to a shared matcher, which looks for them in either field.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone maker's system apart by Build.MANUFACTURER and Build.BRAND, so vendor
 * permission screens can be opened.
 */
public final class RomUtil {

    private RomUtil() {
    }

    public static boolean isMiui() {
        return is("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return is("vivo", "iqoo");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    /**
     * A fragment found anywhere in either field counts, since this uses contains rather than
     * equality. A null field becomes "", which matches no non-empty fragment. Locale.ROOT keeps
     * the lower-casing the same whatever the user's locale.
     */
    private static boolean is(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
