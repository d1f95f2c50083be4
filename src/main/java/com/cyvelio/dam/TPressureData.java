/*
 * Holds one pressure reading as a float, with validity and the two timestamps passed up to
 * IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TPressureData extends IGenericDataStructure
{
    public float pressure;

    public TPressureData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            float _pressure
    )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );
        pressure = _pressure;
    }
};
