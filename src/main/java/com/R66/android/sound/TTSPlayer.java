/*
 * Wraps the Android TextToSpeech engine so the native side can speak texts and learn when each one
 * ends. initialize creates the engine with this object as its init listener. A successful onInit
 * starts a background task that finds the default and supported locales, then tells the native
 * side through ttsVoiceUpdated. speak rewrites phoneme and road-code markup, picks a relative
 * volume and queues the text under one utterance id. The two signal flags decide whether a cancel
 * or a finished notice is sent; onDone sends it, or the delayed checker that stop posts does if
 * onDone has not arrived within 1500 ms.
 */
package com.R66.android.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for the Android TextToSpeech engine.
 */

public class TTSPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener
{
    // ===========================================================
    // Constants
    // ===========================================================
	
	private static final int R66_TTS_PLAYER_STATUS_SUCCESSFUL = 0;
	/**
	 * Set when onInit is called again after the status has already left the initializing state;
	 * onInit succeeds only from this state, and release returns to it.
	 */
	private static final int R66_TTS_PLAYER_STATUS_INITIALIZING = 1;
	/**
	 * Set by the background task when reading the default voice or language throws, which makes
	 * isInitialized false again.
	 */
	private static final int R66_TTS_PLAYER_STATUS_UNSUCCESSFUL = 2;
	// Timeout after which a pending stop or cancel is reported if no completion callback arrived
    private static final int CANCEL_STOP_STATUS_CHECK_TIME = 1500;
 	/**
 	 * Applied once when the engine is created; onDone puts the rate back to 1.0 after each
 	 * utterance.
 	 */
 	private static final float PREFERENCE_PITCH = 1.0f;
 	private static final float PREFERENCE_SPEECH_RATE = 1.0f;
 	
	/**
	 * An instance map despite the constant-style name: the constructor stores the utterance id
	 * once, and every speak call overwrites the volume and stream entries.
	 */
	private final HashMap<String, String> PARAMS_TURN_INSTRUCTION = new HashMap<String, String>();
	/**
	 * onDone reports completion to the native side only for this id, which is the one every speak
	 * call uses.
	 */
	private static final String UTTID_TURN_INSTRUCTION = "TURN_INSTRUCTION";
	
	// Patterns used to turn phoneme and road code markup into text the TTS engines can speak
	private static final String TTS_ROADCODE_PATTERN = "(\\d)\\s*([a-zA-Z]{1})\\s*[,.]\\s{1}\\z";
	/**
	 * Group 1 is the bracketed part and group 2 the parenthesised phonetic text of a
	 * "\PHONE=[..](..)" marker; both are matched lazily, so each marker ends at its first closing
	 * bracket.
	 */
	private static final String TTS_PHONE_PATTERN = "\\\\PHONE=\\[((?:.*?))\\]\\((.*?)\\)";;
	/**
	 * Group 1 is a digit with optional commas or periods; group 2 is the letter run after it. For
	 * example, in "10L" the match starts at "0", which gives "0L".
	 */
	private static final String TTS_ROADCODE_LOWERCASE_PATTERN = "(\\d\\s*[,.]*)\\s*([a-zA-Z]{1}\\s*[,.a-zA-Z]*\\s*)";

	/**
	 * Matches a whitespace, any one character and a hyphen; speak replaces the whole match with
	 * one space, so "go a-b" becomes "go b".
	 */
	private static final String TTS_HYPHENED_CUT_PATTERN = "(\\s.-)";
	private static final String TTS_HYPHEN_REPLACE_PATTERN = "-";
	
    // ===========================================================
    // Fields
    // ===========================================================

    private volatile TextToSpeech m_Talker = null;
    /**
     * Null until the background task resolves it, and set back to null when it is missing from the
     * supported list; the Chinese branch of setLanguage returns early while it is null.
     */
    private Locale m_DefaultLocale = null;
    /**
     * Last locale chosen by setLanguage; formatPhonemes builds the xml:lang value from it.
     */
    private Locale m_CurrentLocale = null;
    /**
     * Filled once by the background task; it stays null until then, or while the engine name is
     * empty.
     */
    private Locale[] m_SupportedLocales = null;
    /**
     * Set by cancel. The notice that fires first (onDone, the delayed checker or stop's immediate
     * path) sends a cancel notice and clears the flag.
     */
    private boolean m_bSignalCancel = false;
    /**
     * Set after a text is queued and again by stop; it turns the next completion into a finished
     * notice unless a cancel is pending.
     */
    private boolean m_bSignalStop = false;
    /**
     * Created by initialize and posted with a delay by stop; release runs it directly.
     */
    private Runnable m_CancelStopStatusChecker = null;
    /**
     * Started by a successful onInit and cancelled by release.
     */
    private AsyncTTSEngineInitializationFinished m_InitializerTask = null;
    
