/*
 * Base class that looks up one Android sensor by type and registers itself as its listener with a
 * fixed 25 ms sampling period. Its own event callbacks do nothing, so subclasses override
 * onSensorChanged to handle readings. GetAvailability reports -1 if construction threw, 0 if the
 * device lacks the sensor, and 1 otherwise.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GenericSensor implements  SensorEventListener {
	Context m_context;
	int availability;
	SensorManager theSensorManager;
	Sensor m_sensor;
	boolean started;
	boolean initialized = false;
	int frequency = 25; // 25 millisequonds,  

	public GenericSensor(Context context, int sensorId) {
		super();
		// Any exception, such as a missing sensor service, leaves initialized false, so
		// GetAvailability returns -1; m_sensor stays null, so Start returns -1.
		try {
			theSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			m_context = context;
			m_sensor = theSensorManager.getDefaultSensor(sensorId); // Sensor handler
			if (m_sensor == null)  
				availability = 0;
			else
				availability = 1;

			started = false;
			initialized = true;
		} catch (Exception e) {
			System.out.println("Sensor Not Available " + sensorId);
			availability = 0;
		}
	}

	public int Start() {
		if(m_sensor != null){
			//android uses microsequonds for some reason
			int nFreqInUSeq = frequency * 1000;
			theSensorManager.registerListener(this, m_sensor, nFreqInUSeq );
			started = true;
			return 0;
		}
		return(-1);
	}

	public int Stop() {
		// Only unregisters after a successful Start; a second Stop returns -1.
		if (m_sensor != null && (started)){
			theSensorManager.unregisterListener(this, m_sensor);
			started = false;
			return 0;
		}
		return(-1);
	}

	public int GetAvailability() {
		if (!initialized)
			return (-1); // failed to initialize sensor
		return availability;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
