/*
 * Asks the platform for audio focus with an AudioFocusRequestCompat and remembers what it asked
 * for, so abandonAudioFocus can release the same request. From API 26 it builds an
 * AudioFocusRequest; below that it uses the listener-and-stream call. Abandoning uses the matching
 * path and then forgets the request.
 */
package com.cyvelio.android.sound.session;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Asks the AudioManager for the focus of SoundSession's requests, as the platform asks it (AudioFocusRequest from
 * API 26, the stream of the attributes before), and abandons the request that was made last.
 */
public class AudioFocusHelper {
    private final AudioManager audioManager;
    /**
     * Set whenever a request is made, granted or not, so abandon works even after a refused
     * request.
     */
    private AudioFocusRequestCompat currentRequest;
    /**
     * The AudioFocusRequest built on API 26 and later; abandonAudioFocusRequest needs the object
     * that was passed in.
     */
    private Object platformRequest;

    public AudioFocusHelper(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /** True when the focus was granted. */
    public boolean requestAudioFocus(AudioFocusRequestCompat request) {
        if (audioManager == null || request == null) {
            return false;
        }
        currentRequest = request;
        int result;
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(request.getFocusGain())
                    .setAcceptsDelayedFocusGain(request.acceptsDelayedFocusGain())
                    .setWillPauseWhenDucked(request.willPauseWhenDucked());
            if (request.getOnAudioFocusChangeListener() != null) {
                builder.setOnAudioFocusChangeListener(request.getOnAudioFocusChangeListener());
            }
            if (request.getAudioAttributesCompat() != null) {
                // unwrap() yields the platform AudioAttributes that the compat object wraps.
                builder.setAudioAttributes((AudioAttributes) request.getAudioAttributesCompat().unwrap());
            }
            AudioFocusRequest focusRequest = builder.build();
            platformRequest = focusRequest;
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // Without attributes, the request falls back to STREAM_MUSIC.
            int stream = request.getAudioAttributesCompat() != null
                    ? request.getAudioAttributesCompat().getLegacyStreamType() : AudioManager.STREAM_MUSIC;
            result = audioManager.requestAudioFocus(request.getOnAudioFocusChangeListener(), stream, request.getFocusGain());
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (audioManager == null || currentRequest == null) {
            return;
        }
        // The instanceof check also covers a request stored without a platform object; the
        // listener path is used then.
        if (Build.VERSION.SDK_INT >= 26 && platformRequest instanceof AudioFocusRequest) {
            audioManager.abandonAudioFocusRequest((AudioFocusRequest) platformRequest);
        } else {
            audioManager.abandonAudioFocus(currentRequest.getOnAudioFocusChangeListener());
        }
        // Both are cleared, so a second abandon does nothing.
        currentRequest = null;
        platformRequest = null;
    }
}
