/*
 * Builds a ShareSheet with a switch for showing each player's stats on the poster and a list of
 * players, of whom at most one can be marked MVP. While the sheet is open the choices live in mvp
 * and visible, and they reach onDone only from the dialog's dismiss listener, so an unchanged
 * state is reported too. checks maps each player name to its check view so that one tap can redraw
 * all of them.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.view.View

/**
 * 数据 / MVP 面板:海报上是否显示每人数据,以及从可发布的球友里选 MVP(再点一次取消)。
 * 面板关闭时把选择交回 [onDone]。
 */
internal class MatchShareStatsSheet(
    private val design: ShareDesign,
    private val players: List<MatchSharePlan.Player>,
    private val colorNames: List<String>,
    currentMvp: String?,
    currentVisible: Boolean,
    private val onDone: (mvp: String?, visible: Boolean) -> Unit,
) {
    /**
     * A current MVP whose name matches no player starts as null, so no check is on and onDone
     * reports null unless a player is picked.
     */
    private var mvp = currentMvp?.takeIf { name -> players.any { it.name == name } }
    private var visible = currentVisible
    private val sheet = ShareSheet(design, title = "数据 / MVP")
    /**
     * The map is keyed by name: with two players of the same name, the later row's check replaces
     * the earlier one here.
     */
    private val checks = mutableMapOf<String, ShareCheck>()

    init {
        sheet.addRow(
            sheet.wrapRows(listOf(sheet.buildRow(title = "海报上显示每人数据", trailing = design.createSwitch(visible) { visible = it })))
        )
        sheet.addRow(sheet.buildHeader(title = "MVP", note = if (players.isEmpty()) "没有可选的球友" else "点一下选中，再点取消"))
        if (players.isNotEmpty()) sheet.addRow(sheet.wrapRows(players.map(::buildPlayerRow)))
        sheet.dialog.setOnDismissListener { onDone(mvp, visible) }
    }

    private fun buildPlayerRow(player: MatchSharePlan.Player): View {
        // Zero threes or blocks are left out. For example, 12 points, 2 threes and 0 blocks give
        // "12 分 · 2 三分".
        val stats = listOfNotNull(
            "${player.points} 分",
            player.threes.takeIf { it > 0 }?.let { "$it 三分" },
            player.blocks.takeIf { it > 0 }?.let { "$it 盖帽" },
        ).joinToString(" · ")
        val check = ShareCheck(design.context, design, if (player.name == mvp) ShareCheck.State.ON else ShareCheck.State.OFF)
        checks[player.name] = check
        val row = design.createHorizontalRow(
            10f,
            design.createAvatar(player.name, ShareDesign.pickColor(player.name, colorNames), 30f),
            design.createText(design.buildTitleDetail(player.name, "  $stats", 15f, 600), 15f, design.textPrimaryColor),
            design.createSpacer(),
            check,
        )
        row.setOnClickListener {
            // Tapping the current MVP clears the choice, and tapping anyone else moves it to that
            // player.
            mvp = if (mvp == player.name) null else player.name
            // Every check is reset from mvp, which turns the previous MVP off without tracking it
            // separately.
            checks.forEach { (name, view) ->
                view.state = if (name == mvp) ShareCheck.State.ON else ShareCheck.State.OFF
                view.invalidate()
            }
        }
        return row
    }

    fun showSheet() = sheet.show()
}
