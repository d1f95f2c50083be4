/*
 * Forwards each non-null navigation instruction to the session's notification handler, with the
 * session's notification-permission check running before every update; null values leave the
 * notification untouched.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel

import kotlinx.coroutines.flow.FlowCollector

internal class NavigationInstructionCollector(val session: AndroidAutoSession) :
    FlowCollector<NavigationInstructionModel?> {
    override suspend fun emit(value: NavigationInstructionModel?) {
        if (value != null) {
            session.checkNotificationPermission()
            session.carAppNotificationHandler.onNavigationDataUpdated(value)
        }
    }
}
