package com.R66.android.sound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;

import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Wraps the system speech recognition activity. It counts as initialized only after the language
 * details reply has been handled on the UI handler and the recognition intent has been built.
 * Until then, start, cancel and the language queries act as uninitialized.
 */
public class VoiceRecognizer
{
    /**
     * Non-null exactly when the recognizer is usable. isInitialized tests only this field, and a
     * failed language details reply sets it back to null.
     */
    private Intent m_SystemSpeechRecognizerIntent = null;
    private Context m_Context = null;
    /**
     * Filled from the language details reply. An empty array means the reply listed no tag of the
     * form "xx-YY".
     */
    private Locale m_SupportedLocales[] = null;
    /**
     * Set by setLanguage and takes precedence over the default in getLanguage.
     */
    private Locale m_CurrentLocale = null;
    private Locale m_DefaultLocale = null;
    
    // Public methods -------------------------------------------------------------------------------------------------

    // 
    // Init and release methods
    // ------------------------
    public void initialize(Context context)
    {
        // Init only if needed
        if(!isInitialized() && context != null)
        {
            // Returns before initialization completes: the language details are requested by
            // broadcast, and the intent is built when the reply arrives. A second call before then
            // sends the request again. If no activity handles ACTION_RECOGNIZE_SPEECH, nothing is
            // requested and the recognizer stays uninitialized.
            try
            {
                // The context is kept even if the query below throws, because the broadcast helper
                // needs it.
                m_Context = context;

                // Check if system speech recognition is supported
                List<ResolveInfo> activities = m_Context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                
                // If system speech recognition is supported
                if(activities.size() > 0)
                {
                    // Query system information to get supported languages
                    refreshVoiceSettings();
                }
            }
            catch(Exception e)
            {
                R66Log.error(this, "[initialize] e = " + e.getMessage());
            }
        }
    }
    
    /**
     * Clears the intent, so isInitialized turns false and the next initialize call queries again.
     */
    public void release()
    {
        R66Log.info(this, "[release] Release voice recognizer");

        // Reset members
        m_SystemSpeechRecognizerIntent = null;
        m_Context = null;
        m_SupportedLocales = null;
        m_CurrentLocale = null;
        m_DefaultLocale = null;
    }
    
    // 
    // Command handling methods
    // ------------------------
    public boolean startRecognizer()
    {
        // Native gets the start notification before the activity launches, so on
        // ActivityNotFoundException it receives start followed by error. The result comes back to
        // the top activity under request code 106.
        boolean success = false;

        // Check if system speech recognition is initialized
        if(!isInitialized())
        {
            R66Log.error(this, "[startRecognizer] Speech recognition not initialized !");
        } 
        else 
        {
            try
            {
                // Create a native notification "Recognizer started"
                Native.voiceRecognizerNotifyStart();

                // Launch the speech recognition
                Native.getTopActivity().startActivityForResult(m_SystemSpeechRecognizerIntent, 106);
                
                success = true;
            }
            catch(ActivityNotFoundException e)
            {
                R66Log.error(this, "[startRecognizer] e = " + e.getMessage());
                Native.voiceRecognizerNotifyError();
            }
        }
        
        return success;
    }
    
    public boolean cancelRecognizer()
    {
        // Only notifies native. A recognition activity already on screen is not closed here.
        boolean success = false;
        
        // Check if system speech recognition is initialized
        if(isInitialized())
        {
            Native.voiceRecognizerNotifyCancel();
            success = true;
        } 
        
        return success;
    }
    
