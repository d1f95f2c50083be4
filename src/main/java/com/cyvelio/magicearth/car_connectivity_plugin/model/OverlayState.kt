package com.cyvelio.magicearth.car_connectivity_plugin.model

/**
 * Represents the current state of map overlays.
 *
 * [None] is used when no overlay is visible.
 */
sealed class OverlayState {

    /** No overlay is currently shown. */
    object None : OverlayState()

    /** A LorvoNex branding logo is displayed. */
    data class LorvoNexLogo(val data: LorvoNexLogoData) : OverlayState()

    /** A speedometer gauge is displayed. */
    data class Speedometer(val data: SpeedometerData) : OverlayState()

    /** A map pin is displayed. */
    data class MapPin(val data: MapPinData) : OverlayState()
}
