/*
 * Answers permission checks and builds arrays of permission names for app features. The read
 * checks and media read lists are passed straight to MediaPermissionStrategy. The feature lists
 * are built here by collecting names in an ArrayList through addIfMissing, so each returned array
 * keeps insertion order and has no duplicates. Composite lists reuse simpler ones:
 * videoPublishPermissions starts from recordVideoPermissions, and fastSharePermissions starts from
 * saveMediaPermissions, then each adds legacy-write or version-specific entries. No state is kept,
 * so every call builds a fresh array from the running device.
 */
package com.ellevan.abcplus.utils.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evratix.common.utils.MediaPermissionStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Unified lookup for app permissions.
 *
 * Keeps Android-version-specific permission lists in one place.
 */
public final class AppPermissionManager {

    private AppPermissionManager() {
    }

    public static boolean hasAll(@NonNull Context context, @NonNull String[] permissions) {
        return MediaPermissionStrategy.hasAll(context, permissions);
    }

    public static boolean hasVideoRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasVideoRead(context);
    }

    public static boolean hasFullVideoRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasFullVideoRead(context);
    }

    public static boolean hasPartialVideoRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasPartialVideoRead(context);
    }

    public static boolean hasMediaRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasMediaRead(context);
    }

    public static boolean hasFullMediaRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasFullMediaRead(context, true, true);
    }

    public static boolean supportsPartialMediaAccess() {
        return MediaPermissionStrategy.supportsPartialMediaAccess();
    }

    public static boolean hasVideoLibraryRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasVideoLibraryRead(context);
    }

    public static boolean hasFullVideoLibraryRead(@NonNull Context context) {
        return MediaPermissionStrategy.hasFullVideoLibraryRead(context);
    }

    public static boolean hasRecordVideo(@NonNull Context context) {
        // Runs the camera-plus-microphone list through the same hasAll path used for arbitrary
        // arrays, so it passes only if every entry is granted.
        return hasAll(context, recordVideoPermissions());
    }

    public static boolean hasRecordPage(@NonNull Context context) {
        // recordPagePermissions returns the video recording list, so this check gives the same
        // answer as hasRecordVideo.
        return hasAll(context, recordPagePermissions());
    }

    @NonNull
    public static String[] mediaReadPermissions() {
        return MediaPermissionStrategy.mediaReadPermissions();
    }

    @NonNull
    public static String[] videoReadPermissions() {
        return MediaPermissionStrategy.videoReadPermissions();
    }

    @NonNull
    public static String[] videoLibraryReadPermissions() {
        return MediaPermissionStrategy.videoLibraryReadPermissions();
    }

    @NonNull
    public static String[] saveMediaPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // The result holds only the strategy's legacy write entries, with duplicates removed, so
        // it is a zero-length array whenever that list is empty.
        addLegacyWriteIfNeeded(permissions);
        return toArray(permissions);
    }

    @NonNull
    public static String[] mediaReadWritePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // Read entries come first and write entries follow; a write entry already present in the
        // read list is not added a second time.
        addAll(permissions, mediaReadPermissions());
        addLegacyWriteIfNeeded(permissions);
        return toArray(permissions);
    }

    @NonNull
    public static String[] videoPublishPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // For example, if the legacy list held one entry W, the result would be [CAMERA,
        // RECORD_AUDIO, W]; with an empty legacy list it is just the two recording permissions.
        addAll(permissions, recordVideoPermissions());
        addLegacyWriteIfNeeded(permissions);
        return toArray(permissions);
    }

    @NonNull
    public static String[] recordVideoPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // The list starts empty, so both names are always added, in the order camera then
        // microphone.
        addIfMissing(permissions, Manifest.permission.CAMERA);
        addIfMissing(permissions, Manifest.permission.RECORD_AUDIO);
        return toArray(permissions);
    }

    @NonNull
    public static String[] recordPagePermissions() {
        return recordVideoPermissions();
    }

    @NonNull
    public static String[] fastSharePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        addAll(permissions, saveMediaPermissions());

        // From API 33 on, nearby Wi-Fi access has its own NEARBY_WIFI_DEVICES permission, while
        // earlier versions tie Wi-Fi device discovery to location. The array therefore holds one
        // kind or the other, never both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addIfMissing(permissions, Manifest.permission.NEARBY_WIFI_DEVICES);
        } else {
            addIfMissing(permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
            addIfMissing(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return toArray(permissions);
    }

    private static void addAll(@NonNull List<String> target, @NonNull String[] permissions) {
        // Goes through addIfMissing so that merging overlapping arrays keeps the first position of
        // each name.
        for (String permission : permissions) {
            addIfMissing(target, permission);
        }
    }

    private static void addLegacyWriteIfNeeded(@NonNull List<String> target) {
        // The strategy's list is read on every call, so the result follows the device the app is
        // running on.
        for (String permission : MediaPermissionStrategy.legacyWritePermissions()) {
            addIfMissing(target, permission);
        }
    }

    private static void addIfMissing(@NonNull List<String> target, @NonNull String permission) {
        // contains is a linear scan, which is acceptable because these lists hold only a few
        // entries.
        if (!target.contains(permission)) {
            target.add(permission);
        }
    }

    @NonNull
    private static String[] toArray(@NonNull List<String> permissions) {
        // Passing a zero-length array lets toArray allocate a String[] of the right size and type.
        return permissions.toArray(new String[0]);
    }
}
