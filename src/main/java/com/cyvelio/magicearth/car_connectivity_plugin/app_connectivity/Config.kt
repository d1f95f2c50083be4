/*
 * Holds a shared intent action string and a mutable routing flag.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

object Config {
    const val ANDROID_AUTO_ACTION_NAME = "com.cyvelio.magicearth.ACTION_FROM_AUTO"
    var isInRouting = false
}
