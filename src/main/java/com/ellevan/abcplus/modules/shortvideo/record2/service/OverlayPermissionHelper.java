/*
 * Checks whether the app may draw overlays and, if it may not, shows a toast and tries to open a
 * screen where the user can grant that permission. Settings screens are tried in order: a vendor
 * permission screen chosen by ROM checks, the system overlay-permission page for this package,
 * then the app details page. A final toast is shown only when none of them can be started. Each
 * candidate intent is checked for a resolving activity before launch, and a launch that throws
 * falls through to the next.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RomUtil;
import com.evratix.common.utils.ToastUtils;

public final class OverlayPermissionHelper {

    /**
     * Same as requestOverlayPermission with the default guide text.
     */
    public static boolean checkOverlayPermission(@NonNull Activity activity) {
        return requestOverlayPermission(activity, null);
    }

    /**
     * Returns true only when permission is already granted. After opening settings it returns
     * false, because the user has not acted yet, so callers must check again later.
     */
    public static boolean requestOverlayPermission(@NonNull Activity activity, @Nullable String content) {
        if (MyForegroundService.canDrawOverlays(activity)) {
            return true;
        }
        ToastUtils.showToast(activity, TextUtils.isEmpty(content)
                ? activity.getString(R.string.trim_background_permission_guide)
                : content);
        openOverlaySettings(activity);
        return false;
    }

    public static void openOverlaySettings(@NonNull Activity activity) {
        // A null vendor intent fails the resolve check inside tryStartActivity and falls through
        // to the system page.
        if (tryStartActivity(activity, buildPermissionSettingsIntent(activity))) {
            return;
        }
        Intent manageOverlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        manageOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tryStartActivity(activity, manageOverlayIntent)) {
            return;
        }
        Intent detailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tryStartActivity(activity, detailIntent)) {
            return;
        }
        ToastUtils.showToast(activity, activity.getString(R.string.trim_background_permission_missing));
    }

    /**
     * Returns the vendor-specific permission screen for the current ROM, or null if none resolves.
     */
    @Nullable
    public static Intent buildPermissionSettingsIntent(@NonNull Activity activity) {
        // ROM checks run in a fixed order, and each candidate is returned only if an activity
        // resolves it. When several checks match, the first resolvable screen wins.
        String packageName = activity.getPackageName();
        if (RomUtil.isMiui()) {
            // One vendor has two candidate screens: the primary editor and a fallback editor.
            Intent intent = buildComponentIntent("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
            if (isIntentResolvable(activity, intent)) {
                return intent;
            }
            Intent fallback = buildComponentIntent("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            fallback.putExtra("extra_pkgname", packageName);
            if (isIntentResolvable(activity, fallback)) {
                return fallback;
            }
        }
        if (RomUtil.isVivo()) {
            Intent intent = buildComponentIntent("com.iqoo.secure",
                    "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
            // The package name is put under every key spelling shown, on the same intent.
            intent.putExtra("packagename", packageName);
            intent.putExtra("packageName", packageName);
            if (isIntentResolvable(activity, intent)) {
                return intent;
            }
        }
        if (RomUtil.isOppo()) {
            Intent intent = buildComponentIntent("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.PermissionManagerActivity");
            intent.putExtra("packageName", packageName);
            intent.putExtra("package_name", packageName);
            if (isIntentResolvable(activity, intent)) {
                return intent;
            }
        }
        if (RomUtil.isHuawei()) {
            Intent intent = buildComponentIntent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            intent.putExtra("packageName", packageName);
            intent.putExtra("package_name", packageName);
            if (isIntentResolvable(activity, intent)) {
                return intent;
            }
        }
        if (RomUtil.isMeizu()) {
            Intent intent = buildComponentIntent("com.meizu.safe",
                    "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", packageName);
            intent.putExtra("package_name", packageName);
            if (isIntentResolvable(activity, intent)) {
                return intent;
            }
        }
        // Null means no vendor screen applies or none resolves on this device.
        return null;
    }

    public static Intent buildComponentIntent(String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK is added to every component intent built here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean tryStartActivity(@NonNull Activity activity, @Nullable Intent intent) {
        // Unresolvable or null intents are rejected before any launch attempt.
        if (!isIntentResolvable(activity, intent)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isIntentResolvable(@NonNull Activity activity, @Nullable Intent intent) {
        // A null intent is never resolvable, which lets callers pass
        // buildPermissionSettingsIntent's result unchecked.
        return intent != null && intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
