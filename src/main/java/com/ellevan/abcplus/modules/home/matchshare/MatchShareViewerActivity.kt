/*
 * Shows a shared highlight reel fetched by code: a header card with title, publisher and optional
 * score, a save-all button, one card per player group with play and save actions, and a report
 * link. onCreate reads the code from the intent, keeps only its letters and digits, shows a
 * loading line and calls MatchShareApi.fetch. On success the share is added to recents, a view
 * event is sent and render replaces the column's content. On failure the error text replaces it.
 * Saving goes through at most one MatchShareSaver at a time, held in saver and cancelled in
 * onDestroy.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout

/** 用分享码看球友发布的集锦:比分、每人的高光,可以播放或保存到相册(整场或只存某人)。 */
class MatchShareViewerActivity : ShareActivity() {

    /**
     * Both render and the failure branch clear this single column and refill it.
     */
    private val column by lazy { design.createVerticalRow(12f) }
    /**
     * Non-null exactly while a save runs; save checks this field to refuse a second save.
     */
    private var saver: MatchShareSaver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("集锦")
        column.setPadding(design.toPxInt(16), design.toPxInt(12), design.toPxInt(16), design.toPxInt(24))
        page.addView(wrapInScrollView(column), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // For example, " AB-12 " becomes "AB12". A missing extra becomes empty, and the activity
        // then finishes at once.
        val code = intent.getStringExtra("code")?.filter(Char::isLetterOrDigit).orEmpty()
        if (code.isEmpty()) return finish()
        column.addView(design.createText("正在加载…", 14f, design.textSecondaryColor))
        MatchShareApi.fetch(code) { result ->
            result.onSuccess { share ->
                MatchShareStore.addRecent(share)
                MatchShareApi.sendEvent(share.code, "view")
                // The optional "player" extra picks which group is listed first.
                render(share, intent.getStringExtra("player"))
            }
            result.onFailure {
                column.removeAllViews()
                column.addView(design.createText(it.message ?: "分享码无效或已过期", 15f, design.textPrimaryColor, maxLines = 3))
            }
        }
    }

    private fun render(share: MatchShare, focus: String?) {
        column.removeAllViews()
        setTitleText(share.displayTitle)
        val head = design.createVerticalRow(6f, design.createText(share.displayTitle, 20f, design.textPrimaryColor, 800, maxLines = 2))
        head.addView(design.createText("${share.publisher.name} 发布", 13f, design.textSecondaryColor))
        share.score?.let {
            // Missing parts fall back: a null name uses the home or away label, and a null score
            // shows 0, so only an away score of 3 gives "主队 0 : 3 客队".
            head.addView(design.createText("${it.homeName ?: "主队"} ${it.homeScore ?: 0} : ${it.awayScore ?: 0} ${it.awayName ?: "客队"}", 17f, design.textPrimaryColor, 700, monospace = true))
        }
        column.addView(design.wrapInCard(head, 16f), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(design.createPillButton("保存整场到相册", ShareDesign.colorPrimary, 0xFFFFFFFF.toInt()) { save(share, null) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // 点进来时指定了球员的,把他排在最前
        val groups = share.groups.sortedByDescending { focus != null && it.player == focus }
        // The groups are sorted by a Boolean key, true first, and the sort is stable. With focus
        // "A" and groups B, A, C the order becomes A, B, C, and with a null focus it stays as
        // received.
        for (group in groups) {
            // The label falls back for an unnamed group, but the save button still passes the raw
            // player name with orEmpty.
            val name = group.player ?: "未命名"
            val row = design.createHorizontalRow(
                10f,
                design.createAvatar(name, ShareDesign.pickColor(name, share.groups.mapNotNull { it.player }), 32f),
                design.createText("$name · ${group.clips.size} 个高光", 15f, design.textPrimaryColor, 600),
                design.createSpacer(),
                design.createTextButton("播放") { group.url?.let { startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(it), "video/mp4")) } },
                design.createTextButton("保存") { save(share, group.player.orEmpty()) },
            )
            column.addView(design.wrapInCard(row, 14f), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        column.addView(design.createTextButton("举报", color = design.textSecondaryColor) {
            // The reason text is fixed. Only success or failure of the call is shown, not its
            // content.
            MatchShareApi.report(share.code, "内容不当", null) { r -> design.showToast(if (r.isSuccess) "已收到举报" else "举报失败") }
        })
    }

    private fun save(share: MatchShare, player: String?) {
        // A tap while a save is running only shows a toast, so two savers never run together.
        if (saver != null) return design.showToast("正在保存，请稍候")
        saver = MatchShareSaver(share, player).apply {
            // Progress is scaled by 100 and truncated, so 0.375 shows "保存中 37%".
            progressListener = { setTitleText("保存中 ${(it * 100).toInt()}%") }
            // saver is cleared first, so a new save can start as soon as this one reports, and the
            // title set during progress is restored.
            resultListener = { result ->
                saver = null
                setTitleText(share.displayTitle)
                result.onSuccess { design.showToast("已保存到相册") }
                result.onFailure { design.showToast(it.message ?: "保存失败") }
            }
            // Both listeners are set before start is called.
            start()
        }
    }

    override fun onDestroy() {
        // A running save is cancelled before the activity is torn down.
        saver?.cancel()
        super.onDestroy()
    }
}
