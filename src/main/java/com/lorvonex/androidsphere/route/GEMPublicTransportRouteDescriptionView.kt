package com.lorvonex.androidsphere.route

/**
 * The engine's description of the public transport route it shows: the trip, its segments (lines and walks)
 * with their stations, stops and walking instructions, and the agencies that run it.
 * JNI methods names are specific. if the name changes then you need to change them in cpp file as well.
 */
object GEMPublicTransportRouteDescriptionView {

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
