/*
 * Checks two ways into the app from the launcher once the map has started. The dynamic shortcuts
 * are compared by label and link, and each must resolve to IntentsActivity. Five buttons of a
 * search widget, made through Robolectric's AppWidgetManager shadow, must each start
 * IntentsActivity with ACTION_VIEW and their own link, in button order.
 */
package com.lorvonex.androidsphere

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import com.lorvonex.androidsphere.intents.IntentsActivity
import com.lorvonex.androidsphere.widget.SearchWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The ways in from the launcher: the map publishes four app shortcuts whose links open IntentsActivity, and the search
 * widget's buttons open IntentsActivity
 * with their links.
 */
@RunWith(RobolectricTestRunner::class)
class ShortcutsAndWidgetTest {

    @Test
    fun shortcutsAndWidgetButtonsOpenTheirLinks() {
        EnginePlayer.startToMap()
        val app = RuntimeEnvironment.getApplication()

        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // The map is keyed by short label, so the shortcuts' order does not matter, but two
        // shortcuts sharing a label would collapse into one entry and fail the comparison.
        assertEquals(mapOf("Home" to "magicearth://?navigate_home&route_overview_policy=1",
            "Work" to "magicearth://?navigate_work&route_overview_policy=1", "Send my location" to "magicearth://?share_my_position",
            "Search" to "magicearth://?open_search"), shortcuts.associate { it.shortLabel.toString() to it.intent!!.dataString })
        for (shortcut in shortcuts) {
            // resolveActivity with no flags looks up the manifest's target for each shortcut
            // intent; the !! fails the test when nothing matches.
            val target = app.packageManager.resolveActivity(shortcut.intent!!, 0)!!.activityInfo.name
            assertEquals(IntentsActivity::class.java.name, target)
        }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(SearchWidget::class.java, R.layout.search_widget)
        val widget = widgets.getViewFor(id)
        assertEquals("Search Android Sphere", EnginePlayer.shownTexts(widget).single())
        val links = listOf(R.id.search_button, R.id.home_button, R.id.work_button, R.id.gas_button, R.id.restaurant_button).map {
            widget.findViewById<View>(it).performClick()
            // nextStartedActivity hands back the oldest start not yet read, so each click must
            // start one activity for the links to pair with their buttons.
            val open = shadowOf(app).nextStartedActivity
            assertEquals(IntentsActivity::class.java.name, open.component?.className)
            assertEquals(Intent.ACTION_VIEW, open.action)
            open.dataString
        }
        assertEquals(listOf("magicearth://?open_search", "magicearth://?navigate_home", "magicearth://?navigate_work",
            "magicearth://?search_poi_category&id=0", "magicearth://?search_poi_category&id=2"), links)
    }
}
