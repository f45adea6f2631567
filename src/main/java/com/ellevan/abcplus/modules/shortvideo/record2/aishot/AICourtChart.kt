/*
 * Draws a court diagram as a custom View from an AIShotResult. Each shot's projected court
 * coordinates, in metres, are mapped to pixels through one scale taken from the view width.
 * setResult and highlight only store state and invalidate. onDraw paints the background and court
 * lines, then either heat-filled zones with made/attempt labels or individual shot markers,
 * depending on the zones flag. The placed list is rebuilt from shotResult on each access and feeds
 * drawing, pointFor and the nearest-marker hit test on finger-up.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * All geometry scales from width alone; height is never read in this class.
 */
class AICourtChart(context: Context, private val design: AIDesign) : View(context) {

    private var shotResult: AIShotResult? = null
    /**
     * When true, zones are filled and labelled, shot markers are not drawn, and taps are consumed
     * without calling onTap or onMiss.
     */
    private var zones = false
    /**
     * Shots whose id differs from a non-null selectedId are drawn at 20% opacity.
     */
    private var selectedId: String? = null

    var onTap: ((AIShot, PointF) -> Unit)? = null
    /**
     * Called on finger-up when no marker lies within the slop radius, including when nothing is
     * placed.
     */
    var onMiss: (() -> Unit)? = null

    fun setResult(result: AIShotResult, zones: Boolean) {
        this.shotResult = result
        this.zones = zones
        // The old selection is dropped because its id may not exist in the new result.
        selectedId = null
        invalidate()
    }

    fun highlight(id: String?) {
        selectedId = id
        invalidate()
    }

    /**
     * Returns null when the shot was dropped from placed, either because it has no foot or because
     * projectFoot gave null. Before layout, width is 0, so both coordinates come out as 0.
     */
    fun pointFor(shot: AIShot): PointF? =
        placed.firstOrNull { it.first.id == shot.id }?.let { (_, coords) ->
            PointF(x(coords[0]), y(coords[1]))
        }

    // Pixels per court metre; the width covers 15 m of court plus a margin on each side.
    private val meter: Float get() = width / 15.6f

    /**
     * Both axes share one scale, so proportions are kept. Example: width 1560 gives meter 100, so
     * courtX 0 maps to 30 px and 15 maps to 1530 px.
     */
    private fun x(courtX: Double): Float = ((courtX + MARGIN) * meter).toFloat()
    private fun y(courtY: Double): Float = ((courtY + MARGIN) * meter).toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /**
     * Recomputed on every read, calling projectFoot for each shot. coords[0] is court x and
     * coords[1] is court y.
     */
    private val placed: List<Pair<AIShot, DoubleArray>>
        get() {
            val result = shotResult ?: return emptyList()
            return result.shots.mapNotNull { shot ->
                val court = shot.foot?.let { result.projectFoot(it) } ?: return@mapNotNull null
                shot to court
            }
        }

    /**
     * Spans x 5.05 to 9.95 and y 0 to 5.8, so its 4.9 m width is centred on x 7.5.
     */
    private val keyRect: RectF get() = RectF(x(5.05), y(0.0), x(9.95), y(5.8))

    private fun threePointPath(): Path {
        // Reads width once for the whole path.
        val meter = meter
        return Path().apply {
            moveTo(x(0.9), y(0.0))
            lineTo(x(0.9), y(AICourt.MAX_DISTANCE))
            val r = 6.75 * meter
            val cx = x(7.5)
            val cy = y(1.575)
            val rect = RectF(cx - r.toFloat(), cy - r.toFloat(), cx + r.toFloat(), cy + r.toFloat())
            // Android arc angles run clockwise from +x on screen, where +y points down. The start
            // lies left of the centre (between 90° and 180°) and the end lies to the right.
            val startAngle = Math.toDegrees(atan2(AICourt.MAX_DISTANCE - 1.575, -6.6)).toFloat()
            val sweepAngle = Math.toDegrees(atan2(AICourt.MAX_DISTANCE - 1.575, 6.6)).toFloat()
            // A positive difference is turned negative so the sweep always passes through 90°,
            // bowing toward larger court y. With forceMoveTo false, arcTo joins the vertical line
            // to the arc start.
            val normalizedSweep = (sweepAngle - startAngle).let { if (it > 0f) it - 360f else it }
            arcTo(rect, startAngle, normalizedSweep, false)
            lineTo(x(14.1), y(0.0))
            close()
        }
    }

