/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart on x/y axes: draws its line data sets as lines (filled below when asked) and its bar data sets as bars,
 * with axis labels, limit lines, value texts and the marker at the highlighted value. At most
 * visibleXRangeMaximum x units are shown, from the axis minimum.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drag, scale, pinch-zoom and double-tap flags are only stored here, since this stub has
     * no touch handling; MPAndroidChart uses them to allow or block those gestures.
     */
    private boolean dragEnabled = true;
    private boolean dragXEnabled = true;
    private boolean dragYEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean keepPositionOnRotation;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleXRangeMinimum;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Takes the axis ranges from the data, for the bounds that were not set. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float half = mData instanceof BarData ? ((BarData) mData).getBarWidth() / 2f : 0f;
        if (mData instanceof CombinedData && ((CombinedData) mData).getBarData() != null) {
            half = ((CombinedData) mData).getBarData().getBarWidth() / 2f;
        }
        xAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        // Both y axes here get the range of all data sets together, lowered to 0 when the data
        // stays above it, whereas MPAndroidChart works out each axis from the data sets that
        // depend on it.
        float yMin = Math.min(0f, mData.getYMin());
        float yMax = mData.getYMax();
        axisLeft.calculate(yMin, yMax + (yMax - yMin) * axisLeft.getSpaceTop() / 100f);
        axisRight.calculate(yMin, yMax + (yMax - yMin) * axisRight.getSpaceTop() / 100f);
    }

    /**
     * In this stub the visible window always starts at the x axis minimum and cannot be scrolled,
     * whereas in MPAndroidChart this gives the lowest x in the current, movable viewport.
     */
    public float getLowestVisibleX() {
        return xAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        return Math.min(xAxis.getAxisMaximum(), xAxis.getAxisMinimum() + visibleXRangeMaximum);
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = Math.max(range, visibleXRangeMinimum);
        invalidate();
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    /** Shows the whole x range again. */
    public void fitScreen() {
        visibleXRangeMaximum = Float.MAX_VALUE;
        invalidate();
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragXEnabled() {
        return dragXEnabled;
    }

    public void setDragXEnabled(boolean enabled) {
        dragXEnabled = enabled;
    }

    public boolean isDragYEnabled() {
        return dragYEnabled;
    }

    public void setDragYEnabled(boolean enabled) {
        dragYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setKeepPositionOnRotation(boolean keep) {
        keepPositionOnRotation = keep;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float toX(float x) {
        RectF c = viewPortHandler.getContentRect();
        float min = getLowestVisibleX();
        float range = getHighestVisibleX() - min;
        return c.left + (range <= 0 ? 0 : (x - min) / range * c.width());
    }

    private float toY(float y, YAxis axis) {
        RectF c = viewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return c.bottom - (range <= 0 ? 0 : (y - axis.getAxisMinimum()) / range * c.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = density();
        float labelSpace = 16f * d;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        viewPortHandler.setContent(
                getPaddingLeft() + (extraLeft + 5f) * d + (yLabels ? 2 * labelSpace : 0),
                getPaddingTop() + (extraTop + 5f) * d,
                getWidth() - getPaddingRight() - (extraRight + 5f) * d,
                getHeight() - getPaddingBottom() - (extraBottom + 5f) * d - (xLabels ? labelSpace : 0));
        RectF c = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(c, paint);
        }
        if (mData != null) {
            int index = 0;
            for (Object set : mData.getDataSets()) {
                if (set instanceof ILineDataSet) {
                    drawLine(canvas, (ILineDataSet) set);
                } else if (set instanceof IBarDataSet) {
                    drawBars(canvas, (IBarDataSet) set);
                }
                drawValues(canvas, (IDataSet<?>) set, index++);
            }
        }
        drawAxes(canvas, xLabels, yLabels);
        // Only the limit lines of the x axis are drawn; MPAndroidChart also draws those added to
        // the left and right axes.
        for (LimitLine line : xAxis.getLimitLines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * d);
            float x = toX(line.getLimit());
            canvas.drawLine(x, c.top, x, c.bottom, paint);
        }
        if (highlighted != null && getMarker() != null) {
            // The marker's y position always comes from the left axis here, unlike MPAndroidChart,
            // which uses the axis of the highlighted data set.
            getMarker().draw(canvas, toX(highlighted.getX()), toY(highlighted.getY(), axisLeft));
        }
    }

    private YAxis axisOf(IDataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(toX(e.getX()), toY(e.getY(), axis));
            } else {
                path.lineTo(toX(e.getX()), toY(e.getY(), axis));
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = toY(set.getFillFormatter().getFillLinePosition(set, axis.getAxisMinimum(),
                    axis.getAxisMaximum()), axis);
            Path fill = new Path(path);
            fill.lineTo(toX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), fillY);
            fill.lineTo(toX(set.getEntryForIndex(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            int save = canvas.save();
            canvas.clipPath(fill);
            if (drawable != null) {
                RectF c = viewPortHandler.getContentRect();
                drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawColor(Color.argb(85, Color.red(set.getFillColor()), Color.green(set.getFillColor()),
                        Color.blue(set.getFillColor())));
            }
            canvas.restoreToCount(save);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density());
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                // The circle is drawn with half the set's circle radius as its radius, whereas
                // MPAndroidChart draws the circle radius itself.
                canvas.drawCircle(toX(e.getX()), toY(e.getY(), axis), set.getCircleRadius() * density() / 2f, paint);
            }
        }
    }

    private float barWidth() {
        if (mData instanceof BarData) {
            return ((BarData) mData).getBarWidth();
        }
        if (mData instanceof CombinedData && ((CombinedData) mData).getBarData() != null) {
            return ((CombinedData) mData).getBarData().getBarWidth();
        }
        return 0.85f;
    }

    private void drawBars(Canvas canvas, IBarDataSet set) {
        YAxis axis = axisOf(set);
        float half = barWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            paint.setColor(set.getColor(i));
            canvas.drawRect(toX(e.getX() - half), toY(e.getY(), axis), toX(e.getX() + half),
                    toY(Math.max(0f, axis.getAxisMinimum()), axis), paint);
        }
    }

    private void drawValues(Canvas canvas, IDataSet<?> set, int dataSetIndex) {
        IValueFormatter formatter = set.getValueFormatter();
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        YAxis axis = axisOf(set);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler)
                    : String.valueOf(e.getY());
            if (text != null && !text.isEmpty()) {
                canvas.drawText(text, toX(e.getX()), toY(e.getY(), axis) - 4 * density(), paint);
            }
        }
    }

    /**
     * No grid lines are drawn and the right axis gets neither labels nor a line here, whereas
     * MPAndroidChart draws both by default for each enabled axis.
     */
    private void drawAxes(Canvas canvas, boolean xLabels, boolean yLabels) {
        RectF c = viewPortHandler.getContentRect();
        float d = density();
        paint.setStyle(Paint.Style.FILL);
        if (xLabels) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * d);
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            for (float value : labelValues(xAxis.getAxisMinimum(), getHighestVisibleX(), xAxis.getLabelCount(),
                    xAxis.isForceLabelsEnabled(), xAxis.getGranularity())) {
                canvas.drawText(xAxis.getFormattedLabel(value), toX(value), c.bottom + 14f * d, paint);
            }
        }
        if (yLabels) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(axisLeft.getTextSize() * d);
            paint.setTypeface(axisLeft.getTypeface());
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float value : labelValues(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum(),
                    axisLeft.getLabelCount(), axisLeft.isForceLabelsEnabled(), axisLeft.getGranularity())) {
                canvas.drawText(axisLeft.getFormattedLabel(value), c.left - 4f * d, toY(value, axisLeft), paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getTextColor());
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
        }
    }

    /** Label positions: count evenly spread values when forced, else steps of at least the granularity. */
    private static float[] labelValues(float min, float max, int count, boolean force, float granularity) {
        if (max <= min || count < 2) {
            return new float[0];
        }
        if (force) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + (max - min) * i / (count - 1);
            }
            return values;
        }
        float step = Math.max((max - min) / (count - 1), granularity > 0 ? granularity : Float.MIN_VALUE);
        float first = (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(0, Math.min(n, 100))];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }
}
