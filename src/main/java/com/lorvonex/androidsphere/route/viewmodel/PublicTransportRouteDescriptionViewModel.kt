/*
 * Copies a public transport route description out of the static
 * GEMPublicTransportRouteDescriptionView queries into plain fields and model objects that the UI
 * can read. loadItems runs every query inside one GEMSdkCall.execute block. It first reads the
 * header texts and item count, then the route-wide trip facts, then builds one RouteSegmentItem
 * per segment. Each segment gets its colours, icon and station data, plus either a list of stop
 * names or a list of RouteInstructionItem entries. The public fields keep their defaults until
 * loadItems fills them.
 */
package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMPublicTransportRouteDescriptionView
import com.lorvonex.androidsphere.route.model.RouteInstructionItem
import com.lorvonex.androidsphere.route.model.RouteItem
import com.lorvonex.androidsphere.route.model.RouteSegmentItem
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds viewId as a public property, but the description queries in loadItems are static calls
 * that take no view id.
 */
class PublicTransportRouteDescriptionViewModel(val viewId: Long) : ViewModel() {
    /**
     * Icon size in pixels from a dimension resource; toInt drops any fraction, so 31.5 becomes 31.
     * It is the height of every bitmap built here and also the width of instruction icons.
     */
    private val iconSize: Int = GEMApplication.appResources
        .getDimension(R.dimen.route_list_instr_icon_size).toInt()

    /**
     * Stays null until loadItems builds the separator bitmap.
     */
    var separatorIcon: Bitmap? = null
    var routeItem: RouteItem = RouteItem()
    var title: String = ""
    var agencyText: String = ""
    /**
     * Holds -1 until loadItems stores the count reported by the view.
     */
    var itemsCount: Int = -1

