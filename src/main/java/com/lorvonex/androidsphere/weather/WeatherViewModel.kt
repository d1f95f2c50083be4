/*
 * Pulls weather data for one weather view, identified by viewId, into plain properties and lists
 * that a screen can read. Each public load method runs its work inside GEMSdkCall.execute, and the
 * private getters query GEMWeatherView field by field. Each icon is built by AppUtils.createBitmap
 * from the result of an image call, using the fixed icon height and the width read back from the
 * TImageWidth passed to that call. load fills the header texts, while the other three methods each
 * fill one section; nothing here forces an order between them.
 */
package com.lorvonex.androidsphere.weather

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.weather.GEMWeatherView.TCurrentConditionsInfoType
import com.lorvonex.androidsphere.weather.GEMWeatherView.TImageWidth

/**
 * viewId goes into every GEMWeatherView query, so one instance only ever reflects one weather
 * view.
 */
class WeatherViewModel(val viewId: Long) : ViewModel() {

    var title = ""
    var nowText = ""
    var hourlyText = ""
    var dailyText = ""
    var descriptionText = ""
    var temperatureText = ""
    var temperatureUnit = ""
    var temperatureDescription = ""
    var place = ""
    var coordinates = ""
    var localTime = ""
    var updatedAt = ""
    var dayLight = ""

    var currentConditionsImage: Bitmap? = null
    var currentConditionsExtraList = mutableListOf<CurrentConditionsExtraInfoItem>()
    var hourlyItemsList = mutableListOf<HourlyItem>()
    var dailyItemsList = mutableListOf<DailyItem>()

    var selectedButtonIndex = 0

    /**
     * Read once at construction and truncated by toInt(), so a dimension of 48.7 gives 48; the
     * same value is the requested image height and the bitmap height.
     */
    private val iconHeight = GEMApplication.appResources.getDimension(com.lorvonex.androidsphere.R.dimen.list_icon_size).toInt()

    /**
     * dayLight is also set by getCurrentConditions, so whichever call runs later decides its
     * value.
     */
    fun load() {
        GEMSdkCall.execute {
            title = GEMWeatherView.getTitle(viewId)
            nowText = GEMWeatherView.getText(viewId, GEMWeatherView.TWeatherInfoType.ENow.ordinal)
            hourlyText = GEMWeatherView.getText(viewId, GEMWeatherView.TWeatherInfoType.EHourly.ordinal)
            dailyText = GEMWeatherView.getText(viewId, GEMWeatherView.TWeatherInfoType.EDaily.ordinal)
            dayLight = GEMWeatherView.getCurrentConditionsInfo(viewId, GEMWeatherView.TCurrentConditionsInfoType.EDayLight.ordinal)
        }
    }

    fun loadCurrentConditions() {
        GEMSdkCall.execute { getCurrentConditions() }
    }

    fun loadHourlyInfo() {
        GEMSdkCall.execute { getHourlyInfo() }
    }

    fun loadDailyInfo() {
        GEMSdkCall.execute { getDailyInfo() }
    }

    /**
     * Fills every current-conditions field, then rebuilds the extra name/value list from its
     * count.
     */
    private fun getCurrentConditions() {
        with(GEMWeatherView) {
            // A fresh holder for this image call, so the width passed to createBitmap is the one
            // reported for this image.
            val imageWidth = TImageWidth()
            currentConditionsImage = AppUtils.createBitmap(getCurrentConditionsImage(viewId, iconHeight, imageWidth), imageWidth.width, iconHeight)
            descriptionText = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.EDescription.ordinal)
            temperatureText = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.ETemperature.ordinal)
            temperatureUnit = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.ETemperatureUnit.ordinal)
            temperatureDescription = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.ETemperatureDescription.ordinal)
            place = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.EPlace.ordinal)
            coordinates = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.ECoordinates.ordinal)
            localTime = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.ELocalTime.ordinal)
            updatedAt = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.EUpdatedAt.ordinal)
            dayLight = getCurrentConditionsInfo(viewId, TCurrentConditionsInfoType.EDayLight.ordinal)

            val sizeCC = getCurrentConditionsExtraInfoItemsCount(viewId)
            // A negative count leaves the previous list as it was, while zero replaces it with an
            // empty list; a count of 3 gives items at indexes 0, 1 and 2.
            if (sizeCC >= 0) {
                // A new list is assigned rather than the old one cleared, so code still holding
                // the old reference keeps the old items.
                currentConditionsExtraList = MutableList(sizeCC) { CurrentConditionsExtraInfoItem() }
                for (i in 0 until sizeCC) {
                    with(currentConditionsExtraList[i]) {
                        name = getCurrentConditionsExtraInfoItemName(viewId, i)
                        value = getCurrentConditionsExtraInfoItemValue(viewId, i)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds hourlyItemsList the same way, with one image call per hour.
     */
    private fun getHourlyInfo() {
        with(GEMWeatherView) {
            val size = getHourlyItemsCount(viewId)
            if (size >= 0) {
                hourlyItemsList = MutableList(size) { HourlyItem() }
                for (i in 0 until size) {
                    with(hourlyItemsList[i]) {
                        hour = getHourlyItemHour(viewId, i)
                        date = getHourlyItemDate(viewId, i)
                        // A new holder for each item keeps one item's reported width from being
                        // used for another item's bitmap.
                        val imageWidth = TImageWidth()
                        image = AppUtils.createBitmap(getHourlyItemImage(viewId, i, iconHeight, imageWidth), imageWidth.width, iconHeight)
                        temperature = getHourlyItemTemperature(viewId, i)
                        isDuringDay = isHourlyItemDuringDay(viewId, i)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds dailyItemsList in the same count-then-index pattern, reading both the high and low
     * temperature for each day.
     */
    private fun getDailyInfo() {
        with(GEMWeatherView) {
            val size = getDailyItemsCount(viewId)
            if (size >= 0) {
                // As in the hourly case, a negative count keeps the earlier list.
                dailyItemsList = MutableList(size) { DailyItem() }
                for (i in 0 until size) {
                    with(dailyItemsList[i]) {
                        day = getDailyItemDay(viewId, i)
                        date = getDailyItemDate(viewId, i)
                        val imageWidth = TImageWidth()
                        image = AppUtils.createBitmap(getDailyItemImage(viewId, i, iconHeight, imageWidth), imageWidth.width, iconHeight)
                        highTemperature = getDailyItemHighTemperature(viewId, i)
                        lowTemperature = getDailyItemLowTemperature(viewId, i)
                    }
                }
            }
        }
    }
}
