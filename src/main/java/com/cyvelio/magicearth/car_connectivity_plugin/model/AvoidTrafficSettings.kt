/*
 * Three singleton avoid-traffic cases; being sealed, a when over them can be exhaustive.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

sealed class AvoidTrafficSettings {
    object Off : AvoidTrafficSettings()
    object Current : AvoidTrafficSettings()
    object Faster : AvoidTrafficSettings()
}