    /**
     * Rebuilds all description state in one pass, so each segment and instruction is read in index
     * order inside the same SDK call block.
     */
    fun loadItems() {
        GEMSdkCall.execute {
            // A fresh RouteItem means no trip field or segment array from an earlier load survives
            // into this one.
            routeItem = RouteItem()
            title = GEMPublicTransportRouteDescriptionView.getTitle()
            agencyText = GEMPublicTransportRouteDescriptionView.getAgencyText()
            itemsCount = GEMPublicTransportRouteDescriptionView.getItemsCount()
            // One TImageWidth object is passed to the separator query and to every segment image
            // query, and its width is read after each query to size the bitmap, while the height
            // is always iconSize.
            val imageSize = GEMPublicTransportRouteDescriptionView.TImageWidth()
            val separatorImage = GEMPublicTransportRouteDescriptionView.getSeparatorImage(imageSize, iconSize)
            separatorIcon = AppUtils.createBitmap(separatorImage, imageSize.width, iconSize)
            routeItem.tripTimeInterval = GEMPublicTransportRouteDescriptionView.getTripTimeInterval()
            routeItem.tripDuration = GEMPublicTransportRouteDescriptionView.getTripDuration()
            routeItem.numberOfChanges = GEMPublicTransportRouteDescriptionView.getNumberOfChanges()
            routeItem.walkingInfo = GEMPublicTransportRouteDescriptionView.getWalkingInfo()
            routeItem.frequency = GEMPublicTransportRouteDescriptionView.getFrequency()
            routeItem.fare = GEMPublicTransportRouteDescriptionView.getFare()
            routeItem.warning = GEMPublicTransportRouteDescriptionView.getWarning()
            val segmentsCount = GEMPublicTransportRouteDescriptionView.getRouteSegmentsCount()
            // A negative count is clamped for the array size and segmentCounts. For example, -1
            // gives an empty array, and the loop "0 until -1" runs zero times, so no negative-size
            // array is ever requested.
            routeItem.segmentCounts = segmentsCount.coerceAtLeast(0)
            routeItem.tripSegments = arrayOfNulls<RouteSegmentItem>(segmentsCount.coerceAtLeast(0))
            for (segmentIndex in 0 until segmentsCount) {
                // The item is read back from a nullable array, which is why the assignments below
                // use safe calls even though the slot was just filled.
                routeItem.tripSegments[segmentIndex] = RouteSegmentItem()
                val tripSegmentItem = routeItem.tripSegments[segmentIndex]
                tripSegmentItem?.backgroundColor =
                    AppUtils.getColor(
                        GEMPublicTransportRouteDescriptionView.getRouteSegmentBackgroundColor(
                            segmentIndex
                        )
                    )
                tripSegmentItem?.foregroundColor =
                    AppUtils.getColor(
                        GEMPublicTransportRouteDescriptionView.getRouteSegmentForegroundColor(
                            segmentIndex
                        )
                    )
                tripSegmentItem?.name =
                    GEMPublicTransportRouteDescriptionView.getRouteSegmentName(segmentIndex)
                tripSegmentItem?.travelTimeValue =
                    GEMPublicTransportRouteDescriptionView.getRouteSegmentTravelTimeValue(segmentIndex)
                tripSegmentItem?.travelTimeUnit =
                    GEMPublicTransportRouteDescriptionView.getRouteSegmentTravelTimeUnit(segmentIndex)
                tripSegmentItem?.visible =
                    GEMPublicTransportRouteDescriptionView.isRouteSegmentVisible(segmentIndex)
                val segmentImage = GEMPublicTransportRouteDescriptionView.getRouteSegmentImage(
                    segmentIndex,
                    imageSize,
                    iconSize
                )
                tripSegmentItem?.icon = AppUtils.createBitmap(segmentImage, imageSize.width, iconSize)
                // Station, stop and instruction queries take the segment index plus one.
                tripSegmentItem?.departureTime =
                    GEMPublicTransportRouteDescriptionView.getStationDepartureTime(segmentIndex + 1)
                tripSegmentItem?.arrivalTime =
                    GEMPublicTransportRouteDescriptionView.getStationArrivalTime(segmentIndex + 1)
                tripSegmentItem?.startStationName =
                    GEMPublicTransportRouteDescriptionView.getStartStationName(segmentIndex + 1)
                tripSegmentItem?.stopStationName =
                    GEMPublicTransportRouteDescriptionView.getStopStationName(segmentIndex + 1)
                tripSegmentItem?.stationTimeInfo =
                    GEMPublicTransportRouteDescriptionView.getStationTimeInfo(segmentIndex + 1)
                tripSegmentItem?.stationTimeInfoColor =
                    AppUtils.getColor(
                        GEMPublicTransportRouteDescriptionView.getStationTimeInfoColor(
                            segmentIndex + 1
                        )
                    )
                tripSegmentItem?.stationPlatform =
                    GEMPublicTransportRouteDescriptionView.getStationPlatform(segmentIndex + 1)
                tripSegmentItem?.toBLineName =
                    GEMPublicTransportRouteDescriptionView.getToBLineName(segmentIndex + 1)
                tripSegmentItem?.timeToNextStation =
                    GEMPublicTransportRouteDescriptionView.getTimeToNextStation(segmentIndex + 1)
                tripSegmentItem?.distanceToNextStation =
                    GEMPublicTransportRouteDescriptionView.getDistanceToNextStation(segmentIndex + 1)
                tripSegmentItem?.stayOnSameVehicle =
                    GEMPublicTransportRouteDescriptionView.getStayOnSameVehicle(segmentIndex + 1)
                tripSegmentItem?.supportLineInfo =
                    GEMPublicTransportRouteDescriptionView.getSupportLineInfo(segmentIndex + 1)
                tripSegmentItem?.isWalk =
                    GEMPublicTransportRouteDescriptionView.isWalking(segmentIndex + 1)
                tripSegmentItem?.numberOfStops =
                    GEMPublicTransportRouteDescriptionView.getNumberOfStops(segmentIndex + 1)
                // Comparing with false checks the flag and also smart-casts tripSegmentItem to
                // non-null, so this branch uses plain member access. A null item or a true flag
                // goes to the else branch.
                if (tripSegmentItem?.isWalk == false) {
                    // Non-walking segments list their stops; walking segments list instructions.
                    val stopsCount = tripSegmentItem.numberOfStops.coerceAtLeast(0)
                    // Slots start as null and are filled one by one by stop index in the loop
                    // below.
                    tripSegmentItem.stopNames = arrayOfNulls(stopsCount)

                    for (stopIndex in 0 until stopsCount) {
                        tripSegmentItem.stopNames?.set(
                            stopIndex,
                            GEMPublicTransportRouteDescriptionView.getStopName(
                                segmentIndex + 1,
                                stopIndex
                            )
                        )
                    }
                } else {
                    // Walking segments get an empty stop list, so stopNames is set on every
                    // segment that reaches either branch.
                    tripSegmentItem?.stopNames = emptyArray()
                    // Clamped the same way as the stop count, so a negative instruction count
                    // yields an empty list.
                    val instructionsListCount =
                        GEMPublicTransportRouteDescriptionView.getInstructionsListCount(
                            segmentIndex + 1
                        ).coerceAtLeast(0)
                    tripSegmentItem?.routeInstructionsList =
                        arrayOfNulls<RouteInstructionItem>(instructionsListCount)

                    for (instructionIndex in 0 until instructionsListCount) {
                        val routeInstructionItem = RouteInstructionItem()
                        // Instruction icons are square, iconSize by iconSize, unlike segment icons
                        // whose width comes from imageSize.
                        val instructionImage =
                            GEMPublicTransportRouteDescriptionView.getInstructionImage(
                                segmentIndex + 1,
                                instructionIndex,
                                iconSize,
                                iconSize,
                            )
                        routeInstructionItem.icon =
                            AppUtils.createBitmap(instructionImage, iconSize, iconSize)
                        routeInstructionItem.simpleText =
                            GEMPublicTransportRouteDescriptionView.getInstructionText(
                                segmentIndex + 1,
                                instructionIndex
                            )
                        routeInstructionItem.detailText =
                            GEMPublicTransportRouteDescriptionView.getInstructionDescription(
                                segmentIndex + 1,
                                instructionIndex
                            )
                        // The distance value and its unit go into the two status text fields, kept
                        // separate so the view can lay them out independently.
                        routeInstructionItem.simpleStatusText =
                            GEMPublicTransportRouteDescriptionView.getInstructionDistance(
                                segmentIndex + 1,
                                instructionIndex
                            )
                        routeInstructionItem.detailStatusText =
                            GEMPublicTransportRouteDescriptionView.getInstructionDistanceUnit(
                                segmentIndex + 1,
                                instructionIndex
                            )
                        // Each slot is filled at the same index it was queried with, so the list
                        // order matches the view's instruction order.
                        tripSegmentItem?.routeInstructionsList?.set(
                            instructionIndex,
                            routeInstructionItem
                        )
                    }
                }
            }
        }
    }
}
