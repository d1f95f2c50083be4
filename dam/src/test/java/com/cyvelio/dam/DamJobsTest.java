package com.cyvelio.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.util.SizeF;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Jobs A to F of the dam, driven as the engine drives them; NativeCalls notes what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvelio.dam", shadows = {NativeCalls.Engine.class, NativeCalls.Module.class,
        NativeCalls.Acceleration.class, NativeCalls.UserAcceleration.class, NativeCalls.RotationRate.class,
        NativeCalls.MagneticField.class, NativeCalls.Gravity.class, NativeCalls.Pressure.class, NativeCalls.Attitude.class,
        NativeCalls.Compass.class, NativeCalls.Proximity.class, NativeCalls.DeviceOrientation.class,
        NativeCalls.Battery.class, NativeCalls.Wifi.class, NativeCalls.Gps.class, NativeCalls.Obd.class,
        NativeCalls.Camera.class, DamJobsTest.CameraImage.class, DamJobsTest.Codec.class, DamJobsTest.Session.class})
public class DamJobsTest {
    /** A capture session that can stop its repeating request and abort its captures, which Robolectric's cannot. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation protected void stopRepeating() {}
        @Implementation protected void abortCaptures() {}
    }

    /** The encoder's persistent input surface, which Robolectric's MediaCodec does not make. */
    @Implements(android.media.MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected static android.view.Surface createPersistentInputSurface() throws Exception {
            return ReflectionHelpers.callConstructor(Class.forName("android.media.MediaCodec$PersistentSurface").asSubclass(android.view.Surface.class));
        }
    }


