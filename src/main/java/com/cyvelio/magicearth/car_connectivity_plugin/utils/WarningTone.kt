package com.cyvelio.magicearth.car_connectivity_plugin.utils

// Warning tone levels and the audio asset played for each.
enum class WarningTone(val assetName: String) {
    /**
     * Declaration order sets ordinal: CRITICAL is 0, HIGH is 1.
     */
    CRITICAL("critical.mp3"),
    HIGH("high.mp3"),
}
