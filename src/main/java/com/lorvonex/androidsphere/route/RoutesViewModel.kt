/*
 * Loads the public transport route list for viewId from GEMPublicTransportRoutesView inside
 * GEMSdkCall.execute and keeps the results in public fields for the UI to read. loadListItems
 * first takes the earlier and later labels and the selected index. It then builds one RouteItem
 * per route, each with an array of RouteSegmentItem filled segment by segment. Icons are built as
 * bitmaps that are size.width wide and iconSize tall. The separator bitmap is cached across calls.
 */
package com.lorvonex.androidsphere.route

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.model.RouteItem
import com.lorvonex.androidsphere.route.model.RouteSegmentItem
import com.lorvonex.androidsphere.utils.AppUtils

open class RoutesViewModel(var viewId : Long) : ViewModel() {
    var separatorIcon: Bitmap? = null
    /**
     * Height of the instruction icon dimension in pixels, truncated to an Int, e.g. 24.7 becomes
     * 24.
     */
    private val iconSize = GEMApplication.appResources.getDimension(R.dimen.route_list_instr_icon_size).toInt()
    var earlierText : String = ""
    var laterText : String = ""
    /**
     * Stays -1 until a load finds at least one route.
     */
    var selectedItemIndex : Int = -1
    var routesItemsList: List<RouteItem?> = ArrayList()

    fun loadListItems() {
        GEMSdkCall.execute {
            // Only its width is used for the bitmap size. The height always comes from iconSize.
            val size = GEMPublicTransportRoutesView.TImageWidth()
            val count = GEMPublicTransportRoutesView.getItemsCount(viewId)
            // When the count is zero or negative, nothing is assigned, so texts, index and list
            // from any earlier load stay as they were.
            if(count > 0) {
                earlierText = GEMPublicTransportRoutesView.getText(
                    viewId,
                    GEMPublicTransportRoutesView.TPublicTransportRoutesTextField.EEarlier.ordinal
                )
                laterText = GEMPublicTransportRoutesView.getText(
                    viewId,
                    GEMPublicTransportRoutesView.TPublicTransportRoutesTextField.ELater.ordinal
                )
                selectedItemIndex = GEMPublicTransportRoutesView.getSelectedItem(viewId)
                // Replaces the whole list with fresh items, so position i matches route index i in
                // the native view.
                routesItemsList = List(count) { RouteItem() }

                // Built only once per view model. A later load, even after viewId changes, reuses
                // the first separator.
                if(separatorIcon == null) {
                    separatorIcon = AppUtils.createBitmap(
                        GEMPublicTransportRoutesView.getSeparatorImage(
                            viewId,
                            size,
                            iconSize
                        ), size.width, iconSize
                    )
                }

                    for(i in 0 until count){
                        // Every element was just created non-null, so this block runs for each
                        // route.
                        routesItemsList[i]?.let { item ->
                            item.apply {
                                tripTimeInterval = GEMPublicTransportRoutesView.getTripTimeInterval(viewId, i)
                                tripDuration = GEMPublicTransportRoutesView.getTripDuration(viewId, i)
                                numberOfChanges = GEMPublicTransportRoutesView.getNumberOfChanges(viewId, i)
                                walkingInfo = GEMPublicTransportRoutesView.getWalkingInfo(viewId, i)
                                frequency = GEMPublicTransportRoutesView.getFrequency(viewId, i)
                                fare = GEMPublicTransportRoutesView.getFare(viewId, i)
                                warning = GEMPublicTransportRoutesView.getWarning(viewId, i)
                                val routeSegmentsCount = GEMPublicTransportRoutesView.getRouteSegmentsCount(viewId, i)
                                // A negative segment count becomes 0, and the loop below then runs
                                // zero times, because 0 until a negative number is empty.
                                segmentCounts = routeSegmentsCount.coerceAtLeast(0)
                                tripSegments = Array(routeSegmentsCount.coerceAtLeast(0)) { RouteSegmentItem() }
                                for(seg in 0 until routeSegmentsCount) {
                                    tripSegments[seg]?.let { segItem ->
                                    segItem.apply {
                                        // The native segment colours go through AppUtils.getColor
                                        // before being stored.
                                        backgroundColor = AppUtils.getColor(GEMPublicTransportRoutesView.getRouteSegmentBackgroundColor(viewId, i, seg))
                                        foregroundColor = AppUtils.getColor(GEMPublicTransportRoutesView.getRouteSegmentForegroundColor(viewId, i, seg))
                                        name = GEMPublicTransportRoutesView.getRouteSegmentName(viewId, i, seg)
                                        travelTimeValue = GEMPublicTransportRoutesView.getRouteSegmentTravelTimeValue(viewId, i, seg)
                                        travelTimeUnit = GEMPublicTransportRoutesView.getRouteSegmentTravelTimeUnit(viewId, i, seg)
                                        visible = GEMPublicTransportRoutesView.isRouteSegmentVisible(viewId, i, seg)
                                        // One bitmap is created per segment on each load, with no
                                        // caching, unlike the separator.
                                        icon = AppUtils.createBitmap(GEMPublicTransportRoutesView.getRouteSegmentImage(viewId, i, seg, size, iconSize), size.width, iconSize)
                                    }
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }
}
