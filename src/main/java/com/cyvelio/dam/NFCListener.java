/*
 * Reads NFC-A tags in reader mode for one activity: start() enables reader mode with this object
 * as the callback, and stop() turns it off again. Each discovered tag reaches onTagDiscovered,
 * which passes it to getTagText. getTagText stores the tag's Ndef handle in m_receivedNdef and
 * prints the message cached when the tag was found. Before reader mode is enabled again, start()
 * closes any handle that is still connected from an earlier tag, so start and stop can be called
 * more than once. The adapter is looked up again on every start.
 */
package com.cyvelio.dam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class used for Near field communication  - NFC
 **/

@TargetApi(19)
public class NFCListener implements NfcAdapter.ReaderCallback {

    // Objects used for reading  tags with Android NFC (Near field communication) API
    private Ndef m_receivedNdef = null;
    private final ScheduledThreadPoolExecutor executor_ = new ScheduledThreadPoolExecutor(1);
    private Runnable m_RunnableTask = null;
    private android.nfc.NfcAdapter m_nfcAdapter = null;
    private Activity m_activity;
    private boolean isNFCstarted = false;


    /**
     * On a device without NFC the default adapter is null; stop() checks for that, and start()
     * relies on its catch block instead.
     */
    public NFCListener(Activity activity) {

        m_activity = activity;
        m_nfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(m_activity.getApplicationContext());

    }

    /**
     * A handle that is still connected is closed first, so the previous tag is released before
     * reading starts again. Close failures are ignored so that start still goes on.
     */
    public void start() {
        if (m_receivedNdef != null) {
            if (m_receivedNdef.isConnected()) {
                try {
                    m_receivedNdef.close();
                } catch (Exception e) {
                }
                executor_.remove(m_RunnableTask);
            }
        }
        // If the adapter is null or reader mode cannot be enabled, the exception is printed and
        // isNFCstarted stays false.
        try {
            System.out.println("NFC is started");
            m_nfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(m_activity.getApplicationContext());
            m_nfcAdapter.enableReaderMode(m_activity, this,
                    NfcAdapter.FLAG_READER_NFC_A,
                    null);

            isNFCstarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void stop() {
        System.out.println("NFC is stopped");
        // The null check is needed when the device has no adapter. Disabling reader mode does not
        // close m_receivedNdef; the next start() does that.
        if (m_nfcAdapter != null) m_nfcAdapter.disableReaderMode(m_activity);
        isNFCstarted = false;
    }

    /**
     * Parse detected NFC tag and log its cached message.
     * Always returns null.
     */
    private String getTagText(Tag tag) {
        System.out.println("Am tag 1");
        Ndef ndef = Ndef.get(tag);

        if (ndef == null) {
            System.out.println("Am tag nDef e null");
            return null;
        }
        // Kept so that the next start() can close this handle if it is still connected.
        m_receivedNdef = ndef;
        String result = null;
        System.out.println("Am tag 2");
        // getCachedNdefMessage gives the message read when the tag was found, without further tag
        // I/O. String.valueOf turns a null message into the text "null".
        result = String.valueOf(ndef.getCachedNdefMessage());
        System.out.println("nDef Cached message" + result);
        return null;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        System.out.println("Am tag" + getTagText(tag));
    }

    private void scheduleTagConnectionCheck() {

        if (m_RunnableTask == null) {
            m_RunnableTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!m_receivedNdef.isConnected()) {
                            m_receivedNdef.connect();
                        }
                        if (!m_receivedNdef.isConnected()) {
                            System.out.println("NFC tag is not connected");
                            m_receivedNdef.close();
                            m_receivedNdef = null;
                            executor_.remove(this);
                        } else {
                            System.out.println("NFC tag is connected");
                        }
                    } catch (Exception e) {
                        m_receivedNdef = null;
                        executor_.remove(this);
                    }
                }
            };
        }
        executor_.scheduleAtFixedRate(m_RunnableTask, 0, 1, TimeUnit.SECONDS);
    }

}
