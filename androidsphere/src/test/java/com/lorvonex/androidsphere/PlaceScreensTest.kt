package com.lorvonex.androidsphere

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.weather.GEMWeatherView
import com.lorvonex.androidsphere.weather.WeatherActivity
import com.lorvonex.androidsphere.web.GEMWebView
import com.lorvonex.androidsphere.web.WebActivity
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Looking at a place: the weather screen shows the engine's forecast and sends the chosen tab; the web screen loads
 * the engine's page, hands fb:// links to the Facebook app, and tells the engine when the engine closes it.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceScreensTest {

    /**
     * A fixed request for the given link: main frame, not a redirect, with a user gesture, GET and
     * no headers. shouldOverrideUrlLoading is called with it directly, since no page really
     * navigates.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun weatherAndWebScreens() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMWeatherView::class.java, EngineScript.weather)
        EnginePlayer.call(GEMWeatherView, "open", 81L)
        val weather = EnginePlayer.openStarted(WeatherActivity::class.java)
        // Both refreshes come after the screen is started, so the texts are pushed into a screen
        // that is open.
        EnginePlayer.call(GEMWeatherView, "refreshCurrentConditions", 81L)
        EnginePlayer.call(GEMWeatherView, "refreshDailyInfo", 81L)
        val shown = EnginePlayer.shownTexts(weather.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Weather in Lyon", "Now", "Daily")))
        weather.findViewById<android.view.View>(R.id.daily_button).performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(81, ${GEMWeatherView.TWeatherInfoType.EDaily.ordinal})"),
            EngineScript.callsOf("GEMWeatherView", "didTapWeatherInfoType"))
        // Reading only the list's texts keeps the day names apart from the rest of the screen.
        val days = EnginePlayer.shownTexts(weather.findViewById<RecyclerView>(R.id.weather_list))
        assertTrue(days.toString(), days.containsAll(listOf("Monday", "Tuesday")))
        // The engine's refresh of the current conditions leaves the chosen daily list in place.
        EnginePlayer.call(GEMWeatherView, "refreshCurrentConditions", 81L)
        EnginePlayer.settle()
        val stillDays = EnginePlayer.shownTexts(weather.findViewById<RecyclerView>(R.id.weather_list))
        assertTrue(stillDays.toString(), stillDays.containsAll(listOf("Monday", "Tuesday")))

        EngineScript.play(GEMWebView::class.java)
        // The title and URL are what the screen must show and load; the last, empty argument is
        // passed as it is.
        EnginePlayer.call(GEMWebView, "open", 82L, "Help", "http://127.0.0.1/help", "")
        val web = EnginePlayer.openStarted(WebActivity::class.java)
        val page = web.findViewById<WebView>(R.id.webView)
        // lastLoadedUrl shows that the engine's URL reached the WebView unchanged.
        assertEquals("http://127.0.0.1/help", shadowOf(page).lastLoadedUrl)
        assertTrue(EnginePlayer.shownTexts(web.window.decorView).contains("Help"))
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request("fb://page/42")))
        val facebook = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, facebook.action)
        assertEquals("fb://page/42", facebook.dataString)

        EnginePlayer.call(GEMWebView, "close", 82L)
        assertTrue(web.isFinishing)
    }
}
