package com.lorvonex.androidsphere.driverbehavior

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.lorvonex.androidsphere.R

class AggregatesMarkerView(
    context: Context,
    layoutResource: Int,
    private val aggregatesList: MutableList<AggregatesListItem>,
    private val totalWidth: Int
) : MarkerView(context, layoutResource) {

    private var textView: TextView? = null

    init {
        textView = findViewById(R.id.marker_text)
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        try {
            // The entry's x is used as the list index, and a null entry falls back to index 0. An
            // out-of-range index keeps the previous text.
            val xIndex = e?.x?.toInt() ?: 0
            textView?.text = aggregatesList[xIndex].label
        } catch (e: IndexOutOfBoundsException) {
        }

        super.refreshContent(e, highlight)
    }

    /**
     * Centres the marker on the point and lifts it by its height plus a fifth. For example, height
     * 50 gives a y offset of -60.
     */
    override fun getOffset() = MPPointF(-(width / 2).toFloat(), (-height - height / 5).toFloat())

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val rightPosX = posX + width
        val offset = MPPointF()
        // The marker flips left when it would pass totalWidth, and goes above the point only when
        // there is room above.
        offset.x = if (rightPosX > totalWidth) -width.toFloat() else 0f
        offset.y = if (posY > height) -height.toFloat() else 0f

        return offset
    }

}
