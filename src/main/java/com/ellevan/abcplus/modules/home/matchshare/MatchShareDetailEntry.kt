/*
 * Builds a tappable summary card at the top of a container, loads the match's share plan and score
 * summary on one background thread, and decides what the publish button shows and does. addHeader
 * must run before loadPlan for the card to be filled in: loadPlan skips the summary when no header
 * exists, and bindHeader does nothing without the detail view. The background task writes the plan
 * and a one-shot retry action, which styleShareButton and onShareClick then read on the main
 * thread. A tap opens the poster of a published share, starts a retry, warns that there are no
 * highlights, or passes the plan to the publish screen.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectFragment
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * 比赛数据头部卡片与发布入口：构建头部、后台加载 plan 与摘要、处理发布按钮。
 */
class MatchShareDetailEntry {

    /**
     * One worker thread, so plan loads run one after another in call order, and a later load's
     * result overwrites an earlier one's.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Last successfully built plan, or null after a failed build. Readers compare its folder with
     * the requested one before using it.
     */
    @Volatile
    private var plan: MatchSharePlan? = null
    /**
     * Set only after a failed build. It holds a call that repeats the same load with the same
     * copied inputs, and onShareClick uses it at most once.
     */
    @Volatile
    private var retryLoad: ((Activity) -> Unit)? = null

    /**
     * Views kept so bindHeader can refresh them. headerLayout also marks that the header has
     * already been added.
     */
    private var headerLayout: LinearLayout? = null
    private var scoreView: TextView? = null
    private var detailView: TextView? = null

    /**
     * Adds the card at index 0 of the container only once, and later calls return at once. Sizes
     * are dp values turned into pixels by density, e.g. 58 dp at density 3 gives 174 px.
     */
    fun addHeader(container: LinearLayout, onTap: Runnable) {
        if (headerLayout != null) return
        val ctx = container.context
        val d = ctx.resources.displayMetrics.density
        fun px(v: Float): Int = (v * d).roundToInt()

        val scoreTv = TextView(ctx).apply {
            setTextColor(0xFF111318.toInt()); setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // Tabular figures keep every digit the same width, so the score does not shift as it
            // changes.
            setFontFeatureSettings("tnum"); includeFontPadding = false
            text = "—"
        }
        val detailTv = TextView(ctx).apply {
            maxLines = 2; includeFontPadding = false
            setLineSpacing(px(2f).toFloat(), 1f)
        }
        val readTag = TextView(ctx).apply {
            text = "数据 ›"; setTextColor(0xFFFF8A00.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            typeface = Typeface.DEFAULT_BOLD
        }
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply {
                setColor(0xFFFFFFFF.toInt()); cornerRadius = px(16f).toFloat()
            }
            elevation = px(2f).toFloat()
            setPadding(px(14f), 0, px(14f), 0)
            addView(scoreTv)
            // A thin vertical divider between the score and the detail text.
            addView(View(ctx).apply { setBackgroundColor(0x14111318) },
                    LinearLayout.LayoutParams(px(1f), px(30f))
                        .apply { leftMargin = px(12f) })
            // Zero width with weight 1 lets the detail text take the space left between the score
            // and the tag.
            addView(detailTv, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                .apply { leftMargin = px(12f); rightMargin = px(8f) })
            addView(readTag)
            setOnClickListener { _ -> onTap.run() }
        }
        container.addView(card, 0, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, px(58f)
        ).apply { leftMargin = px(12f); rightMargin = px(12f); topMargin = px(10f); bottomMargin = px(2f) })

