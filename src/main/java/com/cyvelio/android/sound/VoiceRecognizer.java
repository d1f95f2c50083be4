/*
 * Wraps the system speech-recognition activity for the native engine. initialize checks that some
 * activity handles speech recognition, then sends a language-details ordered broadcast to each
 * recognizer receiver. The reply, handled on the UI thread, records supported locales and the
 * preferred locale and builds the recognition intent, whose presence counts as initialized.
 * startRecognizer launches that intent from the top activity, and processResults turns the
 * returned result intent into word and confidence arrays for the native side. setLanguage rewrites
 * the intent's language, and getLanguage falls back from the chosen locale to the recognizer's
 * preferred one.
 */
package com.cyvelio.android.sound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GEMRequestCodes;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VoiceRecognizer
{
	/**
	 * Built only by the broadcast reply; non-null means initialized, and a non-OK reply sets it
	 * back to null.
	 */
	private Intent m_SystemSpeechRecognizerIntent = null;
	/**
	 * Set by initialize and used to query packages, send broadcasts and reach system services.
	 */
	private Context m_Context = null;

	/**
	 * Locales parsed from the recognizer's supported-language list; null until a reply carries
	 * that list.
	 */
	private Locale[] m_SupportedLocales = null;
	/**
	 * Set by setLanguage; getLanguage prefers it over m_DefaultLocale.
	 */
	private Locale m_CurrentLocale = null;
	private Locale m_DefaultLocale = null;

	//---------------------------------------------------------------------------

	public VoiceRecognizer()
	{
	}

	//---------------------------------------------------------------------------

	public void initialize(Context ctx)
	{
		// A second call before the broadcast reply arrives is not blocked, because the intent does
		// not exist yet, and sends the broadcast again.
		if (isInitialized() || ctx == null)
			return;

		try
		{
			m_Context = ctx;

			// Get and check for speech recognition service
			List<ResolveInfo> activities =
				m_Context.getPackageManager().queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// With no handling activity the recognizer stays uninitialized, so most later calls
			// return false, null or nothing.
			if (activities.size() <= 0)
				return;

			// Gets the supported languages from the broadcast receiver
			refreshVoiceSettings();
		}
		catch(Exception e)
		{
			GEMLog.error(this, "[initialize] e = " + e.getMessage());
		}
	}

	//---------------------------------------------------------------------------

	public void release()
	{
		GEMLog.info(this, "[release] Release voice recognizer");

		m_SystemSpeechRecognizerIntent = null;
		m_Context = null;

		m_SupportedLocales = null;
		m_CurrentLocale = null;
		m_DefaultLocale = null;
	}

	//---------------------------------------------------------------------------

	public boolean startRecognizer()
	{
		if (!isInitialized())
		{
			GEMLog.error(this, "[startRecognizer] Speech recognition not initialized !");
			return false;
		}

		try
		{
			// Native is told of the start before the launch; if no activity takes the intent, an
			// error notification follows.
			Native.voiceRecognizerNotifyStart();

			// The system delivers the result to the top activity's onActivityResult under
			// REQUEST_SPEECH_INPUT.
			Native.getTopActivity().startActivityForResult(
				m_SystemSpeechRecognizerIntent, GEMRequestCodes.REQUEST_SPEECH_INPUT);

			return true;
		}
		catch(ActivityNotFoundException e)
		{
			GEMLog.error(this, "[startRecognizer] e = " + e.getMessage());
			Native.voiceRecognizerNotifyError();
		}

		return false;
	}

	//---------------------------------------------------------------------------

	public boolean cancelRecognizer()
	{
		// Only notifies native; the launched recognition activity is not touched.
		if(isInitialized())
		{
			Native.voiceRecognizerNotifyCancel();
			return true;
		}
		return false;
	}

	//---------------------------------------------------------------------------

	public boolean isLanguageSupported(String language, String country)
	{
		if(isInitialized())
		{
			if (m_SupportedLocales == null || m_SupportedLocales.length <= 0)
				return false;

			// Built only for the log text below.
			Locale locale = new Locale(language, country);
			for (Locale item : m_SupportedLocales)
			{
				// Matching uses three-letter ISO codes without regard to case, so callers pass
				// codes like "eng" and "USA" to match a supported en-US.
				if (language.equalsIgnoreCase(item.getISO3Language()) &&
					country.equalsIgnoreCase(item.getISO3Country()))
				{
					GEMLog.info(this, "[isLanguageSupported] Language is supported = " + locale.toString());
					return true;
				}
			}

			GEMLog.info(this, "[isLanguageSupported] Language is not supported = " + locale.toString());
			return false;
		}
		return false;
	}

	//---------------------------------------------------------------------------

	public Locale[] getSupportedLanguages()
	{
		if(isInitialized())
		{
			// An empty list is reported as null, like an unknown one.
			if(m_SupportedLocales != null && m_SupportedLocales.length > 0)
				return m_SupportedLocales;
		}
		return null;
	}

	//---------------------------------------------------------------------------

	public Locale getDefaultLanguage()
	{
		if(isInitialized())
		{
			if(m_DefaultLocale != null)
				return m_DefaultLocale;
		}
		return null;
	}

	//---------------------------------------------------------------------------

	public void setLanguage(String languageISO2Code, String countryISO2Code)
	{
		GEMLog.debug(this, "[setLanguage] languageISO2Code = " + languageISO2Code + ", countryISO2Code = " + countryISO2Code);

		// A request made before the recognition intent exists is dropped, not stored for later.
		if (!isInitialized())
			return;

		// Both codes must be exactly two characters: "de" and "DE" set the intent language to
		// "de-DE", anything else only logs.
		if(languageISO2Code != null && languageISO2Code.length() == 2 && countryISO2Code != null && countryISO2Code.length() == 2)
		{
			try
			{
				m_CurrentLocale = new Locale(languageISO2Code, countryISO2Code);
				m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag(m_CurrentLocale));
				GEMLog.info(this, "[setLanguage] language = " + m_CurrentLocale.getLanguage() + ", country = " + m_CurrentLocale.getCountry() );
			}
			catch(Exception e)
			{
				GEMLog.error(this, "[setLanguage] e = " + e.getMessage());
			}
		}
		else
		{
			GEMLog.error(this, "[setLanguage] Language not changed !");
		}
	}

	//---------------------------------------------------------------------------

	public Locale getLanguage()
	{
		// Not gated on initialization and may return null before any reply.
		if (m_CurrentLocale != null)
			return m_CurrentLocale;
		return m_DefaultLocale;
	}

	//---------------------------------------------------------------------------

	private static String languageTag(Locale locale)
	{
		// Locale("en", "US") gives "en-US"; a locale without a country gives "en"; null gives
		// null.
		if (locale == null)
			return null;
		if (locale.getCountry().length() > 0)
			return locale.getLanguage() + "-" + locale.getCountry();
		return locale.getLanguage();
	}

    //---------------------------------------------------------------------------

    private void sendImplicitOrderedBroadcast(Intent intent, String receiverPermission,
        final BroadcastReceiver receiver, final Handler scheduler, final int initialCode,
        final String initialData, final Bundle initialExtras)
	{
		List<ResolveInfo> list = m_Context.getPackageManager().queryBroadcastReceivers(intent, 0);

		// Sort the intents based on priority
		Collections.sort(list, new Comparator<ResolveInfo>()
		{
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs)
			{
				// Ascending priority: a receiver with priority 0 is sent before one with priority
				// 10.
				return lhs.filter.getPriority() - rhs.filter.getPriority();
			}
		});

		// Send the broadcast to all possible receivers
		for (ResolveInfo resolveInfo : list)
		{
			// Each receiver gets its own copy addressed to its component, sent as a separate
			// ordered broadcast with the same result receiver, so that receiver can run once per
			// recognizer package.
			Intent broadcastIntent = new Intent(intent);
			broadcastIntent.setComponent(new ComponentName(
				resolveInfo.activityInfo.applicationInfo.packageName,
				resolveInfo.activityInfo.name));
			// Finally, broadcast the intent
			m_Context.sendOrderedBroadcast(broadcastIntent, receiverPermission, receiver,
				scheduler, initialCode, initialData, initialExtras);
		}
	}

	//-------------------------------------------------------------------------

	private void refreshVoiceSettings()
	{
		GEMLog.info(this, "[refreshVoiceSettings] Send broadcast");

		BroadcastReceiver broadcastReceiver = new SupportedLanguageBroadcastReceiver(this);

		Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);

		// RESULT_OK is the starting code, so a recognizer that leaves the code alone is read as
		// success.
		sendImplicitOrderedBroadcast(detailsIntent, null, broadcastReceiver, null,
			Activity.RESULT_OK, null, null);
	}

	//-------------------------------------------------------------------------

	private void updateSupportedLanguages(List<String> languages)
	{
		ArrayList<Locale> locales = new ArrayList<Locale>();
		if (languages != null) {
			for (String language : languages) {
				// Only two-part tags are kept: "en-US" becomes a locale, while "en" or
				// "zh-Hant-TW" are skipped.
				String[] parts = language.split("-");
				if (parts.length != 2) continue;
				Locale item = new Locale(parts[0], parts[1]);
				try {
					if (item.getLanguage() != null && item.getCountry() != null) {
						GEMLog.info(this,"[updateSupportedLanguages] Supported language: " + item.toString());
						locales.add(item);
					}
				} catch (Exception e) {
				}
			}
		}
		// Replaces the previous array; a null list yields an empty array, which
		// getSupportedLanguages reports as null.
		m_SupportedLocales = locales.toArray(new Locale[locales.size()]);
	}

	//-------------------------------------------------------------------------

	private void updateLanguagePreference(String item)
	{
		// Accepts only the same two-part tags as the supported list; anything else leaves the
		// previous default in place.
		String[] parts = item.split("-");
		if (parts.length != 2) {
			GEMLog.info(this, "[updateLanguagePreference] Invalid locale = " + item);
			return;
		}

		Locale pref = new Locale(parts[0], parts[1]);
		try {
			// we try to access the 3-letter language and country codes...
			// if it fails, we assume the locale is not supported,
			// throwing a MissingResourceException.
			pref.getISO3Country();

			if (pref.getISO3Language() != null && pref.getISO3Country() != null)
			{
				GEMLog.info(this, "[updateLanguagePreference] Language preference: " + pref.toString());
				m_DefaultLocale = pref;
			}
		} catch (Exception e) {
			GEMLog.info(this, "[updateLanguagePreference] Invalid locale = " + pref.toString());
		}
	}

	//-------------------------------------------------------------------------

	private class SupportedLanguageBroadcastReceiver extends BroadcastReceiver
	{
		VoiceRecognizer m_Context;

		SupportedLanguageBroadcastReceiver(VoiceRecognizer context)
		{
			m_Context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			GEMLog.info(this, "[onReceive] Received broadcast");

			// Passing false returns null instead of creating an empty Bundle when no receiver
			// added extras.
			final Bundle extra = getResultExtras(false);
			if(getResultCode() == Activity.RESULT_OK && extra != null)
			{
				if (extra.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
					// The UI handler runs posts in order, so the locale list and preference below
					// are updated before the third post builds the intent with getLanguage.
					GEMApplication.getInstance().getUIHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							List<String> languages = extra.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
							updateSupportedLanguages(languages);
						}
					});
				}

				if (extra.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
					GEMApplication.getInstance().getUIHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							String language = extra.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
							updateLanguagePreference(language);
						}
					});
				}

				GEMApplication.getInstance().getUIHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						m_Context.m_SystemSpeechRecognizerIntent =
							new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

						// Free-form model, at most 5 results and no partial results.
						m_Context.m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						m_Context.m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

						// Use the current locale, or the recognizer's preferred one
						m_Context.m_SystemSpeechRecognizerIntent.putExtra(
							RecognizerIntent.EXTRA_LANGUAGE,
							languageTag(getLanguage()));

						m_Context.m_SystemSpeechRecognizerIntent.putExtra(
							"android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[0]);
						m_Context.m_SystemSpeechRecognizerIntent.putExtra(
							RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);

						// Update the STT
						Native.sttUpdated();
					}
				});
			}
			else
			{
				GEMApplication.getInstance().getUIHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// A non-OK code or missing extras leave the recognizer uninitialized.
						m_Context.m_SystemSpeechRecognizerIntent = null;
					}
				});
			}
		}
	}

	//-------------------------------------------------------------------------

	public void processResults(Intent data)
	{
		// A language is required because its three-letter code is sent with the results.
		if(!isInitialized() || data == null || getLanguage() == null)
		{
			Native.voiceRecognizerNotifyError();
			return;
		}

		ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if(words == null)
		{
			Native.voiceRecognizerNotifyError();
			return;
		}
		String[] results = words.toArray(new String[words.size()]);

		float[] weights = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
		// Each result needs its own confidence score: 5 results with 4 scores report an error.
		if(weights == null || weights.length != results.length)
		{
			Native.voiceRecognizerNotifyError();
			return;
		}

		try
		{
            // getISO3Language throws for a locale without a three-letter code, which the catch
            // turns into an error notification.
            Native.voiceRecognizerNotifyFinished(results, weights, getLanguage().getISO3Language());
		}
		catch(Exception e)
		{
			GEMLog.error(this, "[processResults] Invalid locale");
			Native.voiceRecognizerNotifyError();
		}
	}

	//---------------------------------------------------------------------------

	private boolean isInitialized()
	{
		return (m_SystemSpeechRecognizerIntent != null);
	}

	//---------------------------------------------------------------------------

	private boolean isConnected()
	{
		// True only when an active network exists and is both available and connected; any
		// exception leaves it false.
		boolean bConnected = false;
		if (m_Context != null)
		{
			ConnectivityManager cm =
				(ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				try
				{
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					bConnected = activeNetwork != null &&
						activeNetwork.isAvailable() &&
						activeNetwork.isConnected();
				}
				catch(Exception e)
				{
				}
			}
		}
		return bConnected;
	}

	//-------------------------------------------------------------------------
}
