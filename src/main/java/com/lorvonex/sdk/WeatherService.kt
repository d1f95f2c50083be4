package com.lorvonex.sdk

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.TimeDistanceCoordinate
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util
import java.util.ArrayList

/** The WeatherService allows retrieving weather information provided for one or more locations in the world.  */
class WeatherService : GemNativeObj() {

    /** Retrieves the current weather conditions for the specified locations. The request is asynchronous.
     * @param coords The locations of the areas to be covered.
     * @param onCompleted A method that will be called when the request was completed. It has 3 params: [locations][weather forecasts], [error code][GemError], [error message][String].
     * @param onStarted [Notifies](ProgressListener.notifyStart) the start of the cartography operations. For the most part these operations consist of search and download requests. The parameter indicates if there is an actual download involved. */
    fun getCurrent(coords: ArrayList<Coordinates>,
                   onCompleted: (locations: ArrayList<LocationForecast>, error: Int, errDetails: String) -> Unit,
                   onStarted: ((hasProgress: Boolean) -> Unit)? = null,
                   geometry: ECoverageGeometry = ECoverageGeometry.None) =
            WeatherForecastListener(onStarted, onCompleted).let { start(it) { nGetCurrent(coords, it.weatherForecastList, it, geometry.value) } }

    /** Retrieves the forecasted weather conditions for the specified locations and day intervals. The request is asynchronous.
     * @param coords The locations and the day time interval for which to request forecasted weather conditions.
     * @param onCompleted A method that will be called when the request was completed. It has 3 params: [locations][weather forecasts], [error code][GemError], [error message][String].
     * @param onStarted [Notifies](ProgressListener.notifyStart) the start of the cartography operations. For the most part these operations consist of search and download requests. The parameter indicates if there is an actual download involved. */
    fun getForecast(coords: ArrayList<TimeDistanceCoordinate>,
                    onCompleted: (locations: ArrayList<LocationForecast>, error: Int, errDetails: String) -> Unit,
                    onStarted: ((hasProgress: Boolean) -> Unit)? = null,
                    geometry: ECoverageGeometry = ECoverageGeometry.None) =
            WeatherForecastListener(onStarted, onCompleted).let { start(it) { nGetForecast(coords, it.weatherForecastList, it, geometry.value) } }

    /** Retrieves forecasted weather conditions for a maximum number of days for one or more locations. The request is asynchronous.
     * @param days The maximum number of days to request forecasted weather conditions.
     * @param coords The coordinates of the location(s) for which to request forecasted weather conditions.
     * @param onCompleted A method that will be called when the request was completed. It has 3 params: [locations][weather forecasts], [error code][GemError], [error message][String].
     * @param onStarted [Notifies](ProgressListener.notifyStart) the start of the cartography operations. For the most part these operations consist of search and download requests. The parameter indicates if there is an actual download involved. */
    fun getDailyForecast(days: Int,
                         coords: ArrayList<Coordinates>,
                         onCompleted: (locations: ArrayList<LocationForecast>, error: Int, errDetails: String) -> Unit,
                         onStarted: ((hasProgress: Boolean) -> Unit)? = null) =
            WeatherForecastListener(onStarted, onCompleted).let { start(it) { nGetDailyForecast(days, coords, it.weatherForecastList, it) } }

    /** Retrieves [hourly][getHourlyForecast] forecasted weather conditions for a maximum number of hours for one or more locations. The request is asynchronous.
     * @param hours The maximum number of hours to request forecasted weather conditions.
     * @param coords The coordinates of the location(s) for which to request forecasted weather conditions.
     * @param onCompleted A method that will be called when the request was completed. It has 3 params: [locations][weather forecasts], [error code][GemError], [error message][String].
     * @param onStarted [Notifies](ProgressListener.notifyStart) the start of the cartography operations. For the most part these operations consist of search and download requests. The parameter indicates if there is an actual download involved. */
    fun getHourlyForecast(hours: Int,
                          coords: ArrayList<Coordinates>,
                          onCompleted: (locations: ArrayList<LocationForecast>, error: Int, errDetails: String) -> Unit,
                          onStarted: ((hasProgress: Boolean) -> Unit)? = null) =
            WeatherForecastListener(onStarted, onCompleted).let { start(it) { nGetHourlyForecast(hours, coords, it.weatherForecastList, it) } }

