package com.lorvonex.androidsphere.route

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Handles Public Transport Routes View.
 * JNI methods names are specific. if the name changes then you need to change them in cpp file as well.
 */
object GEMPublicTransportRoutesView {

    /**
     * map to store public transport routes view implementations
     */
    private val viewsMap: HashMap<Long, IRoutesView> = HashMap()

    /**
     * stores public transport routes view with ID as key
     */
    fun registerView(viewId: Long, view: IRoutesView) {
        // A second registration under the same id replaces the earlier view, so only the latest
        // one receives the posted callbacks below.
        viewsMap[viewId] = view
    }

    /**
     * removes public transport routes view with ID as key
     */
    private fun unregisterView(viewId: Long) {
        // Removing an id that is not in the map leaves it unchanged.
        viewsMap.remove(viewId)
    }

    /**
     * open compares its Int argument with these ordinals, so EStandAloneView must stay 0 and
     * EHorizontalMapList 1. Reordering, or inserting a constant before them, changes which host
     * opens for a given integer.
     */
    enum class TPublicTransportRoutesViewType {
        EStandAloneView,
        EHorizontalMapList
    }

    /**
     * Asks the host to present itself.
     * @param viewId can be used to access this from cpp
     * @param viewType can be integrated into the host in multiple ways
     */
    private fun open(viewId: Long, viewType: Int) {
        // Per the viewId notes, these private functions are reached from native code. JNI looks
        // methods up by name and signature and ignores Kotlin's private, so renaming one or
        // changing its parameters breaks the native side. The work is posted to uiHandler, so it
        // runs later on that handler's thread and not on the caller's.
        GEMApplication.uiHandler.post {
            // A viewType that matches neither ordinal opens nothing.
            if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
                // The application context only serves to name the target component. The start goes
                // through topActivity, so no new-task flag is needed.
                val intent = Intent(
                    GEMApplication.applicationContext, PublicTransportRoutesActivity::class.java
                )
                // Both values travel as extras under these literal keys, a Long and an Int. The
                // reader must use the same spelling and types.
                intent.putExtra("viewId", viewId)
                intent.putExtra("viewType", viewType)
                // If topActivity is null at the time the block runs, nothing is started and no
                // view appears.
                GEMApplication.topActivity?.startActivity(intent)
            } else if (viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) {
                // This variant opens nothing new: the base map activity's existing routes list
                // shows the routes. If either the activity or its list view is null, nothing
                // opens.
                GEMApplication.baseMapActivity?.routesListView?.openRoutesListView(viewId, viewType)
            }
        }
    }

    /**
     * Asks the host to close itself.
     * @param viewId can be used to access this from cpp
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The lookup happens inside the posted block, so it sees the map as it is when the
            // block runs. If onViewClosed removed the id first, close is a no-op.
            val view = viewsMap[viewId]
            view?.close()
        }
    }

    /**
     * Asks the host to refresh the toolbar text.
     * @param viewId can be used to access this from cpp
     */
    private fun refreshToolbarText(viewId: Long, toolbarText: String) {
        GEMApplication.uiHandler.post {
            // This uses the same late lookup as close. An id unregistered before the block runs is
            // skipped, here and in the refresh and busy-indicator functions below.
            if (viewsMap.containsKey(viewId)) {
                val view = viewsMap[viewId]
                view?.refreshToolbarText(toolbarText)
            }
        }
    }

    /**
     * Asks the host to refresh view content.
     * @param viewId can be used to access this from cpp
     */
    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (viewsMap.containsKey(viewId)) {
                val view = viewsMap[viewId]
                view?.refresh()
            }
        }
    }

    /**
     * Asks the host to refresh the selected item from the list.
     * @param viewId can be used to access this from cpp
     * @param selectedItem position of the item to be refreshed
     */
    private fun refreshSelectedItem(viewId: Long, selectedItem: Int) {
        GEMApplication.uiHandler.post {
            if (viewsMap.containsKey(viewId)) {
                val view = viewsMap[viewId]
                // selectedItem is forwarded as it is. No range check against getItemsCount happens
                // here.
                view?.refreshSelectedItem(selectedItem)
            }
        }
    }

    /**
     * Asks the host to display the view while busy operations.
     * @param viewId can be used to access this from cpp
     */
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (viewsMap.containsKey(viewId)) {
                val view = viewsMap[viewId]
                view?.showBusyIndicator()
            }
        }
    }

    /**
     * Asks the host to hide the busy indicator.
     * @param viewId can be used to access this from cpp
     */
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (viewsMap.containsKey(viewId)) {
                val view = viewsMap[viewId]
                view?.hideBusyIndicator()
            }
        }
    }

    /**
     * Should be used directly by the container after it'll remove the view.
     * @param viewId can be used to access this from cpp
     */
    fun onViewClosed(viewId: Long) {
        // Unregistering first means UI blocks still queued for this id find nothing and never
        // touch the removed view. Only after that is the native side told about the close.
        unregisterView(viewId)
        // didCloseView is handed to GEMSdkCall.execute and is not called directly on the current
        // thread.
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    /**
     * Handles the toolbar button tapped event.
     * @param viewId can be used to access this from cpp
     */
    external fun didTapToolbarButton(viewId: Long)

    /**
     * Asks the host to close the view.
     * @param viewId can be used to access this from cpp
     */
    external fun didCloseView(viewId: Long)

    /**
     * Handles the tap on the earlier button.
     * @param viewId can be used to access this from cpp
     */
    external fun didTapEarlier(viewId: Long)

    /**
     * Handles the tap on the later button.
     * @param viewId can be used to access this from cpp
     */
    external fun didTapLater(viewId: Long)

    /**
     * Handles the tap on a route item.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     */
    external fun didTapItem(viewId: Long, index: Int)

    /**
     * Handles the tap on a route segment item.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     */
    external fun didTapRouteSegmentItem(viewId: Long, index: Int)

    /**
     * Asks the host to return routes count.
     * @param viewId can be used to access this from cpp
     */
    external fun getItemsCount(viewId: Long): Int

    /**
     * Asks the host to select a route.
     * @param viewId can be used to access this from cpp
     * @param index position of the item
     */
    external fun didSelectItem(viewId: Long, index: Int)

    /**
     * Asks the host to return selected item position.
     * @param viewId can be used to access this from cpp
     * @return position of the selected item
     */
    external fun getSelectedItem(viewId: Long): Int

    /**
     * Asks the host to return the title.
     * @param viewId can be used to access this from cpp
     * @return string for title
     */
    external fun getTitle(viewId: Long): String

    /**
     * Asks the host to return the toolbar text.
     * @param viewId can be used to access this from cpp
     * @return string for toolbar text
     */
    external fun getToolbarText(viewId: Long): String

    /**
     * Asks the host to return the trip duration.
     * @param viewId can be used to access this from cpp
     * @param index Route index position
     * @return string with trip duration
     */
    external fun getTripDuration(viewId: Long, index: Int): String

    /**
     * Asks the host to return the trip time interval.
     * @param viewId can be used to access this from cpp
     * @param index Route index position
     * @return string with trip time interval
     */
    external fun getTripTimeInterval(viewId: Long, index: Int): String

    /**
     * Asks the host to return the walking info.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string withe walking info
     */
    external fun getWalkingInfo(viewId: Long, index: Int): String

    /**
     * Asks the host to return the warning.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string with warning
     */
    external fun getWarning(viewId: Long, index: Int): String

    /**
     * Asks the host to return the frequency.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string with frequency
     */
    external fun getFrequency(viewId: Long, index: Int): String

    /**
     * Asks the host to return the number of changes.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string with number of changes
     */
    external fun getNumberOfChanges(viewId: Long, index: Int): String

    /**
     * Asks the host to return the fare.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string with fare
     */
    external fun getFare(viewId: Long, index: Int): String

    /**
     * Asks the host to return the start station name.
     * @param viewId can be used to access this from cpp
     * @param index route index position
     * @return string with start station name
     */
    external fun getFromLine(viewId: Long, index: Int): String

    /**
     * Asks the host for image data.
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param imagePropertiesId size of the image
     * @return ByteArray with image data
     */
    external fun getImage(viewId: Long, routeIndex: Int, imagePropertiesId: Int): ByteArray?

    /**
     * Asks the host for the text of the given field.
     * @param viewId can be used to access this from cpp
     * @param field the field that will be used to get the text for
     * @return text for the field
     */
    external fun getText(viewId: Long, field: Int): String

    /**
     * Asks the host for segments count under specific route index.
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     *
     * @return number of segments in route
     */
    external fun getRouteSegmentsCount(viewId: Long, routeIndex: Int): Int

    /**
     * Asks the host if a segment of a route is visible.
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return boolean if a segment of a route is visible or not
     */
    external fun isRouteSegmentVisible(viewId: Long, routeIndex: Int, segmentIndex: Int): Boolean

    /**
     * Instances of this class are use to return the value for the imgWidth argument used in
     * the function that get the image for the vehicle
     */
    class TImageWidth(var width: Int = 0)

    /**
     * Asks the host for specific size image
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     * @param imgWidth width of the image
     * @param imgHeight height of the image
     *
     * @return image data
     */
    external fun getRouteSegmentImage(
        viewId: Long, routeIndex: Int, segmentIndex: Int, imgWidth: TImageWidth, imgHeight: Int
    ): ByteArray?

    /**
     * Asks the host for transport mode travel time value
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return transport mode travel time value
     */
    external fun getRouteSegmentTravelTimeValue(
        viewId: Long, routeIndex: Int, segmentIndex: Int

    ): String?

    /**
     * Asks the host for transport mode travel time unit
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return transport mode travel time unit
     */
    external fun getRouteSegmentTravelTimeUnit(
        viewId: Long, routeIndex: Int, segmentIndex: Int

    ): String?

    /**
     * Asks the host for the route's segment background color
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return the color value of the route segment
     */
    external fun getRouteSegmentBackgroundColor(
        viewId: Long, routeIndex: Int, segmentIndex: Int

    ): Int

    /**
     * Asks the host for the route's segment foreground color
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return the color value of the route segment
     */
    external fun getRouteSegmentForegroundColor(
        viewId: Long, routeIndex: Int, segmentIndex: Int

    ): Int

    /**
     * Asks the host for the image of the separator between items
     * @param viewId can be used to access this from cpp
     * @param maxWidth width of the image
     * @param maxHeight height of the image
     *
     * @return separator image data
     */
    external fun getSeparatorImage(
        viewId: Long, maxWidth: TImageWidth, maxHeight: Int

    ): ByteArray?

    /**
     * Asks the host for segment's name
     * @param viewId can be used to access this from cpp
     * @param routeIndex route index position
     * @param segmentIndex segment index position
     *
     * @return segment's name
     */
    external fun getRouteSegmentName(
        viewId: Long, routeIndex: Int, segmentIndex: Int

    ): String?

    /**
     * Asks the host to sort the list of routes.
     * @param viewId can be used to access this from cpp
     * @param index sort menu item index position
     */
    external fun didTapSortMenuItem(viewId: Long, index: Int)

    /**
     * Asks the host for the index be selected in the sort menu.
     * @param viewId can be used to access this from cpp
     * @return returns the index of the sorted item selected in the menu
     */
    external fun getSelectedSortMenuItem(viewId: Long): Int

    /**
     * Information about images that can be shown on the view.
     */
    enum class TPublicTransportRoutesImageField {
        ESettings
    }

    /**
     * Information about texts that can be shown on the view.
     */
    enum class TPublicTransportRoutesTextField {
        /**
         * Ordinals run from EEarlier 0 to ESortByTripDuration 4. Appending keeps them stable,
         * while inserting or reordering shifts every later entry.
         */
        EEarlier,
        ELater,
        ESortByTime,
        ESortByDepartureTime,
        ESortByTripDuration
    }
}
