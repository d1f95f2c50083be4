package com.lorvonex.androidsphere.driverbehavior

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.chart.GEMChartView

/**
 * Holds chart data for one viewId. The fields stay at their defaults until load runs.
 */
class DriverBehaviorViewModel(
    val viewId: Long,
) : ViewModel() {

    var title: String = ""
    var instantaneousInfoName: String = ""
    var ongoingInfoName: String = ""
    var lastInfoName: String = ""
    var overallInfoName: String = ""
    var aggregatesInfoName: String = ""
    var aggregatesScoreInfoName: String = ""
    var driverBehaviorList: MutableList<DriverBehaviorListItem> = mutableListOf()
    var aggregatesList: MutableList<AggregatesListItem> = mutableListOf()
    var aggregatesScore: Int = 0

    var aggregatesMinColor: Int = 0
    var aggregatesMaxColor: Int = 0

    /**
     * Title and info names are read only here, while loadChartData refreshes just the lists and
     * the score.
     */
    fun load() = GEMSdkCall.execute {
        loadTitle()
        getInfoNames()
        getChartData()
    }

    fun loadChartData() = GEMSdkCall.execute {
        getChartData()
    }

    private fun loadTitle() {
        title = GEMChartView.getTitle(viewId)
    }

    private fun getInfoNames() {
        instantaneousInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.EInstantaneous.ordinal
        )
        ongoingInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.EOngoing.ordinal
        )
        lastInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.ELast.ordinal
        )
        overallInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.EOverall.ordinal
        )
        aggregatesInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.EAggregates.ordinal
        )
        aggregatesScoreInfoName = GEMChartView.getChartInfoName(
            viewId,
            GEMChartView.TChartInfoType.EAggregateScore.ordinal
        )
    }

    /**
     * Both lists are replaced with new objects, so references kept from an earlier load still hold
     * the old data.
     */
    private fun getChartData() {

        // The instantaneous count sizes the rows, and the ongoing, last and overall values are
        // read at those same indices.
        val driverBehaviorListItemsCount = GEMChartView.getItemsCount(
            viewId,
            GEMChartView.TChartInfoType.EInstantaneous.ordinal
        )

        // The list is filled with defaults so the loop can set fields by index. A count of zero or
        // less leaves it empty.
        driverBehaviorList = mutableListOf<DriverBehaviorListItem>().run {
            repeat(driverBehaviorListItemsCount) { add(DriverBehaviorListItem()) }
            this
        }

        for (i in 0 until driverBehaviorListItemsCount) {
            driverBehaviorList[i].apply {
                label = (GEMChartView.getItemName(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EInstantaneous.ordinal
                ))
                instantValue = (GEMChartView.getItemValue(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EInstantaneous.ordinal
                ))
                ongoingValue = (GEMChartView.getItemValue(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EOngoing.ordinal
                ))
                lastValue = (GEMChartView.getItemValue(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.ELast.ordinal
                ))
                overallValue = (GEMChartView.getItemValue(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EOverall.ordinal
                ))

                minColor = GEMChartView.getItemMinColor(viewId, i)
                maxColor = GEMChartView.getItemMaxColor(viewId, i)
            }
        }

        aggregatesScore = GEMChartView.getAggregateScore(viewId)

        val aggregatesListItemsCount = GEMChartView.getItemsCount(
            viewId,
            GEMChartView.TChartInfoType.EAggregates.ordinal
        )

        aggregatesList = mutableListOf<AggregatesListItem>().run {
            repeat(aggregatesListItemsCount) { add(AggregatesListItem()) }
            this
        }

        for (i in 0 until aggregatesListItemsCount) {
            // Each colour is taken from the first item that returns non-zero. Because the colours
            // are never reset, values from an earlier load are kept on reload, and 0 counts as
            // unset.
            if (aggregatesMinColor == 0) {
                aggregatesMinColor = GEMChartView.getItemMinColor(viewId, i)
            }

            if (aggregatesMaxColor == 0) {
                aggregatesMaxColor = GEMChartView.getItemMaxColor(viewId, i)
            }

            aggregatesList[i].apply {
                label = GEMChartView.getItemName(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EAggregates.ordinal
                )
                value = GEMChartView.getItemValue(
                    viewId,
                    i,
                    GEMChartView.TChartInfoType.EAggregates.ordinal
                )
            }
        }
    }
}
