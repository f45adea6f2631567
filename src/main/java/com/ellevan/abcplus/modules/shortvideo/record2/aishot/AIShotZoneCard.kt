/*
 * Builds a card that shows where shots were taken and how many went in, in one of two displays
 * chosen by whether the result carries court data. With court data, AICourtChart draws the shots
 * in points or zones mode and reports taps back, which open a popover anchored at the tap point.
 * Without court data, mapView stretches the captured frame, with its top cut away, and draws the
 * line outline and the shot dots over it. showResult is the single entry point: it stores the
 * result and bitmap, picks the display, sizes it, and rebuilds the stats row, best-spot text and
 * notes. The popover, the highlighted shot in the chart and selectedShot are kept in step by
 * showPopover and hidePopover.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 投篮分布卡。
 *
 * 每个 shot 的 footPoint 是画面坐标 0..1。两套视图：
 *   - 有球场数据：矢量鸟瞰（AICourtChart），可切换点位 / 区域
 *   - 没有球场数据：拍摄画面（mapView），裁掉顶部后画 outline 折线和投篮点
 */
class AIShotZoneCard(
    context: Context,
    private val design: AIDesign,
) : FrameLayout(context) {

    // region State

    var onOpen: ((AIShot) -> Unit)? = null

    /**
     * Last result passed to showResult; the popover, mode switch and map drawing all read it and
     * do nothing while it is null.
     */
    private var result: AIShotResult? = null
    /**
     * false means points mode and true means zones mode; it survives later showResult calls, so a
     * new result opens in the mode last chosen.
     */
    private var zoneMode = false
    /**
     * Shot whose popover is open; hidePopover sets it back to null.
     */
    private var selectedShot: AIShot? = null

    // endregion

    // region Views

    private val contentLayout = LinearLayout(context)
    /**
     * Holds the two mode options. rebuildModeToggle refills it, and it is visible only when the
     * result has court data.
     */
    private val toggleRow = LinearLayout(context)
    private val legendRow = LinearLayout(context)
    private val cameraText = design.createTextView(null, size = 11f, color = design.subtextColor, weight = 600, gravity = Gravity.CENTER)
    private val courtChart = AICourtChart(context, design)
    /**
     * Draws through drawMap on every invalidate, so it reads result, courtBitmap and the crop
     * ratio at draw time.
     */
    private val mapView = object : View(context) {
        override fun onDraw(canvas: Canvas) = drawMap(canvas, width, height)
    }
    private val statsRow = LinearLayout(context)
    private val bestSpotText = design.createTextView(null, size = 12f, color = design.textColor)
    private val notesText = design.createTextView(null, size = 11f, color = design.subtextColor, gravity = Gravity.CENTER)
    /**
     * Set in init while the legend is built (the item of kind 2). showResult relies on it, so init
     * must finish before any result is shown.
     */
    private lateinit var pressureLegend: View

    private val popover = LinearLayout(context)
    private val shotIndexText = design.createTextView(null, size = 14f, color = design.textColor, weight = 700)
    private val resultBadge = design.createTextView(null, size = 11f, color = Color.WHITE, weight = 700, gravity = Gravity.CENTER)
    private val popoverDetail = design.createTextView(null, size = 12f, color = design.subtextColor)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Lets children such as the popover, which is moved with x/y, draw past the card's own
        // bounds.
        clipChildren = false
        design.applyCardBackground(this, 22f)

        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.setPadding(design.dpToPxInt(12), design.dpToPxInt(14), design.dpToPxInt(12), design.dpToPxInt(14))

        // Header
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(
            design.createTextView("投篮分布", size = 15f, color = design.textColor, weight = 700),
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
        )
        toggleRow.background = design.createRoundedDrawable(radius = 8f, fillColor = design.translucentTint)
        toggleRow.setPadding(design.dpToPxInt(2), design.dpToPxInt(2), design.dpToPxInt(2), design.dpToPxInt(2))
        header.addView(toggleRow, LinearLayout.LayoutParams(design.dpToPxInt(120), design.dpToPxInt(30)))
        contentLayout.addView(header)

        // Legend
        legendRow.orientation = LinearLayout.HORIZONTAL
        legendRow.gravity = Gravity.CENTER_VERTICAL
        // The int is the mark kind passed to AILegendMark: 0, 1 and 2 in the order of the labels.
        listOf("进球" to 0, "未进" to 1, "压线" to 2).forEach { (label, kind) ->
            val item = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            item.addView(AILegendMark(context, design, kind), LinearLayout.LayoutParams(design.dpToPxInt(10), design.dpToPxInt(10)))
            item.addView(
                design.createTextView(label, size = 11f, color = design.subtextColor),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = design.dpToPxInt(4)
                },
            )
            legendRow.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // childCount is read before this item is added, so the first item gets no left
                // margin and each later item gets 12dp.
                if (legendRow.childCount > 0) leftMargin = design.dpToPxInt(12)
            })
            if (kind == 2) pressureLegend = item
        }
        // Legend + camera tag inline row
        val legendWrap = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        legendWrap.addView(legendRow, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        cameraText.background = design.createRoundedDrawable(radius = 9f, fillColor = design.translucentTint)
        cameraText.setPadding(design.dpToPxInt(8), 0, design.dpToPxInt(8), 0)
        legendWrap.addView(cameraText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, design.dpToPxInt(18)))
        contentLayout.addView(legendWrap, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = design.dpToPxInt(8)
        })

        // Court chart
        courtChart.background = design.createRoundedDrawable(radius = 14f, fillColor = Color.TRANSPARENT)
        courtChart.clipToOutline = true
        courtChart.onTap = { shot, at -> showPopover(shot, at) }
        courtChart.onMiss = { hidePopover() }
        // Starts with height 0 and no weight; the layout change listener at the end of init gives
        // it its real height.
        contentLayout.addView(courtChart, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            topMargin = design.dpToPxInt(10)
        })

        // Perspective map
        mapView.background = design.createRoundedDrawable(-14933456, 12f) // 接近乌黑
        mapView.clipToOutline = true
        // Also starts with height 0; showResult sets the real height once the width is known.
        contentLayout.addView(mapView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0).apply {
            topMargin = design.dpToPxInt(10)
        })

        // Stats row
        statsRow.orientation = LinearLayout.HORIZONTAL
        contentLayout.addView(statsRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = design.dpToPxInt(14)
        })

        // Best spot
        bestSpotText.background = design.createRoundedDrawable(radius = 10f, fillColor = 0x14FF6B1A)
        bestSpotText.setPadding(design.dpToPxInt(10), design.dpToPxInt(9), design.dpToPxInt(10), design.dpToPxInt(9))
        bestSpotText.minHeight = design.dpToPxInt(34)
        contentLayout.addView(bestSpotText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = design.dpToPxInt(10)
        })

        // Notes
        contentLayout.addView(notesText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = design.dpToPxInt(10)
        })

        // The popover is added after contentLayout in buildPopover, so it sits above the content
        // and is placed freely by x/y.
        addView(contentLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Popover
        buildPopover()

        // A tap on an empty part of the card closes the popover. The popover itself is clickable,
        // so taps on it are not passed on to this listener.
        setOnClickListener { hidePopover() }
        // 球场图高度跟随宽度，保持固定宽高比
        courtChart.addOnLayoutChangeListener { v, l, _, r, _, _, _, _, _ ->
            val h = ((r - l) * 0.7115384615384616).roundToInt()
            // Compares first so a new height is set only when it differs, avoiding a loop of
            // layout passes. The change is posted rather than applied inside the layout callback.
            // Example: a width of 520 px gives 520 × 0.71153… = 370 px.
            if (v.layoutParams.height != h) {
                v.post { v.layoutParams = v.layoutParams.also { lp -> lp.height = h } }
            }
        }
    }

    // region Data

    fun showResult(data: AIShotResult, bitmap: Bitmap?) {
        result = data
        // Kept for drawMap; with court data it is stored but not drawn.
        courtBitmap = bitmap
        // Any popover from the previous result would point at a shot that may no longer exist, so
        // it is closed first.
        hidePopover()
        val isOffense = data.court != null
        courtChart.visibility = if (isOffense) View.VISIBLE else View.GONE
        mapView.visibility = if (isOffense) View.GONE else View.VISIBLE
        toggleRow.visibility = if (isOffense) View.VISIBLE else View.GONE
        // 机位标签只在球场视图显示
        cameraText.visibility = if (isOffense && data.cameraSide != null) View.VISIBLE else View.GONE
        // The pressure legend entry shows whenever there is court data or an outline; only the
        // left/middle/right fallback hides it.
        pressureLegend.visibility = if (isOffense || data.threePointLine != null) View.VISIBLE else View.GONE

        if (isOffense) {
            cameraText.text = "机位 · ${data.cameraSide}"
            rebuildModeToggle()
            courtChart.setResult(data, zoneMode)
            // Set without animation here; refreshMode fades it when the user switches mode.
            legendRow.alpha = if (zoneMode) 0f else 1f
        } else {
            legendRow.alpha = 1f
            // 按画面宽高比（扣掉顶部裁切）设透视图高度
            val ratio = computeCropRatio()
            // Width over the height left after the crop, so the stretched bitmap keeps its shape.
            // Example: a 1920×1080 bitmap with a crop ratio of 0.42 keeps 626.4 px of height,
            // which gives an aspect of about 3.07. Without a bitmap, 16:9 is divided by the kept
            // fraction.
            val aspect = if (bitmap != null) bitmap.width.toFloat() / max(1f, (bitmap.height * (1 - ratio))) else 16f / 9f / (1 - ratio)
            // Posted so the width is measured before the height is derived from it. If the width
            // is still 0, the height stays unchanged and only a redraw is requested.
            mapView.post {
                val mapWidth = mapView.width
                if (mapWidth > 0) {
                    // Example: a width of 1000 px with an aspect of 3.07 gives a height of 326 px.
                    val h = (mapWidth / aspect).roundToInt()
                    mapView.layoutParams = mapView.layoutParams.also { it.height = h }
                }
                mapView.invalidate()
            }
        }
        renderStats(data)
    }

    private var courtBitmap: Bitmap? = null

    private fun renderStats(data: AIShotResult) {
        statsRow.removeAllViews()
        // Shots without a foot point can't be placed in any zone; they are counted in a note
        // below.
        val valid = data.shots.filter { it.foot != null }
        val notes = mutableListOf<String>()

        // Left/middle/right split, used only when there is neither a line outline nor court data.
        if (data.threePointLine == null && data.court == null) {
            // 没识别到球场：按左中右三区
            val center = data.hoopX ?: 0.5
            // Compares the foot x with the hoop x, or with the frame centre 0.5 if there is none,
            // using a band of ±0.12. Example: with the hoop at 0.5, x = 0.35 (−0.15) falls on the
            // left, while x = 0.40 (−0.10) falls in the middle.
            val l = valid.filter { it.foot!!.x - center < -0.12 }
            val c = valid.filter { abs(it.foot!!.x - center) <= 0.12 }
            val r = valid.filter { it.foot!!.x - center > 0.12 }
            listOf("左侧" to l, "中路" to c, "右侧" to r).forEach { (label, items) ->
                statsRow.addView(
                    createStatColumn("${formatCount(items)}", "$label · ${formatHitRate(items)}"),
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
                )
            }
            notes += "没识别到三分线，不区分两分、三分"
        } else {
            // The two- and three-point groups take all shots by their points value, including
            // shots with no foot point. Shots whose points are neither 2 nor 3 appear in neither
            // column.
            val twos = data.shots.filter { it.points == 2 }
            val threes = data.shots.filter { it.points == 3 }
            statsRow.addView(
                createStatColumn(formatCount(twos), "两分 · ${formatHitRate(twos)}"),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
            statsRow.addView(
                createStatColumn(formatCount(threes), "三分 · ${formatHitRate(threes)}"),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
            // Only shots that have a foot point and a successful projection can count as on the
            // line; see isOnLine.
            val lineCount = valid.count { isOnLine(it, data) }
            statsRow.addView(
                createStatColumn("$lineCount", "压线"),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
        }

        bestSpotText.visibility = View.GONE
        // Groups the placed shots by court zone name. Each array holds [made, attempted].
        if (data.court != null) {
            val zones = HashMap<String, IntArray>() // [made, attempted]
            valid.forEach { shot ->
                val vec = data.projectFoot(shot.foot!!)!!
                val name = AICourt.getShotZoneName(vec)
                val slot = zones.getOrPut(name) { intArrayOf(0, 0) }
                slot[1] += 1
                if (shot.made) slot[0] += 1
            }
            // Only zones with at least 3 attempts can win. Ties on hit rate go to the zone with
            // more attempts. Example: 3/4 and 6/8 both give 0.75, and 6/8 wins. With no zone
            // qualifying, the text stays hidden.
            val bestEntry = zones.filter { it.value[1] >= 3 }
                .maxWithOrNull(compareBy({ it.value[0].toDouble() / it.value[1] }, { it.value[1] }))
            bestEntry?.let { (name, counts) ->
                val sb = SpannableStringBuilder("最准的位置：")
                val nameStart = sb.length
                sb.append(name)
                sb.setSpan(ForegroundColorSpan(0xFFFF6B1A.toInt()), nameStart, sb.length, 0)
                sb.setSpan(StyleSpan(Typeface.BOLD), nameStart, sb.length, 0)
                // Example: 6 made of 8 gives " 6/8 · 75%".
                sb.append(" ${counts[0]}/${counts[1]} · ${(counts[0] * 100.0 / counts[1]).roundToInt()}%")
                bestSpotText.text = sb
                bestSpotText.visibility = View.VISIBLE
            }
        } else if (data.threePointLine != null) {
            notes += "画面里看不到罚球区，没法换成俯视图，按拍摄画面显示"
        }
        // Number of shots left off the chart because they have no foot point.
        val offArc = data.shots.size - valid.size
        if (offArc > 0) notes += "$offArc 次出手没找到起跳位置，没画在图上"
        notesText.text = notes.joinToString("\n")
        // The notes view is hidden when no note applies, so no empty gap is left.
        notesText.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun createStatColumn(value: String, label: String): LinearLayout {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        column.addView(design.createTextView(value, size = 20f, color = design.textColor, weight = 800, gravity = Gravity.CENTER, maxLines = 1))
        column.addView(
            design.createTextView(label, size = 11f, color = design.subtextColor, weight = 600, gravity = Gravity.CENTER),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = design.dpToPxInt(1)
            },
        )
        return column
    }

    /**
     * Made over attempted, e.g. "4/9". An empty list gives "0/0".
     */
    private fun formatCount(items: List<AIShot>) = "${items.count { it.made }}/${items.size}"
    /**
     * An empty group shows a dash instead of dividing by zero. Example: 2 of 3 gives 66.7, which
     * rounds to 67%.
     */
    private fun formatHitRate(items: List<AIShot>): String =
        if (items.isEmpty()) "–" else "${(items.count { it.made } * 100.0 / items.size).roundToInt()}%"

    private fun isOnLine(shot: AIShot, data: AIShotResult): Boolean {
        // A missing foot point or a failed projection counts as not on the line.
        val footPoint = shot.foot ?: return false
        val vec = data.projectFoot(footPoint) ?: return false
        // 0.3 is the same threshold showPopover uses to call a shot on the line.
        return abs(AICourt.getShotAngle(vec)) < 0.3
    }

    // endregion

    // region Popover

    private fun buildPopover() {
        popover.orientation = LinearLayout.VERTICAL
        popover.background = design.createRoundedDrawable(radius = 14f, fillColor = design.surfaceColor)
        popover.elevation = design.dpToPx(10f)
        popover.setPadding(design.dpToPxInt(12), design.dpToPxInt(10), design.dpToPxInt(12), design.dpToPxInt(10))
        popover.visibility = View.GONE

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        row.addView(shotIndexText)
        resultBadge.minWidth = design.dpToPxInt(34)
        row.addView(
            resultBadge,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, design.dpToPxInt(18)).apply {
                leftMargin = design.dpToPxInt(6)
            },
        )
        popover.addView(row)
        popover.addView(
            popoverDetail,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = design.dpToPxInt(6)
            },
        )
        // Stores nothing of its own; it reads selectedShot when tapped.
        val watchButton = design.createTextView("看这球", size = 13f, color = Color.WHITE, weight = 700, gravity = Gravity.CENTER)
        watchButton.background = design.createRoundedDrawable(radius = 16f, fillColor = 0xFFFF6B1A.toInt())
        watchButton.setOnClickListener {
            // Read before hidePopover, because hidePopover clears selectedShot.
            val shot = selectedShot
            hidePopover()
            if (shot != null) onOpen?.invoke(shot)
        }
        popover.addView(
            watchButton,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, design.dpToPxInt(32)).apply {
                topMargin = design.dpToPxInt(10)
            },
        )
        // Makes the popover take its own taps so they don't reach the card's listener, which would
        // close it.
        popover.isClickable = true
        // The width of 214dp must match the measure spec and the popW used in showPopover.
        addView(popover, LayoutParams(design.dpToPxInt(214), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun showPopover(shot: AIShot, at: PointF) {
        // Returns without showing anything if there is no result, no foot point, or the foot can't
        // be projected onto the court.
        val data = result ?: return
        val footPoint = shot.foot ?: return
        val vec = data.projectFoot(footPoint) ?: return
        selectedShot = shot
        // 1-based position of the shot in time order. If its id is not found, indexOfFirst gives
        // −1 and the label reads 0.
        val index = data.shots.sortedBy { it.time }.indexOfFirst { it.id == shot.id } + 1
        val angle = AICourt.getShotAngle(vec)
        // The angle value is shown in metres, and in centimetres near the line; a non-negative
        // value counts as outside. Example: −0.12 reads "压线（线内 12 cm）…", and 1.46 reads "三分线外 1.5
        // m". A null points value is treated as 2.
        val lineText = if (abs(angle) < 0.3) {
            "压线（${if (angle >= 0) "线外" else "线内"} ${(abs(angle) * 100).roundToInt()} cm），按${if ((shot.points ?: 2) == 3) "三" else "两"}分算"
        } else {
            "${if (angle >= 0) "三分线外" else "三分线内"} %.1f m".format(abs(angle))
        }
        shotIndexText.text = "第 $index 球 · ${AIDesign.formatClock(shot.time)}"
        resultBadge.text = if (shot.made) " 进 " else " 没进 "
        resultBadge.background = design.createRoundedDrawable(fillColor = if (shot.made) 0xFF30D158.toInt() else 0xFF8E95A3.toInt(), radius = 7f)
        popoverDetail.text = "%s · 离篮筐 %.1f m\n%s".format(AICourt.getShotZoneName(vec), AICourt.getDistanceToCenter(vec), lineText)

        // Made visible before measuring so that measuredHeight reflects the new text.
        popover.visibility = View.VISIBLE
        // 量尺寸
        popover.measure(
            MeasureSpec.makeMeasureSpec(design.dpToPxInt(214), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        val popW = design.dpToPxInt(214)
        val popH = popover.measuredHeight
        // The tap point is relative to the chart; adding the offsets of the chart and of
        // contentLayout turns it into card coordinates for x/y.
        val targetX = courtChart.left + contentLayout.left + at.x
        val targetY = courtChart.top + contentLayout.top + at.y
        // Centres the popover on the tap (107dp is half its width), then keeps it within 8dp of
        // either card edge.
        popover.x = min((width - popW).toFloat() - design.dpToPxInt(8), max(design.dpToPxInt(8).toFloat(), targetX - design.dpToPxInt(107)))
        // Placed above the tap when the tap lies more than popH + 16dp below the top of the chart;
        // otherwise placed 16dp below it.
        popover.y = if (at.y > popH + design.dpToPxInt(16)) targetY - popH - design.dpToPxInt(14) else targetY + design.dpToPxInt(16)
        popover.bringToFront()
        // The chart marks this shot until hidePopover passes null.
        courtChart.highlight(shot.id)
    }

    private fun hidePopover() {
        popover.visibility = View.GONE
        selectedShot = null
        courtChart.highlight(null)
    }

    // endregion

    // region Mode toggle

    private fun rebuildModeToggle() {
        // Both options are rebuilt on every change, so the selected style and the weight always
        // follow zoneMode.
        toggleRow.removeAllViews()
        listOf("点位" to false, "区域" to true).forEachIndexed { index, (label, isZone) ->
            val selected = zoneMode == isZone
            val option = design.createTextView(
                label,
                size = 12f,
                color = design.textColor,
                weight = if (selected) 600 else 400,
                gravity = Gravity.CENTER,
            )
            option.background = if (selected) {
                design.createRoundedDrawable(radius = 6f, fillColor = if (design.darkMode) 0xFF636366.toInt() else Color.WHITE)
            } else {
                null
            }
            option.setOnClickListener {
                // Tapping the option that is already active does nothing.
                if (zoneMode != isZone) {
                    zoneMode = isZone
                    refreshMode()
                }
            }
            toggleRow.addView(option, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun refreshMode() {
        // Closed first because the chart is rebuilt below and the old selection would no longer
        // match it.
        hidePopover()
        val data = result ?: return
        rebuildModeToggle()
        courtChart.setResult(data, zoneMode)
        // Fades the legend out in zones mode and back in in points mode over 200 ms.
        legendRow.animate().alpha(if (zoneMode) 0f else 1f).setDuration(200).start()
    }

    // endregion

    // region Perspective map

    /** 按投篮点最大的 y 算画面顶部裁掉的比例。 */
    private fun computeCropRatio(): Float {
        // Uses the lowest foot point on screen (the largest y). With no foot points at all, 0.4 is
        // used instead.
        val maxY = result?.shots?.mapNotNull { it.foot?.y }?.maxOrNull() ?: 0.4f
        val minCap = min(maxY, 0.75f)
        // Caps the y at 0.75, then keeps 0.18 of the frame above it, never going below 0.
        // Examples: 0.3 gives 0.12, 0.9 gives 0.57, no points gives 0.22, and 0.1 gives 0.
        return max(0f, minCap - 0.18f)
    }

    /** 原图裁掉顶部（cropRatio）后铺满，叠加 outline 折线和投篮点圈点。 */
    private fun drawMap(canvas: Canvas, w: Int, h: Int) {
        val data = result ?: return
        // Must match the ratio showResult used for the height, otherwise the picture would be
        // stretched out of shape.
        val cropRatio = computeCropRatio()
        courtBitmap?.let { bmp ->
            val srcLeft = 0
            // Skips the top cropRatio share of the bitmap rows and stretches the rest over the
            // whole view.
            val srcTop = (bmp.height * cropRatio).toInt()
            val srcRight = bmp.width
            val srcBottom = bmp.height
            val src = Rect(srcLeft, srcTop, srcRight, srcBottom)
            val dst = RectF(0f, 0f, w.toFloat(), h.toFloat())
            canvas.drawBitmap(bmp, src, dst, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        // outline 折线
        val outline = data.threePointLine
        // The outline is a flat list of x,y pairs and needs at least two points. An odd trailing
        // value is ignored by pts.size / 2.
        if (outline != null && outline.size >= 4) {
            val path = Path()
            val pts = outline
            // pts 每两个一对 (x, y)
            path.moveTo(scaleX(w, pts[0]), scaleY(cropRatio, h, pts[1]))
            for (i in 1 until pts.size / 2) {
                val px = scaleX(w, pts[i * 2])
                val py = scaleY(cropRatio, h, pts[i * 2 + 1])
                path.lineTo(px, py)
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = design.dpToPx(2f)
            paint.color = 0xFF3DDCFF.toInt()
            canvas.drawPath(path, paint)
        }
        // 投篮点
        val dotR = design.dpToPx(6f)
        // Shots without a full foot point are skipped. Points above the crop line get a negative y
        // and are drawn off the canvas.
        data.shots.forEach { shot ->
            val fx = shot.foot?.x ?: return@forEach
            val fy = shot.foot?.y ?: return@forEach
            val px = scaleX(w, fx)
            val py = scaleY(cropRatio, h, fy)
            paint.style = Paint.Style.FILL
            // Made shots are filled with the accent colour and misses with translucent black. Both
            // get a white ring, which is thicker for misses.
            paint.color = if (shot.made) 0xFFFF6B1A.toInt() else 0x40000000
            canvas.drawCircle(px, py, dotR, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = design.dpToPx(if (shot.made) 1.5f else 2f)
            paint.color = Color.WHITE
            canvas.drawCircle(px, py, dotR, paint)
        }
    }

    /**
     * Maps a normalised x to pixels. The whole width is kept, so no crop applies.
     */
    private fun scaleX(width: Int, normalized: Float) = normalized * width
    /**
     * Removes the cropped top and rescales the rest to the view height. Example: a ratio of 0.22
     * and y = 0.61 give 0.39 / 0.78 = 0.5, which is the middle of the view.
     */
    private fun scaleY(ratio: Float, height: Int, normalized: Float) = ((normalized - ratio) / (1 - ratio)) * height

    // endregion
}
