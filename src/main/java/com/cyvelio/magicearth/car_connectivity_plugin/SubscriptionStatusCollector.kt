/*
 * Re-evaluates the session on every subscription-status signal. An invalid subscription shows a
 * dialog and stops there. Otherwise the map returns to its root screen when no trip is active, and
 * navigation services are then registered inside GemCall.execute.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionStatusCollector(
    private val session: AndroidAutoSession,
    private val speedWarningToleranceInBuiltUpAreas: Double,
    private val speedWarningToleranceOutsideBuiltUpAreas: Double,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The emitted value carries nothing; the status is read fresh through the car context.
        if (!AppUtils.checkSubscriptionStatus(session.carContext)) {
            session.showNoValidSubscriptionDialogScreen()
            return
        }
        // An active trip keeps its screens and overlay.
        if (!NavigationRepository.getInstance().isTripActive()) {
            session.mapViewModel.disableCustomOverlay()
            session.screenManager.popToRoot()
        }
        GemCall.execute {
            session.ensureNavigationServicesRegistered(
                speedWarningToleranceInBuiltUpAreas,
                speedWarningToleranceOutsideBuiltUpAreas
            )
        }
    }
}
