/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a chart shows. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    private boolean highlightEnabled = true;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Only this flag changes and each data set keeps its own, unlike MPAndroidChart, where this
     * sets the flag on every data set and isHighlightEnabled is false when any set has it off.
     */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) min = Math.min(min, set.getXMin());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) max = Math.max(max, set.getXMax());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) min = Math.min(min, set.getYMin());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
