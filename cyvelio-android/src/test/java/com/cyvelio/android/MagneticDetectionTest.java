/*
 * Checks that the engine's magnetic-field switch starts and stops the MagneticSensorListener
 * service. It also checks that a saved high-frequency state makes a freshly created listener
 * register for the accelerometer. Finally it checks that the app's screen-off broadcast reaches a
 * receiver the listener registered as not exported. Each case builds the app through
 * EnginePlayer.prepareDevice and inspects Robolectric shadows of the application, sensor manager
 * and settings.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.sensors.MagneticSensorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

/** The engine switches the magnetic car-kit detection on and off: the listener service runs while it is on. */
@RunWith(RobolectricTestRunner.class)
public class MagneticDetectionTest {
    @Test
    public void theEngineStartsAndStopsTheCarKitListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.prepareDevice();

        // The engine-side call is replayed through EnginePlayer, so the start request must show up
        // in the shadow application's queue of started services.
        EnginePlayer.call(Native.class, "SetMagneticFieldDetectionState", true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MagneticSensorListener.class.getName(), started.getComponent().getClassName());

        EnginePlayer.call(Native.class, "SetMagneticFieldDetectionState", false);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MagneticSensorListener.class.getName(), stopped.getComponent().getClassName());
        // Turning detection off must only stop the service: the started-service queue, already
        // drained of the one start, stays empty.
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    /** The system restarts the listener after killing it while it read fast (a mount was in question): it reads the accelerometer again. */
    @Test
    public void aRestartAtHighFrequencyReadsTheAccelerometer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.prepareDevice();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Both sensors are registered with the shadow manager, but only the accelerometer instance
        // is kept, so it can be matched against the registered listeners below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(accelerometer);
        // Written before the service is created, so onCreate finds the saved frequency state when
        // it starts.
        app.getSharedPreferences("com.magicearth.magnetic.field.preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("com.magicearth.frequency.state", false).commit(); // saved while at high frequency

        MagneticSensorListener service = Robolectric.buildService(MagneticSensorListener.class).create().get();
        // Measured before onDestroy, while the listeners registered by onCreate are still in the
        // shadow's list.
        boolean reading = shadowOf(sensors).getListeners().stream().anyMatch(l -> shadowOf(sensors).hasListener(l, accelerometer));
        // The service is torn down before asserting, so a failing assertion does not leave it
        // running.
        service.onDestroy();
        assertTrue(reading);
    }

    /** The program asks the listener to switch the screen off by a broadcast of its own, which the listener takes as its own only. */
    @Test
    public void theProgramsOwnScreenOffRequestReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.prepareDevice();
        MagneticSensorListener service = Robolectric.buildService(MagneticSensorListener.class).create().get();
        // The receiver is picked out by its filter's action, and get() fails the case at once if
        // onCreate registered none.
        ShadowApplication.Wrapper screenOff = shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(GEMApplication.ACTION_SET_SCREEN_OFF)).findFirst().get();

        GEMApplication.setScreenState(false);
        // Running the main looper delivers the broadcast sent by setScreenState before the setting
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        int timeout = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        service.onDestroy();
        // SCREEN_OFF_TIMEOUT is in milliseconds, so the listener is expected to have set a 100 ms
        // timeout.
        assertEquals(100, timeout);
        // Masking the flags checks that the RECEIVER_NOT_EXPORTED bit is set, whatever other flags
        // the registration carries.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, screenOff.flags & Context.RECEIVER_NOT_EXPORTED);
    }
}
