/*
 * Runs a creator studio as a web page inside a WebView and acts as its native side, or, when
 * launched with a 'play' extra, shows only a VideoView for one source. The WebViewClient serves
 * page requests under baseUrl from bundled assets and rendered or stored images. The page calls
 * native code through prompt messages, which onJsPrompt routes to handleAction. Quick actions
 * return a value at once; slow ones carry a ticket, run on one of three single-thread executors
 * and answer later through finishRequest, which evaluates script on the UI thread via runScript.
 * Cover previews, the speech player and the music audition player are held as activity state and
 * released in onPause and onDestroy.
 */
package com.ellevan.abcplus.modules.home.creator

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.home.dashboard.DashboardLibrary
import com.ellevan.abcplus.modules.home.main.VideoSourceDialog
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.VipUtils
import com.fenrerix.shortvideo.media.VideoInfo
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Hosts the creator studio page (assets/creator) in a WebView and answers its native calls.
 * Launched with a "play" extra it only plays that single video.
 */
class CreatorActivity : Activity() {

    /**
     * Only initialised outside playback-only mode; members that touch it check
     * ::webView.isInitialized first.
     */
    private lateinit var webView: WebView
    /**
     * Throws if read while mediaStream is null, which is the case in playback-only mode; every
     * page URL check is made against this prefix.
     */
    private val baseUrl get() = requireNotNull(mediaStream).baseUrl

    private var mediaStream: CreatorMediaStream? = null
    /**
     * Runs page boot, imports, exports, frame saves and cover work one task at a time, so a
     * running export delays later imports and cover renders until it ends.
     */
    private val ioExecutor = Executors.newSingleThreadExecutor()
    /**
     * A separate queue, so catalog refreshes and track downloads do not wait behind exports on
     * ioExecutor.
     */
    private val musicExecutor = Executors.newSingleThreadExecutor()
    /**
     * Non-null while an export is running; handleAction sets it on the prompt's thread and the io
     * thread clears it when the export ends, hence volatile.
     */
    @Volatile private var exporter: CreatorExporter? = null
    /**
     * True only between onResume and onPause; speech synthesis that finishes while this is false
     * is not played.
     */
    private var resumed = false
    /**
     * Launch folder, consumed once in onPageFinished so that a reload of the page does not open it
     * again.
     */
    private var folder: String? = null

    /**
     * Cover images rendered or picked but not yet kept, keyed by slot; the token guards each one.
     */
    private val coverPreviews = ConcurrentHashMap<String, CoverPreview>()

    data class CoverPreview(val token: String, val jpeg: ByteArray)
    /**
     * Top inset in CSS px last published to the page; -1 means no insets have arrived yet, so
     * onPageFinished skips replaying it.
     */
    private var safeTop = -1

    // Whether the page's current header is light; reported by the page through 'chrome'.
    private var lightBackground = false

    /** Lays the window out edge to edge with hidden system bars and transparent bar colours. */
    private fun applyChromeDefaults() {
        // Lets content draw under the system bars so the page can place its own header using
        // --safe-top.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.hide(WindowInsetsCompat.Type.statusBars())
        window.statusBarColor = Color.TRANSPARENT
        // Reuses the page's last reported header shade, so reapplying the defaults does not reset
        // the status bar icon colour.
        controller.isAppearanceLightStatusBars = lightBackground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                // Short-edges mode lets the page extend into a display cutout.
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies hidden bars and transparent colours each time focus returns, such as after a
        // dialog or another activity closes.
        if (hasFocus) applyChromeDefaults()
    }

