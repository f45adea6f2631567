/*
 * Hosts the home dashboard as a full-size FrameLayout wrapped around one DashboardViews child, and
 * feeds that child a single JSON state object. Disk and network work runs on one background
 * executor: free space, cached rows, the match scan, draft summaries and the sample fetch. Each
 * result is posted back to the main thread before it touches the views or the loading flags.
 * requestRefresh starts a load and folds any calls made while that load runs into one follow-up
 * load, and each finished load starts at most one sample fetch. mountIn and setTab take over the
 * window's system bars, restoreWindow hands them back, and release tears everything down.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.StatFs
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.vip.VipCouponBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.home.creator.CreatorActivity
import com.ellevan.abcplus.modules.home.creator.CreatorProjects
import com.ellevan.abcplus.modules.home.matchshare.MatchShareMineActivity
import com.ellevan.abcplus.modules.home.matchshare.MatchShareRouter
import com.ellevan.abcplus.modules.home.matchshare.MatchShareStore
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.RecordTimeResolver
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.VideoDataActivity
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import com.ellevan.abcplus.utils.VipUtils
import com.evratix.common.utils.TimeUtils
import org.json.JSONArray
import org.json.JSONObject
import rx.Subscription
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.max

/**
 * 主页用的仪表盘。视图交给 DashboardViews。
 *
 * 核心思路:页面主线程只负责看,读盘/扫描放后台,好了再回主线程贴。
 *  - requestRefresh() 触发一次取数,中途再触发会标记一下等完了接着来一次。
 */
