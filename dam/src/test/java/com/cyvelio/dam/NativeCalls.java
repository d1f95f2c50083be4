/*
 * Robolectric shadows replace the native methods of the dam classes, so tests run without the
 * engine library. Each shadow method passes a name and some of its arguments to add, which appends
 * one string to the shared calls list under the class lock. Tests then read calls directly or
 * through await, which polls that list while idling the main looper. Static shadow methods pair
 * with static natives and instance ones with instance natives, because Robolectric matches the
 * real method's form. Only the arguments a shadow hands to add are recorded, so most timestamps
 * and all buffer contents are absent.
 */
package com.cyvelio.dam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine's side of the dam natives in the tests: each shadow notes the call, "Name[args]" (wall-clock stamps
 * left out), for the tests to read. Used with @Config(instrumentedPackages = "com.cyvelio.dam", shadows = ...).
 */
public class NativeCalls {
    /**
     * One list for the whole JVM, shared by every shadow and test; nothing in this class ever
     * empties it, so it keeps every entry recorded so far in the process.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Synchronized on the class, the same lock that await takes while scanning, so an append never
     * overlaps a scan of the plain ArrayList.
     */
    static synchronized void add(String name, Object... args) {
        // Arrays.toString wraps the arguments in brackets: add("PutPressureData", 1013.2f) stores
        // "PutPressureData[1013.2]", and a call with no arguments stores "OnTimerTick[]".
        calls.add(name + Arrays.toString(args));
    }

    /** The calls so far whose name starts with prefix, waiting up to 5 s for at least one. */
    public static List<String> await(String prefix) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Up to 500 rounds, with a 10 ms sleep before every round after the first, gives about 5 s
        // of sleeping; the loop stops after the first round that finds a match, so a single scan
        // fills found.
        for (int i = 0; i < 500 && found.isEmpty(); i++) {
            if (i > 0) Thread.sleep(10);
            // Idling the main looper first runs the work posted there, so calls made from
            // main-thread callbacks are already in the list when it is scanned.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            synchronized (NativeCalls.class) {
                for (String c : calls) if (c.startsWith(prefix)) found.add(c);
            }
        }
        // When the wait runs out the list comes back empty rather than throwing, so callers must
        // check it themselves.
        return found;
    }

    @Implements(DAMNative.class)
    public static class Engine {
        @Implementation protected static void OnTimerTick() { add("OnTimerTick"); }
        /**
         * Records the width, the height, both float values and the rotation; the int f and the
         * front flag are dropped.
         */
        @Implementation protected static void SetResolution(int w, int h, float fx, float fy, int f, boolean front, int rot) { add("SetResolution", w, h, fx, fy, rot); }
        /**
         * Records the length of the y buffer, not its bytes, along with the size, the uvs value
         * and the still flag.
         */
        @Implementation protected static void PutCameraDataYUV(byte[] y, byte[] u, byte[] v, int w, int h, long t, long t2, int ys, int uvs, boolean still) { add("PutCameraDataYUV", y.length, w, h, uvs, still); }
    }

    @Implements(IDataAbstractionModule.class)
    public static class Module {
        @Implementation protected int Init(String path) { add("Init", path); return 0; }
        @Implementation protected void InitDAMEnv() { add("InitDAMEnv"); }
    }

    @Implements(AccelerationSensor.class)
    public static class Acceleration {
        @Implementation protected void PutAccelerationData(long t, float x, float y, float z) { add("PutAccelerationData", x, y, z); }
    }

    @Implements(UserAccelerationSensor.class)
    public static class UserAcceleration {
        @Implementation protected void PutUserAccelerationData(long t, float x, float y, float z) { add("PutUserAccelerationData", x, y, z); }
    }

    @Implements(RotationRateSensor.class)
    public static class RotationRate {
        @Implementation protected void PutRotationRateData(long t, float x, float y, float z) { add("PutRotationRateData", x, y, z); }
    }

    @Implements(MagneticFieldSensor.class)
    public static class MagneticField {
        @Implementation protected void PutMagneticFieldData(long t, float x, float y, float z) { add("PutMagneticFieldData", x, y, z); }
    }

    @Implements(GravitySensor.class)
    public static class Gravity {
        @Implementation protected void PutGravityData(long t, float x, float y, float z) { add("PutGravityData", x, y, z); }
    }

    @Implements(PressureSensor.class)
    public static class Pressure {
        @Implementation protected void PutPressureData(long t, float p) { add("PutPressureData", p); }
    }

    @Implements(AttitudeSensor.class)
    public static class Attitude {
        @Implementation protected void PutAttitudeData(long t, float yaw, float pitch, float roll) { add("PutAttitudeData", yaw, pitch, roll); }
    }

    @Implements(CompassSensor.class)
    public static class Compass {
        @Implementation protected static void PutCompassData(double t, float azimuth, int accuracy) { add("PutCompassData", azimuth, accuracy); }
    }

    @Implements(ProximitySensor.class)
    public static class Proximity {
        /**
         * This shadow keeps its t argument in the record, so a test matching its string has to
         * include that value.
         */
        @Implementation protected static void PutProximityData(long t, int state) { add("PutProximityData", t, state); }
    }

    @Implements(DeviceOrientationSensor.class)
    public static class DeviceOrientation {
        @Implementation protected void PutDeviceOrientationData(long t, int rotation) { add("PutDeviceOrientationData", rotation); }
    }

    @Implements(BatterySensor.class)
    public static class Battery {
        @Implementation protected static void PutBatteryInfo(int level, int reason) { add("PutBatteryInfo", level, reason); }
        @Implementation protected static void PutTemperatureInfo(int temperature) { add("PutTemperatureInfo", temperature); }
    }

    @Implements(WifiInfoSensor.class)
    public static class Wifi {
        @Implementation protected void PutWifiInformationData(long t, String ssid, String bssid) { add("PutWifiInformationData", ssid, bssid); }
    }

    @Implements(GPSSensor.class)
    public static class Gps {
        /**
         * Records every argument except the first t, including tGps and the gps flag.
         */
        @Implementation protected void PutPositionData(long t, double lat, double lon, float speed, float azimuth, float accuracy, double altitude, long tGps, boolean gps) { add("PutPositionData", lat, lon, speed, azimuth, accuracy, altitude, tGps, gps); }
        @Implementation protected static void JNIOnEnterAlertArea(String region) { add("JNIOnEnterAlertArea", region); }
        @Implementation protected static void JNIOnExitAlertArea(String region) { add("JNIOnExitAlertArea", region); }
    }

    @Implements(OBDSensor.class)
    public static class Obd {
        @Implementation protected void PutOBDData(long t, float speed) { add("PutOBDData", speed); }
    }

    @Implements(CameraSensorNew.class)
    public static class Camera {
        @Implementation protected static void SaveFinished(String path) { add("SaveFinished", path); }
    }
}
