/*
 * Starts the car app on the test host, makes the engine's private open call for navigation info
 * aimed at the car, and checks that the navigation screen is on top with the bridge's navigation
 * data and a template carrying info and an action strip.
 */
package com.lorvonex.androidsphere

import android.os.Looper
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.testing.TestScreenManager
import com.lorvonex.androidsphere.androidauto.BridgeImpl
import com.lorvonex.androidsphere.androidauto.screens.NavigationScreen
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.GEMNavInfoView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Navigation on the car: the engine opens its navigation info for the car, and the navigation screen shows it. */
@RunWith(RobolectricTestRunner::class)
class CarNavigationTest {
    @Test
    fun theNavigationInfoTheEngineOpensForTheCarShowsOnTheNavigationScreen() {
        val carContext = CarTestHost.start()
        EnginePlayer.awaitEngine()

        // The seven boolean parameters of open share this primitive type.
        val b = java.lang.Boolean.TYPE
        // The second argument is the EAndroidAuto ordinal; the empty string and the zero float
        // fill the remaining slots.
        GEMNavInfoView::class.java.getDeclaredMethod("open", java.lang.Long.TYPE, Integer.TYPE, String::class.java,
            b, b, b, b, b, b, b, java.lang.Float.TYPE).apply { isAccessible = true }
            .invoke(GEMNavInfoView, 5L, GEMNavInfoView.TNavInfoType.EAndroidAuto.ordinal, "", false, true, false, false, false, false, false, 0f)
        // Runs the posted main-thread work so the screen change lands before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val top = carContext.getCarService(TestScreenManager::class.java).top
        assertTrue(top is NavigationScreen)
        assertNotNull((GEMApplication.androidAutoBridge as BridgeImpl).navigationData)
        val template = top.onGetTemplate() as NavigationTemplate
        assertNotNull(template.navigationInfo)
        assertNotNull(template.actionStrip)
    }
}
