/*
 * Requests the activity's required permissions through its permission launcher when run.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class PermissionRequiredRunnable internal constructor(
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        activity.permissionLauncher.launch(activity.requiredPermissions)
    }
}