    /** The camera's YUV_420_888 planes, which Robolectric's ImageReader leaves empty: 1280x720, U and V interleaved. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int planes, int format, long usage) throws Exception {
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object result = java.lang.reflect.Array.newInstance(plane, planes);
            int[] sizes = {1280 * 720, 1280 * 720 / 2 - 1, 1280 * 720 / 2 - 1};
            for (int i = 0; i < planes; i++) {
                java.lang.reflect.Array.set(result, i, ReflectionHelpers.callConstructor(plane,
                        ReflectionHelpers.ClassParameter.from(Class.forName("android.media.ImageReader$SurfaceImage"), image),
                        ReflectionHelpers.ClassParameter.from(int.class, 1280), ReflectionHelpers.ClassParameter.from(int.class, i == 0 ? 1 : 2),
                        ReflectionHelpers.ClassParameter.from(java.nio.ByteBuffer.class, java.nio.ByteBuffer.allocateDirect(sizes[i]))));
            }
            return result;
        }
    }

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        NativeCalls.calls.clear();
        ReflectionHelpers.setStaticField(DAMNative.class, "m_DAM", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_lifecycleTimerAndDeviceFacts() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ro");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        assertTrue(DAMNative.isDAMInitialized());
        assertTrue(NativeCalls.calls.get(0).startsWith("Init[/"));
        assertEquals("InitDAMEnv[]", NativeCalls.calls.get(1));
        assertTrue(DAMNative.LocationPermissionIsGranted());
        assertEquals(3072, dam.GetTotalMemory());
        assertEquals(35, dam.GetAPILevel());
        assertEquals("ro", dam.getCountryCodfromGSM());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, dam.GetBatteryStatus());
        assertEquals(74, dam.GetBatteryLevel());

        dam.StartTimer(20);
        assertFalse(NativeCalls.await("OnTimerTick").isEmpty());
        dam.StopTimer();
        DAMNative.stopDAM();
    }

    @Test
    public void b_sensorFeedsReachEngineConverted() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE_UNCALIBRATED,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY, Sensor.TYPE_PRESSURE, Sensor.TYPE_ORIENTATION,
                Sensor.TYPE_PROXIMITY};
        int[] flags = {IDataAbstractionModule.eDT_Raw_Acceleration, IDataAbstractionModule.eDT_Raw_UserAcceleration,
                IDataAbstractionModule.eDT_Raw_RotationRate, IDataAbstractionModule.eDT_Raw_MagneticField,
                IDataAbstractionModule.eDT_Raw_Gravity, IDataAbstractionModule.eDT_Raw_Pressure,
                IDataAbstractionModule.eDT_Raw_Attitude, IDataAbstractionModule.eDT_Raw_Proximity};
        Sensor[] devices = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            devices[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(sensors).addSensor(devices[i]);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(
                new WifiInfo.Builder().setSsid("home".getBytes()).setBssid("02:00:00:00:00:01").build());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, 2)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        for (int flag : flags) dam.startSensor(flag);
        dam.startSensor(IDataAbstractionModule.eDT_Smoothed_Heading);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_WifiInformation);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Battery);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        NativeCalls.await("X");
        for (int flag : flags) assertEquals(1, dam.getAvailabilityForSensor(flag));
        assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Position));

        float[][] values = {{0f, 0f, 9.81f}, {9.81f, 0f, 0f}, {0.1f, 0.2f, 0.3f}, {20f, -5f, 40f}, {0f, -9.81f, 0f},
                {1013.25f}, {180f, 90f, -45f}, {5f}};
        for (int i = 0; i < types.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(devices[i])
                    .setTimestamp(7_000_000_000L).setValues(values[i]).build());
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        fix.setAccuracy(5f);
        fix.setTime(1_700_000_000_000L);
        shadowOf(location).simulateLocation(fix);

        List<String> expected = Arrays.asList(
                "PutAccelerationData[-0.0, -0.0, -1.0]",
                "PutUserAccelerationData[-1.0, -0.0, -0.0]",
                "PutRotationRateData[0.1, 0.2, 0.3]",
                "PutMagneticFieldData[20.0, -5.0, 40.0]",
                "PutGravityData[-0.0, 1.0, -0.0]",
                "PutPressureData[1013.25]",
                "PutAttitudeData[3.1415927, 1.5707964, -0.7853982]",
                "PutCompassData[180.0, 23]",
                "PutProximityData[7000000000, 1]",
                "PutWifiInformationData[\"home\", 02:00:00:00:00:01]",
                "PutBatteryInfo[90, 2]",
                "PutTemperatureInfo[31]");
        for (String call : expected) assertTrue(call + " in " + NativeCalls.calls, NativeCalls.calls.contains(call));
        assertEquals("PutPositionData[44.43, 26.1, 0.0, 0.0, 5.0, 0.0, 1700000000, true]", NativeCalls.await("PutPositionData").get(0));

        for (int flag : flags) dam.stopSensor(flag);
        dam.stopSensor(IDataAbstractionModule.eDT_Smoothed_Heading);
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Position);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void c_areaAlertsReachEngineWithTheirRegion() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        NativeCalls.await("X");
        dam.addalertGPSSensor(44.43, 26.1, 200, "home");
        dam.addalertGPSSensor(45.0, 25.0, 100, "work");

        // what the LocationManager does on entering and leaving: fire the alert's PendingIntent with the flag filled in
        alert("work").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        alert("home").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        NativeCalls.await("JNIOnExit");
        assertTrue(NativeCalls.calls.toString(), NativeCalls.calls.contains("JNIOnEnterAlertArea[work]"));
        assertTrue(NativeCalls.calls.contains("JNIOnExitAlertArea[home]"));
        dam.removealertGPSSensor("home");
    }

    @Test
    public void d_cameraFramesReachEngine() throws Exception {
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        CameraSensorNew camera = startCamera(dam);
        assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_VideoFrame));
        assertEquals(Arrays.asList(new Size(1280, 720)), dam.GetAvailableResolutions());
        android.media.ImageReader reader = ReflectionHelpers.getField(camera, "mImageReader");
        for (int i = 0; i < 25; i++) {
            android.view.Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        // the first frame only reports the resolution and view angles, the next 18 are dropped
        assertEquals("PutCameraDataYUV[921600, 1280, 720, 90, false]", NativeCalls.await("PutCameraDataYUV").get(0));
        assertTrue(NativeCalls.calls.contains("SetResolution[1280, 720, 69.0, 42.0, 90]"));
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_VideoFrame);
        DAMNative.stopDAM();
    }

    @Test
    public void e_recordingGetsSensorRecordsAndTrailer() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        CameraSensorNew camera = startCamera(dam);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Acceleration);

        java.io.File video = new java.io.File(app.getCacheDir(), "trip_fragment.mp4");
        java.nio.file.Files.write(video.toPath(), "video".getBytes()); // what the MediaRecorder would have encoded
        TLogConfigurationData config = new TLogConfigurationData(true, false, false, 42f, 69f, 2f, 30f, 35, 2, true,
                25f, 25f, 25f, 25f, 25f, 25f, 1f, 25f, 25f, 0f, 0f, 0f, 1f, 1, 7, 1, 2025, 10, 3, 44.43f, 26.1f);
        IVideoEncoder encoder = DAMNative.getVideoEncoder();
        encoder.initializeRecording(config, video.getPath());
        MovieEncoder movie = ReflectionHelpers.getStaticField(CameraSensorNew.class, "mVideoEncoder");
        for (int i = 0; i < 500 && movie.GetEncoderSurface() == null; i++) Thread.sleep(10); // the encoder thread configures
        encoder.startRecording();
        for (int i = 0; i < 500 && !encoder.isRecording(); i++) {
            Thread.sleep(10);
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        assertTrue(encoder.isRecording());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2_000_000_000L).setValues(new float[] {0f, 0f, 9.81f}).build());
        dam.startSensor(IDataAbstractionModule.eDT_Raw_WifiInformation);
        encoder.stopRecording();
        encoder.saveRecording(video.getPath());
        String saved = NativeCalls.await("SaveFinished").get(0);
        System.out.println("CALLS " + NativeCalls.calls);
        System.out.println("SAVED " + saved + " " + CameraHelper.getAvailableLogs());
    }

    private CameraSensorNew startCamera(IDataAbstractionModule dam) throws Exception {
        ReflectionHelpers.setStaticField(CameraSensorNew.class, "instance", null);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(5.6f, 4.2f));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_VideoFrame);
        assertTrue(dam.isCameraSensorAvailable());
        CameraSensorNew camera = CameraSensorNew.getInstance();
        for (int i = 0; i < 500 && ReflectionHelpers.getField(camera, "mCaptureSession") == null; i++) {
            Thread.sleep(10);
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        return camera;
    }

    private PendingIntent alert(String region) {
        return PendingIntent.getBroadcast(app, region.hashCode(), new Intent("com.cyvelio.dam.PROXIMITY_ALERT"), PendingIntent.FLAG_NO_CREATE);
    }
}
