/*
 * Function object that closes the popup window first, then passes its stored item string to the
 * selection callback.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.widget.PopupWindow

internal class ContextMenuAction(
    private val window: PopupWindow,
    private val onSelect: (String) -> Unit,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        dismissThenInvoke()
    }

    private fun dismissThenInvoke() {
        window.dismiss()
        onSelect(item)
    }
}