    // 
    // Language handling methods
    // -------------------------
    public boolean isLanguageSupported(String language, String country)
    {
        // Matching uses three-letter ISO codes and ignores case, so callers pass e.g. "eng" and
        // "USA", not "en" and "US". Both arguments must be non-null once any locale is stored.
        boolean isSupported = false;
        
        // Check if speech recognizer is supported and functional
        if(isInitialized()                 && 
           m_SupportedLocales != null      && 
           m_SupportedLocales.length > 0)
        {
            // Built only for the log lines and plays no part in the match.
            final Locale locale = new Locale(language, country);
            
            // Search for a VR language supportted
            for(final Locale aLocale: m_SupportedLocales)
            {
                if(language.equalsIgnoreCase(aLocale.getISO3Language()) && 
                   country.equalsIgnoreCase(aLocale.getISO3Country()))
                {
                    R66Log.info(this, "[isLanguageSupported] Language is supported = " + locale.toString());
                    isSupported = true;
                    break;
                }
            }
            
            if(!isSupported)
            {
                R66Log.info(this, "[isLanguageSupported] Language is not supported = " + locale.toString());
            }
        }
        
        return isSupported;
    }

    public Locale[] getSupportedLanguages()
    {
        // Returns the stored array itself, not a copy. Returns null when uninitialized or when no
        // locale was accepted.
        Locale supportedLanguages[] = null;
        
        // Check if speech recognizer is supported and functional
        if(isInitialized() && m_SupportedLocales != null && m_SupportedLocales.length > 0)
        {
            // Get all supported languages
            supportedLanguages = m_SupportedLocales;
        }
        
        return supportedLanguages;
    }

    public Locale getDefaultLanguage()
    {
        // Stays null until a reply carries a usable language preference.
        Locale language = null;
        
        // Check if speech recognizer is supported and functional
        if(isInitialized() && m_DefaultLocale != null)
        {
            // Get the default language (setup in OS)
            language = m_DefaultLocale;
        }
        
        return language;
    }
    
