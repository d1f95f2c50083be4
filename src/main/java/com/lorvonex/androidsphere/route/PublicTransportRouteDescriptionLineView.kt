package com.lorvonex.androidsphere.route

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The vertical line beside a segment of the public transport route description, with a dot at its station.
 * The rows of the description are measured once, as they are first drawn (the *PreDrawRunnable classes report
 * them): cellHeight is the height of one line of station text, cellHeightExt the height of a segment's list of
 * stops, and each offset the height of one text of a segment row (column 0 start station, 1 station time info,
 * 2 support line, 3 towards, 4 platform, 5 time to next station; row: the segment index). Each is set only while
 * shouldSet* says it is still unknown.
 */
class PublicTransportRouteDescriptionLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        paint.strokeWidth = width / 3f
        // The station dot sits in the middle of the first line of station text.
        val stationY = if (cellHeight > 0) cellHeight / 2 else height / 2f
        canvas.drawLine(x, stationY, x, height.toFloat(), paint)
        canvas.drawCircle(x, stationY, width / 2f, paint)
    }

    companion object {
        private var cellHeight = 0f
        private var cellHeightExt = 0f
        private val offsets = HashMap<Pair<Int, Int>, Float>()

        fun shouldSetCellHeight() = cellHeight == 0f

        fun setCellHeight(height: Float) {
            cellHeight = height
        }

        fun shouldSetCellHeightExt() = cellHeightExt == 0f

        fun setCellHeightExt(height: Float) {
            cellHeightExt = height
        }

        fun shouldSetOffset(column: Int, row: Int) = row >= 0 && !offsets.containsKey(Pair(column, row))

        fun setOffset(column: Int, row: Int, offset: Float) {
            offsets[Pair(column, row)] = offset
        }
    }
}
