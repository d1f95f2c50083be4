package com.lorvonex.androidsphere.route

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.lorvonex.androidsphere.R

import kotlin.math.roundToInt

class NavElevationCustomMarkerView(
    context: Context,
    layoutResource: Int,
    private val markerBmp: Bitmap?,
    private val verticalAxisUnit: String
) : MarkerView(context, layoutResource) {
    private val markerText: TextView = findViewById(R.id.marker_text)
    private val markerImage: ImageView = findViewById(R.id.marker_image)

    init {
        markerText.setBackgroundColor(Color.BLACK)
        markerText.setTextColor(Color.WHITE)
        markerText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            markerText.resources.getDimension(R.dimen.medium_text_size_dp)
        )
        markerImage.setImageBitmap(markerBmp)
        markerImage.setColorFilter(Color.WHITE)
    }

    // runs every time the MarkerView is redrawn, can be used to update the contents
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // A null entry is shown as elevation 0 rather than skipping the label.
        val elevation = e?.y ?: 0f
        // Elevation is rounded to a whole number before the unit is appended, e.g. 123.6f with
        // unit "m" gives "124 m".
        val text : String = String.format("%s %s", elevation.roundToInt().toString(), verticalAxisUnit)
        markerText.text = text
        // The base call comes after the text is set so the marker is measured with the new label.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centers the marker horizontally and lifts it by its height less a twentieth, e.g. width
        // 100 and height 60 give (-50, -57).
        return MPPointF(
            (-(width / 2)).toFloat(),
            (-height + height / 20).toFloat()
        )
    }
}
