package com.lorvonex.androidsphere.map

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Labels a vertical band of the elevation chart with its text (read when the band is built), once, at the
 * band's middle entry; a band narrower than drawValGap entries stays unlabelled.
 */
class ElevationValueFormatter(
    private val dataSet: LineDataSet,
    private val drawValGap: Int,
    private val bandDataSet: LineDataSet,
    navInfoView: NavInfoView
) : IValueFormatter {

    private val bandText = navInfoView.navInfoViewModel.elevationChartVerticalBandText

    override fun getFormattedValue(
        value: Float,
        entry: Entry?,
        dataSetIndex: Int,
        viewPortHandler: ViewPortHandler?
    ): String {
        val count = bandDataSet.entryCount
        if (entry == null || count < drawValGap || count == 0) return ""
        return if (dataSet.getEntryIndex(entry) == count / 2) bandText else ""
    }
}
