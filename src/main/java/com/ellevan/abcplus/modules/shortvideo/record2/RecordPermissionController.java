/*
 * Decides whether recording may start, based on the record permission, the storage permission and
 * free external storage, and reports back only through the Host callbacks. Resume-time and
 * explicit checks open an explanation dialog. Its continue button requests the record permissions
 * through one lazily created RxPermissions, and checkStorageAndStart handles the result. That
 * method either tells the host recording is ready or shows a warning or a storage-full dialog.
 * ensureSaveMediaPermissions is a separate path that runs a caller's callback once the save
 * permissions are held.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * 录制与存储权限申请流程控制器。
 */
final class RecordPermissionController {

    public interface Host {
        @Nullable
        Activity getActivity();

        void onRecordPermissionsReady();

        void setRecordButtonClickable(boolean clickable);

        void showWarning(@NonNull String message);
    }

    public final Host host;

    /**
     * Set true the first time checkPermissionsOnResume posts an explanation; nothing in this class
     * sets it back, so later resumes without the record permission only disable the button.
     */
    public boolean explanationPending;

    /**
     * Created on first use and reused afterwards, whatever activity later calls pass in.
     */
    public @Nullable RxPermissions rxPermissions;

    public RecordPermissionController(@NonNull Host host) {
        this.host = host;
    }

    /**
     * Shows the explanation dialog immediately, without the explanationPending guard used on
     * resume.
     */
    public boolean checkRecordPermission() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return false;
        }
        if (MainFragment.hasRecordPermission(activity)) {
            return true;
        }
        host.setRecordButtonClickable(false);
        showPermissionExplanation(activity);
        return false;
    }

    public final @NonNull RxPermissions obtainRxPermissions(@NonNull Activity activity) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        return rxPermissions;
    }

    /**
     * 已拥有保存媒体所需权限时返回 true；否则发起申请，授权成功后执行回调，并返回 false。
     */
    public boolean ensureSaveMediaPermissions(@NonNull Runnable onGranted) {
        Activity activity = host.getActivity();
        if (activity == null) {
            return false;
        }
        String[] permissions = AppPermissionManager.saveMediaPermissions();
        // An empty list from saveMediaPermissions counts as granted, so nothing is requested.
        if (permissions.length <= 0 || AppPermissionManager.hasAll(activity, permissions)) {
            return true;
        }
        // Stays disabled until onSaveMediaPermissionResult runs for this request.
        host.setRecordButtonClickable(false);
        obtainRxPermissions(activity).request(permissions).subscribe(granted -> onSaveMediaPermissionResult(activity, permissions, onGranted, granted));
        return false;
    }

    public final void checkStorageAndStart() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        if (MainFragment.hasRecordPermission(activity) && MainFragment.hasStoragePermission(activity)) {
            // hasEnoughStorage returns true when space is low, so this branch runs when space is
            // sufficient and tells the host to start. In the low-space case the dialog is shown
            // and button clickability is left unchanged.
            if (!hasEnoughStorage()) {
                host.setRecordButtonClickable(true);
                host.onRecordPermissionsReady();
            } else {
                showStorageFullDialog();
            }
        } else {
            // Reached when either permission is missing. Both branches re-enable the button with
            // different warnings, and only the storage case also reports the denial to
            // MainFragment.
            if (MainFragment.hasRecordPermission(activity)) {
                MainFragment.onStorageDenied(activity);
                host.showWarning(activity.getString(R.string.please_open_storage_permisssion));
                host.setRecordButtonClickable(true);
            } else {
                host.showWarning(activity.getString(R.string.please_open_record_permisssion));
                host.setRecordButtonClickable(true);
            }
        }
    }

    // 返回 true 表示外部存储剩余空间不足
    public boolean hasEnoughStorage() {
        return RecordingStoragePolicy.isLowSpace(
                RecordingStoragePolicy.getUsableSpace(Environment.getExternalStorageDirectory()));
    }

    public final void onSaveMediaPermissionResult(
            Activity activity,
            String[] permissions,
            Runnable onGranted,
            Boolean granted
    ) {
        host.setRecordButtonClickable(true);
        // The emitted flag is cross-checked with a fresh hasAll query, so onGranted runs only when
        // every requested permission is actually held.
        if (granted && AppPermissionManager.hasAll(activity, permissions)) {
            onGranted.run();
        } else {
            host.showWarning(activity.getString(R.string.please_open_storage_permisssion));
        }
    }

    public final void showExplanationDeferred(Activity activity) {
        showPermissionExplanation(activity);
    }

    /**
     * The grant flag is ignored; checkStorageAndStart re-reads the current state and chooses the
     * start, warning or storage path itself.
     */
    public final void onExplanationPermissionResult(Boolean allGrant) {
        checkStorageAndStart();
    }

    public final void onExplanationContinue(Activity activity, DialogInterface dialog, int which) {
        obtainRxPermissions(activity).request(MainFragment.getRecordPermissions().toArray(new String[0])).subscribe(
                this::onExplanationPermissionResult
        );
    }

    public final void onExplanationCancel(Activity activity, DialogInterface dialog, int which) {
        host.setRecordButtonClickable(true);
        host.showWarning(activity.getString(R.string.please_open_record_permisssion));
    }

    /**
     * 缺少录制权限时只弹出一次权限说明弹窗。
     */
    public void checkPermissionsOnResume() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        if (MainFragment.hasRecordPermission(activity)) {
            checkStorageAndStart();
            return;
        }
        host.setRecordButtonClickable(false);
        if (explanationPending) {
            return;
        }
        explanationPending = true;
        // Posting to the decor view shows the dialog on a later main-thread pass instead of inside
        // the resume call.
        activity.getWindow().getDecorView().post(() -> showExplanationDeferred(activity));
    }

    public final void showPermissionExplanation(@NonNull Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button starts a follow-up path.
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.record_permission_explanation_title)
                .setMessage(R.string.record_permission_explanation_message)
                .setPositiveButton(R.string.record_permission_explanation_continue,
                        (dialog, which) -> onExplanationContinue(activity, dialog, which))
                .setNegativeButton(R.string.record_permission_explanation_cancel,
                        (dialog, which) -> onExplanationCancel(activity, dialog, which))
                .setCancelable(false)
                .show();
    }

    public void showStorageFullDialog() {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The button's null listener only dismisses the dialog; nothing else runs.
        new AlertDialog.Builder(
                activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("磁盘空间不足")
                .setMessage("当前磁盘空间不足，请清理空间后再继续录像。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
