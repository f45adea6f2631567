/*
 * Code-built dashboard of three pages stacked in one FrameLayout and shown one at a time by
 * updateTab. applyData stores a JSON state and the match map, then rebuilds the carousel, drafts,
 * samples, library grid and mine card from them; setBarInsets, setTutorialsJson and setCouponCount
 * each update a single part. The selection state (selecting, selected) is shared by the library
 * bar, the grid cells and the long-press menu. A self-reposting autoAdvance runnable turns the
 * match carousel every 5 seconds, and setSolidHeader notifies the listener when the header should
 * turn opaque.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 仪表盘的整套视图(纯代码搭建):三页 —— 0 首页(比赛轮播、工具、教程、草稿、示例),
 * 1 集锦(比赛网格,长按多选删除),2 我的(账号、会员、优惠券、分享入口)。
 * 所有点击都交给 [onAction](动作, 值),由 HomeDashboard 分发。尺寸参数一律按 dp 传入。
 */
class DashboardViews(
    private val activity: Activity,
    val onAction: (String, String) -> Unit
) : FrameLayout(activity) {

    /** 首页工具格的一项;"更多" 打开其余工具。 */
    class Tool(val label: String, val icon: String)

    companion object {
        /** 轮播下方的圆点:当前页实心,其余空心;只有一场或没有比赛时不显示。 */
        fun setDotsOf(dots: TextView, matches: List<DashboardMatch>, position: Int) {
            // Example: three matches at position 1 give "○ ● ○".
            dots.text = if (matches.size < 2) "" else matches.indices.joinToString(" ") { if (it == position) "●" else "○" }
        }
    }

    /**
     * Night mode is read once at construction, so these colors don't follow a later mode change
     * without a new instance.
     */
    private val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    val bgColor: Int = if (night) 0xFF0E1120.toInt() else 0xFFF4F5F8.toInt()
    val textColor: Int = if (night) Color.WHITE else 0xFF1A1C24.toInt()
    val onPrimaryColor: Int = Color.WHITE
    private val subColor: Int = if (night) 0x99FFFFFF.toInt() else 0xFF7A7F8C.toInt()
    private val cardColor: Int = if (night) 0xFF1C2030.toInt() else Color.WHITE
    val fillSize = ViewGroup.LayoutParams.MATCH_PARENT
    val wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT

    /** 状态栏、导航栏占的高度(dp)。 */
    var statusInset = 0
        private set
    private var navInset = 0

    /**
     * Both flags are set by callers; autoAdvance skips its turn while either is true.
     */
    var isUserInteracting = false
    var isPagerPaused = false
    /**
     * The open all-tools dialog; its dismiss listener clears it, so handleBack only sees a live
     * one.
     */
    var moreDialog: Dialog? = null
        private set
    /**
     * Changes only through setSolidHeader, which fires headerStyleChange on a real change and not
     * on repeats.
     */
    var hasSolidHeader = false
        private set
    private var headerStyleChange: (() -> Unit)? = null

    /** 工具按 MainFragment.openToolByTitle 认的名字报出;首页一排放前三个和"更多"。 */
    private val tools = listOf(
        "边看边剪", "AI识球", "加记分牌", "分屏录像", "跟球运镜", "远程记分", "打点记录", "录像设置", "文件快传", "设备列表", "装备商城", "更多"
    ).map { Tool(it, "tri") }

    /**
     * Last full state from applyData; sections read keys such as sports, drafts, samples, task,
     * user and loading from it.
     */
    private var state = JSONObject()
    private var matchList: List<DashboardMatch> = emptyList()
    private var tab = 0
    private var selecting = false
    /**
     * Folder names of chosen matches, insertion-ordered so the delete action lists them in tap
     * order.
     */
    private val selected = LinkedHashSet<String>()
    /**
     * Null until setCouponCount is called; rebuildMine then prefers it over the user JSON's
     * coupons.
     */
    private var couponCount: Int? = null

    private val pages = FrameLayout(activity)
    private val homeScroll = ScrollView(activity)
    private val homeColumn = newColumn()
    private val pager = ViewPager(activity)
    private val dots = makeText("", 10, 0xCCFFFFFF.toInt())
    private val tutorialTitle = makeText("视频教程", 18, textColor, bold = true)
    private val tutorialList = TutorialList(activity)
    private val draftColumn = newColumn()
    private val sampleColumn = newColumn()
    private val libraryColumn = newColumn()
    private val libraryBar = newRow()
    private val libraryTitle = makeText("集锦", 22, textColor, bold = true)
    /**
     * Switching between the match and sample tabs rebuilds the library grid.
     */
    private val libraryTabs = DashboardTextTabs(activity, listOf("比赛", "示例"), textColor, subColor, toDp(1).toFloat(), 0) { rebuildLibrary() }
    /**
     * The grid gets each cell from buildCell.
     */
    private val grid = DashboardGrid(activity, ::buildCell)
    private val mineScroll = ScrollView(activity)
    private val mineColumn = newColumn()

    private val autoAdvance = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            // Advances one page, wrapping with modulo: with 4 matches page 3 goes to 0. It skips
            // while paused, interacting, hidden or with fewer than two pages, but reposts itself
            // after 5000 ms on every run, skipped or not.
            if (!isPagerPaused && !isUserInteracting && count > 1 && isShown) pager.setCurrentItem((pager.currentItem + 1) % count, true)
            postDelayed(this, 5000)
        }
    }

    init {
        setBackgroundColor(bgColor)
        // pages gets its children in the order home, library, mine, so child index equals the tab
        // number in updateTab.
        addView(pages, makeLayoutParams(fillSize, fillSize))
        // 首页
        val pagerBox = FrameLayout(activity).apply { clipChildren = false }
        pagerBox.addView(pager, makeLayoutParams(fillSize, fillSize))
        pagerBox.addView(dots, makeLayoutParams(wrapSize, wrapSize, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottom = 60))
        // The carousel has a fixed 440 dp height; the dots sit 60 dp above its bottom.
        homeColumn.addView(pagerBox, makeWeightLayoutParams(fillSize, 440))
        homeColumn.addView(buildToolRow())
        addSpacer(homeColumn, 20)
        homeColumn.addView(tutorialTitle.apply { setPaddingDp(this, 20, 0, 20, 8) })
        tutorialList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tutorialList.clipToPadding = false
        setPaddingDp(tutorialList, 20, 0, 20, 0)
        // StartSnap is given 20 dp, the same as the list's left padding.
        StartSnap(toDp(20)).attachToRecyclerView(tutorialList)
        homeColumn.addView(tutorialList)
        homeColumn.addView(draftColumn)
        homeColumn.addView(sampleColumn)
        addSpacer(homeColumn, 110)
        homeScroll.addView(homeColumn)
        // The header turns opaque once the home page scrolls past 380 dp; updateTab uses the same
        // threshold.
        homeScroll.setOnScrollChangeListener { _, _, y, _, _ -> setSolidHeader(y > toDp(380)) }
        pages.addView(homeScroll, makeLayoutParams(fillSize, fillSize))
        // 集锦
        libraryBar.gravity = Gravity.CENTER_VERTICAL
        libraryBar.addView(libraryTitle, LinearLayout.LayoutParams(0, wrapSize, 1f))
        libraryColumn.addView(libraryBar.apply { setPaddingDp(this, 20, 12, 20, 8) })
        libraryColumn.addView(libraryTabs.apply { setPaddingDp(this, 20, 0, 20, 12) })
        libraryColumn.addView(grid, makeWeightLayoutParams(fillSize, 0, 1f))
        pages.addView(libraryColumn, makeLayoutParams(fillSize, fillSize))
        // 我的
        mineScroll.addView(mineColumn)
        pages.addView(mineScroll, makeLayoutParams(fillSize, fillSize))
        // This listener holds the initial empty matchList; bindPager clears it and adds one for
        // the current list whenever data arrives.
        pager.addOnPageChangeListener(DotsPageListener(dots, matchList, this))
        // Shows page 0 and sets the initial header state.
        updateTab(0)
        // The first run happens when the posted runnable executes, and each run then schedules the
        // next 5000 ms later.
        post(autoAdvance)
    }

    // ---- 外部调用 ----

    fun setOnHeaderStyleChange(change: () -> Unit) {
        headerStyleChange = change
    }

    /** 顶部、底部要让开的像素;转成 dp 后重排各页的留白。 */
    fun setBarInsets(top: Int, bottom: Int) {
        // Pixels become dp by truncating division, e.g. 63 px at density 2.625 gives 24 dp; an
        // unchanged pair returns early so the pager isn't rebuilt.
        val topDp = (top / resources.displayMetrics.density).toInt()
        val bottomDp = (bottom / resources.displayMetrics.density).toInt()
        if (topDp == statusInset && bottomDp == navInset) return
        statusInset = topDp
        navInset = bottomDp
        setPaddingDp(libraryColumn, 0, statusInset, 0, 0)
        setPaddingDp(mineColumn, 0, statusInset, 0, navInset)
        // Grid bottom padding is 110 dp plus the nav inset, e.g. 110 + 48 = 158 dp.
        grid.setPadding(0, 0, 0, toDp(110 + navInset))
        // Rebuilds the carousel pages after the new inset values are stored.
        bindPager()
    }

    fun setTutorialsJson(json: String) {
        // Malformed JSON gives an empty list; entries that aren't objects are dropped by
        // mapNotNull.
        val arr = runCatching { JSONArray(json) }.getOrElse { JSONArray() }
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        // Title and list hide together when no tutorial remains; TutorialAdapter receives 200 and
        // 112 as dp sizes.
        tutorialTitle.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        tutorialList.visibility = tutorialTitle.visibility
        tutorialList.adapter = TutorialAdapter(items, this, 200, 112)
    }

    fun setCouponCount(count: Int) {
        couponCount = count
        // Only the visible mine page is rebuilt now; otherwise the count shows at the next
        // rebuildMine.
        if (tab == 2) rebuildMine()
    }

    fun updateTab(index: Int) {
        // Out-of-range indexes are clamped: 5 becomes 2, -1 becomes 0.
        tab = index.coerceIn(0, 2)
        for (i in 0 until pages.childCount) pages.getChildAt(i).visibility = if (i == tab) View.VISIBLE else View.GONE
        // Leaving the library cancels multi-select.
        if (tab != 1) exitSelectMode()
        if (tab == 2) rebuildMine()
        // Only the home page can have a clear header, and only while scrolled 380 dp or less.
        setSolidHeader(tab != 0 || homeScroll.scrollY > toDp(380))
    }

    /** 整页状态(比赛、用户、项目、示例、草稿)到了,重建各块。 */
    fun applyData(data: JSONObject, matches: Map<String, DashboardMatch>) {
        state = data
        // The carousel and grid order follows the map's iteration order.
        matchList = matches.values.toList()
        // Drops selections whose matches are gone, so a later delete only sends keys still in the
        // map.
        selected.retainAll(matches.keys)
        bindPager()
        rebuildDrafts()
        rebuildSamples()
        rebuildLibrary()
        rebuildMine()
    }

    fun exitSelectMode() {
        if (!selecting) return
        selecting = false
        selected.clear()
        rebuildLibrary()
    }

    /** 返回键:先关更多工具,再退出多选,再回首页;都没有返回假。 */
    fun handleBack(): Boolean {
        // Checked in order: dialog, then selection, then tab. Returning to home also reports tab 0
        // through onAction so the floating tabs follow.
        moreDialog?.let { if (it.isShowing) { it.dismiss(); return true } }
        if (selecting) { exitSelectMode(); return true }
        if (tab != 0) { updateTab(0); onAction("tab", "0"); return true }
        return false
    }

    fun showMoreTools() {
        val column = newColumn().apply { setPaddingDp(this, 20, 20, 20, 20) }
        column.addView(makeText("全部工具", 18, textColor, bold = true))
        // Lists every tool except the 更多 entry itself.
        for (tool in tools.filter { it.label != "更多" }) {
            addSpacer(column, 12)
            val row = makeText(tool.label, 15, textColor)
            bindClick(row, tool.label, ToolClickAction(tool, this))
            column.addView(row)
        }
        column.background = makeCardDrawable(cardColor, 16, 0)
        moreDialog = Dialog(activity).apply {
            setContentView(column)
            // The identity check keeps a newer dialog's reference if an older one is dismissed
            // later.
            setOnDismissListener { if (moreDialog === this) moreDialog = null }
            show()
        }
    }

    // ---- 搭积木用的小工具 ----

    fun toDp(dp: Int): Int = context.dpToPx(dp.toFloat()).roundToInt()

    /**
     * Negative values pass through unscaled so MATCH_PARENT (-1) and WRAP_CONTENT (-2) survive;
     * everything else is dp.
     */
    private fun size(dp: Int) = if (dp < 0) dp else toDp(dp)

    fun makeLayoutParams(width: Int, height: Int, gravity: Int = Gravity.NO_GRAVITY, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
        LayoutParams(size(width), size(height), gravity).apply { setMargins(toDp(left), toDp(top), toDp(right), toDp(bottom)) }

    fun makeWeightLayoutParams(width: Int, height: Int, weight: Float = 0f) =
        LinearLayout.LayoutParams(size(width), size(height), weight)

    fun newColumn() = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    fun newRow() = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }

    fun addSpacer(parent: LinearLayout, dp: Int) {
        val horizontal = parent.orientation == LinearLayout.HORIZONTAL
        // Only the main axis gets the dp size; the cross axis is 1 px.
        parent.addView(Space(context), LinearLayout.LayoutParams(if (horizontal) toDp(dp) else 1, if (horizontal) 1 else toDp(dp)))
    }

    fun makeText(text: String, sp: Int, color: Int, bold: Boolean = false, maxLines: Int = 0) = TextView(context).apply {
        this.text = text
        setTextColor(color)
        // The size goes through dpToPx and is set in pixels, so TypedValue applies no system font
        // scale to it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dpToPx(sp.toFloat()))
        if (bold) typeface = Typeface.DEFAULT_BOLD
        // maxLines 0 means no line limit and no ellipsis.
        if (maxLines > 0) {
            this.maxLines = maxLines
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    /** 半透明小胶囊标签。 */
    fun makeLabel(text: String) = makeText(text, 12, onPrimaryColor, bold = true).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPaddingDp(this, 10, 0, 10, 0)
        background = makeCardDrawable(0x33FFFFFF, 12, 0x26FFFFFF)
    }

    fun makeCardDrawable(color: Int, radius: Int, stroke: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = toDp(radius).toFloat()
        // A stroke color of 0 means no border; any other value gives a 1 dp border.
        if (stroke != 0) setStroke(toDp(1), stroke)
    }

    fun setCardBackground(view: View, color: Int, radius: Int) {
        view.background = makeCardDrawable(color, radius, 0)
        // clipToOutline makes content respect the rounded corners.
        view.clipToOutline = true
    }

    fun makeGradient(from: Int, to: Int, radius: Int, orientation: GradientDrawable.Orientation) =
        GradientDrawable(orientation, intArrayOf(from, to)).apply { cornerRadius = toDp(radius).toFloat() }

    /** 封面上压暗的一层,顶部实色 30% 后渐到页底色。 */
    fun makeShade() = View(context).apply {
        background = ShapeDrawable(RectShape()).apply { shaderFactory = GradientShaderFactory(0x33000000, this@DashboardViews) }
    }

    /** 简单的实心图形图标:tri 播放三角,其余为圆点。 */
    fun makeIcon(kind: String, sizeDp: Int, color: Int): View = IconView(context, kind, color)
        .apply { minimumWidth = toDp(sizeDp); minimumHeight = toDp(sizeDp) }

    /** Named, not anonymous: kotlin-android-extensions gives an anonymous View subclass its view cache twice (ClassFormatError). */
    private class IconView(context: Context, private val kind: String, color: Int) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        override fun onDraw(canvas: Canvas) {
            // Draws in a square of the shorter side at the top-left; the triangle starts 15% in
            // from the left edge.
            val s = min(width, height).toFloat()
            if (kind == "tri") {
                canvas.drawPath(Path().apply { moveTo(s * 0.15f, 0f); lineTo(s, s / 2); lineTo(s * 0.15f, s); close() }, paint)
            } else canvas.drawCircle(s / 2, s / 2, s / 2, paint)
        }
    }

    fun makeCover(url: String?) = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        if (!url.isNullOrBlank()) loadImage(url, this)
    }

    fun loadImage(url: String, image: ImageView) {
        if (url.isNotBlank()) Glide.with(image).load(url).centerCrop().into(image)
    }

    fun setPaddingDp(view: View, left: Int, top: Int, right: Int, bottom: Int) =
        view.setPadding(toDp(left), toDp(top), toDp(right), toDp(bottom))

    fun bindClick(view: View, label: String, action: () -> Unit) {
        view.contentDescription = label
        view.isClickable = true
        view.setOnClickListener { action() }
    }

    /** 各运动项目的小图标一排,当前项目高亮;点一下切换项目。 */
    fun buildSportIcons(): View {
        val row = newRow()
        // A missing sports array gives an empty row.
        val sports = state.optJSONArray("sports") ?: JSONArray()
        val current = state.optString("sport")
        for (i in 0 until sports.length()) {
            val sport = sports.optJSONObject(i) ?: continue
            val key = sport.optString("key")
            val chip = makeText(sport.optString("icon"), 18, onPrimaryColor).apply {
                gravity = Gravity.CENTER
                // The current sport's chip gets the brighter background.
                background = makeCardDrawable(if (key == current) 0x66FFFFFF else 0x22FFFFFF, 18, 0)
            }
            bindClick(chip, sport.optString("name")) { onAction("sport", key) }
            // Spacers go only between chips, not before the first.
            if (i > 0) addSpacer(row, 8)
            row.addView(chip, makeWeightLayoutParams(36, 36))
        }
        return row
    }

    fun getSceneLabel(scene: String): String {
        val sports = state.optJSONArray("sports") ?: JSONArray()
        for (i in 0 until sports.length()) {
            val sport = sports.optJSONObject(i) ?: continue
            if (sport.optString("key") == scene) return sport.optString("name")
        }
        return "其他"
    }

    /** 主队 比分 : 比分 客队;没有比分时返回 null。 */
    fun buildScoreRow(data: JSONObject, sp: Int): View? {
        // Missing score entries read as 0 through optInt. The team defaults apply only when the
        // whole teams array is missing; a missing entry shows an empty name, since optString
        // returns "" there.
        val score = data.optJSONArray("score") ?: return null
        val teams = data.optJSONArray("teams")
        val row = newRow()
        row.addView(makeText(teams?.optString(0) ?: "主队", 14, 0xCCFFFFFF.toInt()))
        addSpacer(row, 10)
        row.addView(makeText("${score.optInt(0)} : ${score.optInt(1)}", sp, onPrimaryColor, bold = true))
        addSpacer(row, 10)
        row.addView(makeText(teams?.optString(1) ?: "客队", 14, 0xCCFFFFFF.toInt()))
        return row
    }

    /** 封面取原始录像,没有就取最后一段;都没有返回 null。 */
    fun pickCoverVideo(match: DashboardMatch): String? =
        (match.videos.firstOrNull { DashboardLibrary.isRawVideo(it) } ?: match.videos.lastOrNull())?.path?.takeIf { it.isNotBlank() }

    // ---- 各块 ----

    private fun setSolidHeader(solid: Boolean) {
        if (solid == hasSolidHeader) return
        hasSolidHeader = solid
        headerStyleChange?.invoke()
    }

    private fun bindPager() {
        // The page is remembered and old listeners cleared, then the page is restored clamped to
        // the new list: page 4 with 3 matches becomes 2, and an empty list gives 0.
        val current = pager.currentItem
        pager.clearOnPageChangeListeners()
        // A new adapter on each call; the loading flag comes from the state JSON.
        pager.adapter = MatchPagerAdapter(matchList, this, state.optBoolean("loading"))
        pager.addOnPageChangeListener(DotsPageListener(dots, matchList, this))
        pager.currentItem = current.coerceAtMost(max(0, matchList.size - 1))
        setDotsOf(dots, matchList, pager.currentItem)
    }

    private fun buildToolRow(): View {
        val row = newRow().apply { setPaddingDp(this, 12, 16, 12, 0) }
        // The home row shows tools 0 to 2 plus the last entry (更多).
        for (tool in tools.take(3) + tools.last()) {
            val cell = newColumn().apply { gravity = Gravity.CENTER_HORIZONTAL }
            val disc = FrameLayout(context).apply { background = ShapeDrawable(OvalShape()).apply { shaderFactory = RingShaderFactory() } }
            disc.addView(makeIcon(tool.icon, 18, onPrimaryColor), makeLayoutParams(18, 18, Gravity.CENTER))
            cell.addView(disc, makeWeightLayoutParams(48, 48))
            addSpacer(cell, 6)
            cell.addView(makeText(tool.label, 12, textColor))
            bindClick(cell, tool.label, ToolClickAction(tool, this))
            row.addView(cell, LinearLayout.LayoutParams(0, wrapSize, 1f))
        }
        return row
    }

    private fun sectionTitle(parent: LinearLayout, title: String, more: String?, action: String) {
        val row = newRow().apply { setPaddingDp(this, 20, 20, 20, 8) }
        row.addView(makeText(title, 18, textColor, bold = true), LinearLayout.LayoutParams(0, wrapSize, 1f))
        // The more link sends its action with an empty value.
        if (more != null) row.addView(makeText(more, 13, subColor).also { bindClick(it, more) { onAction(action, "") } })
        parent.addView(row)
    }

    private fun listRow(parent: LinearLayout, title: String, meta: String, action: String, value: String) {
        val row = newColumn().apply { setPaddingDp(this, 16, 12, 16, 12) }
        setCardBackground(row, cardColor, 12)
        row.addView(makeText(title, 15, textColor, bold = true, maxLines = 1))
        if (meta.isNotBlank()) row.addView(makeText(meta, 12, subColor, maxLines = 1))
        bindClick(row, title) { onAction(action, value) }
        parent.addView(row, makeWeightLayoutParams(fillSize, wrapSize).apply { setMargins(toDp(20), 0, toDp(20), toDp(8)) })
    }

    private fun rebuildDrafts() {
        draftColumn.removeAllViews()
        val drafts = state.optJSONArray("drafts") ?: JSONArray()
        sectionTitle(draftColumn, "剪辑草稿", "工作台", "studio")
        // An export in progress is listed above the drafts.
        state.optJSONObject("task")?.let { task ->
            listRow(draftColumn, task.optString("title").ifBlank { "正在导出" }, "导出中", "progress", task.optString("id"))
        }
        for (i in 0 until drafts.length()) {
            val draft = drafts.optJSONObject(i) ?: continue
            listRow(draftColumn, draft.optString("title").ifBlank { "未命名草稿" }, draft.optString("meta"), "draft", draft.optString("id"))
        }
    }

    private fun rebuildSamples() {
        sampleColumn.removeAllViews()
        val samples = state.optJSONArray("samples") ?: JSONArray()
        // The 加载 link appears only while there are no samples; it sends loadSamples.
        sectionTitle(sampleColumn, "示例集锦", if (samples.length() == 0) "加载" else null, "loadSamples")
        for (i in 0 until samples.length()) {
            val sample = samples.optJSONObject(i) ?: continue
            listRow(sampleColumn, sample.optString("title"), sample.optString("meta"), "sample", sample.optString("id"))
        }
    }

    private fun rebuildLibrary() {
        // Keeps child 0 (the title) and removes everything after it, so the delete and cancel
        // buttons are not added twice across rebuilds.
        libraryBar.removeViews(1, libraryBar.childCount - 1)
        libraryTitle.text = if (selecting) "已选 ${selected.size} 场" else "集锦"
        if (selecting) {
            val delete = makeText("删除", 15, 0xFFFF3B30.toInt(), bold = true)
            // Sends the selected folder names as a JSON array string; an empty selection does
            // nothing.
            bindClick(delete, "删除") { if (selected.isNotEmpty()) onAction("delete", JSONArray(selected.toList()).toString()) }
            libraryBar.addView(delete)
            addSpacer(libraryBar, 16)
            val cancel = makeText("取消", 15, textColor)
            bindClick(cancel, "取消") { exitSelectMode() }
            libraryBar.addView(cancel)
        }
        // The match tab's badge shows the match count.
        libraryTabs.setBadge(0, matchList.size)
        // Match entries use the folder name as id; sample entries take id and title from the
        // state's samples.
        val rows = if (libraryTabs.selected == 0) matchList.map { DashboardEntry("small", it.folder.name) }
        else (state.optJSONArray("samples") ?: JSONArray()).let { s -> (0 until s.length()).map { DashboardEntry("sample", s.optJSONObject(it).optString("id"), s.optJSONObject(it).optString("title")) } }
        // An empty list becomes a single empty entry so the grid shows a hint instead of nothing.
        grid.setRows(if (rows.isEmpty()) listOf(DashboardEntry("empty")) else rows)
    }

    private fun buildCell(entry: DashboardEntry): View {
        if (entry.kind == "empty") return makeText("还没有比赛,去首页录一场吧", 14, subColor).apply {
            gravity = Gravity.CENTER
            setPaddingDp(this, 20, 40, 20, 40)
        }
        if (entry.kind == "sample") {
            val column = newColumn()
            listRow(column, entry.detail, "示例", "sample", entry.id)
            return column
        }
        // A match no longer in matchList yields an empty placeholder view.
        val match = matchList.firstOrNull { it.folder.name == entry.id } ?: return View(context)
        val cell = newColumn().apply { setPaddingDp(this, 0, 0, 0, 12) }
        val cover = FrameLayout(context)
        setCardBackground(cover, 0xFF323748.toInt(), 12)
        cover.addView(makeCover(pickCoverVideo(match)), makeLayoutParams(fillSize, fillSize))
        // In selection mode each cover gets a 22 dp check badge in its top-right corner, filled
        // blue when chosen.
        if (selecting) cover.addView(
            makeText(if (entry.id in selected) "✔" else "", 14, onPrimaryColor, bold = true).apply {
                gravity = Gravity.CENTER
                background = makeCardDrawable(if (entry.id in selected) 0xFF3478F6.toInt() else 0x66000000, 11, onPrimaryColor)
            },
            makeLayoutParams(22, 22, Gravity.TOP or Gravity.RIGHT, top = 8, right = 8)
        )
        cell.addView(cover, makeWeightLayoutParams(fillSize, 110))
        addSpacer(cell, 6)
        cell.addView(makeText(match.json.optString("title"), 14, textColor, bold = true, maxLines = 1))
        cell.addView(makeText("${match.json.optString("when")} · ${getSceneLabel(match.json.optString("scene"))}", 12, subColor, maxLines = 1))
        bindClick(cell, match.json.optString("title")) {
            if (!selecting) onAction("detail", entry.id) else {
                // Toggles: remove returns false when the key was absent, and only then is it
                // added.
                if (!selected.remove(entry.id)) selected.add(entry.id)
                rebuildLibrary()
            }
        }
        // A long press opens the menu and consumes the event.
        cell.setOnLongClickListener { showContextMenu(cell, entry.id); true }
        return cell
    }

    /** 长按一场比赛:播放、数据、编辑、多选、删除。 */
    private fun showContextMenu(anchor: View, key: String) {
        val column = newColumn().apply { setPaddingDp(this, 16, 8, 16, 8) }
        column.background = makeCardDrawable(cardColor, 12, 0)
        val window = PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // 多选 enters selection mode with the long-pressed match already chosen; 删除 deletes just
        // this match as a one-item JSON array.
        val onSelect: (String) -> Unit = { item ->
            when (item) {
                "播放" -> onAction("play", key)
                "数据" -> onAction("data", key)
                "编辑" -> onAction("edit", key)
                "多选" -> { selecting = true; selected.add(key); rebuildLibrary() }
                "删除" -> onAction("delete", JSONArray().put(key).toString())
            }
        }
        for (item in listOf("播放", "数据", "编辑", "多选", "删除")) {
            val text = makeText(item, 15, if (item == "删除") 0xFFFF3B30.toInt() else textColor).apply { setPaddingDp(this, 8, 8, 24, 8) }
            bindClick(text, item, ContextMenuAction(window, onSelect, item))
            column.addView(text)
        }
        window.showAsDropDown(anchor)
    }

    private fun rebuildMine() {
        mineColumn.removeAllViews()
        val user = state.optJSONObject("user") ?: JSONObject()
        val card = newColumn().apply { setPaddingDp(this, 16, 16, 16, 16) }
        setCardBackground(card, cardColor, 16)
        // Guests see only the login card in place of the account details; the rows below are
        // listed either way.
        if (!user.optBoolean("login")) {
            card.addView(makeText("登录 / 注册", 20, textColor, bold = true))
            card.addView(makeText("登录后可以发布、剪辑和保存集锦", 13, subColor))
            bindClick(card, "登录") { onAction("login", "") }
        } else {
            card.addView(makeText(user.optString("name"), 20, textColor, bold = true, maxLines = 1))
            if (user.optString("intro").isNotBlank()) card.addView(makeText(user.optString("intro"), 13, subColor, maxLines = 2))
            addSpacer(card, 8)
            val vip = if (user.optBoolean("vip")) "${user.optString("tier")} · ${user.optString("until")}" else "开通会员,解锁全部功能"
            card.addView(makeText(vip, 13, 0xFFFF9F0A.toInt()).also { bindClick(it, "会员") { onAction("account", "会员") } })
            // The invite-code entry appears only while the user isn't bound.
            if (!user.optBoolean("bound")) card.addView(makeText("填写邀请码", 13, 0xFF3478F6.toInt()).also { bindClick(it, "填写邀请码") { onAction("account", "填写邀请码") } })
            if (user.optString("invite").isNotBlank()) card.addView(makeText("我的邀请码 ${user.optString("invite")}", 13, subColor))
        }
        addSpacer(mineColumn, 12)
        mineColumn.addView(card, makeWeightLayoutParams(fillSize, wrapSize).apply { setMargins(toDp(20), 0, toDp(20), toDp(12)) })
        // The count from setCouponCount wins; otherwise the user's coupons is used, where a
        // missing or negative value leaves the meta blank. E.g. no set count and coupons 3 gives
        // "3 张可用".
        val coupons = couponCount ?: user.optInt("coupons", -1).takeIf { it >= 0 }
        listRow(mineColumn, "我的优惠券", coupons?.let { "$it 张可用" } ?: "", "account", "我的优惠券")
        listRow(mineColumn, "我发布的集锦", "", "account", "我发布的集锦")
        listRow(mineColumn, "扫码看集锦", "扫一扫好友的分享码", "scan", "")
        listRow(mineColumn, "输入分享码", "", "code", "")
        listRow(mineColumn, "设置", "", "account", "设置")
        // free is shown with one decimal, e.g. 12.34 gives 12.3; the 110 dp bottom padding keeps
        // the last line clear of the bottom bar.
        mineColumn.addView(makeText(String.format(Locale.CHINA, "手机可用空间 %.1f GB · 版本 %s", user.optDouble("free", 0.0), user.optString("version")), 12, subColor).apply {
            setPaddingDp(this, 20, 8, 20, 110)
        })
    }
}
