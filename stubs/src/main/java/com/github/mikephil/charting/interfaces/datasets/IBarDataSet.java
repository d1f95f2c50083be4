/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by JitPack only, not Maven Central):
 * the members that the androidsphere and cyvelio-android code calls, written from those callers. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A data set drawn as bars. */
public interface IBarDataSet extends IBarLineScatterCandleBubbleDataSet<BarEntry> {
}
