/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

/** A view that draws chart data; holds the data, the highlighted value and its marker. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    protected Highlight highlighted;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    protected float extraLeft;
    protected float extraTop;
    protected float extraRight;
    protected float extraBottom;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    /** Shows new data (null shows none); the highlight of the old data is dropped. */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Called when the data changed in place. */
    public void notifyDataSetChanged() {
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void highlightValue(Highlight highlight) {
        highlighted = highlight;
        if (highlight != null && marker != null && mData != null) {
            com.github.mikephil.charting.interfaces.datasets.IDataSet<?> set =
                    mData.getDataSetByIndex(highlight.getDataSetIndex());
            if (set != null) {
                int index = set.getEntryIndex(highlight.getX(), highlight.getY(),
                        com.github.mikephil.charting.data.DataSet.Rounding.CLOSEST);
                marker.refreshContent(index >= 0 ? set.getEntryForIndex(index) : null, highlight);
            }
        }
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Extra room around the drawing, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
        invalidate();
    }
}
