package com.lorvonex.androidsphere.roadblock

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 * Callbacks for one view id may arrive on the SDK side and the UI thread, so map access is not
 * synchronized here.
 */
@Suppress("unused", "FunctionName")
object GEMRoadblocksView: ListView() {

    /** type of field */
    enum class TRoadblockItemField{
        EName, ELengthText, ELengthValue,
        ELengthUnit, EFromText, EFromValue,
        EToText, EToValue, EValidFromText,
        EValidFromValue, EValidUntilText, EValidUntilValue
    }

    /** maps each roadblocks view id to its activity */
    private val roadblocksActivityMap = HashMap<Long, RoadblocksActivity>()

    /** register activity; the view is created the first time an id is registered */
    @Suppress("UNUSED")
    fun registerActivity(viewId: Long, roadblocksActivity: RoadblocksActivity) {
        // Only the first registration for an id posts didCreateView. A later one for the same id
        // just replaces the activity.
        if (!roadblocksActivityMap.containsKey(viewId)) {
            GEMSdk.post { didCreateView(viewId) }
        }
        roadblocksActivityMap[viewId] = roadblocksActivity
    }

    /** unregister activity */
    @Suppress("UNUSED")
    fun unregisterActivity(viewId: Long) {
        // Must run before onViewClosed, which reports the close only when no activity is
        // registered for this id.
        roadblocksActivityMap.remove(viewId)
    }

    /** open */
    @Suppress("UNUSED")
    private fun open(viewId: Long) {
        // If there is no top activity when this runs, nothing is started.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, RoadblocksActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /** close */
    @Suppress("UNUSED")
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The map is read when the posted block runs, so an activity unregistered meanwhile is
            // skipped.
            roadblocksActivityMap[viewId]?.close()
        }
    }

    /** refresh the item at the given index on the UI thread */
    @Suppress("UNUSED")
    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            // The index is passed on unchecked.
            roadblocksActivityMap[viewId]?.refreshItem(index)
        }
    }

    /** refreshItems */
    @Suppress("UNUSED")
    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            roadblocksActivityMap[viewId]?.refreshItems()
        }
    }

    /** refreshEditButtons */
    @Suppress("UNUSED")
    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            roadblocksActivityMap[viewId]?.refreshEditButtons()
        }
    }

    /** refreshItemsSelection */
    @Suppress("UNUSED")
    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            roadblocksActivityMap[viewId]?.refreshItemsSelection()
        }
    }

    /** enable items selection */
    @Suppress("UNUSED")
    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            roadblocksActivityMap[viewId]?.enabledItemsSelection()
        }
    }

    /** disable items selection */
    @Suppress("UNUSED")
    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            roadblocksActivityMap[viewId]?.disableItemsSelection()
        }
    }

    /**
     * Call this function when activity is finished.
     * The view is reported as closed only when no activity is registered for it.
     */
    fun onViewClosed(viewId: Long) {
        // If an activity is registered again for this id, the close is not reported.
        if (!roadblocksActivityMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    /** get item text by field */
    external fun getItemText(viewId: Long, index: Int, field: Int): String

    /** get item transport mode */
    external fun getItemTransportMode(viewId: Long, index: Int): Int

}
