/*
 * A () -> Unit callback that only dismisses the given dialog.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.app.Dialog

internal class DismissDialogAction(
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
