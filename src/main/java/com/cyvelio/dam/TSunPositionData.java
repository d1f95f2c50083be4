/*
 * Carries the sun's azimuth and zenith as floats for one moment, along with the validity flag and
 * two timestamps handed to IGenericDataStructure.
 */
package com.cyvelio.dam;

public class TSunPositionData extends IGenericDataStructure {

    public float azimuth;
    public float zenith;


    public TSunPositionData(boolean _valid,
                            double _data_timestamp,
                            double _sensor_timestamp,
                            float _azimuth,
                            float _zenith){
        super(_valid, _data_timestamp, _sensor_timestamp);
        azimuth = _azimuth;
        zenith = _zenith;
    }
}
