package com.lorvonex.androidsphere.waypoints

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 * Maps each view id to its activity. Every UI update is posted to uiHandler, and an update for an
 * unregistered id is dropped.
 */
object GEMWaypointsView : ListView() {

    private val waypointsActivityMap = HashMap<Long, WaypointsActivity>()

    fun registerActivity(viewId : Long, waypointsActivity: WaypointsActivity){
        // didCreateView runs only on the first registration of an id. Registering the id again
        // just replaces the stored activity.
        if(!waypointsActivityMap.containsKey(viewId)){
            GEMSdk.post { didCreateView(viewId) }
        }
        waypointsActivityMap[viewId] = waypointsActivity
    }
    fun unregisterActivity(viewId: Long) {
        waypointsActivityMap.remove(viewId)
    }



    external fun isDestination(viewId: Long, index: Int) : Boolean
    external fun getWeatherImage(viewId: Long, index : Int, width: Int, height : Int) : ByteArray
    external fun getWeatherTemperature(viewId: Long, index : Int) : String
    external fun getWeatherTemperatureUnit(viewId: Long, index : Int) : String
    external fun getWeatherImageAspectRatio(viewId: Long, index : Int) : Float
    external fun getTravelInfoToNextWaypoint(viewId: Long, index: Int) : String

    /**
     * The activity receives the id through the "viewId" extra. If there is no top activity,
     * nothing starts.
     */
    private fun open(viewId: Long){
        GEMApplication.uiHandler.post{
            val intent = Intent(GEMApplication.applicationContext, WaypointsActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.finish()
        }
    }


    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.refreshItem(index)
        }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItemActions(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.refreshItemActions(index)
        }
    }

    private fun refreshWeatherInfo(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.refreshWeatherInfo(index)
        }
    }

    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            waypointsActivityMap[viewId]?.refreshEditButtons()
        }
    }

    fun onViewClosed(viewId: Long) {
        // didCloseView is reported only once the id has been unregistered, so unregisterActivity
        // must run first.
        if(!waypointsActivityMap.containsKey(viewId)){
            GEMSdkCall.execute { didCloseView(viewId) }
        }
    }


}
