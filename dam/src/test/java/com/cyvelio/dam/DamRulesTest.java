/*
 * Robolectric tests that drive the dam's OBD, GPS and compass sensors through faked platform
 * services and check the values they report, which appear as strings in NativeCalls.calls. Each
 * test starts from an empty call list and a null DAMNative.m_DAM. It then either starts a sensor
 * through DAMNative.InitDAM and startSensor or builds a GPSSensor directly. The OBD test plays the
 * adapter on a loopback socket, the GPS test feeds the shadow LocationManager, and the compass
 * test sends one shadow orientation event with the display rotated.
 */
package com.cyvelio.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The rules and error paths that the dam's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvelio.dam", shadows = {NativeCalls.Module.class, NativeCalls.Gps.class,
        NativeCalls.Obd.class, NativeCalls.Compass.class})
public class DamRulesTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the record means the await calls and the last-entry read in the compass test
        // see only this test's calls.
        NativeCalls.calls.clear();
        // Resets the static module field so nothing one test leaves there is seen by the next
        // one's InitDAM.
        ReflectionHelpers.setStaticField(DAMNative.class, "m_DAM", null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void obdSpeedIsReadFromAnAdapterThatKeepsTheConnectionOpen() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough because the
        // sensor opens one connection on the loopback address.
        try (ServerSocket adapter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            OBDSensor.adapterHost = "127.0.0.1";
            OBDSensor.adapterPort = adapter.getLocalPort();
            IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
            dam.startSensor(IDataAbstractionModule.eDT_Raw_OBD);
            try (Socket link = adapter.accept()) {
                // an ELM327 answer: a cut-off line, then 0x3C = 60 km/h for PID 0D, then its prompt
                OutputStream out = link.getOutputStream();
                out.write("41 0D\r41 0D 3C\r\r>".getBytes());
                out.flush();
                // Index 0 being 60.0 shows that the cut-off first line produced no speed value of
                // its own.
                assertEquals("PutOBDData[60.0]", NativeCalls.await("PutOBDData").get(0));
                dam.stopSensor(IDataAbstractionModule.eDT_Raw_OBD);
                // A read of -1 is end of stream, so the socket was closed from the sensor's side
                // after stopSensor.
                assertEquals(-1, link.getInputStream().read()); // the sensor hangs up once stopped
            }
            assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_OBD));
        }
    }

    @Test
    public void gpsNeedsPermissionAndKeepsThePassiveProviderAcrossStopAndStart() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GPSSensor gps = new GPSSensor(app, activity);
        // With no location permission granted, Start returns -2.
        assertEquals(-2, gps.Start());
        gps.Stop();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but the GPS and network providers disabled, Start returns
        // -4, yet the restart below still receives a passive fix.
        assertEquals(-4, gps.Start());
        gps.Stop();
        gps.Start();
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        fix.setAccuracy(20f);
        fix.setTime(1_700_000_000_000L);
        shadowOf(location).simulateLocation(fix);
        // The fix time of 1_700_000_000_000 ms is expected as 1700000000, so milliseconds are
        // divided by 1000 on the way out.
        assertEquals("PutPositionData[44.43, 26.1, 0.0, 0.0, 20.0, 0.0, 1700000000, false]", NativeCalls.await("PutPositionData").get(0));
        gps.Stop();

        // a fix replaces the stored one when newer, or when older but at least as accurate
        Location stored = new Location(fix), older = new Location(fix);
        stored.setTime(1000);
        stored.setAccuracy(10f);
        gps.onLocationChanged(stored);
        older.setTime(900);
        older.setAccuracy(12f);
        // The stored fix has time 1000 and accuracy 10. An older fix at 900 with accuracy 12 is
        // less accurate and is rejected, while accuracy 8 is accepted.
        assertFalse(gps.isBetter(older));
        older.setAccuracy(8f);
        assertTrue(gps.isBetter(older));
    }

    @Test
    public void compassAzimuthFollowsTheDisplayRotation() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        dam.startSensor(IDataAbstractionModule.eDT_Smoothed_Heading);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setTimestamp(1).setValues(new float[] {30f, 0f, 0f}).build());
        // The expected 300 for a raw azimuth of 30 at ROTATION_90 equals 30 minus 90, wrapped into
        // the 0 to 360 range.
        assertEquals("PutCompassData[300.0, 23]", NativeCalls.calls.get(NativeCalls.calls.size() - 1));
    }
}
