/*
 * Builds the screen where a recorded match is turned into a private share: a summary card, a
 * per-player list of highlight clips to include or leave out, optional poster text fields and a
 * save-to-phone switch, with a publish button pinned below the scroll area. All choices are
 * written straight into one MatchShareDraft, and every change goes through refresh(), which
 * rebuilds the summary, the player list and the button from that draft and the plan. Players
 * already published, as reported by MatchShareStore, are forced into the draft's excluded set by
 * syncPublished() and shown as locked rows. The store listener calls syncPublished() and then
 * refresh() whenever published records change. Publishing hands the plan and draft to a new
 * MatchSharePublisher and opens the progress screen.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.concurrent.Executors
import kotlin.math.roundToInt

class MatchSharePublishActivity : ShareActivity() {

    /**
     * Taken from MatchShareFlow.plan in onCreate; if that is null the activity finishes before
     * anything else reads it.
     */
    private lateinit var plan: MatchSharePlan
    /**
     * Holds every user choice on this screen; the view builders only read it, and listeners write
     * it and then call refresh() or updateSummary().
     */
    private lateinit var draft: MatchShareDraft

    /**
     * Vertical column inside the scroll view; addCard appends to it, so cards appear in the order
     * onCreate builds them.
     */
    private val stack by lazy { design.createVerticalRow() }
    /**
     * Emptied and refilled on every refreshGroupList call, so nothing inside it survives a
     * refresh.
     */
    private val groupsStack by lazy { design.createVerticalRow() }
    private lateinit var groupsHint: TextView

    private lateinit var summaryTitle: TextView
    private lateinit var summaryMeta: TextView
    private lateinit var summaryScore: TextView

    private lateinit var bottom: LinearLayout
    private lateinit var scroll: ScrollView
    /**
     * Maps a clip id to the thumbnail ImageView of its current tile; it is cleared and refilled
     * with each list rebuild, so late thumbnail callbacks always reach the visible tile.
     */
    private val coverViews = mutableMapOf<String, ImageView>()

    /** 已发布的球友：groupId → 记录，决定列表里渲染成「已发布」 */
    private var publishedRecords: Map<String, MatchShareStore.Published> = emptyMap()

    private lateinit var publishButton: TextView

    /**
     * Kept as a field so the same function instance can be passed to both addListener in onCreate
     * and removeListener in onDestroy.
     */
    private val storeChanged: () -> Unit = {
        syncPublished()
        refresh()
    }

    /**
     * Just forwards to toggleGroupSelection, which holds the rules for locked and partially
     * selected groups.
     */
    private fun toggleGroup(group: MatchSharePlan.Group, view: android.view.View) {
        toggleGroupSelection(group)
    }

    /**
     * Does nothing when no view has focus; clearing focus as well stops the edit field from
     * showing a cursor after the keyboard is gone.
     */
    private fun hideKeyboard() {
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
        }
    }

    /**
     * The share is passed as a JSON string extra, together with the plan's folder, so the poster
     * screen can rebuild it on its own.
     */
    private fun openPoster(share: MatchShare, view: android.view.View) {
        startActivity(
            Intent(this, MatchSharePosterActivity::class.java)
                .putExtra("share", share.json.toString())
                .putExtra("folder", plan.folder)
        )
    }

    /** 往按钮文字里追加一段指定字号和字重的文字 */
    private fun styledSpan(builder: SpannableStringBuilder, text: String, sizeSp: Float, weight: Int) {
        builder.apply {
            // The start offset is taken before appending, so each span covers only the newly added
            // text and earlier segments keep their own size and weight.
            val start = length
            append(text)
            setSpan(AbsoluteSizeSpan(design.toPx(sizeSp)), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The TypefaceSpan constructor that takes a Typeface needs API 28, so older devices
            // get the size change but keep the default weight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setSpan(
                    TypefaceSpan(design.createTypeface(weight)),
                    start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Recomputes the three summary lines from the draft and plan; it is cheap and is called on
     * every keystroke in the info fields as well as from refresh().
     */
    private fun updateSummary() {
        // An empty match type falls back to the scene name, and an empty title falls back to the
        // start date followed by that type.
        val matchType = draft.matchType.ifEmpty { sceneName(plan.scene) }
        summaryTitle.text = draft.title.ifEmpty { "${formatDate(plan.startedAt)} $matchType" }

        // Integer division drops leftover seconds. For example, 5,400,000 ms gives 90 minutes and
        // "1 小时 30 分", while 2,700,000 ms gives "45 分钟". A missing end time or a result of 0 or
        // less leaves the duration out.
        val minutes = plan.endedAt?.let { ((it - plan.startedAt) / 60_000).toInt() }?.takeIf { it > 0 }
        val duration = minutes?.let { if (it >= 60) "${it / 60} 小时 ${it % 60} 分" else "$it 分钟" }
        // filterNotNull only drops a missing duration, so the type part is always kept and the
        // separator appears only when both parts are present.
        summaryMeta.text = "${MatchShareFlow.formatPlanTime(plan)}\n${sceneEmoji(plan.scene)} " +
                listOf(matchType, duration).filterNotNull().joinToString(" · ")

        val score = draft.score
        summaryScore.text = score?.let {
            "${it.homeName} ${it.home} : ${it.away} ${it.awayName}"
        } ?: "没有比分"
        // A missing score is shown in the secondary color so it reads as a placeholder.
        summaryScore.setTextColor(if (score != null) design.textPrimaryColor else design.textSecondaryColor)
    }

    private fun addCard(view: android.view.View) {
        val card = design.wrapInCard(view, 22f)
        val params = design.createLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only cards after the first get a top margin, so the first card sits at the column's own
        // top padding.
        if (stack.childCount > 0) params.topMargin = design.toPxInt(12)
        stack.addView(card, params)
    }

    /**
     * Must run before the first refresh(), because it creates the summary TextViews that
     * updateSummary writes into.
     */
    private fun buildSummary() {
        // 封面：第一位球友的第一段高光
        val cover = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = design.createRoundedDrawable(design.accentColor, 14f)
            // Clips the thumbnail to the rounded background so the corners stay rounded once a
            // bitmap is set.
            clipToOutline = true
        }
        // The cover uses the first clip of the first group. Extraction runs on a background
        // executor, and the bitmap is posted back with runOnUiThread because views may only be
        // changed on the main thread.
        plan.groups.firstOrNull()?.clips?.firstOrNull()?.let { clip ->
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                val thumb = MatchShareCutter.extractThumbnail(this, clip, 480)
                runOnUiThread { cover.setImageBitmap(thumb) }
            }
            executor.shutdown()
        }
        summaryTitle = design.createText("", 17f, design.textPrimaryColor, 800)
        summaryMeta = design.createText("", 12f, design.textSecondaryColor, maxLines = 2).apply {
            setLineSpacing(design.toPxFloat(2f), 1f)
        }
        summaryScore = design.createText("", 15f, design.textPrimaryColor, 800, monospace = true)

        val text = design.createVerticalRow(3f, summaryTitle, summaryMeta, summaryScore)
        // Opens the same game sheet that sets match type and score, so the summary and team names
        // stay in step.
        val edit = design.createTextButton("编辑") { showGameSheet() }
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(cover, LinearLayout.LayoutParams(design.toPxInt(92), design.toPxInt(92)))
            addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                leftMargin = design.toPxInt(12)
            })
            addView(edit, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = design.toPxInt(8) })
        }
        addCard(row)
    }

    // ════════════════════════════════════════════════
    // 球友和高光：取消勾选即「不发布」这个球友
    // ════════════════════════════════════════════════

    private fun buildGroupsSection() {
        // The header's action opens the stats sheet for choosing the MVP and which stats are
        // visible.
        val head = design.createHorizontalRow(
            0f,
            design.createText("球友和高光", 15f, design.textPrimaryColor, 700),
            design.createSpacer(),
            design.createTextButton("数据 / MVP") { showStatsSheet() },
        )
        // Starts empty; refreshGroupList fills it, adding a second line only when some player is
        // already published.
        groupsHint = design.createText("", 12f, design.textSecondaryColor, maxLines = 0)
        val section = design.createVerticalRow(6f, head, groupsHint, groupsStack)
        addCard(section)
    }

    private fun buildInfo() {
        val head = design.createHorizontalRow(
            0f,
            design.createText("海报信息", 15f, design.textPrimaryColor, 700),
            design.createSpacer(),
            design.createText("都是选填，填了就印在海报上", 12f, design.textSecondaryColor),
        )
        // Every info row is appended to this one column, which becomes a single card.
        val container = design.createVerticalRow(2f, head)

        // The index picks the draft field a row writes to: 0 the title, 1 the description, and
        // anything else the summary.
        fun row(label: String, hint: String, initial: String, index: Int) {
            container.addView(design.createDivider(), design.createLayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                maxOf(1, design.toPxFloat(0.5f).roundToInt())
            ).apply { topMargin = design.toPxInt(2) })

            val field = EditText(this).apply {
                setText(initial)
                setHint(hint)
                setHintTextColor(design.borderColor)
                setTextColor(design.textPrimaryColor)
                setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, design.toPxFloat(15f))
                typeface = design.createTypeface(600)
                background = null
                setPadding(0, 0, 0, 0)
                isSingleLine = true
                imeOptions = EditorInfo.IME_ACTION_DONE
                // Caps typed text at 30 characters; afterTextChanged also applies take(30), so the
                // stored value never exceeds that.
                filters = arrayOf(InputFilter.LengthFilter(30))
            }
            val clear = android.widget.TextView(this).apply {
                text = "✕"
                gravity = android.view.Gravity.CENTER
                setTextColor(design.cardColor)
                setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, design.toPxFloat(10f))
                background = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.OVAL
                    setColor(design.borderColor)
                }
                // The clear button starts visible only when there is an initial value, and
                // afterTextChanged updates it from then on.
                visibility = if (initial.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
                setOnClickListener { field.setText("") }
            }
            field.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    // The stored value is trimmed, but visibility follows the raw text. A field
                    // holding only spaces therefore shows the clear button while storing an empty
                    // string, and the summary falls back to its default.
                    val value = s?.toString().orEmpty().take(30).trim()
                    clear.visibility = if (s.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
                    when (index) {
                        0 -> draft.title = value
                        1 -> draft.description = value
                        else -> draft.summary = value
                    }
                    // Only the summary depends on these fields, so the full refresh() is skipped
                    // and the player list is not rebuilt on each keystroke.
                    updateSummary()
                }
            })
            val rowView = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                addView(design.createText(label, 14f, design.textSecondaryColor),
                    LinearLayout.LayoutParams(design.toPxInt(70), ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(field, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(clear, LinearLayout.LayoutParams(
                    design.toPxInt(18), design.toPxInt(18)
                ).apply { leftMargin = design.toPxInt(8); rightMargin = design.toPxInt(6) })
            }
            container.addView(
                rowView,
                design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, design.toPxInt(46))
            )
        }
        row("球局名称", "如：周六半场 3v3", draft.title, 0)
        row("球馆名称", "如：星光篮球馆", draft.description, 1)
        row("球队名称", "如：飞鹰篮球队", draft.summary, 2)
        addCard(container)
    }

    private fun buildOptions() {
        // The switch writes draft.enabled directly without a refresh, because nothing else on the
        // screen shows that flag.
        val toggle = design.createSwitch(initialValue = draft.enabled) { draft.enabled = it }
        val text = design.createVerticalRow(
            2f,
            design.createText("允许球友保存到手机", 15f, design.textPrimaryColor, 600),
            design.createText("有效期 30 天，到期后云端自动删除，球友已保存的不受影响",
                12f, design.textSecondaryColor, maxLines = 0),
        )
        addCard(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(toggle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = design.toPxInt(12) })
        })
    }

    /**
     * The callback replaces match type and score and then calls refresh(), because the score also
     * supplies the team names shown in the player rows.
     */
    private fun showGameSheet() {
        // 先收起键盘再弹表单
        hideKeyboard()
        MatchShareGameSheet(design, plan, draft.matchType, draft.score) { type, score ->
            draft.matchType = type
            draft.score = score
            refresh()
        }.show()
    }

    private fun showStatsSheet() {
        // 只列出没被排除的球友，MVP 也从他们里选
        hideKeyboard()
        // The players come from the draft with excluded groups removed, so unpublished or
        // unchecked players never appear in the stats sheet.
        MatchShareStatsSheet(
            design,
            players = draft.getPlayersExcludingGroups(plan),
            colorNames = plan.collectNames,
            currentMvp = draft.mvp,
            currentVisible = draft.visible,
        ) { mvp, visible ->
            draft.mvp = mvp
            draft.visible = visible
            // Calls refresh() so an MVP change updates the suffix in the player rows.
            refresh()
        }.showSheet()
    }

    /**
     * Rebuilds every row from scratch instead of patching views, so row state always matches the
     * draft and the published records.
     */
    private fun refreshGroupList() {
        groupsHint.text = buildString {
            append("勾选要发布的球友和他们的高光。没勾的球友，名字、数据、高光都不会出现")
            if (publishedRecords.isNotEmpty()) {
                append("\n已发布的不能重复发布；要重发，先在那次发布的「管理」里取消")
            }
        }
        groupsStack.removeAllViews()
        // Old tiles are detached here, so they must drop out of the thumbnail map before
        // buildClipTile registers the new ones.
        coverViews.clear()
        plan.groups.forEach { group ->
            groupsStack.addView(design.createDivider())
            // A player with a published record gets the locked row even though syncPublished has
            // also put the group in the excluded set.
            val published = publishedRecords[group.id]
            groupsStack.addView(
                if (published != null) buildPublishedRow(group, published)
                else buildGroupRow(group),
                design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }

    /**
     * Named groups get a color picked from the name against all names in the plan, so one person
     * keeps the same color everywhere. Unnamed groups get a "?" avatar.
     */
    private fun buildPlayerAvatar(group: MatchSharePlan.Group): TextView =
        group.name?.let { name ->
            design.createAvatar(name, ShareDesign.pickColor(name, plan.collectNames), 32f)
        } ?: design.createAvatar("?", design.accentColor, 32f, design.textSecondaryColor)

    /** 球友一行：勾选框、头像、姓名和数据、已选段数，下面是高光缩略图 */
    private fun buildGroupRow(group: MatchSharePlan.Group): android.view.View {
        // includedCount counts only the clips the draft still offers for this group, so clips
        // switched off one by one lower it.
        val excluded = group.id in draft.excludedGroupIds
        val includedCount = draft.getAvailableClips(group).size

        // With 4 clips: excluded, or 0 available, gives OFF; 4 available gives ON; 2 available
        // gives PARTIAL. Exclusion wins over the clip count.
        val state = when {
            excluded || includedCount == 0 -> ShareCheck.State.OFF
            includedCount == group.clips.size -> ShareCheck.State.ON
            else -> ShareCheck.State.PARTIAL
        }
        val checkmark = ShareCheck(this, design, state).apply {
            setOnClickListener { toggleGroup(group, it) }
        }

        val player = plan.findPlayer(group.name)
        val avatar = buildPlayerAvatar(group)
        val display = group.name ?: "没标球员的高光"
        // The MVP tag is added only for named groups whose name equals draft.mvp, so an unnamed
        // group can never match a null MVP.
        val mvpSuffix = if (group.name != null && group.name == draft.mvp) "  MVP" else ""
        val displayWithMvp = display + mvpSuffix
        // Known players show team, points and any non-zero threes and blocks. An unnamed group
        // gets a fixed note, and a named player without stats shows only the clip count.
        val line2 = if (player != null) {
            val teamName = when (player.team) {
                "home" -> draft.score?.homeName
                "away" -> draft.score?.awayName
                else -> null
            }
            val threes = player.threes.takeIf { it > 0 }?.let { "$it 三分" }
            val blocks = player.blocks.takeIf { it > 0 }?.let { "$it 盖帽" }
            // The team is looked up from the player's side in the draft score, so it disappears
            // when the score is cleared.
            listOfNotNull(teamName, "${player.points} 分", threes, blocks).joinToString(" · ")
        } else if (group.name == null) {
            "打点时没说是谁"
        } else {
            "${group.clips.size} 段"
        }

        val texts = design.createVerticalRow(
            1f,
            design.createText(displayWithMvp, 15f, design.textPrimaryColor, 600),
            design.createText(line2, 12f, design.textSecondaryColor),
        )
        // An excluded group shows 0 even if its clip ids were never individually excluded.
        val count = design.createText(
            "${if (excluded) 0 else includedCount}/${group.clips.size} 段",
            12f, design.textSecondaryColor, 600
        )

        // 不发布的球友压暗显示
        avatar.alpha = if (excluded) 0.4f else 1f
        texts.alpha = if (excluded) 0.4f else 1f

        val header = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(checkmark, LinearLayout.LayoutParams(design.toPxInt(24), design.toPxInt(24)))
            addView(avatar, LinearLayout.LayoutParams(design.toPxInt(32), design.toPxInt(32)).apply {
                leftMargin = design.toPxInt(10)
            })
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                leftMargin = design.toPxInt(10)
            })
            addView(count, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = design.toPxInt(10) })
        }

        val container = design.createVerticalRow(8f, header)
        container.setPadding(0, design.toPxInt(12), 0, design.toPxInt(12))

        // Excluded groups return without the thumbnail grid, so their clips cannot be tapped until
        // the whole group is checked again.
        if (excluded) {
            val hint = design.createText(
                "不发布：${group.name?.let { "${it}的名字、数据和高光都不出现" } ?: "这些高光不出现"}",
                12f, design.textSecondaryColor, maxLines = 0,
            )
            container.addView(hint, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = design.toPxInt(8)
                leftMargin = design.toPxInt(32)
            })
            return container
        }

        // 高光缩略图网格，每行 3 张，点一张切换这一段
        val grid = design.createVerticalRow(6f)
        // Seven clips give rows of 3, 3 and 1. Missing columns are filled with empty views so
        // every tile keeps a third of the width.
        group.clips.chunked(3).forEachIndexed { rowIndex, rowClips ->
            val miniRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            for (column in 0 until 3) {
                val clip = rowClips.getOrNull(column)
                val tile = clip?.let { buildClipTile(it) } ?: android.view.View(this)
                val params = LinearLayout.LayoutParams(0, design.toPxInt(62), 1f)
                if (column > 0) params.leftMargin = design.toPxInt(6)
                miniRow.addView(tile, params)
            }
            grid.addView(miniRow, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                if (rowIndex > 0) topMargin = design.toPxInt(6)
            })
        }
        container.addView(grid, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = design.toPxInt(8)
            leftMargin = design.toPxInt(32)
        })
        return container
    }

    private fun buildClipTile(clip: MatchSharePlan.Clip): android.view.View {
        // A clip is off only when its id is in the draft's excluded clip ids; the group's own
        // exclusion is handled before the tiles are built.
        val off = clip.id in draft.excludedClipIds
        val tile = android.widget.FrameLayout(this).apply {
            background = design.createRoundedDrawable(0xFF222630.toInt(), 10f)
            clipToOutline = true
        }
        val cover = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            alpha = if (off) 0.35f else 1f
            // A thumbnail already cached is shown at once. Otherwise the tile stays on its dark
            // background until the loadThumbnails callback finds it through the thumbnail map.
            ShareThumbs.getCachedBitmap(clip.id)?.let { setImageBitmap(it) }
        }
        // The clip id is used as the key, so when a clip is rebuilt the newest tile replaces the
        // older one.
        coverViews[clip.id] = cover
        tile.addView(cover, android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT))

        // 底部渐变，让左下角的时长字清楚
        tile.addView(android.view.View(this).apply {
            background = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x00000000, 0x00000000, 0xA6000000.toInt()),
            )
        }, android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT))

        tile.addView(design.createText(
            "${clip.title} · ${formatDuration(clip.duration)}",
            10.5f, android.graphics.Color.WHITE, 700,
        ), android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.BOTTOM or android.view.Gravity.START
        ).apply {
            leftMargin = design.toPxInt(5)
            bottomMargin = design.toPxInt(4)
            rightMargin = design.toPxInt(4)
        })

        // 右上角的勾选标记
        val check = ShareCheck(this, design,
            if (off) ShareCheck.State.OFF else ShareCheck.State.ON, onImage = true
        )
        tile.addView(check, android.widget.FrameLayout.LayoutParams(
            design.toPxInt(20), design.toPxInt(20),
            android.view.Gravity.TOP or android.view.Gravity.END
        ).apply {
            topMargin = design.toPxInt(4)
            rightMargin = design.toPxInt(4)
        })
        // The whole tile is the tap target, not just the small check mark.
        tile.setOnClickListener { toggleClip(clip, it) }
        return tile
    }

    private fun toggleClip(clip: MatchSharePlan.Clip, view: android.view.View) {
        // remove returns false when the id was absent, and in that case it is added instead, so
        // one tap flips the clip between included and excluded.
        if (!draft.excludedClipIds.remove(clip.id)) draft.excludedClipIds.add(clip.id)
        refresh()
    }

    /**
     * 已发布的球友：置灰、不可选，锁在「不发布」。
     */
    private fun buildPublishedRow(group: MatchSharePlan.Group, record: MatchShareStore.Published): android.view.View {
        // Published rows are dimmed and have no click listener, and toggleGroupSelection also
        // ignores published groups, so these players stay locked.
        val avatar = buildPlayerAvatar(group).apply { alpha = 0.5f }
        val texts = design.createVerticalRow(
            1f,
            design.createText(group.name ?: "没标球员的高光", 15f, design.textPrimaryColor, 600),
            design.createText("${group.clips.size} 段", 12f, design.textSecondaryColor),
        ).apply { alpha = 0.5f }

        val badge = design.createText("已发布", 12f, 0xFF30D158.toInt(), 700).apply {
            background = design.createRoundedDrawable(
                ShareDesign.withAlpha(0xFF30D158.toInt(), 0.14f), 10f)
            setPadding(design.toPxInt(8), design.toPxInt(3), design.toPxInt(8), design.toPxInt(3))
        }

        val header = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            // This check is fixed to ON with a green tint to show the player is already out, and
            // it is never made clickable.
            addView(
                ShareCheck(this@MatchSharePublishActivity, design, ShareCheck.State.ON, color = 0xFF30D158.toInt()),
                LinearLayout.LayoutParams(design.toPxInt(24), design.toPxInt(24))
            )
            addView(avatar, LinearLayout.LayoutParams(design.toPxInt(32), design.toPxInt(32)).apply {
                leftMargin = design.toPxInt(10)
            })
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                leftMargin = design.toPxInt(10)
            })
            addView(badge, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = design.toPxInt(10) })
        }

        // 口令和剩余天数；有海报时可以点开查看
        val meta = "口令 ${MatchShare.formatCode(record.code)} · 剩 ${daysUntil(record.expiresAt)} 天"
        val share = record.share
        // Only records that carry a share get the blue link to the poster; the others show plain
        // grey text.
        val metaView = if (share != null) {
            design.createText("$meta · 看海报 ›", 12f, 0xFF0A84FF.toInt(), 600).apply {
                setPadding(0, design.toPxInt(4), 0, design.toPxInt(4))
                setOnClickListener { openPoster(share, it) }
            }
        } else {
            design.createText(meta, 12f, design.textSecondaryColor)
        }

        return design.createVerticalRow().apply {
            setPadding(0, design.toPxInt(12), 0, design.toPxInt(10))
            addView(header, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(metaView, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = design.toPxInt(4)
                leftMargin = design.toPxInt(32)
            })
        }
    }

    // ════════════════════════════════════════════════
    // 底部按钮
    // ════════════════════════════════════════════════

    private fun updatePublishButton() {
        // Counts come from the draft's group–clip pairs. For example, pairs of a named player with
        // 3 clips and an unnamed group with 2 give 5 clips and 1 player, which reads "1 位球友 · 5 段
        // · 约 …".
        val pairs = draft.getGroupClipPairs(plan)
        val included = pairs.sumOf { it.second.size }
        val players = pairs.count { it.first.name != null }
        val isVip = MatchShareFlow.isMember()

        // Grey means nothing is selected, white means a member and gold means a non-member. The
        // same three cases pick the button background below.
        val fg = when {
            included == 0 -> design.textSecondaryColor
            isVip -> android.graphics.Color.WHITE
            else -> 0xFFF5D78E.toInt()
        }
        val text = SpannableStringBuilder().apply {
            when {
                // 所有球友都已发布
                plan.groups.isNotEmpty() && publishedRecords.size == plan.groups.size -> {
                    styledSpan(this, "这场的高光都已发布", 16f, 700)
                }
                else -> {
                    styledSpan(this, "发布 ", 16f, 700)
                    val meta = if (included == 0) "至少选一段高光" else
                        listOfNotNull(
                            players.takeIf { it > 0 }?.let { "$it 位球友" },
                            "$included 段",
                            "约 ${formatBytes(draft.estimateBytes(plan))}",
                        ).joinToString(" · ")
                    styledSpan(this, meta, 13f, 600)
                    // The crown tag is shown only to non-members, whom publish() sends to the
                    // membership sheet.
                    if (!isVip) styledSpan(this, "  👑 会员", 12f, 800)
                }
            }
        }

        // The color span is applied last and covers the whole text, so every segment shares the
        // state color while keeping its own size.
        text.setSpan(ForegroundColorSpan(fg), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        publishButton.text = text
        // The button is disabled when no clip is selected, so publish() is only reachable with at
        // least one clip.
        publishButton.isEnabled = included > 0
        publishButton.background =
            design.createRoundedDrawable(if (included == 0) design.accentColor else if (isVip) 0xFF0A84FF.toInt() else design.toggleColor, 26f)
    }

    private fun showVipSheetIfNeeded() {
        MatchShareVipSheet.show(this, design) { MatchShareFlow.openVipPage(this) }
    }

    /**
     * The order of checks matters: login first, then membership, and only then are the venue and
     * team names saved and a publisher created.
     */
    private fun publish() {
        hideKeyboard()
        if (!MatchShareApi.isLoggedIn()) return MatchShareFlow.openLoginActivity(this)
        if (!MatchShareFlow.isMember()) return showVipSheetIfNeeded()

        // 记住球馆、球队名，下次发布沿用
        MatchShareFlow.saveMatch(this, draft.description, draft.summary)

        // A publisher that is still running is cancelled before the shared instance is replaced.
        // The progress screen is started only after the new instance is set.
        MatchSharePublisher.instance?.takeIf { it.isPublishing }?.cancel()
        MatchSharePublisher.instance = MatchSharePublisher(plan, draft)
        startActivity(Intent(this, MatchShareProgressActivity::class.java))
    }

    /** 同步已发布记录：已发布的球友固定排除；MVP 不在可发布的球友里时，改选得分最高的人 */
    private fun syncPublished() {
        // Keys from the previous sync are removed from the exclusions before the current ones are
        // added. A player whose record disappears therefore becomes selectable again, while every
        // current record stays excluded.
        val previous = publishedRecords.keys
        publishedRecords = MatchShareStore.matchPlanToPublished(plan)
        draft.excludedGroupIds.removeAll(previous)
        draft.excludedGroupIds.addAll(publishedRecords.keys)
        val players = draft.getPlayersExcludingGroups(plan)
        if (players.any { it.name == draft.mvp }) return
        // If the MVP is no longer among the players still shown, the player with the most points
        // takes over, counting only players with more than 0 points. If no one has points the MVP
        // becomes null.
        draft.mvp = players.filter { it.points > 0 }.maxByOrNull { it.points }?.name
    }

    /**
     * Published groups ignore taps. A checked group that still has clips is excluded. Otherwise,
     * whether excluded or with every clip switched off, the group is included again and all its
     * clip exclusions are cleared, so it comes back fully ON.
     */
    private fun toggleGroupSelection(group: MatchSharePlan.Group) {
        if (publishedRecords.containsKey(group.id)) return
        if (group.id !in draft.excludedGroupIds && draft.getAvailableClips(group).isNotEmpty()) {
            draft.excludedGroupIds.add(group.id)
            refresh()
            return
        }
        draft.excludedGroupIds.remove(group.id)
        for (clip in group.clips) {
            draft.excludedClipIds.remove(clip.id)
        }
        refresh()
    }

    override fun onSetup() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a plan the activity finishes and returns before draft is set, which is why
        // onResume checks isInitialized.
        plan = MatchShareFlow.plan ?: run { finish(); return }
        // Defaults come from the plan; basketball scenes start with a fixed match type and other
        // scenes with an empty one, which the summary replaces with the scene name.
        draft = MatchShareDraft(
            title = plan.defaultTitle,
            matchType = if (plan.scene == "basketball") "半场 3v3" else "",
            score = plan.score,
            mvp = plan.topScorerName,
        )
        // 球馆、球队沿用上次保存的
        MatchShareFlow.getSavedMatch(this)?.let { (desc, sum) ->
            draft.description = desc
            draft.summary = sum
        }
        // Runs before the UI is built, so the first render already has published players excluded
        // and a valid MVP. The listener is registered afterwards and triggers later updates.
        syncPublished()
        MatchShareStore.addListener(storeChanged)

        setTitleText("发布")
        // Lets other screens in the flow close this one through MatchShareFlow.onClose.
        MatchShareFlow.onClose = { finish() }
        stack.setPadding(design.toPxInt(16), design.toPxInt(12), design.toPxInt(16), design.toPxInt(20))
        scroll = wrapInScrollView(stack)

        bottom = design.createVerticalRow().apply {
            setBackgroundColor(design.cardColor)
            setPadding(design.toPxInt(16), design.toPxInt(10), design.toPxInt(16), design.toPxInt(8))
        }
        bottom.addView(design.createText(
            "🔒 本次为私密发布，发布成功后通过二维码或口令分享给球友",
            12f, design.textSecondaryColor, maxLines = 0, gravity = android.view.Gravity.CENTER
        ))
        publishButton = design.createText("", 16f, android.graphics.Color.WHITE, 700,
            gravity = android.view.Gravity.CENTER).apply {
            setOnClickListener { publish() }
        }
        design.attachPressFeedback(publishButton)
        bottom.addView(publishButton, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            design.toPxInt(52)).apply { topMargin = design.toPxInt(10) })

        page.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(this@MatchSharePublishActivity.bottom, design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The build order sets the card order. refresh() must come last because it writes into
        // views that these builders create.
        buildSummary()
        buildGroupsSection()
        buildInfo()
        buildOptions()
        refresh()

        // 缩略图在后台抽取，抽好后填到列表里
        ShareThumbs.loadThumbnails(this, plan.groups.flatMap { it.clips }) { clipId, bitmap ->
            coverViews[clipId]?.setImageBitmap(bitmap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The close hook is cleared only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (MatchShareFlow.onClose != null && isFinishing) MatchShareFlow.onClose = null
        // Removes the listener registered in onCreate, so store changes no longer reach this
        // screen once it is destroyed.
        MatchShareStore.removeListener(storeChanged)
    }

    override fun onResume() {
        super.onResume()
        // Updates the button on return, because login or membership may have changed while another
        // screen was in front and membership sets its text and colors.
        if (::draft.isInitialized) updatePublishButton()
    }

    /**
     * The summary is updated before the list and the button; the button reads the same draft state
     * that the list has just rendered.
     */
    private fun refresh() {
        updateSummary()
        refreshGroupList()
        updatePublishButton()
    }

    override fun onInsetsChanged(statusBarHeight: Int, navigationBarHeight: Int, isKeyboardVisible: Boolean) {
        // The navigation bar height is added to the bottom padding so the publish button stays
        // above the system navigation bar.
        bottom.setPadding(
            design.toPxInt(16), design.toPxInt(10), design.toPxInt(16),
            design.toPxInt(8) + navigationBarHeight
        )
    }
}

/** 秒数显示成 分:秒,如 75.4 → "1:15"。 */
private fun formatDuration(seconds: Double): String {
    val total = seconds.coerceAtLeast(0.0).toInt()
    return String.format(java.util.Locale.CHINA, "%d:%02d", total / 60, total % 60)
}

/** 字节数显示成 MB / GB,如 1_572_864 → "1.5 MB"。 */
private fun formatBytes(bytes: Long): String {
    val mb = bytes / 1_048_576.0
    return if (mb >= 1024) String.format(java.util.Locale.CHINA, "%.1f GB", mb / 1024) else String.format(java.util.Locale.CHINA, "%.1f MB", mb)
}
