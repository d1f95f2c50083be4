package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Handles Public Transport Vehicle View.
 * JNI methods names are specific. if the name changes then you need to change them in cpp file as well.
 */
object GEMPublicTransportVehicleView {

    /**
     * map to store public transport vehicle view implementations
     */
    private val viewsMap: HashMap<Long, IVehicleView> = HashMap()

    /**
     * stores public transport vehicle view with ID as key
     */
    fun registerView(viewId: Long, view: IVehicleView) {
        // A second registration under the same id replaces the earlier view. Only the latest one
        // receives the posted callbacks.
        viewsMap[viewId] = view
    }

    /**
     * Remove storage for public transport vehicle view with ID as key
     */
    private fun unregisterActivity(viewId: Long) {
        // Removing an id that is not in the map leaves it unchanged. The only caller shown is
        // onViewClosed.
        viewsMap.remove(viewId)
    }


    /**
     * Asks the host to present the view.
     * @param viewId can be used to access this from cpp
     */
    private fun open(viewId: Long) {
        // The fragment is created and dispatched on uiHandler's thread. When there is no base map
        // activity, no fragment is made and the request is dropped.
        GEMApplication.uiHandler.post {
            GEMApplication.baseMapActivity?.apply {
                // This is a fixed string, so every vehicle view opened here is dispatched under
                // the same tag, whatever its viewId.
                val tag = "PublicTransportTripFragment"
                // Only the activity and viewId reach the fragment. Nothing is registered here, so
                // callbacks for this id stay no-ops until registerView is called with it.
                val fragment = PublicTransportVehicleFragment.newInstance(this, viewId)
                this.fragmentDispatcher.dispatchFragment(fragment, tag)
            }
        }
    }

    /**
     * Asks the host to close the view.
     * @param viewId can be used to access this from cpp
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The lookup runs when the block runs. An id missing by then makes close a no-op, and
            // the same holds for refresh and the busy indicator below.
            val view = viewsMap[viewId]
            view?.close()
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
        // Removal comes before the native notification, so UI blocks already queued for this id do
        // nothing.
        unregisterActivity(viewId)
        // The native close goes through GEMSdkCall.execute and is not called directly.
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    /**
     * Handles the view closing.
     * @param viewId can be used to access this from cpp
     */
    external fun didCloseView(viewId: Long)

    /**
     * Asks the host for the vehicle image.
     * @param viewId can be used to access this from cpp
     * @param imgWidth max width of the image
     * @param imgHeight max height of the image
     *
     * @return vehicle image data
     */
    external fun getVehicleImage(viewId: Long, imgWidth: TImageWidth, imgHeight: Int): ByteArray?

    /**
     * Asks the host for the vehicle name.
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle name
     */
    external fun getVehicleName(viewId: Long): String

    /**
     * Asks the host for the vehicle destination.
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle destination
     */
    external fun getVehicleDestination(viewId: Long): String

    /**
     * Asks the host for the vehicle background color.
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle background color
     */
    external fun getVehicleBackgroundColor(viewId: Long): Int

    /**
     * Asks the host for the vehicle text color.
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle text color
     */
    external fun getVehicleTextColor(viewId: Long): Int

    /**
     * Asks the host for the agency name.
     * @param viewId can be used to access this from cpp
     *
     * @return agency name
     */
    external fun getAgencyName(viewId: Long): String

    /**
     * Asks the host for the agency URL.
     * @param viewId can be used to access this from cpp
     *
     * @return agency URL
     */
    external fun getAgencyURL(viewId: Long): String

    /**
     * Asks the host for the vehicle pages count.
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle pages count
     */
    external fun getPagesCount(viewId: Long): Int

    /**
     * Asks the host for the current page index.
     * @param viewId can be used to access this from cpp
     *
     * @return current page index
     */
    external fun getCurrentPageIndex(viewId: Long): Int

    /**
     * Asks the host for the page stations count number .
     * @param viewId can be used to access this from cpp
     * @param page page position
     *
     * @return stations count
     */
    external fun getStationsCount(viewId: Long, page: Int): Int

    /**
     * Asks the host for the station name.
     * @param viewId can be used to access this from cpp
     * @param page page position
     * @param index page index position
     *
     * @return station name
     */
    external fun getStationName(viewId: Long, page: Int, index: Int): String

    /**
     * Asks the host to know if the station is upcoming one
     * @param viewId can be used to access this from cpp
     * @param page page position
     * @param index page index position
     *
     * @return bool
     */
    external fun isUpcomingStation(viewId: Long, page: Int, index: Int): Boolean

    /**
     * Asks the host for the station status color
     * @param viewId can be used to access this from cpp
     *
     * @return vehicle status color too slow, on time, too fast
     */
    external fun getStationStatusColor(viewId: Long, page: Int, index: Int): Int

    /**
     * Asks the host for the station status
     * @param viewId can be used to access this from cpp
     *
     * @return station status text
     */
    external fun getStationStatus(viewId: Long, page: Int, index: Int): String

    /**
     * Stores information about status of a station
     */
    enum class TStationStatusColor {
        /**
         * Ordinals run from EDefault 0 to ERed 3. getStationStatusColor returns an Int, so any
         * mapping from that value to these entries depends on this order.
         */
        EDefault, EBlue, EGreen, ERed
    }

    /**
     * Asks the host to return station departure time
     * @param viewId can be used to access this from cpp
     * @param page page position
     * @param stationIndex station index position
     *
     * @return station departure time
     */
    external fun getStationDepartureTime(viewId: Long, page: Int, stationIndex: Int): String

    /**
     * Asks the host to return station departure time unit
     * @param viewId can be used to access this from cpp
     * @param page page position
     * @param stationIndex station index position
     *
     * @return station departure time unit
     */
    external fun getStationDepartureTimeUnit(viewId: Long, page: Int, stationIndex: Int): String

    /**
     * Asks the host if the vehicle support wheelchair
     * @param viewId can be used to access this from cpp
     *
     * @return true if the vehicle has wheelchair support
     */
    external fun vehicleHasWheelchairSupport(viewId: Long): Boolean

    /**
     * Asks the host if the vehicle support bicycle
     * @param viewId can be used to access this from cpp
     *
     * @return true if the vehicle has bicycle support
     */
    external fun vehicleHasBicycleSupport(viewId: Long): Boolean

    /**
     * Asks the host to handle the tap on station
     * @param viewId can be used to access this from cpp
     * @param page page position
     * @param stationIndex index position
     */
    external fun didTapStation(viewId: Long, page: Int, stationIndex: Int)

    /**
     * Instances of this class are use to return the value for the imgWidth argument used in
     * the function that get the image for the vehicle
     */
    class TImageWidth(var width: Int = 0)
}
