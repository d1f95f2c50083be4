/*
 * Picks a map style from the host's day/night mode and the stored style settings, then sets it on
 * the map view's preferences by an id from AssetUtils. Each public entry point reads the night
 * flag from a Configuration, either one it is given or the car context's current one. It then
 * resolves a MapStyle and applies it. Only the initial-map-view path loads settings through the
 * repository's unchecked call. Nothing is cached between calls, so each call re-reads the
 * settings.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import android.content.res.Configuration
import androidx.car.app.CarContext
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.model.MapStyle
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.MapStyleType
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AssetUtils
import com.lorvonex.sdk.util.GEMLog

class MapStyleController(
    private val carContext: CarContext,
    private val mapViewModel: MapViewModel,
) {
    fun onCarConfigurationChanged(newConfiguration: Configuration) {
        val isHostNightMode = isSystemNightMode(newConfiguration)
        GEMLog.info(
            "AndroidAutoSession",
            "[DayNight] onCarConfigurationChanged: host reports " +
                if (isHostNightMode) "NIGHT" else "DAY",
        )
        applyMapStyle(resolveMapStyleForSystemMode(isHostNightMode))
    }

    fun applyCurrentMapStyle() {
        applyMapStyle(resolveMapStyleForSystemMode(isSystemNightMode(carContext.resources.configuration)))
    }

    /**
     * Keeps only the night bits of uiMode, so UI_MODE_NIGHT_UNDEFINED counts as day, the same as
     * UI_MODE_NIGHT_NO.
     */
    private fun isSystemNightMode(configuration: Configuration): Boolean =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun applyMapStyleForInitialMapView(newConfiguration: Configuration) {
        val isHostNightMode = isSystemNightMode(newConfiguration)
        GEMLog.info(
            "AndroidAutoSession",
            "[DayNight] Initial map-view style at open: host night flag = " +
                if (isHostNightMode) {
                    "NIGHT"
                } else {
                    "DAY"
                } + " (may be a stale cached value on cold boot)",
        )
        applyMapStyle(resolveMapStyleForSystemModeUnchecked(isHostNightMode))
    }

    private fun resolveMapStyleForSystemMode(isNightMode: Boolean): MapStyle {
        val styleSettings = SettingsRepository.loadStyleSettings()
        return mapStyleFor(isNightMode, styleSettings)
    }

    private fun resolveMapStyleForSystemModeUnchecked(isNightMode: Boolean): MapStyle {
        val styleSettings = SettingsRepository.loadStyleSettingsUnchecked()
        return mapStyleFor(isNightMode, styleSettings)
    }

    private fun mapStyleFor(
        isNightMode: Boolean,
        styleSettings: SettingsRepository.StyleSettingsState,
    ): MapStyle {
        // Night takes priority over satellite: with night on and satelliteInDayMode true, the
        // result is still Night.
        val type =
            if (isNightMode) {
                MapStyleType.Night
            } else if (styleSettings.satelliteInDayMode) {
                MapStyleType.Satellite
            } else {
                MapStyleType.Day
            }

        // The elevation flag comes from the settings in every mode, whichever type was chosen.
        return MapStyle(type.value, styleSettings.hasElevation)
    }

    private fun applyMapStyle(mapStyle: MapStyle) {
        val mapStyleGuid = AssetUtils.getMapStyleIdFor(mapStyle)
        // If the adapter, its map view or its preferences is null, no style is applied and no
        // error is raised.
        mapViewModel.getGemMapSurfaceAdapter()?.mapView?.getPreferences()?.setMapStyleById(mapStyleGuid)
    }
}
