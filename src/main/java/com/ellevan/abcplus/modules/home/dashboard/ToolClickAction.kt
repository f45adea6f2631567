/*
 * A tap on the 更多 tool opens the extra tools. Any other tool first closes that dialog if it is
 * showing, then reports the tap with its label.
 */
package com.ellevan.abcplus.modules.home.dashboard

internal class ToolClickAction(
    private val tool: DashboardViews.Tool,
    private val views: DashboardViews
) : () -> Unit {
    override fun invoke() {
        if (tool.label == "更多") {
            views.showMoreTools()
        } else {
            views.moreDialog?.dismiss()
            views.onAction("tool", tool.label)
        }
    }
}