class HomeDashboard(
    private val activity: Activity,
    private val listener: Listener,
) : FrameLayout(activity) {

    /**
     * Implemented by the host screen; dispatch sends unhandled actions and accepted tab changes
     * here, and the pulse polls tutorials() about every 1.8 seconds.
     */
    interface Listener {
        // 删除这些比赛目录,成功后提示 successMessage
        fun deleteDashboardMatches(files: List<File>, successMessage: String)

        /**
         * 仪表盘自己不处理的页面动作(比如切到某 tab、登录),交给主界面处理
         */
        fun onDashboardAction(action: String, value: String)

        // 前置课程列表
        fun tutorials(): JSONArray
    }

    /**
     * A single thread, so loads and sample fetches never overlap and run in the order they were
     * submitted; release shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // 手机可用空间(GB)
    @Volatile
    private var freeGb = 0.0

    @Volatile
    private var matches: Map<String, DashboardMatch> = emptyMap()

    /**
     * The cache only seeds this list while it is empty; applySnapshot replaces it only when the
     * fetched JSON text differs.
     */
    @Volatile
    private var samples = JSONArray()

    private val library = DashboardLibrary(activity.applicationContext)
    /**
     * dispatch is passed as the views' action callback, so every user action from the dashboard UI
     * comes back through dispatch.
     */
    private val views = DashboardViews(activity, ::dispatch)

    /**
     * 0..2 from the tab action, or negative after setTab hides the dashboard; applyStatusBar
     * treats only tab 0 specially.
     */
    private var selectedTab = 0

    // ---- 取数 ----

    // 示例集锦成功取到一次就不再取
    private var fetchedOnce = false
    /**
     * Set before loadSnapshot is submitted and cleared in applySnapshot even on failure, so a
     * fetch that returned null can be retried.
     */
    private var fetchInFlight = false
    private var ready = true
    /**
     * Stays false until applyState runs with loading=false; while it is false, requestRefresh asks
     * for the cache pass and publishResult may still apply.
     */
    private var dataLoaded = false

    // 后台取数/扫描还没完,再触发刷新时只记一下,等这次完了接着来
    private var loadingInFlight = false
    /**
     * Records at most one follow-up, however many refreshes arrive while a load is running.
     */
    private var pendingRefresh = false

    // 最近一次喂给仪表盘的草稿列表
    private var lastDrafts = JSONArray()

    /**
     * Set only by release; posted callbacks check it and drop their results afterwards.
     */
    private var destroyed = false

    // 仪表盘接管主窗口时存的原样,离开时原样还原
    private var savedWindow: IntArray? = null

    // 仪表盘本体所在的壳,挂到主界面上用的
    private var hostView: FrameLayout? = null

    // 分享状态变了,重新取一次
    private val shareChanged: () -> Unit = { requestRefresh() }

    // 把仪表盘挂到主界面的壳里,并接管沉浸式。由主界面调。
    fun mountIn(host: FrameLayout) {
        hostView = host
        host.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        applyWindowStyle()
        views.setOnHeaderStyleChange { applyStatusBar() }
        // The gaps depend on where the host sits in the window, so they are recomputed after every
        // layout change of the host as well as on each insets dispatch.
        host.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> applyHostInsets(host) }
        // The recompute is posted so it runs after layout, and the insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(host) { _, insets -> host.post { applyHostInsets(host) };insets }
        host.post { applyHostInsets(host) }
    }

    // 按系统栏/刘海的位置,把顶底留白告诉视图,左右用内边距让开
    private fun applyHostInsets(host: FrameLayout) {
        // Root insets are null until the decor is attached; nothing is changed in that case.
        val bars = ViewCompat.getRootWindowInsets(decor) ?: return
        // Ignoring visibility keeps the top gap the same while the status bar is hidden.
        val top: Insets = bars.getInsetsIgnoringVisibility(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
        )
        val bottom: Insets = bars.getInsets(WindowInsetsCompat.Type.navigationBars())
        val location = IntArray(2)
        host.getLocationInWindow(location)
        // Top gap is the status/cutout inset minus how far down the host already starts; bottom
        // gap is how far the host reaches into the nav bar. Example: an 80 inset with the host at
        // y=0 gives a top gap of 80; a host height of 2000 in a 2200 decor with a 120 nav bar
        // gives bottom max(0, 2000-2080)=0.
        views.setBarInsets(
            max(0, top.top - location[1]),
            max(0, location[1] + host.height - (decor.height - bottom.bottom))
        )
        // Padding is set only when it differs, because a padding change relayouts the host and
        // re-enters this method through the layout listener.
        if (host.paddingLeft != top.left || host.paddingRight != top.right) {
            host.setPadding(top.left, 0, top.right, 0)
        }
    }

    // 当前用户可用的优惠券张数
    private var couponCount: Int? = null
    private var couponSubscription: Subscription? = null
    /**
     * The user whose coupons were requested; onCouponsLoaded discards results for any other id.
     */
    private var cachedUserId: Long? = null

    // 定时查一下前置课程,有变化才贴给视图
    private val pulse = object : Runnable {
        // Reposts itself every 1800 ms until release removes it. Tutorials are read only while the
        // dashboard is shown and its window is visible, and comparing the strings keeps unchanged
        // JSON from reaching the views.
        override fun run() {
            if (destroyed) return
            if (isShown && windowVisibility == View.VISIBLE) {
                val json = listener.tutorials().toString()
                if (json != lastTutorials) {
                    lastTutorials = json
                    views.setTutorialsJson(json)
                }
            }
            postDelayed(this, 1800)
        }
    }

    init {
        addView(views, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Both are posted, so they run once the view is attached and has a message queue.
        post { requestRefresh() }
        post(pulse)
        MatchShareStore.addListener(shareChanged)
    }

    // 优惠券拉回来了,数出可用的
    private fun onCouponsLoaded(uid: Long?, coupons: List<VipCouponBean>) {
        // Drops a late response for a previous user, or one that arrives after release.
        if (cachedUserId != uid || destroyed) return
        val count = coupons.count { it.isAvailable }
        couponCount = count
        views.setCouponCount(count)
    }

    /**
     * Coupon errors are swallowed, which leaves couponCount null.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun ignoreError(e: Throwable) {}

    // 从 Activity 拿 DecorView
    private val decor: View get() = activity.window.decorView

    private var lastTutorials = ""

    // 更新手机可用空间
    private fun updateAvailableStorage() {
        runCatching {
            // Available bytes divided by 2^30; for example 5,368,709,120 bytes gives 5.0. If
            // StatFs throws, the previous value is kept.
            freeGb = StatFs(activity.filesDir.path).availableBytes / 1_073_741_824.0
        }
    }

    // 收到刷新请求。后台还在取数时只记一下,等这次完了再来一次
    fun requestRefresh() {
        if (destroyed || !ready) return
        // If the user part changed since the last applyState (login, VIP, coupons), the page is
        // rebuilt right away from the last drafts instead of waiting for the disk load.
        if (dataLoaded && buildState().toString() != lastUserJson) applyState(lastDrafts)
        if (loadingInFlight) {
            pendingRefresh = true
            return
        }
        loadingInFlight = true
        val started = SystemClock.elapsedRealtime()
        // Only the first load reads the caches.
        val firstLoad = !dataLoaded
        executor.execute { loadInBackground(firstLoad, started) }
    }

    // 后台:读盘+取数。第一次顺便把上次缓存先贴一版,界面不空着
    private fun loadInBackground(loadLocal: Boolean, started: Long) {
        updateAvailableStorage()
        if (loadLocal) {
            val cachedSamples = runCatching { library.getCachedRows() }.getOrNull()
            // Cached samples fill the list only while it is empty, so they never overwrite fetched
            // ones.
            if (cachedSamples != null && samples.length() == 0) samples = cachedSamples
            val ready = runCatching { library.readCache() }.getOrNull()
            // 缓存草稿,没有则返回空数组
            val cachedDrafts = runCatching { CreatorProjects.listDraftSummaries(activity) }.getOrElse { JSONArray() }
            // The cache pass is posted before the slow match scan so the page gets content early;
            // publishResult ignores it if a full load has already landed.
            post { publishResult(ready, cachedDrafts) }
        }
        val loadStarted = SystemClock.elapsedRealtime()
        // On failure the previous matches are reused, so a scan error does not empty the page.
        val next = runCatching { library.loadMatches() }.getOrElse { e ->
            Log.w("HomeDashboard", "读取比赛", e)
            matches
        }
        val readAt = SystemClock.elapsedRealtime()
        // 草稿信息
        val drafts = runCatching { CreatorProjects.listDraftSummaries(activity) }.getOrElse { JSONArray() }
        val draftsAt = SystemClock.elapsedRealtime()
        post { publishLoaded(next, drafts, started, loadStarted, readAt, draftsAt) }
    }

    private fun publishResult(ready: Map<String, DashboardMatch>?, drafts: JSONArray) {
        // A cache pass that arrives after a full load must not overwrite that load's newer data.
        if (destroyed || dataLoaded) return
        matches = ready ?: emptyMap()
        // A missing or empty cache keeps the loading flag on, so dataLoaded stays false.
        applyState(drafts, loading = ready == null || ready.isEmpty())
    }

    // 取数取完了,更新界面
    private fun publishLoaded(
        next: Map<String, DashboardMatch>,
        drafts: JSONArray,
        started: Long,
        loadStarted: Long,
        readAt: Long,
        draftsAt: Long,
    ) {
        if (destroyed) return
        val doneAt = SystemClock.elapsedRealtime()
        matches = next
        // Pruning to the current keys is skipped when the scan returned nothing.
        if (next.isNotEmpty()) MatchShareStore.pruneFriendSources(next.keys)
        applyState(drafts)
        // The flag is cleared only after the state is applied; a queued request then starts a
        // fresh load.
        loadingInFlight = false
        // 取数期间来过的刷新请求,现在做
        if (pendingRefresh) {
            pendingRefresh = false
            requestRefresh()
        }
        // 顺带拉一次示例集锦
        refresh()
    }

    // 视图里的动作都从这里分发
    fun dispatch(action: String, value: String) {
        if (destroyed) return
        // For detail, data, play and edit, value is a match key; the other actions reuse value for
        // their own payload.
        val match = matches[value]
        when (action) {
            "detail" -> { // 视频详情
                match ?: return
                LocalVideoSelectActivity.startForFolder(activity, match.folder.name)
            }

            "data" -> { // 数据统计
                match ?: return
                // Prefers the first raw video in the match and otherwise falls back to the last
                // video in the list.
                val raw = match.videos.firstOrNull { DashboardLibrary.isRawVideo(it) } ?: match.videos.last()
                VideoDataActivity.startWithMarkerStats(
                    activity, match.folder.name,
                    RecordTimeResolver.resolveFromVideoInfo(match.folder.name, raw), raw.path, null
                )
            }

            "sport" -> { // 项目切换
                // Unknown sport keys are ignored rather than saved.
                if (value in SportSceneUtil.sportSceneKeys()) SportSceneUtil.saveSportScene(
                    activity,
                    value
                )
            }

            "play" -> { // 播放视频
                match ?: return
                openSource(AbCameraMediaRepository.infoUriString(activity, match.videos.last()))
            }

            "edit" -> { // 编辑视频
                if (!ensureLoggedIn()) return
                match ?: return
                CreatorActivity.start(activity, folder = match.folder.name)
            }

            "delete" -> {
                // value is a JSON array of match keys. Unparsable input, or no known keys, does
                // nothing, and keys that resolve to the same folder count once.
                val arr = runCatching { JSONArray(value) }.getOrNull() ?: return
                val picked = mutableListOf<DashboardMatch>()
                for (idx in 0 until arr.length()) matches[arr.optString(idx)]?.let {
                    picked += it
                }
                val targets = picked.distinctBy { it.folder }
                if (targets.isEmpty()) return
                fun isLinked(item: DashboardMatch) =
                    OnlyMarkerSessionRepository.hasSession(activity, item.folder.name)

                // Only matches without a marker-only session add to the freed space, taken from
                // each match's gb field. Example: 0.3 GB shows "0.3 GB", 0.05 GB shows "51 MB",
                // and 0 shows the 1 MB floor.
                val freedGb = targets.filterNot(::isLinked).sumOf { it.json.optDouble("gb") }
                val freedSize = if (freedGb >= 0.1) {
                    String.format(Locale.CHINA, "%.1f GB", freedGb)
                } else String.format(
                    Locale.CHINA,
                    "%.0f MB",
                    max(1.0, freedGb * 1024)
                )
                // The dialog theme follows night mode.
                val sameTheme =
                    (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                            Configuration.UI_MODE_NIGHT_YES
                val title =
                    if (targets.size == 1) "删除「${targets[0].json.optString("title")}」？"
                    else "删除 ${targets.size} 场集锦？"
                // When every target is a marker-only session, the message says only records are
                // removed; a mixed selection gets the delete-and-free wording.
                val allManual = targets.all(::isLinked)
                val message = if (allManual) {
                    "只从集锦里移除这些打点记录，手机相册里的视频不受影响。"
                } else {
                    "视频会从这台手机删除，释放 $freedSize，不可恢复。已保存到相册的不受影响。"
                }
                // show() returns the dialog so the positive button can be tinted red; if the
                // button is null, the tint is skipped. Confirming exits select mode before the
                // listener deletes the folders.
                val ok = AlertDialog.Builder(
                    activity,
                    if (sameTheme) android.R.style.Theme_DeviceDefault_Dialog_Alert
                    else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                ).setTitle(title).setMessage(message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除") { _, _ ->
                        views.exitSelectMode()
                        listener.deleteDashboardMatches(
                            targets.map(DashboardMatch::folder),
                            if (allManual) "已从集锦移除" else "已删除，释放 $freedSize",
                        )
                    }.show().getButton(AlertDialog.BUTTON_POSITIVE) ?: return
                ok.setTextColor(0xFFFF3B30.toInt())
            }

            "sample" -> { // 示例视频
                // Opens the first sample whose id equals value; if none matches, nothing opens.
                if (samples.length() > 0) for (idx in 0 until samples.length()) {
                    val sample = samples.getJSONObject(idx)
                    if (sample.optString("id") == value) {
                        openSource(sample.optString("url"))
                        break
                    }
                }
            }

            "scan" -> { // 观众扫
                MatchShareRouter.openScanner(activity)
            }

            "code" -> { // 观众输码
                MatchShareRouter.enterCode(activity)
            }

            "account" -> {
                // Only this entry is handled locally, behind the login check; every other account
                // entry goes to the listener.
                if (value == "我发布的集锦") {
                    if (ensureLoggedIn()) activity.startActivity(
                        Intent(
                            activity,
                            MatchShareMineActivity::class.java
                        )
                    )
                } else listener.onDashboardAction(action, value)
            }

            "share" -> {
                MatchShareRouter.launchViewer(activity, value)
            }

            "progress", "studio" -> {
                if (ensureLoggedIn()) CreatorActivity.start(activity)
            }

            "draft" -> {
                if (ensureLoggedIn()) CreatorActivity.start(activity, draft = value)
            }

            "loadSamples" -> refresh {
                if (samples.length() == 0) Toast.makeText(
                    activity,
                    "示例集锦加载失败，请检查网络",
                    Toast.LENGTH_SHORT
                ).show()
            }

            "tab" -> {
                // Non-numeric or out-of-range values are dropped before they reach the listener.
                val next = value.toIntOrNull()?.takeIf { it in 0..2 } ?: return
                selectedTab = next

                listener.onDashboardAction(action, value)
            }

            else -> {
                listener.onDashboardAction(action, value)
            }
        }
    }

    // 切 tab:负数表示离开仪表盘,隐藏并还原窗口;否则接管窗口并切到对应页
    fun setTab(index: Int) {
        selectedTab = index
        // 仪表盘接管主界面窗口,进出只切显隐
        visibility = if (index < 0) View.GONE else View.VISIBLE
        hostView?.visibility = visibility
        if (index >= 0) {
            applyWindowStyle()
            views.updateTab(index)
        } else restoreWindow()
    }

    // 系统栏改成透明、内容铺到栏下;第一次接管时记下原来的窗口状态
    private fun applyWindowStyle() {
        val window = activity.window
        // The original state is captured only on the first takeover, so repeated calls never
        // overwrite it with the dashboard's own transparent settings; the last slot keeps just the
        // translucent-status bit.
        if (savedWindow == null) savedWindow = intArrayOf(
            window.statusBarColor,
            window.navigationBarColor,
            decor.systemUiVisibility,
            window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
        )
        // The translucent flags must be off, and bar backgrounds drawn, for the transparent bar
        // colors to take effect.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Contrast enforcement can only be turned off on API 29 and above; otherwise the system
        // may tint the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        applyStatusBar()
    }

    // 后台拉示例集锦;已经拿到过或正在拉就不再拉
    fun refresh(done: (() -> Unit)? = null) {
        if (fetchedOnce || fetchInFlight) return
        fetchInFlight = true
        executor.execute { loadSnapshot(done) }
    }

    // 需要登录的动作前守一道,没登录叫登录。已登录返回真。
    fun ensureLoggedIn(): Boolean {
        // A tourist session counts as not logged in and asks the listener to start login.
        if (!AppApplication.getAppInstance().authRepository.isTourist) return true
        listener.onDashboardAction("login", "")
        return false
    }

    /**
     * The user JSON text from the last applyState; requestRefresh compares a fresh buildState
     * against it.
     */
    private var lastUserJson = ""

    // 后台取示例集锦,取完回主线程处理
    private fun loadSnapshot(done: (() -> Unit)?) {
        // Any failure becomes null rows, which applySnapshot treats as "retry later".
        val rows = runCatching { library.fetchSamples() }.getOrNull()
        post { applySnapshot(rows, done) }
    }

    // 示例集锦有变化才换上并刷新界面
    private fun applySnapshot(rows: JSONArray?, done: (() -> Unit)?) {
        // Cleared before the destroyed check, so the flag never stays stuck.
        fetchInFlight = false
        if (destroyed) return
        if (rows != null) {
            fetchedOnce = true
            // Compared as text so an identical refetch causes no redraw; a change goes through
            // requestRefresh to rebuild the page.
            if (samples.toString() != rows.toString()) {
                samples = rows
                requestRefresh()
            }
        }
        done?.invoke()
    }

    // 拼好整页状态交给视图
    private fun applyState(drafts: JSONArray, loading: Boolean = false) {
        // dataLoaded follows the loading flag, so a cache-only pass with no matches leaves it
        // false.
        dataLoaded = !loading
        lastDrafts = drafts
        val sportKeys = SportSceneUtil.sportSceneKeys()
        // Icons are matched to sport keys by position; keys beyond the list get the medal
        // fallback.
        val icons = listOf("🏀", "⚽", "🏸", "🏐", "🏓", "🎾", "🪢", "📷", "🏅")
        val sports = JSONArray()
        sportKeys.forEachIndexed { index, key ->
            sports.put(
                JSONObject()
                    .put("key", key)
                    .put("name", SportSceneUtil.sportSceneLabelOf(key))
                    .put("icon", icons.getOrElse(index) { "🏅" })
            )
        }
        // buildState may also start a coupon request when the user has changed.
        val user = buildState()
        lastUserJson = user.toString()
        val state = JSONObject()
            .put("matches", JSONArray(matches.values.map { it.json }))
            .put("user", user)
            .put("sports", sports)
            .put("sport", SportSceneUtil.getSportScene(activity))
            .put("samples", samples)
            .put("drafts", drafts)
            .put("task", CreatorProjects.cachedDraft)
            .put("loading", loading)
        views.applyData(state, matches)
    }

    // ---- 系统 ----

    // 还原进仪表盘前的窗口状态
    fun restoreWindow() {
        // Does nothing if the window was never taken over. savedWindow is kept, so later takeovers
        // reuse the first capture.
        val saved = savedWindow ?: return
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = saved[0]
        window.navigationBarColor = saved[1]
        decor.systemUiVisibility = saved[2]
        // Translucent status is added back only if it was set originally.
        if (saved[3] != 0) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    // 状态栏前景色:深色模式一律浅字;否则首页没有实底头部时浅字,其余深字
    private fun applyStatusBar() {
        val dark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        WindowCompat.getInsetsController(activity.window, decor)?.apply {
            // Example: light mode on tab 0 without a solid header gives false, meaning light icons
            // over the dashboard content.
            isAppearanceLightStatusBars =
                !dark && (selectedTab != 0 || views.hasSolidHeader)
            isAppearanceLightNavigationBars = !dark
        }
    }

    private fun openSource(source: String?) {
        // Blank or null sources are ignored.
        if (!source.isNullOrBlank()) CreatorActivity.play(activity, source)
    }

    // 用户那块的状态(会员、优惠券、邀请等)
    fun buildState(): JSONObject {
        val auth = AppApplication.currentAuth()
        val user = auth?.user
        // 换了用户就重新拉优惠券
        val uid = user?.user_id
        // Runs on every buildState. A user switch, including logout to null, cancels the old
        // request and resets the count; a null uid subscribes to nothing.
        if (uid != cachedUserId) {
            couponSubscription?.unsubscribe()
            cachedUserId = uid
            couponCount = null
            if (uid != null) couponSubscription =
                AppApplication.getAppInstance().systemRepository.vipCouponHistory.subscribe(
                    { coupons -> onCouponsLoaded(uid, coupons) },
                    { error -> ignoreError(error) },
                )
        }
        val vip = user?.vip
        val active = vip != null && VipUtils.checkIsMember(vip)
        val lifetime = vip != null && active && VipUtils.isUnlimitedMember(vip)
        val until = when {
            lifetime -> "永久会员 · 所有功能不限次数"
            active -> {
                val end = TimeUtils.utc2LocalLong(vip?.end_time)
                // Days left are rounded up and clamped at 0: 1.2 days remaining shows 2, and an
                // end time in the past shows 0.
                val left = ceil((end - System.currentTimeMillis()) / 86_400_000.0)
                    .toInt().coerceAtLeast(0)
                VipUtils.getVipEndTimeDisplay(vip?.end_time) + " · 还剩 ${left} 天"
            }

            else -> ""
        }
        val config = SystemRepository.getSystemConfigBean(activity)
        // bound is false only when invites are enabled in the config and the user has no inviter.
        val needInvite = config?.invite?.isEnable == true && (user?.inviter ?: 0) <= 0
        return JSONObject()
            .put("login", user != null)
            .put("name", user?.name ?: "")
            .put("intro", user?.intro ?: "")
            .put("vip", active)
            .put("coupons", couponCount)
            .put("tier", if (active) VipUtils.getMemberDisplayName(vip) else "")
            .put("until", until)
            .put("forever", lifetime)
            .put("avatar", user?.avatar?.url?.takeIf { it.startsWith("https://") } ?: "")
            .put("bound", !needInvite)
            .put("invite", user?.invite_code ?: "")
            .put("free", freeGb)
            .put("version", "1.8.5 (185)")
    }

    // 仪表盘可见且视图消费了这次返回(收起了浮层)时不动;否则执行 done
    fun runWhenHidden(done: Runnable) {
        // The back press is consumed only while the dashboard is visible and the views handle it;
        // in every other case done runs.
        if (visibility == VISIBLE && views.handleBack()) return
        done.run()
    }

    fun release() {
        // Set first, so any results posted later are dropped; then the pulse, store listener,
        // coupon request and executor are stopped, and the host is removed from its parent.
        destroyed = true
        removeCallbacks(pulse)
        MatchShareStore.removeListener(shareChanged)
        couponSubscription?.unsubscribe()
        executor.shutdownNow()
        (hostView?.parent as? ViewGroup)?.removeView(hostView)
        hostView = null
    }
}
