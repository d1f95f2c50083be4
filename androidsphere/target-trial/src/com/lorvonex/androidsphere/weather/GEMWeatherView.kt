package com.lorvonex.androidsphere.weather

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/*
 Native JNI interface for the weather view.
 */
object GEMWeatherView {
    // Enums

    enum class TCurrentConditionsInfoType {
        /**
         * The type is passed to native calls as a plain Int, so reordering entries can change what
         * each value means there.
         */
        EDescription,
        ETemperature,
        ETemperatureUnit,
        ETemperatureDescription,
        EPlace,
        ECoordinates,
        ELocalTime,
        EUpdatedAt,
        EDayLight
    }

    enum class TWeatherInfoType {
        ENow,
        EHourly,
        EDaily
    }

    // Classes

    class TImageWidth(var width: Int = 0)

    // Properties

    private val weatherActivitiesMap = HashMap<Long, WeatherActivity>() // viewId -> weather activity map

    // JNI

    external fun getCurrentConditionsImage(viewId: Long, height: Int, width: TImageWidth): ByteArray?
    external fun getText(viewId: Long, field: Int): String
    external fun getTitle(viewId: Long): String
    external fun getCurrentConditionsInfo(viewId: Long, type: Int): String
    external fun getCurrentConditionsExtraInfoItemsCount(viewId: Long): Int
    external fun getCurrentConditionsExtraInfoItemName(viewId: Long, index: Int): String
    external fun getCurrentConditionsExtraInfoItemValue(viewId: Long, index: Int): String
    external fun isHourlyItemDuringDay(viewId: Long, index: Int): Boolean
    external fun getHourlyItemsCount(viewId: Long): Int
    /**
     * TImageWidth is a mutable holder, so the call can write a width back into it.
     */
    external fun getHourlyItemImage(viewId: Long, index: Int, height: Int, width: TImageWidth): ByteArray?
    external fun getHourlyItemHour(viewId: Long, index: Int): String
    external fun getHourlyItemDate(viewId: Long, index: Int): String
    external fun getHourlyItemTemperature(viewId: Long, index: Int): String
    external fun getDailyItemsCount(viewId: Long): Int
    external fun getDailyItemDay(viewId: Long, index: Int): String
    external fun getDailyItemDate(viewId: Long, index: Int): String
    external fun getDailyItemHighTemperature(viewId: Long, index: Int): String
    external fun getDailyItemLowTemperature(viewId: Long, index: Int): String
    external fun getDailyItemImage(viewId: Long, index: Int, height: Int, width: TImageWidth): ByteArray?
	external fun didTapWeatherInfoType(viewId: Long, type: Int)
    external fun didCreateView(viewId: Long)
    external fun didCloseView(viewId: Long)

    /**
     * The posted native callbacks find their activity here. Ids that are not registered make those
     * callbacks do nothing.
     */
    fun registerActivity(viewId: Long, weatherActivity: WeatherActivity) {
        weatherActivitiesMap[viewId] = weatherActivity
    }

    /**
     * Callbacks already posted for this id will then find no activity and be dropped.
     */
    fun unregisterActivity(viewId: Long) {
        weatherActivitiesMap.remove(viewId)
    }

    // Called from native code.
    private fun open(viewId: Long) {
        // Posted to the UI handler, so the activity is started on the UI thread rather than on the
        // native caller's thread.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, WeatherActivity::class.java)
            // The "viewId" key must match the key the activity reads.
            intent.putExtra("viewId", viewId)
            // If no activity is on top, nothing is started.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    // Called from native code.
    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The lookup runs when the post executes, not when native calls in.
            val wa = weatherActivitiesMap[viewId]
            wa?.showBusyIndicator()
        }
    }

    // Called from native code.
    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            val wa = weatherActivitiesMap[viewId]
            wa?.hideBusyIndicator()
        }
    }

    // Called from native code.
    private fun refreshCurrentConditions(viewId: Long) {
        GEMApplication.uiHandler.post {
            val wa = weatherActivitiesMap[viewId]
            wa?.refreshCurrentConditions()
        }
    }

    // Called from native code.
    private fun refreshHourlyInfo(viewId: Long) {
        GEMApplication.uiHandler.post {
            val wa = weatherActivitiesMap[viewId]
            wa?.refreshHourlyInfo()
        }
    }

    // Called from native code.
    private fun refreshDailyInfo(viewId: Long) {
        GEMApplication.uiHandler.post {
            val wa = weatherActivitiesMap[viewId]
            wa?.refreshDailyInfo()
        }
    }

    fun onViewClosed(viewId: Long) {
        // Native is told about the close only when no activity is still registered for this id.
        if (!weatherActivitiesMap.containsKey(viewId))
            GEMSdkCall.execute { didCloseView(viewId) }
    }
}
