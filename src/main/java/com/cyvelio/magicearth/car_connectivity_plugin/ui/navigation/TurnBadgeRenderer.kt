package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.ceil
import kotlin.math.roundToInt

object TurnBadgeRenderer {
    // --- All sizes are in points, scaled by the plate height in pixels --------

    /** Plate height in points; the pixel height divided by this gives the scale. */
    private const val PLATE_POINTS = 25f
    private const val CORNER_POINTS = 6f
    private const val TEXT_POINTS = 15f
    private const val TEXT_GAP_POINTS = 8f
    private const val BADGE_GAP_POINTS = 5f

    /** Alpha at or below which a pixel counts as blank when trimming. */
    private const val INK_ALPHA = 64

    private val EXIT_PLATE_FILL = Color.rgb(38, 38, 38)
    private val ROUNDABOUT_PLATE_FILL = Color.rgb(51, 51, 51)

    /** A self-drawn exit plate: the numbers, then an optional white arrow for the
     * exit side. White on [EXIT_PLATE_FILL]. */
    fun exitPlate(numbers: String, arrowOnLeft: Boolean?, height: Int): Bitmap {
        val scale = height / PLATE_POINTS
        val textPaint = textPaint(scale)
        val padding = CORNER_POINTS * scale
        val gap = BADGE_GAP_POINTS * scale
        val arrowSize = TEXT_POINTS * scale
        // textWidth already includes the left padding, because the text is drawn at x = padding.
        // With height 50 (scale 2), padding is 12 and the arrow is 30 px square.
        val textWidth = ceil(textPaint.measureText(numbers)).toFloat() + padding
        // The total is the text plus its left padding, then the gap and the arrow (only when a
        // side is known), then the right padding.
        val contentWidth = (if (arrowOnLeft != null) gap + arrowSize else 0f) + textWidth + padding
        val width = ceil(contentWidth).toInt()

        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // Inset by half the stroke so the white outline stays inside the bitmap.
        val stroke = 1.5f * scale
        // Both the fill and the outline use the inset rect, so the fill edge sits under the
        // stroke.
        val plateRect = RectF(0f, 0f, width.toFloat(), height.toFloat()).apply { inset(stroke / 2f, stroke / 2f) }
        val corner = CORNER_POINTS * scale
        canvas.drawRoundRect(plateRect, corner, corner, fillPaint(EXIT_PLATE_FILL))
        canvas.drawRoundRect(plateRect, corner, corner, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = Color.WHITE
        })
        canvas.drawText(numbers, padding, baseline(textPaint, height), textPaint)
        if (arrowOnLeft != null) {
            val arrowLeft = textWidth + gap
            // Centers the arrow square vertically in the plate.
            val arrowTop = (height - arrowSize) / 2f
            val arrowRect = RectF(
                arrowLeft,
                arrowTop,
                arrowLeft + arrowSize,
                arrowSize + arrowTop,
            )
            drawExitArrow(canvas, arrowRect, exitsOnLeft = arrowOnLeft)
        }
        return out
    }

    /** The roundabout plate: number text on a self-drawn round-rect. */
    fun roundaboutPlate(text: String, height: Int): Bitmap {
        val scale = height / PLATE_POINTS
        val textPaint = textPaint(scale)
        val padding = 8f * scale
        // There are 8 points of padding on each side of the text. For example, height 25 gives
        // scale 1 and 16 px of total padding.
        val width = ceil(ceil(textPaint.measureText(text)).toFloat() + padding + padding).toInt()
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val corner = CORNER_POINTS * scale
        canvas.drawRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            corner,
            corner,
            fillPaint(ROUNDABOUT_PLATE_FILL),
        )
        canvas.drawText(text, padding, baseline(textPaint, height), textPaint)
        return out
    }

    /** Composes [badges] left-to-right, each vertically centered, in one row as
     * tall as [lineHeight] or the tallest badge, starting at the pixel origin. */
    fun row(badges: List<Bitmap>, plateHeight: Int, lineHeight: Int): Bitmap {
        val scale = plateHeight / PLATE_POINTS
        val gap = ceil(BADGE_GAP_POINTS * scale).toInt()
        // The width also reserves a trailing text gap after the last badge, which is not drawn.
        val width = badges.sumOf { it.width } +
            (badges.size - 1) * gap + ceil(TEXT_GAP_POINTS * scale).toInt()
        // badges must not be empty, because maxOf throws on an empty list.
        val height = maxOf(lineHeight, badges.maxOf { it.height })
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // The badges are already px-sized; never let the canvas density re-scale them.
        canvas.density = Bitmap.DENSITY_NONE
        var x = 0f
        for (badge in badges) {
            // If this badge sets the row height, its offset is 0.
            canvas.drawBitmap(badge, x, (height - badge.height) / 2f, null)
            x += badge.width + gap
        }
        return out
    }

    /** [bitmap] trimmed and scaled to [height], or null if it has no visible
     * pixels. */
    fun engineBadge(bitmap: Bitmap, height: Int): Bitmap? {
        val trimmed = trimmed(bitmap) ?: return null
        if (trimmed.height == height) return trimmed
        // Keeps the aspect ratio. For example, 40x20 scaled to height 30 gives width 60. Width is
        // clamped to at least 1 so a very narrow trim still yields a valid bitmap.
        val width = ((trimmed.width * height).toFloat() / trimmed.height).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(trimmed, width, height, true)
    }

    /** Crops [bitmap] horizontally to its inked columns, or null if nothing is drawn. */
    fun trimmed(bitmap: Bitmap): Bitmap? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // A column counts as inked if any pixel in it has alpha above INK_ALPHA.
        fun hasInk(column: Int) = (0 until height).any { Color.alpha(pixels[it * width + column]) > INK_ALPHA }
        val first = (0 until width).firstOrNull(::hasInk) ?: return null
        // The scan stops at first, which is known to be inked, so first() cannot throw.
        val last = (width - 1 downTo first).first(::hasInk)
        // Returns the same bitmap instance when no column needs cropping.
        if (first == 0 && last == width - 1) return bitmap
        // Rows are never cropped; the height stays unchanged.
        return Bitmap.createBitmap(bitmap, first, 0, last - first + 1, height)
    }

    /** The compact road-style exit-arrow symbol — a rounded white square with the
     * arrow stroked in the plate color. */
    private fun drawExitArrow(canvas: Canvas, rect: RectF, exitsOnLeft: Boolean) {
        val s = rect.width()
        val cornerRadius = s * 0.22f
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint(Color.WHITE))

        val arrow = Path()
        // Mirrors x about the square's center for left exits.
        fun x(f: Float) = rect.left + s * (if (exitsOnLeft) 1f - f else f)
        fun y(f: Float) = rect.top + s * f
        // Diagonal stem from the lower corner to the arrowhead.
        arrow.moveTo(x(0.30f), y(0.70f))
        arrow.lineTo(x(0.68f), y(0.32f))
        // Arrowhead fins meeting at the corner.
        arrow.moveTo(x(0.38f), y(0.30f))
        arrow.lineTo(x(0.70f), y(0.30f))
        arrow.lineTo(x(0.70f), y(0.62f))

        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = s * 0.13f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            // The arrow is stroked in the plate fill color, so it reads as cut out of the white
            // square.
            color = EXIT_PLATE_FILL
        }
        canvas.drawPath(arrow, stroke)
    }

    private fun textPaint(scale: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = TEXT_POINTS * scale
        typeface = Typeface.create(Typeface.DEFAULT, 600, false)
    }

    private fun fillPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    /**
     * ascent is negative, so this shifts the baseline to center the ascent-to-descent box
     * vertically.
     */
    private fun baseline(paint: Paint, heightPx: Int): Float =
        heightPx / 2f - (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
}
