/*
 * Carries one OBD speed value as a float, with the validity flag and two timestamps kept by
 * IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TOBDData extends IGenericDataStructure {
    public float speed;
    public TOBDData(
            boolean _valid,
            double _data_timestamp,
            double _sensor_timestamp,
            float _speed
    )
    {
        super( _valid, _data_timestamp, _sensor_timestamp );
        speed = _speed;
    }
};
