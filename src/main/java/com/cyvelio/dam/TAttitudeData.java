/*
 * Holds an attitude sample as roll, yaw and pitch floats, with yaw before pitch in the
 * constructor. Validity and the two timestamps are handled by IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TAttitudeData extends IGenericDataStructure
{
    public float roll;
    public float yaw;
    public float pitch;

    public TAttitudeData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            float _roll,
            float _yaw,
            float _pitch
    )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );
        roll = _roll;
        yaw = _yaw;
        pitch = _pitch;
    }
};
