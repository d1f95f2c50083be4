/*
 * Wraps the platform speech-recognition activity so that recognised phrases and their confidence
 * scores reach the native engine. initialize first checks that some activity handles the
 * recognize-speech action, then sends an ordered language-details broadcast. The receiver posts
 * work to the UI handler that records the supported languages and the preferred language, then
 * builds the recognition intent. That intent also serves as the initialised flag, so
 * startRecognizer and processResults do nothing until the broadcast has come back. After
 * startRecognizer launches the activity for a result, the caller must forward the returned data to
 * processResults, which hands phrases, scores and a language code to Native.
 */
package com.R66.android.sound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GEMRequestCodes;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class R66SpeechRecognizer
{
    private static final float  WORD_PROBABILITY_THRESHOLD   = 0.45f;
    // user-dependent / initialisation
    private Intent              m_SystemSpeechRecognizerIntent = null;
    private Context             m_Context = null;
    private List<String>        m_SupportedLanguages = null;
    private String              m_LanguagePreference = null;
    
    // Initialisation
    public void initialize(final Context _context)
    {
        // isInitialized only turns true after the posted runnable has run, so a second call made
        // before the broadcast returns sends another broadcast; a null context is ignored without
        // logging.
        if (!isInitialized() && (_context != null))
        {
            try
            {
                // Check if speech recognition available
                m_Context = _context;
                PackageManager pm = m_Context.getPackageManager();
                List<ResolveInfo> listResolveInfos = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                // When no activity handles the action, no broadcast is sent and the object stays
                // uninitialised, so startRecognizer later returns false.
                if (listResolveInfos.size() > 0)
                {
                    refreshVoiceSettings();
                }
            }
            catch(Exception e)
            {
                // Any exception, such as a failing package query, is only logged and leaves the
                // object uninitialised.
                GEMLog.error(this, "[initialize] e = " + ((e != null) ? e.getMessage() : ""));
            }
        }
    }
    
    // starts the system speech recognition activity; its results are handed to processResults
    public boolean startRecognizer()
    {
        boolean bSuccess = false;
        
        if (!isInitialized())
        {
            GEMLog.error(this, "[startRecognizer] Speech recognition not initialized !");
        }
        else
        {
            try
            {
                // The request code lets the result be matched when it returns to the top activity;
                // if the recognizer activity cannot be found at this point, the exception is
                // logged and false is returned.
                Native.getTopActivity().startActivityForResult(m_SystemSpeechRecognizerIntent, GEMRequestCodes.REQUEST_SPEECH_INPUT);
                bSuccess = true;
            }
            catch (ActivityNotFoundException e)
            {
                GEMLog.error(this, "[startRecognizer] e = " + ((e != null) ? e.getMessage() : ""));
            }
        }
        
        return bSuccess;
    }
    
    private void refreshVoiceSettings()
    {
        GEMLog.info(this, "[refreshVoiceSettings] Send broadcast");

        // send broadcast, get supported languages and current language settings (results sent via broadcast)
        SupportedLanguageBroadcastReceiver langBroadcastReceiver = new SupportedLanguageBroadcastReceiver(this);
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // The receiver is passed as the final result receiver, so it runs after every app that
        // handles the broadcast and sees their accumulated result code and extras; RESULT_OK is
        // only the starting code, which those apps may change.
        m_Context.sendOrderedBroadcast(detailsIntent, null, langBroadcastReceiver, null, Activity.RESULT_OK, null, null);
    }
    
    private class SupportedLanguageBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Holds the enclosing recognizer whose fields the posted runnables write; it is created
         * with this, so it is the same instance as the outer object.
         */
        R66SpeechRecognizer m_Context;
        
        SupportedLanguageBroadcastReceiver(final R66SpeechRecognizer _context)
        {
            m_Context = _context;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            GEMLog.info(this, "[SupportedLanguageBroadcastReceiver][onReceive] Receiving broadcast");

            // Passing false returns the existing extras without creating an empty Bundle, so a
            // broadcast to which no app added data yields null and takes the failure branch.
            Bundle extra = getResultExtras(false);
            if ((getResultCode() != Activity.RESULT_OK) || (extra == null))
            {
                // Field writes are posted to the UI handler so they run on that thread, in the
                // order they were posted.
                GEMApplication.getInstance().getUIHandler().post(new Runnable()
                {
                    public void run()
                    {
                        // clean up
                        m_Context.m_SystemSpeechRecognizerIntent = null;
                    }
                });
            }
            else
            {
                if (extra.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES))
                {
                    // The same Bundle reference, held in a final local so that the runnable can
                    // capture it.
                    final Bundle extra_copy = extra;
                    GEMApplication.getInstance().getUIHandler().post(new Runnable()
                    {
                        public void run()
                        {
                            updateSupportedLanguages(extra_copy.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES));
                        }
                    });
                }

                if (extra.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
                {
                    final Bundle extra_copy = extra;
                    GEMApplication.getInstance().getUIHandler().post(new Runnable()
                    {
                        public void run()
                        {
                            updateLanguagePreference(extra_copy.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
                        }
                    });
                }
                
                // Posted after the two language runnables, and the handler runs posts in order, so
                // m_LanguagePreference is already updated when EXTRA_LANGUAGE reads it; without a
                // preference extra it keeps its earlier value, null on first use.
                GEMApplication.getInstance().getUIHandler().post(new Runnable()
                {
                    public void run()
                    {
                        // prepare the speech recognition intent
                        m_Context.m_SystemSpeechRecognizerIntent =
                            new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        m_Context.m_SystemSpeechRecognizerIntent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        
                        // amount of different hypothesis to return
                        m_Context.m_SystemSpeechRecognizerIntent.putExtra(
                            RecognizerIntent.EXTRA_MAX_RESULTS,
                            5);
                        // The unqualified field here resolves to the enclosing instance, the same
                        // object that m_Context points to, so it extends the intent created just
                        // above.
                        m_SystemSpeechRecognizerIntent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE,
                            m_LanguagePreference);
                        
                        // list of additional languages to consider together with main language
                        m_SystemSpeechRecognizerIntent.putExtra(
                            "android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",
                            new String[] {});
    
                        // we are waiting for full results and dont support partial result display
                        m_SystemSpeechRecognizerIntent.putExtra(
                            RecognizerIntent.EXTRA_PARTIAL_RESULTS,
                            false);
                    }
                });
            }
        }
    }
    
    private void updateSupportedLanguages(List<String> _languages)
    {
        // get a list of all supported languages
        m_SupportedLanguages = _languages;
    }
    
    private void updateLanguagePreference(String _language)
    {
        // get the current language preference
        m_LanguagePreference = _language;
    }
    
    public boolean processResults(final Intent _data)
    {
        boolean bSuccess = false;
        
        // Requires initialisation and a non-null result list; otherwise it returns false without
        // calling Native.
        if (isInitialized() && (_data != null) && (_data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) != null))
        {
            // get list of results and transform to string-array
            ArrayList<String> ectResults = _data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String astrResults[] = ectResults.toArray(new String[ectResults.size()]);
            
            // confidence for each reported hypothesis (may be NULL!)
            float ascores[] = _data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
    
            // only pass results on if there is a confidence score for each of them
            if ((ascores != null) && (ascores.length == astrResults.length))
            {
                // pass results to native with the two-letter language code
                Native.voiceRecognizerNotifyFinished(astrResults, ascores,
                    (m_LanguagePreference != null) ? m_LanguagePreference.substring(0,2) : Locale.getDefault().getLanguage());
                bSuccess = true;
            }
        }
        
        return bSuccess;
    }
    
    private boolean isInitialized()
    {
        return (m_SystemSpeechRecognizerIntent != null);
    }
    
    /**
     * Counts only an active network that reports both available and connected; with no context or
     * no active network it returns false.
     */
    private boolean isConnected()
    {
        boolean bConnected = false;
        if (m_Context != null)
        {
            ConnectivityManager	cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();
            if (net != null && net.isAvailable() && net.isConnected())
            {
                bConnected = true;
            }
        }
        
        return bConnected;
    }
}
