package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Class that can be used to generate and play sounds from the current route or from text strings.
 *
 * Use produce to instantiate objects of this class.
 */
class SoundPlayer private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {

    /**
     * Override hook from GemNativeObj that frees the native player at address.
     */
    external override fun releaseNative(address: Long)

    /**
     * The constructor is private, so produce is the only Kotlin entry point.
     */
    companion object {
        /**
         * Function to get a new instance of a SoundPlayer.
         *
         * @param mimeType  the EMimeType associated with the produced SoundPlayer.
         * @return the new instance of a SoundPlayer.
         */
        fun produce(mimeType: EMimeType): SoundPlayer {
            // Enums cross the native boundary as their int value.
            return nProduce(mimeType.value)
        }

        // Declared non-null, unlike SettingsService.produce, so a failure has no null result to
        // check.
        private external fun nProduce(mimeType: Int): SoundPlayer
    }

    fun canPlayMimeType(type: EMimeType): Boolean {
        // Passes the enum's int value to native code.
        return nCanPlayMimeType(type.value)
    }

    /**
     * Helper : 'canPlayMimeType' function with enum values passed as int
     */
    fun canPlayMimeTypeAsInt(type: Int): Boolean {
        // If fromInt yields null for type, !! throws NullPointerException instead of returning
        // false.
        return canPlayMimeType(EnumHelp.fromInt<EMimeType>(type)!!)
    }

    /**
     * Return information which kind of TTS is provided by a given language. The language is defined by three characters id combination.
     *
     * @param langCode The main language three characters identification code.
     * @param regionCode The language region three characters identification code: XXX.
     * @param scriptCode The language script three characters identification code: YYY.
     *
     * @return The TTS support level.
     */
    fun getTtsSupportLevel(
        langCode: String,
        regionCode: String,
        scriptCode: String
    ): ETtsSupportLevel {
        // The native int is mapped back to ETtsSupportLevel, and a value with no matching entry
        // makes !! throw.
        return EnumHelp.fromInt<ETtsSupportLevel>(nGetTtsSupportLevel(langCode, regionCode, scriptCode))!!
    }

    /**
     * Helper : 'getTtsSupportLevel' function
     */
    fun getTtsSupportLevelAsInt(
        langCode: String,
        regionCode: String,
        scriptCode: String
    ): Int {
        // This goes from the native int to the enum and back to its value, so an unmapped native
        // value throws here too instead of being returned raw.
        return getTtsSupportLevel(langCode, regionCode, scriptCode).value
    }


    /**
     * This checks TTS output support and is separate from canPlayMimeType, which checks playback.
     */
    fun canPlayTtsMimeType(type: EMimeType): Boolean {
        return nCanPlayTtsMimeType(type.value)
    }

    /**
     * Helper : 'canPlayTtsMimeType' function with enum values passed as int
     */
    fun canPlayTtsMimeTypeAsInt(type: Int): Boolean {
        // If fromInt yields null for type, !! throws NullPointerException instead of returning
        // false.
        return canPlayTtsMimeType(EnumHelp.fromInt<EMimeType>(type)!!)
    }

    /**
     * Native checks take the enum's int value; the public wrappers above do the conversion.
     */
    private external fun nCanPlayMimeType(type: Int): Boolean

    private external fun nCanPlayTtsMimeType(type: Int): Boolean

    private external fun nGetTtsSupportLevel(langCode: String, regionCode: String, scriptCode: String): Int

    /**
     * Get the installed languages list const.
     *
     * @return The installed languages list const.
     */
    external fun getLanguageList(): ArrayList<Language>

    /**
     * Get the SoundPlayer's language.
     *
     * @return The language.
     */
    external fun getLanguage(): Language

    /**
     * Set the SoundPlayer's language.
     *
     * @param value The new language.
     *
     * @return The error code.
     */
    external fun setLanguage(value: Language): Int

    /**
     * Get the installed default language.
     *
     * @return The language.
     */
    external fun getDefaultLanguage(): Language

    /**
     * Return the sound items remained to be played.
     *
     * @return The sound items remained to be played.
     */
    external fun playingSoundsCount(): Int

    /**
     * Asynchronously cancel the sound generation.
     *
     * @param listener The listener of the asynchronous operation to be canceled.
     * @return The error code.
     */
    external fun cancel(listener: ISoundPlayingListener): Int
}