    // 
    // Setup methods
    // --------------------------------
    public void setLanguage(String languageISO2Code, String countryISO2Code)
    {
        // Takes two-letter codes, e.g. "en" and "US". Any other input, or an uninitialized
        // recognizer, leaves the current locale unchanged. The recognition intent, getLanguage and
        // the ISO3 code sent with results all take the new language.
        R66Log.debug(this, "[setLanguage] languageISO2Code = " + languageISO2Code + ", countryISO2Code = " + countryISO2Code);
        
        // Check if system speech recognition is initialized
        if(isInitialized())
        {
            if((languageISO2Code != null && languageISO2Code.length() == 2) && 
               (countryISO2Code  != null && countryISO2Code.length() == 2))
            {
                try
                {
                    // Set the requested language 
                    m_CurrentLocale = new Locale(languageISO2Code, countryISO2Code);
                    m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, m_CurrentLocale.getLanguage() + "-" + m_CurrentLocale.getCountry());
                    
                    R66Log.info(this, "[setLanguage] language = " + m_CurrentLocale.getLanguage() + ", country = " + m_CurrentLocale.getCountry());
                }
                catch(Exception e)
                {
                    R66Log.error(this, "[setLanguage] e = " + e.getMessage());
                }
            } 
            else
            {
                R66Log.error(this, "[setLanguage] Language not changed !");
            }    
        }
    }
    
    /**
     * Does not check initialization. Returns null when no language was set and no preference was
     * received.
     */
    public Locale getLanguage()
    {
        // Check if an explicit language is defined
        if(m_CurrentLocale != null)
        {
            // Get the current languages setup
            return m_CurrentLocale;
        } 
        else
        {
            // Get the default language (setup in OS)
            return m_DefaultLocale;
        }
    }

    // Private methods ------------------------------------------------------------------------------------------------
    
    // Context related methods
    // -----------------------
    // Sends an implicit broadcast intent to each package registered to receive it
    // Each receiver gets its own explicit ordered broadcast
    private void sendImplicitOrderedBroadcast(Intent intent, String requiredPermission, BroadcastReceiver resultReceiver, 
                                              Handler scheduler, int initialCode, String initialData, Bundle initialExtras) 
    {
        // With no matching receiver nothing is sent, resultReceiver never runs and the recognizer
        // stays uninitialized. Otherwise resultReceiver runs once per receiver, each time with
        // that broadcast's final result.
        PackageManager pm = m_Context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        
        // Sort receivers by priority
        Collections.sort(receivers, new Comparator<ResolveInfo>() 
        {
            @Override
            public int compare(final ResolveInfo object1, final ResolveInfo object2) 
            {
                // Sorts in ascending order, so the lowest-priority receiver is sent first.
                return object1.filter.getPriority() - object2.filter.getPriority();
            }
        });
        
        // Send an ordered broadcast to each receiver
        for(ResolveInfo info : receivers) 
        {
            // Each copy targets one component, which makes it an explicit broadcast.
            // Manifest-declared receivers get explicit broadcasts even where implicit ones are not
            // delivered to them.
            Intent implicitIntent = new Intent(intent);
            ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                                            info.activityInfo.name);
            implicitIntent.setComponent(componentName);
            m_Context.sendOrderedBroadcast(implicitIntent, requiredPermission, resultReceiver, 
                                           scheduler, initialCode, initialData, initialExtras);
        }
    }

    /**
     * Starting from RESULT_OK lets the receiver treat an untouched code as success. A receiver
     * that reports failure changes the code.
     */
    private void refreshVoiceSettings()
    {
        // Queries broadcaster for supported languages and other detail
        R66Log.info(this, "[refreshVoiceSettings] Send broadcast");
        
        // Allocate a broadcast receiver
        final SupportedLanguageBroadcastReceiver supportedLanguageBroadcastReceiver = new SupportedLanguageBroadcastReceiver(this);
        
        // Create the intent 
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        
        // Send the broadcast
        sendImplicitOrderedBroadcast(detailsIntent, null, supportedLanguageBroadcastReceiver, null, Activity.RESULT_OK, null, null);
    }

    // Voice handling methods
    // ----------------------
   
    private void updateSupportedLanguages(List<String> languages)
    {
        // Replaces the whole list on every reply, and a null list leaves an empty array. Split on
        // "-", a tag must have exactly two parts: "en-US" is kept, while "en" or "zh-Hans-CN" is
        // dropped.
        List<Locale> supportedLocales = new ArrayList<>();

        // If some languages are supported
        if(languages != null)
        {
            for(final String language : languages)
            {
                final String[] components = language.split("-");
                
                // If the format is valid
                if(components.length == 2)
                {
                    final Locale locale = new Locale(components[0], components[1]);
                    
                    // Try to create a valid locale, add to the list if successfull, else reject
                    try
                    {
                        if(locale.getLanguage() != null && locale.getCountry() != null)
                        {
                            R66Log.info(this, "[updateSupportedLanguages] Supported language: " + locale.toString());
                            supportedLocales.add(locale);
                        }
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        
        // Copy the array
        m_SupportedLocales = new Locale[supportedLocales.size()];
        supportedLocales.toArray(m_SupportedLocales);
    }    

    /**
     * Uses the same "xx-YY" format as the supported languages. A rejected value leaves the
     * previous default in place.
     */
    private void updateLanguagePreference(String preference)
    {
        final String[] components = preference.split("-");
        
        // If the format is valid
        if(components.length == 2)
        {
            final Locale locale = new Locale(components[0], components[1]);
            
            // Try to create a valid locale, set the current preferred locale
            try
            {
                // This should throw an exception if not valid
                locale.getISO3Country();

                // getISO3Country and getISO3Language throw MissingResourceException when no
                // three-letter code exists, and the catch logs that as an invalid locale.
                if(locale.getISO3Language() != null && locale.getISO3Country() != null)
                {
                    R66Log.info(this, "[updateLanguagePreference] Language preference: " + locale.toString());
                    m_DefaultLocale = locale;
                }
            }
            catch(Exception e)
            {
                R66Log.info(this, "[updateLanguagePreference] Invalid locale = " + locale.toString());
            }
        }
        else
        {
            R66Log.info(this, "[updateLanguagePreference] Invalid locale = " + preference);
        }
    }
    
    /**
     * Handles the language details reply. recognizer is the outer instance passed from
     * refreshVoiceSettings, so recognizer.m_X and a plain m_X name the same field. Every state
     * change is posted to the UI handler, so the fields are written only on that thread and the
     * posts run in order.
     */
    private class SupportedLanguageBroadcastReceiver extends BroadcastReceiver
    {
        VoiceRecognizer recognizer = null;
        
        SupportedLanguageBroadcastReceiver(VoiceRecognizer recognizer)
        {
            this.recognizer = recognizer;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            R66Log.info(this, "[onReceive] Received broadcast");
            
            // With false, this returns null rather than an empty bundle when the reply has no
            // extras.
            final Bundle results = getResultExtras(false);
            // A failed reply disables recognition even if an earlier receiver's reply had enabled
            // it.
            if (getResultCode() != Activity.RESULT_OK || results == null)
            {
                // No languages supported
                R66Application.getInstance().getUIHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Disable recognition
                        recognizer.m_SystemSpeechRecognizerIntent = null;
                    }
                });
                
                return;
            }
            
            // Update supported languages
            if(results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES))
            {
                // Posted before the intent-building runnable below, so the locales are stored by
                // the time the intent is built.
                R66Application.getInstance().getUIHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSupportedLanguages(results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES));
                    }
                });
            }

            // Update default language
            if(results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
            {
                // Also posted before the intent is built, so getLanguage there already sees this
                // default.
                R66Application.getInstance().getUIHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateLanguagePreference(results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
                    }
                });
            }

            // Update voice recognizer members
            R66Application.getInstance().getUIHandler().post(new Runnable()
            {
                // Runs for every successful reply, rebuilding the intent and calling
                // Native.sttUpdated each time.
                @Override
                public void run()
                {
                    // Create intent for activity recognition
                    recognizer.m_SystemSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    
                    // Use the free form language model
                    recognizer.m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    // Set the max results in alternatives
                    recognizer.m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                    
                    // Specify primary language
                    final Locale primaryLocale = getLanguage();
                    m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, primaryLocale != null ? primaryLocale.getLanguage() + "-" + primaryLocale.getCountry() : null);
                    
                    // Specify additional languages
                    final String additionalLanguages[] = new String[0];
                    // An empty array means no language beyond the primary one.
                    m_SystemSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", additionalLanguages);
                    
                    // Don't use preview mode
                    m_SystemSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
                    
                    // Stt is item is considered updated between setting the language and launching the recognition intent
                    Native.sttUpdated();
                }
            });
        }
    }

    /**
     * Every path sends native exactly one notification: either finished with the alternatives, or
     * error. An uninitialized recognizer, a null intent or no known language all produce error.
     */
    public void processResults(Intent data)
    {
        // If recognition is supported
        if(isInitialized() && data != null && getLanguage() != null)
        {
            // Recover alternatives
            ArrayList<String> listAlternatives = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if(listAlternatives == null)
            {
                Native.voiceRecognizerNotifyError();
                return;
            }
            String alternatives[] = new String[listAlternatives.size()];
            listAlternatives.toArray(alternatives);
            
            // Scores pair with alternatives by index, e.g. 5 alternatives need 5 scores. Any
            // mismatch sends error.
            float confidence[] = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
            
            // If the list and the confidence scores seem consistent 
            if(confidence != null && confidence.length == alternatives.length)
            {
                // getISO3Language throws MissingResourceException for a language without a
                // three-letter code, and that is reported as an error.
                try
                {
                    // Return results
                    Native.voiceRecognizerNotifyFinished(alternatives, confidence, getLanguage().getISO3Language());
                }
                catch(Exception e)
                {
                    R66Log.error(this, "[processResults] Invalid locale");
                    Native.voiceRecognizerNotifyError();
                }
            } 
            else
            {
                Native.voiceRecognizerNotifyError();
            }
        } 
        else
        {
            Native.voiceRecognizerNotifyError();
        }
    }
    
    private boolean isInitialized()
    {
        return m_SystemSpeechRecognizerIntent != null;
    }
    
    /**
     * A network must be both available and connected. Any exception from the connectivity service
     * counts as not connected.
     */
    private boolean isConnected()
    {
        boolean connected = false;
        
        if(m_Context != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
             
            if(connectivityManager != null)
            {
                try
                {
                    NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
                     
                    connected = networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected();    
                }
                catch(Exception e)
                {
                    connected = false;
                }
            }
        }
        
        return connected;
    }
}
