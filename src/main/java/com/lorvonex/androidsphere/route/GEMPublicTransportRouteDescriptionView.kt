package com.lorvonex.androidsphere.route

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * The engine's description of the public transport route it shows: the trip, its segments (lines and walks)
 * with their stations, stops and walking instructions, and the agencies that run it.
 * JNI methods names are specific. if the name changes then you need to change them in cpp file as well.
 */
object GEMPublicTransportRouteDescriptionView {

    /**
     * map to store public transport route description screens
     */
    private val viewsMap: HashMap<Long, PublicTransportRouteDescriptionActivity> = HashMap()

    /**
     * stores public transport route description screen with ID as key
     */
    fun registerView(viewId: Long, view: PublicTransportRouteDescriptionActivity) {
        viewsMap[viewId] = view
    }

    /**
     * removes public transport route description screen with ID as key
     */
    private fun unregisterView(viewId: Long) {
        viewsMap.remove(viewId)
    }

    /**
     * Asks the host to present the view.
     * @param viewId can be used to access this from cpp
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(
                GEMApplication.applicationContext, PublicTransportRouteDescriptionActivity::class.java
            )
            intent.putExtra("viewId", viewId)
            // If there is no top activity, nothing is started.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * Asks the host to close the view.
     * @param viewId can be used to access this from cpp
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            viewsMap[viewId]?.finish()
        }
    }

    /**
     * Should be used directly by the container after it'll remove the view.
     * @param viewId can be used to access this from cpp
     */
    fun onViewClosed(viewId: Long) {
        unregisterView(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    /**
     * Handles the view closing.
     * @param viewId can be used to access this from cpp
     */
    external fun didCloseView(viewId: Long)

    external fun getTitle(): String
    external fun getAgencyText(): String
    external fun getItemsCount(): Int
    external fun getSeparatorImage(imageSize: TImageWidth, height: Int): ByteArray?
    external fun getTripTimeInterval(): String
    external fun getTripDuration(): String
    external fun getNumberOfChanges(): String
    external fun getWalkingInfo(): String
    external fun getFrequency(): String
    external fun getFare(): String
    external fun getWarning(): String

    external fun getRouteSegmentsCount(): Int
    external fun getRouteSegmentBackgroundColor(segmentIndex: Int): Int
    external fun getRouteSegmentForegroundColor(segmentIndex: Int): Int
    external fun getRouteSegmentName(segmentIndex: Int): String
    external fun getRouteSegmentTravelTimeValue(segmentIndex: Int): String
    external fun getRouteSegmentTravelTimeUnit(segmentIndex: Int): String
    external fun isRouteSegmentVisible(segmentIndex: Int): Boolean
    external fun getRouteSegmentImage(segmentIndex: Int, imageSize: TImageWidth, height: Int): ByteArray?

    // The station, stop and instruction queries take the item index: the segment index plus one.
    external fun getStationDepartureTime(index: Int): String
    external fun getStationArrivalTime(index: Int): String
    external fun getStartStationName(index: Int): String
    external fun getStopStationName(index: Int): String
    external fun getStationTimeInfo(index: Int): String
    external fun getStationTimeInfoColor(index: Int): Int
    external fun getStationPlatform(index: Int): String
    external fun getToBLineName(index: Int): String
    external fun getTimeToNextStation(index: Int): String
    external fun getDistanceToNextStation(index: Int): String
    external fun getStayOnSameVehicle(index: Int): String
    external fun getSupportLineInfo(index: Int): String
    external fun isWalking(index: Int): Boolean
    external fun getNumberOfStops(index: Int): Int
    external fun getStopName(index: Int, stopIndex: Int): String
    external fun getInstructionsListCount(index: Int): Int
    external fun getInstructionImage(index: Int, instructionIndex: Int, width: Int, height: Int): ByteArray?
    external fun getInstructionText(index: Int, instructionIndex: Int): String
    external fun getInstructionDescription(index: Int, instructionIndex: Int): String
    external fun getInstructionDistance(index: Int, instructionIndex: Int): String
    external fun getInstructionDistanceUnit(index: Int, instructionIndex: Int): String

    external fun getAgenciesCount(): Int
    external fun getAgencyName(index: Int): String
    external fun getAgencyURL(index: Int): String
    external fun getAgencyFareURL(index: Int): String
    external fun getAgencyPhone(index: Int): String

    external fun didTapItem(index: Int)

    /**
     * The engine writes the width of the image it gives into this holder.
     */
    class TImageWidth(
        var width: Int = 0
    )
}
