/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Fills down to the axis bottom, or to zero when the data crosses it. */
public class DefaultFillFormatter implements IFillFormatter {
    @Override
    public float getFillLinePosition(ILineDataSet dataSet, float chartYMin, float chartYMax) {
        if (chartYMax > 0 && chartYMin < 0) {
            return 0f;
        }
        return chartYMin >= 0 ? chartYMin : chartYMax;
    }
}
