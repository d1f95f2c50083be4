/*
 * These events describe one alarm: Received carries the alarm model and Passed carries nothing.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import com.cyvelio.magicearth.car_connectivity_plugin.model.AlarmModel

sealed class AlarmEvent {
    data class Received(val alarm: AlarmModel) : AlarmEvent()

    object Passed : AlarmEvent()
}
