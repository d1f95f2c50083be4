/*
 * Three separate checks on the car side of the phone link. The first registers a listener for each
 * message through AppBroadcastHandler, sends every message through HeadUnitBroadcastManager, and
 * compares what arrived, both order and payloads. The second walks
 * AppUtils.checkSubscriptionStatus through a series of preference values. The third gives
 * AppUtils.validateAndCompressBitmap an image that compresses poorly.
 */
package com.cyvelio.magicearth

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.car.app.testing.TestCarContext
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The car side of the phone-car link, the subscription gate in front of navigation, and the car's turn icons. */
@RunWith(RobolectricTestRunner::class)
class CarLinkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Receivers registered in one test would otherwise stay on the shared application and record
     * the next test's broadcasts.
     */
    @After
    fun unregister() = AppBroadcastHandler.unregisterAllReceivers(app)

    @Test
    fun eachPhoneMessageReachesItsCarHandler() {
        // Each listener appends its message name with its payload, or with null where the message
        // carries none, so one comparison checks both order and content.
        val got = mutableListOf<Pair<String, Any?>>()
        with(AppBroadcastHandler) {
            registerSettingsUpdateListener(app) { got += "settings" to it }
            registerCarGpsSuppressListener(app) { got += "carGpsSuppressed" to it }
            registerNavigationStarted(app) { got += "navigationStarted" to it }
            registerNavigationEnded(app) { got += "navigationEnded" to null }
            registerAddWaypoint(app) { got += "waypoint" to it }
            registerSubscriptionUpdatedListener(app) { got += "subscription" to null }
            registerAppStarted(app) { got += "appStarted" to null }
            registerLocationPermissionStatusUpdated(app) { got += "locationPermission" to it }
            registerServiceCloseRequest(app) { got += "close" to null }
            registerMapLayersChangedListener(app) { got += "mapLayers" to null }
            registerFavoritesSortChangedListener(app) { got += "favoritesSort" to it }
        }
        with(HeadUnitBroadcastManager) {
            broadcastSettingsUpdate(app, mapOf("units" to 1))
            broadcastCarGpsSuppressed(app, true)
            broadcastNavigationStarted(app, "/routes/1")
            broadcastNavigationEnded(app)
            broadcastAddWaypoint(app, mapOf("name" to "Home"))
            broadcastSubscriptionStatusUpdated(app, true)
            broadcastAppStarted(app)
            broadcastLocationPermissionStatusUpdated(app, true)
            broadcastServiceCloseRequest(app)
            broadcastMapLayersChanged(app)
            broadcastFavoritesSortChanged(app, 3)
        }
        // Sending only queues the broadcasts on the main looper; idling delivers them in sending
        // order before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        // All eleven messages arrive once each at their own handler, and the map, boolean, string
        // and int payloads equal what was sent.
        assertEquals(
            listOf(
                "settings" to mapOf("units" to 1), "carGpsSuppressed" to true, "navigationStarted" to "/routes/1",
                "navigationEnded" to null, "waypoint" to mapOf("name" to "Home"), "subscription" to null,
                "appStarted" to null, "locationPermission" to true, "close" to null, "mapLayers" to null,
                "favoritesSort" to 3,
            ),
            got,
        )
    }

    @Test
    fun onlyTheFlutterSubscriptionValuesOpenTheGate() {
        val carContext = TestCarContext.createCarContext(app)
        val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // With neither key set, the gate stays closed.
        assertFalse(AppUtils.checkSubscriptionStatus(carContext))

        prefs.edit().putString("flutter.X7pQ9kLmR2sT4vZa", "A1b2C3d4E5f6G7h8").commit()
        // The older key alone, with this value, opens the gate.
        assertTrue(AppUtils.checkSubscriptionStatus(carContext))
        // the current key decides whenever it is there
        prefs.edit().putString("flutter.K3mW8rP5nQ7xF2jL", "D6cJ1mV8sN3fE0qW").commit()
        // Once the current key is present, its value alone decides: this value closes the gate
        // even though the older key still holds a value that opens it.
        assertFalse(AppUtils.checkSubscriptionStatus(carContext))
        // The value that CarEngine.car writes for a subscribed driver opens the gate again.
        prefs.edit().putString("flutter.K3mW8rP5nQ7xF2jL", "H9gT4nR7wK2pY5xB").commit()
        assertTrue(AppUtils.checkSubscriptionStatus(carContext))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the real encoders, whose sizes the icon's limit is checked against
    fun aDetailedTurnImageStillReachesTheCarAsAnIcon() {
        // a 200 x 200 image in fine detail is over the icon's 100 KB as PNG; the lower qualities bring it under
        val random = java.util.Random(1)
        // Seeding Random with 1 gives the same pixels on every run. Each pixel is opaque with a
        // random RGB, so 200 x 200 = 40,000 pixels carry about 120,000 bytes of noise that PNG
        // cannot shrink much.
        val pixels = IntArray(200 * 200) { 0xff000000.toInt() or random.nextInt(0x1000000) }
        val icon = AppUtils.validateAndCompressBitmap(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888))
        // The result is nullable, and this null-safe width check fails both when no icon comes
        // back and when the icon was resized.
        assertEquals(200, icon?.width)
    }
}
