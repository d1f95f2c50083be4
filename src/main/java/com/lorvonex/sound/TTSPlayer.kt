/*
 * Wraps the platform TextToSpeech engine as one shared player. initialize creates the engine, and
 * onInit marks it ready and starts a background task that works out the default locale and the
 * supported locales. speak rewrites marked-up text and queues it as a turn-instruction utterance.
 * Endings are reported through the external notifyFinished and notifyCancel. They are driven by
 * the engine's progress callbacks or, when those do not arrive, by two delayed watchdog runnables
 * posted through SoundUtils. Engine callbacks are reposted with SoundUtils.post and run inside
 * SoundUtils.runSynced, and they share the talker, the init status, the signal flags and the
 * language fields with the public methods. Whichever of onDone, stop, release or a watchdog sees a
 * set signal flag first clears it and sends the owed notification.
 */
package com.lorvonex.sound

import android.content.Context
import android.media.AudioAttributes
import android.os.AsyncTask
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.lorvonex.sound.session.SoundSession
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Acts as both the engine's init listener and its utterance progress listener, so this same object
 * is passed to every TextToSpeech it creates. It receives onInit, and the utterance callbacks once
 * setup has succeeded.
 */
internal object TTSPlayer : UtteranceProgressListener(), TextToSpeech.OnInitListener {
    /**
     * True only once a talker exists and onInit has reported success. It turns false again when
     * release or restart reset the status to initializing, or when the background task records an
     * unsuccessful lookup.
     */
    val m_bIsInitialized: Boolean
        get() = if (m_talker != null && m_nInitStatus == GEM_TTS_PLAYER_STATUS_SUCCESSFUL) true else false

    /**
     * Phoneme support is claimed only for the two engines whose package names are compared here.
     * These are the same two engines that formatPhonemes turns phoneme marks into markup for.
     */
    val isPhonemeSupported: Boolean
        get() {
            if (m_bIsInitialized && m_talker != null) {
                val strDefaultSynthesizer: String? = m_talker!!.defaultEngine
                if (strDefaultSynthesizer!!.compareTo("com.svox.pico") == 0 || strDefaultSynthesizer.compareTo("com.ivona.tts") == 0) {
                    return true
                }
            }
            return false
        }

    /**
     * Asks the engine directly. A thrown exception counts as still speaking, which sends stop()
     * down the path that stops the engine and waits for onDone, instead of notifying at once.
     */
    private val isSpeaking: Boolean
        get() {
            if (m_talker != null) {
                try {
                    return m_talker!!.isSpeaking()
                } catch (e: Exception) {
                    android.util.Log.d(m_tag, "[isSpeaking] e = " + e.message)
                    return true
                }
            }
            return false
        }

    /**
     * Scans every locale the runtime offers and keeps those whose three-letter language and
     * country codes equal the arguments, ignoring case; a null argument matches anything. For
     * example, ("deu", null) keeps every locale whose ISO3 language is deu. Returns null rather
     * than an empty list when both arguments are null or nothing matches.
     */
    private fun getMatchingLocales(
        strLanguageISOCode: kotlin.String?, strCountryISOCode: kotlin.String?
    ): List<Locale>? {
        if (strLanguageISOCode == null && strCountryISOCode == null) {
            return null
        }
        val arrSameLanguageLocales: MutableList<Locale> = ArrayList<Locale>()
        val arrLocales: Array<Locale> = Locale.getAvailableLocales()

        for (locale in arrLocales) {
            var bAdd = true
            if (strLanguageISOCode != null) {
                if (!strLanguageISOCode.equals(locale.getISO3Language(), ignoreCase = true)) {
                    bAdd = false
                }
            }
            if (strCountryISOCode != null) {
                if (!strCountryISOCode.equals(locale.getISO3Country(), ignoreCase = true)) {
                    bAdd = false
                }
            }
            if (bAdd) {
                arrSameLanguageLocales.add(locale)
            }
        }
        if (arrSameLanguageLocales.size > 0) {
            return arrSameLanguageLocales
        }
        return null
    }

    /**
     * The work is reposted and run synced with the rest of the player. Only a callback for an
     * existing talker that is still initializing changes state; one that arrives after release
     * cleared the talker is only logged.
     */
    override fun onInit(status: Int) {
        SoundUtils.post(object : Runnable {
            public override fun run() {
                SoundUtils.runSynced {
                    if (m_talker != null && m_nInitStatus == GEM_TTS_PLAYER_STATUS_INITIALIZING) {
                        if (status == TextToSpeech.SUCCESS) {
                            m_nInitStatus = GEM_TTS_PLAYER_STATUS_SUCCESSFUL
                            // After a restart the locale data is kept, so the background lookup
                            // runs only on a first initialization. The default language is cleared
                            // first so the task resolves it afresh.
                            if (!m_bRestartRequested) {
                                m_defaultLanguage = null
                                m_InitializerTask = AsyncTTSEngineInitializationFinished()
                                m_InitializerTask!!.execute()
                            }
                            // Progress callbacks are registered only after a successful init.
                            m_talker!!.setOnUtteranceProgressListener(this@TTSPlayer)
                        } else if (status == TextToSpeech.ERROR) {
                            SoundUtils.onTTSPlayerInitializationFailed()
                        }
                    }
                    android.util.Log.d(
                        m_tag,
                        "[onInit] status = " + status + ", initStatus = " + m_nInitStatus
                    )
                }
            }
        })
    }

