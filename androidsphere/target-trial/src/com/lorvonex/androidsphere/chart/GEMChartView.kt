package com.lorvonex.androidsphere.chart

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.driverbehavior.DriverBehaviorActivity
import com.lorvonex.androidsphere.driverbehavior.DriverBehaviorFragment

/**
 * Helper class dealing with the chart.
 */
object GEMChartView {

    private val chartFragmentsMap = HashMap<Long, GEMFragment>()

    /**
     * Only the first registration of a viewId notifies the SDK; registering again replaces the
     * fragment without another didCreateView.
     */
    fun registerFragment(viewId: Long, chartFragment: GEMFragment) {
        if (!(chartFragmentsMap.containsKey(viewId))) {
            GEMSdk.post { didCreateView(viewId) }
        }

        chartFragmentsMap[viewId] = chartFragment
    }

    private fun unregisterActivity(viewId: Long) {
        chartFragmentsMap.remove(viewId)
    }

    /**
     * Full-screen views launch DriverBehaviorActivity with the flags as extras; otherwise a
     * DriverBehaviorFragment is dispatched. Nothing opens if the needed activity is null.
     */
    private fun open(viewId: Long, isFullScreenView: Boolean, hasClearButton: Boolean) {
        // Starting activities and dispatching fragments must happen on the main thread, hence the
        // UI handler.
        GEMApplication.uiHandler.post {
            if (isFullScreenView) {
                val openDrivingScoreIntent = Intent(
                    GEMApplication.applicationContext,
                    DriverBehaviorActivity::class.java
                )
                openDrivingScoreIntent.putExtra("viewId", viewId)
                openDrivingScoreIntent.putExtra(
                    "isFullScreenView",
                    isFullScreenView
                )
                openDrivingScoreIntent.putExtra("hasClearButton", hasClearButton)
                GEMApplication.topActivity
                    ?.startActivity(openDrivingScoreIntent)
            } else {
                GEMApplication.baseMapActivity?.let {
                    val fragment = DriverBehaviorFragment.newInstance(
                        viewId,
                        isFullScreenView,
                        hasClearButton,
                        it
                    )
                    it.fragmentDispatcher.dispatchFragment(
                        fragment,
                        "DriverBehaviorFragment"
                    )
                }
            }
        }
    }

    fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            val fragment = chartFragmentsMap[viewId]
            fragment?.let {
                val mapActivity = GEMApplication.baseMapActivity
                // A fragment without a tag is never closed.
                it.tag?.let { tag ->
                    if (mapActivity != null && mapActivity.fragmentIsInStack(tag)) {
                        mapActivity.fragmentDispatcher.popFragment(it)
                    } else {
                        it.shouldCloseFragment = true
                    }
                }
            }
        }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Only a DriverBehaviorFragment can redraw; other fragment types and unknown ids are
            // ignored.
            val fragment = chartFragmentsMap[viewId]
            (fragment as? DriverBehaviorFragment)?.refreshChart()
        }
    }

    fun onViewClosed(viewId: Long) {
        // didCloseView fires at most once per registration; repeated or unknown ids do nothing.
        if (chartFragmentsMap.containsKey(viewId)) {
            unregisterActivity(viewId)
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }

    /**
     * Notifies the SDK that the chart view was created.
     * @param viewId the chart view identifier
     */
    external fun didCreateView(viewId: Long)

    /**
     * Notifies the SDK that the chart view was closed.
     * @param viewId the chart view identifier
     */
    external fun didCloseView(viewId: Long)

    /**
     * Title of the chart, fetched from the SDK.
     * @param viewId the chart view identifier
     */
    external fun getTitle(viewId: Long): String

    external fun getChartInfoName(viewId: Long, infoType: Int): String

    external fun getItemMinColor(viewId: Long, index: Int): Int

    external fun getItemMaxColor(viewId: Long, index: Int): Int

    external fun getItemsCount(viewId: Long, infoType: Int): Int

    external fun getItemName(viewId: Long, index: Int, infoType: Int): String

    external fun getItemValue(viewId: Long, index: Int, infoType: Int): Int

    external fun getAggregateScore(viewId: Long): Int

    external fun didTapClearButton(viewId: Long)

    /**
     * Category of the data displayed in the chart
     */
    enum class TChartInfoType {
        EInstantaneous,
        EOngoing,
        ELast,
        EOverall,
        EAggregates,
        EAggregateScore,
    }
}
