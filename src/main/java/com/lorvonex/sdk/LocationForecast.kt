package com.lorvonex.sdk

import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj
import java.util.ArrayList

/** A LocationForecast object contains the current or forecasted weather conditions and warnings for a specified location. */
class LocationForecast private constructor(address: Long) : GemNativeObj(address) {

    /** Returns the time when the forecast was received. */
    val updated: Time get() = updated()

    /** Returns the coordinates of the forecast location. */
    val coordinates: Coordinates get() = coord()

    /** Returns the forecasted weather conditions for the corresponding coordinates. */
    val forecast: ArrayList<Conditions> get() = forecast()

    /** Returns the weather warnings for the corresponding coordinates. */
    val warnings: ArrayList<WeatherWarning> get() = warnings()

    /**
     * Time the forecast was received, separate from the timestamps of the individual Conditions in
     * forecast.
     */
    private external fun updated(): Time

    private external fun coord(): Coordinates

    /**
     * Each read of forecast calls native again and nothing is cached on this side, so keep the
     * result if it is read repeatedly.
     */
    private external fun forecast(): ArrayList<Conditions>

    private external fun warnings(): ArrayList<WeatherWarning>

    override external fun releaseNative(address: Long)

}
