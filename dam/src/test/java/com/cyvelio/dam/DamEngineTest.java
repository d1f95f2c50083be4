package com.cyvelio.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The engine's side of the dam: the engine library loaded, InitDAM, then a sensor feed started by its eDT_ flag. */
@RunWith(RobolectricTestRunner.class)
public class DamEngineTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("MagicEarthNative");
    }

    @Test
    public void accelerationFeedReachesEngineAndRecordingInG() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);

        List<TAccelerationData> recorded = new ArrayList<>();
        IVideoEncoder encoder = (IVideoEncoder) Proxy.newProxyInstance(IVideoEncoder.class.getClassLoader(),
                new Class<?>[] {IVideoEncoder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("captureAcceleration")) recorded.add((TAccelerationData) args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                });

        IDataAbstractionModule dam = DAMNative.InitDAM(context, null);
        DAMNative.setMediaCodecEncoder(encoder);
        assertTrue(DAMNative.isDAMInitialized());

        dam.startSensor(IDataAbstractionModule.eDT_Raw_Acceleration);
        assertEquals(1, dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Acceleration));
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(2_000_000_000L).setValues(new float[] {0f, 0f, 9.81f}).build());

        assertEquals(1, recorded.size());
        assertEquals(-1.0f, recorded.get(0).z, 1e-6);
        assertEquals(2.0, recorded.get(0).sensorProvidedTimestamp, 1e-9);
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Acceleration);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }
}
