/*
 * Holds one magnetic-field sample as x, y and z floats; the validity flag and the two timestamps
 * are passed up to IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TMagneticFieldData extends IGenericDataStructure
{
    public float x;
    public float y;
    public float z;

    public TMagneticFieldData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            float _x,
            float _y,
            float _z
    )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );
        x = _x;
        y = _y;
        z = _z;
    }
};
