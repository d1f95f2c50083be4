/*
 * Moves the shadow connectivity manager from no network to connected Wi-Fi, broadcasting
 * CONNECTIVITY_ACTION each time. It checks the engine's status calls, the online-status listeners
 * and the answer to the engine's network request. A second case checks that NetworkingManager
 * still reaches a later listener when an earlier one removes itself during the same change.
 * connect is shared with NetworkRulesTest.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.network.NetworkingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device loses its network, then joins a Wi-Fi network: the engine hears each change (with the proxy settings), tells the program it
 * is online, and its question "is there a network?" is answered yes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Test
    public void theEngineHearsTheWifiConnectionAndGoesOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        EngineScript.play(Native.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the shadow's way of saying no connection; the broadcast makes
        // the app re-read it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // Any status call beginning with 0 counts, whatever proxy values follow.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.stream().anyMatch(c -> c.startsWith("Native.JNIConnectionStatusChanged[0,")));

        connect(app, ConnectivityManager.TYPE_WIFI);
        // No proxy selector is set here, so the proxy hosts are null and the ports -1.
        assertTrue(EngineScript.calls.toString(),
                EngineScript.calls.contains("Native.JNIConnectionStatusChanged[1, 0, null, -1, 0, null, -1]"));

        List<Boolean> heard = new ArrayList<>();
        // The listener is added before the engine's update, so the list records every status it is
        // given from then on.
        GEMApplication.getInstance().getOnlineModeHandler().addOnlineStatusListener(heard::add);
        EnginePlayer.call(Native.class, "JNICallback_OnlineModeConnectionStatusUpdate", true);
        EnginePlayer.idle();
        // The listener is expected to hear false first, then the engine's true.
        assertEquals(List.of(false, true), heard);

        EnginePlayer.call(Native.class, "OnNetworkConnectionNeeded", 7);
        EnginePlayer.idle();
        EnginePlayer.idle();
        // Request 7 is answered with 1 once online, where NetworkRulesTest's offline request gets
        // 0.
        assertTrue(EngineScript.calls.contains("Native.JNIConfirmCommonUIOperation[7, 1]"));
    }

    /** A listener stops listening while it hears a change: the listener after it still hears that change. */
    @Test
    public void aListenerThatStopsListeningLetsTheNextOneHear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        NetworkingManager.releaseInstance(); // one made by an earlier case's application hears none of this one's broadcasts
        NetworkingManager networking = NetworkingManager.getInstance();
        // Removes itself from inside its own callback, while the manager is still delivering that
        // change.
        networking.addNetworkListener(new NetworkingManager.NetworkEventsAdapter() {
            @Override
            public void onConnectivityChange(int connectionType, boolean isConnected) {
                networking.removeNetworkListener(this);
            }
        });
        List<Boolean> heard = new ArrayList<>();
        // Registered second, so it comes after the self-removing listener in the manager.
        networking.addNetworkListener(new NetworkingManager.NetworkEventsAdapter() {
            @Override
            public void onConnectivityChange(int connectionType, boolean isConnected) {
                heard.add(isConnected);
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // Exactly one false: the second listener heard the disconnect once, despite the removal
        // before it.
        assertEquals(List.of(false), heard);
        NetworkingManager.releaseInstance(); // each case's application makes its own
    }

    /** The device's active network becomes type (connected), and the system says so. */
    static void connect(Application app, int type) throws InterruptedException {
        // The shadow reports a connected network of the given type, which the broadcast then
        // announces.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two idle passes let the broadcast's work and the engine calls it queues run before
        // callers check them.
        EnginePlayer.idle();
        EnginePlayer.idle();
    }
}
