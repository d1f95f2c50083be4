package com.lorvonex.androidsphere.roadblock

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

@Suppress("unused", "FunctionName")
object GEMSetRoadblockView {

    /** type of fields */
    enum class TSetRoadblockField {
        EViewTitle, ERoadblockNameString, ERoadblockName,
        EDone, EFrom, ETo, ECar, ETruck, EBike
    }

    /** record of activities, keyed by view id */
    private val setRoadblockActivitiesMap = HashMap<Long, SetRoadblockActivity>()

    /** register activity */
    fun registerActivity(viewId: Long, setRoadblockActivity: SetRoadblockActivity) {
        // This replaces any earlier activity for the same id without finishing it.
        setRoadblockActivitiesMap[viewId] = setRoadblockActivity
    }

    /** unregister activity */
    private fun unregisterActivity(viewId: Long) {
        setRoadblockActivitiesMap.remove(viewId)
    }

    /** open the view */
    @Suppress("unused")
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, SetRoadblockActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /** close the view */
    @Suppress("unused")
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Destroy the activity.
            setRoadblockActivitiesMap.let {
                // The lookup happens when the posted block runs, so an unregistered id finishes
                // nothing.
                if (it.containsKey(viewId)) {
                    it[viewId]?.finish()
                }
            }
        }
    }

    /**
     * Call this function when activity is finished.
     * Unregisters the activity and reports the view as closed.
     */
    @Suppress("UNUSED")
    fun onViewClosed(viewId: Long) {
        // Unregistering first means a later close for this id finds nothing to finish. Unlike the
        // list view, the close is always reported here.
        unregisterActivity(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

    /** get field text by type */
    @Suppress("FunctionName")
    external fun getFieldText(viewId: Long, type: Int): String

    /** notify that the done button was tapped */
    @Suppress("FunctionName")
    external fun didTapDoneButton(viewId: Long, roadblockName: String, startTime: Long, endTime: Long)

    /** notify view close */
    @Suppress("FunctionName")
    external fun didCloseView(viewId: Long)

    /** on transport mode selected */
    @Suppress("FunctionName")
    external fun didSelectTransportMode(viewId: Long, index: Int)
}
