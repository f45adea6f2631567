/*
 * Shows the user's own published shares. Each time the screen resumes it fetches them through
 * MatchShareApi.fetchMine, then clears and rebuilds a scrollable column. The column splits the
 * items into an active section and an ended section, each drawn as a rounded card of rows. Only
 * active rows react to taps. A tap opens MatchShareManageActivity with the share code, plus the
 * share's JSON when MatchShareStore holds a matching published entry. A failed load shows a toast
 * with the error message.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

/** 我发布的集锦：列出我发布的分享，进行中的条目点击进入管理页。 */
class MatchShareMineActivity : ShareActivity() {

    /**
     * Single column that renderShares empties and refills on every load; it is created on first
     * use in onCreate and reused afterwards.
     */
    private val listContainer by lazy { design.createVerticalRow() }

    override fun onSetup() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("我发布的集锦")

        listContainer.setPadding(design.toPxInt(16), design.toPxInt(8), design.toPxInt(16), design.toPxInt(24))
        // The column sits in a scroll view that fills the page, so long lists can scroll.
        page.addView(wrapInScrollView(listContainer), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refreshes counts and status whenever the user comes
        // back from the manage screen.
        loadMyShares()
    }

    private fun loadMyShares() {
        MatchShareApi.fetchMine { result ->
            result.onSuccess { renderShares(it) }
            // Falls back to "加载失败" when the failure carries no message.
            result.onFailure { design.showToast(it.message ?: "加载失败") }
        }
    }

    private fun renderShares(list: List<MatchShareOwned>) {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        listContainer.removeAllViews()
        // An empty result shows only a centered hint 200dp down and returns before any section is
        // built.
        if (list.isEmpty()) {
            listContainer.addView(
                design.createText(
                    "还没有发布过\n在比赛详情右上角点「发布」，把高光私密分享给球友",
                    14f, design.textSecondaryColor, maxLines = 0, gravity = Gravity.CENTER
                ),
                design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also { it.topMargin = design.toPxInt(200) }
            )
            return
        }
        // isActive also checks expiry, so a share whose status is still "active" but is past
        // expiresAt lands in the ended group.
        val active = list.filter { it.isActive }
        val ended = list.filter { !it.isActive }
        // The title is null for an empty group, which makes addSection skip it; three active
        // shares give the header "私密发布中 · 3 场".
        addSection(active.takeIf { it.isNotEmpty() }?.let { "私密发布中 · ${it.size} 场" }, active)
        addSection(ended.takeIf { it.isNotEmpty() }?.let { "已结束 · 云端已删除" }, ended)
    }

    private fun addSection(title: String?, items: List<MatchShareOwned>) {
        if (title == null || items.isEmpty()) return
        listContainer.addView(
            design.createText(
                title, 13f, design.textSecondaryColor
            ).also { it.setPadding(design.toPxInt(16), design.toPxInt(18), design.toPxInt(16), design.toPxInt(7)) }
        )
        val card = design.createVerticalRow().also { col ->
            col.background = design.createRoundedDrawable(design.cardColor, 10f)
        }
        items.forEachIndexed { i, owned ->
            if (i > 0) card.addView(design.createDivider().also { (it.layoutParams as LinearLayout.LayoutParams).leftMargin = design.toPxInt(16) })
            card.addView(
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(design.toPxInt(16), design.toPxInt(11), design.toPxInt(16), design.toPxInt(11))
                    // With no publishedAt the date is empty, so the detail line starts with " · ".
                    val createdStr = owned.publishedAt?.let { formatDate(it) } ?: ""
                    // Ended rows separate "cancelled" from every other status, and all of those
                    // others are shown as expired.
                    val statusStr = when {
                        owned.isActive -> "剩 ${owned.daysLeft} 天"
                        owned.status == "cancelled" -> "已取消"
                        else -> "已过期"
                    }
                    // Untitled shares fall back to a label built from the formatted code.
                    val title = owned.title.ifEmpty { "球局 · 口令 ${MatchShare.formatCode(owned.code)}" }
                    // The text column gets weight 1 with zero width, so it takes the remaining
                    // space and pushes the chevron to the end.
                    addView(
                        design.createVerticalRow(
                            3f,
                            design.createText(title, 17f, design.textPrimaryColor),
                            design.createText(
                                "$createdStr · ${owned.views} 人打开 · ${owned.saves} 人保存 · $statusStr",
                                12f, design.textSecondaryColor
                            )
                        ), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    )
                    if (owned.isActive) addView(design.createText("›", 20f, design.borderColor))
                    // Ended rows get no chevron and no click handler, so they cannot be opened.
                    if (owned.isActive) setOnClickListener { openManageActivity(owned, it) }
                },
                design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
        }
        listContainer.addView(card, design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun openManageActivity(item: MatchShareOwned, anchor: View?) {
        // When no locally published entry has this code, the "share" extra is null and only the
        // code is passed.
        val matchShare = MatchShareStore.published.find { it.code == item.code }?.share
        startActivity(
            Intent(this, MatchShareManageActivity::class.java)
                .putExtra("code", item.code)
                .putExtra("share", matchShare?.json?.toString())
        )
    }
}
