package com.lorvonex.androidsphere.waypoints

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds the waypoints screen state for one view, identified by viewId. Every load goes through
 * GEMSdkCall.execute and only reads data for this viewId.
 */
class WaypointsViewModel(private val viewId: Long) : ViewModel() {
    var title: String? = ""

    // Liste cu waypoints
    var waypointsList = mutableListOf<WaypointsListItem>()
    var editButtonsTypesList = mutableListOf<Int>()

    private val weatherImageSize =
        GEMApplication.appResources.getDimension(R.dimen.location_details_weather_icon_size).toInt()

    fun initialLoad() = GEMSdkCall.execute {
        title = GEMWaypointsView.getTitle(viewId)
    }

    fun loadListItems() = GEMSdkCall.execute {
        val itemsCount = GEMWaypointsView.getItemsCount(viewId)

        // A negative count leaves the previous waypointsList untouched. A count of zero still
        // replaces it with an empty list.
        if (itemsCount < 0) return@execute

        // Assigns a new list instead of clearing the old one, so a caller holding the previous
        // list keeps its old items.
        waypointsList = MutableList(itemsCount) { WaypointsListItem() }

        waypointsList.forEachIndexed { index, item ->
            item.imageResource = if (GEMWaypointsView.isDestination(viewId, index))
                // Destination waypoints get the red color and all others get gray.
                R.color.way_point_red_color else R.color.gray_color
            item.waypointName = GEMWaypointsView.getItemText(viewId, index)
            item.description = GEMWaypointsView.getItemDescription(viewId, index)

            val weatherImageAspectRatio =
                GEMWaypointsView.getWeatherImageAspectRatio(viewId, index)
            // The width follows the image's aspect ratio at a fixed height, truncated by toInt.
            // For example, a size of 48 and a ratio of 1.5 give a width of 72.
            val weatherImageWidth = (weatherImageSize * weatherImageAspectRatio).toInt()

            item.weatherImage = AppUtils.createBitmap(
                GEMWaypointsView.getWeatherImage(viewId, index, weatherImageWidth, weatherImageSize),
                weatherImageWidth, weatherImageSize
            )

            item.weatherTemperature = GEMWaypointsView.getWeatherTemperature(viewId, index)
            item.weatherTemperatureUnit = GEMWaypointsView.getWeatherTemperatureUnit(viewId, index)
            item.travelInfoToNextWaypoint =
                GEMWaypointsView.getTravelInfoToNextWaypoint(viewId, index)
            item.hasDeleteAction =
                GEMWaypointsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    fun loadListItem(index: Int) = GEMSdkCall.execute {
        // An index outside the current list does nothing, so a stale index cannot throw.
        if (index !in waypointsList.indices) return@execute

        waypointsList[index].also {
            it.imageResource = if (GEMWaypointsView.isDestination(viewId, index))
                R.color.way_point_red_color else R.color.gray_color
            it.waypointName = GEMWaypointsView.getItemText(viewId, index)
            it.description = GEMWaypointsView.getItemDescription(viewId, index)

            val weatherImageAspectRatio =
                GEMWaypointsView.getWeatherImageAspectRatio(viewId, index)
            val weatherImageWidth = (weatherImageSize * weatherImageAspectRatio).toInt()

            it.weatherImage = AppUtils.createBitmap(
                GEMWaypointsView.getWeatherImage(viewId, index, weatherImageWidth, weatherImageSize),
                weatherImageWidth, weatherImageSize
            )

            it.weatherTemperature = GEMWaypointsView.getWeatherTemperature(viewId, index)
            it.weatherTemperatureUnit = GEMWaypointsView.getWeatherTemperatureUnit(viewId, index)
            it.travelInfoToNextWaypoint =
                GEMWaypointsView.getTravelInfoToNextWaypoint(viewId, index)
            it.hasDeleteAction =
                GEMWaypointsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    /**
     * Refreshes only the weather image and temperature, leaving name, description and actions as
     * they are.
     */
    fun loadItemWeatherInformation(index: Int) = GEMSdkCall.execute {
        if (index !in waypointsList.indices) return@execute

        waypointsList[index].also {
            val weatherImageAspectRatio =
                GEMWaypointsView.getWeatherImageAspectRatio(viewId, index)
            val weatherImageWidth = (weatherImageSize * weatherImageAspectRatio).toInt()

            it.weatherImage = AppUtils.createBitmap(
                GEMWaypointsView.getWeatherImage(viewId, index, weatherImageWidth, weatherImageSize),
                weatherImageWidth, weatherImageSize
            )

            it.weatherTemperature = GEMWaypointsView.getWeatherTemperature(viewId, index)
            it.weatherTemperatureUnit = GEMWaypointsView.getWeatherTemperatureUnit(viewId, index)
        }
    }

    fun loadItemActions(index: Int) = GEMSdkCall.execute {
        if (index !in waypointsList.indices) return@execute

        waypointsList[index].also {
            it.hasDeleteAction =
                GEMWaypointsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    fun loadItemsActions() = GEMSdkCall.execute {
        // Position i in the list is queried as SDK item i, so the order must match the last
        // loadListItems.
        waypointsList.forEachIndexed { index, item ->
            item.hasDeleteAction =
                GEMWaypointsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    fun loadToolbarEditButtons() = GEMSdkCall.execute {
        val editButtonsCount = GEMWaypointsView.getEditButtonsCount(viewId)

        if (editButtonsCount < 0) return@execute

        // The -1 values are placeholders, and each one is overwritten in the loop below.
        editButtonsTypesList = MutableList(editButtonsCount) { -1 }

        for (i in editButtonsTypesList.indices)
            editButtonsTypesList[i] = GEMWaypointsView.getEditButtonType(viewId, i)
    }
}
