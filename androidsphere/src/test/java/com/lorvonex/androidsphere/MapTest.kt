package com.lorvonex.androidsphere

import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.lorvonex.androidsphere.map.GEMToolbarView
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.sdk.EngineScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The map: the drawer's items go to the engine as menu actions; a button the engine puts on
 * the map shows, and its tap goes back to the engine with the button's type; so does a tap on the top toolbar's search
 * bar; the route overview's top toolbar shows the route's ends and its button; the engine's night mode turns the map
 * to its night theme.
 */
@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Test
    fun drawerItemsAndMapButtonsGoToTheEngine() {
        val map = EnginePlayer.startToMap()
        EngineScript.play(MapActivity::class.java)

        val drawer = map.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        val menu = map.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals("History", menu.findItem(R.id.nav_history).title.toString())
        assertTrue(menu.findItem(R.id.nav_one_map_view).isChecked)
        menu.performIdentifierAction(R.id.nav_history, 0)
        EnginePlayer.settle()
        assertEquals(listOf("(${MapActivity.TMenuActionType.EHistory.ordinal})"), EngineScript.callsOf("MapActivity", "onMenuAction"))

        EnginePlayer.call(map, "showMapButton", MapActivity.TMapButtonType.EGoToGpsPosition.ordinal,
            MapActivity.TMapButtonPosition.ECenterLeft.ordinal, "")
        EnginePlayer.idle()
        val button = map.findViewById<View>(R.id.center_left_button)
        assertTrue(button.isShown)
        button.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(${MapActivity.TMapButtonType.EGoToGpsPosition.ordinal})"),
            EngineScript.callsOf("MapActivity", "onMapButtonClick"))
        // The centre button shows the engine's text; a tap sends its type.
        EnginePlayer.call(map, "showMapButton", MapActivity.TMapButtonType.ESelectRoute.ordinal,
            MapActivity.TMapButtonPosition.ECenter.ordinal, "Select route")
        val center = map.findViewById<android.widget.Button>(R.id.center_button)
        assertEquals("Select route", center.text.toString())
        center.performClick()
        EnginePlayer.settle()
        assertEquals("(${MapActivity.TMapButtonType.ESelectRoute.ordinal})", EngineScript.callsOf("MapActivity", "onMapButtonClick").last())

        EngineScript.play(GEMToolbarView::class.java, EngineScript.mapTopToolbar)
        EnginePlayer.call(GEMToolbarView, "open", 68L)
        val toolbar = map.contentMainBinding.mapTopToolbar
        assertTrue(toolbar.root.isShown)
        assertEquals("Search here", toolbar.searchBar.hint.toString())
        toolbar.searchBar.performClick()
        EnginePlayer.settle()
        assertEquals(listOf("(68)"), EngineScript.callsOf("GEMToolbarView", "didTapSearchField"))

        // The route overview's top toolbar shows the route's ends in its description box (painted the map buttons'
        // colour) and the right button's text.
        EngineScript.play(GEMToolbarView::class.java, mapOf(
            "getType" to { 3 }, // ERouteOverviewTop
            "getFromText" to { "From Home" }, "getToText" to { "To Work" },
            "getRightButtonText" to { "Start" }, "isRightButtonEnabled" to { true }))
        EnginePlayer.call(GEMToolbarView, "open", 69L)
        val overview = map.contentMainBinding.routeOverviewTopToolbar
        assertTrue(overview.routeDescriptionContainer.isShown)
        assertEquals(listOf("From Home", "To Work", "Start"), EnginePlayer.shownTexts(overview.root))
        assertEquals(map.getColor(R.color.map_button_color),
            (overview.routeDescriptionContainer.background as android.graphics.drawable.ColorDrawable).color)

        EngineScript.play(Native::class.java, mapOf("isInNightMode" to { true }))
        EnginePlayer.call(Native, "enterNightMode")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val night = EnginePlayer.mapController.get()
        assertTrue(night.isNightThemeOn)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }
}
