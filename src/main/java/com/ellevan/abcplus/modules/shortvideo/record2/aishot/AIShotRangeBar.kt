/*
 * Lets the user pick a time window over a video: eight thumbnail frames fill a rounded strip, the
 * area outside start..end is dimmed, and two orange handles mark the ends. configure clamps the
 * incoming range and loads the frames asynchronously. Touches then drag one handle or the whole
 * window, and each change is reported through onChange. Times map linearly to pixels across track,
 * which is the width minus handleInset on each side, leaving room for the handles drawn outside
 * the window.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max

@SuppressLint("ViewConstructor")
class AIShotRangeBar(context: Context, private val d: AIDesign) : View(context) {
    var start = 0.0
        private set
    var end = 1.0
        private set
    var editingTime = 0.0
        private set
    /**
     * Receives start, end, and whether the drag is still in progress (true on moves, false on
     * release).
     */
    var onChange: ((Double, Double, Boolean) -> Unit)? = null

    /**
     * maxTime is the full timeline length; minLength and maxLength bound end minus start.
     */
    private var maxTime = 1.0
    private var maxLength = 600.0
    private val minLength = 10.0
    // 0 = none, 1 = start handle, 2 = end handle, 3 = whole range
    private var dragMode = 0
    /**
     * Gap between start and the touch point when the whole window is grabbed, so the window does
     * not jump under the finger.
     */
    private var dragOffset = 0.0
    private val thumbnails = arrayOfNulls<Bitmap>(8)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handleInset = d.dpToPx(16f)

    /**
     * Rebuilt on each access from the current size, so it follows layout changes.
     */
    private val track: RectF get() = RectF(handleInset, 0f, width - handleInset, height.toFloat())

    fun configure(source: String, duration: Double, start: Double, end: Double, maxLength: Double) {
        // At least 1, so timeToPixel never divides by zero.
        maxTime = max(1.0, duration)
        this.maxLength = maxLength
        // Start is pulled back so minLength still fits before duration; with duration 60, start 55
        // becomes 50, and end is then at least 60.
        this.start = start.coerceAtMost(duration - minLength).coerceAtLeast(0.0)
        this.end = end.coerceAtLeast(this.start + minLength.coerceAtMost(duration)).coerceAtMost(duration)
        // A window longer than maxLength is cut at its end, then clamped to duration again.
        if (this.end - this.start > maxLength) this.end = this.start + maxLength
        this.end = this.end.coerceAtMost(duration)
        // Clears old frames first so a reconfigure never shows the previous video's thumbnails.
        thumbnails.fill(null)
        // Each frame is taken at the centre of its eighth of the video; duration 80 gives 5, 15,
        // …, 75.
        repeat(8) { index ->
            AIShotThumbnails.extractFrame(context, source, (duration * (index + 0.5)) / 8, 240) { bitmap ->
                thumbnails[index] = bitmap
                invalidate()
            }
        }
        invalidate()
    }

    /**
     * Inverse of timeToPixel, unclamped; max(1f, …) avoids dividing by zero before layout gives
     * the track a width.
     */
    fun pixelToTime(x: Float): Double = ((x - track.left) / max(1f, track.width())) * maxTime
    fun timeToPixel(time: Double): Float = track.left + track.width() * (time / maxTime).toFloat()

    override fun onDraw(canvas: Canvas) {
        val rect = RectF(track.left, d.dpToPx(4f), track.right, height - d.dpToPx(4f))
        val radius = d.dpToPx(8f)
        canvas.save()
        val clip = Path().apply { addRoundRect(rect, radius, radius, Path.Direction.CW) }
        canvas.clipPath(clip)
        paint.style = Paint.Style.FILL
        paint.color = 0xFF1C2230.toInt()
        canvas.drawRect(rect, paint)
        val slotWidth = rect.width() / 8
        thumbnails.forEachIndexed { index, bitmap ->
            bitmap?.let {
                val target = RectF(rect.left + index * slotWidth, rect.top, rect.left + (index + 1) * slotWidth, rect.bottom)
                // Centre crop: the larger scale makes the frame cover the slot, and the source
                // rect is the centred part of the frame with the slot's shape.
                val scale = max(target.width() / it.width, target.height() / it.height)
                val sw = target.width() / scale
                val sh = target.height() / scale
                canvas.drawBitmap(it, Rect(((it.width - sw) / 2).toInt(), ((it.height - sh) / 2).toInt(), ((it.width + sw) / 2).toInt(), ((it.height + sh) / 2).toInt()), target, Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
        val left = timeToPixel(start)
        val right = timeToPixel(end)
        // Dims the parts of the strip before start and after end.
        paint.color = 0x8C000000.toInt()
        canvas.drawRect(rect.left, rect.top, left, rect.bottom, paint)
        canvas.drawRect(right, rect.top, rect.right, rect.bottom, paint)
        // Restores before stroking, so the border and handles can draw outside the rounded clip.
        canvas.restore()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = d.dpToPx(3f)
        paint.color = 0xFFFF6B1A.toInt()
        // The half-stroke inset keeps the whole 3 dp border inside the view's height.
        canvas.drawRect(left, paint.strokeWidth / 2, right, height - paint.strokeWidth / 2, paint)
        paint.style = Paint.Style.FILL
        val corner = d.dpToPx(5f)
        // Handles sit just outside the window, inside the handleInset margins.
        canvas.drawRoundRect(left - handleInset, 0f, left, height.toFloat(), corner, corner, paint)
        canvas.drawRoundRect(right, 0f, right + handleInset, height.toFloat(), corner, corner, paint)
        paint.color = 0xFFFFFFFF.toInt()
        val gripHeight = d.dpToPx(16f)
        val gripWidth = d.dpToPx(2f)
        canvas.drawRoundRect(left - handleInset / 2 - gripWidth / 2, (height - gripHeight) / 2, left - handleInset / 2 + gripWidth / 2, (height + gripHeight) / 2, gripWidth, gripWidth, paint)
        canvas.drawRoundRect(right + handleInset / 2 - gripWidth / 2, (height - gripHeight) / 2, right + handleInset / 2 + gripWidth / 2, (height + gripHeight) / 2, gripWidth, gripWidth, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val slop = d.dpToPx(28f).toInt()
                // Handles are tested before the interior, and start before end, so when the
                // handles are close the start handle wins within the 28 dp slop.
                dragMode = when {
                    abs(event.x - (timeToPixel(start) - handleInset / 2)) < slop -> 1
                    abs(event.x - (timeToPixel(end) + handleInset / 2)) < slop -> 2
                    event.x > timeToPixel(start) && event.x < timeToPixel(end) -> {
                        dragOffset = pixelToTime(event.x) - start
                        3
                    }
                    else -> 0
                }
                // Returning false for touches outside the handles and the window lets other views
                // handle the gesture.
                if (dragMode == 0) return false
                // Keeps a scrolling parent from taking over the drag.
                parent.requestDisallowInterceptTouchEvent(true)
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragMode == 0) return false
                // Clamped, so dragging past the track edges pins the time at 0 or maxTime.
                val raw = pixelToTime(event.x).coerceIn(0.0, maxTime)
                when (dragMode) {
                    1 -> {
                        // Start stays within [end - maxLength, end - minLength]. With end 100 and
                        // minLength 10, start can reach at most 90. It is never negative.
                        editingTime = raw.coerceAtLeast(end - maxLength).coerceAtMost(end - minLength).coerceAtLeast(0.0)
                        start = editingTime
                    }
                    2 -> {
                        // End stays within [start + minLength, start + maxLength]. The minimum wins
                        // over the maximum, and end never passes maxTime.
                        editingTime = raw.coerceAtMost(start + maxLength).coerceAtLeast(start + minLength).coerceAtMost(maxTime)
                        end = editingTime
                    }
                    3 -> {
                        // Length stays fixed; with maxTime 100 and length 30, start can move only
                        // within 0..70.
                        val length = end - start
                        start = (raw - dragOffset).coerceIn(0.0, maxTime - length)
                        end = start + length
                        editingTime = start
                    }
                }
                invalidate()
                onChange?.invoke(start, end, true)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a drag that began on this view sends the final onChange with false.
                if (dragMode == 0) return false
                dragMode = 0
                onChange?.invoke(start, end, false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
