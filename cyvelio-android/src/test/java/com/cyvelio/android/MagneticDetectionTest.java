package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.sensors.MagneticSensorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine switches the magnetic car-kit detection on and off: the listener service runs while it is on. */
@RunWith(RobolectricTestRunner.class)
public class MagneticDetectionTest {
    @Test
    public void theEngineStartsAndStopsTheCarKitListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.prepareDevice();

        EnginePlayer.call(Native.class, "SetMagneticFieldDetectionState", true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MagneticSensorListener.class.getName(), started.getComponent().getClassName());

        EnginePlayer.call(Native.class, "SetMagneticFieldDetectionState", false);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MagneticSensorListener.class.getName(), stopped.getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }
}
