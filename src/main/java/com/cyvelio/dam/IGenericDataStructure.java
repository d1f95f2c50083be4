/*
 * Common fields for a sensor reading: a validity flag, a timestamp, and a timestamp supplied by
 * the sensor itself.
 */
package com.cyvelio.dam;

class IGenericDataStructure{
	public boolean valid;
	public double timestamp;
	public double sensorProvidedTimestamp;
	public IGenericDataStructure(boolean valid, double timestamp, double sensorTimestamp) {
		super();
		this.valid = valid;
		this.timestamp = timestamp;
		this.sensorProvidedTimestamp = sensorTimestamp;
	}
}
