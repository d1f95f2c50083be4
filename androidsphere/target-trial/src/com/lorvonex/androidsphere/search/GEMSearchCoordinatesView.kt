package com.lorvonex.androidsphere.search

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Class helper used internally to handle coordinate search related methods.
 */
internal object GEMSearchCoordinatesView {
    /**
     * getText takes the field type as an Int, so reordering these entries changes any ordinal
     * value passed to it.
     */
    enum class TSearchFieldType {
        ELatLongDMS,
        ELatLongDDD_MM_MMM,
        ELatLongDecimalDegrees,
        EQuickInput,
        ELatitudeLongitude,
        ELatitude,
        ELongitude,
        EDetailedInput,
        EPleaseEnsure,
        ELatitudeInInterval,
        ELongitudeInInterval,
        EMinuteAndSecondInInterval,
        EExempliGratia;
    }

    /**
     * Keyed by viewId. Registering the same id again replaces the earlier activity.
     */
    private val searchCoordinatesActivitiesMap =
        HashMap<Long /*viewId*/, SearchCoordinatesActivity>()
    
    fun registerActivity(viewId: Long, searchCoordinatesActivity: SearchCoordinatesActivity) {
        searchCoordinatesActivitiesMap[viewId] = searchCoordinatesActivity
    }

    fun unregisterActivity(viewId: Long) {
        searchCoordinatesActivitiesMap.remove(viewId)
    }

    /**
     *  Executes on UI thread: creates the SearchCoordinatesActivity.
     */
    private fun open(viewId: Long) {
        //  Start on UI thread.
        GEMApplication.uiHandler.post {
            val intent =
                Intent(GEMApplication.applicationContext, SearchCoordinatesActivity::class.java)
                    .apply {
                        // The id travels to the activity under the "viewId" extra key.
                        putExtra("viewId", viewId)
                    }
            // With no top activity, nothing is started and the view does not open.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     *  Notifies the SDK that the view identified by viewId has been closed, unless an activity
     *  is still registered for it.
     */
    fun onViewClosed(viewId: Long) {
        // While an activity is still registered for viewId, no close notification is sent from
        // here.
        if (!searchCoordinatesActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    //  JNI methods.

    /**
     * Executes on the SDK thread: notifies the SDK that the SearchCoordinatesActivity has been
     * closed.
     */
    external fun didCloseView(viewId: Long)

    /**
     * Executes on the SDK thread: gets the field type text.
     */
    external fun getText(viewId: Long, fieldType: Int): String

    /**
     * Executes on the SDK thread: gets the activity title.
     */
    external fun getTitle(viewId: Long): String

    /**
     * Executes on the SDK thread: starts a search with the introduced coordinates.
     */
    external fun search(viewId: Long, latitude: Double, longitude: Double)
}