    /** Cancels all active requests for this service. */
    fun cancel() = synchronized(listeners) { ArrayList(listeners).forEach { cancel(it) } }

    /**
     * Limits reported by the native service: the number of coordinates per request, days for
     * getDailyForecast and hours for getHourlyForecast.
     */
    fun getMaxCoordinatesPerRequest(): Int = maxCoordinatesPerRequest()

    fun getMaxDayForDailyForecast(): Int = maxDayForDailyForecast()

    fun getMaxHoursForHourlyForecast(): Int = maxHoursForHourlyForecast()

    /**
     * Transfer statistics of this service instance, read from native on each call.
     */
    fun getTransferStatistics(): TransferStatistics = transferStatistics()

    /**
     * Each request returns 0 when started; any other value is an error code that start handles.
     * geometry is the raw value of ECoverageGeometry.
     */
    private external fun nGetCurrent(coords: ArrayList<Coordinates>, list: GemList<LocationForecast>, listener: ProgressListener, geometry: Int): Int

    private external fun nGetForecast(coords: ArrayList<TimeDistanceCoordinate>, list: GemList<LocationForecast>, listener: ProgressListener, geometry: Int): Int

    private external fun nGetDailyForecast(days: Int, coords: ArrayList<Coordinates>, list: GemList<LocationForecast>, listener: ProgressListener): Int

    private external fun nGetHourlyForecast(hours: Int, coords: ArrayList<Coordinates>, list: GemList<LocationForecast>, listener: ProgressListener): Int

    private external fun cancel(listener: ProgressListener)

    private external fun transferStatistics(): TransferStatistics

    private external fun maxCoordinatesPerRequest(): Int

    private external fun maxDayForDailyForecast(): Int

    private external fun maxHoursForHourlyForecast(): Int

    /**
     * Listeners of requests in flight. cancel() walks this list, and entries leave it on a failed
     * start or in notifyComplete.
     */
    private val listeners = ArrayList<WeatherForecastListener>()

    /** Registers the listener and runs the request; on a non-zero error the listener is dropped and released. */
    private fun start(listener: WeatherForecastListener, request: () -> Int): Int {
        synchronized(listeners) { listeners.add(listener) }
        // A non-zero result means the request did not start, so the listener is dropped from
        // listeners and released here. On zero it stays registered until notifyComplete removes
        // it.
        return request().let { if (it != 0) synchronized(listeners) { listeners.remove(listener) }.also { listener.release() }; it }
    }

    /** Collects the results of a request and forwards start and completion to the callbacks on the main thread. */
    private inner class WeatherForecastListener(val onStarted: ((hasProgress: Boolean) -> Unit)? = null,
                                                val onCompleted: (weatherForecast: ArrayList<LocationForecast>, error: Int, errDetails: String) -> Unit) : ProgressListener() {
        /**
         * Passed to the native request, which fills it; it is read only in notifyComplete.
         */
        val weatherForecastList = GemList(LocationForecast::class)
        override fun notifyStart(hasProgress: Boolean) {
            // With no onStarted nothing is posted; otherwise the callback runs on the main thread.
            onStarted?.let { Util.postOnMain { it(hasProgress) } }
        }

        override fun notifyComplete(errorCode: Int, hint: String) {
            // Take the results before release() is queued below, so onCompleted gets a list built
            // while the listener is still alive.
            val weatherForecast = weatherForecastList.asArrayList()
            // onCompleted runs on the main thread for every completion, success or error.
            Util.postOnMain { onCompleted(weatherForecast, errorCode, hint) }
            // Unregister before release so cancel() no longer reaches a listener that is being
            // freed.
            synchronized(listeners) { listeners.remove(this) }
            // Release is queued through GemCall instead of done inline, so it runs after this
            // callback has returned.
            GemCall.postAsync { release() }
        }
    }

    /**
     * WeatherService is created without an address, so its native object comes from here.
     */
    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

}
