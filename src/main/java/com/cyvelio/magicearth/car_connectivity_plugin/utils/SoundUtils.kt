package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.car.app.CarContext
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.native_audio.AudioRoute
import com.cyvelio.magicearth.native_audio.NativeAudioPlayer
import com.lorvonex.sdk.core.EVoiceType
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object SoundUtils {

    private const val TONE_ASSET_DIR = "flutter_assets/assets/sound"

    // Native player for the bundled warning tones; created lazily on the first beep.
    @Volatile
    private var tonePlayer: NativeAudioPlayer? = null

    // Absolute paths of the extracted tones; playWarning extracts a missing one on demand.
    private val toneFilePaths = ConcurrentHashMap<WarningTone, String>()

    @Volatile
    private var appContext: Context? = null

    /**
     * Voice is used only when beep is not selected and there is text to speak; blank text falls
     * through to the tone even in voice mode.
     */
    fun playWarning(tone: WarningTone, voiceText: String, context: Context? = null) {
        if (!isBeepSelected() && voiceText.isNotBlank()) {
            if (voiceText.isNotBlank()) {
                SoundPlayingService.playText(
                    voiceText,
                    NavigationSoundManager.soundPlayingListener,
                    NavigationSoundManager.preferencesForVolume(NavigationSoundManager.warningsVolume)
                )
            }
            return
        }

        // Beep selected (or no voice text): play the tone file.
        val ctx = context?.applicationContext ?: appContext
        if (ctx == null) {
            GEMLog.error("SoundUtils", "playWarning: no context available, ${tone.name} skipped")
            return
        }
        // Tries extraction again on demand, so a tone whose earlier extraction failed gets another
        // attempt here.
        val path = toneFilePaths[tone] ?: ensureToneExtracted(ctx, tone)
        if (path == null) {
            GEMLog.error("SoundUtils", "playWarning: ${tone.assetName} unavailable, tone skipped")
            return
        }
        tonePlayer(ctx).play(
            path,
            NavigationSoundManager.warningsVolume / 10f,
            route = toneRoute()
        )
    }

    fun isBeepSelected(): Boolean {
        val warningType = SettingsRepository.getIntValueUnchecked(Settings.WarningType)
        return warningType == WARNING_TYPE_BEEP
    }

    private fun toneRoute(): AudioRoute =
        if (SettingsRepository.getBooleanValueUnchecked(Settings.PlaySoundToPhoneSpeaker)) {
            AudioRoute.PHONE_SPEAKER
        } else {
            AudioRoute.GUIDANCE
        }

    fun ensureTonesExtracted(context: Context) {
        WarningTone.entries.forEach { ensureToneExtracted(context, it) }
    }

    /**
     * Synchronized so two callers never copy the same asset into the same file at once.
     */
    @Synchronized
    fun ensureToneExtracted(context: Context, tone: WarningTone): String? {
        // Cached on every call so later playWarning calls without a context can still reach the
        // tone files.
        appContext = context.applicationContext
        toneFilePaths[tone]?.let { return it }
        try {
            val file = File(context.filesDir, tone.assetName)
            // An already extracted file is reused, so the asset is copied at most once per install
            // unless the file is removed.
            if (!file.exists()) {
                // Copied to a temporary file first and renamed only once complete, so a failed
                // copy never leaves a partial file under the final name.
                val tmp = File(context.filesDir, "${tone.assetName}.tmp")
                context.assets.open("$TONE_ASSET_DIR/${tone.assetName}").use { input ->
                    FileOutputStream(tmp).use { output -> input.copyTo(output) }
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete()
                    throw IOException("Could not move ${tmp.name} to ${file.name}")
                }
            }
            // Recorded only after the copy succeeds; on any failure the method returns null and
            // the tone is skipped.
            toneFilePaths[tone] = file.absolutePath
        } catch (e: Throwable) {
            GEMLog.error("SoundUtils", "Failed to extract ${tone.assetName}: ${e.message}")
        }
        return toneFilePaths[tone]
    }

    private fun tonePlayer(context: Context): NativeAudioPlayer =
        tonePlayer ?: synchronized(this) {
            tonePlayer ?: NativeAudioPlayer(context.applicationContext).also { tonePlayer = it }
        }

    // Releases the tone player; the next beep creates a new one.
    fun releaseTonePlayer() {
        // Same lock as creation, so a release cannot interleave with creating a new player.
        synchronized(this) {
            tonePlayer?.release()
            tonePlayer = null
        }
    }

    /**
     * Locale.iso3Language can throw when there is no three-letter code; that, like an empty code,
     * yields null. E.g. "eng".
     */
    private fun iso3Language(locale: Locale): String? =
        try { locale.isO3Language } catch (e: Throwable) { null }
            ?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

    /**
     * Same rule for the country, upper-cased, e.g. "USA".
     */
    private fun iso3Country(locale: Locale): String? =
        try { locale.isO3Country } catch (e: Throwable) { null }
            ?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }

    private const val WARNING_TYPE_BEEP = 1

    private const val WARNING_TYPE_VOICE = 0

    /**
     * Snapshot of the stored voice choice read from the settings.
     */
    private data class StoredVoiceChoice(
        val isComputerVoice: Boolean,
        val voiceLanguage: String,
        val voicePath: String
    )

    /**
     * Applies the stored voice choice to the navigation sound on the car connection. A stored human
     * voice (a concrete `VoicePath`) is applied by its path; otherwise the computer voice's language
     * and region are taken from the device's default TTS voice via [withDeviceTtsLocale].
     * A failed settings read leaves the voice as it is.
     */
    fun setup(carContext: CarContext) {
        /**
         * Cached before the settings read, so tones can play even if that read fails.
         */
        appContext = carContext.applicationContext

        /**
         * A null result from GemCall.execute means the read failed; the current voice is then
         * kept.
         */
        val stored = GemCall.execute {
            SettingsRepository.initialize()
            StoredVoiceChoice(
                isComputerVoice = SettingsRepository.getBooleanValueUnchecked(Settings.IsCurrentVoiceTTS),
                voiceLanguage = SettingsRepository.getStringValueUnchecked(Settings.VoiceLanguage),
                voicePath = SettingsRepository.getStringValueUnchecked(Settings.VoicePath)
            )
        } ?: run {
            GEMLog.error(
                "SoundUtils",
                "[AndroidAuto][voice] Could not read the stored voice choice; leaving the voice as it is"
            )
            return
        }

        // A stored human voice is applied by its path; otherwise the language comes from the
        // device's TTS engine.
        if (!stored.isComputerVoice && stored.voicePath.isNotBlank()) {
            // The stored path decides the voice here, so no TTS engine is created on this branch.
            applyVoiceState(
                decideCarVoiceState(
                    isComputerVoice = false,
                    voiceLanguage = stored.voiceLanguage,
                    voicePath = stored.voicePath,
                    deviceTtsLanguage = ""
                ),
                deviceRegion = ""
            )
            return
        }

        /**
         * The callback runs once the engine finishes initialising, so setup can return before the
         * voice is applied.
         */
        withDeviceTtsLocale(carContext) { locale ->
            val desired = decideCarVoiceState(
                isComputerVoice = true,
                voiceLanguage = null,
                voicePath = null,
                deviceTtsLanguage = locale?.let { iso3Language(it) }.orEmpty()
            )
            // With no locale both language and region are passed as empty strings.
            applyVoiceState(desired, deviceRegion = locale?.let { iso3Country(it) }.orEmpty())
        }
    }

    /**
     * Creates a short-lived [TextToSpeech] engine bound to [carContext], hands its default-voice
     * locale to [onReady], then shuts the engine down.
     */
    private fun withDeviceTtsLocale(carContext: CarContext, onReady: (Locale?) -> Unit) {
        var tts: TextToSpeech? = null
        val completed = AtomicBoolean(false)
        tts = TextToSpeech(carContext.applicationContext) { status ->
            // Run at most once, so onReady is called and the engine shut down only once.
            if (!completed.compareAndSet(false, true)) return@TextToSpeech
            val locale = if (status == TextToSpeech.SUCCESS) {
                try {
                    // tts is null if the listener fires before the constructor returns; the safe
                    // call then gives no locale.
                    tts?.defaultVoice?.locale
                } catch (e: Throwable) {
                    null // fall back to no locale
                }
            } else {
                GEMLog.error(
                    "SoundUtils",
                    "[AndroidAuto][voice] TTS engine init failed (status $status)"
                )
                null
            }
            // finally shuts the engine down even when onReady throws.
            try {
                onReady(locale)
            } finally {
                tts?.shutdown()
            }
        }
    }

    /**
     * Applies [desired] to the SDK: the TTS language (if any), then the human voice (if any), then
     * logs what the SDK settled on. Runs inside a [GemCall].
     */
    private fun applyVoiceState(desired: DesiredCarVoiceState, deviceRegion: String) {
        GemCall.execute {
            // The language is applied first, so a human voice path, when present, is the last
            // voice set; languageApplied is null when there is no language code.
            val languageApplied = desired.languageCode?.let { applyTtsLanguage(it, deviceRegion) }
            desired.humanVoicePath?.let { SdkSettings.setVoiceByPath(it) }

            val voice = SdkSettings.voice
            GEMLog.info(
                "SoundUtils",
                "[AndroidAuto][voice] Applied $desired (region: '$deviceRegion', " +
                    "languageApplied: $languageApplied) — SDK readback: " +
                    "name='${voice?.name}' type=${voice?.type} " +
                    "lang=${voice?.language?.languageCode}-${voice?.language?.regionCode}"
            )
        }
    }

    /**
     * Sets the best computer voice for [language]/[region] and its TTS language; returns whether a
     * voice was found. Must run inside a GemCall.
     */
    private fun applyTtsLanguage(language: String, region: String): Boolean {
        // Normalised, e.g. " ENG " and "us" become "eng" and "US".
        val code = language.trim().lowercase()
        val regionParam = region.trim().uppercase()

        val voices = SdkSettings.getBestVoiceMatch(code, regionParam)
        // Only computer voices count; the first one in the returned order is taken.
        val bestComputerVoice = voices?.firstOrNull { it.type == EVoiceType.Computer }
        if (bestComputerVoice == null) {
            // No computer voice for this language and region: the TTS language is left unchanged.
            GEMLog.error(
                "SoundUtils",
                "[AndroidAuto][voice] No computer voice for '$code'/'$regionParam' " +
                    "(${voices?.size ?: 0} candidates); TTS language left unchanged"
            )
            return false
        }
        SdkSettings.voice = bestComputerVoice
        // Prefer the selected voice's own region over the device's.
        val appliedRegion = bestComputerVoice.language?.regionCode?.trim()?.ifEmpty { null }
            ?: regionParam.ifEmpty { null }
        val localeTag = if (appliedRegion != null) "$code-$appliedRegion" else code
        SoundPlayingService.setTTSLanguage(localeTag)
        return true
    }

}
