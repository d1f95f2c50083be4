/*
 * Reads one public transport vehicle's display data from the native view identified by viewId and
 * keeps it in mutable fields for the UI. load() fills every vehicle field inside one
 * GEMSdkCall.execute block and then builds the station pages. loadAllPages() rebuilds only the
 * pages. The pages read agencyName, so load() must run first for the trailing agency row to
 * appear.
 */
package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMPublicTransportVehicleView
import com.lorvonex.androidsphere.route.model.PublicTransportVehicleItem
import com.lorvonex.androidsphere.route.model.PublicTransportVehiclePageItem
import com.lorvonex.androidsphere.utils.AppUtils

class PublicTransportVehicleViewModel(
    val viewId: Long
) : ViewModel() {
    var vehicleImage: Bitmap? = null
    var vehicleName: String = ""
    var vehicleBackgroundColor: Int = 0
    var vehicleTextColor: Int = 0
    var vehicleDestination: String = ""
    var vehicleHasWheelchairSupport: Boolean = false
    var vehiclesHasBicycleSupport: Boolean = false
    var currentPageIndex: Int = 0
    var pagesCount: Int = 0
    var agencyName: String = ""
    var agencyUrl: String = ""
    var vehiclePagesList: MutableList<PublicTransportVehiclePageItem> = mutableListOf()
    /**
     * Pixel size of the instruction icon dimension, truncated to Int. It is passed to
     * getVehicleImage and used as the bitmap height.
     */
    private val iconSize = (GEMApplication.appResources
        .getDimension(R.dimen.route_list_instr_icon_size)).toInt()

    fun load() {
        GEMSdkCall.execute {
            val image = GEMPublicTransportVehicleView.TImageWidth()

            // The bitmap width comes from the TImageWidth object after it has been passed to
            // getVehicleImage; the height is iconSize.
            vehicleImage = AppUtils.createBitmap(
                GEMPublicTransportVehicleView.getVehicleImage(viewId, image, iconSize),
                image.width, iconSize
            )

            vehicleName = GEMPublicTransportVehicleView.getVehicleName(viewId)

            vehicleBackgroundColor =
                AppUtils.getColor(GEMPublicTransportVehicleView.getVehicleBackgroundColor(viewId))

            vehicleTextColor =
                AppUtils.getColor(GEMPublicTransportVehicleView.getVehicleTextColor(viewId))

            vehicleDestination = GEMPublicTransportVehicleView.getVehicleDestination(viewId)

            vehicleHasWheelchairSupport =
                GEMPublicTransportVehicleView.vehicleHasWheelchairSupport(viewId)

            vehiclesHasBicycleSupport =
                GEMPublicTransportVehicleView.vehicleHasBicycleSupport(viewId)

            currentPageIndex = GEMPublicTransportVehicleView.getCurrentPageIndex(viewId)

            agencyName = GEMPublicTransportVehicleView.getAgencyName(viewId)

            agencyUrl = GEMPublicTransportVehicleView.getAgencyURL(viewId)

            // Equal colors would hide the name, so the text color becomes the RGB inverse of the
            // background at full alpha. For example, background red 32, green 64, blue 160 gives
            // text 223, 191, 95. The background's own alpha is ignored.
            if (vehicleBackgroundColor == vehicleTextColor) {
                vehicleTextColor = Color.argb(
                    255,
                    255 - Color.red(vehicleBackgroundColor),
                    255 - Color.green(vehicleBackgroundColor),
                    255 - Color.blue(vehicleBackgroundColor))
            }

            // Runs after agencyName is set, because loadPagerItems reads it to decide whether to
            // add the agency row.
            loadPagerItems()

        }
    }

    /**
     * Rebuilds only pagesCount and vehiclePagesList, using whatever agencyName the last load()
     * read.
     */
    fun loadAllPages() {
        GEMSdkCall.execute {
            loadPagerItems()
        }
    }

    /**
     * Builds one page item per page, each holding one station item per station filled from the
     * native view. A negative page count returns early, which leaves pagesCount negative and the
     * previous vehiclePagesList in place; a count of 0 gives an empty list. The list is replaced
     * rather than cleared, so anyone holding the old list keeps the old pages.
     */
    private fun loadPagerItems() {
        pagesCount = GEMPublicTransportVehicleView.getPagesCount(viewId)

        if (pagesCount < 0) return
        vehiclePagesList = MutableList(pagesCount) { PublicTransportVehiclePageItem() }

        for (pageIndex in 0 until pagesCount) {
            val stationsCount = GEMPublicTransportVehicleView.getStationsCount(viewId, pageIndex)
            // A negative station count skips the page, which keeps the empty default page item
            // created above.
            if (stationsCount < 0) continue
            val stationsList: MutableList<PublicTransportVehicleItem> =
                MutableList(stationsCount) { PublicTransportVehicleItem() }
            for (stationIndex in 0 until stationsCount) {
                val pti = stationsList[stationIndex]
                pti?.stationName = GEMPublicTransportVehicleView.getStationName(
                    viewId, pageIndex, stationIndex
                )
                pti?.stationStatus = GEMPublicTransportVehicleView.getStationStatus(
                    viewId, pageIndex, stationIndex
                )
                pti?.isUpcomingStation = GEMPublicTransportVehicleView.isUpcomingStation(
                    viewId, pageIndex, stationIndex
                )
                pti?.stationDepartureTime = GEMPublicTransportVehicleView.getStationDepartureTime(
                    viewId, pageIndex, stationIndex
                )
                pti?.stationDepartureTimeUnit =
                    GEMPublicTransportVehicleView.getStationDepartureTimeUnit(
                        viewId, pageIndex, stationIndex
                    )
                pti?.stationStatusColor = GEMPublicTransportVehicleView.getStationStatusColor(
                    viewId, pageIndex, stationIndex
                )
            }

            // With 3 stations and a known agency the page holds 4 items, and the last one is
            // blank.
            if (agencyName.isNotEmpty())
                stationsList.add(PublicTransportVehicleItem()) // extra empty item for the agency
            vehiclePagesList[pageIndex] = PublicTransportVehiclePageItem(stationsList)
        }
    }
}