    /**
     * Ends an utterance. Both signal flags are read and cleared in one synced step, so a stop
     * watchdog that runs later finds nothing to report.
     */
    override fun onDone(uttId: String) {
        SoundUtils.post(object : Runnable {
            public override fun run() {
                SoundUtils.runSynced {
                    if (m_talker != null) // Restore default speech rate.
                    {
                        // The rate goes back to the preference value after each utterance.
                        m_talker!!.setSpeechRate(PREFERENCE_SPEECH_RATE)
                    }
                    val bSignalCancel: Boolean = m_bSignalCancel
                    val bSignalStop: Boolean = m_bSignalStop
                    m_bSignalCancel = false
                    m_bSignalStop = false
                    // Every speak call uses the turn-instruction id, which init puts in the shared
                    // params. For that id the stop watchdog is dropped and at most one
                    // notification is sent: cancel wins over stop. When neither flag is set, for
                    // example because the watchdog already reported, nothing is sent.
                    if (uttId.compareTo(UTT_ID_TURN_INSTRUCTION) == 0) {
                        SoundUtils.removeTask(m_CancelStopStatusChecker)
                        if (bSignalCancel) {
                            android.util.Log.d(
                                m_tag, "[onDone($uttId)] notify cancel"
                            )
                            notifyCancel()
                        } else if (bSignalStop) {
                            android.util.Log.d(
                                m_tag, "[onDone($uttId)] notify finished"
                            )
                            notifyFinished()
                        }
                    } else {
                        android.util.Log.d(
                            m_tag,
                            ("[onDone($uttId)] utterance Id different from $UTT_ID_TURN_INSTRUCTION. Notify finished")
                        )
                        notifyFinished()
                    }
                }
            }
        })
    }

    /**
     * Errors report finished without clearing the signal flags or removing the watchdogs.
     */
    override fun onError(uttId: String) {
        SoundUtils.post(object : Runnable {
            public override fun run() {
                SoundUtils.runSynced {
                    android.util.Log.d(m_tag, "[onError($uttId)] an error occurred")
                    notifyFinished()
                }
            }
        })
    }

    /**
     * The engine began speaking, so the onStart watchdog posted by speak is removed before it can
     * restart the engine, and its flag is cleared.
     */
    override fun onStart(uttId: String) {
        SoundUtils.post(object : Runnable {
            public override fun run() {
                SoundUtils.runSynced {
                    SoundUtils.removeTask(m_onStartStatusChecker)
                    if (m_bSignalOnStart) {
                        android.util.Log.d(
                            m_tag, "[onStart($uttId)] start playing"
                        )
                    }
                    m_bSignalOnStart = false
                }
            }
        })
    }

