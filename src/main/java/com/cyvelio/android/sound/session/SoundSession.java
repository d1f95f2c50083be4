/*
 * Manages Android audio focus and output routing for a native engine. The static entry points find
 * the session through SoundManager, and requestAudioFocus picks a stream type, audio attributes
 * and focus gain from the requested output, where 1 is Bluetooth, 2 is the speaker and any other
 * value is default routing. It then either tells the engine at once or starts Bluetooth SCO and
 * lets the SCO broadcast receiver send the grant. Every engine callback goes through a JNINotify
 * helper that posts it to the engine thread. A request counter and three SCO flags are shared by
 * the request, abandon and receiver paths, and initialize must succeed before any request.
 */
package com.cyvelio.android.sound.session;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.media.AudioAttributesCompat;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;

import java.util.List;

/**
 * The session is its own focus-change listener and is attached to every focus request it builds.
 */
public class SoundSession
    implements android.media.AudioManager.OnAudioFocusChangeListener
{
    /**
     * Holds the application context rather than an activity, so receivers registered on it are not
     * tied to any one screen; it is null before initialize and after release.
     */
    private Context m_AppContext                            = null;
    /**
     * isInitialized needs both this and m_FocusHelper to be non-null, and release clears both.
     */
    private AudioManager m_AudioManager                     = null;
    private AudioFocusHelper m_FocusHelper                  = null;
    /**
     * Filled asynchronously by CBluetoothProfileListener once the profile service connects, and
     * cleared when it disconnects, so every reader must accept null.
     */
    private BluetoothHeadset m_BluetoothHeadset             = null;
    private BluetoothA2dp m_BluetoothA2dp                   = null;
    private CBluetoothProfileListener m_BluetoothProfileListener = null;
    private CSCOAudioStateIntentListener m_SCOAudioStateIntentListener = null;
    private TelephonyManager m_TelephonyManager             = null;
    private CPhoneStateListener m_PhoneStateListener        = null;
    /**
     * Stream type chosen by the latest request; it is sent to the engine with every focus
     * notification and becomes the activity's volume-control stream.
     */
    private int m_nStreamType                               = AudioManager.STREAM_MUSIC;
    /**
     * The stream type in use before the latest request; a switch from STREAM_VOICE_CALL to
     * STREAM_MUSIC makes the volume-control stream reset to default first.
     */
    private int m_nPreviousMusicStreamType                  = AudioManager.STREAM_MUSIC;
    /**
     * Music volume read when SCO connects, or -1 if that read threw; the SCO-disconnect handler
     * compares against it to restore a drop of exactly one step.
     */
    private int m_nPreviousMusicStreamVolume                = 0;
    /**
     * Number of granted requests not yet abandoned; abandonAudioFocus releases system focus only
     * when this is 1 or less, and failures reset it to 0.
     */
    private int m_nAudioFocusRequests                       = 0;
    /**
     * Set when SCO start is issued and cleared when the first CONNECTED broadcast is handled, so
     * only that broadcast grants focus.
     */
    private boolean m_bIsSCOBegin                           = false;
    /**
     * Set when SCO stop is issued, so the receiver treats the next DISCONNECTED as expected and
     * sends the final loss notification.
     */
    private boolean m_bIsSCOEnd                             = false;
    /**
     * True from SCO start until the link is torn down; while it is set, further Bluetooth requests
     * only increment the counter and are granted at once.
     */
    private boolean m_bSCOInitiated                         = false;
    /**
     * Sends a grant for m_nStreamType as read when it runs; it is posted with a delay when SCO
     * connects and m_nDelayMs is non-zero.
     */
    private Runnable m_GrantAudioFocusRunnable              = null;
    /**
     * Delay in milliseconds between SCO connecting and the grant; it is taken from the request's
     * direction argument only on the SCO start path and is otherwise 0.
     */
    private int m_nDelayMs                                  = 0;

    /**
     * Entry point for the engine. With no session from SoundManager it returns without notifying
     * anyone; with an uninitialized session it reports an error asynchronously instead of
     * requesting focus.
     */
    public static void RequestFocus(
        int nStreamType, 
        int nOutput,
        boolean bRequestExclusive,
        int direction)
    {
        SoundSession ss = SoundManager.getInstance().getSoundSession();
        if(ss != null)
        {
            if(!ss.isInitialized())
            {
                GEMLog.error(SoundSession.class, "[RequestFocus] Sound session not initialized !");
                JNINotifyAudioFocusError();
                return;
            }
            ss.requestAudioFocus(nStreamType, nOutput, bRequestExclusive, direction);
        }
    }

    /**
     * Mirrors RequestFocus: no session means a silent return, and an uninitialized session gets an
     * asynchronous error notification instead of an abandon.
     */
    public static void AbandonFocus()
    {
        SoundSession ss = SoundManager.getInstance().getSoundSession();
        if(ss != null)
        {
            if(!ss.isInitialized())
            {
                GEMLog.error(SoundSession.class, "[AbandonFocus] Sound session not initialized !");
                JNINotifyAudioFocusError();
                return;
            }
            ss.abandonAudioFocus();
        }
    }

    /**
     * Each JNINotify helper wraps its native callback in a Runnable posted to the engine thread,
     * so UI-thread and broadcast callers never call native code directly.
     */
    private static void JNINotifyInterruptionBegin() {
        Runnable r = new Runnable() {
            public void run() {
                notifyInterruptionBegin();
            }
        };

        AppUtils.postOnEngineThread(r);
    }

    private static void JNINotifyInterruptionEnded() {
        Runnable r = new Runnable() {
            public void run() {
                notifyInterruptionEnded();
            }
        };

        AppUtils.postOnEngineThread(r);
    }

    /**
     * Throughout this class nChange 1 means focus granted and 0 means focus lost or released;
     * nStreamType lets the engine match the stream it plays on.
     */
    private static void JNINotifyAudioFocusChange(final int nChange, final int nStreamType) {
        Runnable r = new Runnable() {
            public void run() {
                notifyAudioFocusChange(nChange, nStreamType);
            }
        };
        
				AppUtils.postOnEngineThread(r);
    }

    private static void JNINotifyAudioFocusError() {
        Runnable r = new Runnable() {
            public void run() {
                notifyAudioFocusError();
            }
        };
        
        AppUtils.postOnEngineThread(r);
    }

    /**
     * Does nothing when already initialized. An exception part way through is logged and undone by
     * release, which leaves isInitialized false again.
     */
    public void  initialize(Context context) {
    	
    	if(isInitialized() == false)
    	{
        // Reading the application context here means receivers and listeners registered below are
        // tied to the application, not the caller's activity.
        m_AppContext = context.getApplicationContext();

        if (m_AppContext == null)
            return;

        try {
	        m_AudioManager = (AudioManager) m_AppContext.getSystemService(Context.AUDIO_SERVICE);
	        
	        // Returning here leaves isInitialized false, so RequestFocus and AbandonFocus report
	        // errors; m_AppContext stays set.
	        if (m_AudioManager == null)
	            return;
	
	        // Instantiate the focus helper
	        m_FocusHelper = new AudioFocusHelper (m_AudioManager);

	        // Call-state changes reported to CPhoneStateListener become engine interruption begin
	        // and end notifications until release stops the listener.
	        m_TelephonyManager =
	                (TelephonyManager) m_AppContext.getSystemService(Context.TELEPHONY_SERVICE);

	        // Initialize Phone state listener.
	        m_PhoneStateListener = new CPhoneStateListener();

	        // Register phone state listener.
	        m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	        // Create Bluetooth profile listener.
	        m_BluetoothProfileListener = new CBluetoothProfileListener();

	        // Get default bluetooth adapter.
	        BluetoothAdapter bluetoothAdapter =
	            BluetoothAdapter.getDefaultAdapter();

	        // Everything from here to the SCO receiver is created only when a Bluetooth adapter
	        // exists; without one, the noisy receiver, the grant runnable and the SCO listener
	        // stay null.
	        if (bluetoothAdapter != null)
	        {
	            // Connect to bluetooth service and get A2DP profile.
	            bluetoothAdapter.getProfileProxy(
	                    m_AppContext, m_BluetoothProfileListener, BluetoothProfile.A2DP);

	            // Connect to bluetooth service and get Headset profile.
	            bluetoothAdapter.getProfileProxy(
	                    m_AppContext, m_BluetoothProfileListener, BluetoothProfile.HEADSET);

	            // One receiver instance is registered for two filters, so the single
	            // unregisterReceiver call in release removes both registrations.
	            m_HeadsetProfileListener = new CHeadsetProfileListener();

	            m_AppContext.registerReceiver(
	                    m_HeadsetProfileListener,
	                    new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));

	            m_AppContext.registerReceiver(
	                    m_HeadsetProfileListener,
	                    new IntentFilter("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED"));
	            
	            // Only logs the event; requestAudioFocus registers it on each grant and
	            // abandonAudioFocus unregisters it on the final release.
	            m_AudioNoisyReceiver = new BroadcastReceiver() {

		            @Override
		            public void onReceive(Context context, Intent intent) {
		                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
		                    GEMLog.info(this, "[AudioNoisyReceiver] Becoming noisy.");
		                }
		            }
		        };
		        
		        // Posted from the SCO CONNECTED handler when a delay was requested, so the engine
		        // is told to play only after the delay has passed.
		        m_GrantAudioFocusRunnable = new Runnable() {
							
							@Override
							public void run() {
								JNINotifyAudioFocusChange(1, m_nStreamType);
							}
						};
	            
	            // Create receiver for SCO intent.
	            m_SCOAudioStateIntentListener = new CSCOAudioStateIntentListener();
	            
	            // Register for SCO state intent.
	            IntentFilter SCOstateIntentFilter = m_SCOAudioStateIntentListener.getIntentFilter();
	            
	            // This receiver completes Bluetooth requests: grants, expected teardown and link
	            // loss all arrive through it.
	            m_AppContext.registerReceiver(m_SCOAudioStateIntentListener, SCOstateIntentFilter);
	        }
        }
        catch(Exception ex) {
        	
        	// Any exception in setup, including from Bluetooth calls, ends in release, which
        	// tolerates parts that were never registered.
        	GEMLog.error(this, "[initialize] Bluetooth initialization failed, e = " + ex.getMessage());
        	
        	release();
        }
      }
    }
    
    /**
     * True only when both the audio manager and the focus helper exist; the Bluetooth and
     * telephony members are not checked.
     */
    public boolean isInitialized() {
    	
    	boolean bResult =  true;
    	
    	if (m_AudioManager == null || m_FocusHelper == null) {
    		
    		bResult = false;
    	}
    	return bResult;
    }

    /**
     * Returns 0 below API 17, without an audio manager, or when the property is absent; otherwise
     * parses it, so "48000" gives 48000 and a non-numeric value throws NumberFormatException.
     */
    public int GetNativeOutputSampleRate() {
        int nSampleRate=0;
        if (Build.VERSION.SDK_INT >= 17) {
            if (m_AudioManager != null) {
                String sSampleRate_s = m_AudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (sSampleRate_s != null)
                    nSampleRate = Integer.parseInt(sSampleRate_s);
            }
        }

        return nSampleRate;
    }

    /**
     * False before initialize and after release, because it needs m_AppContext to reach the
     * package manager.
     */
    public boolean IsAudioLowLatencySupported() {
        return m_AppContext != null && m_AppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    /**
     * Same pattern as the sample rate: 0 below API 17 or when the property is missing, otherwise
     * the parsed value, so "192" gives 192.
     */
    public int GetAudioLowLatencyOutputFrameSize() {
    	
        if (Build.VERSION.SDK_INT < 17)
            return 0;

        String sFramesPerBuffer = null;
        
        if(m_AudioManager != null) {
        	
  	        sFramesPerBuffer = m_AudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }

        return sFramesPerBuffer != null ? Integer.parseInt(sFramesPerBuffer) : 0;
    }

    /**
     * Each teardown step sits in its own try block so a receiver that was never registered, a null
     * telephony manager or a missing adapter does not stop the later steps.
     */
    public void release()
    {
        GEMLog.debug(this, "[release] Release sound session");

        try {

        	m_AppContext.unregisterReceiver(m_SCOAudioStateIntentListener);
        	m_AppContext.unregisterReceiver(m_AudioNoisyReceiver);
        } catch (Exception ex) {}

        try {
        	m_AppContext.unregisterReceiver(m_HeadsetProfileListener);
        } catch (Exception ex) {}

        try {
        	m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {}

        try {
        	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        	adapter.closeProfileProxy(BluetoothProfile.A2DP, m_BluetoothA2dp);
        	adapter.closeProfileProxy(BluetoothProfile.HEADSET, m_BluetoothHeadset);
        } catch (Exception ex) {}
        
        // Free objects.
        m_AppContext = null;
        // Clearing these two makes isInitialized false, so a later initialize call rebuilds the
        // session.
        m_AudioManager = null;
        m_FocusHelper = null;
        m_BluetoothHeadset = null;
        m_BluetoothA2dp = null;
        m_BluetoothProfileListener = null;
        m_SCOAudioStateIntentListener = null;
        m_TelephonyManager = null;
        m_PhoneStateListener = null;
        // Resets the SCO flags so a rebuilt session does not think a link is starting, running or
        // stopping.
        m_bIsSCOBegin = false;
        m_bIsSCOEnd = false;
        m_bSCOInitiated = false;
    }

    /**
     * Worked cases: output 1 with a usable headset gives STREAM_VOICE_CALL, speech attributes,
     * GAIN_TRANSIENT and keeps direction as the SCO delay; output 2 gives the voice-call stream
     * with GAIN_TRANSIENT_MAY_DUCK; output 0 gives STREAM_MUSIC, media usage and
     * GAIN_TRANSIENT_MAY_DUCK. Direction becomes 0 in both non-SCO cases.
     */
    private void requestAudioFocus (
        int streamType, int output, boolean exclusive, int direction)
    {
        GEMLog.debug(this, "[requestAudioFocus] category = {0}, output = {1}, exclusive = {2}",
                       streamType,
                       output,
                       exclusive);

        AudioAttributesCompat audioAttributes = null;
        int nFocusGain;

        boolean bPlayBT = false, bPlaySPK = false;
        // Clears any delay left by an earlier SCO request; only the SCO start path below sets it
        // again.
        m_nDelayMs = 0;

        if (output == 1) {
            bPlayBT = true;
        } else if (output == 2) {
            bPlaySPK = true;
        }

        // Saved before m_nStreamType changes, so the volume-control code can detect a switch from
        // voice-call back to music.
        m_nPreviousMusicStreamType = m_nStreamType;

        // A Bluetooth request whose headset cannot carry call audio falls to the else branch and,
        // since bPlaySPK is false there, gets music attributes and a duckable gain.
        if (bPlayBT && CanPlayAsBluetoothCall()) {
            m_nStreamType = AudioManager.STREAM_VOICE_CALL;
            audioAttributes = new AudioAttributesCompat.Builder()
                    .setContentType(
                            AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .setFlags(
                            AudioAttributesCompat.FLAG_AUDIBILITY_ENFORCED)
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .setUsage(
                            AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
                    .build();
            nFocusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        } else {
            if (bPlaySPK) {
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
            // The delay only applies when Bluetooth SCO is used.
            direction = 0;
            nFocusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        }

        // Exclusive overrides whichever gain was chosen above; from API 19 it is
        // GAIN_TRANSIENT_EXCLUSIVE, and older devices fall back to GAIN_TRANSIENT.
        if (exclusive) {
            if (Build.VERSION.SDK_INT >= 19) {
                nFocusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
            } else {
                nFocusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            }
        }

        GEMLog.debug(this, "[requestAudioFocus] delay = {0}", direction);

        // Request audio focus
        AudioFocusRequestCompat audioRequest = new AudioFocusRequestCompat.Builder(nFocusGain)
                .setOnAudioFocusChangeListener(this)
                .setAcceptsDelayedFocusGain(false)
                .setWillPauseWhenDucked(false)
                .setAudioAttributes(audioAttributes)
                .build();

        // A refused request notifies an error and sets the counter to 0, which drops any earlier
        // nested grants, so the next abandon takes the full release path.
        if (!m_FocusHelper.requestAudioFocus(audioRequest)) {
            JNINotifyAudioFocusError();
            m_nAudioFocusRequests = 0;
        } else {
            // The noisy receiver is registered on every grant; the final abandon unregisters it
            // and ignores IllegalArgumentException.
            m_AppContext.registerReceiver(m_AudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            Activity activity = Native.getTopActivity();
            // Volume keys follow the chosen stream only while the top activity is the map screen.
            if (activity != null && activity instanceof MainMapActivity){
                GEMLog.error(this, "[requestAudioFocus] Volume controls adjust stream: " + m_nStreamType);
                // When moving from voice-call back to music, the control stream is set to default
                // first and then to music.
                if (m_nPreviousMusicStreamType == AudioManager.STREAM_VOICE_CALL && m_nStreamType == AudioManager.STREAM_MUSIC){
                    activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                }
                activity.setVolumeControlStream(m_nStreamType);
            }

            if (bPlayBT)
            {
                // CanPlayAsBluetoothCall is evaluated again here; if it is now false, the request
                // is treated as ready to play with no SCO.
                if (CanPlayAsBluetoothCall())
                {
                    // The first Bluetooth request starts SCO and sends no grant; the grant comes
                    // from the SCO receiver when CONNECTED arrives. The flags are set before the
                    // calls so the receiver sees them on that broadcast.
                    if (!m_bSCOInitiated)
                    {
                        try
                        {
                            m_nDelayMs = direction;
                            m_bIsSCOBegin = true;
                            m_bSCOInitiated = true;
                            m_nAudioFocusRequests += 1;
                            m_AudioManager.setBluetoothScoOn(true);
                            GEMLog.error(this, "[requestAudioFocus] Start Bluetooth SCO ...");
                            m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            m_AudioManager.startBluetoothSco();
                            // The speaker is turned off so playback in communication mode goes to
                            // the SCO link.
                            m_AudioManager.setSpeakerphoneOn(false);
                        }
                        catch (Exception e2)
                        {
                            // On failure the error goes to the engine, the counter and SCO flags
                            // are reset, and the focus already granted above is given back.
                            GEMLog.error(this, "[requestAudioFocus] Cannot start Bluetooth SCO, e = " + e2.getMessage());
                            JNINotifyAudioFocusError();
                            m_nAudioFocusRequests = 0;
                            m_bIsSCOBegin = false;
                            m_bSCOInitiated = false;
                            m_FocusHelper.abandonAudioFocus();
                        }
                    }
                    else
                    {
                        // SCO is already started, or still starting, so this request only adds one
                        // level and is granted at once.
                        m_nAudioFocusRequests += 1;

                        // Notify client that it can start playing now.
                        JNINotifyAudioFocusChange(1, m_nStreamType);
                    } // end else
                }
                else
                {
                    // Bluetooth was asked for but cannot carry call audio now, so the request
                    // counts and is granted on the default route.
                    m_nAudioFocusRequests += 1;

                    // Notify client that it can start playing now.
                    JNINotifyAudioFocusChange(1, m_nStreamType);
                }
            }
            else if (bPlaySPK)
            {
                // setSpeakerphoneOn also switches the mode to MODE_NORMAL before routing to the
                // speaker.
                setSpeakerphoneOn();
                m_nAudioFocusRequests += 1;

                // Notify client that it can start playing now.
                JNINotifyAudioFocusChange(1, m_nStreamType);
            }
            else // Use default routing scheme
            {
                // The A2DP check is evaluated, but both branches below count the request and grant
                // it at once.
                boolean bDuck = isBluetoothProfileConnected(BluetoothProfile.A2DP);
                if(bDuck)
                {
                    m_nAudioFocusRequests += 1;

                    // Notify client that it can start playing now.
                    JNINotifyAudioFocusChange(1, m_nStreamType);
                }
                else
                {
                    m_nAudioFocusRequests += 1;

                    // Notify client that it can start playing now.
                    JNINotifyAudioFocusChange(1, m_nStreamType);
                }
            }
        }
    }

    /**
     * With a counter above 1 it only notifies loss and decrements, so 3 becomes 2 and 2 becomes 1.
     * At 1 or 0 it releases system focus. If SCO is on, the final loss notification comes later
     * from the SCO DISCONNECTED broadcast.
     */
    private void  abandonAudioFocus()
    {
        if(m_nAudioFocusRequests > 1)
        {
            GEMLog.debug(this, "[abandonAudioFocus] Waiting for last audio abandon (" +
                           m_nAudioFocusRequests + "->" +
                           (m_nAudioFocusRequests - 1) + ")");

            JNINotifyAudioFocusChange(0, m_nStreamType);

            m_nAudioFocusRequests -= 1; // One by one audio requests.
        }
        else
        {
            GEMLog.debug(this, "[abandonAudioFocus] Abandon audio focus (" + m_nAudioFocusRequests + ")");

            m_FocusHelper.abandonAudioFocus();

            try
            {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example when no grant came first.
                m_AppContext.unregisterReceiver(m_AudioNoisyReceiver);
            }
            catch (IllegalArgumentException ex){ }

            m_nAudioFocusRequests = 0;

            // Three endings: SCO running (stop it and wait for the broadcast), SCO initiated but
            // not on (notify now and reset), or no SCO (speaker off and notify now).
            if(m_bSCOInitiated)
            {
                if( m_AudioManager.isBluetoothScoOn())
                {
                    GEMLog.debug(this, "[abandonAudioFocus] Stop Bluetooth SCO ...");

                    m_bIsSCOBegin = false;
                    // Marks the coming disconnect as expected so the SCO receiver sends the final
                    // loss and restores the music volume.
                    m_bIsSCOEnd = true;

                    try
                    {
                        m_AudioManager.setBluetoothScoOn(false);
                        m_AudioManager.setMode(AudioManager.MODE_NORMAL);
                        m_AudioManager.stopBluetoothSco();
                    }
                    catch (Exception e2)
                    {
                        GEMLog.error(this, "[abandonAudioFocus] Cannot stop Bluetooth SCO, e = "+ e2.getMessage());
                    }
                }
                else
                {
                    // SCO was started but is not on, so no DISCONNECTED broadcast is expected; the
                    // loss is sent here and all SCO flags are cleared.
                    JNINotifyAudioFocusChange(0, m_nStreamType);

                    // Bluetooth SCO is not on, reset the SCO state.
                    m_bIsSCOBegin = false;
                    m_bIsSCOEnd = false;
                    m_bSCOInitiated = false;
                }
            }
            else
            {
                // Always disable speakerphone.
                setSpeakerphoneOff();

                JNINotifyAudioFocusChange(0, m_nStreamType);
            }
        }
    }

    /**
     * Only a permanent loss acts, by calling abandonAudioFocus, which with nested requests removes
     * just one level. Gains and transient losses are only logged, and the engine keeps its current
     * state.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            GEMLog.info(this, "[onAudioFocusChange] Audio focus re-gained.");
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            GEMLog.info(this, "[onAudioFocusChange] Permanent loss of audio focus.");
            abandonAudioFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            GEMLog.info(this, "[onAudioFocusChange] Transient loss of audio focus with possibility to duck.");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            GEMLog.info(this, "[onAudioFocusChange] Transient loss of audio focus.");
            break;
        default: break;
        } // end switch
    }

    /**
     * Exceptions are swallowed so a teardown path never fails on speaker routing; it also runs
     * when the speaker was never turned on.
     */
    private void setSpeakerphoneOff()
    {
        try
        {
            m_AudioManager.setSpeakerphoneOn(false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets MODE_NORMAL first, which leaves any communication mode set for SCO, then routes output
     * to the speaker; failures are ignored.
     */
    private void setSpeakerphoneOn()
    {
        try
        {
            m_AudioManager.setMode(AudioManager.MODE_NORMAL);

            m_AudioManager.setSpeakerphoneOn(true);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * True only when the adapter is enabled, the profile state is STATE_CONNECTED and the cached
     * proxy lists at least one connected device. Before the proxy service connects it returns
     * false, and profiles other than A2DP and HEADSET always give false.
     */
    private boolean isBluetoothProfileConnected(int nProfile) {

        if (m_AudioManager == null)
            return false;

        boolean bResult = false;

	        BluetoothAdapter adapter = null;

        // From API 18 the adapter comes from BluetoothManager; older releases use the default
        // adapter, and a failure either way gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // Get adapter instance
                adapter = ((BluetoothManager) m_AppContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            } catch (Exception ex) {
                GEMLog.error(this, "[isBluetoothProfileConnected] Cannot get Bluetooth adapter, e = " + ex.getMessage());
                return false;
            }
        } else {
            try {
                // Get adapter instance
                adapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception ex) {
                GEMLog.error(this, "[isBluetoothProfileConnected] Cannot get Bluetooth adapter, e = " + ex.getMessage());
                return false;
            }
        }

        if (adapter == null) {
            return false;
        }
        // Stays DISCONNECTED if the state query throws, so that failure makes the result false.
        int nConnectionState = BluetoothProfile.STATE_DISCONNECTED;

        try {
            // Request connection state from adapter
            nConnectionState = adapter.getProfileConnectionState(nProfile);
        } catch (Exception ex) {
            GEMLog.error(this, "[isBluetoothProfileConnected] Cannot get connection state, e = " + ex.getMessage());
        }

        // Find out if any device is connected on the profile.
        boolean isHeadsetDevices = false;

        if (nProfile == BluetoothProfile.HEADSET) {
            isHeadsetDevices = m_BluetoothHeadset != null &&
                    m_BluetoothHeadset.getConnectedDevices() != null &&
                    m_BluetoothHeadset.getConnectedDevices().size() > 0;

        } else if (nProfile == BluetoothProfile.A2DP) {
            isHeadsetDevices = m_BluetoothA2dp != null &&
                    m_BluetoothA2dp.getConnectedDevices() != null &&
                    m_BluetoothA2dp.getConnectedDevices().size() > 0;
        }

        // Return true if adapter is enabled and connected
        bResult = adapter.isEnabled() && 
                  nConnectionState == BluetoothProfile.STATE_CONNECTED &&
                  isHeadsetDevices;

        return bResult;
    }

    /**
     * Requires SCO support outside calls. A2DP connected with no music playing gives true; A2DP
     * not connected with a connected headset gives true; A2DP connected while music is active
     * gives false.
     */
    private boolean CanPlayAsBluetoothCall()
    {
        if (m_AudioManager == null){
            return false;
        }

        if (m_AudioManager.isBluetoothScoAvailableOffCall())
        {
            boolean bA2dpConnected = isBluetoothProfileConnected(BluetoothProfile.A2DP);
            if (bA2dpConnected &&
                !m_AudioManager.isMusicActive()){
                return true;
            }
            else if (!bA2dpConnected && isBluetoothProfileConnected(BluetoothProfile.HEADSET)){
                return true;
            }
        }

    return false;
  }

  /**
   * Stores the profile proxies requested in initialize. On HEADSET disconnect it routes to the
   * speaker and gives up system focus directly, without changing the request counter or the SCO
   * flags.
   */
  class CBluetoothProfileListener implements BluetoothProfile.ServiceListener
  {
		@Override
    public void onServiceConnected(int profile, BluetoothProfile proxy)
    {
			if(profile == BluetoothProfile.A2DP)
			{
				m_BluetoothA2dp = (BluetoothA2dp)proxy;
			      
				GEMLog.info(this, "[onServiceConnected] BluetoothA2dp profile connected.");
			}
			else if(profile == BluetoothProfile.HEADSET)
			{
				m_BluetoothHeadset = (BluetoothHeadset)proxy;
			      
				GEMLog.info(this, "[onServiceConnected] BluetoothHeadset profile connected.");
        			// The device list is read only to log each device's name, bond state and
        			// audio-connection state.
        			List<BluetoothDevice> bde = m_BluetoothHeadset.getConnectedDevices();
        			GEMLog.info(this, "[onServiceConnected] Bluetooth Headset profile connected: "+ bde.size() + " devices.");
        			for (BluetoothDevice device: bde) {
        				GEMLog.info(this, "[onServiceConnected] BluetoothDevice "+ device.getName() + " " + device + " " + device.getBondState()+" connected: "+m_BluetoothHeadset.isAudioConnected(device));
        			}
			}
    }

		@Override
    public void onServiceDisconnected(int profile)
    {
			if(profile == BluetoothProfile.A2DP)
			{
				m_BluetoothA2dp = null;
				
				GEMLog.info(this, "[onServiceDisconnected] BluetoothA2dp profile disconnected.");
			}
			else if(profile == BluetoothProfile.HEADSET)
			{
				m_BluetoothHeadset = null;
				
				GEMLog.info(this, "[onServiceDisconnected] BluetoothHeadset profile disconnected. Route to phone speaker.");

            try
            {
                setSpeakerphoneOn();

                m_FocusHelper.abandonAudioFocus();
            }
            catch (Exception ex)
            {
            }
			}
    }
  }

  /**
   * RINGING and OFFHOOK both send interruption begin and IDLE sends end, so a ring followed by
   * answering sends two begins before one end.
   */
  private class CPhoneStateListener extends PhoneStateListener
  {
    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
      switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:

          GEMLog.debug(this, "[CPhoneStateListener] End interruption.");

    	  JNINotifyInterruptionEnded();

        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:

          GEMLog.info(this, "[CPhoneStateListener] Begin interruption.");

        JNINotifyInterruptionBegin();

        break;
      case TelephonyManager.CALL_STATE_RINGING:

          GEMLog.info(this, "[CPhoneStateListener] Begin interruption.");

        JNINotifyInterruptionBegin();

    	  break;
     } // end switch
    } // end onCallStateChanged
  } // end CPhoneStateListener


  //=============================================================================================
  class CHeadsetProfileListener extends BroadcastReceiver
  {
    /**
     * Keeps connectedDevices, read by getHFPDeviceName, current: it is set from the headset proxy
     * when headset audio connects and cleared when audio disconnects. Other states leave it
     * unchanged. The update locks the outer session, the same lock as the synchronized
     * getHFPDeviceName.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
            String action = intent.getAction();
            if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
          	  // -1 means the extra was missing; it is logged through the invalid-state text.
          	  int nNewState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
          	  
          	  GEMLog.info(this, "[onReceive] "+getBluetoothHeadsetExtraState(nNewState));
            }
            
            if(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action))
            {
                int nNewState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
          	
                GEMLog.info(this, "[onReceive] "+getBluetoothHeadsetAudioState(nNewState));
                synchronized (SoundSession.this) {
                    // The list is taken only when the headset proxy already exists; without it, an
                    // audio-connected event leaves the previous list in place.
                    if (m_BluetoothHeadset != null && nNewState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        List<BluetoothDevice> bde = m_BluetoothHeadset.getConnectedDevices();
                        connectedDevices = bde;

                        for (BluetoothDevice device : bde) {
                            GEMLog.info(this, "[onReceive] BluetoothDevice " + device.getName() + " " + device + " " + device.getBondState() + " connected: " + m_BluetoothHeadset.isAudioConnected(device));
                        }
                    } else if (nNewState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        connectedDevices = null;
                    }
                }
            }
            
            if(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action))
            {
          	  GEMLog.info(this, "[onReceive] BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT "+intent.getIntExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1)+" "+intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD));
            }
    }
    /**
     * Maps a headset audio state to a log description; any other value, including the -1 default,
     * gives the invalid text.
     */
    public String getBluetoothHeadsetAudioState(int nValue)
    {
        switch(nValue)
        {
        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
            return "SCO audio is disconnected (STATE_AUDIO_DISCONNECTED)";
        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
            return "SCO audio is connecting (STATE_AUDIO_CONNECTING)";
        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
            return "SCO audio is connected (STATE_AUDIO_CONNECTED)";
        default:
            return "SCO audio is in invalid state (INVALID)";
        }
    }
    /**
     * Maps a headset connection state to a log description; unknown values, including -1, give the
     * invalid text.
     */
    public String getBluetoothHeadsetExtraState(int nValue)
    {
        switch(nValue)
        {
        case BluetoothHeadset.STATE_DISCONNECTED:
            return "HFP profile is in disconnected state (STATE_DISCONNECTED)";
        case BluetoothHeadset.STATE_CONNECTING:
            return "HFP profile is in connecting state (STATE_CONNECTING)";
        case BluetoothHeadset.STATE_CONNECTED:
            return "HFP profile is in connected state (STATE_CONNECTED)";
        case BluetoothHeadset.STATE_DISCONNECTING:
            return "HPF profile is in disconnecting state (STATE_DISCONNECTING)";
        default:
            return "HPF profile is in invalid state";
        }
    }
  };
  //=============================================================================================

    private class CSCOAudioStateIntentListener extends BroadcastReceiver
    {
        /**
         * Builds the filter for SCO audio state updates used when this receiver is registered in
         * initialize.
         */
        public IntentFilter getIntentFilter()
        {
            IntentFilter iFilter = new IntentFilter();

            iFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

            return iFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Starting from an empty string keeps action non-null if reading the intent throws, so
            // the equals check below can still run.
            String action = "";

            try
            {
                action = intent.getAction();

                GEMLog.debug(this, "[onReceive] action = {0}", action);
            }
            catch (Exception ex)
            {
            }

            if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
            {
                // -1 when an extra is missing; such values match no case below and are only
                // logged.
                int currentScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int prevScoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

                String description_curr_state = getScoState(currentScoState);
                String description_prev_state = getScoState(prevScoState);

                GEMLog.debug(this, "[onReceive] Previous state = {0}", description_prev_state);
                GEMLog.debug(this, "[onReceive] Current state = {0}", description_curr_state);

                // CONNECTING and unknown states fall through the switch with no action.
                switch(currentScoState)
                {
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    GEMLog.debug(this, "[onReceive] Bluetooth SCO disconnected");
                    // This is the disconnect that abandonAudioFocus asked for, so the final loss
                    // goes to the engine here, the speaker is turned off and all request state is
                    // reset.
                    if (m_bIsSCOEnd)
                    {
                        JNINotifyAudioFocusChange(0, m_nStreamType);

                        try
                        {
                            // Restore music track volume if it was decremented by one.
                            if (m_nPreviousMusicStreamVolume > -1 && m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == m_nPreviousMusicStreamVolume - 1)
                                m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nPreviousMusicStreamVolume, 0);
                        }
                        catch (Exception e)
                        {
                        }

                        // Always disable speakerphone.
                        setSpeakerphoneOff();

                        m_nAudioFocusRequests = 0;
                        m_bIsSCOEnd = false;

                        m_bSCOInitiated = false;
                    }
                    else if (m_bSCOInitiated || m_bIsSCOBegin)
                    {
                        // Bluetooth is being disconnected, disable speakerphone and notify
                        // interested user that audio is not available any more.
                        JNINotifyAudioFocusError();

                        // Always disable speakerphone.
                        setSpeakerphoneOff();

                        // An unexpected drop while SCO was in use: the engine gets an error
                        // instead of a loss, and the counter and flags are reset so the next
                        // request starts SCO again.
                        m_nAudioFocusRequests = 0;
                        m_bSCOInitiated = false;
                        m_bIsSCOBegin = false;
                        m_bIsSCOEnd = false;
                    }
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    GEMLog.debug(this, "[onReceive] Bluetooth SCO connected");
                    // Only the first CONNECTED after a start grants focus; repeated CONNECTED
                    // broadcasts are ignored because the flag is cleared first.
                    if(m_bIsSCOBegin)
                    {
                        // Reset begin variable so this block runs only once.
                        m_bIsSCOBegin = false;

                        try
                        {
                            // store music track volume.
                            m_nPreviousMusicStreamVolume = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        catch (Exception e)
                        {
                            // -1 turns off the volume restore in the DISCONNECTED handler.
                            m_nPreviousMusicStreamVolume = -1;
                        }

                        // For example, direction 500 gives m_nDelayMs 500, so the grant runnable
                        // runs on the UI thread 500 ms later and then posts the grant to the
                        // engine; a delay of 0 grants at once.
                        if(m_nDelayMs != 0 && m_GrantAudioFocusRunnable != null)
                        {
                            GEMLog.debug(this, "[onReceive] Delay focus change by {0} ms", m_nDelayMs);

                            AppUtils.runDelayedOnUIThread(m_GrantAudioFocusRunnable, m_nDelayMs);
                        }
                        else
                        {
                            JNINotifyAudioFocusChange(1, m_nStreamType);
                        }
                    } // if(m_bIsSCOBegin)
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    GEMLog.debug(this, "[onReceive] Bluetooth SCO error");
                    // Errors are ignored unless SCO is starting, running or stopping; on API 29
                    // and later they are ignored entirely.
                    if(m_bSCOInitiated || m_bIsSCOBegin || m_bIsSCOEnd)
                    {
                    	// The error is only handled below API level 29.
                    	if(Build.VERSION.SDK_INT < 29)
                    	{
	                        // Bluetooth is being disconnected, disable speakerphone and notify
	                        // interested user that audio is not available any more.
	                        JNINotifyAudioFocusError();
	
	                        // Always disable speakerphone.
	                        setSpeakerphoneOff();
	
	                        m_nAudioFocusRequests = 0;
	                        m_bSCOInitiated = false;
	                        m_bIsSCOBegin = false;
	                        m_bIsSCOEnd = false;
                    	}
                    }
                    break;
                } // switch

            } // if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
        } // end onReceive

        /**
         * Maps SCO states to log descriptions, with a default for -1 and any unknown value.
         */
        public String getScoState(int nState)
        {
            switch (nState)
            {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return "SCO audio channel is established (SCO_AUDIO_STATE_CONNECTED)";
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return "SCO audio channel is being established (SCO_AUDIO_STATE_CONNECTING)";
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return "SCO audio channel is invalidated (SCO_AUDIO_STATE_DISCONNECTED)";
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                return "Error trying to obtain the SCO audio channel (CO_AUDIO_STATE_ERROR)";
            default:
                return "SCO audio channel is in invalid state (INVALID)";
            } // end switch
        } // end getScoState
    } // end CSCOAudioStateIntentListener

    /**
     * Native callbacks into the engine; this class calls them only from the Runnables that the
     * JNINotify helpers post to the engine thread.
     */
    public static native void notifyInterruptionBegin();
    public static native void notifyInterruptionEnded();
    public static native void notifyAudioFocusChange(int focusChange, int streamType);
    public static native void notifyAudioFocusError();


    /**
     * One shared filter instance is used for every noisy-receiver registration across requests.
     */
    private static final IntentFilter AUDIO_NOISY_INTENT_FILTER =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Written by the headset receiver while holding the session lock and read by getHFPDeviceName
     * under the same lock.
     */
    private List<BluetoothDevice> connectedDevices = null;
    private BroadcastReceiver m_AudioNoisyReceiver = null;
    private CHeadsetProfileListener m_HeadsetProfileListener;

    /**
     * Returns the first bonded device whose headset audio is connected; otherwise the first bonded
     * device in the list; otherwise null. An empty or missing list also gives null. The list is
     * the one saved at the last audio-connected broadcast.
     */
    public synchronized String getHFPDeviceName() {
        if (connectedDevices == null || connectedDevices.isEmpty()) {
            return null;
        }
        for (BluetoothDevice device : connectedDevices) {
            if ((device.getBondState() == BluetoothDevice.BOND_BONDED) && m_BluetoothHeadset != null && m_BluetoothHeadset.isAudioConnected(device)) {
                return device.getName();
            }
        }
        // Fall back to any bonded device, even if its audio is not connected.
        for (BluetoothDevice device : connectedDevices) {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                return device.getName();
            }
        }
        return null;
    }

    /**
     * Maps an audio mode to its constant name for log text; any other value gives "INVALID".
     */
    private String getModeString(int mode)
    {
        String text = AudioManager.MODE_NORMAL == mode ? "MODE_NORMAL" : AudioManager.MODE_RINGTONE == mode ? "MODE_RINGTONE" :
                AudioManager.MODE_IN_CALL == mode ? "MODE_IN_CALL" :
                        AudioManager.MODE_IN_COMMUNICATION == mode ? "MODE_IN_COMMUNICATION" : "INVALID";
        return text;
    }
}
