/*
 * Map styles, each with a fixed integer code from 0 to 3.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

enum class MapStyleType(val value: Int) {
    Automatic(0),
    Day(1),
    Night(2),
    Satellite(3)
}
