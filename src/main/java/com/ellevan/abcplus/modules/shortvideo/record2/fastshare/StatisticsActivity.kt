/*
 * Builds a scrolling list in code. It has a heading, then one row per player from PlayerManager
 * for whom hasAnyData is true. When no player qualifies, an empty-state line is shown instead.
 * Each row shows the player's name and number, then fifteen stat fields joined with " / ".
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * The players of the roster (PlayerManager) that carry data, one line each with their counted
 * numbers.
 */
class StatisticsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converts 16dp to pixels. For example, density 2.0 gives 32 px of padding, and row
        // spacing uses half of that, 16 px.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        val root = ScrollView(this).apply {
            setBackgroundColor(Color.WHITE)
            addView(list)
        }
        setContentView(root)
        applyStatusBarPadding(root)
        list.addView(TextView(this).apply {
            text = "比赛统计"
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        val players = PlayerManager.loadPlayers(this).filter { PlayerManager.hasAnyData(it) }
        if (players.isEmpty()) {
            list.addView(TextView(this).apply {
                text = "暂无球员数据"
                setTextColor(Color.DKGRAY)
            })
        }
        for (p in players) {
            val stats = listOf(p.f, p.g, p.h, p.i, p.j, p.k, p.l, p.m, p.n, p.o, p.p, p.q, p.r, p.s, p.t)
            list.addView(TextView(this).apply {
                // listOfNotNull drops a null name or number, and the filter drops blank ones. So a
                // player with a blank name and number "7" shows just "7", with no leading space.
                text = listOfNotNull(p.name, p.number).filter { it.isNotBlank() }.joinToString(" ") +
                    "\n" + stats.joinToString(" / ")
                setTextColor(Color.BLACK)
                setPadding(0, pad / 2, 0, pad / 2)
            })
        }
    }
}
