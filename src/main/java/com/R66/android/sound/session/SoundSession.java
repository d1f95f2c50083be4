/*
 * Arbitrates audio focus and output routing between the native engine and Android, and reports
 * phone call interruptions to the engine. The engine calls the static RequestFocus and
 * AbandonFocus, which find the instance through SoundManager and delegate to requestAudioFocus and
 * abandonAudioFocus. A granted Bluetooth request starts Bluetooth SCO and defers the engine's gain
 * notice until the SCO broadcast receiver sees the link connect; other outputs are reported at
 * once. m_nAudioFocusRequests counts granted requests, so that only the last abandon releases
 * focus, restores routing and stops SCO. initialize must run before any request, and release
 * undoes its registrations; every engine notice is posted to the engine thread.
 */
package com.R66.android.sound.session;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.media.AudioAttributesCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.sound.SoundManager;
import com.R66.android.util.AppUtils;

/**
 * The class <code>SoundSession</code> manages audio focus and the sound output
 * routing (speaker, Bluetooth SCO) of this device, and reports focus changes and
 * phone call interruptions to the engine.
 */
public class SoundSession implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Completes the SCO handshakes started by requestAudioFocus and abandonAudioFocus. A connect
     * reports focus gain, an expected disconnect reports loss, and an unexpected disconnect or an
     * error reports a focus error and resets all SCO flags.
     */
    private class CBluetoothSCOStateBroadcastReceiver extends BroadcastReceiver {

        /**
         * Only SCO audio state updates are wanted; initialize registers the receiver with this
         * filter.
         */
        public IntentFilter getIntentFilter() {
            IntentFilter _Filter = new IntentFilter();
            _Filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            return _Filter;
        }

        @Override
        public void onReceive(final Context _Context, final Intent _Intent) {
            String strAction = "";
            try {
                strAction = _Intent.getAction();
                R66Log.debug(this, "[onReceive] action = {0}", strAction);
            } catch (Exception e) {
            }

            if (strAction.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // -1 is the fallback when an extra is missing; it matches no case below, and
                // getScoState logs it as "INVALID".
                int scoState = _Intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int scoPreviousState = _Intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

                String strScoState = getScoState(scoState);
                String strScoPreviousState = getScoState(scoPreviousState);
                R66Log.debug(this, "[onReceive] Bluetooth SCO current state = {0}", strScoState);
                R66Log.debug(this, "[onReceive] Bluetooth SCO previous state = {0}", strScoPreviousState);

                switch (scoState) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        R66Log.debug(this, "[onReceive] Bluetooth SCO connected");
                        // Only a connect that requestAudioFocus asked for is handled. Clearing
                        // m_bIsSCOBegin at once keeps a repeated connected broadcast from
                        // reporting gain twice.
                        if (m_bIsSCOBegin) {
                            m_bIsSCOBegin = false;
                            try {
                                // The saved music volume lets the disconnect branch undo a
                                // one-step drop; -1 marks it unknown and turns that restore off.
                                m_nPreviousMusicStreamVolume = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            } catch (Exception e) {
                                m_nPreviousMusicStreamVolume = -1;
                            }

                            // m_nDelayMs is only nonzero on the Bluetooth call path of
                            // requestAudioFocus. In that case the runnable reports AUDIOFOCUS_GAIN
                            // after the delay; otherwise status 1, the value of AUDIOFOCUS_GAIN,
                            // is sent immediately.
                            if (m_nDelayMs != 0 && m_GrantAudioFocusRunnable != null) {
                                R66Log.debug(this, "[onReceive] Delay focus change by {0} ms", m_nDelayMs);
                                AppUtils.runDelayedOnUIThread(m_GrantAudioFocusRunnable, m_nDelayMs);
                            } else {
                                JNINotifyAudioFocusChange(1, m_nStreamType);
                            }
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        R66Log.debug(this, "[onReceive] Bluetooth SCO disconnected");
                        // m_bIsSCOEnd is set only when abandonAudioFocus stops a running SCO link,
                        // so this is the deferred loss notice (status 0) for that abandon.
                        if (m_bIsSCOEnd) {
                            JNINotifyAudioFocusChange(0, m_nStreamType);
                            try {
                                // Restores the volume only if it is exactly one step below the
                                // saved value. For example, saved 8 and now 7 sets it back to 8,
                                // while 6 or 8 are left alone; flag 0 shows no volume UI.
                                if (m_nPreviousMusicStreamVolume > -1 && m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == m_nPreviousMusicStreamVolume - 1) {
                                    m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nPreviousMusicStreamVolume, 0);
                                }
                            } catch (Exception e) {
                            }
                            setSpeakerphoneOffAndMode();

                            // Clearing the counter and all three flags lets the next Bluetooth
                            // request start SCO from scratch.
                            m_nAudioFocusRequests = 0;
                            m_bIsSCOEnd = false;
                            m_bSCOInitiated = false;
                        } else if (m_bSCOInitiated || m_bIsSCOBegin) {
                            JNINotifyAudioFocusError();
                            setSpeakerphoneOffAndMode();

                            m_nAudioFocusRequests = 0;
                            m_bSCOInitiated = false;
                            m_bIsSCOBegin = false;
                            m_bIsSCOEnd = false;
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        R66Log.debug(this, "[onReceive] Bluetooth SCO error");
                        // Errors matter only while this session has SCO in progress; they are
                        // ignored otherwise.
                        if (m_bSCOInitiated || m_bIsSCOBegin || m_bIsSCOEnd) {
                            JNINotifyAudioFocusError();
                            setSpeakerphoneOffAndMode();

                            m_nAudioFocusRequests = 0;
                            m_bSCOInitiated = false;
                            m_bIsSCOBegin = false;
                            m_bIsSCOEnd = false;
                        }
                        break;
                }
            }
        }

        /**
         * Maps a SCO state to its constant name for the debug log only; any other value, including
         * the -1 fallback, gives "INVALID".
         */
        public String getScoState(int _eScoState) {
            String strScoState = "";

            switch (_eScoState) {

                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    strScoState = "SCO_AUDIO_STATE_CONNECTED";
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    strScoState = "SCO_AUDIO_STATE_ERROR";
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    strScoState = "SCO_AUDIO_STATE_CONNECTING";
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    strScoState = "SCO_AUDIO_STATE_DISCONNECTED";
                    break;
                default:
                    strScoState = "INVALID";
                    break;
            }
            return strScoState;
        }
    }

    /**
     * Receives the A2DP and headset proxies asked for in initialize. isBluetoothProfileConnected
     * reads them, and release closes them; each stays null until its service connects.
     */
    class CBluetoothProfileListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(final int _eCode, final BluetoothProfile _Proxy) {
            if (_eCode == BluetoothProfile.A2DP) {
                m_BluetoothA2dp = (BluetoothA2dp) _Proxy;
                R66Log.info(this, "[onServiceConnected] BluetoothA2dp profile connected.");
            } else if (_eCode == BluetoothProfile.HEADSET) {
                m_BluetoothHeadset = (BluetoothHeadset) _Proxy;
                R66Log.info(this, "[onServiceConnected] BluetoothHeadset profile connected.");
            }
        }

        @Override
        public void onServiceDisconnected(final int _eCode) {
            if (_eCode == BluetoothProfile.A2DP) {
                m_BluetoothA2dp = null;
                R66Log.info(this, "[onServiceConnected] BluetoothA2dp profile disconnected.");
            } else if (_eCode == BluetoothProfile.HEADSET) {
                // Losing the headset service forces the speaker and drops focus in the helper
                // only. m_nAudioFocusRequests and the SCO flags are left unchanged, and the engine
                // is not notified here.
                m_BluetoothHeadset = null;
                R66Log.info(this, "[onServiceConnected] BluetoothHeadset profile disconnected. Route to phone speaker.");
                try {
                    m_AudioManager.setSpeakerphoneOn(true);
                    m_FocusHelper.abandonAudioFocus();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Maps call states to engine interruptions: ringing or off-hook begins an interruption, and
     * idle ends it.
     */
    class CPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(final int _eState, final String _strIncomingNumber) {

            switch (_eState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    R66Log.debug(CPhoneStateListener.class, "[CPhoneStateListener] End interruption.");
                    JNINotifyInterruptionEnded();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    R66Log.info(CPhoneStateListener.class, "[CPhoneStateListener] Begin interruption.");
                    JNINotifyInterruptionBegin();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    R66Log.info(CPhoneStateListener.class, "[CPhoneStateListener] Begin interruption.");
                    JNINotifyInterruptionBegin();
                    break;
            }
        }

    }

    /**
     * The noisy receiver is registered on every granted request and unregistered on the final
     * abandon.
     */
    private BroadcastReceiver m_AudioNoisyReceiver = null;
    private Context m_AppContext = null;
    private AudioManager m_AudioManager = null;
    private AudioFocusHelper m_FocusHelper = null;
    private BluetoothHeadset m_BluetoothHeadset = null;
    private BluetoothA2dp m_BluetoothA2dp = null;
    private CBluetoothProfileListener m_BluetoothProfileListener = null;
    private CBluetoothSCOStateBroadcastReceiver m_BluetoothSCOStateBroadcastReceiver = null;
    private TelephonyManager m_TelephonyManager = null;
    private CPhoneStateListener m_PhoneStateListener = null;
    /**
     * Stream chosen by the latest request; it is sent with every focus notice and drives the
     * activity's volume keys.
     */
    private int m_nStreamType;
    /**
     * Music volume saved when SCO connects, or -1 if reading it failed.
     */
    private int m_nPreviousMusicStreamVolume;
    /**
     * Number of granted requests not yet abandoned; abandonAudioFocus releases focus only when
     * this is 1 or less.
     */
    private int m_nAudioFocusRequests;
    /**
     * True from the SCO start until the connected broadcast, or until an error or disconnect
     * resets it.
     */
    private boolean m_bIsSCOBegin;
    /**
     * True from the SCO stop in abandonAudioFocus until the disconnected broadcast.
     */
    private boolean m_bIsSCOEnd;
    /**
     * True while this session owns an SCO link; while it is set, later Bluetooth requests reuse
     * the link instead of starting it again.
     */
    private boolean m_bSCOInitiated;
    /**
     * 0 means default routing, 1 means setSpeakerphoneOn forced the speaker.
     */
    private int m_RoutingState;
    /**
     * Audio mode captured in initialize and restored by setSpeakerphoneOffAndMode.
     */
    private int m_SystemMode;
    private volatile boolean m_SystemSpeakerState;
    private Runnable m_GrantAudioFocusRunnable;
    /**
     * Delay before a gain notice after SCO connects, taken from the last Bluetooth call request.
     */
    private int m_nDelayMs;
    private final static IntentFilter AUDIO_NOISY_INTENT_FILTER = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Implemented by the engine; they are only called from runnables posted by the JNINotify
     * helpers below.
     */
    public static native void notifyInterruptionBegin();

    public static native void notifyInterruptionEnded();

    public static native void notifyAudioFocusChange(int status, int streamType);

    public static native void notifyAudioFocusError();

    /**
     * Only sets defaults; nothing works until initialize finds an AudioManager.
     */
    public SoundSession() {
        m_AppContext = null;
        m_AudioManager = null;
        m_FocusHelper = null;
        m_BluetoothHeadset = null;
        m_BluetoothA2dp = null;
        m_BluetoothProfileListener = null;
        m_BluetoothSCOStateBroadcastReceiver = null;
        m_TelephonyManager = null;
        m_PhoneStateListener = null;
        m_nStreamType = AudioManager.STREAM_MUSIC;
        m_nPreviousMusicStreamVolume = 0;
        m_nAudioFocusRequests = 0;
        m_bIsSCOBegin = false;
        m_bIsSCOEnd = false;
        m_bSCOInitiated = false;
        m_RoutingState = 0;
        m_SystemMode = 0;
        m_SystemSpeakerState = false;
        m_GrantAudioFocusRunnable = null;
        m_nDelayMs = 0;
    }

    /**
     * Each JNINotify helper posts its native call to the engine thread, so UI and broadcast
     * callbacks never call into the engine directly.
     */
    private static void JNINotifyAudioFocusError() {
        AppUtils.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                SoundSession.notifyAudioFocusError();
            }
        });
    }

    private static void JNINotifyAudioFocusChange(final int _nNewStatus, final int _nStreamType) {
        AppUtils.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                SoundSession.notifyAudioFocusChange(_nNewStatus, _nStreamType);
            }
        });
    }

    private static void JNINotifyInterruptionBegin() {
        AppUtils.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                SoundSession.notifyInterruptionBegin();
            }
        });
    }

    private static void JNINotifyInterruptionEnded() {
        AppUtils.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                SoundSession.notifyInterruptionEnded();
            }
        });
    }

    /**
     * Does nothing if already initialized. It keeps the application context, so the receivers and
     * the phone listener are not tied to an activity.
     */
    public void initialize(@NonNull final Context appContext) {
        if (!isInitialized()) {
            m_AppContext = appContext.getApplicationContext();
            if (m_AppContext != null) {
                try {
                    m_AudioManager = (AudioManager) m_AppContext.getSystemService(Context.AUDIO_SERVICE);
                    if (m_AudioManager != null) {
                        m_FocusHelper = new AudioFocusHelper(m_AudioManager);
                        // Mode captured once here is what later speaker resets return to.
                        m_SystemMode = m_AudioManager.getMode();
                        m_SystemSpeakerState = m_AudioManager.isSpeakerphoneOn();

                        m_TelephonyManager = (TelephonyManager) m_AppContext.getSystemService(Context.TELEPHONY_SERVICE);
                        m_PhoneStateListener = new CPhoneStateListener();
                        m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                        m_BluetoothProfileListener = new CBluetoothProfileListener();
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            // Proxies arrive asynchronously through CBluetoothProfileListener.
                            // Until then isBluetoothProfileConnected returns false for that
                            // profile.
                            adapter.getProfileProxy(m_AppContext, m_BluetoothProfileListener, BluetoothProfile.A2DP);
                            adapter.getProfileProxy(m_AppContext, m_BluetoothProfileListener, BluetoothProfile.HEADSET);

                            // Without a default Bluetooth adapter, this receiver, the delayed-gain
                            // runnable and the SCO receiver are not created, while isInitialized
                            // still returns true.
                            m_AudioNoisyReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(final Context _Context, final Intent _Intent) {
                                    final String strAction = _Intent.getAction();

                                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(strAction)) {
                                        R66Log.info(this, "[AudioNoisyReceiver] Becoming noisy.");
                                    }
                                }
                            };
                            // m_nStreamType is read when the runnable runs, not when it is
                            // created.
                            m_GrantAudioFocusRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    SoundSession.JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                                }
                            };

                            m_BluetoothSCOStateBroadcastReceiver = new CBluetoothSCOStateBroadcastReceiver();
                            IntentFilter filter = m_BluetoothSCOStateBroadcastReceiver.getIntentFilter();
                            m_AppContext.registerReceiver(m_BluetoothSCOStateBroadcastReceiver, filter);
                        }
                    }
                } catch (Exception e) {
                    // Any failure during setup undoes the partial registrations through release.
                    R66Log.error(this, "[initialize] Bluetooth initialization failed, e = " + e.getMessage());
                    release();
                }
            }
        }
    }

    /**
     * Only the audio manager and the focus helper are checked; the Bluetooth and telephony members
     * may still be null.
     */
    public boolean isInitialized() {
        return m_AudioManager != null && m_FocusHelper != null;
    }

    /**
     * Each teardown step sits in its own try, so a receiver that was never registered, which makes
     * unregisterReceiver throw, doesn't stop the listener or proxy cleanup.
     */
    public void release() {
        R66Log.debug(this, "[release] Release sound session");

        try {
            m_AppContext.unregisterReceiver(m_BluetoothSCOStateBroadcastReceiver);
            m_AppContext.unregisterReceiver(m_AudioNoisyReceiver);
        } catch (Exception e) {
        }

        try {
            if (m_TelephonyManager != null && m_PhoneStateListener != null) {
                m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }

        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                if (m_BluetoothA2dp != null) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, m_BluetoothA2dp);
                }
                if (m_BluetoothHeadset != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, m_BluetoothHeadset);
                }
            }
        } catch (Exception e) {
        }

        // Nulling these makes isInitialized false, so initialize can set the session up again.
        m_AppContext = null;
        m_AudioManager = null;
        m_FocusHelper = null;
        m_BluetoothHeadset = null;
        m_BluetoothA2dp = null;
        m_BluetoothProfileListener = null;
        m_BluetoothSCOStateBroadcastReceiver = null;
        m_TelephonyManager = null;
        m_PhoneStateListener = null;

        m_bIsSCOBegin = false;
        m_bIsSCOEnd = false;
        m_bSCOInitiated = false;
    }

    /**
     * Engine entry point. With no session in SoundManager it silently does nothing; with an
     * uninitialized session it reports an error instead of a gain.
     */
    public static void RequestFocus(final int _eCategory, final int _eOutput, final boolean _bExclusive, final int nDelay) {
        SoundSession soundSession = SoundManager.getInstance().getSoundSession();
        if (soundSession != null) {
            if (!soundSession.isInitialized()) {
                R66Log.error(SoundSession.class, "[RequestFocus] Sound session not initialized !");
                JNINotifyAudioFocusError();
                return;
            }
            soundSession.requestAudioFocus(_eCategory, _eOutput, _bExclusive, nDelay);
        }
    }

    /**
     * Same guards as RequestFocus, then a counted abandon.
     */
    public static void AbandonFocus() {
        SoundSession soundSession = SoundManager.getInstance().getSoundSession();
        if (soundSession != null) {
            if (!soundSession.isInitialized()) {
                R66Log.error(SoundSession.class, "[AbandonFocus] Sound session not initialized !");
                JNINotifyAudioFocusError();
                return;
            }
            soundSession.abandonAudioFocus();
        }
    }

    /**
     * Output 1 asks for Bluetooth and 2 for the speaker; any other value means default music
     * output. The Bluetooth call path keeps the caller's delay, and every other path forces it to
     * 0.
     */
    private void requestAudioFocus(int _eCategory, int _eOutput, boolean _bExclusive, int nDelay) {
        R66Log.debug(SoundSession.class, "[requestAudioFocus] category = {0}, output = {1}, exclusive = {2}", _eCategory, _eOutput, _bExclusive);
        m_nDelayMs = 0;

        boolean bUseBluetooth = false;
        boolean bUseSpeaker = false;

        switch (_eOutput) {
            case 1: // external (Bluetooth) output
                bUseBluetooth = true;
                break;
            case 2: // speaker output
                bUseSpeaker = true;
        }

        AudioAttributesCompat audioAttributes;
        int eFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        // A Bluetooth request that cannot run as a call falls into the else branch below and is
        // played as music.
        if (bUseBluetooth && CanPlayAsBluetoothCall()) {
            m_nStreamType = AudioManager.STREAM_VOICE_CALL;
            audioAttributes = new AudioAttributesCompat.Builder()
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .setFlags(AudioAttributesCompat.FLAG_AUDIBILITY_ENFORCED)
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
                    .build();
            // Voice over SCO takes plain transient focus, while the other paths allow others to
            // duck.
            eFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        } else {
            if (bUseSpeaker) {
                m_nStreamType = AudioManager.STREAM_VOICE_CALL;
                audioAttributes = new AudioAttributesCompat.Builder()
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                        .setFlags(AudioAttributesCompat.FLAG_AUDIBILITY_ENFORCED)
                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                        .setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
                        .build();
            } else {
                m_nStreamType = AudioManager.STREAM_MUSIC;
                audioAttributes = new AudioAttributesCompat.Builder()
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .setFlags(AudioAttributesCompat.FLAG_AUDIBILITY_ENFORCED)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .build();
            }
            nDelay = 0;
        }

        // Exclusive requests override the type chosen above. Before KitKat they fall back to plain
        // transient focus.
        if (_bExclusive) {
            eFocusType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
                    : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }

        R66Log.debug(SoundSession.class, "[requestAudioFocus] delay = {0}", nDelay);

        // Delayed gain is refused, so the request below is either granted now or fails.
        AudioFocusRequestCompat focusRequest = new AudioFocusRequestCompat.Builder(eFocusType)
                .setOnAudioFocusChangeListener(this)
                .setAcceptsDelayedFocusGain(false)
                .setWillPauseWhenDucked(false)
                .setAudioAttributes(audioAttributes)
                .build();

        // On failure the engine gets an error, and the outstanding-request count is discarded.
        if (!m_FocusHelper.requestAudioFocus(focusRequest)) {
            JNINotifyAudioFocusError();
            m_nAudioFocusRequests = 0;
        } else {
            m_AppContext.registerReceiver(m_AudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            Activity topActivity = Native.getTopActivity();
            // Only the map activity has its volume keys switched to the chosen stream.
            if (topActivity != null && topActivity instanceof MainMapActivity) {
                R66Log.error(this, "[requestAudioFocus] Volume controls adjust stream: " + m_nStreamType);
                topActivity.setVolumeControlStream(m_nStreamType);
            }

            if (bUseBluetooth) {
                if (CanPlayAsBluetoothCall()) {
                    // The first Bluetooth call request starts SCO and leaves the gain notice to
                    // the SCO receiver. Later requests while SCO is initiated report gain
                    // immediately. For example, two requests give counter 2 and a single SCO
                    // start.
                    if (!m_bSCOInitiated) {
                        try {
                            m_nDelayMs = nDelay;
                            m_bIsSCOBegin = true;
                            m_bSCOInitiated = true;
                            ++m_nAudioFocusRequests;
                            R66Log.error(this, "[requestAudioFocus] Start Bluetooth SCO ...");
                            // Normal mode is set first, then SCO is started and routed, and the
                            // speaker is turned off so sound doesn't also go there.
                            m_AudioManager.setMode(AudioManager.MODE_NORMAL);
                            m_AudioManager.startBluetoothSco();
                            m_AudioManager.setBluetoothScoOn(true);
                            m_AudioManager.setSpeakerphoneOn(false);
                        } catch (Exception e) {
                            R66Log.error(this, "[requestAudioFocus] Cannot start Bluetooth SCO, e = " + e.getMessage());
                            JNINotifyAudioFocusError();
                            m_nAudioFocusRequests = 0;
                            m_bIsSCOBegin = false;
                            m_bSCOInitiated = false;
                            m_FocusHelper.abandonAudioFocus();
                        }
                    } else {
                        ++m_nAudioFocusRequests;
                        JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                    }
                } else {
                    // Bluetooth was asked for but cannot run as a call, so the music-stream focus
                    // just granted is reported immediately.
                    ++m_nAudioFocusRequests;
                    JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                }
            } else {
                if (bUseSpeaker) {
                    // The speaker is forced before the gain notice, so sound starts on the
                    // speaker.
                    setSpeakerphoneOn();
                    ++m_nAudioFocusRequests;
                    JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                } else {
                    if (isBluetoothProfileConnected(BluetoothProfile.A2DP)) {
                        ++m_nAudioFocusRequests;
                        JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                    } else {
                        ++m_nAudioFocusRequests;
                        JNINotifyAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN, m_nStreamType);
                    }
                }
            }
        }
    }

    /**
     * With more than one outstanding request this only reports loss and decrements, e.g. 3 becomes
     * 2 and focus is kept. At 1 or 0 it releases focus and undoes routing.
     */
    private void abandonAudioFocus() {
        if (m_nAudioFocusRequests > 1) {
            R66Log.debug(this, "[abandonAudioFocus] Waiting for last audio abandon (" + m_nAudioFocusRequests + "->" + (m_nAudioFocusRequests - 1) + ")");
            JNINotifyAudioFocusChange(0, m_nStreamType);
            --m_nAudioFocusRequests;
        } else {
            R66Log.debug(SoundSession.class, "[abandonAudioFocus] Abandon audio focus (" + m_nAudioFocusRequests + ")");
            m_FocusHelper.abandonAudioFocus();

            try {
                // The noisy receiver may not be registered, and unregisterReceiver throws
                // IllegalArgumentException in that case.
                m_AppContext.unregisterReceiver(m_AudioNoisyReceiver);
            } catch (IllegalArgumentException e) {
            }
            m_nAudioFocusRequests = 0;

            // If SCO is on, it is stopped and the loss notice waits for the receiver's
            // disconnected branch. If it was initiated but is not on, for example still
            // connecting, loss is reported now and the flags are cleared.
            if (m_bSCOInitiated) {
                if (m_AudioManager.isBluetoothScoOn()) {
                    R66Log.debug(this, "[abandonAudioFocus] Stop Bluetooth SCO ...");
                    m_bIsSCOBegin = false;
                    m_bIsSCOEnd = true;
                    try {
                        m_AudioManager.setBluetoothScoOn(false);
                        m_AudioManager.stopBluetoothSco();
                    } catch (Exception e) {
                        R66Log.error(this, "[abandonAudioFocus] Cannot stop Bluetooth SCO, e = " + e.getMessage());
                    }
                } else {
                    JNINotifyAudioFocusChange(0, m_nStreamType);
                    m_bIsSCOBegin = false;
                    m_bIsSCOEnd = false;
                    m_bSCOInitiated = false;
                }
            } else {
                // Without SCO, speaker routing is undone before the loss notice.
                setSpeakerphoneOffAndMode();
                JNINotifyAudioFocusChange(0, m_nStreamType);
            }
        }
    }

    /**
     * Only permanent loss acts. It goes through abandonAudioFocus, so with several requests
     * outstanding it only decrements the count by one.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                R66Log.info(this, "[onAudioFocusChange] Audio focus re-gained.");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                R66Log.info(this, "[onAudioFocusChange] Permanent loss of audio focus.");
                abandonAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                R66Log.info(this, "[onAudioFocusChange] Transient loss of audio focus.");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                R66Log.info(this, "[onAudioFocusChange] Transient loss of audio focus with possibility to duck.");
                break;
        }
    }

    /**
     * Acts only if setSpeakerphoneOn forced the speaker: it restores the mode from initialize and
     * turns the speaker off. Repeated calls then do nothing, and if a call throws, the state stays
     * 1.
     */
    private void setSpeakerphoneOffAndMode() {
        try {
            if (m_RoutingState != 0) {
                m_AudioManager.setMode(m_SystemMode);
                m_AudioManager.setSpeakerphoneOn(false);
                m_RoutingState = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Guarded by m_RoutingState, so repeated speaker requests touch the AudioManager only once.
     */
    private void setSpeakerphoneOn() {
        try {
            if (m_RoutingState != 1) {
                m_AudioManager.setSpeakerphoneOn(true);
                m_RoutingState = 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only if the adapter is enabled, the profile state is connected, and this session's
     * proxy lists at least one device. A proxy that has not arrived yet gives false.
     */
    private boolean isBluetoothProfileConnected(final int _nProfile) {
        if (m_AudioManager == null)
            return false;

        BluetoothAdapter adapter = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                BluetoothManager btManager = (BluetoothManager) m_AppContext.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = btManager.getAdapter();
            } catch (Exception e) {
                R66Log.error(this, "[isBluetoothProfileConnected] Cannot get Bluetooth adapter, e = " + e.getMessage());
                return false;
            }
        } else {
            try {
                adapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception e) {
                R66Log.error(this, "[isBluetoothProfileConnected] Cannot get Bluetooth adapter, e = " + e.getMessage());
                return false;
            }
        }

        if (adapter == null)
            return false;

        // If the state query throws, the profile counts as disconnected.
        int nState = BluetoothProfile.STATE_DISCONNECTED;
        try {
            nState = adapter.getProfileConnectionState(_nProfile);
        } catch (Exception e) {
            R66Log.error(this, "[isBluetoothProfileConnected] Cannot get connection state, e = " + e.getMessage());
        }

        boolean bDeviceConnected = false;
        if (_nProfile == BluetoothProfile.HEADSET) {
            bDeviceConnected = (m_BluetoothHeadset != null && m_BluetoothHeadset.getConnectedDevices() != null && m_BluetoothHeadset.getConnectedDevices().size() > 0);
        } else if (_nProfile == BluetoothProfile.A2DP) {
            bDeviceConnected = (m_BluetoothA2dp != null && m_BluetoothA2dp.getConnectedDevices() != null && m_BluetoothA2dp.getConnectedDevices().size() > 0);
        }

        return adapter.isEnabled() && nState == BluetoothProfile.STATE_CONNECTED && bDeviceConnected;
    }

    /**
     * SCO must be usable outside calls, and then either A2DP is connected with no music playing,
     * or A2DP is absent and a headset is connected. For example, A2DP connected with music playing
     * returns false, and the request is played as music.
     */
    private boolean CanPlayAsBluetoothCall() {
        if (m_AudioManager == null)
            return false;

        if (m_AudioManager.isBluetoothScoAvailableOffCall()) {
            boolean bA2DPAvailable = isBluetoothProfileConnected(BluetoothProfile.A2DP);
            if (bA2DPAvailable && !m_AudioManager.isMusicActive()) {
                return true;
            } else if (!bA2DPAvailable && isBluetoothProfileConnected(BluetoothProfile.HEADSET)) {
                return true;
            }
        }
        return false;
    }
}
