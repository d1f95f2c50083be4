/*
 * An immutable audio focus request that AudioFocusHelper turns into a platform request. The focus
 * gain is fixed when Builder is created, and the setters fill in the optional parts. build()
 * copies the builder's current fields into a new request. Unset options stay null or false, and
 * AudioFocusHelper then skips the listener and attributes; below API 26 it uses STREAM_MUSIC.
 */
package com.cyvelio.android.sound.session;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

/**
 * One audio focus request of SoundSession: the focus gain asked for, who hears focus changes, and how the request
 * behaves (delayed gain, pause when ducked, the attributes of the audio played). AudioFocusHelper makes it.
 */
public class AudioFocusRequestCompat {
    private final int focusGain;
    /**
     * May be null; AudioFocusHelper then sets no listener on the platform request.
     */
    private final AudioManager.OnAudioFocusChangeListener listener;
    private final boolean acceptsDelayedFocusGain;
    private final boolean willPauseWhenDucked;
    /**
     * May be null; it decides the platform attributes, or the legacy stream before API 26.
     */
    private final AudioAttributesCompat audioAttributes;

    /**
     * Private, so requests come only from Builder.build().
     */
    private AudioFocusRequestCompat(Builder b) {
        focusGain = b.focusGain;
        listener = b.listener;
        acceptsDelayedFocusGain = b.acceptsDelayedFocusGain;
        willPauseWhenDucked = b.willPauseWhenDucked;
        audioAttributes = b.audioAttributes;
    }

    public int getFocusGain() {
        return focusGain;
    }

    public AudioManager.OnAudioFocusChangeListener getOnAudioFocusChangeListener() {
        return listener;
    }

    public boolean acceptsDelayedFocusGain() {
        return acceptsDelayedFocusGain;
    }

    public boolean willPauseWhenDucked() {
        return willPauseWhenDucked;
    }

    public AudioAttributesCompat getAudioAttributesCompat() {
        return audioAttributes;
    }

    public static class Builder {
        /**
         * Required, and final because it is given to the constructor; the other fields are
         * optional.
         */
        private final int focusGain;
        private AudioManager.OnAudioFocusChangeListener listener;
        private boolean acceptsDelayedFocusGain;
        private boolean willPauseWhenDucked;
        private AudioAttributesCompat audioAttributes;

        /**
         * Takes an AudioManager AUDIOFOCUS_GAIN constant, which is passed to the platform without
         * checking.
         */
        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        public Builder setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAcceptsDelayedFocusGain(boolean accepts) {
            acceptsDelayedFocusGain = accepts;
            return this;
        }

        public Builder setWillPauseWhenDucked(boolean pause) {
            willPauseWhenDucked = pause;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            audioAttributes = attributes;
            return this;
        }

        public AudioFocusRequestCompat build() {
            // Each call makes a new request; changing the builder afterwards does not alter
            // requests already built.
            return new AudioFocusRequestCompat(this);
        }
    }
}