    /**
     * Does nothing once the talker is ready. The TextToSpeech constructor returns before the
     * engine is bound, and readiness arrives later through onInit; until then speak only answers
     * with notifyFinished. The two watchdogs are built here once, reused by every speak and stop,
     * and set to null by release.
     */
    fun initialize(iContext: Context?) {
        if (!m_bIsInitialized) {
            try {
                m_Context = iContext
                m_bRestartRequested = false
                m_talker = TextToSpeech(m_Context, this@TTSPlayer)
                setTalkerProperties(false)
                // Posted by stop() while the engine is still speaking. If onDone has not cleared
                // the flags by the time it runs, it sends the owed notification itself: cancel if
                // requested, otherwise finished.
                m_CancelStopStatusChecker = object : Runnable {
                    public override fun run() {
                        SoundUtils.runSynced {
                            if (m_bSignalCancel) {
                                android.util.Log.d(
                                    m_tag,
                                    ("[stop] timer for onDone(...) expired, notify cancel")
                                )
                                m_bSignalCancel = false
                                notifyCancel()
                            } else if (m_bSignalStop) {
                                android.util.Log.d(
                                    m_tag,
                                    ("[stop] timer for onDone(...) expired, notify finished")
                                )
                                m_bSignalStop = false
                                notifyFinished()
                            }
                        }
                    }
                }
                // Posted by speak(). If onStart never arrived, the engine is treated as
                // unresponsive: it is recreated through restart(), and the waiting caller still
                // gets notifyFinished.
                m_onStartStatusChecker = object : Runnable {
                    public override fun run() {
                        SoundUtils.runSynced {
                            if (m_bSignalOnStart) {
                                android.util.Log.d(
                                    m_tag,
                                    ("[speak] timer for onStart(...) expired, restart TTS talker")
                                )
                                m_bSignalOnStart = false
                                restart()
                                notifyFinished()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.d(m_tag, "[initialize] e = " + e.message)
            }
        }
    }

    /**
     * Replaces the talker with a fresh one while keeping the context, the locale data and the
     * chosen language. The restart flag makes the coming onInit skip the background locale lookup,
     * and setTalkerProperties(true) reapplies m_language to the new engine. If creating the engine
     * throws, everything is released.
     */
    fun restart() {
        // Removed first so that a pending watchdog from an earlier speak does not fire against the
        // new engine.
        SoundUtils.removeTask(m_onStartStatusChecker)
        try {
            // Stop the tts free
            if (m_talker != null) {
                m_talker!!.stop()
                m_talker!!.shutdown()
            }
            m_nInitStatus = GEM_TTS_PLAYER_STATUS_INITIALIZING
            m_bRestartRequested = true
            // Create the tts free
            m_talker = TextToSpeech(m_Context, this@TTSPlayer)
            setTalkerProperties(true)
        } catch (e: Exception) {
            android.util.Log.d(m_tag, "[restart] e = " + e.message)
            release()
        }
    }

    /**
     * Does nothing without a talker. stop() runs first; then the cancel/stop watchdog it may have
     * posted is removed and any owed notification is sent directly. This way a caller waiting on
     * the last utterance hears back before the state is wiped.
     */
    fun release() {
        if (m_talker != null) {
            try {
                stop()
                SoundUtils.removeTask(m_CancelStopStatusChecker)
                if (m_bSignalCancel) {
                    notifyCancel()
                } else if (m_bSignalStop) {
                    notifyFinished()
                }
                // The context is dropped here; the next initialize supplies a new one.
                m_Context = null
                if (m_talker != null) {
                    m_talker!!.shutdown()
                }
                m_talker = null
                m_defaultLanguage = null
                m_language = null
                m_supportedLanguages = null
                m_bRestartRequested = false
                m_bSignalCancel = false
                m_bSignalStop = false
                m_CancelStopStatusChecker = null
                m_onStartStatusChecker = null
                // Cancelling the lookup task and clearing the reference both keep its
                // onPostExecute from reporting, because that method checks isCancelled and
                // compares itself with m_InitializerTask.
                if (m_InitializerTask != null) {
                    m_InitializerTask!!.cancel(true)
                }
                m_InitializerTask = null
                // Back to initializing, so m_bIsInitialized is false and initialize() will build a
                // new talker.
                m_nInitStatus = GEM_TTS_PLAYER_STATUS_INITIALIZING
                android.util.Log.d(m_tag, "[release] release TTS talker")
            } catch (e: Exception) {
                android.util.Log.d(
                    m_tag, "[release]: cannot release TTS talker, exception: " + e.message
                )
            }
        }
    }

    /**
     * Ends the current speech. While the engine is speaking, notification is left to onDone, with
     * the cancel/stop watchdog as backup after CANCEL_STOP_STATUS_CHECK_TIME. When it is not
     * speaking, any owed notification is sent now: cancel if cancel() set its flag, otherwise
     * finished if a speak left the stop flag set.
     */
    fun stop() {
        // The onStart watchdog is dropped because a stopped utterance may never start, and the
        // watchdog would then restart the engine.
        SoundUtils.removeTask(m_onStartStatusChecker)
        m_bSignalOnStart = false
        if (isSpeaking) {
            try {
                if (m_talker != null) {
                    m_talker!!.stop()
                }
                android.util.Log.d(m_tag, "[stop] TTS talker stopped")
                m_bSignalStop = true
                SoundUtils.postDelayed(
                    m_CancelStopStatusChecker, CANCEL_STOP_STATUS_CHECK_TIME
                )
            } catch (e: Exception) {
                android.util.Log.d(m_tag, "[stop] e = " + e.message)
            }
        } else if (m_bSignalCancel) {
            android.util.Log.d(m_tag, "[stop] notify cancel")
            m_bSignalCancel = false
            notifyCancel()
        } else if (m_bSignalStop) {
            android.util.Log.d(m_tag, "[stop] notify finished")
            m_bSignalStop = false
            notifyFinished()
        }
    }

    /**
     * Same as stop(), but it marks the ending as a cancel, so whichever path reports it calls
     * notifyCancel instead of notifyFinished.
     */
    fun cancel() {
        m_bSignalCancel = true
        stop()
    }

    /**
     * Speaks one instruction. Text is rewritten in a fixed order: phoneme marks, then road codes,
     * then the hyphen cut, then, for two engines, the digit-hyphen replacement. When the player is
     * not initialized or the text is null, the caller is told finished at once.
     */
    fun speak(streamType: Int, textToSpeak: kotlin.String?, volume: Int) {
        if (m_bIsInitialized && textToSpeak != null) {
            var ttsToSpeak: String? = textToSpeak
            // formatPhonemes may return null, for instance when the first engine it handles has no
            // m_language set; a null result skips every later rewrite.
            if (textToSpeak.contains("\\PHONE=")) {
                ttsToSpeak = formatPhonemes(textToSpeak)
            }
            if (ttsToSpeak != null) {
                if (ttsToSpeak.contains("\\ROADCODE=")) {
                    ttsToSpeak = formatRoadCodes(ttsToSpeak)
                }
            }
            if (ttsToSpeak != null) {
                // Replaces each run of whitespace, one character and a hyphen with a single space:
                // "Exit 3 a-b" becomes "Exit 3 b".
                ttsToSpeak = TTS_HYPHENED_CUT_PATTERN.toRegex().replace(ttsToSpeak, " ")
            }
            var strVolume: String? = null
            // Volume on a 0..10 scale maps to 0.0..1.0 in one-decimal steps and is clamped: -2
            // gives "0.0", 7 gives "0.7", 12 gives "1.0".
            if (volume <= 0) {
                strVolume = "0.0"
            } else if (volume >= 10) {
                strVolume = "1.0"
            } else {
                // The engine parses the volume as a float, so always use a dot as decimal separator
                strVolume = String.format(Locale.US, "%.1f", volume / 10f)
            }
            // The shared params map is overwritten on each call, while the utterance id put in
            // init stays, so every utterance carries the id that onDone checks.
            PARAMS_TURN_INSTRUCTION.put("volume", strVolume)
            PARAMS_TURN_INSTRUCTION.put("streamType", streamType.toString())

            val strDefaultSynthesizer: String? = if (m_talker != null) m_talker!!.defaultEngine else null
            if (strDefaultSynthesizer != null) {
                // For these two engines a hyphen next to a digit becomes a space: "A-4" reads as
                // "A 4" and "12-14" reads as "12 14".
                if (strDefaultSynthesizer.compareTo("com.google.android.tts") == 0 || strDefaultSynthesizer.compareTo(
                        "com.samsung.SMT"
                    ) == 0
                ) {
                    if (ttsToSpeak != null) {
                        ttsToSpeak = TTS_HYPHEN_REPLACE_PATTERN.toRegex().replace(ttsToSpeak, " ")
                    }
                }
            }

            // A failure while building the log line is swallowed so it cannot stop the utterance.
            try {
                android.util.Log.d(
                    m_tag,
                    "[speak] \"" + textToSpeak + "\" -> \"" + ttsToSpeak + "\" | engine=" + strDefaultSynthesizer + " stream=" + streamType + " vol=" + volume
                )
            } catch (e: Exception) {
            }

            try {
                if (m_talker != null) {
                    val prevUsage: Int = m_usage
                    // The usage flips between navigation guidance and voice communication to
                    // follow whether SoundSession reports a communication route. Attributes are
                    // sent to the engine again only when the value actually changed.
                    if (SoundSession.isCommunicationRouteActive() && m_usage == AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE) {
                        m_usage = AudioAttributes.USAGE_VOICE_COMMUNICATION
                    } else if (!SoundSession.isCommunicationRouteActive() && m_usage == AudioAttributes.USAGE_VOICE_COMMUNICATION) {
                        m_usage = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
                    }
                    if (prevUsage != m_usage) {
                        m_talker!!.setAudioAttributes(
                            AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .setUsage(m_usage).build()
                        )
                    }
                    // QUEUE_FLUSH drops anything the engine still had queued, so only the newest
                    // instruction is spoken.
                    m_talker!!.speak(ttsToSpeak, TextToSpeech.QUEUE_FLUSH, PARAMS_TURN_INSTRUCTION)
                }
                // Both flags are set after queueing. The stop flag means a finish notification is
                // owed when the utterance ends. The onStart flag arms the watchdog, which restarts
                // the engine if speech has not begun within ON_START_STATUS_STATUS_CHECK_TIME.
                m_bSignalStop = true
                m_bSignalOnStart = true
                SoundUtils.postDelayed(m_onStartStatusChecker, ON_START_STATUS_STATUS_CHECK_TIME)
            } catch (e: Exception) {
                android.util.Log.d(m_tag, "[speak] e = " + e.message)
            }
        } else {
            notifyFinished()
        }
    }

    /**
     * Applies a language only when both codes have two letters, as in ("de", "DE"). With no usable
     * language but a two-letter country, it falls back to the engine default only in three cases:
     * HK with a yue/HKG default, and TW or CN with a zho/TWN or zho/CHN default. Any other input,
     * or an uninitialized player, changes nothing.
     */
    fun setLanguage(
        languageISO2Code: kotlin.String?,
        countryISO2Code: kotlin.String?
    ) {
        android.util.Log.d(
            m_tag,
            ("[setLanguage] languageISO2Code = " + languageISO2Code + ", countryISO2Code = " + countryISO2Code)
        )
        if (m_bIsInitialized) {
            if (languageISO2Code != null && languageISO2Code.length == 2 && countryISO2Code != null && countryISO2Code.length == 2) {
                try {
                    m_language = Locale(languageISO2Code, countryISO2Code)
                    if (m_talker != null) {
                        m_talker!!.setLanguage(m_language)
                    }
                    android.util.Log.d(
                        m_tag, "[setLanguage] language = " + m_language!!.getLanguage() + ", country = " + m_language!!.getCountry()
                    )
                } catch (e: Exception) {
                    android.util.Log.d(m_tag, "[setLanguage] e = " + e.message)
                }
            } else if (languageISO2Code == null || languageISO2Code.length != 2) {
                // The country argument has two letters, while the default locale's codes are
                // compared as three-letter values; for example, (null, "TW") selects the default
                // only if it is zho with country TWN.
                if (countryISO2Code != null && countryISO2Code.length == 2) {
                    if (m_defaultLanguage != null) {
                        val defaultCountry: kotlin.String? = m_defaultLanguage!!.getCountry()
                        val defaultLanguage: kotlin.String? = m_defaultLanguage!!.getLanguage()
                        if (defaultCountry != null && defaultLanguage != null) {
                            if (countryISO2Code.equals("HK", ignoreCase = true) && defaultCountry.equals(
                                    "HKG", ignoreCase = true
                                ) && defaultLanguage.equals("yue", ignoreCase = true)
                            ) {
                                m_language = m_defaultLanguage
                                m_talker?.setLanguage(m_language)
                                android.util.Log.d(
                                    m_tag,
                                    "[setLanguage] yue - HKG, current locale = m_DefaultLocale"
                                )
                            } else if (countryISO2Code.equals("TW", ignoreCase = true) && defaultCountry.equals(
                                    "TWN", ignoreCase = true
                                ) && defaultLanguage.equals("zho", ignoreCase = true)
                            ) {
                                m_language = m_defaultLanguage
                                m_talker?.setLanguage(m_language)
                                android.util.Log.d(
                                    m_tag,
                                    "[setLanguage] zho - TWN, current locale = m_DefaultLocale"
                                )
                            } else if (countryISO2Code.equals("CN", ignoreCase = true) && defaultCountry.equals(
                                    "CHN", ignoreCase = true
                                ) && defaultLanguage.equals("zho", ignoreCase = true)
                            ) {
                                m_language = m_defaultLanguage
                                m_talker?.setLanguage(m_language)
                                android.util.Log.d(
                                    m_tag,
                                    "[setLanguage] zho - CHN, current locale = m_DefaultLocale"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the representation of a phoneme string depending on the TTS engine
     *
     * @param phoneme A string of phonemes
     * @return The phoneme in a string representation that will be presented to the engine. Returns null if it cannot be formatted.
     */
    private fun formatPhonemes(phoneme: kotlin.String?): kotlin.String? {
        // Returns null when the player is not initialized, the input is null, or the first engine
        // branch has no m_language. For the second engine, each mark becomes its own speak
        // element, with the bracketed text as xml:lang and the parenthesised text as X-SAMPA.
        if (m_bIsInitialized && phoneme != null) {
            val strDefaultSynthesizer: String? = if (m_talker != null) m_talker!!.defaultEngine else null
            // For the first engine, each \PHONE=[x](y) mark becomes a phoneme element carrying y
            // as its X-SAMPA text, and x is dropped. The whole text is then wrapped in one speak
            // element tagged with the current locale.
            if (strDefaultSynthesizer != null && strDefaultSynthesizer.compareTo("com.svox.pico") == 0) {
                // SVOX Pico
                val phonemeFilteredString: String =
                    TTS_PHONE_PATTERN.toRegex().replace(phoneme, "<phoneme alphabet=\"xsampa\" ph=\"$2\"/>")
                if (m_language != null) {
                    var language: String = m_language!!.getLanguage()
                    var country: String = m_language!!.getCountry()
                    // Three-letter codes are swapped for the codes of a matching supported locale;
                    // for example, deu/DEU becomes de-DE when such a locale is in the supported
                    // list. Otherwise the three-letter codes are used as they are.
                    if (language.length == 3 && country.length == 3) {
                        val bestLocale: Locale? = getBestMatchingLocale(language, country)
                        if (bestLocale != null) {
                            language = bestLocale.getLanguage()
                            country = bestLocale.getCountry()
                        }
                    }
                    return String.format(
                        "<speak xml:lang=\"%s\"> %s </speak>",
                        language + "-" + country,
                        phonemeFilteredString
                    )
                }
            } else if (strDefaultSynthesizer != null && strDefaultSynthesizer.compareTo("com.ivona.tts") == 0) {
                // Ivona
                return TTS_PHONE_PATTERN.toRegex().replace(
                    phoneme,
                    "<speak xml:lang=\"$1\"><phoneme alphabet=\"x-sampa\" ph=\"$2\"/></speak>"
                )
            } else {
                // Any other engine, or a missing engine name, gets the text back with its marks
                // untouched.
                return phoneme
            }
        }
        return null
    }

    /**
     * Create the representation of a road code string depending on the TTS engine.
     * A road code made of a number followed by a letter is split as "3 B".
     *
     * @param text The text containing road codes, e.g. \\ROADCODE=(A 4.)
     * @return The text with the road codes formatted for the engine.
     */
    private fun formatRoadCodes(text: kotlin.String?): kotlin.String {
        // Copies the text, replacing each \ROADCODE=(...) mark with its spoken form and leaving
        // other text as it is. Returns an empty string when the player is not initialized or the
        // input is null. If a mark has no closing bracket, the loop stops and everything after the
        // mark is left out.
        val buffer: StringBuilder = StringBuilder()
        if (m_bIsInitialized && text != null) {
            val strDefaultSynthesizer: String? = if (m_talker != null) m_talker!!.defaultEngine else null
            var cur_pos: Int = 0
            val length: Int = text.length
            while (cur_pos < length) {
                val roadcode_ptr: Int = text.indexOf("\\ROADCODE=(", cur_pos)
                if (roadcode_ptr < 0) {
                    buffer.append(text.substring(cur_pos, length))
                    break
                }
                buffer.append(text.substring(cur_pos, roadcode_ptr))
                // 11 is the length of the \ROADCODE=( marker, so cur_pos lands on the first
                // character inside the brackets.
                cur_pos = roadcode_ptr + 11 // advance to the beginning of roadcode
                val closeBracket: Int = text.indexOf(")", cur_pos)
                if (closeBracket < 0) {
                    break
                }
                var rc: kotlin.String = text.substring(cur_pos, closeBracket)
                cur_pos = closeBracket + 1 // advance past the closing bracket
                // Put a space before the first comma, except for the Samsung engine.
                if (strDefaultSynthesizer == null || strDefaultSynthesizer.compareTo("com.samsung.SMT") != 0) {
                    // Only the first comma gets a space: "A4, B2" becomes "A4 , B2".
                    val index: Int = rc.indexOf(",")
                    if (index != -1) // Make sure we found ","
                    {
                        val sb: StringBuffer = StringBuffer(rc)
                        rc = sb.insert(index, " ").toString()
                    }
                }

                try {
                    // Make sure that we have the correct format
                    if (rc.endsWith(". ")) {
                        // A code ending in a digit, one letter, a dot or comma and exactly one
                        // trailing space is split, and the punctuation is kept: "3B. " becomes "3
                        // B .", and "3B, " becomes "3 B ,". Text that does not end this way is
                        // unchanged.
                        rc = TTS_ROAD_CODE_PATTERN.toRegex().replace(rc, "$1 $2 .")
                    } else {
                        rc = TTS_ROAD_CODE_PATTERN.toRegex().replace(rc, "$1 $2 ,")
                    }

                    // We perform a sanity check to see if we have numbers in the string
                    var containsDigits: Boolean = false
                    if (rc.length > 0) {
                        for (c: Char in rc.toCharArray()) {
                            if (Character.isDigit(c)) {
                                containsDigits = true
                                break
                            }
                        }
                    }
                    else
                    {
                        containsDigits = false
                    }
                    // Only the language of m_language is compared; for English, "A 4 ," becomes
                    // "A4 ,".
                    if (m_language?.getLanguage() == Locale("en").getLanguage()) {
                        // Join a leading "A" with the road number for English.
                        rc = TTS_ROAD_CODE_A_PATTERN.toRegex().replace(rc, "A$1")
                    }
                    // Codes without any digit are copied as they are.
                    if (!containsDigits) {
                        buffer.append(rc)
                        continue
                    }
                    // Upper-casing uses Locale.ROOT, so the result does not depend on the device
                    // locale.
                    val nationality: kotlin.String = rc.uppercase(Locale.ROOT)
                    rc = nationality
                    val pattern: Pattern = Pattern.compile(TTS_ROAD_CODE_LOWERCASE_PATTERN)
                    val newBuffer: StringBuffer = StringBuffer()
                    var bResult: Boolean = false
                    val m: Matcher = pattern.matcher(nationality)
                    while (m.find()) {
                        if (m.groupCount() > 3) {
                            //Replace the lowercase the group from road code.
                            var replacement: kotlin.String? = m.group(1)
                            if (replacement == null) {
                                replacement = "" + (m.group(2)?.lowercase(Locale.ROOT))
                            }
                            m.appendReplacement(newBuffer, replacement)
                        }
                        bResult = true
                    }
                    if (bResult) {
                        m.appendTail(newBuffer)
                        buffer.append(newBuffer)
                        continue
                    }
                    buffer.append(nationality)
                    continue
                } catch (e: Exception) {
                    // If formatting fails, read the road code as it is
                    buffer.append(rc)
                    continue
                }
            }
        }
        return buffer.toString()
    }

    /**
     * Looks the ISO3 pair up in the list built by the background task, ignoring case, and returns
     * a new Locale made from the arguments rather than the matched entry. Returns null when the
     * player is uninitialized, when the list is missing or empty, or when nothing matches.
     */
    fun isLanguageSupported(languageISO3Code: kotlin.String, countryISO3Code: kotlin.String): Locale? {
        if (m_bIsInitialized) {
            val language: Locale = Locale(languageISO3Code, countryISO3Code)
            if (m_supportedLanguages != null && m_supportedLanguages!!.size > 0) {
                // Try getting language from supported languages
                val supportedLanguages: Array<Locale> = m_supportedLanguages!!

                for (supportedLanguage: Locale? in supportedLanguages) {
                    if (languageISO3Code.equals(
                            supportedLanguage?.getISO3Language(),
                            ignoreCase = true
                        ) && countryISO3Code.equals(
                            supportedLanguage?.getISO3Country(), ignoreCase = true
                        )
                    ) {
                        android.util.Log.d(
                            m_tag, "[isLanguageSupported] Language is supported = " + language
                        )
                        return language
                    }
                }
                android.util.Log.d(
                    m_tag, "[isLanguageSupported] Language is not supported = " + language
                )
            }
        }
        return null
    }

    /**
     * Returns the first runtime locale with these ISO3 codes that also appears, by Locale
     * equality, in the supported list. Returns null when that list is unset or shares none.
     * Candidates are tried in the order of Locale.getAvailableLocales().
     */
    private fun getBestMatchingLocale(languageISO3Code: kotlin.String, countryISO3Code: kotlin.String): Locale? {
        var bestLocale: Locale? = null
        var sameLanguageLocales: List<Locale>? = this.getMatchingLocales(
            languageISO3Code, countryISO3Code
        )
        if (sameLanguageLocales != null && sameLanguageLocales.size > 0) {
            var bLanguageAlreadySupported: Boolean = false
            val supportedLanguages: Array<Locale>? = m_supportedLanguages

            if (supportedLanguages != null) {
                for (sameLanguageLocale: Locale in sameLanguageLocales) {
                    if (bLanguageAlreadySupported) {
                        break
                    }
                    for (supportedLanguage: Locale in supportedLanguages) {
                        // Locale equality also compares variant and script, so a candidate matches
                        // only an identical entry.
                        if (sameLanguageLocale == supportedLanguage) {
                            bestLocale = sameLanguageLocale
                            bLanguageAlreadySupported = true
                            break
                        }
                    }
                }
            }
        }
        return bestLocale
    }

    private fun jniCallbackOnPlayerSpeak(text: kotlin.String?, streamType: Int, volume: Int) {
        speak(streamType, text, volume)
    }

    private fun jniCallbackOnPlayerCancel() {
        cancel()
    }

    private fun jniCallbackIsPhonemeSupported(): Boolean {
        return isPhonemeSupported
    }

    /**
     * Checks the language only: the three-letter code of m_language must equal the argument
     * exactly, case included. The country argument is not used.
     */
    private fun jniCallbackIsLanguageSupportedByVoice(
        languageISOCode: kotlin.String?, countryISOCode: kotlin.String?
    ): Boolean {
        val bIsLanguageSupported: Boolean = (m_language?.getISO3Language()).equals(languageISOCode, ignoreCase = false)
        if (bIsLanguageSupported) {
            android.util.Log.d(
                m_tag,
                ("Native.jniCallbackIsLanguageSupportedByVoice(): Language supported. (languageCode = " + languageISOCode + ")")
            )
        }
        return bIsLanguageSupported
    }

    private fun jniCallbackGetDefaultLanguage(): Locale? {
        return m_defaultLanguage
    }

    /**
     * Null until the background task has built the list.
     */
    private fun jniCallbackGetSupportedLanguages(): Array<Locale>? {
        return m_supportedLanguages
    }

    private fun jniCallbackSetLanguage(languageISO2Code: kotlin.String?, countryISO2Code: kotlin.String?) {
        setLanguage(languageISO2Code, countryISO2Code)
    }

    private fun jniCallbackGetLanguage(): Locale? {
        return m_language
    }

    /**
     * Implemented natively; onPostExecute calls it once the default locale is resolved.
     */
    external fun voiceUpdated()

    /**
     * Applies pitch, rate and audio attributes with the current m_usage to a freshly created
     * talker. Only a restart also reapplies m_language to the new engine.
     */
    private fun setTalkerProperties(bRestart: Boolean = false) {
        if (m_talker != null) {
            m_talker!!.setPitch(PREFERENCE_PITCH)
            m_talker!!.setSpeechRate(PREFERENCE_SPEECH_RATE)
            m_talker!!.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(m_usage).build()
            )
            if (bRestart) {
                m_talker!!.setLanguage(m_language)
                android.util.Log.d(
                    m_tag, "[restart] restarted TTS talker with language = " + m_language?.language + ", country = " + m_language?.country
                )
            } else {
                android.util.Log.d(m_tag, "[initialize] Created TTS")
            }
        }
    }

    private const val m_tag: String = "[GEMSDK][TTSPlayer]"
    private const val UTT_ID_TURN_INSTRUCTION: String = "TURN_INSTRUCTION"

    /**
     * Delay before the onStart watchdog restarts an engine that has not begun speaking.
     */
    private const val ON_START_STATUS_STATUS_CHECK_TIME: Int = 5000
    /**
     * Delay before the stop watchdog reports for an engine that sent no onDone after stop().
     */
    private const val CANCEL_STOP_STATUS_CHECK_TIME: Int = 1500
    /**
     * Matches \PHONE=[x](y), with group 1 as x and group 2 as y. Both groups are non-greedy, so
     * several marks in one text stay separate.
     */
    private const val TTS_PHONE_PATTERN: String = "\\\\PHONE=\\[((?:.*?))\\]\\((.*?)\\)"
    private const val TTS_ROAD_CODE_LOWERCASE_PATTERN: String =
        "(\\d\\s*[,.]*)\\s*([a-zA-Z]{1}\\s*[,.a-zA-Z]*\\s*)"
    private const val TTS_ROAD_CODE_A_PATTERN: String = "^A\\s+(\\d+)"
    private const val TTS_ROAD_CODE_PATTERN: String = "(\\d)\\s*([a-zA-Z]{1})\\s*[,.]\\s{1}\\z"
    /**
     * A hyphen with a digit directly before or after it.
     */
    private const val TTS_HYPHEN_REPLACE_PATTERN: String = "(?<=\\d)-|-(?=\\d)"
    private const val TTS_HYPHENED_CUT_PATTERN: String = "(\\s.-)"

    /**
     * Init states. m_bIsInitialized requires SUCCESSFUL; release and restart return to
     * INITIALIZING; the background task sets UNSUCCESSFUL when it cannot read any engine locale.
     */
    private const val GEM_TTS_PLAYER_STATUS_SUCCESSFUL: Int = 0
    private const val GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL: Int = 2
    private const val GEM_TTS_PLAYER_STATUS_INITIALIZING: Int = 1

    private var m_Context: Context? = null
    /**
     * Volatile so the background lookup task sees the talker written on other threads.
     */
    @Volatile
    private var m_talker: TextToSpeech? = null
    /**
     * Engine default locale resolved by the background task. Unlike the two fields below, it can
     * be written from outside.
     */
    var m_defaultLanguage: Locale? = null
    /**
     * Locale last applied through setLanguage, or the default in the three fallback cases; restart
     * reapplies it.
     */
    var m_language: Locale? = null
        private set
    /**
     * Null until the background task builds it; release clears it, and it is not rebuilt before
     * then.
     */
    var m_supportedLanguages: Array<Locale>? = null
        private set

    // Parameters
    private val PARAMS_TURN_INSTRUCTION: HashMap<String?, String?> =
        HashMap<String?, String?>()

    /**
     * Starts as navigation guidance. speak switches it with the communication route, and
     * setTalkerProperties passes it to each new talker.
     */
    private var m_usage: Int = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE

    private var m_nInitStatus: Int = GEM_TTS_PLAYER_STATUS_INITIALIZING








    /**
     * Lookup task for the current talker; onPostExecute reports only while it is still this
     * instance.
     */
    private var m_InitializerTask: AsyncTTSEngineInitializationFinished? = null
    /**
     * Set by restart so that the next onInit skips the locale lookup.
     */
    private var m_bRestartRequested: Boolean = false

    /**
     * Set by cancel() so that the pending ending is reported as a cancel; whichever path reports
     * it clears it.
     */
    private var m_bSignalCancel: Boolean = false
    private var m_CancelStopStatusChecker: Runnable? = null

    /**
     * Set by speak, and by stop while the engine is speaking: a finish notification is owed.
     */
    private var m_bSignalStop: Boolean = false
    /**
     * Set by speak until onStart arrives; the onStart watchdog restarts the engine only while it
     * is still set.
     */
    private var m_bSignalOnStart: Boolean = false
    private var m_onStartStatusChecker: Runnable? = null

    private val PREFERENCE_PITCH: Float = 1.0f
    private val PREFERENCE_SPEECH_RATE: Float = 1.0f

    /**
     * The utterance id is put once, when the object is created, so every speak call reuses it and
     * onDone can tell these utterances apart from any other id.
     */
    init {
        PARAMS_TURN_INSTRUCTION.put(
            TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTT_ID_TURN_INSTRUCTION
        )
    }

    external fun notifyFinished()
    external fun notifyCancel()
    /**
     * Runs after a first successful init, off the main thread, to pick the engine's default locale
     * and build the list of supported locales. It then posts voiceUpdated and
     * SoundUtils.onTTSPlayerInitialized. Unless it is cancelled, it leaves m_defaultLanguage set,
     * falling back to en_US when nothing fits.
     */
    class AsyncTTSEngineInitializationFinished : AsyncTask<Void?, Void?, Void?>() {
        // Compares only the two- and three-letter language and country codes, ignoring variant and
        // script, so Locale.US matches any en_US locale.
        fun Locale.sameLocale(locale: Locale): Boolean {
            return language == locale.language && country == locale.country && getISO3Country() == locale.getISO3Country() && getISO3Language() == locale.getISO3Language()
        }

        // Tries the default voice's locale first, then the engine's default language. If either
        // call throws, it tries the current voice and then the current language. If those also
        // throw, the status becomes unsuccessful and the player reports itself uninitialized.
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                m_defaultLanguage = m_talker?.getDefaultVoice()?.getLocale()
                if (m_defaultLanguage == null) {
                    m_defaultLanguage = m_talker?.getDefaultLanguage()
                }
            } catch (e: Exception) {
                android.util.Log.d(
                    m_tag,
                    "[TTSEngineInitialization] Failed to get default voice. e = " + e.message
                )
                try {
                    m_defaultLanguage = m_talker?.getVoice()?.getLocale()
                    if (m_defaultLanguage == null) {
                        m_defaultLanguage = m_talker?.getLanguage()
                    }
                } catch (e1: Exception) {
                    android.util.Log.d(
                        m_tag,
                        "[TTSEngineInitialization] Failed to get default voice. e1 = " + e1.message
                    )
                    m_defaultLanguage = null
                    m_nInitStatus = GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL
                }
            }

            // A default with no country gets a fixed one for nine languages; for example, "pt"
            // becomes pt_PT. Other languages keep an empty country here and may gain one from the
            // supported list below.
            if (m_defaultLanguage != null && m_defaultLanguage?.country == null || m_defaultLanguage?.country?.isEmpty() == true) {
                when (m_defaultLanguage?.language) {
                    "en" -> m_defaultLanguage = Locale("en", "US")

                    "pt" -> m_defaultLanguage = Locale("pt", "PT")

                    "ru" -> m_defaultLanguage = Locale("ru", "RU")

                    "uk" -> m_defaultLanguage = Locale("uk", "UA")

                    "ka" -> m_defaultLanguage = Locale("ka", "GE")

                    "sq" -> m_defaultLanguage = Locale("sq", "AL")

                    "mk" -> m_defaultLanguage = Locale("mk", "MK")

                    "ky" -> m_defaultLanguage = Locale("ky", "KG")

                    "pl" -> m_defaultLanguage = Locale("pl", "PL")
                }
            }
            if (m_defaultLanguage != null) {
                android.util.Log.d(
                    m_tag,
                    "[TTSEngineInitialization] Default language = " + m_defaultLanguage?.language + ", country = " + m_defaultLanguage?.country
                )

                // An empty language skips the whole lookup and falls through to en_US.
                if (m_defaultLanguage?.language!!.isNotEmpty()) {
                    // The supported list is built only once between releases; later lookups reuse
                    // it.
                    if (m_supportedLanguages == null) {
                        val supportedLanguages: MutableList<Locale> = ArrayList<Locale>()

                        val strDefaultSynthesizer: String = m_talker?.defaultEngine ?: ""
                        if (strDefaultSynthesizer.isNotEmpty()) {
                            val arrAvailableLocales: Array<Locale> = Locale.getAvailableLocales()
                            // First pass: fully available locales; second pass: common locales with the language available
                            for (nNumberOfCountries in 1 downTo 0) {
                                for (loc: Locale in arrAvailableLocales) {
                                    // Checked for each locale, so a release that cancels the task
                                    // ends the scan early.
                                    if (isCancelled()) {
                                        break
                                    }
                                    try {

                                        // Locales without a country are never added in either
                                        // pass.
                                        if (loc.country.isNotEmpty()) {
                                            var nAvailabilityStatus: Int = 0
                                            if (m_talker != null) {
                                                nAvailabilityStatus = m_talker!!.isLanguageAvailable(loc)
                                            }

                                            if (nNumberOfCountries == 0 && !(loc.sameLocale(
                                                    Locale.CHINA
                                                ) || loc.sameLocale(Locale.TAIWAN) || loc.sameLocale(
                                                    Locale.FRANCE
                                                ) || loc.sameLocale(Locale.GERMANY) || loc.sameLocale(
                                                    Locale.ITALY
                                                ) || loc.sameLocale(Locale.JAPAN) || loc.sameLocale(
                                                    Locale.KOREA
                                                ) || loc.sameLocale(Locale.UK) || loc.sameLocale(Locale.US) || loc.sameLocale(
                                                    Locale.CANADA
                                                ) || loc.sameLocale(Locale.CANADA_FRENCH))
                                            ) {
                                                continue
                                            }

                                            if (nAvailabilityStatus >= nNumberOfCountries) {
                                                // For one engine, the status returned by actually
                                                // setting the locale replaces the availability
                                                // answer, so a locale is kept only if the engine
                                                // accepts it. This also leaves that engine set to
                                                // the last locale tried.
                                                if (strDefaultSynthesizer.compareTo("com.ivona.tts") == 0) {
                                                    if (m_talker != null) {
                                                        nAvailabilityStatus = m_talker!!.setLanguage(loc)
                                                    }
                                                }
                                                if (nAvailabilityStatus >= nNumberOfCountries) {
                                                    supportedLanguages.add(loc)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        android.util.Log.d(
                                            m_tag,
                                            "[TTSEngineInitialization] Failed to get supported locales. e = " + e.message
                                        )
                                    }
                                }
                                // A cancel during the scan returns before the list is stored, so
                                // m_supportedLanguages stays null.
                                if (isCancelled()) {
                                    return null
                                }
                                if (!supportedLanguages.isEmpty()) {
                                    break
                                }
                            }
                            // Stored even when empty; with no engine name, the list stays null.
                            m_supportedLanguages = supportedLanguages.toTypedArray()
                        }
                    } else {
                        // When a list already exists, an unsuccessful lookup above replaces it
                        // with an empty array.
                        if (m_nInitStatus == GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL) {
                            m_supportedLanguages = arrayOf()
                        }
                    }

                    // Two searches over the list. The first keeps the default as it is when a
                    // supported locale has the same language and country. The second accepts a
                    // language-only match and supplies a country when the default has none; for
                    // example, a default of "it" with supported it_IT becomes it_IT.
                    if (m_supportedLanguages != null && m_supportedLanguages!!.isNotEmpty()) {
                        val supportedLanguages: Array<Locale>? = m_supportedLanguages

                        if (supportedLanguages != null) {
                            for (supportedLanguage: Locale? in supportedLanguages) {
                                if (isCancelled()) {
                                    return null
                                }
                                if (supportedLanguage != null) {
                                    if ((m_defaultLanguage?.language.equals(
                                            supportedLanguage.language,
                                            ignoreCase = true
                                        ) && m_defaultLanguage?.country.equals(supportedLanguage.country, ignoreCase = true)) ||
                                        (m_defaultLanguage?.getISO3Language().equals(
                                            supportedLanguage.getISO3Language(), ignoreCase = true
                                        ) && m_defaultLanguage?.getISO3Country().equals(
                                            supportedLanguage.getISO3Country(), ignoreCase = true
                                        ))
                                    ) {
                                        android.util.Log.d(
                                            m_tag,
                                            "[TTSEngineInitialization] Language = " + m_defaultLanguage?.language + ", country = " + m_defaultLanguage?.country + " is supported"
                                        )
                                        return null
                                    }
                                }
                            }
                        }
                        for (supportedLanguage: Locale? in m_supportedLanguages!!) {
                            if (isCancelled()) {
                                return null
                            }
                            if (supportedLanguage != null) {
                                if (m_defaultLanguage?.language.equals(
                                        supportedLanguage.language, ignoreCase = true
                                    ) || m_defaultLanguage?.getISO3Language().equals(
                                        supportedLanguage.getISO3Language(),
                                        ignoreCase = true
                                    )
                                ) {
                                    // The country comes from the first supported locale, in list
                                    // order, that shares the language.
                                    if (m_defaultLanguage?.country!!.isEmpty()) {
                                        m_defaultLanguage = Locale(m_defaultLanguage?.language, supportedLanguage.country)
                                        android.util.Log.d(
                                            m_tag,
                                            "[TTSEngineInitialization] Language = " + m_defaultLanguage?.language + ", country = " + supportedLanguage.country + " is supported"
                                        )
                                    } else {
                                        android.util.Log.d(
                                            m_tag,
                                            "[TTSEngineInitialization] Language = " + m_defaultLanguage?.language + ", country = " + m_defaultLanguage?.country + " is supported"
                                        )
                                    }
                                    return null
                                }
                            }
                        }
                    }
                }
            }

            android.util.Log.d(
                m_tag, "[TTSEngineInitialization] User selected language not supported"
            )
            // Reached when no default was found, its language was empty, the list is null or
            // empty, or no supported locale shares the language.
            m_defaultLanguage = Locale("en", "US")
            return null
        }

        // Skipped when the task is cancelled. The reposted block also checks that this task is
        // still m_InitializerTask, so a task that release cleared or a newer init replaced
        // announces nothing.
        override fun onPostExecute(param: Void?) {
            if (!isCancelled()) {
                SoundUtils.post(object : Runnable {
                    public override fun run() {
                        SoundUtils.runSynced {
                            if (m_InitializerTask === this@AsyncTTSEngineInitializationFinished) {
                                voiceUpdated()
                                SoundUtils.onTTSPlayerInitialized()
                            }
                        }
                    }
                })
            }
        }
    }
}
