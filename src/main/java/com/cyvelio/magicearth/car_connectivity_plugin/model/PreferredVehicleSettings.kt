/*
 * Sealed type of vehicle choices; each case is a singleton object, so they can be matched by
 * identity.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

sealed class PreferredVehicleSettings {
    object Car : PreferredVehicleSettings()
    object Truck : PreferredVehicleSettings()
}
