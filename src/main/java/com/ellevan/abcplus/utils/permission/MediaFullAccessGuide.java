/*
 * Shows an alert telling the user that only part of their photos and videos is readable, then
 * offers three buttons. The positive button runs the caller's retry Runnable, the neutral button
 * opens this app's system settings page, and the negative button just closes the dialog. The three
 * public entry points differ only in the title and message text, which are worded for media,
 * highlight and video lists.
 */
package com.ellevan.abcplus.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ellevan.abcplus.R;

public final class MediaFullAccessGuide {

    private MediaFullAccessGuide() {
    }

    /**
     * retryRequest runs only when the user taps the positive button, not when the dialog appears,
     * so the caller supplies the logic that requests permission again.
     */
    public static void showForMedia(@NonNull Activity activity, @NonNull Runnable retryRequest) {
        show(activity,
                "需要访问全部照片和视频",
                "当前只允许访问部分照片和视频，媒体列表会显示不完整。系统权限弹窗出现时，请选择「全部照片和视频」。",
                retryRequest);
    }

    public static void showForHighlights(@NonNull Activity activity, @NonNull Runnable retryRequest) {
        show(activity,
                "需要访问全部视频",
                "集锦列表需要读取录像目录下的所有比赛录像。系统权限弹窗出现时，请选择「全部照片和视频」；如果选择「选择照片和视频」，只能看到少量集锦。",
                retryRequest);
    }

    public static void showForVideo(@NonNull Activity activity, @NonNull Runnable retryRequest) {
        show(activity,
                "需要访问全部视频",
                "当前只允许访问部分照片和视频，视频列表会显示不完整。系统权限弹窗出现时，请选择「全部照片和视频」。",
                retryRequest);
    }

    private static void show(
            @NonNull Activity activity,
            @NonNull String title,
            @NonNull String message,
            @NonNull Runnable retryRequest
    ) {
        // A fixed light alert theme is passed, so the dialog looks the same whatever theme the
        // activity uses.
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("重新授权", (dialog, which) -> retryRequest.run())
                .setNeutralButton("去系统设置", (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void openAppSettings(@NonNull Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this activity's package name points the settings screen at
        // this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