    /** Tells the page whether night mode is on; the page then reports its header colour back through 'chrome'. */
    private fun syncDarkMode() {
        // Example: a night-mode uiMode gives dark = true, which is spliced into the script as a
        // JavaScript literal.
        val dark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Only the home screen with dark off counts as light; any other visible screen reports
        // lightBackground false.
        runScript("document.documentElement.classList.toggle('dark',$dark);var s=document.querySelector('.screen.on');if(s)callNative('chrome',{lightBackground:s.id==='home'&&!$dark})")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-themes the page in place whenever a configuration change is delivered here instead of
        // recreating the activity.
        syncDarkMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before any content is set, so the first frame is already edge to edge.
        applyChromeDefaults()
        // Back gestures route to the page on API 33+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerBackCallback()

        // Playback-only mode: a plain VideoView, no WebView.
        intent.getStringExtra("play")?.let { source ->
            val player = VideoView(this)
            // Kept so onSaveInstanceState can store the position and onDestroy can stop playback.
            videoView = player
            setContentView(player)
            player.setMediaController(MediaController(this).apply { setAnchorView(player) })
            // A source without a scheme is treated as a file path by toUri.
            player.setVideoURI(toUri(source))
            player.setOnPreparedListener { _ ->
                // Resume from the position saved before recreation.
                player.seekTo(savedInstanceState?.getInt("position") ?: 0)
                player.start()
            }
            // Returning here skips the covers, mediaStream and WebView setup, so webView stays
            // uninitialised and mediaStream stays null for the activity's life.
            return
        }

        // Called only on the studio path, before the page can request any cover or artwork.
        CreatorCovers.acquire()
        mediaStream = CreatorMediaStream(applicationContext)
        folder = intent.getStringExtra("folder")

        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            // With file and content access off, page resources reach the WebView through
            // shouldInterceptRequest below, media aside.
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mediaPlaybackRequiresUserGesture = false
            // Pins text zoom at 100 percent.
            settings.textZoom = 100

            webViewClient = object : WebViewClient() {
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    // Any URL outside baseUrl gets an empty 404 response instead of being fetched.
                    val url = request.url.toString()
                    if (!url.startsWith(baseUrl)) return notFoundResponse()
                    // The first path segment is dropped as part of the base; for a path
                    // /x/cover/abc, parts becomes [cover, abc].
                    val parts = request.url.pathSegments.drop(1)
                    // Media requests are left to the WebView's own loading.
                    if (parts.size == 2 && parts[0] == "media") return null

                    // An exception while matching, such as a non-numeric time or a missing asset,
                    // and any branch that yields null both become the 404 response.
                    return runCatching {
                        when {
                            // Only these four asset names are served; the MIME type comes from the
                            // name, and both .js files are served as JavaScript.
                            parts.size == 1 && parts[0] in listOf("index.html", "studio.css", "studio.js", "cover.js") -> WebResourceResponse(
                                when (parts[0]) { "index.html" -> "text/html"; "studio.css" -> "text/css"; else -> "application/javascript" },
                                "UTF-8", assets.open("creator/${parts[0]}"),
                            )
                            // A missing thumbnail yields null and therefore a 404.
                            parts.size == 2 && parts[0] == "cover" -> CreatorProjects.getThumbnailFile(this@CreatorActivity, parts[1])?.let {
                                WebResourceResponse("image/jpeg", null, it.inputStream())
                            }
                            // Served only when the URL's token matches the slot's current preview,
                            // as in cover-preview/first/<token>; a token from an earlier render
                            // gets a 404.
                            parts.size == 3 && parts[0] == "cover-preview" -> coverPreviews[parts[1]]?.takeIf { it.token == parts[2] }?.let {
                                WebResourceResponse("image/jpeg", null, ByteArrayInputStream(it.jpeg))
                            }
                            parts.size == 2 && parts[0] == "artwork" -> CreatorCovers.getCoverFile(applicationContext, parts[1])?.let {
                                WebResourceResponse("image/jpeg", null, it.inputStream())
                            }
                            parts.size == 2 && parts[0] == "draft-cover" -> CreatorProjects.getCoverFile(applicationContext, parts[1], true)?.let {
                                WebResourceResponse("image/jpeg", null, it.inputStream())
                            }
                            // The third segment is parsed as a Long and put under 'us' in the
                            // frame spec; poster-frame renders at height 720, filmstrip at 144.
                            parts.size == 3 && parts[0] in listOf("filmstrip", "poster-frame") -> {
                                val cell = parts[0] == "poster-frame"
                                val frame = CreatorCovers.renderFrame(applicationContext, JSONObject().put("src", parts[1]).put("us", parts[2].toLong()), if (cell) 720 else 144)
                                WebResourceResponse("image/jpeg", null, ByteArrayInputStream(frame))
                            }
                            else -> null
                        }
                    }.getOrNull() ?: notFoundResponse()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // Finishes of any other URL are ignored; each load of index.html, reloads
                    // included, boots the page again.
                    if (url != "${baseUrl}index.html") return
                    syncDarkMode()
                    // Inset updates sent before the document loaded may not have reached it, so
                    // the last value is set again.
                    if (safeTop >= 0) runScript("document.documentElement.style.setProperty('--safe-top','${safeTop}px')")

                    // Boot the page, then open the folder or ranges the activity was launched with.
                    ioExecutor.execute {
                        // Sources and drafts are read off the UI thread; a null draft extra leaves
                        // the key out, since org.json's put with a null value removes the name.
                        runScript("boot(${JSONObject().put("sources", CreatorProjects.listSources(this@CreatorActivity)).put("drafts", CreatorProjects.readDrafts(this@CreatorActivity)).put("draft", intent.getStringExtra("draft"))})")
                        // Clearing folder before loading means a later reload boots without
                        // reopening the folder.
                        folder?.let { path -> folder = null; runOnUiThread { loadFolder(path) } }

                        // The extra is removed on first use so a reload does not import the same
                        // video again; 'ranges' is only read together with it.
                        intent.getStringExtra("rangeSource")?.let { raw ->
                            intent.removeExtra("rangeSource")
                            runCatching {
                                val source = toUri(raw)
                                // The import result is reparsed from its string so the 'uri' field
                                // can be stripped before it reaches the page.
                                val json = CreatorProjects.importVideo(this@CreatorActivity, source).toString()
                                val media = JSONObject(json).apply { remove("uri") }
                                // ranges is spliced as raw JSON, defaulting to an empty array;
                                // openRanges in the companion builds it as [[start,end],...].
                                runScript("openRanges($media,${intent.getStringExtra("ranges") ?: "[]"})")
                            }.onFailure { e -> showToast(e.message ?: "读取视频失败") }
                        }
                    }
                }

                // Navigation away from the studio page is blocked.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = true
                // The older overload also returns true, so no link can replace the studio page on
                // any API level.
                @Deprecated("compat") override fun shouldOverrideUrlLoading(view: WebView, url: String) = true
            }

