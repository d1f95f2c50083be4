package com.lorvonex.androidsphere

import com.lorvonex.androidsphere.maps.GEMMapsView
import com.lorvonex.androidsphere.maps.MapsActivity
import com.lorvonex.androidsphere.settings.FullScreenSettingsActivity
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.weather.GEMWeatherView
import com.lorvonex.androidsphere.weather.WeatherActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: plays the engine's part. Once the app is up on the map, it opens screens as the engine does
 * (the GEM*View object's open with a viewId), prints what each one shows, and closes them again.
 * Run: mvn -B test -f androidsphere/pom.xml -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner::class)
class EngineExample {

    @Test
    fun engineOpensAndClosesScreens() {
        EnginePlayer.startToMap()

        EnginePlayer.call(GEMSettingsView, "open", 11L, GEMSettingsView.TSettingsViewType.EFullScreen.ordinal)
        val settings = EnginePlayer.openStarted(FullScreenSettingsActivity::class.java)
        println("settings (view 11): " + EnginePlayer.shownTexts(settings.window.decorView))
        EnginePlayer.call(GEMSettingsView, "close", 11L)
        assertTrue(settings.isFinishing)

        EnginePlayer.call(GEMMapsView, "open", 12L)
        val maps = EnginePlayer.openStarted(MapsActivity::class.java)
        println("maps (view 12): " + EnginePlayer.shownTexts(maps.window.decorView))
        EnginePlayer.call(GEMMapsView, "close", 12L)
        assertTrue(maps.isFinishing)

        EnginePlayer.call(GEMWeatherView, "open", 13L)
        val weather = EnginePlayer.openStarted(WeatherActivity::class.java)
        println("weather (view 13): " + EnginePlayer.shownTexts(weather.window.decorView))
    }
}
