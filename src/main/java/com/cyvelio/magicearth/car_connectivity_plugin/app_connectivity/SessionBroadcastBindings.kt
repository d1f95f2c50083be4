/*
 * Connects an Android Auto session to app-wide broadcasts by registering one listener per event
 * with AppBroadcastHandler, each bound to the session's carContext. Every handler except car GPS
 * suppression launches a coroutine in the session's lifecycleScope. Most handlers just forward the
 * event to FlutterMessageBus. The settings and map-layer handlers first reload SettingsRepository
 * and then refresh the parts that depend on it, so the reload must stay first.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

import androidx.lifecycle.lifecycleScope
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.AlarmRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.utils.NavigationSoundManager
import com.cyvelio.magicearth.car_connectivity_plugin.utils.SoundUtils
import kotlinx.coroutines.launch

fun AndroidAutoSession.registerBroadcastListeners() {
    val session = this
    AppBroadcastHandler.registerSettingsUpdateListener(carContext) { settings ->
        session.lifecycleScope.launch {
            // These are the sections this handler knows how to refresh; an unknown name in the
            // changed list triggers a full refresh.
            val trackedSections = setOf("routePreferences", "units", "sound", "warnings", "carGps", "mapRotation")
            // Non-string entries are dropped and an empty list becomes null. For example,
            // ["units"] refreshes only alarms and the unit system, while ["units", "foo"]
            // refreshes everything.
            val changedSections = (settings["changed"] as? List<*>)?.mapNotNull { it as? String }?.toSet()?.takeIf { it.isNotEmpty() }
            // Missing, empty or unknown sections mean everything is refreshed.
            val affects = { section: String ->
                changedSections == null
                    || changedSections.any { it !in trackedSections }
                    || section in changedSections
            }
            // The reload comes first so the refresh steps below read the new values.
            SettingsRepository.reload()
            if (affects("routePreferences")) {
                FlutterMessageBus.sendOnSettingsUpdatedMessage(settings)
            }
            if (affects("warnings")) {
                // Both tolerances must arrive as Double. If either is missing or has another type,
                // such as an Int, the cast gives null and the tolerance update is skipped.
                val inBuiltUpTolerance = settings["speedWarningToleranceInBuildUpAreas"] as? Double
                val outsideBuiltUpTolerance = settings["speedWarningToleranceOutsideBuildUpAreas"] as? Double
                if (inBuiltUpTolerance != null && outsideBuiltUpTolerance != null) {
                    session.updateSpeedWarningTolerance(inBuiltUpTolerance, outsideBuiltUpTolerance)
                }
            }
            // Alarms depend on both warning and unit settings, so a change to either rebuilds
            // them.
            if (affects("warnings") || affects("units")) {
                AlarmRepository.getInstance().refreshFromSettings()
            }
            if (affects("sound")) {
                // Sound utilities are set up again before the navigation sound manager rereads its
                // settings.
                SoundUtils.setup(session.carContext)
                NavigationSoundManager.refreshFromSettings()
            }
            if (affects("units")) {
                SettingsRepository.applyUnitSystem()
            }
            if (affects("mapRotation")) {
                session.mapViewModel.refreshNorthUpMode()
            }
            if (affects("carGps")) {
                session.carHardware.refreshCarGpsStreaming("settingsUpdated")
            }
        }
    }

    // This handler runs without a coroutine, so the suppression flag is set synchronously.
    AppBroadcastHandler.registerCarGpsSuppressListener(carContext) { suppress ->
        session.carHardware.setPlaybackSuppressed(suppress)
        // The flag is stored before the refresh so streaming sees the new state; the string labels
        // the reason for the refresh.
        session.carHardware.refreshCarGpsStreaming("playbackSuppression=$suppress")
    }

    AppBroadcastHandler.registerNavigationStarted(carContext) { data ->
        session.lifecycleScope.launch {
            FlutterMessageBus.sendNavigationStartedNotification(data)
        }
    }

    AppBroadcastHandler.registerNavigationEnded(carContext) {
        session.lifecycleScope.launch {
            FlutterMessageBus.sendNavigationEndedNotification()
        }
    }

    AppBroadcastHandler.registerAddWaypoint(carContext) { data ->
        session.lifecycleScope.launch {
            FlutterMessageBus.sendAddWaypointNotification(data)
        }
    }

    AppBroadcastHandler.registerSubscriptionUpdatedListener(carContext) {
        session.lifecycleScope.launch {
            FlutterMessageBus.sendSubscriptionStatusMessage()
        }
    }

    AppBroadcastHandler.registerAppStarted(carContext) {
        session.lifecycleScope.launch {
            // The service is reported as running before Flutter is told the app started.
            AppBroadcastHandler.notifyServiceStatusUpdated(session.carContext, true)
            FlutterMessageBus.sendAppStartedNotification()
        }
    }
    AppBroadcastHandler.registerLocationPermissionStatusUpdated(carContext) { hasPermission ->
        session.lifecycleScope.launch {
            FlutterMessageBus.sendLocationPermissionStatusUpdatedNotification(hasPermission)
        }
    }

    AppBroadcastHandler.registerServiceCloseRequest(carContext) {
        session.lifecycleScope.launch {
            // Flutter is notified before the car app is finished, and the notification is erased
            // last.
            FlutterMessageBus.sendRequestServiceCloseNotification()
            session.carContext.finishCarApp()
            session.carAppNotificationHandler.eraseNotification()
        }
    }

    AppBroadcastHandler.registerMapLayersChangedListener(carContext) {
        session.lifecycleScope.launch {
            // This follows the same reload-then-refresh order as the settings handler, but it
            // always runs every step.
            SettingsRepository.reload()
            AlarmRepository.getInstance().refreshFromSettings()
            FlutterMessageBus.sendOnMapLayersChangedNotification()
        }
    }

    AppBroadcastHandler.registerFavoritesSortChangedListener(carContext) { sorting ->
        session.lifecycleScope.launch {
            FlutterMessageBus.sendOnFavoritesSortChangedNotification(sorting)
        }
    }
}
