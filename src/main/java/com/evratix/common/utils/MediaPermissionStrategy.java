/*
 * Works out which Android runtime permissions the app requests for reading media and for legacy
 * storage writes, and checks whether they are granted, both varying with Build.VERSION.SDK_INT.
 * mediaReadPermissions builds the read list: empty when SystemMediaPicker.isPickerOnlyMode() is
 * true, READ_EXTERNAL_STORAGE below TIRAMISU, and READ_MEDIA_IMAGES/READ_MEDIA_VIDEO from
 * TIRAMISU, plus READ_MEDIA_VISUAL_USER_SELECTED from UPSIDE_DOWN_CAKE. The has* checks rebuild
 * the same lists and test them, so request lists and checks stay in step. "Full" checks treat the
 * user-selected permission as optional, "partial" means that permission is granted while full
 * access is not, and hasMediaRead accepts either.
 */
package com.evratix.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class MediaPermissionStrategy {

    private MediaPermissionStrategy() {
    }

    /**
     * Keeps each permission at most once in the list; the lists hold only a few entries, so the
     * linear contains check costs little.
     */
    private static void addIfMissing(@NonNull List<String> permissions, @NonNull String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true. Unlike the
     * media checks below, every entry counts, including READ_MEDIA_VISUAL_USER_SELECTED.
     */
    public static boolean hasAll(@NonNull Context context, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips READ_MEDIA_VISUAL_USER_SELECTED, so access counts as full only when every other listed
     * permission is granted. An empty list, as in picker-only mode, counts as full access.
     */
    private static boolean hasAllRequiredMediaPermissions(
            @NonNull Context context,
            @NonNull String[] permissions
    ) {
        if (permissions.length == 0) {
            return true;
        }

        for (String permission : permissions) {
            boolean optionalPartialSelection = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(
                    permission
            );
            if (optionalPartialSelection) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasFullImageRead(@NonNull Context context) {
        return hasFullMediaRead(context, true, false);
    }

    public static boolean hasFullMediaRead(
            @NonNull Context context,
            boolean includeImages,
            boolean includeVideos
    ) {
        return hasAllRequiredMediaPermissions(context, mediaReadPermissions(includeImages, includeVideos));
    }

    public static boolean hasFullVideoLibraryRead(@NonNull Context context) {
        return hasAllRequiredMediaPermissions(context, videoLibraryReadPermissions());
    }

    public static boolean hasFullVideoRead(@NonNull Context context) {
        return hasFullMediaRead(context, false, true);
    }

    public static boolean hasImageRead(@NonNull Context context) {
        return hasMediaRead(context, true, false);
    }

    public static boolean hasMediaRead(@NonNull Context context) {
        return hasMediaRead(context, true, true);
    }

    public static boolean hasPartialImageRead(@NonNull Context context) {
        return hasPartialMediaRead(context, true, false);
    }

    public static boolean hasPartialMediaRead(
            @NonNull Context context,
            boolean includeImages,
            boolean includeVideos
    ) {
        // Example: on UPSIDE_DOWN_CAKE with the user-selected permission granted but
        // READ_MEDIA_IMAGES denied, hasFullMediaRead(context, true, false) is false, so this
        // returns true. In picker-only mode supportsPartialMediaAccess() is false, so the result
        // is always false.
        return supportsPartialMediaAccess()
                && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED
                && !hasFullMediaRead(context, includeImages, includeVideos);
    }

    public static boolean hasPartialVideoRead(@NonNull Context context) {
        return hasPartialMediaRead(context, false, true);
    }

    public static boolean hasVideoLibraryRead(@NonNull Context context) {
        // Builds its list with scopedMediaReadPermissions directly, bypassing the picker-only
        // check, so the real video permissions are tested even in picker-only mode.
        if (hasFullVideoLibraryRead(context)) {
            return true;
        }

        // On UPSIDE_DOWN_CAKE and later, a grant for user-selected media alone is accepted as
        // library access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasVideoRead(@NonNull Context context) {
        return hasMediaRead(context, false, true);
    }

    @NonNull
    public static String[] imageReadPermissions() {
        return mediaReadPermissions(true, false);
    }

    @NonNull
    public static String[] legacyWritePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // WRITE_EXTERNAL_STORAGE is requested only up to P; on newer versions an empty array is
        // returned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            addIfMissing(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return toArray(permissions);
    }

    @NonNull
    public static String[] mediaReadPermissions() {
        return mediaReadPermissions(true, true);
    }

    @NonNull
    private static String[] scopedMediaReadPermissions(
            boolean includeImages,
            boolean includeVideos
    ) {
        ArrayList<String> permissions = new ArrayList<>();
        // From TIRAMISU, images and videos each need their own permission, so each flag adds its
        // own entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (includeImages) {
                addIfMissing(permissions, Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (includeVideos) {
                addIfMissing(permissions, Manifest.permission.READ_MEDIA_VIDEO);
            }
            // The user-selected permission is added only when some media type is requested, so
            // both flags false still gives an empty list.
            if ((includeImages || includeVideos)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                addIfMissing(permissions, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        } else if (includeImages || includeVideos) {
            addIfMissing(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return toArray(permissions);
    }

    public static boolean supportsPartialMediaAccess() {
        return !SystemMediaPicker.isPickerOnlyMode()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    @NonNull
    private static String[] toArray(@NonNull List<String> permissions) {
        // Passing a zero-length array lets toArray allocate a correctly sized String[].
        return permissions.toArray(new String[0]);
    }

    @NonNull
    public static String[] videoLibraryReadPermissions() {
        return scopedMediaReadPermissions(false, true);
    }

    @NonNull
    public static String[] videoReadPermissions() {
        return mediaReadPermissions(false, true);
    }

    /**
     * True for either full or partial access. Example: on UPSIDE_DOWN_CAKE with
     * READ_MEDIA_VISUAL_USER_SELECTED granted it returns true before the loop; below TIRAMISU with
     * includeImages true, only READ_EXTERNAL_STORAGE is tested; with both flags false the list is
     * empty and the result is true.
     */
    public static boolean hasMediaRead(
            @NonNull Context context,
            boolean includeImages,
            boolean includeVideos
    ) {
        String[] permissions = mediaReadPermissions(includeImages, includeVideos);
        if (permissions.length == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        for (String permission : permissions) {
            boolean optionalPartialSelection = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(
                    permission
            );
            if (optionalPartialSelection) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static String[] mediaReadPermissions(
            boolean includeImages,
            boolean includeVideos
    ) {
        // An empty array makes every has* check built on this list report access as granted.
        if (SystemMediaPicker.isPickerOnlyMode()) {
            // In picker-only mode no media-read permissions are requested.
            return new String[0];
        }

        return scopedMediaReadPermissions(includeImages, includeVideos);
    }
}
