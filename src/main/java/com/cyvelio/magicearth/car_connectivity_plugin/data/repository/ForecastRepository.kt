/*
 * Fetches current weather for one coordinate through WeatherService and turns the reply into
 * ForecastItem values. initialize must run first; otherwise weatherService stays null and
 * getCurrent is never called. getForecast posts its work asynchronously and stores a callback in
 * the shared listener field, replacing any earlier one. On success, the callback posts again,
 * walks the first result's forecast entries and calls onResult once per entry with the entry's
 * image and temperature text.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.cyvelio.magicearth.car_connectivity_plugin.model.ForecastItem
import com.lorvonex.sdk.LocationForecast
import com.lorvonex.sdk.WeatherService
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemCall
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Weather forecast implementation using Magic Earth WeatherService.
 */
object ForecastRepository {
    private var weatherService: WeatherService? = null
    /**
     * This field is shared by all calls and is overwritten each time getForecast runs. It is
     * always assigned before getCurrent receives it.
     */
    private lateinit var listener: (ArrayList<LocationForecast>, Int, String) -> Unit

    fun initialize(): Unit? {
        return GemCall.execute {
            weatherService = WeatherService()
        }
    }

    fun getForecast(coordinates: Coordinates, onResult: (ForecastItem) -> Unit) {
        GemCall.postAsync {
            listener = { results, errorCode, _ ->
                if (errorCode == 0) {
                    GemCall.postAsync {
                        // Only the first result is read, since exactly one coordinate is
                        // requested.
                        val result = results[0]
                        result.forecast?.let { forecast ->
                            // The last temperature text is carried over to following items.
                            var temperatureText = ""
                            forecast.forEach { forecastItem ->
                                forecastItem.parameters?.forEach { param ->
                                    if (param.type == "Temperature") {
                                        temperatureText = String.format(
                                            Locale.getDefault(),
                                            "",
                                            param.value.roundToInt(),
                                            param.unit
                                        )
                                    }
                                }
                                // An entry with no temperature parameter reuses the previous
                                // entry's text, or empty text before any temperature has been
                                // seen.
                                onResult(ForecastItem(forecastItem.image, temperatureText, coordinates))
                            }
                        }
                    }
                }
            }

            val listOfCoords = ArrayList<Coordinates>().apply { add(coordinates) }
            weatherService?.getCurrent(listOfCoords, listener)
        }
    }
}