    // Initialization status, checked synchronously
 	private int m_nInitStatus = R66_TTS_PLAYER_STATUS_INITIALIZING;

    // ===========================================================
    // Constructors
    // ===========================================================
    
    /**
     * Constructor of TTSPlayer
     */
    @SuppressWarnings("deprecation")
	public TTSPlayer()
    {
    	// Every speak call passes this map, so each progress callback carries
    	// UTTID_TURN_INSTRUCTION.
    	PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTID_TURN_INSTRUCTION);
    }
    
    
    // ===========================================================
    // Getter & Setter
    // ===========================================================
    
    /**
     * Get the current default locale
     */
    public Locale getDefaultLanguage()
    {
		// Null before the background task has finished, and also when the engine does not support
		// the default locale.
		return m_DefaultLocale;
	}
    

    /**
     * Get the locales supported by the TTS engine
     */
    public Locale[] getSupportedLanguages()
    {
    	// May be null (task not finished) or an empty array (nothing probed as available).
    	return m_SupportedLocales;
    }

    
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    
    /*
     * Implement TextToSpeech.OnInitListener callbacks
     */
    @SuppressLint("NewApi")
    @Override
    public void onInit(int status)
    {
    	// Needs an assigned engine and the initializing state, so a repeated callback, or one
    	// arriving after release has cleared m_Talker, is ignored.
    	if ((status == TextToSpeech.SUCCESS) && (m_Talker != null) && (m_nInitStatus == R66_TTS_PLAYER_STATUS_INITIALIZING))
        {
    		// Marked successful before the locales are known, so isInitialized is already true
    		// while getDefaultLanguage and getSupportedLanguages still return null.
    		m_nInitStatus = R66_TTS_PLAYER_STATUS_SUCCESSFUL;
			// Cleared so the task's null checks choose the default locale afresh.
			m_DefaultLocale = null; // initialize first
			m_InitializerTask = new AsyncTTSEngineInitializationFinished();
			m_InitializerTask.execute();
			// From here on, utterance progress is delivered to onStart, onDone and onError below.
			m_Talker.setOnUtteranceProgressListener(this);
        }
    	
    	// A failed status leaves m_nInitStatus at initializing, so isInitialized stays false.
    	R66Log.info(TTSPlayer.class, "[onInit] status = " + status + ", initStatus = " + m_nInitStatus);
    }

	/*
	 * Implement UtteranceProgressListener callbacks
	 */
	
	@Override
	public void onDone(final String utteranceId)
	{
		// Puts the speech rate back to the preference value after each utterance.
		if (m_Talker != null)
        {
        	m_Talker.setSpeechRate(1.0f);
        }
		// Only the player's own utterance id leads to a native notice.
		if (utteranceId.equals( UTTID_TURN_INSTRUCTION ) )
		{
			// Report the pending cancel or stop to the native side on the UI thread
			R66Application.getInstance().getUIHandler().post(new Runnable()
			{
				// Runs on the UI handler, where stop and the checker also work with the flags.
				@Override
				public void run()
				{
					// Removing the pending checker first keeps the timeout from sending a second
					// notice for the same utterance.
					AppUtils.removeTaskFromUIThread(m_CancelStopStatusChecker);
            		
            		// Cancel wins over stop. If neither flag is set, for example because the
            		// checker already fired, nothing is sent.
            		if (m_bSignalCancel)
            		{
            			R66Log.error(TTSPlayer.class, "[onDone(" + utteranceId + ")] notify cancel");
            			Native.ttsPlayerNotifyCancel();
            		}
            		else if (m_bSignalStop)
            		{
            			R66Log.error(TTSPlayer.class, "[onDone(" + utteranceId + ")] notify finished");
            			Native.ttsPlayerNotifyFinished();
            		}
                    
            		m_bSignalCancel = false;
                    m_bSignalStop = false;
				}
			});
		}
	}

	/**
	 * Always sends a finished notice and clears both flags; a checker still pending will then find
	 * both flags false and send nothing.
	 */
	@Override
	public void onError(String utteranceId)
	{
		R66Log.error(TTSPlayer.class, "[onError(" + utteranceId + ")] an error occured");
		m_bSignalCancel = false;
		m_bSignalStop = false;
		Native.ttsPlayerNotifyFinished();
	}

	/**
	 * Only logs; no state changes here.
	 */
	@Override
	public void onStart(String utteranceId)
	{
		R66Log.error(TTSPlayer.class, "[onStart(" + utteranceId + ")] start playing");
	}
	
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    /**
     * Function for initializing TTSPlayer
     */
    @SuppressWarnings("deprecation")
	public void initialize(Context context)
    {
        // A new engine is created only when the player is not yet ready; the engine reports back
        // through onInit.
        if (!isInitialized())
        {
        	try
        	{
        		//TTS engine init
        		m_Talker = new TextToSpeech(context, this);
                if (m_Talker != null)
                {
                	R66Log.info(this, "[initialize] Created TTS");
                	// Pitch and rate are set on the new engine before onInit has reported.
                	m_Talker.setPitch(PREFERENCE_PITCH);
                	m_Talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
                }
            
                // Timeout fallback, posted by stop for when onDone does not arrive. It reports
                // cancel before finished and clears only the flag it acted on.
                m_CancelStopStatusChecker = new Runnable()
                {
            		@Override
            		public void run()
            		{
            			if (m_bSignalCancel)
            			{
            				R66Log.error(TTSPlayer.class, "[stop] Timer expired, notify cancel");
                			m_bSignalCancel = false;
                			Native.ttsPlayerNotifyCancel();
            			}
            			else if (m_bSignalStop)
            			{
            				R66Log.error(TTSPlayer.class, "[stop] Timer expired, notify finished");
            				m_bSignalStop = false;
                            Native.ttsPlayerNotifyFinished();
            			}
            		}
            	};
        	}
            catch (Exception e)
            {
            	// Only logged; m_Talker may already hold an engine, and the checker may not have
            	// been created.
            	R66Log.error(this, "[initialize] e = " + e.getMessage());
            }
        }
    }

    /**
     * Function for releasing TTSPlayer
     */
    public void release()
    {
        // Any created engine is released, including while initialization is pending or has failed.
        if (m_Talker != null)
        {
        	// Any created engine is shut down, whatever its initialization status.
        	try
        	{
        		// Stopping first lets any pending stop or cancel be reported before the engine is
        		// shut down.
        		stop();
        		// If stop found speech playing, it set m_bSignalStop and posted the checker.
        		// Removing the checker and running it now sends that finished notice at once,
        		// before the engine is shut down, instead of 1500 ms later.
        		AppUtils.removeTaskFromUIThread(m_CancelStopStatusChecker);
        		m_CancelStopStatusChecker.run();
        		
                // The engine is shut down before the fields are reset; a late onInit will then
                // find m_Talker null and be ignored.
                m_Talker.shutdown();
                m_Talker = null;
                // Back to initializing, so the next initialize call creates a fresh engine.
                m_nInitStatus = R66_TTS_PLAYER_STATUS_INITIALIZING;
                m_DefaultLocale = null;
                m_CurrentLocale = null;
                m_SupportedLocales = null;
            	m_bSignalCancel = false;
                m_bSignalStop = false;
                m_CancelStopStatusChecker = null;
                // Cancelling makes the task's loops return early and keeps onPostExecute from
                // sending ttsVoiceUpdated.
                if (m_InitializerTask != null)
                {
                	m_InitializerTask.cancel(true);
                }
                m_InitializerTask = null;
                R66Log.info(this, "[release] Release TTS talker");
            }
            catch (Exception e)
            {
            	R66Log.error(this, "[release]: Cannot release TTS talker, exception: " + e.getMessage());
            }
        }
    }

    /**
     * Function for checking whether TTSPlayer is initialized
     */
    
    public boolean isInitialized()
    {
    	// check initialization status synchronously
    	return ((m_Talker != null) && (m_nInitStatus == R66_TTS_PLAYER_STATUS_SUCCESSFUL));
    }

    /**
     * Function for stopping TTSPlayer
     */
    public void stop()
    {
        // While speaking, the engine is stopped and the checker is posted; onDone normally removes
        // it and reports first.
        if (isSpeaking())
        {
        	try
        	{
        		m_Talker.stop();
        		R66Log.info(this, "[stop] TTS talker stopped");
        		// Set even after a cancel, but m_bSignalCancel is checked first wherever the flags
        		// are read.
        		m_bSignalStop = true;
        		AppUtils.runDelayedOnUIThread(m_CancelStopStatusChecker, CANCEL_STOP_STATUS_CHECK_TIME);
        	}
    		catch (Exception e)
    		{
    			R66Log.error(this, "[stop] e = " + e.getMessage());
    		}
        }
        else
        {
        	// Nothing is playing, so no onDone will follow for a pending request; the notice is
        	// sent right away and its flag cleared.
        	if (m_bSignalCancel)
        	{
        		R66Log.error(this, "[stop] notify cancel");
        		m_bSignalCancel = false;
        		Native.ttsPlayerNotifyCancel();
        	}
        	else if (m_bSignalStop)
        	{
        		R66Log.error(this, "[stop] notify finished");
        		m_bSignalStop = false;
        		Native.ttsPlayerNotifyFinished();
        	}
        }
    }
    
    /**
     * Function for canceling TTSPlayer
     */
    public void cancel()
    {
    	// Setting the flag before stop makes whichever path reports send ttsPlayerNotifyCancel
    	// instead of the finished notice.
    	m_bSignalCancel = true;
    	stop();
    }

    /**
     * True only when the player is ready and the default engine is one of the two package names
     * that formatPhonemes rewrites for.
     */
    public boolean isPhonemeSupported()
    {
        boolean isSupported = false;
        
        if (isInitialized())
        {
        	String engineName = m_Talker.getDefaultEngine();
        	
            isSupported = (engineName.compareTo("com.svox.pico") == 0) ||
            					(engineName.compareTo("com.ivona.tts") == 0);
        }
        
        return isSupported;
    }
    
    /**
     * Function for checking whether TTSPlayer is playing sound
     */
    public boolean isSpeaking()
    {
        // With no engine, nothing is playing.
        if (m_Talker == null)
        {
            return false;
        }

        // Check if TTS is currently playing sound
        boolean isSpeaking = true;
        try
        {
        	// If this throws, the initial true is returned, so stop takes the stop-and-timeout
        	// path.
        	isSpeaking = m_Talker.isSpeaking();
		}
		catch (Exception e)
		{
			R66Log.error(this, "[isSpeaking] e = " + e.getMessage());
		}
        
        return isSpeaking;
    }

    
    /**
     * Function for changing text to speech and play it out
     */
    @SuppressLint("DefaultLocale")
	public void speak(int nAudioStreamType, String pszText, int nVolumeSettings)
    {
    	// A request that cannot be spoken is reported as finished at once rather than dropped.
    	if (!isInitialized() || (pszText == null))
        {
        	Native.ttsPlayerNotifyFinished();
            return;
        }
    	
    	try
    	{
    		// Logging is wrapped so that a failure while formatting the log message cannot stop
    		// the speech.
    		R66Log.info(this, "[speak] received text = {0} | streamType = {1} | volume = {2}", pszText, nAudioStreamType, nVolumeSettings);
    	}
    	catch(Exception e){}
    	
    	if (pszText.contains( "\\PHONE=" ))
    	{
    		// For engines other than the two phoneme engines, formatPhonemes returns the text
    		// unchanged.
    		pszText = formatPhonemes(pszText);
    	}
    	
    	if (pszText.contains( "\\ROADCODE=" ))
    	{
    		// Text after an unclosed "\ROADCODE=(" marker is not carried into the result.
    		pszText = formatRoadCodes(pszText);
    	}
    	
    	try
    	{
    		R66Log.info(this, "[speak] formated text = {0}", pszText);
    	}
    	catch(Exception e){}
    	
		// Applied for every engine, after the markup rewrites.
		pszText = pszText.replaceAll(TTS_HYPHENED_CUT_PATTERN, " ");

    	// A separate copy gets the engine-specific hyphen handling below.
    	String tpszText = pszText;
 
    	// map the volume setting to a relative volume
    	String volumeSetting = "0.6";
    	// Settings of 3 or lower map to 0.3, 10 or higher to 1.0, and 4 to 9 to 0.6; for example 5
    	// gives "0.6".
    	if (nVolumeSettings <= 3)
    	{
    		volumeSetting = "0.3";
    	}
    	else if (nVolumeSettings >= 10)
    	{
    		volumeSetting = "1.0";
    	}
    	
		// The engine reads volume and stream type from the map as strings.
		PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, volumeSetting);
    	PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(nAudioStreamType));
    	String engineName = m_Talker.getDefaultEngine();
    	// For these two engine packages, every remaining hyphen becomes a space.
    	if (engineName.compareTo("com.google.android.tts") == 0 || engineName.compareTo("com.samsung.SMT") == 0)
    	{
    		tpszText = tpszText.replaceAll(TTS_HYPHEN_REPLACE_PATTERN, " "); // replace "-" with a space
    	}
    	try
    	{
			// QUEUE_FLUSH drops whatever is playing or queued. m_bSignalStop is set only after
			// queueing succeeds, and it makes onDone report the normal end as finished.
			m_Talker.speak(tpszText, TextToSpeech.QUEUE_FLUSH, PARAMS_TURN_INSTRUCTION);
			m_bSignalStop = true;
		}
    	catch (Exception e)
    	{
    		R66Log.error(this, "[speak] e = " + e.getMessage());
		}
    }

    
    /**
     * Function to select language for text to speech
     */
    public void setLanguage(String sISO2LangCode, String sISO2CountryCode)
    {
        // Two-letter codes for both language and country set the locale directly; the engine's
        // setLanguage result is not checked.
        R66Log.debug(this, "[setLanguage] languageISO2Code = " + sISO2LangCode + ", countryISO2Code = " + sISO2CountryCode);
        if (isInitialized())
        {
            // Both codes must be exactly two characters long; a null or wrongly sized value falls
            // through to the Chinese branch or is ignored.
            if ((sISO2LangCode != null) && (sISO2LangCode.length() == 2) && (sISO2CountryCode != null) && (sISO2CountryCode.length() == 2))
            {
                try
                {
                    m_CurrentLocale = new Locale(sISO2LangCode, sISO2CountryCode);
                    m_Talker.setLanguage(m_CurrentLocale);
                    R66Log.info(this, "[setLanguage] language = " + m_CurrentLocale.getLanguage() + ", country = " + m_CurrentLocale.getCountry());
                }
                catch (Exception e)
                {
                    R66Log.error(this, "[setLanguage] e = " + e.getMessage());
                }
            }
            else if (((sISO2LangCode == null) || (sISO2LangCode.length() != 2)) && (sISO2CountryCode != null) && (sISO2CountryCode.length() == 2))
            {
            	// Special treatment for HKG, CHN and TWN (Chinese)
            	if (m_DefaultLocale == null)
            	{
            		// m_DefaultLocale not initialized yet, do nothing
            		return;
            	}
            	
            	// The Chinese branch applies only when the language code is missing or not two
            	// letters long, while the country code has two letters.
            	String curDefaultCountry = m_DefaultLocale.getCountry();
            	String curDefaultLanguage = m_DefaultLocale.getLanguage();
            	if ((curDefaultCountry == null) || (curDefaultLanguage == null))
            	{
            		// invalid condition, do nothing
            		return;
            	}
            	
            	// Chinese Cantonese
            	if (sISO2CountryCode.equalsIgnoreCase("HK") && curDefaultCountry.equalsIgnoreCase("HKG") && curDefaultLanguage.equalsIgnoreCase("yue"))
            	{
            		m_CurrentLocale = m_DefaultLocale;
            		m_Talker.setLanguage(m_CurrentLocale);
                    R66Log.info(this, "[setLanguage] yue - HKG, current locale = m_DefaultLocale");
            	}
            	// Chinese Mandarin
            	else if (sISO2CountryCode.equalsIgnoreCase("TW") && curDefaultCountry.equalsIgnoreCase("TWN") && curDefaultLanguage.equalsIgnoreCase("zho"))
            	{
            		m_CurrentLocale = m_DefaultLocale;
            		m_Talker.setLanguage(m_CurrentLocale);
                    R66Log.info(this, "[setLanguage] zho - TWN, current locale = m_DefaultLocale");
                }
            	// Chinese Mandarin
            	else if (sISO2CountryCode.equalsIgnoreCase("CN") && curDefaultCountry.equalsIgnoreCase("CHN") && curDefaultLanguage.equalsIgnoreCase("zho"))
            	{
            		m_CurrentLocale = m_DefaultLocale;
            		m_Talker.setLanguage(m_CurrentLocale);
                    R66Log.info(this, "[setLanguage] zho - CHN, current locale = m_DefaultLocale");
                }
            }
        }
    }
    
    /**
     * Returns the last locale passed to setLanguage, not one read back from the engine.
     */
    public Locale getLanguage()
    {
    	return m_CurrentLocale;
    }
    
    private String formatPhonemes(String pszText)
    {
    	// Returns null when the player is not ready or the text is null.
    	if (isInitialized() && pszText != null)
        {
    		String engineName = m_Talker.getDefaultEngine();
    		// For this engine, each marker becomes an X-SAMPA phoneme element, group 1 is dropped,
    		// and the whole text is wrapped in a single speak element.
    		if (engineName.compareTo("com.svox.pico") == 0)
        	{
	        	// phoneme handling, special characters are not replaced
        		String pszModifiedText = pszText.replaceAll(TTS_PHONE_PATTERN, "<phoneme alphabet=\"xsampa\" ph=\"$2\"/>");
        		String szISO2Language = null;
        		String szISO2Country = null;
	        	if (m_CurrentLocale != null)
	        	{
	        		szISO2Language = m_CurrentLocale.getLanguage();
	        		szISO2Country = m_CurrentLocale.getCountry();
	        		// When the current locale holds three-letter codes, they are replaced by a
	        		// platform locale with the same codes that the engine also supports; if none
	        		// is found, they are used as they are.
	        		if ((szISO2Language != null) && (szISO2Language.length() == 3) &&
	        			(szISO2Country != null) && (szISO2Country.length() == 3))
	        		{
	        			Locale local = getBestMatchingLocale(szISO2Language, szISO2Country);
	        			if (local != null)
	        			{
	        				szISO2Language = local.getLanguage();
	        				szISO2Country = local.getCountry();
	        			}
	        		}
	        	}
	        	// Locale getters return empty strings rather than null, so this case arises only
	        	// when no current locale is set, and the method then returns null.
	        	if ((szISO2Language == null) || (szISO2Country == null))
	        	{
	        		pszText = null;
	        	}
	        	else
	        	{
	        		// TTS engine phoneme, xml:lang should be in this format en-US
	        		pszText = String.format("<speak xml:lang=\"%s\"> %s </speak>", szISO2Language + "-" + szISO2Country, pszModifiedText);
	        	}
        	}
    		else if (engineName.compareTo("com.ivona.tts") == 0)
	        {
    			// For this engine, each marker becomes its own speak element whose xml:lang is the
    			// bracketed group 1; text outside the markers is kept.
    			pszText = pszText.replaceAll(TTS_PHONE_PATTERN, "<speak xml:lang=\"$1\"><phoneme alphabet=\"x-sampa\" ph=\"$2\"/></speak>");
	        }
        }
		else
		{
	    	pszText = null;
	    }
		
		return pszText;
    }
    
    /**
     * Copies the text outside "\ROADCODE=(...)" markers as it is and rewrites each code. For
     * example, with the Google engine "Take \ROADCODE=(A1B,5) now" gives "Take A1b ,5 now".
     */
    private String formatRoadCodes(String pszText)
    {
    	StringBuilder stringBuilderRoadCode = new StringBuilder();
    	// Returns an empty string when the player is not ready or the text is null.
    	if (isInitialized() && pszText != null)
        {
    		String engineName = m_Talker.getDefaultEngine();
			final int len = pszText.length();
			final String specialLicencePlatesClosing = ")";
			final int endParenLength = specialLicencePlatesClosing.length();
			final String	beginRoadCode = "\\ROADCODE=(";
			final int beginRoadCodeLen = beginRoadCode.length();
			int idx = 0;
			while (idx < len)
			{
				// The search restarts after the previous closing parenthesis.
				int from = pszText.indexOf(beginRoadCode, idx);
				if (from < 0)
				{
					// no more road codes, so we just append the rest
					stringBuilderRoadCode.append(pszText.substring(idx, len));
					break;
				}
				
				// iterate from the opening paren to the closing paren
				stringBuilderRoadCode.append(pszText.substring(idx, from));
				from += beginRoadCodeLen;
				// The code ends at its first ")", so it cannot contain a parenthesis.
				int to = pszText.indexOf(specialLicencePlatesClosing, from);
				// The loop stops here, so the marker and everything after it are left out of the
				// result.
				if (to < 0)
				{
					// no closing paren, stop
					break;
				}
				String pszModifiedText = pszText.substring(from, to);
				
				// sample "\ROADCODE=(FNZOO,10)"
				int commaIdx = -1;
				// Put a space before the first comma, except for the Samsung engine
				if (engineName.compareTo("com.samsung.SMT") != 0)
				{
					commaIdx = pszModifiedText.indexOf(",");
					if (commaIdx == -1)
					{
						// no , included, so we just put it here
					}
					else
					{
						StringBuffer myStringBuffer = new StringBuffer(pszModifiedText);
						myStringBuffer.insert(commaIdx, " ");
						pszModifiedText = myStringBuffer.toString();
					}
				}
				
				try
				{
					// Since the pattern is anchored at the end of the code, only a final digit,
					// letter and punctuation group is split.
					if (engineName.compareTo("com.ivona.tts") == 0)
					{
						// separate a trailing digit and letter with commas, e.g. "5L, " to "5 , L ,"
						pszModifiedText = pszModifiedText.replaceAll(TTS_ROADCODE_PATTERN, "$1 , $2 ,");
					}
			
					boolean containsNumber = false;
					if ((pszModifiedText != null) && (!pszModifiedText.isEmpty()))
					{
						// Stops at the first digit found; codes without digits keep their case.
						for (char c : pszModifiedText.toCharArray())
						{
							containsNumber = Character.isDigit(c);
							if (containsNumber)
							{
								break;
							}
						}
					}
					
					if (containsNumber)
					{
						// The whole code is upper-cased, and then the letters after each digit are
						// lower-cased; "A1B ,5" becomes "A1b ,5".
						pszModifiedText = pszModifiedText.toUpperCase();
						StringBuffer sb = new StringBuffer();
						
						Pattern pat = Pattern.compile(TTS_ROADCODE_LOWERCASE_PATTERN);
				        Matcher mon = pat.matcher(pszModifiedText);
				        
				        boolean bFound = false;
				        while (mon.find())
				        {
				        	bFound = true;
				        	
				        	// letters following a digit are spoken in lower case
				        	mon.appendReplacement(sb, mon.group(1) + mon.group(2).toLowerCase());
				        }
				        
				        // If nothing matched, the upper-cased code is appended as it is.
				        if (bFound)
				        {
				            mon.appendTail(sb);
				            stringBuilderRoadCode.append(sb);
				        }
				        else
				        {
				        	stringBuilderRoadCode.append(pszModifiedText);
				        }
					}
					else
					{ 
						stringBuilderRoadCode.append(pszModifiedText);
					}
				}
				catch (Exception e)
				{
					// On failure, the code is appended in whatever state it had reached.
					stringBuilderRoadCode.append(pszModifiedText);
				}
				idx = to + endParenLength;
			}
        }
    	
    	return stringBuilderRoadCode.toString();
    }
    
	/** 
	 * Checks whether the given language and country are among the locales supported by the engine.
	 * 
	 * @param pszISO3LanguageCode
	 * @param pszISO3CountryCode
	 * @return the Locale object built from the given codes if supported, otherwise null
	 */
	public Locale isLanguageSupported(String pszISO3LanguageCode, String pszISO3CountryCode)
	{
		// Returns null when the player is not ready, when no supported list is available yet or it
		// is empty, or when nothing matches.
		if(isInitialized())
		{
			Locale currentSys = new Locale(pszISO3LanguageCode, pszISO3CountryCode);
			
			Locale[] actualSupportedLocales = getSupportedLanguages();
			
			if (actualSupportedLocales != null && actualSupportedLocales.length > 0)
			{
				for (Locale locale : actualSupportedLocales)
				{
					// The match is on three-letter codes; for example ("eng", "USA") matches en_US
					// and returns a new Locale built from "eng" and "USA", not the list entry.
					if (pszISO3LanguageCode.equalsIgnoreCase(locale.getISO3Language()) &&
							pszISO3CountryCode.equalsIgnoreCase(locale.getISO3Country()))
					{
						R66Log.info(this, "[isLanguageSupported] Language is supported = " + 
											currentSys.toString());
						return currentSys;
					}
				}
				
				R66Log.info(this, "[isLanguageSupported] Language is not supported = " + 
									currentSys.toString());
			}
		}
		
		return null;
	}
	
	/**
	 * A null argument matches any value. With both null, or when nothing matches, the result is
	 * null rather than an empty list.
	 */
	private static List<Locale> getMatchingLocales(String pszISO3Language, String pszISO3Country)
	{
		if (pszISO3Language == null && pszISO3Country == null)
		{
			return null;
		}
		
		List<Locale> list = new ArrayList<Locale>();
		Locale[] availableLocales = Locale.getAvailableLocales();
		
		for(Locale locale : availableLocales)
		{
			if((pszISO3Language == null || pszISO3Language.equalsIgnoreCase(locale.getISO3Language()))
					&&
					(pszISO3Country == null || pszISO3Country.equalsIgnoreCase(locale.getISO3Country())))
			{
				list.add(locale);
			}
		}
		
		if(list.size() > 0)
		{
			return list;
		}
		
		return null;
	}
	
	/**
	 * Returns the first platform locale, in available-locale order, that equals an entry of the
	 * supported list, or null.
	 */
	private Locale getBestMatchingLocale(String pszISO3Language, String pszISO3Country)
	{
		Locale bestMatch = null;
		
		List<Locale> matchingLocales = getMatchingLocales(pszISO3Language, pszISO3Country);
		
		if(matchingLocales != null)
		{
			boolean matchFound = false;
			for(Locale locale : matchingLocales)
			{
				// Ends the outer loop once the inner loop has found a match.
				if (matchFound)
				{
					break;
				}
				
				for(Locale supportedLocale : getSupportedLanguages())
				{
					if(locale.equals(supportedLocale))
					{
						bestMatch = locale;
						matchFound = true;
						break;
					}
				}
			}
		}
		
		return bestMatch;
	}
	// ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
	
	@SuppressLint("StaticFieldLeak")
	private class AsyncTTSEngineInitializationFinished extends AsyncTask<Void,Void,Void>
	{
		/**
		 * Runs off the UI thread and writes m_DefaultLocale, m_SupportedLocales and, on failure,
		 * m_nInitStatus.
		 */
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params)
		{
			// Determine the default locale and the supported locales
			// remember to release m_SupportedLocales when you release TTSPlayer
			try
			{
				// Up to API 17 only the engine's current language is available; newer systems try
				// the default voice (API 21 and up), then the default language.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 )
				{
					m_DefaultLocale = m_Talker.getLanguage();
				}
				else // SDK >= 18
				{
					// Try the default voice first, then the default language
					try
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							Voice defaultVoice = m_Talker.getDefaultVoice();
			        		
			        		if (defaultVoice != null)
			        		{
			        			m_DefaultLocale = defaultVoice.getLocale();
			        		}
						}
		        		
			        	if (m_DefaultLocale == null)
			        	{
			        		m_DefaultLocale = m_Talker.getDefaultLanguage();
			        	}
					}
					catch (Exception e)
					{
						// The fallback uses the current voice, and then the current language.
						String message = e.getMessage();
						R66Log.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get default voice. e = " + message);
						// fall back to the current voice/language
		        		
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							Voice voice = m_Talker.getVoice();
			        		
			        		if (voice != null)
			        		{
			        			m_DefaultLocale = voice.getLocale();
			        		}
						}
		        		
		        		if (m_DefaultLocale == null)
		        		{
		        			m_DefaultLocale = m_Talker.getLanguage();
		        		}
					}
				}
			}
			catch (Exception e1) 
			{
				String message = e1.getMessage();
				R66Log.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get default voice. e1 = " + message);
				m_DefaultLocale = null;
				// Clears the ready state that onInit set, so isInitialized turns false.
				m_nInitStatus = R66_TTS_PLAYER_STATUS_UNSUCCESSFUL;
			}
			
			if (m_DefaultLocale != null)
			{
				String szISO2Language = m_DefaultLocale.getLanguage();
				String szISO2Country = m_DefaultLocale.getCountry();
				
				R66Log.info(TTSPlayer.class, "[TTSEngineInitialization] Default language = " + szISO2Language + ", country = " + szISO2Country);
				
				// A default locale without a language is discarded by the code at the end of this
				// method; one without a country still gets the supported list, but matches none of it.
				if (m_DefaultLocale.getLanguage().length() > 0)
				{
					// The list is built only once per engine; release sets it back to null.
					if (m_SupportedLocales == null)
					{
						List<Locale> list = new ArrayList<Locale>();
						// An empty engine name skips probing and leaves the list null.
						final String pszCompareToParam = "";
						String engineName = null;
						if (m_Talker != null)
						{
							engineName = m_Talker.getDefaultEngine();
						}
						else
						{
							engineName = "";
						}
						
						if(engineName != null && engineName.compareTo(pszCompareToParam) != 0)
						{
							Locale[] locals = Locale.getAvailableLocales();
							for(Locale locale : locals)
							{
								// Checked for each locale so that release can end the long probe
								// early.
								if (isCancelled())
								{
									return null;
								}
								
								try
								{
									if(!locale.getCountry().isEmpty())
									{
										// Only platform locales with a country are probed. A
										// result above zero means the country, or country and
										// variant, is available; language-only support does not
										// count.
										int result = m_Talker.isLanguageAvailable(locale);
										if (result > 0)
										{
											if (engineName.compareTo("com.ivona.tts") == 0)
											{
												// This engine must also accept setLanguage, which
												// leaves it set to the last locale it accepted.
												result = m_Talker.setLanguage(locale);
												if(result > 0)
												{
													list.add(locale);
												}
											}
											else
											{
												list.add(locale);
											}
										}
									}
								} 
								catch (Exception e2) 
								{
									String message = e2.getMessage();
									R66Log.error(TTSPlayer.class, "[TTSEngineInitialization] Failed to get supported locales. e = " + message);
								}
							}
							
							Locale[] temp = new Locale[list.size()];
							// The list may be empty when no locale qualified.
							m_SupportedLocales = list.toArray(temp);
						}
					}
					else if (m_nInitStatus == R66_TTS_PLAYER_STATUS_UNSUCCESSFUL)
					{
						// Getting the default voice failed, report no supported locales
						m_SupportedLocales = new Locale[0];
					}
					
					if(m_SupportedLocales != null && m_SupportedLocales.length > 0)
					{
						for (Locale locale : m_SupportedLocales)
						{
							if (isCancelled())
							{
								return null;
							}
							
							// Matches on either the two-letter or the three-letter codes;
							// returning here keeps m_DefaultLocale.
							if((m_DefaultLocale.getLanguage().equalsIgnoreCase(locale.getLanguage()) && m_DefaultLocale.getCountry().equalsIgnoreCase(locale.getCountry()))
									|| (m_DefaultLocale.getISO3Language().equalsIgnoreCase(locale.getISO3Language()) && (m_DefaultLocale.getISO3Country().equalsIgnoreCase(locale.getISO3Country()))))
							{
								String szISO2LanguageCode = m_DefaultLocale.getLanguage();
								String szISO2CountryCode = m_DefaultLocale.getCountry();
								
								R66Log.info(TTSPlayer.class, "[TTSEngineInitialization] Language = " + szISO2LanguageCode + ", country = " + szISO2CountryCode + " is supported");
								
								return null;
							}
						}
					}
				}
			}
			
			// Reached when the default locale is null or has no language, when the list is null or
			// empty, or when no entry matches; in each case the default locale is discarded.
			R66Log.info(TTSPlayer.class, "[TTSEngineInitialization] User selected language not supported");
			m_DefaultLocale = null;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
    		// A cancelled task sends no notice; otherwise the native side hears that the locales
    		// are resolved.
    		if(!isCancelled())
    		{
    		    R66Application.getInstance().getUIHandler().post(new Runnable()
    			{
					@Override
					public void run()
					{
						Native.ttsVoiceUpdated();
					}
    			});
    		} 
		}
	}
}
