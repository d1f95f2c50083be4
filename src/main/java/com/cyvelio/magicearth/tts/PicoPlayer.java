/*
 * Wraps the Android TextToSpeech engine as a TTSPlayer, turning tagged instruction text into
 * engine-specific input and reporting outcomes to the native layer. initialize creates the engine,
 * and the onInit callback records whether setup succeeded; most methods do nothing or return null
 * until isInitialized sees both a live engine and a successful status. speak rewrites \PHONE and
 * \ROADCODE tags and hyphens according to the default engine's package name, then flushes the
 * queue with a fixed utterance id. onUtteranceCompleted matches that id and posts a finished or
 * cancelled notice to the UI thread, and the flag set by cancel decides which one.
 */
package com.cyvelio.magicearth.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PicoPlayer implements TTSPlayer, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
	private static final float PREFERENCE_PITCH = 1.0f;
	private static final float PREFERENCE_SPEECH_RATE = 1.0f;

	private static final String UTTID_TURN_INSTRUCTION = "TURN_INSTRUCTION";

	/**
	 * Per-instance parameter map sent with every speak call; the constructor puts the utterance id
	 * in it so completion callbacks can be matched to turn instructions.
	 */
	private final HashMap<String, String> PARAMS_TURN_INSTRUCTION = new HashMap<String, String>();

	private static final String TTS_HYPHEN_REPLACE_PATTERN = "-";
	// a whitespace followed by any single char, followed by -
	private static final String TTS_HYPHENED_CUT_PATTERN = "(\\s.-)";
	/**
	 * Group 1 is the text inside the brackets and group 2 the text inside the parentheses; the
	 * lazy quantifiers stop each group at the first closing bracket or parenthesis.
	 */
	private static final String TTS_PHONE_PATTERN = "\\\\PHONE=\\[((?:.*?))\\]\\((.*?)\\)"; // \PHONE=[en?US]([w-E$R5])
	// one digit followed by none or many spaces followed by one letter
	private static final String TTS_ROADCODE_PATTERN = "(\\d)\\s*([a-zA-Z])";

	// r66 player statuses
	private static final int R66_TTS_PLAYER_STATUS_SUCCESSFUL = 0;
	/**
	 * initStatus starts as initializing and only onInit moves it to successful or unsuccessful.
	 */
	private static final int R66_TTS_PLAYER_STATUS_INITIALIZING = 1;
	private static final int R66_TTS_PLAYER_STATUS_UNSUCCESSFUL = 2;

	/**
	 * volatile so a reference written by initialize or close is visible to readers on other
	 * threads.
	 */
	private volatile TextToSpeech talker = null;
	private Locale initLocale;
	private Locale currentLocale = null;
	/**
	 * Set by cancel, then read and cleared on the UI thread when the turn-instruction utterance
	 * completes.
	 */
	private boolean bSignalCancel = false;
	private int initStatus = R66_TTS_PLAYER_STATUS_INITIALIZING;

	public PicoPlayer()
	{
		PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTID_TURN_INSTRUCTION);
	}

	public Locale getSelectedLanguage()
	{
		Locale ret = null;
		if (isInitialized())
		{
			ret = initLocale;
			// A locale with neither language nor country carries no usable choice, so it is
			// reported as null.
			if (ret != null && ret.getLanguage().length() == 0 && ret.getCountry().length() == 0)			
				ret = null;
		}

		if (ret != null)
		    R66Log.info(PicoPlayer.class, "User language = " + ret.getLanguage() +
		    ", country = "+ ret.getCountry());
		
		return ret;
	}

	public Locale[] getSupportedLanguages()
	{
		// Stays null while the engine is still initializing, so callers can tell a pending engine
		// from a failed one, which gets an empty array.
		Locale[] supportedLanguages = null;
		if (isInitialized())
		{
			ArrayList<Locale> list = new ArrayList<Locale>();
			String defaultEngine = talker.getDefaultEngine().toString();
			
			if (defaultEngine != null && defaultEngine.compareTo("") != 0)
			{
				for (Locale locale : Locale.getAvailableLocales())
				{
					try
					{
						// Language-only locales are skipped, so each listed entry has a country.
						if (locale.getCountry().isEmpty() == true)
						    continue;
						
						int isAvailable = talker.isLanguageAvailable(locale);
						// isLanguageAvailable returns LANG_AVAILABLE (0) for a language-only match
						// and positive values for country or variant matches, so this keeps only
						// locales whose country is supported; negative values mean missing or
						// unsupported.
						if (isAvailable > 0)
						{
							// For the engine package checked here, the result of setLanguage
							// replaces the availability result, which also switches the engine's
							// active language to each tested locale in turn.
							if(defaultEngine.compareTo("com.ivona.tts") == 0)
							    isAvailable = talker.setLanguage(locale);
							
							if ( isAvailable > 0 )
							    list.add(locale);
						}
					}
					catch (Exception e)
					{
						// A failure on one locale skips only that locale; the scan goes on.
						e.printStackTrace();
					}
				}

				Locale[] loc = new Locale[list.size()];
				supportedLanguages = list.toArray(loc);
			}
		}
		else if (initStatus == R66_TTS_PLAYER_STATUS_UNSUCCESSFUL)
			supportedLanguages = new Locale[0];

		return supportedLanguages;
	}

	@SuppressLint("NewApi")
	@Override
	public void onInit(int initStatus)
	{
		// The field is set to failure first, so a failed init or a talker that is still null
		// leaves the player unusable; the parameter shadows the field.
		this.initStatus = R66_TTS_PLAYER_STATUS_UNSUCCESSFUL;
		if (initStatus == TextToSpeech.SUCCESS)
		{
			if (talker != null)
			{
				this.initStatus = R66_TTS_PLAYER_STATUS_SUCCESSFUL;
				try
				{
					// Up to API 17 the engine's current language is read; newer APIs ask for the
					// engine default and fall back to getLanguage if that call throws.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
						initLocale = talker.getLanguage();
					else
					{
						try
						{
							initLocale = talker.getDefaultLanguage();
						}
						catch (Throwable t)
						{
							R66Log.error(PicoPlayer.class, "TTS function \"getDefaultLanguage()\" does not exists!" );
							initLocale = talker.getLanguage();
						}
					}
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}

                // The native voice update is posted to the UI handler, after initLocale has been
                // read.
                R66Application.getInstance().getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Native.ttsVoiceUpdated();
                    }
                });

				// The completion listener is registered only after a successful init.
				talker.setOnUtteranceCompletedListener(this);
			}
		}

		R66Log.info(PicoPlayer.class, "TTS talker initialized with status: " + initStatus + " , initStatus: "
                + this.initStatus );
	}

    @Override
    public void ttsVoiceChanged( boolean isDefault )
    {
    }

	@Override
	public void onUtteranceCompleted(String uttId)
	{
		// Restores the preference rate after each completed utterance, whatever its id.
		if (talker != null)
			talker.setSpeechRate(PREFERENCE_SPEECH_RATE);

		if (uttId.equals(UTTID_TURN_INSTRUCTION))
		{
            R66Application.getInstance().getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (bSignalCancel)
                    {
                        bSignalCancel = false;
                        Native.ttsPlayerNotifyCancel();
                    }
                    else
                    {
                        Native.ttsPlayerNotifyFinished();
                    }
                }
            });
		}
	}

	@Override
	public boolean isTTSEnginePresent()
	{
		boolean isTTSEnginePresent = false;
		if (talker != null)
		{
			String defaultTTSPackage = talker.getDefaultEngine();
			// Presence depends only on a non-empty default engine package, not on init having
			// succeeded.
			if (defaultTTSPackage != null && !defaultTTSPackage.equals(""))
				isTTSEnginePresent = true;
		}

		return isTTSEnginePresent;
	}

	@Override
	public void initialize(Context context)
	{
		// Does nothing once initialized; otherwise an earlier engine, such as one whose init
		// failed, is shut down before a new one is created, and onInit reports the outcome later.
		if (isInitialized() == false)
		{
			try
			{
				if (talker != null)
					talker.shutdown();
				talker = new TextToSpeech(context, this);
				if (talker != null)
				{
					talker.setPitch(PREFERENCE_PITCH);
					talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close()
	{
		if (talker != null)
		{
			try
			{
				// Speech is halted before shutdown; clearing talker makes isInitialized false so a
				// later initialize builds a new engine.
				stop();

				talker.shutdown();
				talker = null;

				R66Log.info(PicoPlayer.class, "TTS talker closed!");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isInitialized()
	{
		return talker != null && initStatus == R66_TTS_PLAYER_STATUS_SUCCESSFUL;
	}

	@Override
	public void stop()
	{
		if (isSpeaking())
		{
			try
			{
				talker.stop();
				R66Log.info(PicoPlayer.class, "TTS talker stopped!");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void cancel()
	{
		// The flag is raised only while something is playing, so the following completion of the
		// turn instruction reports a cancel instead of a finish.
		if (isSpeaking())
			bSignalCancel = true;
		stop();
	}

	@Override
	public boolean isPhonemeSupported()
	{
		boolean isPhonemeSupported = false;
		if (isInitialized())
		{
			String defaultEngine = talker.getDefaultEngine().toString();
			if (defaultEngine.compareTo("com.svox.pico") == 0 || defaultEngine.compareTo("com.ivona.tts") == 0)
				isPhonemeSupported = true;
		}

		return isPhonemeSupported;
	}

	@Override
	public boolean isSpeaking()
	{
		boolean ret = true;

		if (talker == null)
			ret = false;
		else
		{
			try
			{
				ret = talker.isSpeaking();
			}
			catch (Exception e)
			{
				// An exception counts as still speaking, so stop and cancel still try to halt the
				// engine.
				ret = true;
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public void speak(String textToSpeach)
	{
		// Without a ready engine or text, the native side is told at once that speaking finished
		// instead of waiting for a completion callback.
		if (isInitialized() == false || textToSpeach == null)
		{
			Native.ttsPlayerNotifyFinished();
		}
		else
		{
			try
			{
				R66Log.info(PicoPlayer.class, "Received text: {0}", textToSpeach);
			}
			catch (Exception e1)
			{
			}

			String clearString = textToSpeach;
			// Phoneme tags are rewritten before road-code tags.
			if (textToSpeach.contains("\\PHONE="))
				clearString = formatPhonemes(textToSpeach);
			
			if (clearString.contains("\\ROADCODE="))
				clearString = formatRoadCodes(clearString);

			// Drops a single character and its hyphen after whitespace: "Rue A-B" matches " A-"
			// and becomes "Rue B".
			clearString = clearString.replaceAll(TTS_HYPHENED_CUT_PATTERN, " ");

			String defaultEngine = talker.getDefaultEngine().toString();
			// For these two engine packages every remaining hyphen also becomes a space.
			if (defaultEngine.compareTo("com.google.android.tts") == 0 || defaultEngine.compareTo("com.samsung.SMT") == 0)
				clearString = clearString.replaceAll(TTS_HYPHEN_REPLACE_PATTERN, " ");

			try
			{
				R66Log.info(PicoPlayer.class, "Text speaking: {0}", clearString);
			}
			catch (Exception e)
			{
			}

			try
			{
				// QUEUE_FLUSH drops anything queued or playing; the parameter map carries the
				// utterance id that onUtteranceCompleted checks.
				talker.speak(clearString,
						TextToSpeech.QUEUE_FLUSH, PARAMS_TURN_INSTRUCTION);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setLanguage(String languageCode, String countryCode)
	{
		// Both codes must be exactly two characters, otherwise the call is ignored; getLanguage
		// returns currentLocale as stored here, whatever the engine's setLanguage returns.
		if (isInitialized() && languageCode != null && languageCode.length() == 2 && countryCode != null && countryCode.length() == 2)
		{
		    try
		    {
			    currentLocale = new Locale(languageCode, countryCode);
				talker.setLanguage(currentLocale);
				R66Log.info(PicoPlayer.class, "Set language = " + currentLocale.getLanguage() +
				        " , region = "+ currentLocale.getCountry());
		    }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}
	}

	@Override
	public Locale getLanguage()
	{
		return currentLocale;
	}

	private String formatPhonemes(String textToSpeach)
	{
		String formatedString = null;

		if (isInitialized() && textToSpeach != null)
		{
			String defaultEngine = talker.getDefaultEngine().toString();
			if (defaultEngine.compareTo("com.svox.pico") == 0)
			{
				// For this engine each \PHONE tag becomes an SSML phoneme element holding group 2
				// as X-SAMPA, and the whole text is wrapped in a speak element whose xml:lang
				// comes from currentLocale.
				String replacedString = textToSpeach.replaceAll(TTS_PHONE_PATTERN,
						"<phoneme alphabet=\"xsampa\" ph=\"$2\"/>");

				// Without a currentLocale this branch leaves formatedString null.
				if (currentLocale != null)
				{
					String lang = currentLocale.getLanguage();
					String country = currentLocale.getCountry();
					// Three-letter codes are mapped to the first supported locale with those ISO3
					// codes, so xml:lang gets two-letter codes such as en-US.
					if (lang.length() == 3 && country.length() == 3)
					{
						Locale iso2Locale = getBestMatchingLocale(lang, country);
						if (iso2Locale != null)
						{
							lang = iso2Locale.getLanguage();
							country = iso2Locale.getCountry();
						}
					}

					if (lang != null && country != null)
					{
						String langCode = lang + "-" + country;
						formatedString = String.format("<speak xml:lang=\"%s\"> %s </speak>", langCode, replacedString);
					}
				}
			}
			else if (defaultEngine.compareTo("com.ivona.tts") == 0)
			{
				// For this engine each tag becomes its own speak element, using group 1 as its
				// language; text outside the tags is left as is.
				formatedString = textToSpeach.replaceAll(TTS_PHONE_PATTERN,
						"<speak xml:lang=\"$1\"><phoneme alphabet=\"x-sampa\" ph=\"$2\"/></speak>");
			}
			else
				formatedString = textToSpeach;
		}

		return formatedString;
	}

	/**
	 * Copies text outside \ROADCODE=(...) tags unchanged and rewrites each tag body; returns an
	 * empty string when not initialized, and an unclosed tag drops everything from it onward.
	 */
	private String formatRoadCodes(String textToSpeach)
	{
	    StringBuilder formatedString = new StringBuilder();

        if (isInitialized() && textToSpeach != null)
        {
            String defaultEngine = talker.getDefaultEngine().toString();
            String openTag = "\\ROADCODE=(";
            String closeTag = ")";
            int length = textToSpeach.length();
            int lastTagEndIndex = 0;
            int closeTagLen = closeTag.length();
            int openTagLen = openTag.length();
            
            for ( ;;)
            {
                if ((lastTagEndIndex  < length) == false)
                    break;
                
                int first = textToSpeach.indexOf(openTag, lastTagEndIndex);
                if (first < 0)
                {
                    // The tag is not found. Append the rest of the string.
                    formatedString.append(textToSpeach.substring(lastTagEndIndex, length));
                    break;
                }
                else
                    formatedString.append(textToSpeach.substring(lastTagEndIndex, first));

                int position = first + openTagLen;
                int second = textToSpeach.indexOf(closeTag, position);
                if (second < 0)
                    // Unclosed \ROADCODE=(..., return what was built so far.
                    break;
                
                // The next search starts just past the closing parenthesis.
                lastTagEndIndex = second + closeTagLen;

                String subStr = textToSpeach.substring(position, second);
                // Separate the road code parts so the engine spells them out
                boolean isSamsung = defaultEngine.compareTo("com.samsung.SMT") == 0;
                boolean isPico = defaultEngine.compareTo("com.google.android.tts") == 0;
                if ( ! isSamsung )
                {
                	// Except for the Samsung engine, a space goes before the first comma only:
                	// "E5,E6" becomes "E5 ,E6".
                	int nCommaPos = subStr.indexOf("," );
                	if (nCommaPos != -1)
                		subStr = new StringBuffer(subStr).insert(nCommaPos, " ").toString();
                }
                
				if ( isPico || isSamsung )
				{
					// Each digit followed by a letter is split apart: "A1B" gives "A1 . B ."
					// (uppercased below).
					subStr = subStr.replaceAll( TTS_ROADCODE_PATTERN, "$1 . $2 ." );
				}
				else if ( defaultEngine.compareTo( "com.ivona.tts" ) == 0 )
				{
					// The same body "A1B" gives "A1 , B ," here; other engines keep the body
					// unchanged apart from the comma space.
					subStr = subStr.replaceAll( TTS_ROADCODE_PATTERN, "$1 , $2 ," );
				}

                // The whole body is uppercased, so "a1" is appended as "A1".
                formatedString.append(subStr.toUpperCase());
            }
        }
        
        return formatedString.toString();
	}

	@Override
	public Locale isLanguageSupported(String languageCode, String countryCode)
	{
		Locale reqLocale = null;
		if (isInitialized())
		{
			// The local variable shadows the field; Locale.equals also compares the variant, and
			// the locale built here is what gets returned.
			Locale currentLocale = new Locale(languageCode, countryCode);
			Locale[] supportedLocales = getSupportedLanguages();
			for (Locale locale : supportedLocales)
			{
				if (currentLocale.equals(locale))
				{
					reqLocale = currentLocale;
					R66Log.info(PicoPlayer.class, "Language is supported = " + currentLocale.toString());
					break;
				}
			}

			if (reqLocale == null)
			    R66Log.info(PicoPlayer.class, "Language is not supported = " + currentLocale.toString());			    
		}

		return reqLocale;
	}

	/**
	 * Matches on ISO3 codes ignoring case; a null argument matches any value, and null is returned
	 * when both arguments are null or nothing matches.
	 */
	public static final List<Locale> getMatchingLocales(String languageCode, String countryCode)
	{
		ArrayList<Locale> list = null;

		if (languageCode != null || countryCode != null)
		{
			list = new ArrayList<Locale>();
			for (Locale locale : Locale.getAvailableLocales())
			{
				if ((languageCode == null || languageCode.equalsIgnoreCase(locale.getISO3Language())) && (countryCode == null || countryCode.equalsIgnoreCase(locale.getISO3Country())))
					list.add(locale);
			}

			// If there are no matching locales, then return null.
			if (list.size() <= 0)
				list = null;
		}

		return list;
	}

	/**
	 * Returns the first locale, in getMatchingLocales order, that is also in
	 * getSupportedLanguages, or null if none is; the flag returns at the start of the next
	 * iteration, and a match on the last entry ends the loop with the same result.
	 */
	public final Locale getBestMatchingLocale(String languageCode, String countryCode)
	{
		Locale rightLocale = null;
		boolean breakFlag = false;

		List<Locale> matches = getMatchingLocales(languageCode, countryCode);
		if (matches != null)
		{
			for (Locale match : matches)
			{
				if (breakFlag)
					return rightLocale;

				for (Locale locale : getSupportedLanguages())
				{
					if (match.equals(locale))
					{
						rightLocale = match;
						breakFlag = true;
						break;
					}
				}
			}
		}

		return rightLocale;
	}
}
