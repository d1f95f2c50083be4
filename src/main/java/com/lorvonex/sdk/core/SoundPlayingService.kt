package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sound.SoundUtils

/**
 * SoundPlayingService manages the setting of a specific SoundPlayer used for playing a particular MimeType
 *
 * @see EMimeType
 * @see SoundPlayingPreferences
 * @see SoundPlayer
 */
object SoundPlayingService : GemNativeObj(), SoundUtils.ITTSPlayerInitializationListener {

    /**
     * Guards initialize and uninitialize so that repeated calls do nothing. It is not volatile and
     * no lock is taken.
     */
    private var initialized = false

    /**
     * Is set to true when the default TTS sound player is ready for use.
     */
    @Volatile
    var ttsPlayerIsInitialized = false

    private external fun nPlayFile(
        filePath: String,
        mimeType: Int,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int

    private external fun nReleasePlayer(mimeType: Int): Int
    private external fun nSetPlayer(player: SoundPlayer, mimeType: Int): Int
    external fun cancel(listener: ISoundPlayingListener?): Int
    external fun getPlayingPreferences(): SoundPlayingPreferences
    external fun getSoundSessionRequestPreferences(): SoundSessionRequestPreferences
    external fun play(
        sound: ISound,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int

    external fun playAlert(
        filePath: String,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int

    external fun playText(
        text: String,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int

    external fun playingSoundsCount(): Int
    external fun updatePlayingPreferences(value: SoundPlayingPreferences): Int
    external fun updateSoundSessionRequestPreferences(value: SoundSessionRequestPreferences): Int
    external override fun nativeAlloc(): Long

    /**
     * Holds only players whose nSetPlayer call returned 0. uninitialize walks this map to release
     * each native binding and player.
     */
    private val players = HashMap<EMimeType, SoundPlayer>()

    fun initialize() {
        if (initialized) return
        // Registered before the default players are produced, so a TTS callback raised during
        // production still reaches this object.
        SoundUtils.addTTSPlayerInitializationListener(this)
        initDefaultTtsPlayer()
        initDefaultRawPlayer()
        // Set last. If a producer throws, the flag stays false and the next initialize call runs
        // again.
        initialized = true
    }

    fun uninitialize() {
        if (!initialized) return
        SoundUtils.removeTTSPlayerInitializationListener(this)
        // A failed native release is only logged. The loop goes on, so every player is still
        // released.
        for ((mimeType, player) in players) {
            val error = nReleasePlayer(mimeType.value)
            if (error != 0) GEMLog.error(
                this,
                "releasePlayer(${mimeType.name}) failed, error = $error"
            )
            player.release()
        }
        // Cleared after the loop, because removing entries while iterating a HashMap throws
        // ConcurrentModificationException.
        players.clear()
        ttsPlayerIsInitialized = false
        initialized = false
    }

    fun getTtsPlayer(): SoundPlayer? = getPlayer(EMimeType.Tts)

    fun getRawPlayer(): SoundPlayer? = getPlayer(EMimeType.Raw)

    /**
     * The listener is removed after the first outcome, success or failure. On failure
     * ttsPlayerIsInitialized stays false.
     */
    override fun onTTSPlayerInitialized() {
        ttsPlayerIsInitialized = true
        SoundUtils.removeTTSPlayerInitializationListener(this)
    }

    override fun onTTSPlayerInitializationFailed() {
        SoundUtils.removeTTSPlayerInitializationListener(this)
    }

    external override fun releaseNative(address: Long)

    /**
     * Play a sound file.
     * @param filePath Path to the sound file.
     * @param mimeType Mime type of the sound file. Also known as Media Type.
     * @param listener An object that can receive notifications of events that might occur while playing the sound.
     * @param preferences Specifies the volume, delay, max playing time and audio stream type of the sound to be played.
     * @return The status code returned by the native player.
     * @see EMimeType
     */
    fun playFile(
        filePath: String,
        mimeType: EMimeType,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int {
        return nPlayFile(filePath, mimeType.value, listener, preferences)
    }

    /**
     * Play a sound file.
     * @param filePath Path to the sound file.
     * @param mimeType Integer identifying the mime type of the sound file. Also known as Media Type.
     * @param listener An object that can receive notifications of events that might occur while playing the sound.
     * @param preferences Specifies the volume, delay, max playing time and audio stream type of the sound to be played.
     * @return The status code returned by the native player.
     * @see EMimeType
     */
    fun playFileAsInt(
        filePath: String,
        mimeType: Int,
        listener: ISoundPlayingListener,
        preferences: SoundPlayingPreferences?
    ): Int {
        return playFile(filePath, EnumHelp.fromInt(mimeType), listener, preferences)
    }

    /**
     * Set a specific player for a specified mime type.
     * @param player The player that will be used for playing the set of sounds specified by the given type.
     * @param mimeType Mime type of the sounds. Also known as Media Type.
     * @return 0 on success, an error code otherwise.
     * @see SoundPlayer
     * @see EMimeType
     */
    fun setPlayer(player: SoundPlayer, mimeType: EMimeType): Int {
        // The map is updated only when the native side accepts the player. After a failure,
        // getPlayer still returns the previous entry, or null.
        val error = nSetPlayer(player, mimeType.value)
        if (error == 0) {
            players[mimeType] = player
        }
        return error
    }

    /**
     * Set a specific player for a specified mime type.
     * @param player The SoundPlayer object that will be used for playing the set of sounds specified by the given type.
     * @param mimeType integer identifying the mime type of the sounds. Also known as media type.
     * @return 0 on success, an error code otherwise.
     * @see SoundPlayer
     * @see EMimeType
     */
    fun setPlayerAsInt(player: SoundPlayer, mimeType: Int): Int {
        return setPlayer(player, EnumHelp.fromInt(mimeType))
    }

    /**
     * Get the player set for a mime type.
     * @param mimeType Mime type of the sounds. Also known as Media Type.
     * @return The SoundPlayer object, or null if none is set.
     * @see SoundPlayer
     * @see EMimeType
     */
    fun getPlayer(mimeType: EMimeType): SoundPlayer? = players[mimeType]

    /**
     * Get the player set for a mime type.
     * @param mimeType integer identifying the mime type of the sounds. Also known as Media Type.
     * @return The SoundPlayer object, or null if none is set.
     * @see SoundPlayer
     * @see EMimeType
     */
    fun getPlayerAsInt(mimeType: Int): SoundPlayer? = getPlayer(EnumHelp.fromInt(mimeType))

    private fun initDefaultTtsPlayer() {
        // produce can return null. In that case no TTS player is registered and getTtsPlayer
        // returns null.
        SoundPlayer.produce(EMimeType.Tts)?.let { player ->
            setPlayer(player, EMimeType.Tts)
        }
    }

    private fun initDefaultRawPlayer() {
        SoundPlayer.produce(EMimeType.Raw)?.let { player ->
            setPlayer(player, EMimeType.Raw)
            // Uses the first Human voice for eng/USA to set the raw player's language. If there is
            // none, or its language is null, the player keeps its own.
            SdkSettings.getBestVoiceMatch("eng", "USA")?.let {
                for (voice in it) {
                    if (voice.type == EVoiceType.Human) {
                        voice.language?.let { language -> player.setLanguage(language) }
                        break
                    }
                }
            }
        }
    }

    /**
     * Sets the language to the voice that corresponds to language code and region code.
     *
     * @param ttsLanguage the language identifier for the TTS
     */
    fun setTTSLanguage(
        ttsLanguage: String
    ) {
        // The work runs inside GemCall.execute. Each return@execute leaves only the lambda.
        GemCall.execute {

            if (ttsLanguage.isEmpty()) return@execute

            // For example, "eng-USA" gives posX 3, language "eng" and region "USA". A string with
            // no '-' (posX -1) is ignored, and so is one starting with '-' (posX 0).
            val posX = ttsLanguage.indexOf('-')
            if (posX <= 0) return@execute

            val voiceLanguageCode = ttsLanguage.subSequence(0, posX).toString()
            val voiceRegionCode = ttsLanguage.subSequence(posX + 1, ttsLanguage.length).toString()

            // A null match list changes nothing. Only the first Computer voice is applied.
            for (result in SdkSettings.getBestVoiceMatch(voiceLanguageCode, voiceRegionCode) ?: return@execute) {
                if (result.type !== EVoiceType.Computer) continue
                SdkSettings.voice = result
                break
            }
        }
    }

    /**
     * Set the voice with the human type to be active.
     */
    fun setDefaultHumanVoice() {
        GemCall.execute {
            // Voices that are not Human, or that have no filename, are skipped. Only the first
            // usable one is set.
            for (result in SdkSettings.getBestVoiceMatch("eng", "USA") ?: return@execute) {
                if (result.type !== EVoiceType.Human) continue
                val voicePath = result.filename ?: continue
                SdkSettings.setVoiceByPath(voicePath)
                break
            }
        }
    }

    /**
     * Returns the list of all the TTS languages supported.
     *
     * @return A list of TTSLanguage items.
     */
    fun getTTSLanguages(): java.util.ArrayList<TTSLanguage> {

        // Filled inside the GemCall.execute block and returned after it. It stays empty when there
        // is no TTS player or no language list.
        val languageList = java.util.ArrayList<TTSLanguage>()

        GemCall.execute {
            val voiceList = getTtsPlayer()?.getLanguageList() ?: return@execute

            for (lang in voiceList) {
                val langCode = lang.languageCode ?: continue
                val regCode = lang.regionCode ?: continue

                val voices = SdkSettings.getBestVoiceMatch(langCode, regCode) ?: continue

                for (voice in voices) {
                    if (voice.type !== EVoiceType.Computer) continue

                    // A null language name ends the search for this language entirely, not just
                    // for this voice.
                    val langName = voice.language?.name ?: break

                    // A voice named "English - British" is added only when the language code is
                    // "eng". Codes use the "lang-region" form that setTTSLanguage parses.
                    if (langName != "English - British" || langCode == "eng") {
                        val tts = TTSLanguage(langName, "$langCode-$regCode")
                        languageList.add(tts)
                    }
                    // Only the first Computer voice per language is considered, whether or not it
                    // was added.
                    break
                }
            }
        }

        return languageList
    }
}
