/*
 * Lazily builds and hands out one shared text-to-speech player, MP3 player, PCM player and speech
 * recognizer through a single process-wide manager, creating each only on first request.
 */
package com.R66.android.settings.voices;

import com.cyvelio.android.sound.MP3Player;
import com.cyvelio.android.sound.PCMPlayer;
import com.R66.android.sound.R66SpeechRecognizer;
import com.cyvelio.android.sound.TTSPlayer;

public class VoicesManager {

    private static VoicesManager instance;

    private TTSPlayer ttsPlayer;

    private MP3Player mp3Player;

    private PCMPlayer pcmPlayer;

    private R66SpeechRecognizer speechRecognizer;

    private VoicesManager() {
    }

    /**
     * Being static synchronized, this locks the class, so concurrent first calls still create only
     * one manager.
     */
    public synchronized static VoicesManager getInstance() {
        if (instance == null) {
            instance = new VoicesManager();
        }
        return instance;
    }

    /**
     * Locks the manager itself, shared with the other getters, so each object is created once and
     * later calls return that same object.
     */
    public synchronized final TTSPlayer getTTSPlayer() {
        if (ttsPlayer == null) {
            ttsPlayer = new TTSPlayer();
        }
        return ttsPlayer;
    }

    public synchronized final MP3Player getMp3Player() {
        if (mp3Player == null) {
            mp3Player = new MP3Player();
        }
        return mp3Player;
    }

    public synchronized final PCMPlayer getPCMPlayer() {
        if (pcmPlayer == null) {
            pcmPlayer = new PCMPlayer();
        }
        return pcmPlayer;
    }

    /**
     * Same lazy pattern as the players, so all callers share one recognizer.
     */
    public synchronized final R66SpeechRecognizer getSpeechRecognizer() {
        if (speechRecognizer == null) {
            speechRecognizer = new R66SpeechRecognizer();
        }
        return speechRecognizer;
    }

}
