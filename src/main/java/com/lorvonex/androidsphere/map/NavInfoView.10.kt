package com.lorvonex.androidsphere.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class NavInfoView(
    private val parent: MapActivity
) : IOrientationChangeListener, IDriverAssistanceView {

    private lateinit var navInfoViewModel: NavInfoViewModel

    /**
     * navInfoViewModel is lateinit and must be assigned before this runs. Otherwise reading it
     * throws.
     */
    private fun setElevationChartAxisBounds() {
        val navElevationChart = parent.contentMainBinding.navigationTopPanel.navElevationChart

        navElevationChart.xAxis.position = XAxis.XAxisPosition.BOTTOM // X axis labels at the bottom

        navElevationChart.let { it ->
            with(navInfoViewModel) {

                it.xAxis.setDrawLabels(true)
                it.xAxis.axisMinimum = elevationChartMinValueX.toFloat()
                it.xAxis.axisMaximum = elevationChartMaxValueX.toFloat()
                // Forcing the count spreads 4 labels evenly from axisMinimum to axisMaximum, so
                // the end labels sit on the bounds.
                it.xAxis.setLabelCount(4, true)
                it.xAxis.granularity = 0.1f
                it.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                    val visibleXRange = (it.highestVisibleX - it.lowestVisibleX) / (axis.labelCount + 2)
                    if (value > it.highestVisibleX - visibleXRange && value < it.highestVisibleX + visibleXRange) { // show the unit only for the label near the right edge
                        String.format("%.0f %s", value, elevationChartHorizontalAxisUnit)
                    } else {
                        String.format("%.0f", value)
                    }

                }
                // Keeps the first and last x labels inside the chart instead of cut at its edges.
                it.xAxis.setAvoidFirstLastClipping(true)

                val maxValue = elevationChartMaxValueY
                val minValue = elevationChartMinValueY
                it.axisLeft.axisMaximum = maxValue // set up the minimum and maximum values displayed on the vertical axis of the elevation chart
                it.axisLeft.axisMinimum = minValue
                it.axisLeft.setDrawZeroLine(false)
                it.axisLeft.setDrawGridLines(false)
                it.axisLeft.setLabelCount(3, true)
                it.axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
                it.axisLeft.spaceTop = 0.5f
                it.axisLeft.granularity = 1f
                it.axisLeft.setDrawLabels(true)
                it.axisLeft.valueFormatter = IAxisValueFormatter { value, axis ->
                    if (value == maxValue) { // show the unit only for the max value
                        String.format("%.0f %s", value, elevationChartVerticalAxisUnit)
                    }
                    else {
                        String.format("%.0f", value) }
                }
                it.axisRight.isEnabled = false

                it.axisLeft.textColor = Color.WHITE
                it.xAxis.textColor = Color.WHITE
                // Limits zooming in to a visible x span of at least 0.5 units.
                it.setVisibleXRangeMinimum(0.5f)
            }
        }
    }

    class NavTopPanelColorBarDrawable(private val backgroundColor1: Int, private val backgroundColor2: Int, private val color2WidthPercent: Float, private val cornerSize: Float): Drawable()
    {
        override fun draw(canvas: Canvas) {
            val bounds = bounds

            val bWidth = bounds.right - bounds.left
            val bHeight = bounds.bottom - bounds.top

            val borderSize = AppUtils.getSizeInPixels(2).toFloat()

            val paint = Paint()
            paint.color = backgroundColor1
            paint.style = Paint.Style.FILL

            // Erase the existing background
            canvas.drawColor(Color.TRANSPARENT)

            // Draw the first layer, keeping the border transparent
            canvas.drawRoundRect(
                RectF(borderSize, -cornerSize, bWidth.toFloat() - borderSize, bHeight.toFloat() - borderSize),
                cornerSize,
                cornerSize,
                paint
            )

            // Draw the second layer over the left part, sized by color2WidthPercent
            paint.apply { color = backgroundColor2 }
            // For example, a width of 400, a percent of 0.5 and a border of 2 give 400 * 0.5 - 2 =
            // 198.
            val rPosition = bWidth * color2WidthPercent - borderSize
            // Skipped when the right edge would fall at or left of the left edge, which leaves
            // nothing to fill.
            if (rPosition >= borderSize) {
                // The top edge at -cornerSize pushes the top corners above the bounds, so only the
                // bottom corners look rounded. The first layer uses the same trick.
                canvas.drawRoundRect(
                    RectF(borderSize, -cornerSize, rPosition, bHeight.toFloat() - borderSize),
                    cornerSize,
                    cornerSize,
                    paint
                )
            }
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(cf: ColorFilter?) {
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

    }

    class SocialAlertPanelColorBarDrawable(private val backgroundColor1: Int, private val backgroundColor2: Int, private val color2WidthPercent: Float, private val cornerSize: Float): Drawable()
    {
        /**
         * Corners whose flag is false stay square. Rounded corners use a quadratic curve through
         * the rectangle's corner point, not a circular arc. The path starts on the left edge so
         * the bottom-left curve can close it.
         */
        private fun drawRoundRectPath(canvas: Canvas, rect: RectF, radius: Float, tl: Boolean, tr: Boolean, bl: Boolean, br: Boolean, paint: Paint) {
            val path = Path()

            // Start and draw top left if needed
            if (bl) path.moveTo(rect.left, rect.bottom - radius) else path.moveTo(rect.left, rect.bottom)
            if (tl) {
                path.lineTo(rect.left, rect.top + radius)
                path.quadTo(rect.left, rect.top, rect.left + radius, rect.top)
            } else path.lineTo(rect.left, rect.top)

            // Draw top right if needed
            if (tr) {
                path.lineTo(rect.right - radius, rect.top)
                path.quadTo(rect.right, rect.top, rect.right, rect.top + radius)
            } else path.lineTo(rect.right, rect.top)

            // Draw bottom right if needed
            if (br) {
                path.lineTo(rect.right, rect.bottom - radius)
                path.quadTo(rect.right, rect.bottom, rect.right - radius, rect.bottom)
            } else path.lineTo(rect.right, rect.bottom)

            // Draw bottom left if needed
            if (bl) {
                path.lineTo(rect.left + radius, rect.bottom)
                path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - radius)
            } else path.lineTo(rect.left, rect.bottom)

            path.close()
            canvas.drawPath(path, paint)
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds

            val bWidth = bounds.right - bounds.left
            val bHeight = bounds.bottom - bounds.top

            val borderSize = AppUtils.getSizeInPixels(2).toFloat()

            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = backgroundColor1

            val blackPaint = Paint()
            blackPaint.style = Paint.Style.STROKE
            blackPaint.color = Color.BLACK
            blackPaint.strokeWidth = borderSize

            // Draw the first layer and its black border
            canvas.drawRoundRect(
                RectF(
                    borderSize,
                    borderSize,
                    bWidth.toFloat() + cornerSize,
                    bHeight.toFloat() - borderSize
                ),
                cornerSize,
                cornerSize,
                paint
            )

            // The stroke is drawn after the fill so the black border stays on top. Its right end
            // lies past the bounds, so only a left, top and bottom border shows.
            canvas.drawRoundRect(
                RectF(
                    borderSize,
                    borderSize,
                    bWidth.toFloat() + cornerSize,
                    bHeight.toFloat() - borderSize
                ),
                cornerSize,
                cornerSize,
                blackPaint
            )

            // Draw the second layer over the left part, sized by color2WidthPercent, with rounded left corners
            paint.apply { color = backgroundColor2 }
            val rPosition = bWidth * color2WidthPercent
            // The layer must be at least cornerSize wide so the rounded left corners fit inside
            // it.
            if (rPosition >= cornerSize) {
                drawRoundRectPath(
                    canvas, RectF(
                        borderSize * 1.5f,
                        borderSize * 1.5f,
                        rPosition,
                        bHeight.toFloat() - borderSize * 1.5f
                    ), cornerSize, true, false, true, false, paint
                )
            }
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(cf: ColorFilter?) {
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }
    }

    companion object {
        /**
         * The panel takes 0.55 in multi-window mode and 0.45 otherwise.
         */
        fun getNavInfoPanelFactor(mapActivity: MapActivity) =
            // a larger factor in multi-window mode
            if (AppUtils.isInMultiWindowMode(mapActivity)) 0.55
            else 0.45
    }

}
