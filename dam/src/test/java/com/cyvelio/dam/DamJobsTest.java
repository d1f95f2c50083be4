/*
 * Drives the data module through six jobs, labelled a to f, in Robolectric. instrumentedPackages
 * is set so the NativeCalls shadows replace the module's native classes and record each call that
 * reaches the engine as a "Name[args]" string. Four nested shadows fill gaps in Robolectric's
 * media and camera: sample times for recorded segments, stoppable capture sessions, a persistent
 * encoder surface and YUV planes with real buffers. setUp resets the recorded calls and the module
 * singleton, so every test builds its own module with InitDAM. Helpers build segments, decode
 * trailers, start the camera or the position sensor, and look up area alerts.
 */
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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
        NativeCalls.Camera.class, DamJobsTest.CameraImage.class, DamJobsTest.Codec.class, DamJobsTest.Session.class, DamJobsTest.Extractor.class})
public class DamJobsTest {
    /** A recorded segment's one video sample, stamped at the track's duration (Robolectric's extractor stamps none). */
    @Implements(android.media.MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        /**
         * Reads the shadow's private fields by reflection. While the selected track's read
         * position is still 0, the time is the format's KEY_DURATION; once a sample has been read
         * it is -1, the extractor API's value for no more samples.
         */
        @Implementation
        protected long getSampleTime() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            Object info = ((List<?>) ReflectionHelpers.getField(this, "tracks")).get(track);
            boolean read = ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track] > 0;
            return read ? -1 : ((android.media.MediaFormat) ReflectionHelpers.getField(info, "format")).getLong(android.media.MediaFormat.KEY_DURATION);
        }
    }

    /** A capture session that can stop its repeating request and abort its captures, which Robolectric's cannot. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * Both are no-ops, so code that stops or aborts the session can call them without failing.
         */
        @Implementation protected void stopRepeating() {}
        @Implementation protected void abortCaptures() {}
    }

    /** The encoder's persistent input surface, which Robolectric's MediaCodec does not make. */
    @Implements(android.media.MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected static android.view.Surface createPersistentInputSurface() throws Exception {
            // MediaCodec$PersistentSurface is a hidden Surface subclass, so it is built by
            // reflection through its no-argument constructor.
            return ReflectionHelpers.callConstructor(Class.forName("android.media.MediaCodec$PersistentSurface").asSubclass(android.view.Surface.class));
        }
    }


    /** The camera's YUV_420_888 planes, which Robolectric's ImageReader leaves empty: 1280x720, U and V interleaved. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage the planes belong to; each plane's constructor takes it as its
         * owner.
         */
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int planes, int format, long usage) throws Exception {
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object result = java.lang.reflect.Array.newInstance(plane, planes);
            // Y takes 1280 × 720 = 921600 bytes. Each chroma plane, read with pixel stride 2 over
            // 360 rows of 1280 bytes, spans 460800 bytes, but its last sample ends one byte early,
            // so it takes 460799 bytes, as in an interleaved layout where U and V overlap.
            int[] sizes = {1280 * 720, 1280 * 720 / 2 - 1, 1280 * 720 / 2 - 1};
            for (int i = 0; i < planes; i++) {
                // The arguments are the owner image, row stride 1280, pixel stride 1 for Y and 2
                // for U and V, and a direct buffer of the plane's size.
                java.lang.reflect.Array.set(result, i, ReflectionHelpers.callConstructor(plane,
                        ReflectionHelpers.ClassParameter.from(Class.forName("android.media.ImageReader$SurfaceImage"), image),
                        ReflectionHelpers.ClassParameter.from(int.class, 1280), ReflectionHelpers.ClassParameter.from(int.class, i == 0 ? 1 : 2),
                        ReflectionHelpers.ClassParameter.from(java.nio.ByteBuffer.class, java.nio.ByteBuffer.allocateDirect(sizes[i]))));
            }
            return result;
        }
    }

    // Set afresh for each test in setUp: the application and a resumed plain Activity, both handed
    // to InitDAM.
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        // The recorded list is shared by all tests, so index-based checks such as calls.get(0)
        // hold only after it is cleared.
        NativeCalls.calls.clear();
        // DAMNative keeps the module in the static m_DAM, which outlives a test; clearing it makes
        // InitDAM create a new module with this test's system services.
        ReflectionHelpers.setStaticField(DAMNative.class, "m_DAM", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_lifecycleTimerAndDeviceFacts() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 << 30 bytes is 3 GiB, which GetTotalMemory is expected to report as 3072, in MiB.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ro");
        // Level 37 of scale 50 is 74 percent, the value GetBatteryLevel is expected to return.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        assertTrue(DAMNative.isDAMInitialized());
        // Init comes first, with an absolute path argument, and InitDAMEnv follows with none, so
        // the order of the two native set-up calls is fixed.
        assertTrue(NativeCalls.calls.get(0).startsWith("Init[/"));
        assertEquals("InitDAMEnv[]", NativeCalls.calls.get(1));
        assertTrue(DAMNative.LocationPermissionIsGranted());
        assertEquals(3072, dam.GetTotalMemory());
        assertEquals(35, dam.GetAPILevel());
        assertEquals("ro", dam.getCountryCodfromGSM());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, dam.GetBatteryStatus());
        assertEquals(74, dam.GetBatteryLevel());

        // await gives the recorded calls that start with the given name; a non-empty list shows
        // the timer ticked before StopTimer.
        dam.StartTimer(20);
        assertFalse(NativeCalls.await("OnTimerTick").isEmpty());
        dam.StopTimer();
        DAMNative.stopDAM();
    }

    @Test
    public void b_sensorFeedsReachEngineConverted() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // types and flags line up by index, so the sensor at types[i] feeds the module flag at
        // flags[i]; the orientation sensor's reading also shows up as the compass call of the
        // smoothed heading started below.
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
        // Level 45 of 50 gives 90 percent, and temperature 315 tenths of a degree truncates to 31
        // whole degrees; these are the values in PutBatteryInfo and PutTemperatureInfo below, and
        // status 2 passes through unchanged.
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
        // Idling lets the registrations the starts posted run, so every sensor reports
        // availability 1 before any events are sent.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (int flag : flags) assertEquals(1, dam.getAvailabilityForSensor(flag));
        assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Position));

        // values[i] is sent by devices[i], all stamped 7 000 000 000 ns.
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
        // The fix's time is in milliseconds; PutPositionData expects it divided by 1000, as
        // 1700000000 seconds.
        fix.setTime(1_700_000_000_000L);
        shadowOf(location).simulateLocation(fix);

        // Worked conversions: acceleration, user acceleration and gravity are divided by -9.81, so
        // 9.81 becomes -1.0, -9.81 becomes 1.0 and zeros become -0.0. Rotation rate, magnetic
        // field and pressure pass unchanged. The attitude's 180, 90 and -45 degrees become π, π/2
        // and -π/4 radians. The SSID arrives wrapped in quotes.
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
        // an overheating battery's temperature reaches the engine in whole degrees too
        ReflectionHelpers.<BatterySensor>getField(dam, "batteryS").onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 452).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // Calling the module's battery receiver directly needs no new sticky broadcast; 452 tenths
        // truncates to 45.
        assertTrue(NativeCalls.calls.toString(), NativeCalls.calls.contains("PutTemperatureInfo[45]"));
        assertEquals("PutPositionData[44.43, 26.1, 0.0, 0.0, 5.0, 0.0, 1700000000, true]", NativeCalls.await("PutPositionData").get(0));

        for (int flag : flags) dam.stopSensor(flag);
        dam.stopSensor(IDataAbstractionModule.eDT_Smoothed_Heading);
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Position);
        // An empty listener list shows that stopping each flag, the heading included, unregisters
        // every sensor listener that was registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void c_areaAlertsReachEngineWithTheirRegion() throws Exception {
        IDataAbstractionModule dam = startPositionWithGpsOn();
        dam.addalertGPSSensor(44.43, 26.1, 200, "home");
        dam.addalertGPSSensor(45.0, 25.0, 100, "work");

        // what the LocationManager does on entering and leaving: fire the alert's PendingIntent with the flag filled in
        alert("work").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        alert("home").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        // Waiting for the exit, which was sent last, gives both calls time to be recorded before
        // the checks.
        NativeCalls.await("JNIOnExit");
        assertTrue(NativeCalls.calls.toString(), NativeCalls.calls.contains("JNIOnEnterAlertArea[work]"));
        assertTrue(NativeCalls.calls.contains("JNIOnExitAlertArea[home]"));
        dam.removealertGPSSensor("home");
    }

    @Test
    public void c_areaAlertReachesEngineOnceAfterPositionRestarts() throws Exception {
        IDataAbstractionModule dam = startPositionWithGpsOn();
        dam.addalertGPSSensor(44.43, 26.1, 200, "home");
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Position);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        alert("home").send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // A list of exactly one entry rules out a second delivery of the same alert after the
        // position sensor restarts.
        assertEquals(Arrays.asList("JNIOnEnterAlertArea[home]"), NativeCalls.await("JNIOnEnter"));
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Position);
    }

    @Test
    public void d_cameraFramesReachEngine() throws Exception {
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        CameraSensorNew camera = startCamera(dam);
        assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_VideoFrame));
        assertEquals(Arrays.asList(new Size(1280, 720)), dam.GetAvailableResolutions());
        android.media.ImageReader reader = ReflectionHelpers.getField(camera, "mImageReader");
        // Each round draws one frame into the reader's surface and idles the camera's background
        // looper, where the image callback runs; 25 rounds cover the first frame and the dropped
        // ones after it.
        for (int i = 0; i < 25; i++) {
            android.view.Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        // the first frame only reports the resolution and view angles, the next 18 are dropped
        assertEquals("PutCameraDataYUV[921600, 1280, 720, 90, false]", NativeCalls.await("PutCameraDataYUV").get(0));
        // 921600 in the frame call is the Y plane's 1280 × 720 bytes. In SetResolution, 69.0
        // matches the horizontal angle 2·atan(5.6 / (2 · 4.0)) ≈ 69.98°, taken from startCamera's
        // sensor width and focal length and cut to whole degrees.
        assertTrue(NativeCalls.calls.contains("SetResolution[1280, 720, 69.0, 42.0, 90]"));
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_VideoFrame);
        DAMNative.stopDAM();
    }

    @Test
    public void e_recordingGetsSensorRecordsAndTrailer() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(1_700_000_000_000L); // samples carry wall-clock time
        // Mounted external storage lets the saved recording go to the shared movies folder checked
        // below.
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
        // The loop gives up after 500 × 10 ms = 5 s and calls startRecording anyway.
        for (int i = 0; i < 500 && movie.GetEncoderSurface() == null; i++) Thread.sleep(10); // the encoder thread configures
        encoder.startRecording();
        // The camera's background looper is idled between sleeps, so the work it queues for the
        // recording start can run.
        for (int i = 0; i < 500 && !encoder.isRecording(); i++) {
            Thread.sleep(10);
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        assertTrue(encoder.isRecording());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2_000_000_000L).setValues(new float[] {0f, 0f, 9.81f}).build());
        // Starting wifi during the recording, with no connection info set, produces the "<unknown
        // ssid>" record checked below.
        dam.startSensor(IDataAbstractionModule.eDT_Raw_WifiInformation);
        encoder.stopRecording();
        encoder.saveRecording(video.getPath());
        String saved = NativeCalls.await("SaveFinished").get(0);
        // The saved path is cut out of "SaveFinished[path]"; the saved name drops the "_fragment"
        // part of the file that was recorded.
        String gallery = saved.substring("SaveFinished[".length(), saved.length() - 1);
        assertTrue(gallery, gallery.endsWith("/Movies/MagicEarthRecordings/trip.mp4"));
        ShadowMediaMetadataRetriever.addMetadata(gallery, android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION, "+44.43+026.10/");
        // GetAvailableLogs lists each log as path|location|…|, so the metadata added for the
        // gallery file appears in its second field.
        assertEquals(gallery + "|+44.43+026.10/|N|", IDataAbstractionModule.GetAvailableLogs());

        List<String> records = records(new java.io.File(gallery));
        // The configuration record comes first, with both timestamps 0 and its values joined by |
        // in six-decimal form.
        assertTrue(records.get(0), records.get(0).startsWith("mdta/com.cyvelio.config 0 0 0|0|42.000000|69.000000|2.000000|30.000000|35|2|"));
        assertTrue(records.get(0), records.get(0).endsWith("|1|7|1|2025|10|3|0"));
        String acceleration = records.stream().filter(r -> r.startsWith("mdta/com.cyvelio.acceleration")).findFirst().get();
        // -1.000000 is the 9.81 z reading, converted as in the sensor job.
        assertTrue(acceleration, acceleration.startsWith("mdta/com.cyvelio.acceleration 0 0 ") && acceleration.contains("|-1.000000|2.000000"));
        String wifi = records.stream().filter(r -> r.startsWith("mdta/com.cyvelio.wifiinformation")).findFirst().get();
        assertTrue(wifi, wifi.contains("|<unknown ssid>||0.000000|") && wifi.endsWith("|0.000000|"));
    }

    @Test
    public void e_mergerJoinsSegmentsWithTheirRecords() throws Exception {
        java.io.File dir = app.getCacheDir();
        // Durations are in microseconds: a lasts 4 s and b lasts 2 s, and c has no trailer.
        String first = segment(dir, "a", 4_000_000L, true), second = segment(dir, "b", 2_000_000L, true);
        String bare = segment(dir, "c", 1_000_000L, false);
        String merged = new java.io.File(dir, "trip.mp4").getPath();

        // Merge takes the segment paths in playback order and the target path, and returns true on
        // success.
        assertTrue(Merger.Merge(new java.util.ArrayList<>(Arrays.asList(first, second, bare)), merged));
        // the second segment's record is shifted by the first one's 4 s; the one without a trailer adds none
        assertEquals(Arrays.asList("mdta/com.cyvelio.acceleration 1500 250 a", "mdta/com.cyvelio.acceleration 5500 4250 b"),
                records(new java.io.File(merged)));
        // Each segment's only sample is its name, so the merged media starts with "abc", in
        // segment order.
        assertEquals("abc", new String(java.nio.file.Files.readAllBytes(new java.io.File(merged).toPath()), 0, 3));
        // Merging removes the segment files; the first one's absence is what is checked.
        assertFalse(new java.io.File(first).exists());
    }

    /** A recorded segment: one video sample (its name) lasting durationUs, then one record and the trailer if asked. */
    private static String segment(java.io.File dir, String name, long durationUs, boolean trailer) throws Exception {
        java.io.File file = new java.io.File(dir, "trip_" + name + ".mp4");
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(android.media.MediaFormat.KEY_DURATION, durationUs);
        // The extractor serves this path as one track whose single sample is the name's bytes.
        ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()), format, name.getBytes());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The trailer layout that records() reads back: each record is timestamp, sensor
        // timestamp, type length and bytes, then value length and bytes; after the records come
        // the offset where they begin and the marker 66.
        MovieEncoderNativeDataOutputStream out = new MovieEncoderNativeDataOutputStream(bytes);
        out.writeBytes(name.getBytes());
        if (trailer) {
            out.writeInt(1500);
            out.writeInt(250);
            out.writeInt("mdta/com.cyvelio.acceleration".length());
            out.writeBytes("mdta/com.cyvelio.acceleration".getBytes());
            out.writeInt(name.length());
            out.writeBytes(name.getBytes());
            // The records begin right after the video bytes, so their offset equals the name's
            // length.
            out.writeInt(name.length());
            // 66 is the marker records() expects in the last four bytes.
            out.writeInt(66);
        }
        out.close();
        // The bytes go to the path the extractor track was registered for.
        java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
        return file.getPath();
    }

    @Test
    public void f_loggedVideoPlaysIntoTheDecoderTexture() throws Exception {
        String movie = new java.io.File(app.getCacheDir(), "trip.mov").getPath();
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(android.media.MediaFormat.KEY_DURATION, 2_400_000_000L); // a 40-minute trip
        ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(movie), format, new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(movie, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        List<android.view.Surface> outputs = new java.util.ArrayList<>();
        // The decoder copies input to output unchanged and keeps the surface it is configured
        // with, so the test can compare that surface with the module's decoder texture.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) { out.put(in); }
            @Override public void onConfigured(android.media.MediaFormat f, android.view.Surface surface, android.media.MediaCrypto c, int flags) { outputs.add(surface); }
        }));

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        // The codec list entry is added after InitDAM and before Initialize, so the logged-video
        // player can find an AVC decoder when it opens the movie.
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("avc.decoder").setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(format).setColorFormats(new int[] {21}).build()).build());
        LoggedVideoAndroid video = (LoggedVideoAndroid) dam.GetLoggedVideoInstance();
        // Initialize gets the .kml path and opens the .mov beside it, returning 0 on success.
        assertEquals(0, video.Initialize(new java.io.File(app.getCacheDir(), "trip.kml").getPath()));
        assertEquals(1280, video.GetFrameWidth());
        assertEquals(2_400_000_000L, video.GetDuration());
        assertEquals(90, video.getVideoOrientationHint());
        // the decoder renders into the engine's decoder texture
        assertEquals(DAMNative.getDecoderSurfaceTexture(), shadowOf(outputs.get(0)).getSurfaceTexture());
        // Repeated GetTextureId calls must keep returning the module's one decoder texture id.
        for (int i = 0; i < 5; i++) assertEquals(DAMNative.getDecoderTextureId(), video.GetTextureId(0, true));
        assertEquals(0, video.SeekTimePrecise(0));
        assertEquals(0, video.Release());
    }

    @Test
    public void f_loggedVideoInAFolderNamedKmlOpens() throws Exception {
        String movie = new java.io.File(app.getCacheDir(), "kml/trip.mov").getPath();
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
        ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(movie), format, new byte[64]);

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("avc.decoder").setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(format).setColorFormats(new int[] {21}).build()).build());
        LoggedVideoAndroid video = (LoggedVideoAndroid) dam.GetLoggedVideoInstance();
        // The folder is named kml, like the extension, so only the file's extension may be swapped
        // when the movie's path is derived.
        video.Initialize(new java.io.File(app.getCacheDir(), "kml/trip.kml").getPath());
        assertEquals(1280, video.GetFrameWidth());
    }

    /** The sensor records after a recording's video bytes: "type timestamp sensorTimestamp values", checking the trailer. */
    static List<String> records(java.io.File file) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // Native byte order is used, so a trailer written in another order fails the marker check
        // below.
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.nativeOrder());
        // The last 4 bytes are the marker 66 and the 4 before them the offset of the first record;
        // the loop stops at this 8-byte tail.
        assertEquals(66, in.getInt(bytes.length - 4));
        in.position(in.getInt(bytes.length - 8));
        List<String> records = new java.util.ArrayList<>();
        while (in.position() < bytes.length - 8) {
            int timestamp = in.getInt(), sensorTimestamp = in.getInt();
            byte[] type = new byte[in.getInt()];
            in.get(type);
            byte[] values = new byte[in.getInt()];
            in.get(values);
            // Each record becomes "type timestamp sensorTimestamp values", for example
            // "mdta/com.cyvelio.acceleration 1500 250 a".
            records.add(new String(type) + " " + timestamp + " " + sensorTimestamp + " " + new String(values));
        }
        return records;
    }

    private CameraSensorNew startCamera(IDataAbstractionModule dam) throws Exception {
        // Clearing the static instance makes startSensor build a new camera sensor on this test's
        // CameraManager.
        ReflectionHelpers.setStaticField(CameraSensorNew.class, "instance", null);
        // A focal length of 4.0 mm and a sensor of 5.6 × 4.2 mm give the view angles the module
        // reports.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(5.6f, 4.2f));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_VideoFrame);
        assertTrue(dam.isCameraSensorAvailable());
        CameraSensorNew camera = CameraSensorNew.getInstance();
        // The capture session is created on the background looper, which is idled until the field
        // is set or 500 rounds have passed.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(camera, "mCaptureSession") == null; i++) {
            Thread.sleep(10);
            shadowOf(camera.getBackgroundHandler().getLooper()).idle();
        }
        return camera;
    }

    /** The DAM started, with the position sensor running while high-accuracy location and GPS are on. */
    private IDataAbstractionModule startPositionWithGpsOn() {
        // Both high-accuracy mode and the GPS provider are turned on before the start, and the
        // looper then idles so the position sensor's registration runs.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return dam;
    }

    // FLAG_NO_CREATE returns the module's existing PendingIntent, matched by request code
    // region.hashCode() and the action, or null if the alert was never added, which makes send
    // throw.
    private PendingIntent alert(String region) {
        return PendingIntent.getBroadcast(app, region.hashCode(), new Intent("com.cyvelio.dam.PROXIMITY_ALERT"), PendingIntent.FLAG_NO_CREATE);
    }
}
