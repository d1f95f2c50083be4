/*
 * Decides whether the car app may use location and shows a car-screen dialog when it may not.
 * Either fine or coarse location permission counts as granted. showPermissionDialogIfNecessary
 * pushes the dialog at most once per process, and only when neither permission is held.
 * showNoLocationPermissionDialogScreen shows the dialog unconditionally. Its single button
 * broadcasts a permission request and then pops the dialog.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.car.app.CarContext
import androidx.car.app.ScreenManager
import androidx.core.content.ContextCompat
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen

object LocationUtils {
    /**
     * Lives for the whole process and is never reset, so after the first automatic showing later
     * calls stay silent even if permission is still missing.
     */
    private var hasAutomaticallyBeenDisplayed = false

    fun showPermissionDialogIfNecessary(carContext: CarContext, screenManager: ScreenManager) {
        if (checkLocationPermission(carContext) || hasAutomaticallyBeenDisplayed) {
            return
        }
        hasAutomaticallyBeenDisplayed = true
        showNoLocationPermissionDialogScreen(carContext, screenManager)
    }

    fun checkLocationPermission(carContext: CarContext): Boolean {
        val fineLocation = ContextCompat.checkSelfPermission(carContext,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarseLocation = ContextCompat.checkSelfPermission(carContext,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fineLocation || coarseLocation
    }

    fun showNoLocationPermissionDialogScreen(carContext: CarContext,
        screenManager: ScreenManager)
    {
        screenManager.push(DialogScreen(carContext,
            AppStrings.locationPermissionDialogMessage,
            listOf(
                DialogButtonModel(AppStrings.ok) {
                    // Broadcast first, then pop the screen.
                    AppBroadcastHandler.notifyRequestLocationPermission(carContext)
                    screenManager.pop()
                }
            ),
            false)
        )
    }
}
