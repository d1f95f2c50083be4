package com.cyvelio.magicearth.tts;

import android.content.Context;

import java.util.Locale;

public interface TTSPlayer
{
    boolean isTTSEnginePresent();
    /**
     * Start-up may finish later; isInitialized() can stay false after this returns.
     */
    void initialize(Context context);
    void close();
    boolean isInitialized();
    void stop();
    void cancel();
    boolean isPhonemeSupported();
    void speak(String textToSpeach);
    // String languageCode: 2 letters iso-639-1; countryCode: 2 letters iso-3166-1
    void setLanguage(String languageCode, String countryCode);
    Locale getLanguage(); // Gets the currently in use the locale (language and country) of Voice Player
    /**
     * Returns the matching Locale when supported, otherwise null.
     */
    Locale isLanguageSupported(String languageCode, String countryCode);
    boolean isSpeaking();
    Locale getSelectedLanguage(); // Gets the default language of the TTS engine.
    Locale[] getSupportedLanguages();
    void ttsVoiceChanged( boolean isDefault );
}
