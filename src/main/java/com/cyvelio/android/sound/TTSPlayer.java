/*
 * Wraps the Android text-to-speech engine for a native caller. It speaks turn instructions,
 * rewrites phone and road-code markup for specific engines, and reports the outcome back through
 * the Native finished and cancel callbacks. initialize creates the engine and two timer runnables,
 * and onInit marks success; on a first init, onInit also starts a background task that finds the
 * default and supported locales and then signals the native side. speak sets the stop and start
 * flags and arms a start timeout, and the engine callbacks post to the UI handler to clear timers
 * and flags and send the notification. stop and cancel arm a shorter timer, so the native side is
 * notified even when onDone never arrives.
 */
package com.cyvelio.android.sound;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as both the engine's init listener and its utterance progress listener, so the engine's
 * callbacks for the utterances queued here land on this instance.
 */
public class TTSPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    private final static int GEM_TTS_PLAYER_STATUS_SUCCESSFUL = 0;
	private final static int GEM_TTS_PLAYER_STATUS_INITIALIZING = 1;
	private final static int GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL = 2;
	/**
	 * Starts as initializing, and onInit moves it to successful only from initializing. The
	 * background task sets it to unsuccessful when reading the default locale throws.
	 * isInitialized needs both this status and a live talker.
	 */
	private int m_nInitStatus = GEM_TTS_PLAYER_STATUS_INITIALIZING;
	
	private Context m_Context = null;
	/**
	 * Volatile because the background task reads the talker on a worker thread, while restart and
	 * release replace it elsewhere.
	 */
	private volatile TextToSpeech m_Talker = null;
	
	/**
	 * Filled by the background task from the engine's default voice or language. It is reset to
	 * null when its language is empty or when it is not in the supported list, which disables the
	 * country-only branch of setLanguage.
	 */
	private Locale m_DefaultLocale = null;
	private Locale m_CurrentLocale = null;
	/**
	 * Built once by the background task and cleared only by release, so a restart keeps the
	 * earlier list.
	 */
	private Locale[] m_SupportedLocales = null;
	
	/**
	 * Set by restart so that the next onInit reapplies m_CurrentLocale instead of running locale
	 * discovery again.
	 */
	private boolean m_bRestartRequested = false;
	/**
	 * Pending-notification flags; every consumer checks cancel before stop, so cancel wins when
	 * both are set. speak sets the stop flag once the engine accepts an utterance, so its normal
	 * onDone reports finished.
	 */
	private boolean m_bSignalCancel = false;
	private boolean m_bSignalStop = false;
	/**
	 * True from a successful speak() until onStart arrives, stop() runs or the start checker fires.
	 */
	private boolean m_bSignalOnStart = false;
	
	/**
	 * Both checkers are created in initialize; they are null before that and after release.
	 */
	private Runnable m_CancelStopStatusChecker = null;
	private Runnable m_onStartStatusChecker = null;
			
	// AsyncTasks
	private AsyncTTSEngineInitializationFinished m_InitializerTask = null;

	private static final float PREFERENCE_SPEECH_RATE = 1.0f;
	private static final float PREFERENCE_PITCH = 1.0f;

	/**
	 * Group 1 is the bracketed text and group 2 the parenthesised text, both matched lazily;
	 * formatPhonemes uses group 2 as the phoneme string and, for one engine, group 1 as xml:lang.
	 */
	private static final String TTS_PHONE_PATTERN = "\\\\PHONE=\\[((?:.*?))\\]\\((.*?)\\)";
	/**
	 * Matches a digit, a single letter, then a comma or period followed by exactly one whitespace
	 * at the very end; for example "7A. " becomes "7 A ." in formatRoadCodes.
	 */
	private static final String TTS_ROADCODE_PATTERN = "(\\d)\\s*([a-zA-Z]{1})\\s*[,.]\\s{1}\\z";
	/**
	 * Group 1 is a digit with optional spaces, commas or periods; group 2 is a letter followed by
	 * a run of letters, commas, periods or spaces; formatRoadCodes lowercases group 2.
	 */
	private static final String TTS_ROADCODE_LOWERCASE_PATTERN = "(\\d\\s*[,.]*)\\s*([a-zA-Z]{1}\\s*[,.a-zA-Z]*\\s*)";
	/**
	 * At the start, an "A" followed by whitespace and digits; for English, "A 40" is joined to
	 * "A40".
	 */
	private static final String TTS_ROADCODE_A_PATTERN = "^A\\s+(\\d+)";
	private static final String TTS_HYPHEN_REPLACE_PATTERN = "-";
	/**
	 * Whitespace, any one character and a hyphen; replacing the match with a space turns "Foo
	 * X-bar" into "Foo bar".
	 */
	private static final String TTS_HYPHENED_CUT_PATTERN = "(\\s.-)";	
	
	// Time in milliseconds to wait for the Utterance Progress Listener
	// to emit the expected onDone(...) / onStart(...) events.
	private static final int CANCEL_STOP_STATUS_CHECK_TIME = 1500;
	private static final int ONSTART_STATUS_STATUS_CHECK_TIME = 5000;
	
	private static final String UTTID_TURN_INSTRUCTION = "TURN_INSTRUCTION"; 

	/**
	 * One parameter map reused by every speak. The utterance id is put once in the constructor and
	 * volume and stream are overwritten before each call, so every queued utterance carries the
	 * TURN_INSTRUCTION id.
	 */
	private final HashMap<String, String> PARAMS_TURN_INSTRUCTION = new HashMap<String, String>();
	
	public TTSPlayer() {
		this.PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTID_TURN_INSTRUCTION);
	}
	
	/**
	 * Null until the background task has set it, and null again if the task rejected the default
	 * locale.
	 */
	public Locale getDefaultLanguage() {
		return m_DefaultLocale;
	}
	
	public Locale[] getSupportedLanguages() {
		return m_SupportedLocales;
	}
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (m_Talker != null) {
				if (m_nInitStatus == GEM_TTS_PLAYER_STATUS_INITIALIZING) {
					m_nInitStatus = GEM_TTS_PLAYER_STATUS_SUCCESSFUL;
					
					if (!m_bRestartRequested) {
						// Reset the default locale so clients don't receive
						// a stale value until the initializer task finishes
						m_DefaultLocale = null;
						
						// Asynchronous work to prevent UI freeze
						m_InitializerTask = new AsyncTTSEngineInitializationFinished();
						m_InitializerTask.execute();
					} else if (m_CurrentLocale != null) {
						// Apply the selected language again now that the new engine is bound
						m_Talker.setLanguage(m_CurrentLocale);
					}
					
					// Add listener for utterance progress
					m_Talker.setOnUtteranceProgressListener(this);					
				}
			}
		}
		
		GEMLog.info(TTSPlayer.class, "[onInit] status = " + status + ", initStatus = " + m_nInitStatus);
	}
	
	@Override
	public void onDone(final String uttId) {
		if (m_Talker != null) {
			// Restore the preferred speech rate
			m_Talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
		}
		
		// Any other id reports finished directly on the callback thread and resets the flags, but
		// leaves the timers armed.
		if (uttId.equals(UTTID_TURN_INSTRUCTION)) {
			GEMApplication.getInstance().getUIHandler().post(new Runnable() {
		        @Override
		        public void run() {
		        	AppUtils.removeTaskFromUIThread(m_CancelStopStatusChecker);
		        	AppUtils.removeTaskFromUIThread(m_onStartStatusChecker);
		        	m_bSignalOnStart = false;
		        	
		        	// After a plain speak, only the stop flag is set, so a normal end reports
		        	// finished. After cancel while speaking, both flags are set and cancel is
		        	// reported. If a timer already consumed the flags, nothing is sent.
		        	if (m_bSignalCancel) {
		        		GEMLog.error(TTSPlayer.class, "[onDone(" + uttId + ")] notify cancel");
		        		
		        		Native.ttsPlayerNotifyCancel();
		        	} else if (m_bSignalStop) {
		        		GEMLog.error(TTSPlayer.class, "[onDone(" + uttId + ")] notify finished");
		        		
		        		Native.ttsPlayerNotifyFinished();
		        	}
		        	
		        	// Reset signals (just in case)
					m_bSignalCancel = false;
					m_bSignalStop = false;
		        }
			});
		} else {
			GEMLog.error(TTSPlayer.class, "[onDone(" + uttId + ")] utterance Id different from " + UTTID_TURN_INSTRUCTION + ". Notify finished");
			
			Native.ttsPlayerNotifyFinished();
			
	    	// Reset signals (just in case)
			m_bSignalCancel = false;
			m_bSignalStop = false;
		}
	}

	@Override
	public void onError(final String uttId) {
		// Every error is reported as finished. The signal flags are reset and the checkers removed.
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
	        @Override
	        public void run() {
	        	GEMLog.error(TTSPlayer.class, "[onError(" + uttId + ")] an error occurred");
	        	
	        	AppUtils.removeTaskFromUIThread(m_CancelStopStatusChecker);
	        	AppUtils.removeTaskFromUIThread(m_onStartStatusChecker);
	        	m_bSignalCancel = false;
	        	m_bSignalStop = false;
	        	m_bSignalOnStart = false;
	        	
	        	Native.ttsPlayerNotifyFinished();
	        }
		});
	}

	@Override
	public void onStart(final String uttId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
	        @Override
	        public void run() {
	        	// Playing started, so the restart timer is no longer needed
	        	AppUtils.removeTaskFromUIThread(m_onStartStatusChecker);
	        	
	        	if (m_bSignalOnStart) {
	        		GEMLog.error(TTSPlayer.class, "[onStart(" + uttId + ")] start playing");
	        	}
	        	
	        	m_bSignalOnStart = false;
	        }
		});
	}
	
	/**
	 * Does nothing when already initialized. Otherwise it shuts down any previous engine and binds
	 * a new one, and it builds the checkers. The engine becomes usable only after onInit, so until
	 * then isInitialized stays false and speak reports finished immediately.
	 */
	public void initialize(Context context) {
		if (!isInitialized()) {
			try {
				m_Context = context;
				m_bRestartRequested = false; 
				
				if (m_Talker != null) {
					m_Talker.shutdown();
				}
				
				m_nInitStatus = GEM_TTS_PLAYER_STATUS_INITIALIZING;
				m_Talker = new TextToSpeech(m_Context, this);

				if (m_Talker != null) {
					GEMLog.info(this, "[initialize] Created TTS");
					m_Talker.setPitch(PREFERENCE_PITCH);
					m_Talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
				}
				
				// Notifies cancel or finished when, after cancel or stop,
				// onDone(uttId) was not received from the engine in time
				m_CancelStopStatusChecker = new Runnable() {
		            // Clears the flag it reports before notifying, with cancel checked first, as
		            // in onDone.
		            public void run() {
						if (m_bSignalCancel) {
			        		GEMLog.error(TTSPlayer.class, "[stop] timer for onDone(...) expired, notify cancel");
			        				
			        		m_bSignalCancel = false;

			        		Native.ttsPlayerNotifyCancel();
						} else if (m_bSignalStop) {
			        		GEMLog.error(TTSPlayer.class, "[stop] timer for onDone(...) expired, notify finished");
			        				
			        		m_bSignalStop = false;
			        		
							Native.ttsPlayerNotifyFinished();
						}
					}
				};
				
				// Restarts the talker when onStart(...) was not received in time
				m_onStartStatusChecker = new Runnable() {
		            // Restarts the engine and reports finished, so the native side is not left
		            // waiting for an utterance that never began.
		            public void run() {
		            	if (m_bSignalOnStart) {
		            		GEMLog.error(TTSPlayer.class, "[speak] timer for onStart(...) expired, restart TTS talker");
		        			
		            		m_bSignalOnStart = false;

		            		TTSPlayer.this.restart();
	
		            		Native.ttsPlayerNotifyFinished();
		            	}
					}
				};
			} catch (Exception e) {
				GEMLog.error(this, "[initialize] e = " + e.getMessage());
			}
		}
	}
	
	public boolean isInitialized() {
		boolean bIsInitialized = false;
		
		if ((m_Talker != null) && (m_nInitStatus == GEM_TTS_PLAYER_STATUS_SUCCESSFUL)) {
			bIsInitialized = true;
		}
				
		return bIsInitialized;
	}
	
	/**
	 * Drops the pending start check and stops and shuts down the old engine. It then binds a new
	 * one with the restart flag set, so onInit skips discovery and reapplies m_CurrentLocale.
	 * Until that onInit, the status is initializing and speak reports finished at once. Any
	 * exception ends in release.
	 */
	public void restart() {
		AppUtils.removeTaskFromUIThread(m_onStartStatusChecker);
		
		try {
			m_Talker.stop();
			m_Talker.shutdown();
			
			m_bRestartRequested = true; 
			m_nInitStatus = GEM_TTS_PLAYER_STATUS_INITIALIZING;
			m_Talker = new TextToSpeech(m_Context, this);
			
			// Restore the talker attributes
			if (m_Talker != null) {
				m_Talker.setPitch(PREFERENCE_PITCH);
				m_Talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
				m_Talker.setLanguage(m_CurrentLocale);
				
				GEMLog.info(this, "[restart] restarted TTS talker with language = " + m_CurrentLocale.getLanguage() + ", country = " + m_CurrentLocale.getCountry());
			}	
		} catch (Exception e) {
			GEMLog.error(this, "[restart] e = " + e.getMessage());
			release();
		}
	}
	
	/**
	 * When not initialized, it only shuts down any engine. Otherwise it stops speech, removes the
	 * delayed checker and runs it synchronously, so a pending cancel or finished notice is sent
	 * before the flags and runnables are dropped. That run must come before the checker is nulled.
	 * Afterwards isInitialized is false because the talker is null.
	 */
	public void release() {
		if (!isInitialized()) {
			if (m_Talker != null) {
				m_Talker.shutdown();
				m_Talker = null;
			}
			return;
		}
		
		try {
			stop();
			
			AppUtils.removeTaskFromUIThread(m_CancelStopStatusChecker);
			m_CancelStopStatusChecker.run();

			m_Context = null;
			
			m_Talker.shutdown();
			m_Talker = null;
			
			m_DefaultLocale = null;
			m_CurrentLocale = null;
			m_SupportedLocales = null;
			
			m_bRestartRequested = false; 
			m_bSignalCancel = false;
			m_bSignalStop = false;
			
			m_CancelStopStatusChecker = null;
			m_onStartStatusChecker = null;
			
			if (m_InitializerTask != null) {
				m_InitializerTask.cancel(true);
			}
			m_InitializerTask = null;
			
			GEMLog.info(this, "[release] release TTS talker");
		} catch (Exception e) {
			GEMLog.error(this, "[release]: cannot release TTS talker, exception: " + e.getMessage());
		}
	}
	
	/**
	 * While the engine is speaking, it stops it and arms the 1.5 s checker, leaving notification
	 * to onDone or the checker. When idle, it sends any pending notification at once; for example,
	 * cancel after an utterance already ended reports cancel immediately.
	 */
	public void stop() {
		AppUtils.removeTaskFromUIThread(m_onStartStatusChecker);
		m_bSignalOnStart = false;
		// isSpeaking answers true if the engine query throws, which sends this into the stopping
		// branch.
		if (isSpeaking()) {
			try {
				m_Talker.stop();		
				
				GEMLog.info(this, "[stop] TTS talker stopped");
				
				m_bSignalStop = true;
				
				// Set the stop check timer (run as a delayed task on the UI thread)
				// in case the onDone(...) event is not received after a talker stop.
				AppUtils.runDelayedOnUIThread(this.m_CancelStopStatusChecker, CANCEL_STOP_STATUS_CHECK_TIME);
			} catch (Exception e) {
				GEMLog.error(this, "[stop] e = " + e.getMessage());
			}
		} else {
			if (m_bSignalCancel) {
				GEMLog.error(this, "[stop] notify cancel");
				
				// Reset signal then notify cancel
				m_bSignalCancel = false;
				
				Native.ttsPlayerNotifyCancel();
			} else if (m_bSignalStop) {
				GEMLog.error(this, "[stop] notify finished");

				// Reset signal then notify finished
				m_bSignalStop = false;
				
				Native.ttsPlayerNotifyFinished();
			}
		}
	}
	
	/**
	 * The flag is set before stop, so both branches of stop report cancel instead of finished.
	 */
	public void cancel() {
		m_bSignalCancel = true;
		
		stop();
	}
		
	/**
	 * True only for the two engine package names that formatPhonemes turns into phoneme markup.
	 */
	public boolean isPhonemeSupported() {
		boolean bIsPhonemeSupported = false;
		
		if (isInitialized()) {
			String defaultEngine = m_Talker.getDefaultEngine();
			
			if ((defaultEngine.compareTo("com.svox.pico") == 0) || (defaultEngine.compareTo("com.ivona.tts") == 0)) {
				bIsPhonemeSupported = true;
			}
		}
			
		return bIsPhonemeSupported;
	}
	
	/**
	 * False with no engine; true when the engine query throws, so an unknown state is treated as
	 * speaking.
	 */
	public boolean isSpeaking() {
		if (m_Talker == null) {
			return false;
		}
		
		boolean bIsSpeaking = true;
		
		// isSpeaking() may throw, e.g. if it is used after shutdown() was called
		try {
			bIsSpeaking = m_Talker.isSpeaking();
		} catch (Exception e) {
			GEMLog.error(this, "[isSpeaking] e = " + e.getMessage());
		}
		
		return bIsSpeaking;
	}
	
	/**
	 * Each early exit reports finished, so the native side gets a completion for a request that is
	 * not spoken. Text passes through phone tags, road codes, the hyphen cut and engine-specific
	 * hyphen removal, then is queued with QUEUE_FLUSH, which replaces anything still queued.
	 */
	public void speak(int streamType, String ttsText, int ttsVolume) {
		if (!isInitialized() || (ttsText == null)) {
			Native.ttsPlayerNotifyFinished();
			return;
		}
		
		try {
			GEMLog.info(this, "[speak] received text = {0} | streamType = {1} | volume = {2}", ttsText, Integer.valueOf(streamType), Integer.valueOf(ttsVolume));
		} catch (Exception e) {}
		
		// <send additional text markup>		
		// Replace phone tags with SAMPA phoneme markup
		if (ttsText.contains("\\PHONE=")) {
			ttsText = formatPhonemes(ttsText);
			
			// No formatted text means the hint is not played
			if (ttsText == null) {
				Native.ttsPlayerNotifyFinished();
				return;
			}
		}
		
		// Format roadcode: split letters
		if (ttsText.contains("\\ROADCODE=")) {
			ttsText = formatRoadCodes(ttsText);
		}
		
		try {
			GEMLog.info(this, "[speak] formated text = {0}", ttsText);
		} catch (Exception e) {}
		
		// Cut hyphened text
		ttsText = ttsText.replaceAll(TTS_HYPHENED_CUT_PATTERN, " ");
		// </send additional text markup>	
	
		// Set OUT stream and volume before every speak
		String volumeStr = "0.6";
		
		// Maps the native volume to the engine's scale: up to 3 gives 0.3, 4 to 9 gives 0.6, and
		// 10 or more gives 1.0; for example, 7 gives 0.6.
		if (ttsVolume <= 3) {
			volumeStr = "0.3";
		} else if (ttsVolume >= 10) {
			volumeStr = "1.0";
		}
		
		PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, volumeStr);
		PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));

		String defaultEngine = m_Talker.getDefaultEngine();
		
		// Replace all hyphens for the Google and Samsung engines
		if ((defaultEngine.compareTo("com.google.android.tts") == 0) || (defaultEngine.compareTo("com.samsung.SMT") == 0)) {
			// Removes every remaining hyphen, after the cut pattern has already dropped
			// whitespace-letter-hyphen runs.
			ttsText = ttsText.replaceAll(TTS_HYPHEN_REPLACE_PATTERN, " ");
		}
		
		try {
			// The flags and start timer are set only after speak returns without throwing.
			m_Talker.speak(ttsText, TextToSpeech.QUEUE_FLUSH, PARAMS_TURN_INSTRUCTION);
			
			// Signals that utterance was passed successfully to the engine
			m_bSignalStop = true;
			m_bSignalOnStart = true;

			// Set the on start timer (run as a delayed task on the UI thread):
			// if onStart(...) is not received in time, the TTS talker is restarted.
			AppUtils.runDelayedOnUIThread(m_onStartStatusChecker, ONSTART_STATUS_STATUS_CHECK_TIME);			
		} catch (Exception e) {
			GEMLog.error(this, "[speak] e = " + e.getMessage());
		}
	}	
	
	/**
	 * Requires an initialized engine. A two-letter language and country build and apply a new
	 * locale. A country alone reuses the default locale only for HK with yue/HKG, TW with zho/TWN
	 * or CN with zho/CHN, comparing the default's own codes to those three-letter strings. Any
	 * other input leaves the current locale unchanged.
	 */
	public void setLanguage(final String iLanguageISO2Code, final String iCountryISO2Code) {
		GEMLog.debug(this, "[setLanguage] languageISO2Code = " + iLanguageISO2Code + ", countryISO2Code = " + iCountryISO2Code);
		
		if (!isInitialized()) {
			return;
		}
        
		// Both ISO2 codes for language and for country exist
		if ((iLanguageISO2Code != null) && (iLanguageISO2Code.length() == 2) &&
			(iCountryISO2Code != null) && (iCountryISO2Code.length() == 2)) {
			try {
				m_CurrentLocale = new Locale(iLanguageISO2Code, iCountryISO2Code);
				
				m_Talker.setLanguage(m_CurrentLocale);

				GEMLog.info(this, "[setLanguage] language = " + m_CurrentLocale.getLanguage() + ", country = " + m_CurrentLocale.getCountry());
			} catch (Exception e) {
				GEMLog.error(this, "[setLanguage] e = " + e.getMessage());
			}
		} else {
			// Only ISO2 code for country exists and this is enough to cover 3 cases
			if (((iLanguageISO2Code == null) || (iLanguageISO2Code.length() != 2)) && ((iCountryISO2Code != null) && (iCountryISO2Code.length() == 2))) {
				if (m_DefaultLocale != null) {
					String strCountryISO3Code = m_DefaultLocale.getCountry();
					String strLanguageISO3Code = m_DefaultLocale.getLanguage();
					
					if ((strCountryISO3Code != null) && (strLanguageISO3Code != null)) {
						if (iCountryISO2Code.equalsIgnoreCase("HK") && strCountryISO3Code.equalsIgnoreCase("HKG")  && strLanguageISO3Code.equalsIgnoreCase("yue")) {
							m_CurrentLocale = m_DefaultLocale;
							m_Talker.setLanguage(m_CurrentLocale);
							
							GEMLog.info(this, "[setLanguage] yue - HKG, current locale = m_DefaultLocale");
						} else if (iCountryISO2Code.equalsIgnoreCase("TW") && strCountryISO3Code.equalsIgnoreCase("TWN") && strLanguageISO3Code.equalsIgnoreCase("zho")) {
							m_CurrentLocale = m_DefaultLocale;
							m_Talker.setLanguage(m_CurrentLocale);
	
							GEMLog.info(this, "[setLanguage] zho - TWN, current locale = m_DefaultLocale");
						} else if (iCountryISO2Code.equalsIgnoreCase("CN") && strCountryISO3Code.equalsIgnoreCase("CHN")  && strLanguageISO3Code.equalsIgnoreCase("zho")) {
							m_CurrentLocale = m_DefaultLocale;
							m_Talker.setLanguage(m_CurrentLocale);
	
							GEMLog.info(this, "[setLanguage] zho - CHN, current locale = m_DefaultLocale");
						}
					}
				}
			}
		}
	}
	
	// Returns our own current locale, as selected through setLanguage(...)
	public Locale getLanguage() {		
		return m_CurrentLocale;
	}
	
	/**
	 * Returns null, meaning the hint is dropped, when not initialized, on null text, or for pico
	 * without a current locale. Pico turns each tag into an xsampa phoneme and wraps the text in
	 * one speak element tagged language-country; three-letter codes are swapped for those of the
	 * best matching supported locale. Ivona wraps each tag in its own speak element using group 1.
	 * Other engines get the text, tags included, unchanged.
	 */
	private String formatPhonemes (String ttsText) {
		String output = null;
		
		if (!isInitialized() || (ttsText == null)) {
			return output;
		}
		
		String defaultEngine = m_Talker.getDefaultEngine();
		if (defaultEngine.compareTo("com.svox.pico") == 0) {				
			output = ttsText.replaceAll(TTS_PHONE_PATTERN, "<phoneme alphabet=\"xsampa\" ph=\"$2\"/>");
			
			// String to put text in <speak> with the right locale
			if (m_CurrentLocale != null) {
				String strLocaleLanguageISO3 = m_CurrentLocale.getLanguage();
				String strLocaleCountryISO3 = m_CurrentLocale.getCountry();
				
				// The case when the locale uses 3 letter codes
				if ((strLocaleLanguageISO3 != null) && (strLocaleLanguageISO3.length() == 3) && (strLocaleCountryISO3 != null) && (strLocaleCountryISO3.length() == 3)) {
					
					Locale bestLocale = getBestMatchingLocale(strLocaleLanguageISO3, strLocaleCountryISO3);
					
					if(bestLocale != null){
						strLocaleLanguageISO3 = bestLocale.getLanguage();
						strLocaleCountryISO3 = bestLocale.getCountry();
					}
				}
				
				if ((strLocaleLanguageISO3 == null) || (strLocaleCountryISO3 == null)) {
					return null;
				}
				
				output = String.format("<speak xml:lang=\"%s\"> %s </speak>", strLocaleLanguageISO3 + "-" + strLocaleCountryISO3, output);
			} else {
				// If there is no chosen locale by the user, return null (this means TTS hint is not played)
				output = null;
			}
		} else if (defaultEngine.compareTo("com.ivona.tts") == 0) {
			// For IVONA engine the language from the phone tag is put in <speak>
			output = ttsText.replaceAll(TTS_PHONE_PATTERN, "<speak xml:lang=\"$1\"><phoneme alphabet=\"x-sampa\" ph=\"$2\"/></speak>");
		} else {
			// Other engines get the text unchanged
			output = ttsText;
		}
		
		return output;
	}
	
	/**
	 * Copies text outside road-code tags unchanged and replaces each tag with its processed
	 * content, without the markers. A tag with no closing parenthesis ends the scan, so the text
	 * from that tag on is dropped. When not initialized, the result is the empty string.
	 */
	private String formatRoadCodes(String ttsText) {
		StringBuilder output = new StringBuilder();
		
		if (!isInitialized() || (ttsText == null)) {
			return output.toString();
		}
		
		String defaultEngine = m_Talker.getDefaultEngine();
		
		int lo = 0;
		int len = ttsText.length();
		
		while (lo < len) {
			int hi = ttsText.indexOf("\\ROADCODE=(", lo);
			if(hi < 0){
				output.append(ttsText.substring(lo, len));
				break;
			}
			
			output.append(ttsText.substring(lo, hi));
			int lo0 = hi + "\\ROADCODE=(".length();
			
			hi = ttsText.indexOf(")", lo0);
			if (hi < 0) {
				break;
			}
			
			String nodeContent = ttsText.substring(lo0, hi);
			// For engines other than Samsung, inserts a space before the first comma, so "12B,"
			// becomes "12B ,".
			if (defaultEngine.compareTo("com.samsung.SMT") != 0) {				
				int commaIndex = nodeContent.indexOf(",");

				if (commaIndex != -1) {
					nodeContent = new StringBuffer(nodeContent).insert(commaIndex, " ").toString();
				}
			}

			// Separate a trailing letter from the preceding digit, keeping the final "." or ","
			try {
				if (nodeContent.endsWith(". ")) {
					nodeContent = nodeContent.replaceAll(TTS_ROADCODE_PATTERN, "$1 $2 .");
				} else {
					nodeContent = nodeContent.replaceAll(TTS_ROADCODE_PATTERN, "$1 $2 ,");
				}
								
				// Case changes apply only to codes containing at least one digit; others are
				// appended as they are.
				boolean bHasNumber = false;
				if ((nodeContent != null) && !nodeContent.isEmpty()) {
					char[] strChars = nodeContent.toCharArray();
					for (char singleChar: strChars) {
				        if (Character.isDigit(singleChar)) {
				        	bHasNumber = true;
				        	
				        	break;
				        }
				    }
				}
				
				// For English join a leading "A" with the following number
				String curLanguage = (getLanguage() != null) ? getLanguage().getLanguage() : "";
				String enLanguage = (new Locale("en")).getLanguage();
				
				if (curLanguage.equals(enLanguage)) {
					nodeContent = nodeContent.replaceAll(TTS_ROADCODE_A_PATTERN, "A$1");
				}
			
				// For example, "e12a" is uppercased to "E12A", and the letter after the digit is
				// lowercased, giving "E12a". "M4" has no letter after a digit, so nothing matches
				// and "M4" is appended.
				if (bHasNumber) {
					// Uppercase the code, then lowercase the letters that follow a digit
					nodeContent = nodeContent.toUpperCase();
					
					StringBuffer roadCodeBuffer = new StringBuffer();
					boolean bAppend = false;
					
					Pattern patternLowercase = Pattern.compile(TTS_ROADCODE_LOWERCASE_PATTERN);
					Matcher matcherLowercase = patternLowercase.matcher(nodeContent);
										
					while (matcherLowercase.find()) {
						matcherLowercase.appendReplacement(roadCodeBuffer, matcherLowercase.group(1) + matcherLowercase.group(2).toLowerCase());
						
						bAppend = true;
					}
					
					if (bAppend) {
						matcherLowercase.appendTail(roadCodeBuffer);
						output.append(roadCodeBuffer);
					} else {
						output.append(nodeContent);
					}
				} else {
					output.append(nodeContent);
				}
			} catch (Exception e) {
				// On any exception, the content is appended in whatever state the steps above left
				// it.
				output.append(nodeContent);
			}
			
			// Scanning resumes just past the closing parenthesis.
			lo = hi + 1;
		}
		
		return output.toString();
	}
	
	// Check whether iLanguageISO3Code and iCountryISO3Code are among the supported locales
	public Locale isLanguageSupported(String iLanguageISO3Code, String iCountryISO3Code) {
		Locale finalLocale = null;
		
		if (!isInitialized()) {
			return finalLocale;
		}
		
		Locale dataLocale = new Locale(iLanguageISO3Code, iCountryISO3Code);
		
		Locale[] locales = getSupportedLanguages();
		
		if ((locales == null) || (locales.length <= 0)) {
			return finalLocale;
		}
		
		for(Locale tempLocale: locales){
			if (iLanguageISO3Code.equalsIgnoreCase(tempLocale.getISO3Language()) && iCountryISO3Code.equalsIgnoreCase(tempLocale.getISO3Country())) {
				GEMLog.info(this, "[isLanguageSupported] Language is supported = " + dataLocale.toString());
				finalLocale = dataLocale;
				return finalLocale;							
			}
		}
		GEMLog.info(this, "[isLanguageSupported] Language is not supported = " + dataLocale.toString());
		
		return finalLocale;
	}
	
	/**
	 * A null argument acts as a wildcard; both null, or no match, gives null instead of an empty
	 * list.
	 */
	private static List<Locale> getMatchingLocales(String iLanguageISO3Code, String iCountryISO3Code) {
		if ((iLanguageISO3Code == null) && (iCountryISO3Code == null)) {
			return null;
		}
		
		List<Locale> result = new ArrayList<Locale>();
		for(Locale tempLocale: Locale.getAvailableLocales()) {
			if (((iLanguageISO3Code == null) || (iLanguageISO3Code.equalsIgnoreCase(tempLocale.getISO3Language()))) && ((iCountryISO3Code == null) || (iCountryISO3Code.equalsIgnoreCase(tempLocale.getISO3Country())))) {
				result.add(tempLocale);
			}
		}
		
		return (result.size() > 0) ? result : null;
	}
	
	/**
	 * Returns the first platform-available locale, in platform order, that equals an entry of the
	 * supported list, or null when none does.
	 */
	private Locale getBestMatchingLocale(String iLanguageISO3Code, String iCountryISO3Code){
		List<Locale> matchingLocales = TTSPlayer.getMatchingLocales(iLanguageISO3Code, iCountryISO3Code);
		
		if(matchingLocales == null){
			return null;
		}
		
		boolean bestMatchingFound = false;
		Locale bestMatchingLocale = null;
		
		for(Locale locale : matchingLocales){
			if(bestMatchingFound){
				break;
			}

			Locale[] locales = getSupportedLanguages();
			for(Locale tempLocale : locales){
				if(locale.equals(tempLocale)){
					bestMatchingLocale = locale;
					bestMatchingFound = true;
					break;
				}
			}
		}

		return bestMatchingLocale;
	}
	
	/**
	 * Started only by a non-restart onInit. The worker picks the default locale by API level: up
	 * to 17 it reads the engine language; 18 and up read the default language, with 21 and up
	 * trying the default voice first. On failure it falls back to the current voice, then the
	 * language. It then builds the supported list once and keeps the default only if it appears in
	 * that list.
	 */
	private class AsyncTTSEngineInitializationFinished extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... unused) {
			// For TTS engine default
			try {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					m_DefaultLocale = m_Talker.getLanguage();
				} else {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {							
							Voice voice = m_Talker.getDefaultVoice();
							
							if (voice != null) {
								m_DefaultLocale = voice.getLocale();
							}
						}
						
						if (m_DefaultLocale == null) {
							m_DefaultLocale = m_Talker.getDefaultLanguage();
						}
					} catch (Exception e) {
						GEMLog.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get default voice. e = " + e.getMessage());
						
						// Fall back to the current voice
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {							
							Voice voice = m_Talker.getVoice();
							
							if (voice != null) {
								m_DefaultLocale = voice.getLocale();
							}
						}
						
						if (m_DefaultLocale == null) {
							m_DefaultLocale = m_Talker.getLanguage();
						}
					}
				}
			} catch (Exception e) {
				GEMLog.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get default voice. e1 = " + e.getMessage());
				m_DefaultLocale = null;
				m_nInitStatus = GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL;
			}

			if (m_DefaultLocale != null) {
				String strLanguage = m_DefaultLocale.getLanguage();
				String strCountry = m_DefaultLocale.getCountry();
				
				GEMLog.info(TTSPlayer.class, "[TTSEngineInitialization] Default language = " + strLanguage + ", country = " + strCountry);
				// An empty language means no usable default, so it is cleared.
				if (m_DefaultLocale.getLanguage().length() <= 0) {
					m_DefaultLocale = null;
				} else {
					if (m_SupportedLocales == null) {
						List<Locale> supportLocalesList = new ArrayList<Locale>();

						String defaultEngine = "";
						
						if (m_Talker != null){
							defaultEngine = m_Talker.getDefaultEngine();
						}

						if ((defaultEngine != null) && (defaultEngine.compareTo("") != 0)) {
							for(Locale tempLocale: Locale.getAvailableLocales()) {
								if (isCancelled()) {
									return null;
								}
								
								try {
									// Skip locales without country data
									if (tempLocale.getCountry().isEmpty()) {
										continue;
									}
									
									int loadLanguageStatus = m_Talker.isLanguageAvailable(tempLocale);
									
									// Positive results mean the country or country-and-variant is
									// available; language-only availability (0) and the negative
									// codes are excluded.
									if (loadLanguageStatus > 0) {
										// For Ivona engine isLanguageAvailable is not enough,
										// the language must also be set successfully
										if (defaultEngine.compareTo("com.ivona.tts") == 0) {
											int setLanguageStatus = m_Talker.setLanguage(tempLocale);
											
											if (setLanguageStatus > 0) {
												supportLocalesList.add(tempLocale);
											}
										} else {
											supportLocalesList.add(tempLocale);
										}
									}
								} catch (Exception e) {
									GEMLog.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get supported locales. e = " + e.getMessage());
								}
							}

							Locale[] supportedLocales = new Locale[supportLocalesList.size()];
							
							m_SupportedLocales = supportLocalesList.toArray(supportedLocales);
						}
					} else {
						// Means that the TTS engine initialization was unsuccessful
						if (m_nInitStatus == GEM_TTS_PLAYER_STATUS_UNSUCCESSFUL) {
							m_SupportedLocales = new Locale[0];
						}
					}
					
					// Matches by two-letter or ISO3 codes. A match returns early and keeps the
					// default; a default with an empty country never matches and is cleared below.
					if ((m_SupportedLocales != null) && (m_SupportedLocales.length > 0) && (m_DefaultLocale.getCountry().length() > 0)) {
						for(Locale tempLocale: m_SupportedLocales){
							if (isCancelled()) {
								return null;
							}
							
							if ((m_DefaultLocale.getLanguage().equalsIgnoreCase(tempLocale.getLanguage()) && m_DefaultLocale.getCountry().equalsIgnoreCase(tempLocale.getCountry()))
								|| (m_DefaultLocale.getISO3Language().equalsIgnoreCase(tempLocale.getISO3Language()) && m_DefaultLocale.getISO3Country().equalsIgnoreCase(tempLocale.getISO3Country()))) {
								strLanguage = m_DefaultLocale.getLanguage();
								strCountry = m_DefaultLocale.getCountry();
								
								GEMLog.info(TTSPlayer.class, "[TTSEngineInitialization] Language = " + strLanguage + ", country = " + strCountry + " is supported");

								return null;
							}
						}
					}
				}
			}
		
			// Reached whenever no supported entry matched, including when the default could not be
			// read.
			GEMLog.info(TTSPlayer.class, "[TTSEngineInitialization] User selected language not supported");
			m_DefaultLocale = null;
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the worker. It posts the voice-updated notice unless the
			// task was cancelled, including when the default was cleared.
			if (!isCancelled()) {
				GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			        @Override
			        public void run() {
			        	Native.ttsVoiceUpdated();
			        }
				});
			}
		}
	}
}
