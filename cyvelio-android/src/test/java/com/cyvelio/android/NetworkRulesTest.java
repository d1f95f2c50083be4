/*
 * Installs a process-wide ProxySelector that answers with one HTTP proxy, then joins Wi-Fi and
 * checks that the proxy reaches JNIConnectionStatusChanged. It then loses the network twice,
 * expecting one disconnect report, and checks that the engine's network request is answered 0
 * while offline. Last, it checks that the start-up request shows a dialog whose negative button
 * answers 0. The previous default selector is restored in a finally block.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.engine.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * The rules under the engine's connection state: the system's proxy goes with each change, a lost connection is
 * told once (as none), and the engine's network question is then answered no; at start-up it is asked of the user.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    @Test
    public void proxyLossAndTheAnswerWhileOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        // ProxySelector.setDefault is global to the JVM, so the old one is kept for restoring.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI gets the same unresolved proxy, so both proxy entries in the status
                // call carry proxy.lan and 3128.
                return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.lan", 3128)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            NetworkTest.connect(app, ConnectivityManager.TYPE_WIFI);
        } finally {
            // Restored right after the connect so later calls and cases see the original selector
            // even if connect throws.
            ProxySelector.setDefault(before);
        }
        // The no-proxy counterpart in NetworkTest reads 0, null, -1 where these carry 1,
        // proxy.lan, 3128.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains(
                "Native.JNIConnectionStatusChanged[1, 1, proxy.lan, 3128, 1, proxy.lan, 3128]"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cleared so the count below sees only calls caused by the two disconnect broadcasts.
        EngineScript.calls.clear();
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            EnginePlayer.idle();
            EnginePlayer.idle();
        }
        // Two identical no-network broadcasts must yield exactly one status call whose first
        // argument is 0.
        assertEquals(1, EngineScript.calls.stream().filter(c -> c.startsWith("Native.JNIConnectionStatusChanged[0,")).count());

        EnginePlayer.call(Native.class, "OnNetworkConnectionNeeded", 8);
        EnginePlayer.idle();
        EnginePlayer.idle();
        // Request 8 is answered with 0 from the offline state, without the user being asked.
        assertTrue(EngineScript.calls.contains("Native.JNIConfirmCommonUIOperation[8, 0]"));

        // At start-up the engine's question is put to the user, who declines.
        EnginePlayer.call(Native.class, "OnStartupNetworkConnectionRequest", 9);
        EnginePlayer.idle();
        EnginePlayer.idle();
        // The dialog is taken as the latest one shown after the start-up request.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals("Some map resources are missing. Connect to a network to download them.",
                ((android.widget.TextView) asked.findViewById(android.R.id.message)).getText().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EnginePlayer.idle();
        EnginePlayer.idle();
        // Declining answers request 9 with 0.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("Native.JNIConfirmCommonUIOperation[9, 0]"));
    }
}
