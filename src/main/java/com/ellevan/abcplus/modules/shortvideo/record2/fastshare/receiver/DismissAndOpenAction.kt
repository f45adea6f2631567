/*
 * A () -> Unit callback that dismisses the given dialog, then starts MarkerRecordActivity from the
 * receiver activity.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.app.Dialog
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordActivity

internal class DismissAndOpenAction(
    private val dialog: Dialog,
    private val activity: FileReceiverActivity
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        MarkerRecordActivity.start(activity)
    }
}
