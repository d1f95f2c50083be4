/*
 * Each test starts the car app through CarEngine, whose EngineScript handlers answer the engine's
 * calls. It then clicks through CarHost by visible titles and waits until a RouteOverviewScreen
 * shows "GO!". engine.routedTo reads the name of the last waypoint passed to the last
 * nCalculateRoute call, so each assertion checks which place reached routing, not only which
 * screen appeared. Tests that need other engine answers add EngineScript.on handlers before
 * calling car().
 */
package com.cyvelio.magicearth

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.car.app.CarContext
import com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites.FavoritesFolderScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.RouteOverviewScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.search.PoiCategorySearchScreen
import com.lorvonex.sdk.EngineScript
import com.lorvonex.sdk.EngineScript.given
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.d3scene.Canvas
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Destinations picked on the car screens (search, favourites, history, the map, a place that the host names) are
 * routed to, on the played engine (CarEngine).
 */
@RunWith(RobolectricTestRunner::class)
class CarDestinationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so CarEngine's init registers its scripted answers
     * again after the previous test's reset.
     */
    private val engine = CarEngine(app)

    /**
     * stop ends the car app, resets EngineScript and releases the SDK, so handlers added inside
     * one test do not reach the next.
     */
    @After
    fun release() = engine.stop()

    @Test
    fun aFuelStationFoundAroundIsRoutedTo() {
        // car() defaults to subscribed and writes the subscription preferences, so no blocking
        // dialog covers the main screen here.
        val host = engine.car()
        // An icon-only action is clicked by the "icon:" name that CarHost builds from its resource
        // entry.
        host.click("icon:ic_search_24")
        // The categories come from CarEngine's scripted answer, and idle reads the top template
        // again each round until "Fuel" shows.
        host.idle { "Fuel" in host.texts() }
        host.click("Fuel")
        assertTrue(host.top is PoiCategorySearchScreen)
        host.idle { "Station Rivoli" in host.texts() }
        // The name comes from CarEngine's nSearchAroundPosition answer, which returns one landmark
        // for every search around the position.
        host.click("Station Rivoli")

        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Station Rivoli", engine.routedTo())
    }

    @Test
    fun aPlacePickedAgainUpdatesItsEntryInTheHistory() {
        // the station is in the history already, under the history's own id
        val stored = Landmark().given("id" to 7, "name" to "Station Rivoli", "coordinates" to Coordinates(48.861, 2.335))
        // The area lookup now returns the stored landmark; getLandmark returns it for id 7 only
        // and null for any other id.
        EngineScript.on(LandmarkStore::class.java, "getLandmarksByArea") { _, _ -> arrayListOf(stored) }
        EngineScript.on(LandmarkStore::class.java, "getLandmark") { _, args -> stored.takeIf { args[0] == 7 } }
        val host = engine.car()
        host.click("icon:ic_search_24")
        host.idle { "Fuel" in host.texts() }
        host.click("Fuel")
        host.idle { "Station Rivoli" in host.texts() }
        // click idles for a single round only, so the history update must happen within that round
        // for the check below.
        host.click("Station Rivoli")

        // assertSame requires the very object getLandmark handed out, so the app updates the
        // stored entry rather than a new landmark.
        assertSame(stored, EngineScript.lastCall("LandmarkStore.updateLandmark")?.get(0))
    }

    @Test
    fun aFavouriteInAFolderIsRoutedTo() {
        val host = engine.car()
        host.click("Favourites")
        host.idle { "Friends" in host.texts() }
        // Keeps only the two folder names, in the order the template shows them.
        fun folders() = host.texts().filter { it == "Friends" || it == "Aunts" }
        // Before any sort message arrives, the folders come in ascending name order.
        assertEquals(listOf("Aunts", "Friends"), folders())
        // the phone sorts its favourites by name, backwards: so does the car
        HeadUnitBroadcastManager.broadcastFavoritesSortChanged(app, -1)
        // The sort order travels as a broadcast, so the list changes only after the looper
        // delivers it and the screen rebuilds.
        host.idle { folders().first() == "Friends" }
        assertEquals(listOf("Friends", "Aunts"), folders())

        host.click("Friends")
        assertTrue(host.top is FavoritesFolderScreen)
        host.idle { "Anna" in host.texts() }
        // Anna is CarEngine's answer to getLandmarks for folder id 2001 in the Favourites store,
        // the id that "Friends" carries.
        host.click("Anna")

        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Anna", engine.routedTo())
    }

    @Test
    fun aPlacePickedOnTheMapIsRoutedTo() {
        // under the pin, in the middle of the map's view, the engine finds the Pantheon
        EngineScript.on(Canvas::class.java, "viewport") { _, _ -> Rect(0, 0, 800, 480) }
        EngineScript.on(Rect::class.java, "center") { _, _ -> Xy(400, 240) }
        EngineScript.on(MapView::class.java, "cursorSelectionLandmarks") { _, _ ->
            arrayListOf(Landmark().given("name" to "Pantheon", "coordinates" to Coordinates(48.846, 2.346)))
        }
        val host = engine.car()
        host.click("Map")
        // The check action confirms the pin at the center, where cursorSelectionLandmarks returns
        // the Pantheon.
        host.click("icon:ic_check_24")

        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Pantheon", engine.routedTo())
    }

    @Test
    fun aRecentPlaceIsRoutedToAgain() {
        val host = engine.car()
        host.click("History")
        host.idle { "Louvre" in host.texts() }
        // Louvre is the one landmark CarEngine returns for the History store.
        host.click("Louvre")

        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Louvre", engine.routedTo())
    }

    @Test
    fun aNavigateIntentWithAPlaceNameIsSearchedAndRoutedTo() {
        // CarEngine's nSearchByFilter answers with a landmark named after the search text, so
        // routedTo returns what the app decoded from q, with each "+" turned into a space.
        val host = engine.car(Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:0,0?q=Place+de+la+Concorde")))
        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Place de la Concorde", engine.routedTo())
    }

    @Test
    fun aNavigateIntentKeepsAnEncodedPlusInThePlaceName() {
        // Decoding "+" to a space first and "%2B" second gives "Cafe 1+1"; doing it the other way
        // round would give "Cafe 1 1".
        val host = engine.car(Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:0,0?q=Cafe+1%2B1")))
        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Cafe 1+1", engine.routedTo())
    }
}
