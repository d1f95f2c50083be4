/*
 * Sends the car-kit mount broadcast with only the device prepared and no map started. It then
 * checks that the broadcast starts the main map and sets AppUtils.executeAction, and that the map
 * built from that very intent comes up in the car-mode application state.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mounting the phone in the magnetic car kit while the program is not running opens the map in car mode. */
@RunWith(RobolectricTestRunner.class)
public class CarKitTest {
    @Test
    public void mountingInTheCarKitOpensTheMapInCarMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // There is no startToMap here: the program is not running when the broadcast arrives.
        EnginePlayer.prepareDevice();
        EnginePlayer.crashesEndWithTheTest();
        app.sendBroadcast(new Intent("com.magicearth.action.MAGNETIC_FIELD_CHANGED_INCREASE"));
        EnginePlayer.idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(AppUtils.executeAction);
        // The intent the broadcast produced is built into a real activity, so the state checked
        // below comes from that intent.
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, started).setup().get();
        assertEquals(GEMActionBarActivity.EApplicationState.EASCarMode, map.getApplicationState());
    }
}