            webChromeClient = object : WebChromeClient() {
                // A 1x1 bitmap replaces the default poster shown before a video element has a
                // frame.
                override fun getDefaultVideoPoster(): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

                // The page calls native through prompt("creator.<action>", json); the result is returned as text.
                override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
                    // Prompts from other pages or without the creator. prefix are cancelled, so
                    // plain prompt() calls get no native handling.
                    if (url != "${baseUrl}index.html" || !message.startsWith("creator.")) {
                        result.cancel()
                        return true
                    }
                    // For example, message 'creator.save' gives action 'save'; defaultValue
                    // carries the JSON payload, or {} when it is null.
                    val action = message.substring("creator.".length)
                    // A failure, including malformed JSON or a missing payload field, shows a
                    // toast and answers the page with null.
                    val value = runCatching { handleAction(action, JSONObject(defaultValue ?: "{}")) }.getOrElse { error ->
                        showToast(error.message ?: "操作失败")
                        null
                    }
                    // Every result goes back as text: objects as JSON, true as 'true', and null or
                    // a missing result as 'null'.
                    result.confirm(value?.toString() ?: "null")
                    return true
                }
            }
        }
        setContentView(webView)

        // Publish the top inset (status bar and cutout) to the page as --safe-top, and keep the
        // WebView above the navigation bar or the keyboard, whichever is taller.
        ViewCompat.setOnApplyWindowInsetsListener(webView) { _, windowInsets ->
            val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Inset pixels are divided by density to give CSS px; for example, 96 px at density
            // 3.0 gives 32.
            val top = Math.round(windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()).top / resources.displayMetrics.density)
            // Only changes are sent, so repeated inset passes do not re-run the script.
            if (top != safeTop) {
                safeTop = top
                runScript("document.documentElement.style.setProperty('--safe-top','${top}px')")
            }
            // Example: a 48 px navigation bar and an 800 px keyboard give a bottom margin of 800,
            // keeping the page above the keyboard.
            val bottom = maxOf(navInsets.bottom, windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            // setContentView puts the WebView in the content frame, so its params are normally
            // FrameLayout.LayoutParams; otherwise the margin is left untouched.
            val params = webView.layoutParams as? FrameLayout.LayoutParams
            // Reassigning layoutParams triggers a relayout, so it is skipped when the margin has
            // not changed.
            if (params != null && params.bottomMargin != bottom) {
                params.bottomMargin = bottom
                webView.layoutParams = params
            }
            // Insets are passed on unconsumed.
            windowInsets
        }

        // The finished load reaches onPageFinished, which boots the page.
        webView.loadUrl(baseUrl + "index.html")
    }

    // ── page actions ─────────────────────────────────────────────────────────────────────────────

    private fun handleAction(action: String, payload: JSONObject): Any? = when (action) {
        "chrome" -> {
            // handleAction runs where onJsPrompt is delivered, and its return value becomes the
            // prompt result, which is why asynchronous actions return null and answer later by
            // ticket. Here the shade is stored so applyChromeDefaults reapplies it later.
            lightBackground = payload.optBoolean("lightBackground")
            runOnUiThread { WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = lightBackground }
            null
        }

        // Async: the result is delivered later through finishRequest with the page's ticket.
        "musicRefresh", "musicDownload" -> {
            // getString throws when the ticket is missing, so the action fails at once, before any
            // work is queued.
            val ticket = payload.getString("ticket")
            musicExecutor.execute {
                try {
                    // A refresh fetches the catalog; a download resolves one track and streams
                    // progress to the page, posted to the UI thread by runScript.
                    val result = if (action == "musicRefresh") {
                        CreatorMusicLibrary.fetchCatalog(applicationContext)
                    } else {
                        val id = payload.getString("id")
                        CreatorMusicLibrary.resolveTrack(applicationContext, id) { progress: Double ->
                            runScript("musicProgress(${JSONObject.quote(id)},$progress)")
                        }
                    }
                    // finishRequest inserts result into the script through its toString, so it has
                    // to be a value whose text is valid script, such as a JSONObject.
                    finishRequest(ticket, result, null)
                } catch (e: Exception) {
                    finishRequest(ticket, null, e.localizedMessage ?: "下载失败")
                }
            }
            null
        }

        "musicAudition" -> {
            // An empty or absent id stops the current audition without starting another.
            onAuditionStart(payload.optString("id").takeIf { it.isNotEmpty() }); null
        }

        "save" -> {
            // Replaces the stored drafts with the page's full list and answers true.
            CreatorProjects.writeDrafts(this, payload.getJSONArray("list"))
            true
        }

        "member" -> checkMembership(payload.optString("feature", "创作台配音"))

        "speak" -> {
            // Stops earlier speech and bumps the generation before anything starts, so only the
            // newest request can play.
            releaseSpeech()
            val generation = speechGeneration
            // For non-members checkMembership shows the dialog and nothing is synthesized; the
            // page still receives null.
            if (checkMembership("试听配音")) speechExecutor.execute {
                runCatching { CreatorCloudSpeech.getVoiceFile(this, payload.getString("text"), payload.getInt("voice"), payload.optDouble("speed", 1.0)) }
                    .onSuccess { file ->
                        runOnUiThread {
                            // Drop results that a later request or a pause has made stale.
                            if (generation != speechGeneration || !resumed) return@runOnUiThread
                            // speechPlayer is assigned only after start succeeds; if setup throws,
                            // the new player is released and nothing is kept.
                            val player = MediaPlayer()
                            runCatching {
                                speechPlayer = player.apply {
                                    setDataSource(file.path)
                                    prepare()
                                    start()
                                }
                            }.onFailure { player.release() }
                        }
                    }
                    .onFailure { showToast(it.message ?: "试听失败") }
            }
            null
        }

        "background" -> {
            // Moving to the home screen is allowed only while an export is running; otherwise the
            // action does nothing.
            if (exporter == null) null else {
                // REORDER_TO_FRONT brings an existing home activity forward instead of stacking a
                // new one, and this activity stays alive with its export.
                startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                null
            }
        }

        "close" -> { finish(); null }
        "cancel" -> { exporter?.cancel(); null }

        "choose" -> {
            val multiple = payload.optBoolean("multiple")
            // The two callbacks open the local picker or the other source; multiple selection is
            // passed to both.
            VideoSourceDialog.showSourceDialog(this, { openPicker(true, multiple) }, { openPicker(false, multiple) })
            null
        }

        // Async: only one export may run at a time; frames and voices share the ticket contract.
        "export", "frame", "voice" -> {
            val ticket = payload.getString("ticket")
            // Non-members see the dialog and the ticket fails at once, without using the speech
            // executor.
            if (action == "voice" && !checkMembership("生成配音")) {
                finishRequest(ticket, null, "生成配音需要会员")
            } else if (action == "voice") {
                speechExecutor.execute {
                    try {
                        val file = CreatorCloudSpeech.getVoiceFile(this, payload.getString("text"), payload.getInt("voice"), payload.optDouble("speed", 1.0))
                        finishRequest(ticket, CreatorExporter.fileResult(file), null)
                    } catch (required: CreatorCloudSpeech.VipRequired) {
                        runOnUiThread { checkMembership("生成配音") }
                        finishRequest(ticket, null, required.message)
                    } catch (e: Exception) {
                        finishRequest(ticket, null, e.localizedMessage ?: "生成配音失败")
                    }
                }
            } else {
                // Only export creates an exporter, so frame saves share the io queue but are not
                // blocked by the single-export check.
                val task = if (action == "export") CreatorExporter(applicationContext) else null
                // A second export while one is in progress is refused at once through its own
                // ticket.
                if (task != null && exporter != null) {
                    finishRequest(ticket, null, "已有导出任务")
                } else {
                    // Set before the task is queued, so an export arriving before the first one
                    // starts running is already refused.
                    if (task != null) exporter = task
                    ioExecutor.execute {
                        try {
                            if (action == "frame") {
                                CreatorExporter.saveFrame(this, payload.getString("src"), payload.getDouble("time"))
                            } else {
                                try {
                                    requireNotNull(task).export(payload) { stage: String, percent: Int ->
                                        runScript("progress(${JSONObject.quote(stage)},$percent)")
                                    }
                                } finally {
                                    // Cleared on success, failure or cancel alike, so a later
                                    // export can start.
                                    exporter = null
                                }
                            }
                            // Both frame saves and exports report plain true on success.
                            finishRequest(ticket, true, null)
                        } catch (e: Exception) {
                            finishRequest(ticket, null, e.localizedMessage ?: "操作失败")
                        }
                    }
                }
            }
            null
        }

        // Async: renders a frame into a pending cover preview, or keeps a pending preview as a cover.
        "coverFrame", "keepCover" -> {
            val ticket = payload.getString("ticket")
            ioExecutor.execute {
                try {
                    val slot = payload.getString("slot")
                    val result = if (action == "coverFrame") {
                        // Only two slots can be rendered: 'first' at height 360 and 'pick' at
                        // 1280; any other slot fails the ticket.
                        require(slot == "first" || slot == "pick")
                        val height = if (slot == "first") 360 else 1280
                        // registerPreview replaces the slot's earlier preview and token.
                        registerPreview(slot, CreatorCovers.renderFrame(applicationContext, payload.getJSONObject("spec"), height))
                    } else {
                        // Keeping needs the slot's current token; a preview replaced since the
                        // page received its token fails with a request to choose again.
                        val preview = coverPreviews[slot]?.takeIf { it.token == payload.getString("token") }
                            ?: throw IllegalArgumentException("请重新选择封面")
                        // The stored cover's key is returned; the preview stays in the map.
                        JSONObject().put("key", CreatorCovers.saveCover(applicationContext, preview.jpeg))
                    }
                    finishRequest(ticket, result, null)
                } catch (e: Exception) {
                    finishRequest(ticket, null, e.localizedMessage ?: "读取封面失败")
                }
            }
            null
        }

        // The ticket is completed in onActivityResult once the system picker returns.
        "coverPhoto" -> {
            // Only the latest ticket is held; onActivityResult takes and clears it.
            coverTicket = payload.getString("ticket")
            try {
                startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    type = "image/*"
                    addCategory(Intent.CATEGORY_OPENABLE)
                }, REQUEST_COVER_PHOTO)
            } catch (e: ActivityNotFoundException) {
                coverTicket = null
                finishRequest(payload.getString("ticket"), null, "无法打开系统相册")
            }
            null
        }

        "hush" -> { releaseSpeech(); null }

        "musicCatalog" -> CreatorMusicLibrary.loadCatalog(this)

        // Polled by the page to mirror the native audition player's state.
        "musicAuditionState" -> JSONObject().put("id", auditionId ?: JSONObject.NULL).put("failed", auditionFailed)
            .also { s -> auditionPlayer?.takeIf { auditionPrepared }?.let { p -> runCatching { s.put("position", p.currentPosition).put("duration", p.duration) } } }

        else -> null
    }

    /** Player used in playback-only mode. */
    private var videoView: VideoView? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only playback-only mode has a videoView, so the studio saves no position.
        videoView?.let { outState.putInt("position", it.currentPosition) }
    }

    private var speechPlayer: MediaPlayer? = null
    private val speechExecutor = Executors.newSingleThreadExecutor()
    // Bumped on every release so that a synthesis finishing late does not start playing.
    private var speechGeneration = 0
    private fun releaseSpeech() {
        speechGeneration++
        speechPlayer?.release()
        speechPlayer = null
    }

    // One audition at a time; starting another or passing null stops the current one.
    private var auditionPlayer: MediaPlayer? = null
    private var auditionId: String? = null
    private var auditionPrepared = false
    /** Set when the current audition failed to load or play; reported through musicAuditionState. */
    private var auditionFailed = false

    private fun onAuditionStart(id: String?) {
        // All audition state is reset first, including auditionFailed, so flags from the previous
        // track do not carry over.
        auditionPlayer?.release(); auditionPlayer = null; auditionId = null; auditionPrepared = false; auditionFailed = false
        if (id == null) return
        // An unknown id leaves everything stopped.
        val track = CreatorMusicLibrary.findTrack(this, id) ?: return
        // Acts only if p is still the current player, so a callback from a replaced player cannot
        // clear the new one; auditionFailed is left as it is.
        val stop: (MediaPlayer) -> Unit = { p ->
            if (auditionPlayer === p) { p.release(); auditionPlayer = null; auditionId = null; auditionPrepared = false }
        }
        val player = MediaPlayer()
        auditionPlayer = player
        auditionId = id
        player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
        // Playback starts only once prepared, and only for the player that is still current.
        player.setOnPreparedListener { p -> if (auditionPlayer === p) { auditionPrepared = true; p.start() } }
        player.setOnCompletionListener { stop(it) }
        // auditionFailed outlives stop, so the next musicAuditionState poll reports the failure;
        // returning true marks the error handled, so the completion listener is not also called.
        player.setOnErrorListener { p, _, _ -> if (auditionPlayer === p) auditionFailed = true; stop(p); true }
        try {
            // A downloaded track plays from its file, otherwise from its URL.
            val local = CreatorMusicLibrary.localFileFor(this, track)
            player.setDataSource(local?.path ?: track.getString("url"))
            // Preparation is asynchronous, so a remote URL does not block the thread that
            // delivered the action.
            player.prepareAsync()
        } catch (e: Exception) { auditionFailed = true; stop(player) }
    }

    // Ticket of the pending 'coverPhoto' request while the system picker is open.
    private var coverTicket: String? = null

    private fun registerPreview(slot: String, bytes: ByteArray): JSONObject {
        // A fresh random token per render makes every earlier URL or keep request for this slot
        // stale.
        val token = UUID.randomUUID().toString()
        coverPreviews[slot] = CoverPreview(token, bytes)
        return JSONObject().put("slot", slot).put("token", token)
    }

    private fun finishRequest(ticket: String, payload: Any?, error: String?) {
        // Example: ticket 'a1', payload true and no error run finishRequest("a1",true,null);
        // ticket and error are quoted as JSON strings, but payload is inserted through its
        // toString.
        runScript("finishRequest(${JSONObject.quote(ticket)},${payload ?: "null"},${error?.let { JSONObject.quote(it) } ?: "null"})")
    }

    // ── launchers ────────────────────────────────────────────────────────────────────────────────

    private fun openPicker(local: Boolean, multiple: Boolean) {
        // Multiple selection uses the ordered merge picker whichever source was chosen.
        if (multiple) VideoSelectActivity.startOrderedMerge(this, local, 1)
        else if (local) VideoSelectActivity.startSelect(this, true, false, false)
        else VideoSelectActivity.startSelectWithOptions(this, true, false, false, /*keepOriginalOrder=*/true, /*allowMulti=*/true)
    }

    @Deprecated("Fallback for older Android versions")
    override fun onBackPressed() { goBack() }

    @RequiresApi(33)
    private fun registerBackCallback() {
        // Every back gesture on API 33+ is forwarded to goBack.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { goBack() }
    }

    /** The page decides what back does; without a page the activity just finishes. */
    private fun goBack() = if (::webView.isInitialized) runScript("back()") else finish()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_COVER_PHOTO) {
            // A result with no pending ticket is ignored.
            val ticket = coverTicket ?: return
            // Cleared before handling, so the same ticket cannot be finished twice.
            coverTicket = null
            val uri = data?.data
            if (resultCode == RESULT_OK && uri != null) {
                ioExecutor.execute {
                    try {
                        // A picked photo goes to the 'photo' slot, replacing any earlier photo
                        // preview.
                        finishRequest(ticket, registerPreview("photo", CreatorCovers.decodeUriToJpeg(applicationContext, uri)), null)
                    } catch (e: Exception) {
                        finishRequest(ticket, null, e.localizedMessage ?: "图片读取失败，请重新选择")
                    }
                }
                return
            }
            // A cancelled picker or a missing uri finishes the ticket with neither a result nor an
            // error.
            finishRequest(ticket, null, null)
            return
        }
        if (requestCode != REQUEST_PICK) return
        // A cancelled or empty result is reported to the page through pickerCancelled.
        if (resultCode != RESULT_OK || data == null) return runScript("pickerCancelled()")

        // Two extra keys are tried for the picked video's info.
        val information = data.getParcelableExtra<VideoInfo>("bundle_video_info")
            ?: data.getParcelableExtra<VideoInfo>("video_info")
        // A videoList wins; if it is empty, the single path from the info or extra_main_video_path
        // is used. Each path becomes a content Uri directly, else a repository lookup, else the
        // info's uri when the paths match, else a file Uri.
        val selections = (data.getStringArrayListExtra("videoList") ?: emptyList<String>())
            .ifEmpty { listOfNotNull(information?.path ?: data.getStringExtra("extra_main_video_path")) }
            .map { selected ->
                if (selected.startsWith("content://")) Uri.parse(selected)
                else AbCameraMediaRepository.findVideoUri(this, selected)
                    ?: (if (selected == information?.path) information?.uri else null)
                    ?: toUri(selected)
            }
        // If nothing resolved, the info's own uri is the last fallback; with none at all, an empty
        // list still goes on and the page receives an empty array.
        processPickedUris(selections.ifEmpty { listOfNotNull(information?.uri) })
    }

    /** Imports the picked videos in the background, then hands them to the page at once. */
    private fun processPickedUris(uris: List<Uri>) = ioExecutor.execute {
        // One failing import stops the whole batch: the page gets no selectedSources call, only a
        // toast.
        runCatching {
            val imported = JSONArray()
            // distinct drops repeated Uris, so the same video picked twice is imported once; 'uri'
            // is stripped as on the range path.
            uris.distinct().forEach { uri -> imported.put(JSONObject(CreatorProjects.importVideo(this, uri).toString()).apply { remove("uri") }) }
            runScript("selectedSources($imported)")
        }.onFailure { showToast(it.message ?: "读取视频失败") }
    }

    /** Loads the editable videos of a recorded folder, oldest first, as the page's sources. */
    private fun loadFolder(path: String) = ioExecutor.execute {
        // Three lookups are tried in order, each only when the previous one found nothing, and
        // only raw videos are then kept.
        val videos = OnlyMarkerSessionRepository.buildVideoInfoForSession(this, path)
            .ifEmpty { AbCameraMediaRepository.listFolderVideos(this, path).ifEmpty { AbCameraMediaRepository.listVideoInfosLocal(path) } }
            .filter { DashboardLibrary.isRawVideo(it) }
        if (videos.isEmpty()) { showToast("这场没有可剪辑的视频"); return@execute }
        // Videos are sorted by date ascending, and those without a Uri string are skipped.
        // processPickedUris queues a second task on this same single-thread executor, which runs
        // after this one ends.
        processPickedUris(videos.sortedBy { it.date }.mapNotNull { video ->
            AbCameraMediaRepository.infoUriString(this, video)?.let { toUri(it) }
        })
    }

    // ── lifecycle ────────────────────────────────────────────────────────────────────────────────

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        // Clearing resumed also makes speech that finishes later get dropped instead of played.
        resumed = false
        releaseSpeech()
        onAuditionStart(null)
        // Pauses playback only when the page has a project loaded.
        if (::webView.isInitialized) runScript("if(project)setPlaying(false)")
        super.onPause()
    }

    override fun onDestroy() {
        // mediaStream is null in playback-only mode, so nothing is closed there.
        mediaStream?.close()
        // Cancels a running export; its finally block then clears exporter.
        exporter?.cancel()
        // Queued before shutdown, which still runs tasks already queued while refusing new ones.
        if (::webView.isInitialized) ioExecutor.execute { CreatorCovers.deleteUnusedCovers(applicationContext) }
        ioExecutor.shutdown()
        // The speech and music queues are interrupted outright; any result they still send is
        // dropped by runScript once the activity is destroyed.
        speechExecutor.shutdownNow()
        musicExecutor.shutdownNow()
        releaseSpeech()
        onAuditionStart(null)
        videoView?.stopPlayback()
        if (::webView.isInitialized) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Empty 404 body used for every request the interceptor refuses.
     */
    private fun notFoundResponse() = WebResourceResponse("text/plain", "UTF-8", 404, "Missing", emptyMap(), ByteArrayInputStream(ByteArray(0)))
    private fun toUri(source: String) = Uri.parse(source).takeIf { it.scheme != null } ?: Uri.fromFile(File(source))

    private fun runScript(code: String) = runOnUiThread {
        // Callable from any thread: the script is posted to the UI thread and dropped once the
        // activity is finishing or destroyed, and in playback-only mode.
        if (!isFinishing && !isDestroyed && ::webView.isInitialized) webView.evaluateJavascript(code, null)
    }

    /** Returns true for members; otherwise offers the membership page and returns false. */
    private fun checkMembership(feature: String): Boolean {
        // Membership is read from the vip field of the current auth's user; no auth counts through
        // VipUtils with a null value.
        if (VipUtils.checkIsMember(AppApplication.currentAuth()?.user?.vip)) return true
        AlertDialog.Builder(this).setTitle("会员功能")
            .setMessage("$feature 需要开通会员。")
            .setNegativeButton("取消", null)
            .setPositiveButton("查看会员") { di, which -> openVipPage(di, which) }
            .show()
        // Returns false at once; the dialog only offers the membership page.
        return false
    }

    private fun openVipPage(di: DialogInterface, which: Int) {
        // The dialog arguments are not used.
        VipActivity.start(this)
    }

    private fun showToastOnUi(message: String) {
        // Toasts are skipped after destroy, since background tasks may still report failures.
        if (!isDestroyed) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showToast(message: String) = runOnUiThread { showToastOnUi(message) }

    companion object {
        private const val REQUEST_PICK = 9999
        private const val REQUEST_COVER_PHOTO = 9103

        fun start(c: Context, draft: String? = null, folder: String? = null) {
            val intent = Intent(c, CreatorActivity::class.java).putExtra("draft", draft).putExtra("folder", folder).apply {
                // When a draft is current, an existing studio in the task is brought forward
                // instead of stacked; this class reads extras only in onCreate.
                if (CreatorProjects.currentDraft != null) addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            c.startActivity(intent)
        }

        /** Opens the studio on one source, cut to the given (start, end) ranges. */
        fun openRanges(c: Context, source: String, ranges: List<Pair<Double, Double>>) {
            val intent = Intent(c, CreatorActivity::class.java).putExtra("rangeSource", source)
            // Ranges become JSON such as [[1.5,4.0],[10.0,12.0]], which onPageFinished passes to
            // the page's openRanges.
            c.startActivity(intent.putExtra("ranges", JSONArray(ranges.map { JSONArray().put(it.first).put(it.second) }).toString()))
        }

        fun play(c: Context, video: String) {
            // Starts the playback-only path of onCreate.
            c.startActivity(Intent(c, CreatorActivity::class.java).putExtra("play", video))
        }
    }
}
