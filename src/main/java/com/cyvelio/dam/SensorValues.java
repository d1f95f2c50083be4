/*
 * Holds a sensor type name, its values packed into one string, and two timestamps stored as
 * doubles; the fields are private and only have getters.
 */
package com.cyvelio.dam;

public class SensorValues {
    private String values;
    private double sensorTimestamp;
    private double timestamp;
    private String sensorType;

    /**
     * sensorTimestamp is the second argument and timeStamp the third, so swapping them at a call
     * site silently swaps what the two getters return.
     */
    public SensorValues(String values, double sensorTimestamp, double timeStamp, String sensorType) {
        this.values = values;
        this.sensorTimestamp = sensorTimestamp;
        this.timestamp = timeStamp;
        this.sensorType = sensorType;
    }

    public String getValues() {
        return values;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public double getSensorTimestamp() {
        return sensorTimestamp;
    }

    public String getSensorType() {
        return sensorType;
    }
}
