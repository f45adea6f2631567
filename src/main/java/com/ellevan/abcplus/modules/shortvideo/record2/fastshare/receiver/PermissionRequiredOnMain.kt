/*
 * Asks the user for the activity's required permissions through its registered permission
 * launcher.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

private class PermissionRequiredOnMain(private val activity: FileReceiverActivity) : Runnable {
    override fun run() {
        activity.permissionLauncher.launch(activity.requiredPermissions)
    }
}
