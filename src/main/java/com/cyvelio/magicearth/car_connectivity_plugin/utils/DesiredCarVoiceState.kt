/*
 * Holds the language code and optional human voice path reported to the car.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

/**
 * Result of [decideCarVoiceState].
 */
internal data class DesiredCarVoiceState(
  val languageCode: String? = null,
  val humanVoicePath: String? = null
) {
  val usesHumanVoice: Boolean
    get() = humanVoicePath != null
}