    /**
     * Builds a wedge from (7.5, 1.575) out to a 30 m radius, sampled every 5°. Angles are measured
     * from the +y court axis toward +x, because sin gives x and cos gives y. The final lineTo
     * closes the wedge exactly at toDegrees: for 67.5 to 180 the loop stops at 177.5.
     */
    private fun arcPath(fromDegrees: Double, toDegrees: Double): Path {
        val cx = x(7.5); val cy = y(1.575)
        val radius = 30.0
        return Path().apply {
            moveTo(cx, cy)
            var angle = fromDegrees
            while (angle <= toDegrees) {
                lineTo(x(7.5 + radius * sin(Math.toRadians(angle))), y(1.575 + radius * cos(Math.toRadians(angle))))
                angle += 5
            }
            lineTo(x(7.5 + radius * sin(Math.toRadians(toDegrees))), y(1.575 + radius * cos(Math.toRadians(toDegrees))))
            close()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // With zero width meter is 0 and every coordinate collapses, so nothing is drawn.
        if (width == 0) return
        val dark = design.darkMode

        val courtRect = RectF(x(0.0), y(0.0), x(15.0), y(COURT_HEIGHT))
        val lineColor = if (dark) 0x57FFFFFF else 0x52111318

        canvas.drawColor(if (dark) 0xFF222631.toInt() else 0xFFF5EEE3.toInt())

        canvas.save()
        // Keeps the key tint and zone fills out of the margin. The clip is restored before the
        // lines are stroked, so edge strokes are not halved.
        canvas.clipRect(courtRect)

        paint.style = Paint.Style.FILL
        paint.pathEffect = null
        // The alpha byte from the first constant is OR'd onto the orange RGB: 0x1A is about 10% in
        // dark mode, 0x12 about 7% in light.
        paint.color = (if (dark) 0x1A000000 else 0x12000000) or 0xFF6B1A
        canvas.drawRect(keyRect, paint)

        // Zones are drawn before the lines so the lines stay on top.
        if (zones) drawZones(canvas, courtRect)

        canvas.restore()

        // Example: meter 100 gives 6 px; the width never goes below 1 px.
        val lineWidth = max(1f, meter * 0.06f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth
        paint.color = lineColor

        canvas.drawRect(courtRect, paint)

        val key = keyRect
        canvas.drawRect(key, paint)

        val ftCenter = PointF(x(7.5), y(5.8))
        val ftRadius = (1.8 * meter).toFloat()
        val ftRect = RectF(ftCenter.x - ftRadius, ftCenter.y - ftRadius, ftCenter.x + ftRadius, ftCenter.y + ftRadius)
        // Angles 0 to 180 sweep through screen-down, so the solid half faces larger court y. The
        // half toward y 0 is dashed, with 0.25 m dashes and 0.2 m gaps.
        canvas.drawArc(ftRect, 0f, 180f, false, paint)
        paint.pathEffect = DashPathEffect(floatArrayOf(0.25f * meter, 0.20f * meter), 0f)
        canvas.drawArc(ftRect, 180f, 180f, false, paint)
        paint.pathEffect = null

        val crown = PointF(x(7.5), y(1.575))
        val crownRadius = 1.25f * meter
        canvas.drawArc(RectF(crown.x - crownRadius, crown.y - crownRadius, crown.x + crownRadius, crown.y + crownRadius), 0f, 180f, false, paint)

        paint.strokeWidth = max(1.2f, meter * 0.08f)
        paint.color = 0xBFFF6B1A.toInt()
        // Drawn without the clip, so the stroke is not cut at the court edge.
        canvas.drawPath(threePointPath(), paint)

        paint.strokeWidth = max(1.5f, meter * 0.1f)
        paint.color = if (dark) 0x8CFFFFFF.toInt() else 0x8C111318.toInt()
        canvas.drawLine(x(6.6), y(1.2), x(8.4), y(1.2), paint)

        paint.strokeWidth = max(1.2f, meter * 0.07f)
        paint.color = 0xFFFF6B1A.toInt()
        canvas.drawCircle(crown.x, crown.y, 0.24f * meter, paint)

        // Markers are skipped in zone mode, matching the tap suppression in onTouchEvent.
        if (!zones) drawShots(canvas)
    }

    private fun drawZones(canvas: Canvas, courtRect: RectF) {
        // Maps a zone name to [made, attempts]. Zones with no shots get no fill, and their label
        // shows a dash.
        val stats = HashMap<String, IntArray>()
        placed.forEach { (shot, coords) ->
            val zName = AICourt.getShotZoneName(coords)
            val arr = stats.getOrPut(zName) { IntArray(2) }
            arr[1]++
            if (shot.made) arr[0]++
        }

        val inTriple = threePointPath()

        fun fillZone(name: String, block: () -> Unit) {
            // The early return guarantees data[1] is at least 1, so pct never divides by zero.
            val data = stats[name] ?: return
            paint.style = Paint.Style.FILL
            paint.pathEffect = null
            val pct = data[0].toDouble() / data[1].toDouble()
            // The heat RGB is kept and its alpha replaced: 0.45 × 255 rounds to 115, and 0.30 ×
            // 255 rounds to 77.
            paint.color = (heatColor(pct) and 0x00FFFFFF) or
                (((if (design.darkMode) 0.45f else 0.30f) * 255).roundToInt() shl 24)
            block()
        }

        fillZone("禁区") { canvas.drawRect(keyRect, paint) }

        fillZone("中距离") {
            // Even-odd fill of the three-point region plus keyRect leaves overlapping areas
            // unpainted, which removes the key from this zone.
            val path = Path(inTriple).apply {
                addRect(keyRect, Path.Direction.CW)
                fillType = Path.FillType.EVEN_ODD
            }
            canvas.drawPath(path, paint)
        }

        // A rectangle 40 px beyond the court, with the three-point region cut out by even-odd.
        // Clipping to it keeps the wedges outside the arc, while the courtRect clip from onDraw is
        // still active.
        val outsideThree = Path().apply {
            addRect(RectF(courtRect.left - 40f, courtRect.top - 40f, courtRect.right + 40f, courtRect.bottom + 40f), Path.Direction.CW)
            addPath(inTriple)
            fillType = Path.FillType.EVEN_ODD
        }

        // The five angle ranges run contiguously from -180 to 180 in arcPath's convention.
        listOf(
            Triple("弧顶三分", -22.5, 22.5),
            Triple("左45° 三分", -67.5, -22.5),
            Triple("右45° 三分", 22.5, 67.5),
            Triple("左底角三分", -180.0, -67.5),
            Triple("右底角三分", 67.5, 180.0),
        ).forEach { (name, from, to) ->
            fillZone(name) {
                canvas.save()
                canvas.clipPath(outsideThree)
                canvas.drawPath(arcPath(from, to), paint)
                canvas.restore()
            }
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = design.dpToPx(0.7f)
        paint.color = if (design.darkMode) 0x57FFFFFF else 0x52111318
        paint.pathEffect = DashPathEffect(floatArrayOf(0.20f * meter, 0.15f * meter), 0f)
        // Dashed dividers on the four inner wedge boundaries, running from 6.75 m to 13 m out from
        // the centre.
        listOf(-67.5, -22.5, 22.5, 67.5).forEach { degree ->
            val radians = Math.toRadians(degree)
            canvas.drawLine(x(7.5 + 6.75 * sin(radians)), y(1.575 + 6.75 * cos(radians)), x(7.5 + 13.0 * sin(radians)), y(1.575 + 13.0 * cos(radians)), paint)
        }
        paint.pathEffect = null

        // Zone name, label centre in court metres, and whether the label uses the compact size.
        listOf(
            Triple("禁区", 7.5 to 3.4, false),
            Triple("中距离", 2.7 to 2.9, false),
            Triple("左底角三分", 0.50 to 3.7, true),
            Triple("右底角三分", 14.50 to 3.7, true),
            Triple("左45° 三分", 2.0 to 7.7, false),
            Triple("弧顶三分", 7.5 to 9.35, false),
            Triple("右45° 三分", 13.0 to 7.7, false),
        ).forEach { (name, center, compact) ->
            val data = stats[name]

            val fontSize = design.dpToPx(if (compact) 10f else 14f)
            textPaint.textSize = fontSize
            textPaint.typeface = design.buildTypeface(800, true)
            textPaint.color = design.textColor

            val labelX = x(center.first)
            val labelY = y(center.second)

            // Shows "made/attempts", or an en dash when the zone has no shots.
            val title = data?.let { "${it[0]}/${it[1]}" } ?: "–"
            // Shifting the baseline by 0.35 of the font size roughly centres the text on labelY.
            val baseline = labelY + fontSize * 0.35f
            canvas.drawText(title, labelX, baseline, textPaint)

            if (data != null) {
                textPaint.textSize = fontSize * 0.72f
                textPaint.typeface = design.buildTypeface(600)
                // Keeps the text RGB at alpha 0xA6, about 65%.
                textPaint.color = (design.textColor and 0x00FFFFFF) or 0xA6000000.toInt()
                // Example: 3 of 8 gives 37.5, which is drawn as 38%.
                val pct = data[0] * 100.0 / data[1].toDouble()
                canvas.drawText("${pct.roundToInt()}%", labelX, baseline + fontSize * 0.85f, textPaint)
            }
        }
    }

    private fun drawShots(canvas: Canvas) {
        placed.forEach { (shot, coords) ->
            val cx = x(coords[0]); val cy = y(coords[1])
            val isSelected = selectedId == shot.id
            val opacity = if (selectedId != null && !isSelected) 0.20f else 1f

            // Adds a dashed ring of 0.48 m whenever AICourt.getShotAngle has an absolute value
            // below 0.3.
            if (abs(AICourt.getShotAngle(coords)) < 0.3) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = design.dpToPx(1f)
                paint.color = withAlpha(opacity, 0xFFFF6B1A.toInt())
                paint.pathEffect = DashPathEffect(floatArrayOf(design.dpToPx(2.5f), design.dpToPx(2f)), 0f)
                val ghostRadius = meter * 0.48f
                canvas.drawCircle(cx, cy, ghostRadius, paint)
                paint.pathEffect = null
            }

            // Example: meter 100 gives max(4.5 dp, 27 px), scaled by 1.3 to 35.1 px when selected.
            val radius = max(design.dpToPx(4.5f), meter * 0.27f) * (if (isSelected) 1.3f else 1f)
            paint.style = Paint.Style.FILL
            // Made shots are filled orange with a white outline; missed shots use the surface
            // colour with a grey outline.
            paint.color = withAlpha(opacity, if (shot.made) 0xFFFF6B1A.toInt() else design.surfaceColor)
            canvas.drawCircle(cx, cy, radius, paint)

            paint.style = Paint.Style.STROKE
            if (shot.made) {
                paint.strokeWidth = design.dpToPx(1.5f)
                paint.color = withAlpha(opacity, Color.WHITE)
            } else {
                paint.strokeWidth = design.dpToPx(2f)
                paint.color = withAlpha(opacity, 0xFF8E95A3.toInt())
            }
            canvas.drawCircle(cx, cy, radius, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // DOWN must return true so the same gesture's UP arrives; other actions such as MOVE and
        // CANCEL are not consumed.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) return true
        if (event.actionMasked != MotionEvent.ACTION_UP) return false
        if (zones) return true

        val slop = design.dpToPx(22f)
        // Picks the marker closest to the finger by Euclidean pixel distance; null when nothing is
        // placed.
        val hit = placed.map { (shot, coords) -> shot to PointF(x(coords[0]), y(coords[1])) }
            .minByOrNull { (_, point) ->
                Math.hypot(((point.x - event.x)).toDouble(), ((point.y - event.y)).toDouble())
            }

        // The distance must be strictly below 22 dp.
        if (hit != null && Math.hypot((hit.second.x - event.x).toDouble(), (hit.second.y - event.y).toDouble()) < slop) {
            onTap?.invoke(hit.first, hit.second)
        } else {
            onMiss?.invoke()
        }
        return true
    }

    companion object {
        const val COURT_HEIGHT = 10.5
        const val MARGIN = 0.3
        // Height-to-width ratio of the drawn area.
        const val ASPECT_RATIO = 0.7115384615384616

        /**
         * Linear interpolation over three colour stops. If t is below 0, no segment matches, so a
         * is the first stop, b the last, and ratio clamps to 0, giving blue. Above 0.75, ratio
         * (t−0)/0.75 clamps to 1, giving (255, 77, 61). At t 0.45 both segments match and the loop
         * keeps the later one. Example: t 0.6 gives ratio 0.5 and rgb (255, 136, 69).
         */
        fun heatColor(t: Double): Int {
            val stops = listOf(
                0.0 to intArrayOf(76, 141, 255),
                0.45 to intArrayOf(255, 194, 77),
                0.75 to intArrayOf(255, 77, 61)
            )
            var a = stops.first()
            var b = stops.last()
            for (i in 0 until stops.size - 1) {
                if (t >= stops[i].first && t <= stops[i + 1].first) {
                    a = stops[i]
                    b = stops[i + 1]
                }
            }
            val span = (b.first - a.first)
            val ratio = if (b.first == a.first) 0.0 else ((t - a.first) / span).coerceIn(0.0, 1.0)

            fun channel(index: Int): Int = (a.second[index] + (b.second[index] - a.second[index]) * ratio).roundToInt()

            return Color.rgb(channel(0), channel(1), channel(2))
        }

        // Scales the colour's own alpha by the given opacity.
        private fun withAlpha(opacity: Float, color: Int): Int {
            // Example: an opaque colour at opacity 0.2 gets alpha 51; a colour at alpha 128 gets
            // 26.
            val alpha = (255 * opacity * (Color.alpha(color) / 255f)).roundToInt()
            return (alpha shl 24) or (color and 0x00FFFFFF)
        }
    }
}
