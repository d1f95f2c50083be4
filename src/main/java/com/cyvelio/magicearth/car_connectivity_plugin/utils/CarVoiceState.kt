package com.cyvelio.magicearth.car_connectivity_plugin.utils

/**
 * Decides the voice settings reported to the car.
 *
 * For the computer voice, the device TTS language is reported and no voice path.
 * Otherwise the selected voice language and voice path are reported.
 * Blank values are reported as `null`.
 */
internal fun decideCarVoiceState(
  isComputerVoice: Boolean,
  voiceLanguage: String?,
  voicePath: String?,
  deviceTtsLanguage: String
): DesiredCarVoiceState {
  // The computer voice ignores voiceLanguage and voicePath, so usesHumanVoice is false for it.
  if (isComputerVoice)
    return DesiredCarVoiceState(languageCode = deviceTtsLanguage.orNullIfBlank(), humanVoicePath = null)
  return DesiredCarVoiceState(
    languageCode = voiceLanguage.orNullIfBlank(),
    humanVoicePath = voicePath.orNullIfBlank()
  )
}

/**
 * Returns the trimmed value, e.g. " en " becomes "en"; null, empty or whitespace-only becomes
 * null.
 */
private fun String?.orNullIfBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