        // The fields are set before bindHeader, which returns early while detailView is null. With
        // zero scores the placeholder names are not shown, so the card reads "—" and "本场数据".
        headerLayout = card; scoreView = scoreTv; detailView = detailTv
        bindHeader(0, 0, null, "红队", "蓝队", 0, 0)
    }

    /**
     * True only when the cached plan belongs to this folder and has groups, the folder has
     * published entries, and matchPlanToPublished returns one result per plan group. Before any
     * plan has loaded it is false.
     */
    private fun hasPublishedShare(folder: String?): Boolean {
        val cached = plan?.takeIf { it.folder == folder } ?: return false
        if (folder == null || cached.groups.isEmpty()) return false
        val published = MatchShareStore.getPublishedInFolder(folder)
        if (published.isEmpty()) return false
        return MatchShareStore.matchPlanToPublished(cached).size == cached.groups.size
    }

    /**
     * Restyles the button from hasPublishedShare, so calling it again after loadPlan finishes
     * updates it. A 100 dp corner radius (300 px at density 3) exceeds half the height of an
     * ordinary button, which gives it round ends.
     */
    fun styleShareButton(btn: TextView, folder: String?) {
        val cover = hasPublishedShare(folder)
        val d = btn.resources.displayMetrics.density
        btn.text = if (cover) "🔒 已发布" else "发布"
        btn.setTextColor(if (cover) 0xFF1FA347.toInt() else 0xFFFFFFFF.toInt())
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        btn.background = GradientDrawable().apply {
            setColor(if (cover) 0x2930D158 else 0xFF0A84FF.toInt())
            cornerRadius = 100f * d
        }
    }

    /**
     * Does nothing for a null folder. The highlight count is taken from the caller's list and
     * counts segments that are not excluded, e.g. 6 segments with 2 excluded gives 4.
     */
    fun loadPlan(activity: Activity, folder: String?, title: String?,
                  segments: List<LocalVideoSelectFragment.PreClipSegment>,
                  roster: Map<String, PlayerScoreEventStore.RosterPlayer>,
                  groupNames: Map<String, String>, primaryPath: String?,
                  startedAt: Long, lengthMs: Long, explicitGroup: String?,
                  onReady: Runnable) {
        if (folder == null) return
        // 复制入参，交给后台线程使用
        val segCopy = segments.toList()
        val rosterCopy = roster.toMap()
        val namesCopy = groupNames.toMap()
        val appCtx = activity.applicationContext
        val total = segments.count { !it.excluded }
        executor.execute {
            // A failed build sets plan to null, replacing any earlier plan. A share tap then shows
            // the "still reading" toast and starts the load again.
            val built = runCatching {
                MatchSharePlanFactory.buildPlan(appCtx, folder, title, segCopy, rosterCopy, namesCopy, primaryPath, startedAt, lengthMs, explicitGroup)
            }
            plan = built.getOrNull()
            // The retry closure reuses the copies, so a retry rebuilds from the same snapshot even
            // if the caller's lists have changed since.
            retryLoad = if (built.isFailure) { a -> loadPlan(a, folder, title, segCopy, rosterCopy, namesCopy, primaryPath, startedAt, lengthMs, explicitGroup, onReady) } else null
            // The summary is built only when a header exists. If it fails, the header simply keeps
            // its previous content.
            val summary = if (headerLayout != null) runCatching { MatchSharePlanFactory.buildSummary(appCtx, folder, primaryPath, startedAt, explicitGroup) }.getOrNull() else null
            activity.runOnUiThread {
                summary?.let { s ->
                    val mvp = s.players.filter { it.points > 0 }.maxByOrNull { it.points }
                    bindHeader(s.homeScore, s.awayScore, mvp, s.homeName, s.awayName, s.players.size, total)
                }
                // onReady runs on the main thread whether the plan build succeeded or failed.
                onReady.run()
            }
        }
    }

    /**
     * Example: home 3, away 2, no MVP, 5 players and 4 highlights give the score "3:2", a bold
     * first line "红队 vs 蓝队" and a gray second line "5 名球友 · 4 段高光". A total of zero counts as no
     * score.
     */
    private fun bindHeader(home: Int, away: Int, top: MatchSharePlan.Player?, homeName: String?,
                            awayName: String?, players: Int, highlights: Int) {
        val detail = detailView ?: return
        val hasScore = home + away > 0
        scoreView?.text = if (hasScore) "$home:$away" else "—"
        val linePrimary = top?.let { "MVP ${it.name} · ${it.points} 分" }
            ?: if (hasScore) "$homeName vs $awayName" else "本场数据"
        // A zero count drops its part, and if both are zero the second line is left out.
        val bits = listOfNotNull(
            players.takeIf { it > 0 }?.let { "$it 名球友" },
            highlights.takeIf { it > 0 }?.let { "$it 段高光" }
        ).joinToString(" · ")
        // scaledDensity makes the sizes follow the user's font scale, e.g. 13 sp at 2.0 gives 26
        // px.
        val ss = detail.resources.displayMetrics.scaledDensity
        val b = SpannableStringBuilder(linePrimary)
        b.setSpan(AbsoluteSizeSpan((13 * ss).roundToInt()), 0, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        b.setSpan(ForegroundColorSpan(0xFF111318.toInt()), 0, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        b.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bits.isNotEmpty()) {
            // start marks where the second line begins, so the smaller gray spans cover only that
            // part.
            val start = b.length
            b.append("\n").append(bits)
            b.setSpan(AbsoluteSizeSpan((12 * ss).roundToInt()), start, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            b.setSpan(ForegroundColorSpan(0xFF7C8395.toInt()), start, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        detail.text = b
    }

    fun onShareClick(activity: Activity, folder: String?) {
        if (folder == null) return
        // Only the first published entry is used for the poster, and only when the whole cached
        // plan matches the published entries.
        val pub = MatchShareStore.getPublishedInFolder(folder).firstOrNull()
        val publishedShare: MatchShare? = pub?.share
        if (publishedShare != null && hasPublishedShare(folder)) {
            activity.startActivity(Intent(activity, MatchSharePosterActivity::class.java)
                .putExtra("share", publishedShare.json.toString()).putExtra("folder", folder)); return
        }
        val cached = plan?.takeIf { it.folder == folder } ?: run {
            // retryLoad is cleared before it runs, so repeated taps start at most one reload per
            // failure.
            retryLoad?.let { retryLoad = null; it(activity) }
            ShareDesign(activity).showToast("正在读取这场的高光，稍等一下"); return
        }
        if (cached.groups.isEmpty()) {
            ShareDesign(activity).createAlertBuilder().setTitle("这场没有高光").setMessage("先在录像时打点，或用 AI识球 找出投篮，再来发布").setPositiveButton("知道了", null).show(); return
        }
        // The plan is stored in MatchShareFlow before the publish activity starts, because the
        // intent does not carry it.
        MatchShareFlow.plan = cached
        activity.startActivity(Intent(activity, MatchSharePublishActivity::class.java))
    }
}
