/*
 * Integer codes for avoid-traffic modes.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

object AvoidTrafficSetting {
    const val OFF = 0
    const val PREFER_CURRENT_ROUTE = 1
    const val PREFER_FASTER_ROUTE = 2

    /**
     * True only for OFF (0); 1, 2 or any unknown code give false.
     */
    fun avoidsOnlyRoadblocks(setting: Int): Boolean = setting == OFF
}
