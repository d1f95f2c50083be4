/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The entries of a series, kept in x order, with their colours and value text settings. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    /** Which entry getEntryIndex picks when no entry sits exactly at the x asked for. */
    public enum Rounding {
        UP,
        DOWN,
        CLOSEST
    }

    protected List<T> mEntries;
    protected List<Integer> mColors = new ArrayList<>();
    private String label;
    private IValueFormatter valueFormatter;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean highlightEnabled = true;
    private float formSize = 8f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.mEntries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public List<T> getEntries() {
        return mEntries;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mEntries.indexOf(e);
    }

    /** The index of the entry at xValue, else of the nearest one on the side that rounding asks for (-1 when empty). */
    @Override
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        // The scan is linear, closestToY is ignored, and the first exact match wins. When no entry
        // lies on the side that rounding asks for, -1 comes back. MPAndroidChart instead searches
        // the sorted entries by halving, uses closestToY among entries with equal x, and returns
        // the nearest entry.
        if (mEntries.isEmpty()) {
            return -1;
        }
        int best = -1;
        for (int i = 0; i < mEntries.size(); i++) {
            float x = mEntries.get(i).getX();
            if (x == xValue) {
                return i;
            }
            boolean candidate = rounding == Rounding.CLOSEST
                    || (rounding == Rounding.UP && x > xValue)
                    || (rounding == Rounding.DOWN && x < xValue);
            if (candidate && (best < 0
                    || Math.abs(x - xValue) < Math.abs(mEntries.get(best).getX() - xValue))) {
                best = i;
            }
        }
        return best;
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : mEntries) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mEntries) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mEntries) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mEntries) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) {
            mColors.add(c);
        }
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    /** One colour with the given alpha (0 to 255). */
    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public int getColor() {
        return mColors.isEmpty() ? Color.BLACK : mColors.get(0);
    }

    /** The colours repeat when there are fewer than entries. */
    @Override
    public int getColor(int index) {
        return mColors.isEmpty() ? Color.BLACK : mColors.get(index % mColors.size());
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null until one is set, unlike MPAndroidChart, which then gives its default formatter.
        return valueFormatter;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    /**
     * Kept as given, whereas MPAndroidChart converts the size from dp to pixels.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }
}
