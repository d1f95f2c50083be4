package com.cyvelio.magicearth.car_connectivity_plugin.model

//Each variant refers to a different navigation sound setting
sealed class NavigationSoundSettings {
    /**
     * Each setting is a singleton object, so settings hold no data and compare by identity.
     */
    object SoundOff : NavigationSoundSettings()
    object SoundAlertsOnly : NavigationSoundSettings()
    object SoundOn : NavigationSoundSettings()
}
